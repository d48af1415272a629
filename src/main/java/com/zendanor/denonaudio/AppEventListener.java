/*
 * Interface fields are implicitly static and final, so both names refer to one mutable list shared
 * across the process. refreshNowPlaying does nothing unless an implementer overrides it.
 */
package com.zendanor.denonaudio;

import com.zendanor.denonaudio.model.AudioTrack;

import java.util.ArrayList;

/**
 * Holds the artist list that RecurringEvent fills and ArtistList shows; both names are one list.
 */
public interface AppEventListener {

	ArrayList<AudioTrack> artistsArrayList = new ArrayList<AudioTrack>();
	ArrayList<AudioTrack> artistsList = artistsArrayList;

	default void refreshNowPlaying() {
	}
}
