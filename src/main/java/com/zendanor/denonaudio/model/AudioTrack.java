package com.zendanor.denonaudio.model;

/**
 * An artist as the artist list carries it: title = name, count = album count, id = artist id, uri = artwork.
 * Those are the four fields of a playlist row, so it takes them from RadioStation.
 */
public class AudioTrack extends RadioStation {
}
