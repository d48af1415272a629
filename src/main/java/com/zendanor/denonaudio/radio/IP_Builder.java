/*
 * Builds request URLs for the radio directory web service by joining fixed endpoint strings with
 * query fragments taken from the user's stored preferences. The fragments are instance fields,
 * computed once when an instance is created, so a preference change only shows up in URLs from
 * instances created after it. Each getter appends a fixed set of fragments in a fixed order.
 * Location comes from the static getLatLon, and getAlbumArtUrl instead reads the parsed lookup
 * results that RadioCoverArtActivity keeps in static fields.
 */
package com.zendanor.denonaudio.radio;

import android.app.Activity;
import android.content.Context;

import com.zendanor.denonaudio.AppLog;
import com.zendanor.denonaudio.PrefsActivity;

public class IP_Builder extends Activity
{
    public static String  lastQuery  = null;
    private static double latitude   = -1;
    private static double longitude  = -1;
    /**
     * Static and shared by all instances; it starts empty and is overwritten only when both
     * coordinates are known.
     */
    private static String latLonParam= "";
    String serial                    = PrefsActivity.getUniqueUuid();
    String browseUrl                 = "http://opml.radiotime.com/Browse.ashx?";
    String presetsUrl                = "http://opml.radiotime.com/Browse.ashx?c=presets";
    String jukeboxUrl                = "http://opml.radiotime.com/Browse.ashx?c=jukebox&";    
    String searchUrl                 = "http://opml.radiotime.com/Search.ashx?";
    String optionsUrl                = "http://opml.radiotime.com/Options.ashx?id=";
    String presetAddUrl              = "http://opml.radiotime.com/Preset.ashx?c=add&id=";
    String presetRemoveUrl           = "http://opml.radiotime.com/Preset.ashx?c=remove&id=";
    String browsePresetsUrl          = "http://opml.radiotime.com/Browse.ashx?c=presets";
    String joinUrl                   = "https://opml.radiotime.com/Account.ashx?c=join";    
    String describeUrl               = "http://opml.radiotime.com/Describe.ashx?id=";
    String dropUrl                   = "https://opml.radiotime.com/Account.ashx?c=drop";
    public String authUrl            = "https://opml.radiotime.com/Account.ashx?c=auth";
    String signupUrl                 = "https://tunein.com/account/signup/?";
    String baseUrl                   = "http://opml.radiotime.com/";
    String configUrl                 = "http://opml.radiotime.com/Config.ashx?c=api";
    
    /**
     * Username, password, search text, artist and title all pass through QueryEncoder before they
     * go into a query string.
     */
    String usernameParam             = "&username=" + QueryEncoder.encode(PrefsActivity.getUsername());
    String passwordParam             = "&password=" + QueryEncoder.encode(PrefsActivity.getPassword());
    String accountParam              = PrefsActivity.getAccountParam();
    String partnerParam              = "&partnerID=YOUR_PARTNER_ID";
    String formatsParam              = "&formats=" + PrefsActivity.getFormatCodes();
    String serialParam               = "&serial=" + serial;
    String renderParam               = "&render=json";
    /**
     * The bitrate label from preferences is appended straight after the fixed s:bit prefix.
     */
    String filterParam               = "&filter=s:bit" + getFilter();
    
    private String getFilter()
    {
        return PrefsActivity.getBitrateLabel();
    }

    public String getConfigUrl()
    {
        return configUrl + partnerParam + serialParam + renderParam;
    }
    
    public String getSongLookupUrl(String artist, String title)
    {
        String theArtist= QueryEncoder.encode(artist);
        String theTitle = QueryEncoder.encode(title);
        return "http://opml.radiotime.com/songlookup.ashx?" + partnerParam
                       + serialParam + "&artist=" + theArtist + "&title=" + theTitle + renderParam;
    }

    // Album art URL is built from the base URL, the album (or artist) art and the large size extension
    public String getAlbumArtUrl()
    {
        // All values come from the static results of the last lookups, so the art URL describes
        // whatever those lookups stored most recently.
        String urlBase           = RadioCoverArtActivity.getArtValue("albumart.url");
        String albumArt          = RadioCoverArtActivity.getArtValue("album_art");
        String artistArt         = RadioCoverArtActivity.getArtValue("artist_art");
        RadioCoverArtActivity.getArtValue("art_medium");
        String artLarge          = RadioCoverArtActivity.getArtValue("art_large");
        
        // Without a base URL no address can be formed, so null is returned, and storeMetadata then
        // sends nothing to the sink.
        if(urlBase == null)
        {
          AppLog.error("IP_Builder", "NULLLLLLLLLLLLL");
          return null;          
        }
        // Artist art is the fallback when the lookup gave no album art. For example, base B, no
        // album art, artist art A and large extension L give B + A + L.
        if(albumArt == null)
        {
          albumArt = artistArt;
        }
        
        return urlBase + albumArt + artLarge;
    }

    public String getSearchUrl(String query) 
    {
        String latlng   = getLatLon();
        String theQuery = QueryEncoder.encode(query);
        String queryParam = "&query=" + theQuery;
        // The location fragment has no leading &, so it sits right after the ? of the endpoint,
        // and every later fragment starts with &.
        return searchUrl + latlng + formatsParam + queryParam + partnerParam + serialParam + renderParam + accountParam + filterParam;
    }
    
    public String getBrowseUrl(Context context)
    {
        String latlng = getLatLon();
        return browseUrl + latlng + formatsParam + partnerParam + serialParam + renderParam + accountParam + filterParam;
    }

    public String getOptionsUrl(String theId) 
    {
        return optionsUrl + theId + formatsParam + partnerParam + serialParam + renderParam + accountParam;
    }
    
    /**
     * Reads the coordinates from preferences on every call, where -1 in either one means unknown.
     * Latitude 51.5 and longitude -0.1 give latlon=51.5,-0.1. With an unknown coordinate it
     * returns the fragment built before, or an empty string if none was ever built.
     */
    public static String getLatLon()
    {
        latitude = PrefsActivity.getLatitude();
        longitude = PrefsActivity.getLongitude(); 
        if (latitude != -1 && longitude != -1)
        {
            latLonParam = "latlon=" + latitude + "," + longitude;
        }
        AppLog.info("IP_Builder", "m_lat is: [" + latitude + "]");
        AppLog.info("IP_Builder", "m_lng is: [" + longitude + "]");
        AppLog.info("IP_Builder", "m_latlon is: " + latLonParam);
        return latLonParam;    
    }

    public String getDescribeUrl(String theId)
    {
        return describeUrl + theId + partnerParam + serialParam + renderParam + accountParam;
    }

    public String getPresetRemoveUrl(String theId)
    {
        return presetRemoveUrl + theId + partnerParam + serialParam + renderParam + accountParam;
    }

    public String getPresetAddUrl(String theId)
    {
        return presetAddUrl + theId + partnerParam + serialParam + renderParam + accountParam;
    }    

    public String getPresetsUrl()
    {
        return presetsUrl + partnerParam + serialParam + renderParam + accountParam + filterParam;
    }

    public String getSignupUrl()
    {
        return signupUrl;
    }

    /**
     * Join and drop send the username and password captured when this instance was built, over the
     * HTTPS account endpoints.
     */
    public String getJoinUrl()
    {
        return joinUrl + partnerParam + usernameParam + passwordParam + serialParam; 
    }

    public String getDropUrl()
    {
        return dropUrl + formatsParam + partnerParam + usernameParam + passwordParam + serialParam; 
    }
}
