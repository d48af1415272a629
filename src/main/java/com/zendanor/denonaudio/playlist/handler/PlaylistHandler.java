/*
 * Callback through which the playlist parsers deliver each entry they read.
 */
package com.zendanor.denonaudio.playlist.handler;

/**
 * Receives the entries of a playlist. An entry that is not itself a playlist arrives through
 * onReferenceFailed.
 */
public interface PlaylistHandler {

    public void onReferenceFailed(PlaylistAttributes attr);
}
