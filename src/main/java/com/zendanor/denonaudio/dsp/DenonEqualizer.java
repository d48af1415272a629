/*
 * Holds the Java-side equalizer state in static fields: the enable flags, one change flag per band
 * and a clip-alert array. Loading the class also loads the native "equalizer" library. Band gains
 * are not stored here but read from MusicPlayScreen.getTable(). A clip is first recorded in
 * clip_array and then passed to the music player screen, if one exists.
 */
package com.zendanor.denonaudio.dsp;

import com.zendanor.denonaudio.AppLog;
import com.zendanor.denonaudio.mediaplayer.MusicPlayScreen;

public class DenonEqualizer {

	private static final boolean DENONEQUALIZER_DEBUG = false;

	private static final String TAG = "DenonEqualizer";
	/**
	 * Static, so each setID call replaces the value for every instance.
	 */
	private static int id = 0;

	public static boolean change = false;

	public static boolean enable = true;
	
	public static boolean autoPreAmp = false;
	public static boolean DEBUG_EQ = false;

    // Member variables to handle band level changes
	public static boolean band0change = false;
	/**
	 * eqBandChanged only sets these flags to true; nothing in this class resets them.
	 */
	public static boolean band1change = false;
	public static boolean band2change = false;
	public static boolean band3change = false;
	public static boolean band4change = false;
	public static boolean band5change = false;
	public static boolean band6change = false;
	public static boolean band7change = false;
	public static boolean band8change = false;
	public static boolean band9change = false;
	public static boolean band10change = false;

	private static final String EQUALIZER_LIB = "equalizer";
	static {
		// Runs once, when the class is first used; if the library cannot be loaded, class
		// initialization fails with UnsatisfiedLinkError.
		System.loadLibrary(EQUALIZER_LIB);
	}

    /**
     * Returns the current EQ value for the given band number.
     */
    public static int getBandChanged(int bandNumber) {
    	// bandNumber indexes the table directly, so a number outside the array's bounds throws
    	// ArrayIndexOutOfBoundsException.
    	int returnVal = MusicPlayScreen.getTable()[bandNumber];
    	AppLog.info(TAG, "DEBUG - DenonEQ (Java) is returning --> "+returnVal+" for band number: "+bandNumber);
    	return returnVal;
	}

    /**
     * Marks the given band number as changed.
     */
    public static void eqBandChanged(int bandNumber) {
		// Numbers 0 to 10 set the matching flag; any other number matches no case and changes
		// nothing.
		switch (bandNumber) {
			case(0):
				band0change = true;
				break;
			case(1):
				band1change = true;
				break;
			case(2):
				band2change = true;
				break;
			case(3):
				band3change = true;
				break;
			case(4):
				band4change = true;
				break;
			case(5):
				band5change = true;
				break;
			case(6):
				band6change = true;
				break;
			case(7):
				band7change = true;
				break;
			case(8):
				band8change = true;
				break;
			case(9):
				band9change = true;
				break;
			case(10):
				band10change = true;
				break;

		}

	}

	public int [] getG()
	{
		LogIt("getG");
		
		return MusicPlayScreen.getTable();
	}



    /**
     * Ten slots, indices 0 to 9: 1 marks a clipped band, 0 a clear one.
     */
    private static int [] clip_array = new int[]{0,0,0,0,0,0,0,0,0,0};

    public static int[] getClip_Array() {
        // Returns the live array, not a copy, so callers see later set and clear calls and can
        // write to it.
        return clip_array;
    }


    public static void set_clipped_alert(int band) {
        // Recorded before the screen check, so the alert is kept even when no screen instance
        // exists.
        clip_array[band]=1;
        // Tell the music player screen to show the clip alert for this band
        if (MusicPlayScreen.getInstance() != null) {
            AppLog.info(TAG, "We just set the clip alert for band; " + band);
            MusicPlayScreen.getInstance().set_eq_clip_alert(band);
        }
    }

    public void clear_clipped_alert(int band) {
        clip_array[band]=0;
    }

    
    public void setID(int equalizerId)
	{
		LogIt("setID");
		// Each setID call also turns the equalizer back on.
		id = equalizerId;
		enable = true;
	}
    
	public boolean getEnabled()
	{
		return enable;
	}
	
	// Logging is disabled
	private void LogIt(String log)
	{
    	// Returns at once, so the calls in getG and setID log nothing.
    	return;
	}



}
