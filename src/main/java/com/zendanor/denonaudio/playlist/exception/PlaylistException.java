/*
 * Checked exception carrying only a message, thrown for playlist errors such as an unsupported
 * format.
 */
package com.zendanor.denonaudio.playlist.exception;

public class PlaylistException extends Exception {

    public PlaylistException(String message){
        super(message);
    }
}
