/*
 * Shows an about screen with an image, version text and a bottom bar whose background depends on
 * the build's app name, plus four buttons served by one click listener. One button opens a web
 * view on PrefsActivity.getAdUrl(), and two open the radio preferences and the Bluetooth settings
 * after first restoring the default view. The fourth uses detailsShown to switch between that
 * default view and a text summary of the saved login and station settings built by
 * showLoginSettings. Whenever the activity stops, it asks Home to reload its radio tab.
 */
package com.zendanor.denonaudio;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendanor.denonaudio.ads.WebViewActivity;
import com.zendanor.denonaudio.bluetooth.BluetoothSettings;
import com.zendanor.denonaudio.radio.RadioPrefsActivity;
import com.zendanor.denonaudio.tabs.Home;

public class AboutActivity extends Activity
{
    /**
     * Rebuilt from scratch by clearText and showLoginSettings; holds the text last placed in
     * prefsText.
     */
    StringBuilder settingsBuilder;
    TextView prefsText;
    /**
     * Toggle state for btnGetPreferences. showLoginSettings sets it and clearText resets it, so
     * successive presses alternate between the two views.
     */
    boolean detailsShown = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.about);

        Button btnBuyHeadphones = (Button) findViewById(R.id.btnBuyHeadphones);
        Button btnPrefs = (Button) findViewById(R.id.btnPrefs);
        Button btnGetPrefs = (Button) findViewById(R.id.btnGetPreferences);
        Button btnBTSettings = (Button) findViewById(R.id.btnBlueToothSettings);
        // These views are final because the anonymous listener below captures them.
        final ImageView aboutImage = (ImageView) findViewById(R.id.aboutimageView1);
        prefsText = (TextView) findViewById(R.id.txtPrefs);
        final TextView versionText = (TextView) findViewById(R.id.aboutversion);
        final LinearLayout bottomLinear = (LinearLayout) findViewById(R.id.aboutbottomLinear);

        // One listener serves all four buttons and dispatches on the clicked view's id; any other
        // id does nothing.
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btnBuyHeadphones:{                        
                        AboutActivity.this.overridePendingTransition(R.anim.mainfadein, R.anim.splashfadeout);

                        Intent webIntent = new Intent(AboutActivity.this, WebViewActivity.class);
                        // The web view receives its page as the intent's data URI.
                        webIntent.setData(Uri.parse(PrefsActivity.getAdUrl()));
                        startActivity(webIntent);
                    } 
                        break;
                    case R.id.btnPrefs: {
                        Intent prefsIntent = new Intent(AboutActivity.this, RadioPrefsActivity.class);
                        // Clearing the summary and restoring the default views before leaving
                        // means the screen is back in its default state when the user returns.
                        clearText();
                        aboutImage.setVisibility(View.VISIBLE);
                        versionText.setVisibility(View.VISIBLE);
                        bottomLinear.setVisibility(View.VISIBLE);
                        startActivity(prefsIntent);
                    } 
                        break;
                    case R.id.btnGetPreferences:
                        if (detailsShown) {
                            clearText();
                            aboutImage.setVisibility(View.VISIBLE);
                            versionText.setVisibility(View.VISIBLE);
                            bottomLinear.setVisibility(View.VISIBLE);

                        } else {
                            // The image and version become INVISIBLE and keep their space. The
                            // bottom bar becomes GONE and leaves the layout, which makes room for
                            // the text.
                            aboutImage.setVisibility(View.INVISIBLE);
                            versionText.setVisibility(View.INVISIBLE);
                            bottomLinear.setVisibility(View.GONE);
                            showLoginSettings();
                        }
                        break;
                    case R.id.btnBlueToothSettings: 
                        Intent btIntent = new Intent(AboutActivity.this, BluetoothSettings.class);
                        clearText();
                        aboutImage.setVisibility(View.VISIBLE);
                        versionText.setVisibility(View.VISIBLE);
                        bottomLinear.setVisibility(View.VISIBLE);
                        startActivity(btIntent);
                        break;
                    default:
                        break;
                }
            }
        };

        btnBuyHeadphones.setOnClickListener(listener);
        btnPrefs.setOnClickListener(listener);
        btnGetPrefs.setOnClickListener(listener);
        btnBTSettings.setOnClickListener(listener);

        // Same view as bottomLinear, looked up again by the same id. If app_name matches none of
        // the three strings, the layout's own background stays.
        LinearLayout bg = (LinearLayout)findViewById(R.id.aboutbottomLinear);
        if (getString(R.string.app_name).equals(getString(R.string.audio))) {
            bg.setBackgroundResource(R.drawable.splash_background_bottom_mm);
        } else if (getString(R.string.app_name).equals(getString(R.string.travel))) {
            bg.setBackgroundResource(R.drawable.splash_background_bottom_gc);
        } else if (getString(R.string.app_name).equals(getString(R.string.club))) {
            bg.setBackgroundResource(R.drawable.splash_background_bottom_ur);
        }

        versionText.setText("Version: " + getString(R.string.versionName));
    }

    @Override
    public void onStop()
    {
        super.onStop();
        AppLog.info("AboutActivity","onStop>>>>>>>>>>>>>>.");
        // Runs on every stop, including when one of this screen's buttons starts another activity.
        Home.reloadRadioTab();
    }

    /**
     * Empties the summary text and resets detailsShown. It leaves view visibility alone, so every
     * caller sets that itself.
     */
    private void clearText()
    {
        settingsBuilder = new StringBuilder();
        settingsBuilder.append("");
        // update text view
        prefsText.setText(settingsBuilder.toString());
        detailsShown = false;
    }

    private void showLoginSettings()
    {
        String username = PrefsActivity.getUsername();
        // A missing username, like a missing password below, is shown as the blank string inside
        // angle brackets.
        if (username == null) {
            username = "<" + getString(R.string.blank) + ">";
        }

        String rawPassword = PrefsActivity.getPassword();
        String password;
        if (rawPassword == null) {
            password = "<" + getString(R.string.blank) + ">";
        } else
        {
            // The password is masked with one asterisk per character, so "abc" shows as "***" and
            // only its length is revealed.
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < rawPassword.length(); i++)
            {
                sb.append("*");
            }
            password = sb.toString();
        }

        // Both statuses start as metadata enabled and cover art disabled. The flag then gives: "1"
        // both enabled, "2" the starting values, "3" both disabled, any other value both enabled.
        String metadataStatus = getString(R.string.enabled);
        String coverArtStatus = getString(R.string.disabled);

        String loginStatus = PrefsActivity.getLoginStatus().booleanValue() ? getString(R.string.loggedin) : getString(R.string.loggedout);
        String coverArtFlag = PrefsActivity.getRadioInfoList();
        if (coverArtFlag.equals("1")) {
            coverArtStatus = metadataStatus;
        } else {
            if (coverArtFlag.equals("2")) {
            } else if (coverArtFlag.equals("3")) {
                metadataStatus = coverArtStatus;
            } else {
                coverArtStatus = metadataStatus;
            }
        }

        String format = PrefsActivity.getFormatLabel();
        String bitrate = PrefsActivity.getBitrateLabel();

        AppLog.error("AboutActivity","BITRATE = "+bitrate);
        // Empty means no filter; "128*" to "32-" map to bitrate labels; any other value is shown as
        // stored.
        if (bitrate.equals("")) {
            bitrate = getString(R.string.no_filter_all);
        } else if (bitrate.equals("128*"))
            bitrate = getString(R.string.bit128high);
        else if (bitrate.equals("128-"))
            bitrate = getString(R.string.bit128low);
        else if (bitrate.equals("64*"))
            bitrate = getString(R.string.bit64high);
        else if (bitrate.equals("64-"))
            bitrate = getString(R.string.bit64low);
        else if (bitrate.equals("32*"))
            bitrate = getString(R.string.bit32high);
        else if (bitrate.equals("32-")) {
            bitrate = getString(R.string.bit32low);
        }
        AppLog.error("AboutActivity","BITRATE = "+bitrate);
        // Two sections, login and station, each a heading framed by :: followed by label: value
        // lines, with a blank line between them.
        settingsBuilder = new StringBuilder();
        settingsBuilder.append(":: " + getString(R.string.login_settings) + " ::\n");
        settingsBuilder.append(getString(R.string.settings_account_username) + ": " + username + "\n");
        settingsBuilder.append(getString(R.string.settings_account_password) + ": " + password + "\n");
        settingsBuilder.append(getString(R.string.tunein_login_status) + ": " + loginStatus + "\n");

        settingsBuilder.append("\n");

        settingsBuilder.append(":: " + getString(R.string.station_settings) + " ::\n");
        settingsBuilder.append(getString(R.string.station_format) + ": " + format + "\n");
        settingsBuilder.append(getString(R.string.station_bitrate) + ": " + bitrate + "\n");
        settingsBuilder.append(getString(R.string.coverart_metadata) + ": " + metadataStatus + "\n");
        settingsBuilder.append(getString(R.string.station_coverart) + ": " + coverArtStatus + "\n");

        prefsText.setText(settingsBuilder.toString());
        // Marks the summary as shown, so the next press of btnGetPreferences clears it.
        detailsShown = true;
    }
}
