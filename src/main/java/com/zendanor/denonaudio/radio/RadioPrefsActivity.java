/*
 * Runs the settings screen that logs the app into and out of a radio account through HTTP requests
 * to URLs built by IP_Builder, and also offers a format reset and an info dialog. A click on the
 * login row reads the username, password and login flag from PrefsActivity. If the user is logged
 * out and both credentials are present, it starts LoginTask; if logged in, it asks for
 * confirmation and starts LogoutTask. Each task shows a spinner, sends a POST on a background
 * thread and handles the result on the UI thread, retrying failed attempts through the shared
 * static retryCount. The final outcome is written back with PrefsActivity.setLoginStatus, which
 * also updates the row's title and summary.
 */
package com.zendanor.denonaudio.radio;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.zendanor.denonaudio.AppLog;
import com.zendanor.denonaudio.ContextHolder;
import com.zendanor.denonaudio.PrefsActivity;
import com.zendanor.denonaudio.R;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.protocol.HTTP;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class RadioPrefsActivity extends PreferenceActivity implements
        SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Static copies of the stored credentials, refreshed from PrefsActivity on every click of the
     * login row and on each updateLoginPreference; username is shown in the logged-in summary.
     */
    static String username = null;
    static String password = null;
    static String joinUrl;
    /**
     * Last text parsed from a <status> tag by fetchStatus; being static, it keeps its value across
     * calls and is what fetchStatus returns when parsing fails.
     */
    static String responseStatus;
    /**
     * Decides whether a click on the login row starts a login or asks to log out.
     */
    static boolean loggedIn;
    /**
     * Shared by LoginTask and LogoutTask: raised once per failed or attempted request and reset to
     * 0 once a final outcome is reached, so each user click starts counting anew.
     */
    static Integer retryCount = 0;
    Preference loginPreference;
    Preference defaultPreference;
    Preference infoPreference;

    IP_Builder ipBuilder;
    /**
     * Last HTTP status written by either task's background thread; 0 means no response has been
     * read yet.
     */
    Integer statusCode = 0;
    /**
     * One dialog shared by both tasks; each onPreExecute replaces it, and dismissProgress closes
     * whichever is current.
     */
    ProgressDialog progressDialog;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /* Load the preferences from an XML resource */
        addPreferencesFromResource(R.xml.prefs);

        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(this);

        // Registration makes onSharedPreferenceChanged refresh the login row whenever the
        // credential or login-status keys change in these default preferences.
        prefs.registerOnSharedPreferenceChangeListener(this);

        // The keys must exist in R.xml.prefs, because the listeners below are attached without
        // null checks.
        loginPreference = findPreference("loginbutton");
        defaultPreference = findPreference("defaultbutton");
        infoPreference = findPreference("infobutton");

        ipBuilder = new IP_Builder();
        // Sets the row's initial title and summary from the stored login state before any click
        // can happen.
        updateLoginPreference();

        loginPreference
                .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                    @Override
                    public boolean onPreferenceClick(Preference preference) {

                        // Logged out: check the credentials and log in. Logged in: ask before
                        // logging out.
                        if (loggedIn == false) {

                            // Read again on each click, since the values may have changed since
                            // onCreate.
                            username = PrefsActivity.getUsername();
                            password = PrefsActivity.getPassword();
                            loggedIn = PrefsActivity.getLoginStatus();

                            log("username: " + username);
                            log("passw: " + password);
                            log("LoginStatus: " + loggedIn);
                            log("DEBUG: username=null --> "
                                    + (username == null));
                            log("DEBUG: passw=null --> " + (password == null));
                            // The literal text "null", in any case, counts as a missing username,
                            // just like a real null.
                            if (username == null
                                    || username.equalsIgnoreCase("null")) {
                                log("Username is NULL!");

                                AlertDialog.Builder builder = new AlertDialog.Builder(
                                        RadioPrefsActivity.this);

                                builder.setTitle(ContextHolder.getAppContext()
                                        .getString(
                                                R.string.settings_account_username_empty));

                                builder.setMessage(
                                        ContextHolder.getAppContext().getString(
                                                R.string.settings_account_invalid))
                                        .setPositiveButton(
                                                ContextHolder
                                                        .getAppContext()
                                                        .getString(R.string.ok),
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(
                                                            DialogInterface dialog,
                                                            int id) {
                                                    }
                                                });
                                // The OK listener is empty; the dialog's default button handling
                                // closes it.
                                AlertDialog alert = builder.show();

                            }
                            else if (password == null
                                    || password.equalsIgnoreCase("null")) {
                                // Shows the same title and message as the username case.
                                log("Password is NULL!");

                                AlertDialog.Builder builder = new AlertDialog.Builder(
                                        RadioPrefsActivity.this);

                                builder.setTitle(ContextHolder.getAppContext()
                                        .getString(
                                                R.string.settings_account_username_empty));

                                builder.setMessage(
                                        ContextHolder.getAppContext().getString(
                                                R.string.settings_account_invalid))
                                        .setPositiveButton(
                                                ContextHolder
                                                        .getAppContext()
                                                        .getString(R.string.ok),
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(
                                                            DialogInterface dialog,
                                                            int id) {
                                                    }
                                                });
                                AlertDialog alert = builder.show();

                            }
                            else {

                                ipBuilder = new IP_Builder();
                                // Kept in the static joinUrl and passed to LoginTask as its only
                                // parameter.
                                joinUrl = ipBuilder.getJoinUrl();
                                log("RADIOJOIN: " + joinUrl);
                                startLogin(RadioPrefsActivity.this, joinUrl);

                            }
                        } else {
                            // Nothing is sent until the user confirms with Yes.
                            confirmLogout();
                        }

                        return true;
                    }
                });

        defaultPreference
                .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        // The toast uses the application context, so it can still be shown after
                        // onBackPressed closes this screen.
                        PrefsActivity.setDefaultFormats();
                        onBackPressed();
                        Toast.makeText(getApplicationContext(),
                                getString(R.string.reset), Toast.LENGTH_SHORT)
                                .show();
                        return true;
                    }
                });

        infoPreference
                .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                RadioPrefsActivity.this);

                        // The dialog is not cancelable, so only OK closes it.
                        builder.setTitle(getString(R.string.help_info));

                        // add a button
                        builder.setMessage(getString(R.string.help_info_message))
                                .setCancelable(false)
                                .setPositiveButton(getString(R.string.ok),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int id) {
                                                dialog.cancel();
                                            }
                                        });

                        AlertDialog alert = builder.create();
                        alert.show();

                        return true;
                    }
                });

    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
            String key) {

        // Keys are compared without regard to case; changes to any other key leave the login row
        // as it is.
        if (key.equalsIgnoreCase("username")
                || key.equalsIgnoreCase("password")
                || key.equalsIgnoreCase("LoginStatus")) {
            AppLog.info("RadioPrefsActivity", "PREFS CHANGE PREFS: "
                    + sharedPreferences);
            AppLog.info("RadioPrefsActivity", "PREFS CHANGE KEY: " + key);
            updateLoginPreference();
        }

    }

    /**
     * Reads the stored state and mirrors it in the row; unlike updateLoginState, it writes nothing
     * back.
     */
    private void updateLoginPreference() {
        username = PrefsActivity.getUsername();
        password = PrefsActivity.getPassword();
        loggedIn = PrefsActivity.getLoginStatus();
        if (loggedIn) {
            loginPreference.setTitle(getString(R.string.logout));
            loginPreference.setSummary(getString(R.string.settings_account_logged_in_text)+ " " + username);
        } else {
            loginPreference.setTitle(getString(R.string.login_to_tunein));
            loginPreference.setSummary("");
        }
    }

    /**
     * Yes builds a fresh drop URL and starts LogoutTask; No just closes the dialog.
     */
    public void confirmLogout() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.settings_account_log_out_alert))
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        ipBuilder = new IP_Builder();
                        String dropUrl = ipBuilder.getDropUrl();
                        startLogout(RadioPrefsActivity.this, dropUrl);
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Each call creates a new task, because an AsyncTask instance can be executed only once;
     * retries come back through here.
     */
    public void startLogin(Context context, String url) {
        new LoginTask().execute(new String[]{url});
    }

    public void startLogout(Context context, String url) {
        new LogoutTask().execute(new String[]{url});
    }

    /**
     * Raw AsyncTask: the parameters are cast to String[], and the result is an Integer HTTP
     * status, with 0 meaning no usable response.
     */
    public class LogoutTask extends AsyncTask {

        Handler handler = new Handler();
        Boolean failed = false;
        String code = "000";

        @Override
        protected Object doInBackground(Object[] params) {
            // Only the first element of the array given by startLogout is used.
            return sendLogout((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onLogoutResult((Integer) result);
        }

        /**
         * POSTs an empty UTF-8 form to url[0] and returns the status code when the response has an
         * entity; with no entity, or when an exception is thrown, it returns 0, because statusCode
         * is reset here and in onPreExecute.
         */
        protected Integer sendLogout(String... url) {

            try {
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(url[0]);
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
                        0);
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
                        HTTP.UTF_8));
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity httpEntity = response.getEntity();
                statusCode = 0;
                if (httpEntity != null) {

                    log("DROP Response Code: "
                            + response.getStatusLine().getStatusCode());

                    statusCode = response.getStatusLine().getStatusCode();
                    return statusCode;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return statusCode;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Resetting here keeps a code left over from an earlier request from being read as
            // this one's.
            ipBuilder = new IP_Builder();
            statusCode = 0;

            progressDialog = new ProgressDialog(RadioPrefsActivity.this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(getString(R.string.logout_attempt));
            progressDialog.setIndeterminate(true);
            // Back can dismiss the spinner, but the request keeps running and its result is still
            // handled.
            progressDialog.setCancelable(true);
            progressDialog.show();
        }

        /**
         * 200 means logged out. Any other code raises retryCount and, while it is at most 3,
         * retries with a fresh drop URL and returns early, leaving the state untouched. Starting
         * from 0, failures make it 1, 2 and 3 with a retry each; the fourth failure makes it 4 and
         * shows the error, so at most four requests are sent.
         */
        protected void onLogoutResult(Integer responseCode) {
            dismissProgress();
            if (responseCode.equals(200)) {
                failed = false;
                Toast.makeText(RadioPrefsActivity.this,
                        getString(R.string.loggedout), Toast.LENGTH_LONG)
                        .show();
            } else {
                retryCount++;
                if (retryCount <= 3) {
                    ipBuilder = new IP_Builder();

                    String dropUrl = ipBuilder.getDropUrl();
                    log("RETRYING: " + dropUrl);
                    startLogout(RadioPrefsActivity.this, dropUrl);
                    return;
                } else {
                    failed = true;
                    Toast.makeText(RadioPrefsActivity.this,
                            getString(R.string.radio_connection_error),
                            Toast.LENGTH_LONG).show();
                }
            }
            // The sense is inverted compared with LoginTask: a failed logout stores the login
            // status as true, and a successful one stores false.
            if (failed) {
                retryCount = 0;
                updateLoginState(true);
            } else {
                retryCount = 0;
                updateLoginState(false);
            }
        }
    }

    /**
     * The result is a String: the status text read back from the device, "111" for a non-200 join
     * response, or "000" when no response was read.
     */
    public class LoginTask extends AsyncTask {

        Handler handler = new Handler();
        /**
         * Initialized when startLogin creates the task, from the activity's current ipBuilder,
         * before onPreExecute replaces it; onLoginResult uses it for retries.
         */
        String url = ipBuilder.getJoinUrl();
        Boolean success = false;
        String resultCode = "000";

        @Override
        protected Object doInBackground(Object[] params) {
            return sendLogin((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onLoginResult((String) result);
        }

        protected String sendLogin(String... url) {
            Integer prevRetriesCount = retryCount;
            // Raised on the background thread before each attempt, so the "403" check in
            // onLoginResult sees 1 after the first try. Retries happen at 1, 2 and 3, and the
            // fourth attempt sees 4 and stops, giving at most four attempts.
            retryCount++;
            try {
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(url[0]);
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
                        0);
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
                        HTTP.UTF_8));
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity httpEntity = response.getEntity();

                if (httpEntity != null) {
                    // EntityUtils.toString reads the whole response body, which is only passed to
                    // log.
                    log("RESPONSE: " + EntityUtils.toString(httpEntity));

                    statusCode = response.getStatusLine().getStatusCode();
                    // This sends a separate POST to the same URL. The value is only logged, and on
                    // 200 the status is fetched again below.
                    String currentStatus = fetchStatus(url[0]);
                    log("NEW STATUS= " + currentStatus);

                    log("JOIN Response code= " + statusCode);
                    log("reason: " + response.getStatusLine().getReasonPhrase());

                    // On HTTP 200 the login result is the status read back from the device
                    if (statusCode.equals(200)) {
                        return fetchStatus(url[0]);
                    } else {
                        // Any non-200 join response becomes "111", which onLoginResult reports as
                        // a connection error.
                        success = false;
                        resultCode = "111";
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Still "000" when the response had no entity or an exception was caught.
            return resultCode;
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            // Replaced after the url field has already read its join URL from the previous
            // builder.
            ipBuilder = new IP_Builder();
            statusCode = 0;

            progressDialog = new ProgressDialog(RadioPrefsActivity.this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(getString(R.string.login_attempt));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(true);
            // If the dialog cannot be shown, the error is logged and the login still runs, just
            // without a spinner.
            try {
                progressDialog.show();
            } catch (Exception e) {
                AppLog.error("RadioPrefsActivity",
                        "Error trying to show progress dialog --> " + e);
            }
        }

        /**
         * Matches the status text: "200" and "400" both count as logged in. "403" is retried while
         * retryCount is at most 3, returning early with the state unchanged, and then reports
         * invalid credentials. Anything else, including "000", "111" or null, reports a connection
         * error. For example, a body containing <status>403</status> yields "403".
         */
        protected void onLoginResult(String responseCode) {
            dismissProgress();
            if ("200".equals(responseCode)) {
                success = true;
                Toast.makeText(RadioPrefsActivity.this,
                        getString(R.string.loggedin), Toast.LENGTH_LONG).show();
            } else if ("400".equals(responseCode)) {
                success = true;
                Toast.makeText(RadioPrefsActivity.this,
                        getString(R.string.loggedin), Toast.LENGTH_LONG).show();
            } else if ("403".equals(responseCode)) {
                if (retryCount <= 3) {
                    log("RETRYING: " + retryCount);
                    startLogin(RadioPrefsActivity.this, url);
                    return;
                }

                Toast.makeText(
                        RadioPrefsActivity.this,
                        getString(R.string.settings_account_invalid),
                        Toast.LENGTH_LONG).show();
                success = false;
            } else {
                success = false;
                Toast.makeText(RadioPrefsActivity.this,
                        getString(R.string.radio_connection_error),
                        Toast.LENGTH_LONG).show();
            }

            // Reset in both outcomes, so the next click starts from zero retries.
            if (success) {
                retryCount = 0;
                updateLoginState(true);
            } else {
                retryCount = 0;
                updateLoginState(false);
            }
        }
    }

    /**
     * Stores the state through PrefsActivity, then reads it back, so loggedIn reflects what was
     * actually stored rather than the argument.
     */
    private void updateLoginState(Boolean loginState) {
        PrefsActivity.setLoginStatus(loginState);
        if (loginState) {
            loginPreference.setTitle(getString(R.string.logout));
            loginPreference.setSummary(getString(R.string.settings_account_logged_in_text)+ " " + username);
        } else {
            loginPreference.setTitle(getString(R.string.login_to_tunein));
            loginPreference.setSummary("");
        }

        Boolean result = PrefsActivity.getLoginStatus();
        AppLog.info("RadioPrefsActivity", "Logged in = " + result);
        loggedIn = result;
    }

    /**
     * The null check covers a call before any task has run; isShowing skips a dialog the user
     * already dismissed.
     */
    public void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /*** Requests status from url string argument and stores the value of its status tag */
    public static String fetchStatus(String stateUrl) {

        // Stays null if the request throws; the reader below then fails, the error is logged, and
        // the earlier responseStatus is returned.
        InputStream in;
        try {
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(stateUrl);
            HttpResponse response = httpclient.execute(httppost);
            in = response.getEntity().getContent();
        } catch (RuntimeException e) {
            AppLog.error("RadioPrefsActivity",
                    "Error in http connection " + e.toString());
            in = null;
        } catch (IOException e) {
            AppLog.error("RadioPrefsActivity",
                    "Error in http connection2 " + e.toString());
            in = null;
        }

        try {
            // Decodes the body as UTF-8 through an 8-character buffer.
            BufferedReader bReader = new BufferedReader(new InputStreamReader(
                    in, "UTF-8"), 8);
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = bReader.readLine()) != null) {
                // Lines are rejoined with "\n", so tags split across lines are still found.
                sb.append(line + "\n");
            }
            if (in != null) {
                in.close();
            }

            String result = sb.toString();

            // Uses the last <status> element; 8 is the length of "<status>". Example: in
            // "<r><status>200</status></r>", the tag starts at 3, so startIndex is 11 and endIndex
            // is 14, giving "200". With no tag, the indexes are 7 and -1, substring throws, and
            // the catch logs the error.
            int startIndex = result.lastIndexOf("<status>") + 8;
            int endIndex = result.lastIndexOf("</status>");
            responseStatus = result.substring(startIndex, endIndex);
            log(responseStatus);
        } catch (Exception e) {
            AppLog.error("RadioPrefsActivity",
                    "Error converting result " + e.toString());
        }

        // Returns the static field, not a local value, so the result may come from an earlier
        // call.
        return responseStatus;
    }

    // Debug output is disabled
    private static void log(String data) {
    }

}
