/*
 * Hosts the radio tab and opens RadioTabActivity, always setting its URL first. When the activity
 * is created, the URL comes from a new builder's browse URL. After that, callers queue a URL
 * through setPendingRadioStation, and the next onResume passes it on, clears it and reopens the
 * tab. The radio lists are static and shared, and every time the tab opens, the name and history
 * lists are emptied.
 */
package com.zendanor.denonaudio.tabs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zendanor.denonaudio.AppLog;
import com.zendanor.denonaudio.R;
import com.zendanor.denonaudio.radio.IP_Builder;
import com.zendanor.denonaudio.radio.RadioTabActivity;

import java.util.ArrayList;

public class RadioGroup2Activity extends TabGroupActivity {

	IP_Builder ipBuilder;
	Context hostContext;
	private static Context appContext = null;
    public static ArrayList<String> radioNames = new ArrayList<String>();
	public static ArrayList<String> radioIds = new ArrayList<String>();
	public static ArrayList<String> radioHistory = new ArrayList<String>();
	/**
	 * Null when nothing is queued; it is set by Home and used once by onResume.
	 */
	static String pendingRadioStation;

	public static void setAppContext(Context context) {
		RadioGroup2Activity.appContext = context;
	}
	
	/**
	 * This only stores the station URL. The next onResume applies it and reopens the radio tab.
	 */
	public static void setPendingRadioStation(String radioStation) {
		pendingRadioStation = radioStation;
	}
	
	/**
	 * Uses hostContext, which onCreate sets just before calling this.
	 */
	public String getRadioAddress() {
		return ipBuilder.getBrowseUrl(hostContext);
	}

	public RadioGroup2Activity() {
		super();
		// The builder is created in the constructor, so it already exists when onCreate calls
		// getRadioAddress.
		ipBuilder = new IP_Builder();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        setAppContext(this);

		AppLog.info("RadioGroupActivity", "[[[[[[[[[[[[[[[[[[[ RADIOGROUP ON CREATE ]]]]]]]]]]]]]]]]]]]]");

		hostContext = this;
		
		AppLog.info("RadioGroupActivity", "Started from the RadioGroup2Activity");

		RadioTabActivity.setCurrentUrl(getRadioAddress());

		openRadioTab();
	}

	private void openRadioTab(){
		clearRadioLists();

		AppLog.info("RadioGroupActivity", "Started from the RadioGroup2Activity");

		RadioTabActivity.setNavBarText(getString(R.string.home));

		// drop the activity into the stack:
		Intent intent = new Intent(RadioGroup2Activity.this, RadioTabActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startTab("RadioActivity", intent);
	}
	
	@Override
	public void onResume() {
		super.onResume();

		AppLog.info("RadioGroupActivity", "Onresume");

		if(pendingRadioStation != null) {
			RadioTabActivity.setCurrentUrl(pendingRadioStation);
			// Cleared before the tab is reopened, so each queued URL is applied only once.
			pendingRadioStation = null;
			openRadioTab();
		}
	}
	
	/**
	 * Empties the name and history lists and leaves radioIds as they are.
	 */
	public static void clearRadioLists() {
		radioNames.clear();
	    RadioGroup2Activity.radioHistory.clear();
	}
}
