package com.zendanor.denonaudio.social;

/**
 * Sharing helper; LyricsActivity creates one and shares through intents itself.
 */
public class AndroidShare {
}
