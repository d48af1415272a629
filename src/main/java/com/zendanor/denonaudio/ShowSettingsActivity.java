/*
 * Shows a screen with two buttons that share one click listener. Clicking btnGetPreferences reads
 * a fixed set of keys from the default shared preferences and writes them, one per line, into the
 * text view found by the settings_text_view id.
 */
package com.zendanor.denonaudio;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class ShowSettingsActivity extends Activity {
    TextView settingsTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.show_settings_layout);

        settingsTextView = (TextView)findViewById (R.id.settings_text_view);

        // Listen for button clicks
        Button btnPrefs = (Button)findViewById(R.id.btnPrefs);
        Button btnGetPreferences = (Button)findViewById(R.id.btnGetPreferences);
        // The field ends up holding the txtPrefs view, and displayPreferences does not use it: it
        // looks up settings_text_view itself each time.
        settingsTextView = (TextView)findViewById(R.id.txtPrefs);

        // The listener dispatches on the clicked view's id. Only btnGetPreferences has a case, so
        // a click on btnPrefs falls to default and does nothing.
        View.OnClickListener listener = new View.OnClickListener() {
            public void onClick(View viewParam){
                switch (viewParam.getId()){
                    case R.id.btnGetPreferences:
                        displayPreferences();
                        break;
                    default:
                        break;
                }
            }
        };

        btnPrefs.setOnClickListener(listener);
        btnGetPreferences.setOnClickListener(listener);
    }

    /**
     * Each key is read with a default that shows when it was never stored. Booleans print as true
     * or false, and every piece starts with a newline.
     */
    private void displayPreferences(){
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        // Settings Section
        boolean enableLocation = sharedPrefs.getBoolean("enable_location", true);
        // Because this first piece also begins with "\n", the displayed text opens with an empty
        // line.
        String enableLocationStr = "\nEnable Location? " + enableLocation;

        // Settings Section
        String locationLat = sharedPrefs.getString("location_lat", "-1");
        String locationLatStr = "\nLat: " + locationLat;

        // Settings Section
        String locationLon = sharedPrefs.getString("location_lon", "-1");
        String locationLonStr = "\nLong: " + locationLon;

        // Settings Section
        String locationCity = sharedPrefs.getString("location_city", "-1");
        String locationCityStr = "\nCity: " + locationCity;

        // Settings Section
        boolean clearLocation = sharedPrefs.getBoolean("clear_location", false);
        String clearLocationStr = "\nClear Location Info? " + clearLocation;

        // Settings Section
        boolean enableBluetooth = sharedPrefs.getBoolean("enable_bluetooth", true);
        String enableBluetoothStr = "\nEnable Bluetooth? " + enableBluetooth;

        // Bluetooth Detection Section
        String bluetoothDetection = sharedPrefs.getString("bluetooth_mode", "Disable");
        String bluetoothDetectionStr = "\nBluetooth Mode: " + bluetoothDetection;

        // The music entries default to the text NULL, so a key that was never saved shows as "Last
        // Artist: NULL" rather than an empty value.
        String currentArtist = sharedPrefs.getString("current_artist", "NULL");
        String currentArtistStr = "\nLast Artist: " + currentArtist;

        String currentAlbum = sharedPrefs.getString("current_album", "NULL");
        String currentAlbumStr = "\nLast Album: " + currentAlbum;

        String currentTitle = sharedPrefs.getString("current_title", "NULL");
        String currentTitleStr = "\nLast Title: " + currentTitle;

        String currentCover = sharedPrefs.getString("albumart_uri", "NULL");
        String currentCoverStr = "\nLast Cover Uri: " + currentCover;

        boolean clearMusicInfo = sharedPrefs.getBoolean("clear_current_music_info", false);
        String clearMusicInfoStr = "\nClear Current Music Info? " + clearMusicInfo;

        ((TextView)findViewById(R.id.settings_text_view)).setText(enableLocationStr + locationLatStr + locationLonStr
        + locationCityStr + clearLocationStr + enableBluetoothStr + bluetoothDetectionStr
                + currentArtistStr + currentAlbumStr + currentTitleStr + currentCoverStr
                + clearMusicInfoStr);
    }

}
