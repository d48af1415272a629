/*
 * Holds the data for one radio station: its name, ids, URLs, text fields, artwork references and a
 * preset flag, each read and written through its own accessor pair. Only the name is given at
 * construction. Every other String field stays null, and the preset flag stays false, until its
 * setter is called. Setters store the value as given, with no checks, so null or empty strings
 * pass straight through to the getters.
 */
package com.zendanor.denonaudio.mediaplayer;

//file contains Station object

public class Station {

    private static final String TAG = "StationObject";
        
    private static final boolean STATION_OBJECT_DEBUG = false; 
    /**
     * Each accessor builds a message naming the field and its value and passes it here.
     */
    private static void LogIt(String msg) {
    }
    
    /**
     * The name has no setter, so the value given here stays fixed for the object's lifetime.
     */
    public Station(String station){

    	LogIt("mStationName just set to: " + station);
        this.mStationName = station;
    }

    /**
     * Paired with getRadioOptionsURL, which returns this value unchanged.
     */
    public void setRadioOptionsURL(String radioOptionsURL) {

        this.mRadioOptionsURL = radioOptionsURL;
    }


    public void SetStationURL (String stationURL) {
    	this.mStationURL = stationURL;
    }
    public String getStationURL () {
        return mStationURL;
    }
    
    
    public void SetStationDESCRIPTION (String description) {
    	this.mStationDESCRIPTION = description;
    }
    public String getStationDESCRIPTION () {
        return mStationDESCRIPTION;
    }
    


    public String getRadioOptionsURL() {

        return mRadioOptionsURL;
    }

    /**
     * Until this is called, getIsAPreset returns the primitive default, false.
     */
    public void setIsAPRESET(boolean state) {

        this.mIsAPreset = state;
    }

    public boolean getIsAPreset() {

        return mIsAPreset;
    }

    /**
     * The title, artist and current artwork fields are separate from the station's own name and
     * art, so each must be set on its own.
     */
    public String getTitle( )
    {
        LogIt("returning mTitle: "+mTitle);

        return mTitle;
    }

    public void setTitle( String title)
    {
        LogIt("mTitle just set to: "+title);

        this.mTitle = title;
    }

    public String getStationName(){
        LogIt("returning mStationName: "+mStationName);

        return mStationName;
    }

    public void setShowID( String showID)
    {
        LogIt("mShowID just set to: "+showID);

        this.mShowID = showID;
    }

    public String getShowID()
    {
        LogIt("returning mShowID: "+mShowID);

        return mShowID;
    }
    
    public void SetShowTitle (String showTitle) {
    	LogIt("mShowTitle just set to: "+showTitle);
        this.mShowTitle = showTitle;
    }
    public String getShowTitle() {
        LogIt("returning mShowTitle: "+mShowTitle);
        return mShowTitle;
    }
    public void SetStationINFO (String stationInfo) {
    	LogIt("mStationINFO just set to: "+stationInfo);
        this.mStationINFO = stationInfo;
    }
    public String getStationINFO() {
        LogIt("returning mStationINFO: "+mStationINFO);
        return mStationINFO;
    }

    public void setStationID( String stationID)
    {
        LogIt("mStationID just set to: "+stationID);

        this.mStationID = stationID;
    }

    public String getStationID()
    {
        LogIt("returning mStationID: "+mStationID);

        return mStationID;
    }

    /**
     * Stored in mStationSlogan and read back through getStationSlogan.
     */
    public void setStationSLOGAN( String slogan)
    {
        LogIt("station Slogan set to: "+slogan);

        this.mStationSlogan = slogan;
    }

    public String getStationSlogan()
    {
        LogIt("returning mStationSlogan: "+mStationSlogan);

        return mStationSlogan;
    }

    public String getArtist( )
    {
        LogIt("returning mArtist: "+mArtist);

        return mArtist;
    }

    public void setArtist( String artist)
    {
        LogIt("mArtist just set to: "+artist);

        this.mArtist = artist;
    }

    /**
     * Returns the value set by setStationArt, not by setCurrentArtwork; the two artwork fields
     * never share a value.
     */
    public String getStationIMAGE( )
    {
        LogIt("returning mStationArtwork: "+mStationArtwork);

        return mStationArtwork;
    }

    public void setStationArt( String artwork)
    {
        LogIt("mStationArtwork just set to: "+artwork);

        this.mStationArtwork = artwork;
    }

    /**
     * Paired with setCurrentArtwork and independent of the station image.
     */
    public String getCurrentArtwork( )
    {
        LogIt("returning mCurrentArtistArtwork: "+mCurrentArtistArtwork);

        return mCurrentArtistArtwork;
    }

    public void setCurrentArtwork( String artwork)
    {
        LogIt("mCurrentArtistArtwork just set to: "+artwork);

        this.mCurrentArtistArtwork = artwork;
    }
	
	//VARS
    private String mStationDESCRIPTION;
    /**
     * The only field assigned in the constructor.
     */
    private String mStationName;

    private String mTitle;
    private String mShowID;
    
    private String mShowTitle;
    private String mStationINFO;
    private String mStationURL;
    
    private String mStationID;
    private String mStationSlogan;

    private String mArtist;
    private String mStationArtwork;

    private String mCurrentArtistArtwork;
    private String mRadioOptionsURL;
    
    /**
     * A primitive, so it is never null, unlike the String fields.
     */
    private boolean mIsAPreset;


}
