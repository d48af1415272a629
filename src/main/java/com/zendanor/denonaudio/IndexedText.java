package com.zendanor.denonaudio;

/**
 * Holds an icon, as its drawable resource id, and a text string.
 */
public class IndexedText {
    public int icon;
    public String text;

    /**
     * The fields are public and mutable. Neither icon nor text is checked.
     */
    public IndexedText (int icon, String text) {
        this.icon = icon;
        this.text = text;
    }
}
