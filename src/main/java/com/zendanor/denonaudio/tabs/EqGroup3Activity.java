/*
 * Tab container that, once created, starts TravelActivity as its first screen under the tag
 * TravelActivity.
 */
package com.zendanor.denonaudio.tabs;

import android.content.Intent;
import android.os.Bundle;

import com.zendanor.denonaudio.TravelActivity;

public class EqGroup3Activity extends TabGroupActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		startTab("TravelActivity", new Intent(this, com.zendanor.denonaudio.TravelActivity.class));
	}
}
