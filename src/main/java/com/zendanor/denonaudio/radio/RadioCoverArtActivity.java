/*
 * Fetches now-playing metadata and album art lookup data as JSON on background tasks, and exposes
 * the first parsed entry of each through the static getArtValue. Parsed results live in static
 * fields, so every instance, and IP_Builder.getAlbumArtUrl, read the same most recent data.
 * AlbumArtTask fills albumArtResults with the base URL and the size extensions. MetadataTask fills
 * metadataResults and the album and artist art names, then joins both through IP_Builder and
 * pushes the URL to the shared MediaUtils sink when it differs from the last one sent. An art URL
 * can only be formed after an album art lookup has stored an entry with albumart.url.
 */
package com.zendanor.denonaudio.radio;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;

import com.zendanor.denonaudio.AppLog;
import com.zendanor.denonaudio.DENONApplication;
import com.zendanor.denonaudio.utils.MediaUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RadioCoverArtActivity extends Activity
{
  static             String                              albumArt        = null;
  static             String                              artistArt       = null;
  static             String                              currentArt      = null;
  /**
   * The last URL handed to the sink. It is static, so the same URL is not sent twice, even across
   * tasks and activity instances.
   */
  public static      String                              lastArt         = null;
  MediaUtils                                             artSink;
  /**
   * Each list is replaced by a new empty list in its task's onPreExecute and filled on the worker
   * thread, and getArtValue reads only element 0.
   */
  private static     ArrayList<HashMap<String, String>>  albumArtResults;
  private static     ArrayList<HashMap<String, String>>  metadataResults;
  /**
   * Written by MetadataTask on its worker thread and read again in onPostExecute. After parsing it
   * holds only the last body entry.
   */
  private            HashMap<String, String>             currentItem;
  IP_Builder                                             urlBuilder       = new IP_Builder();
  /**
   * Computed once at construction from the preferences captured by urlBuilder.
   */
  String                                                 configUrl        = urlBuilder.getConfigUrl();
  String                                                 lookupUrl        = null;
  String                                                 lookupQuery      = null;
  String                                                 artistName       = null;
  String                                                 trackTitle       = null;
  
  /**
   * Called when the activity is first created.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
  }
  
  private static void debugLog(String tag)
  {
  }
  
  public void fetchAlbumArt(String url)
  {
    // AsyncTask.execute must be called from the main thread, and each call needs a new task
    // because a task instance can run only once.
    new AlbumArtTask().execute(url); 
  }

  public void fetchMetadata(String url)
  {
    new MetadataTask().execute(url); 
  }

  /**
   * Maps a key, ignoring case, to one of four things: the fixed lookup URL, a field of the first
   * album art entry, a field of the first metadata entry, or a static art name. A null or unknown
   * key returns null. So does any failure reading a list, such as a list that is empty or not yet
   * created by a task, after the error is logged.
   */
  public static String getArtValue(String metadataType)
  {
    String retVal = null;
    
    if(metadataType == null)
    {
    }
    else if(metadataType.equalsIgnoreCase("albumart.lookupurl"))
    {
      // A constant, so it is available before any lookup has run.
      retVal="http://opml.radiotime.com/songlookup.ashx";
    }
    else if(metadataType.equalsIgnoreCase("albumart.url"))
    {
      try
      {
        // Reads entry 0 only. An empty list throws IndexOutOfBoundsException, and a list never
        // created throws a different exception; both end in null.
        retVal = albumArtResults.get(0).get("albumart.url");
      }
      catch (IndexOutOfBoundsException oobe)
      {
        AppLog.error("RadioCoverArtActivity", "ERROR: " + oobe);
        retVal = null;
      } 
      catch (Exception e)
      {
        AppLog.error("RadioCoverArtActivity", "ERROR: " + e);
        retVal = null;
      }
    }
    
    else if(metadataType.equalsIgnoreCase("art_default"))
    {
      try
      {
        // The keys art_default through art_large map to the albumart.extension entries stored by
        // AlbumArtTask, and an extension missing from the response reads as null.
        retVal = albumArtResults.get(0).get("albumart.extension.default");
      }
      catch (IndexOutOfBoundsException oobe)
      {
        AppLog.error("RadioCoverArtActivity", "ERROR: " + oobe);
        retVal = null;
      } 
      catch (Exception e)
      {
        AppLog.error("RadioCoverArtActivity", "ERROR: " + e);
        retVal = null;
      }
    }
    else if(metadataType.equalsIgnoreCase("art_thumb"))
    {
      try
      {
        retVal = albumArtResults.get(0).get("albumart.extension.thumbnail");
      }
      catch (IndexOutOfBoundsException oobe)
      {
        AppLog.error("RadioCoverArtActivity", "ERROR: " + oobe);
        retVal = null;
      } 
      catch (Exception e)
      {
        AppLog.error("RadioCoverArtActivity", "ERROR: " + e);
        retVal = null;
      }
    }
    else if(metadataType.equalsIgnoreCase("art_small"))
    {
      try
      {
        retVal = albumArtResults.get(0).get("albumart.extension.small");
      }
      catch (IndexOutOfBoundsException oobe)
      {
        AppLog.error("RadioCoverArtActivity", "ERROR: " + oobe);
        retVal = null;
      } 
      catch (Exception e)
      {
        AppLog.error("RadioCoverArtActivity", "ERROR: " + e);
        retVal = null;
      }
    }
    else if(metadataType.equalsIgnoreCase("art_medium"))
    {
      try
      {
        retVal = albumArtResults.get(0).get("albumart.extension.medium");
      }
      catch (IndexOutOfBoundsException oobe)
      {
        AppLog.error("RadioCoverArtActivity", "ERROR: " + oobe);
        retVal = null;
      } 
      catch (Exception e)
      {
        AppLog.error("RadioCoverArtActivity", "ERROR: " + e);
        retVal = null;
      }
    }
    else if(metadataType.equalsIgnoreCase("art_large"))
    {
      try
      {
        retVal = albumArtResults.get(0).get("albumart.extension.large");
      }
      catch (IndexOutOfBoundsException oobe)
      {
        AppLog.error("RadioCoverArtActivity", "ERROR: " + oobe);
        retVal = null;
      } 
      catch (Exception e)
      {
        AppLog.error("RadioCoverArtActivity", "ERROR: " + e);
        retVal = null;
      }
    }
    else if(metadataType.equalsIgnoreCase("guide_id"))
    {
      try
      {
        // Metadata keys read entry 0 of metadataResults, which each MetadataTask run fills with
        // one map.
        retVal = metadataResults.get(0).get("guide_id");
      }
      catch (IndexOutOfBoundsException oobe)
      {
        AppLog.error("RadioCoverArtActivity", "ERROR: " + oobe);
        retVal = null;
      } 
      catch (Exception e)
      {
        AppLog.error("RadioCoverArtActivity", "ERROR: " + e);
        retVal = null;
      }
    }
    else if(metadataType.equalsIgnoreCase("artist_id"))
    {
      try
      {
        retVal = metadataResults.get(0).get("artist_id");
      }
      catch (IndexOutOfBoundsException oobe)
      {
        AppLog.error("RadioCoverArtActivity", "ERROR: " + oobe);
        retVal = null;
      } 
      catch (Exception e)
      {
        AppLog.error("RadioCoverArtActivity", "ERROR: " + e);
        retVal = null;
      }
    }
    else if(metadataType.equalsIgnoreCase("title"))
    {
      try
      {
        retVal = metadataResults.get(0).get("title");
      }
      catch (IndexOutOfBoundsException oobe)
      {
        AppLog.error("RadioCoverArtActivity", "ERROR: " + oobe);
        retVal = null;
      } 
      catch (Exception e)
      {
        AppLog.error("RadioCoverArtActivity", "ERROR: " + e);
        retVal = null;
      }
    }
    else if(metadataType.equalsIgnoreCase("artist"))
    {
      try
      {
        retVal = metadataResults.get(0).get("artist");
      }
      catch (IndexOutOfBoundsException oobe)
      {
        AppLog.error("RadioCoverArtActivity", "ERROR: " + oobe);
        retVal = null;
      } 
      catch (Exception e)
      {
        AppLog.error("RadioCoverArtActivity", "ERROR: " + e);
        retVal = null;
      }
    }
    else if(metadataType.equalsIgnoreCase("album_art"))
    {
      try
      {
        // These two read static fields rather than lists, and they stay null until a metadata run
        // finds the matching key.
        retVal = albumArt;
      }
      catch (IndexOutOfBoundsException oobe)
      {
        AppLog.error("RadioCoverArtActivity", "ERROR: " + oobe);
        retVal = null;
      } 
      catch (Exception e)
      {
        AppLog.error("RadioCoverArtActivity", "ERROR: " + e);
        retVal = null;
      }
    }
    else if(metadataType.equalsIgnoreCase("artist_art"))
    {
      try
      {
        retVal = artistArt;
      }
      catch (IndexOutOfBoundsException oobe)
      {
        AppLog.error("RadioCoverArtActivity", "ERROR: " + oobe);
        retVal = null;
      } 
      catch (Exception e)
      {
        AppLog.error("RadioCoverArtActivity", "ERROR: " + e);
        retVal = null;
      }
    }
    return retVal;
  }
  
  /**
   * Runs one metadata lookup. onPreExecute resets the shared state on the main thread,
   * doInBackground fetches and parses, and onPostExecute stores the result and updates the art
   * sink.
   */
  public class MetadataTask extends AsyncTask<String,Void,HashMap<String,String>>
  {
    protected void onPreExecute()
    {           
        // cache the sink
        artSink = DENONApplication.getMediaUtils();        
        // Clearing albumArt and artistArt here means a response without art fields leaves them
        // null, instead of keeping the previous track's art names.
        metadataResults  = new ArrayList <HashMap<String, String>> ();
        currentItem      = new HashMap<String,String>();
        albumArt         = null;
        artistArt        = null;
    }
    protected HashMap<String,String> parseMetadata(String... lookupUrl)
    {
      
        
        try
        {
          // A null response returns the empty map made in onPreExecute, and storeMetadata still
          // adds that map to metadataResults.
          JSONObject json    = RadioUrlParser.fetchJson(lookupUrl[0]);
          if (json == null)
            return currentItem;

          // A missing or non-array body throws JSONException, handled below, and currentItem keeps
          // whatever it held.
          JSONArray root = json.getJSONArray("body");
          for (int i = 0; i < root.length(); i++)
          {
            // A new map for each entry means the returned map describes only the last entry, while
            // albumArt and artistArt keep the last entry that had each key. For two entries where
            // only the first has album_art, currentItem has no album_art, but albumArt still holds
            // the first entry's value.
            currentItem      = new HashMap<String,String>();  
            JSONObject entry = root.getJSONObject(i);        
            // default
            currentItem.put("id",String.valueOf(i));
            if(entry.has("text"))
              currentItem.put("text",entry.getString("text"));
            if(entry.has("guide_id"))
              currentItem.put("guide_id",entry.getString("guide_id"));
            if(entry.has("artist_id"))
              currentItem.put("artist_id",entry.getString("artist_id"));
            if(entry.has("title"))
              currentItem.put("title",entry.getString("title"));
            if(entry.has("artist"))
              currentItem.put("artist",entry.getString("artist"));
            if(entry.has("album_art"))
            {
              currentItem.put("album_art",entry.getString("album_art"));
              albumArt       = entry.getString("album_art");
            }
            if(entry.has("artist_art"))
            {
              currentItem.put("artist_art", entry.getString("artist_art"));
              artistArt      = entry.getString("artist_art");
            }
          }
        }
        catch (JSONException e)
        {
          e.printStackTrace();
          AppLog.error("RadioCoverArtActivity", "Error parsing data " + e.toString());
        } 
        return currentItem;
     }
     protected void handleProgress(Void... values)
     {
     }
     /**
      * Adds the enclosing activity's currentItem, the same map parseMetadata returned, so
      * metadataResults gets one map per run. The art URL is then rebuilt from both result sets. It
      * is sent only when it is non-null and differs from lastArt, and is then remembered. If the
      * previous track produced URL U and this lookup gives U again, nothing is sent.
      */
     protected void storeMetadata(HashMap<String,String> currentItem)
     {
       metadataResults.add(RadioCoverArtActivity.this.currentItem);
       currentArt = urlBuilder.getAlbumArtUrl();
       
       debugLog("HELLO: " + currentArt);
       debugLog("LAST: " + lastArt);
       
       if( (currentArt != null) && (!currentArt.equals(lastArt)))
       {
         AppLog.info("RadioCoverArtActivity", "Set from RadioCover");
         // artSink was cached in onPreExecute, so it is set before this runs.
         artSink.setSongArtUrl(currentArt);
         lastArt = currentArt;
       }
     }
     /**
      * parseMetadata runs on a worker thread. onPostExecute, and so storeMetadata and the sink
      * update, run on the main thread.
      */
     protected HashMap<String,String> doInBackground(String... params)
     {
         return parseMetadata(params);
     }
     protected void onPostExecute(HashMap<String,String> result)
     {
         storeMetadata(result);
     }
     @Override
     protected void onProgressUpdate(Void... values)
     {
         handleProgress(values);
     }
  }
  
  /**
   * Fetches and parses an album art lookup into albumArtResults and returns nothing. Later readers
   * get the parsed data through getArtValue and IP_Builder.getAlbumArtUrl.
   */
  public class AlbumArtTask extends AsyncTask<String,Void,Void>
  {
    Handler handler    = new Handler();
    protected void onPreExecute()
    {           
        // The list is replaced, not cleared, so a reader during the fetch sees an empty list and
        // gets null.
        albumArtResults = new ArrayList<HashMap<String,String>>();
    }
    protected Void parseAlbumArt(String... lookupUrl)
    {
      
        try
        {
            JSONObject json = RadioUrlParser.fetchJson(lookupUrl[0]);
            // A null response leaves the list empty, so every art key reads as null.
            if (json == null)
                return null;
            
            JSONArray rootData = json.getJSONArray("body");

            // Adds one map per body entry, in order, with its index as id. Only keys present in
            // the entry are stored, so absent extensions read as null.
            for (int j = 0; j < rootData.length(); j++)
            {
                HashMap<String,String> item = new HashMap<String,String>();
                JSONObject data = rootData.getJSONObject(j);        
                
                item.put("id",String.valueOf(j));
                
                if(data.has("text"))
                    item.put("text",data.getString("text"));
                if(data.has("albumart.lookupurl"))
                    item.put("albumart.lookupurl",data.getString("albumart.lookupurl")); 
                if(data.has("albumart.url"))
                    item.put("albumart.url",data.getString("albumart.url"));
                if(data.has("albumart.extension.default"))
                    item.put("albumart.extension.default",data.getString("albumart.extension.default")); 
                if(data.has("albumart.extension.thumbnail"))
                    item.put("albumart.extension.thumbnail",data.getString("albumart.extension.thumbnail")); 
                if(data.has("albumart.extension.small"))
                    item.put("albumart.extension.small",data.getString("albumart.extension.small")); 
                if(data.has("albumart.extension.medium"))
                    item.put("albumart.extension.medium",data.getString("albumart.extension.medium"));
                if(data.has("albumart.extension.large"))
                    item.put("albumart.extension.large",data.getString("albumart.extension.large")); 
                // Entries parsed before a JSONException stay in the list, and entry 0 is still
                // readable.
                albumArtResults.add(item);     
            }
        }
        catch (JSONException e)
        {
          e.printStackTrace();
          AppLog.error("RadioCoverArtActivity", "Error parsing data " + e.toString());
        } 
        return null;
     }
     protected void handleProgress(Void... values)
     {
     }
     protected void handleResult(Void result)
     {
     }
     
     /**
      * Runs on a worker thread. The parsed data reaches readers only through the static
      * albumArtResults.
      */
     protected Void doInBackground(String... params)
     {
         return parseAlbumArt(params);
     }
     protected void onPostExecute(Void result)
     {
         handleResult(result);
     }
     @Override
     protected void onProgressUpdate(Void... values)
     {
         handleProgress(values);
     }
  }
}
