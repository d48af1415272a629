package com.zendanor.denonaudio.radio;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.zendanor.denonaudio.AppLog;
import com.zendanor.denonaudio.DENONApplication;
import com.zendanor.denonaudio.utils.MediaUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/************************************************
 * These modules are used to parse out any playlisted URLs 
 * and redirects of a radio station's URL.
 *
 **************************************************/

public class RadioParceURL extends Activity {
	

	private MediaUtils mediaUtils;
	private ArrayList<HashMap<String, String>> stations;
	
	// Entry point here
	public void startStationPlayback(Context currentContext, String url) {
		
		// Get MediaUtils instance
        mediaUtils = DENONApplication.getMediaUtils();
        if(mediaUtils == null){
        	AppLog.error("RadioParceURL", "ERROR +++++++++++++++++++++++++++++++++");
        	return;
        }else{
        	// execute must be called from the main thread. The result is handed to PlaylistTask
        	// once this task finishes.
        	new StreamResolveTask().execute(url);
        }
    }
    
    /**********************************************************************
     * This class is the first step in parsing a radio station's URL. It is
     * what resolves any redirects associated with the URL and parses out
     * any playlists until an URL that can be played is discovered. It then 
     * hands the URL off to the second step for a final playlist check.
     **********************************************************************/	
    public class StreamResolveTask extends AsyncTask<String, Void, String> {
        Handler handler = new Handler();

        // some error message, can be null
        String errorMessage = null;
        String resultUrl = null;

        /**
         * This method runs on worker thread and does some network work that
         * we can't do on the main thread to resolve the URL.
         */
        @Override
        protected String doInBackground(String... params) {
            // params[0] must be non-null and at least four characters long, because the prefix
            // check takes the first four.
            String origUrl = params[0];
            String finalUrl = null;

            // make sure it's HTTP
            if (origUrl.substring(0, 4).equals("http")) {
            	// resolve redirects
                String redir = MediaUtils.resolveRedirect(origUrl);
                if (redir != null) {
                    // final URL reached
                    if (!PlaylistChecker.isPlayableStream(redir)) {
                    	AppLog.error("RadioParceURL", "GO TO ERROR HERE == INCOMPATIBLE STREAM TYPE!"); 
                        errorMessage = "INCOMPATIBLE STREAM TYPE!";
                    } else {
                    	
                    	// Check to see if this file is a playlist
                    	if (PlaylistChecker.isPlaylistFile(redir)) {
                    		
                    		log("PLAYLIST FILE");

                    		// Download the playlist and resolve any of the URLs in the fetched file
                    		try {
								// After an IOException, execution still goes on to read
								// playlistUrls. Any URL picked up below is then discarded, because
								// errorMessage is no longer null.
								mediaUtils.downloadPlaylist(redir, DENONApplication.getAppContext());
							} catch (IOException e) {
								e.printStackTrace();
								AppLog.error("RadioParceURL", "GO TO ERROR HERE == Error Downloading PLS or M3U file!"); 
								errorMessage = "Error Downloading PLS or M3U file!";
							}
                    		
                    		// Take the first URL found in the playlist, if any
                    		if(mediaUtils.playlistUrls.size() > 0){
                				log("URLS: " + mediaUtils.playlistUrls);
                				// remove(0) takes the entry out of playlistUrls on the shared
                				// MediaUtils instance. Both tasks read and consume that same list,
                				// so the second step never sees this entry again.
                				finalUrl = mediaUtils.playlistUrls.remove(0);
                				if(finalUrl == null){
                					AppLog.error("RadioParceURL", "GO TO ERROR HERE == Parsed URL is null!");
                					errorMessage = "Parsed URL is null! - Station is down or connectivity issue.";
                					// Falling back to the redirect target does not lead to
                					// playback. errorMessage is already set, so onStreamResolved
                					// stops here anyway.
                					finalUrl = redir;
                				}	
                			}    	
                    		log("AFTER PARSE = " + finalUrl);
                    		if(finalUrl == null){
                    			AppLog.error("RadioParceURL", "GO TO ERROR HERE == URL is null");
                            	errorMessage = "Station down or unsupported format.";
                    		}
                    	}else{
                    		log("We should be able to play this file :" + redir);
                    		finalUrl = redir;
                    	}
                    	                 	
                    }
                } else {
                	AppLog.error("RadioParceURL", "GO TO ERROR HERE2 == URL is null");
                	errorMessage = "URL is null! - Station is down or connectivity issue.";
                }
            } else {
            	AppLog.error("RadioParceURL", "GO TO ERROR HERE == Error: Starting URL format not supported: " 
            			+ PlaylistChecker.prefixOf(origUrl));
                errorMessage = "Starting URL format not supported: "
                        + PlaylistChecker.prefixOf(origUrl);

                finalUrl = null;
            }

            return finalUrl;
        }

        /** Called when doInBackground() has finished */
        @Override
        protected void onPostExecute(String result) {
            // onPostExecute runs on the main thread, which is where AsyncTask requires the next
            // task to be started.
            onStreamResolved(result);
        }

        /** Called just before starting to resolve the stream URL. */
        @Override
        protected void onPreExecute() {
        	log("DIALOG HELP 3");
        }

        protected void onStreamResolved(String result) {

        	log(">>>>>>> " + result + " <<<<<<<");
        	log("ERROR = " + errorMessage);
        	
            // something went wrong
            if (errorMessage != null || result == null) {
            	log("GETAGOODURL, postexecute dismisses dialog");            	
            	log(errorMessage);
            	return;
            }
            
            log(" ");
            log("MOVING ON TO DOUBLECHECKER...");
            log(" ");
            
            // we have resolved the stream URL and can proceed with the second worker thread
            parsePlaylist(result);
        }
    }  
    
    // Double check
    
    public void parsePlaylist(String url) {
        // The second pass runs the URL from the first step through another playlist check before
        // it reaches the player.
        new PlaylistTask().execute(url);
    }
    
    /***********************************************************************************
     * This class is the 2nd and final step in parsing a radio station's URL. It
     * takes any playlist URLs and resolves them to extract a playable URL. The 
     * resulting URL is then passed onto the station player for playback.
     **********************************************************************************/
    public class PlaylistTask extends AsyncTask<String, Void, String> {
        Handler handler = new Handler();

        // some error message, can be null
        String errorMessage = null;
        String resultUrl = null;

        /**
         * This method runs on worker thread
         */
        @Override
        protected String doInBackground(String... params) {
        	
        	String origUrl = params[0];
        	String finalUrl = null;

        	// make sure it's HTTP
            if (origUrl.substring(0, 4).equals("http")) {

            	// The URL from the first step is the starting point; it is replaced only if it
            	// turns out to be a playlist.
            	finalUrl = origUrl;

            	if (finalUrl != null) {

            		final boolean isPlaylist = PlaylistChecker.isPlaylistFile(finalUrl);

            		if (isPlaylist) {

            			log("PLAYLIST FILE");

            			// Download the playlist and resolve any URL protocol in the fetched file
            			try {
            				mediaUtils.downloadPlaylist(finalUrl, DENONApplication.getAppContext());
            			} catch (IOException e) {
            				e.printStackTrace();
                			AppLog.error("RadioParceURL", "GO TO ERROR HERE == Error Downloading PLS or M3U file!"); 
            				errorMessage = "Error Downloading PLS or M3U file!";
            			}

            			// Take the first URL found in the playlist, if any
            			if(mediaUtils.playlistUrls.size() > 0){
            				// As in the first step, only the first playlist entry is used and it
            				// is removed from the shared list.
            				resultUrl = mediaUtils.playlistUrls.remove(0);
            				if(resultUrl == null){
            					AppLog.error("RadioParceURL", "GO TO ERROR HERE == Parsed URL is null!");
            					errorMessage = "Parsed URL is null! - Station is down or connectivity issue.";
            					// Keeping origUrl here still ends in no playback, because
            					// errorMessage is set just above.
            					resultUrl = origUrl;
            				}
            			}
            			if(resultUrl == null){
                			AppLog.error("RadioParceURL", "GO TO ERROR HERE == URL is null");
                    		errorMessage = "Station down or unsupported format.";
                		}
            			
            		}else{
            			resultUrl = finalUrl;
            		}

            	} else {
            		AppLog.error("RadioParceURL", "GO TO ERROR HERE == URL is null");
            		errorMessage = "URL is null - Station is down or connectivity issue.";
            	}
            } else {
            	AppLog.error("RadioParceURL", "GO TO ERROR HERE == Error: Starting URL format not supported: " 
        			+ PlaylistChecker.prefixOf(origUrl));
            	errorMessage = "Starting URL format not supported: "
            			+ PlaylistChecker.prefixOf(origUrl);
            }
            

            // Do another check to see if this file is a playlist
            if (MediaUtils.isPlaylistUrl(resultUrl)) {
        		
        		// Download the playlist and resolve any of the URLs in the fetched file
        		try {
        			// Unlike the first pass, a failure here sets no errorMessage. resultUrl then
        			// keeps its earlier value and playback can still go ahead.
        			mediaUtils.downloadPlaylist(resultUrl, DENONApplication.getAppContext());
        		} catch (IOException e) {
        			e.printStackTrace();
        			AppLog.error("RadioParceURL", "Error parsing playlist!");
        		}
        		
        		// Take the first URL found in the playlist, if any
        		if(mediaUtils.playlistUrls.size() > 0){
        			String localUrl = mediaUtils.playlistUrls.remove(0);
        			// A null first entry keeps the URL from the first pass instead of clearing it.
        			if(localUrl == null){
        				log("2nd parce check returns null");
        			}else{
        				resultUrl = localUrl;
        			}    			
        		} 
        	}
            return resultUrl;
        }

        /** Called when doInBackground() has finished */
        @Override
        protected void onPostExecute(String result) {
        	onPlaylistResolved(result);
        }

        /** Called just before starting to resolve the stream URL. */
        @Override
        protected void onPreExecute() {
        }

        protected void onPlaylistResolved(String result) {

            // something went wrong
            if (errorMessage != null || result == null) {	
            	log("Doublechecker, postexecute, dismisses dialog");            	
            	log(errorMessage);
            	return;
            }
            
            log("Done parsing playlist.");
            
            // we have resolved the playlist and can move on with playback
            if (result != null)
            	playUrl(result);
        }
    }

    /**
     * The fetchStationInfo path can reach here without startStationPlayback having run. In that
     * case mediaUtils has not been set yet and must be fetched here.
     */
    private void playUrl(String resultUrl) {
    	if(mediaUtils == null){
    		mediaUtils = DENONApplication.getMediaUtils();
            if(mediaUtils == null){
            	AppLog.error("RadioParceURL", "ERROR +++++++++++++++++++++++++++++++++");
            	return;
            }
    	}
    	// Playback is handed off only after both steps succeed, or straight from a direct station
    	// URL.
    	mediaUtils.playRadio(resultUrl);
    }

    /**
     * The url argument should return station JSON. Resolution and playback then follow from
     * showStationInfo.
     */
    public void fetchStationInfo(Context currentContext, String url) {
    	new StationInfoTask().execute(url);
    }
    
    /****************************************************************
     * This class fetches the information needed to establish and 
     * successfully parse a station's URL.
     ****************************************************************/
	public class StationInfoTask extends AsyncTask <String, Void, Void> {

		String url;
		String mediaType;
		String bitrate;
		String isDirect;

		/**
		 * Pull data from station URL
		 */
		@Override
		protected Void doInBackground(String... params) {
			return fetchStations(params);
		}

		/** Called once all the station info is retrieved. **/
		@Override
		protected void onPostExecute(Void result) {
			showStationInfo(result);
		}

		/**
		 * Just some work before starting to retrieve data... assuming there
		 * is any.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/** In case we cancel the task */
		@Override
		protected void onCancelled() {
			log("OnCancelled");
			cancel(true);
		}

		/**
		 * Called from {@code doInBackground} method in {@link StationInfoTask}
		 * 
		 * @param params
		 * @return Void (nothing in fact)
		 */
		protected Void fetchStations(String... params) {			

			// Each fetch replaces the station list, so results from an earlier call are never
			// merged in.
			stations = new ArrayList<HashMap<String, String>>();
			JSONObject json = null;

			String currentURL = params[0];
			json = RadioUrlParser.fetchJson(currentURL);

			// Parsing the fetched JSON data
			try {
				if (json == null) {
					AppLog.error("RadioParceURL", "Error, probably internet connection issue.");
					return null;
				}
				// The response is expected to hold a "body" array with one object per stream.
				JSONArray body = json.getJSONArray("body");

				// looping through the station entries
				for (int i = 0; i < body.length(); i++) {
					HashMap<String, String> map = new HashMap<String, String>();

					JSONObject entry = body.getJSONObject(i);

					// Storing each json item in the map
					String field = "id";
					// "id" is the entry's position in the body array as a string. For example, the
					// third entry gets "2".
					map.put(field, String.valueOf(i));

					field = "element";
					if (entry.has(field)) {
						String element = entry.getString(field);
						map.put(field, element);
					}

					field = "bitrate";
					if (entry.has(field)) {
						String bitrate = entry.getString(field);
						map.put(field, bitrate);
					}

					field = "media_type";
					if (entry.has(field)) {
						String media_type = entry.getString(field);
						map.put(field, media_type);
					}
				
					field = "is_direct";
					if (entry.has(field)) {
						String is_direct = entry.getString(field);
						map.put(field, is_direct);
					}

					field = "url";
					if (entry.has(field)) {
						String url = entry.getString(field);
						map.put(field, url);
					}	

					stations.add(map);
				}

				if (stations.isEmpty()) {
					return null;
				}
				// Only the first station entry decides playback. Any key missing from that entry
				// leaves the matching field null.
				isDirect = stations.get(0).get("is_direct");
				mediaType = stations.get(0).get("media_type");
				url = stations.get(0).get("url");
				bitrate = stations.get(0).get("bitrate");

			} catch (JSONException e) {
				e.printStackTrace();
				AppLog.error("RadioParceURL", "Error parsing station URL data " + 
						e.toString() );
			}			

			return null;
		}

		/**
		 * There are three outcomes. A null url closes this activity. An is_direct value containing
		 * "true" plays at once, unless it looks like a playlist. Every other URL goes through both
		 * resolution steps.
		 */
		protected void showStationInfo(Void result) {

			// Log the station info
			log("direct? " + isDirect);
			log("stationType: " + mediaType);
			log("bitrate: " + bitrate);
			log("finalURL? " + url);

			// disregard stations that return null values
			if(url == null) {
				AppLog.error("RadioParceURL", "ERROR: No URL for us to play!");
				log("Post execute, no URL, dismisses dialog");
				// finish() closes this activity when the station data gives nothing to play.
				finish();
			}else if (isDirect != null && isDirect.contains("true")) {
				
				// Peek and see whether this URL is actually a playlist file
				boolean isPlaylist = PlaylistChecker.isPlaylistFile(url);
				if(isPlaylist) {
					// A direct URL that is a playlist still needs the full two-step resolution
					// before the player can use it.
					startStationPlayback(DENONApplication.getAppContext(), url);
				}else{   
					// If it's a Direct Url, then just send it directly to the player
					log("Going straight to player.");
		        	log("**************** URL info ****************");
		            log("URL: " + url);
		            playUrl(url);
				}
			} else {
				
				// Else it is a station URL, let's try to parse
				AppLog.info("RadioParceURL", "We found a station but we need to parse it some more...");
				log("**************** URL info ****************");
	            log("URL: " + url);
				startStationPlayback(DENONApplication.getAppContext(), url);
			}	 
		}
	}

    // Debug logging is disabled
    private static void log(String s) {
	}   
}
