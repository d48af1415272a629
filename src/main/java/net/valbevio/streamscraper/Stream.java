/*
 * Plain holder a parser fills through setters; nothing is checked, so counts never set stay 0 and
 * strings stay null.
 */
package net.valbevio.streamscraper;

import java.net.URI;

/**
 * One stream of a server, as its status page describes it.
 */
public class Stream {
    private URI uri;
    /**
     * The current, peak and max counts are independent: nothing here keeps current at or below
     * peak or max.
     */
    private int currentListenerCount;
    private int peakListenerCount;
    private int maxListenerCount;
    /**
     * Kept as a String, so no unit or numeric form is imposed on it here.
     */
    private String bitRate;
    private String currentSong;

    public void setUri(URI uri) {
        this.uri = uri;
    }

    public int getCurrentListenerCount() {
        return currentListenerCount;
    }

    public void setCurrentListenerCount(int currentListenerCount) {
        this.currentListenerCount = currentListenerCount;
    }

    public int getPeakListenerCount() {
        return peakListenerCount;
    }

    public void setPeakListenerCount(int peakListenerCount) {
        this.peakListenerCount = peakListenerCount;
    }

    public int getMaxListenerCount() {
        return maxListenerCount;
    }

    public void setMaxListenerCount(int maxListenerCount) {
        this.maxListenerCount = maxListenerCount;
    }

    public String getBitRate() {
        return bitRate;
    }

    public void setBitRate(String bitRate) {
        this.bitRate = bitRate;
    }

    public String getCurrentSong() {
        return currentSong;
    }

    public void setCurrentSong(String currentSong) {
        this.currentSong = currentSong;
    }
}
