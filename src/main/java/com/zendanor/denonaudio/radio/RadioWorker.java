/*
 * Loads station information and copies it into the shared MediaUtils state.
 * fetchStationDescription starts a StationInfoTask. Its background step fetches JSON through
 * RadioUrlParser, turns each "body" entry into a map in stations, and writes slogan, description,
 * show id, show title and preset mode to the app state. onPostExecute then sets the slogan once
 * more on the UI thread. setDefaultStation fills the now-playing artist, title and art from
 * station data. getAppState lazily fetches the MediaUtils instance that both paths use.
 */
package com.zendanor.denonaudio.radio;

import android.app.Activity;
import android.os.AsyncTask;

import com.zendanor.denonaudio.AppLog;
import com.zendanor.denonaudio.DENONApplication;
import com.zendanor.denonaudio.utils.MediaUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class RadioWorker extends Activity {
	
	/******** GLOBALS ******************************/
	MediaUtils appState;
	/**
	 * One map per "body" entry, keyed "id", "slogan", "description", "show_id", "show_title" and
	 * "is_preset". It is replaced at the start of every task run and filled on the background
	 * thread.
	 */
	private ArrayList<HashMap<String, String>> stations;
	
	
	/*********************************************************************
	 ************ LOAD STATION INFORMATION *******************************
	 *********************************************************************/
	public void fetchStationDescription(String station_url) {
		AppLog.debug("RadioWorker", "--------- RADIOWORKER GETTING STATION DESCRIPTION NOW ---------");
		// Each call creates a new task, because an AsyncTask runs only once. Overlapping calls
		// each replace stations.
		new StationInfoTask().execute(station_url);
	}
	
	
	
	
	
	
	///////////////////////// STATION INFO TASK ///////////////////////////////////////
	////////////////////////////////////////////////////////////////////////////////////
	// Fetches the station information JSON and stores slogan, description,
	// show id, show title and preset flag in the app state.
	public class StationInfoTask extends AsyncTask<String, String, String> {
		/**
		 * These hold the first entry's values. doInBackground reads them again after the loop to
		 * pick its return value.
		 */
		String value_slogan = null;
		String value_description = null;
		String value_show_id = null;
		String value_show_title = null;

	    @Override
	    protected void onPreExecute() {	            
	    }

	    protected String doInBackground(String... args) {
	    	
	    	// init Array List in the Radio Worker Class
	    	stations = new ArrayList<HashMap<String, String>>();
	    
	        /////////////////////////// PARSER ///////////////////////////////
	    	JSONObject json = null;
	        
	        //check preset //
	        Boolean is_preset = false;
	        
	        // getting JSON from URL  //
	        json = RadioUrlParser.fetchJson(args[0]);

	        
	        
	        try {
	        	// optJSONArray gives null when "body" is missing or is not an array. The next line
	        	// then throws, as does a null json here, and the empty catch below leaves all
	        	// values null, so the task returns null.
	        	JSONArray body = json.optJSONArray("body");            
	        	int size = body.length();
	         
	        	// looping through all items in the array //
	        	for (int i = 0; i < size; i++) {	                
	                // creating new HashMap to store each station's info
	                HashMap<String, String> map = new HashMap<String, String>();

	                JSONObject entry = body.getJSONObject(i);
	                // The key "id" is the entry's position as text: "0", "1" and so on.
	                map.put("id", String.valueOf(i));             

	                // do we have a slogan? //
	                if (entry.has("slogan")) {
	                	map.put("slogan", entry.getString("slogan"));
	                	}

	                // do we have a description? //
	                if (entry.has("description")) {
	                	map.put("description", entry.getString("description"));
	                	}
	                
	                // do we have a local show id? //
	                if (entry.has("show_id")) {
	                	map.put("show_id", entry.getString("show_id"));
	                	}
	                
	                // do we have a local show title? //
	                if (entry.has("show_title")) {
	                	map.put("show_title", entry.getString("show_title"));
	                	}
	                
	                 // do we have a preset local station? //
	                if (entry.has("is_preset")) {
	                	map.put("is_preset", entry.getString("is_preset"));
	                	}
	                
	                /////////////////// ADD INFO TO ARRLIST ////////////////////////////////////////////
	                stations.add(map);
	                
	                
	                
	                
	                ////// LOG Values /////////////////////////
	                value_slogan = stations.get(0).get("slogan");
	                // Every pass reads index 0, never i. With three entries, the first entry's
	                // values are applied to the app state three times, and later entries are only
	                // kept in stations.
	                value_description = stations.get(0).get("description");
	                value_show_id = stations.get(0).get("show_id");
	                value_show_title = stations.get(0).get("show_title");	
	                String value_is_a_preset = stations.get(0).get("is_preset");	
	                
	                
	                
	                logDebug("================================== ");
	                logDebug("===========RADIOWORKER============ ");
	                logDebug("================================== ");
	                logDebug(":::::::Station Information:::::::::");
	                logDebug("Slogan: " + value_slogan);
	                logDebug("Description: " + value_description);		
	                logDebug("Show_ID: " + value_show_id);
	                logDebug("Show_Title: " + value_show_title);
	                logDebug("Is A Preset?: " + value_is_a_preset);
	                logDebug("================================== ");
	                logDebug("================================== ");
	                logDebug("================================== ");
	                
	                //////// APPLY VALUES TO APP-STATE //////////////////////////////////////
	                
	                if(value_slogan != null) {
		                // The null checks keep keys missing from the entry from overwriting what
		                // the state already holds.
		                getAppState().setStationSlogan(value_slogan);
	            		}
	                if(value_description != null) {
	                	
		                AppLog.debug("RadioWorker", "TODO - setshowDescription ---- " + value_description);
		                getAppState().setStationDescription(value_description);
	            		}
	                
	                if(value_show_id != null) {
		                getAppState().setShowId(value_show_id);
	            		}
	                if(value_show_title != null) {
		                getAppState().setSourceName(value_show_title);
	            		}
	                
	                if(value_is_a_preset != null) {
		                logDebug("RADIOWORKER sets is_a_preset to: " + value_is_a_preset);
		                // Only the exact lowercase string "true" turns preset mode on. "TRUE" or
		                // "1" turn it off.
		                if("true".equals(value_is_a_preset)) {
		                	getAppState().setPresetMode(true);
		                	is_preset=true;
		                	}
		                else {
		                	getAppState().setPresetMode(false);
		                	is_preset=false;
		                	}
		                
	            		}
	                else {
	                	// A missing "is_preset" key also switches preset mode off.
	                	logDebug("RADIOWORKER sets is_a_preset to: _FALSE_");
	                	getAppState().setPresetMode(false);
	                	}	                
	                }////////////////////// END CONSTRUCTING MAP FROM ARRAY LIST ITEM ////////////////////////////////////
	        	
	           } catch (Exception e) {
	        	   }
	        	    
	        	    // The slogan wins over the description. Example: if the first entry has only a
	        	    // description, that text is returned and onPostExecute stores it as the
	        	    // slogan. After an exception, whatever was read before it is used.
	        	    if(value_slogan != null)
	        	    	return value_slogan;
	        	    else if(value_description != null)
	        	    	return value_description;
	        	    else
	        	    	return null;
	        	    
	        	    
	        	    }
	        	

		@Override
		protected void onPostExecute(String slogan) {
			AppLog.debug("RadioWorker", "Done getting station information.");
			
			
	        logDebug("Done getting/setting station information.");
	        logDebug("We are setting the station slogan to this:");
	        logDebug("----- " + slogan + " -----");
			
			// Overwrites the slogan set in the background with the slogan or description. When
			// neither was found, null is passed.
			getAppState().setStationSlogan(slogan);
			
			logDebug("================================== ");
            logDebug("================================== ");
		}
		
		
		
		
	}

	///////////////////////////////////////////////////////////
	///////// HELPER FUNCTIONS ///////////////////////////////
	///////////////////////////////////////////////////////////	
	
	
	// DATA SETTER FUNCTIONS //
		public void setDefaultStation() {
			// if no station playing then set to default radio ////////////////////////////////////////
			logDebug("RADIOWORKER asked to set station to default");
			
			// Artist fallback order: station subtext, then station name, then a fixed label.
			if (getAppState().getStationSubtext() != null) {
				// genre is set //
				getAppState().setSongArtist(getAppState().getStationSubtext());
    			}
			else if (getAppState().getStationName() != null) {
	            // stream is set //
				getAppState().setSongArtist(getAppState().getStationName());
				
    			}	
			else {
				// set to generic //
				getAppState().setSongArtist("TuneIn Radio");
				}
			
			// The title is cleared to an empty string rather than null.
			getAppState().setSongTitle("");
			// The art URL comes from the station image, which may be null here.
			getAppState().setSongArtUrl(getAppState().getStationImage());
			// TELL USER //
	        getAppState().setNowPlaying("com.zendanor.denonaudio.metachanged");			
			}
		/////////// GETTERS ///////////////////////////////////////
		private MediaUtils getAppState() {
	        // The first call stores the application-wide MediaUtils. Later calls reuse it,
	        // including the calls made from the task's background thread.
	        if (appState == null) {
	            appState = DENONApplication.getMediaUtils();
	        	}
	        return appState;
	    	}
		//////////////// LOGGER ////////////////////////////////
		// debug logging is disabled
		private void logDebug(String logThis) {
			}
		
}
