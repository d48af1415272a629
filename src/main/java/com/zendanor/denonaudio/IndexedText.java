package com.zendanor.denonaudio;

/**
 * Holds an indexed text string.
 */
public class IndexedText {
    public int index;
    public String text;

    /**
     * The fields are public and mutable. Neither index nor text is checked.
     */
    public IndexedText (int index, String text) {
        this.index = index;
        this.text = text;
    }
}
