package com.zendanor.denonaudio.dsp;

import com.zendanor.denonaudio.AppLog;

/**
 * Every Limiter object drives the same native limiter, because the handle is held in a static
 * field.
 */
public class Limiter {

	// Class tag handler
	private static final String TAG = "Limiter.java";

	// Name of JNI LIB
	private static final String LIMITER_LIB = "limiter";

	// JNI LIB Loading from the Limiter shared object library -> liblimiter.so
	static {
		// Loaded once with the class. A missing library throws UnsatisfiedLinkError on first use.
		System.loadLibrary(LIMITER_LIB);
	}
	
	// Pointer to the native limiter instance
	private static long instancePtr = 0L;
	
	// Public member variables
	public static boolean enable = false;
	
    /**
     * Constructor
     */
    public Limiter() {
		AppLog.info(TAG, "<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<< NEW LIMITER INSTANCE!!!");
		// Only the first construction creates the native limiter and later ones reuse it. Until
		// then every native call receives 0L.
		if (instancePtr == 0L) instancePtr = newLimiter();
    }

    /**
     * get instance pointer for JNI usage
     */
    public static long getInstancePtr() {
    	return instancePtr;
    }
    
    public boolean getEnabled() {
    	AppLog.info(TAG, "Getting value of isLimiterEnabled??? --> "+enable);
        return enable;	
    }
    
    // Logs the previous value, then stores the new one
    public void setEnabled(boolean status) {
    	AppLog.info(TAG, "Getting value of isLimiterEnabled??? --> "+enable);
        // enable is static, so this switches the limiter for all instances.
        enable = status;
    }
	
    /**
     * set Threshold for Limiter
     * 
     * @param thresh
     */
    public void setThresh(double thresh) {
    	setThresh(instancePtr, thresh);
    }

    /**
     * get Threshold for Limiter
     */
    public double getThresh() {
    	return getThresh(instancePtr);
    }

    /**
     * set Attack for Limiter
     * 
     * @param attack
     */
    public void setAttack(double attack){
    	setAttack(instancePtr, attack);
    }
	
    /**
     * get Attack for Limiter
     */
    public double getAttack() {
    	return getAttack(instancePtr);
    }

    /**
     * set Release for Limiter
     * 
     * @param release
     */
    public void setRelease(double release){
    	setRelease(instancePtr, release);
    }
	
    /**
     * get Release for Limiter
     */
    public double getRelease() {
    	return getRelease(instancePtr);
    }

    /**
     * get Latency of the Limiter
     */
    public int getLatency() {
    	return getLatency(instancePtr);
    }

    /**
     * JNI hook for initializing member variables in JNI code
     */
	public void initRuntime() {
		initRuntime(instancePtr);
	}
    
    /**
     * JNI hook for Processing Limiter
     * 
     * @param dataLength
     * @param audioData
     */
    public void process(int dataLength, short[] audioData) {
    	// dataLength goes to native code without being checked against audioData.length.
    	processLimiter(instancePtr, dataLength, audioData);
    }
    
    private static native double getThresh(long instance);
    
    private static native void setThresh(long instance, double thresh);
    
    private static native double getAttack(long instance);
    
    private static native void setAttack(long instance, double attack);
    
    private static native double getRelease(long instance);
    
    private static native void setRelease(long instance, double release);

    private static native int getLatency(long instance);
    
    private static native void initRuntime(long instance);
    
    private static native void processLimiter(long instance, int dataLength, short[] audioData);

	/**
	 * Returns the handle stored in instancePtr, where 0L means not yet created.
	 */
	private static native long newLimiter();

}
