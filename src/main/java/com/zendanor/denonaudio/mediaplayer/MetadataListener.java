/*
 * A single-method callback that receives an audio id and the metadata read for it.
 */
package com.zendanor.denonaudio.mediaplayer;

/**
 * Told when the metadata of the track with the given audio id has been read.
 */
public interface MetadataListener {

	void onMetadataRetrieved(long id, Metadata metadata);
}
