/*
 * Account screen for logging in to and out of a radio account. onCreate builds the UI and derives
 * the button and label state from the saved credentials. The button then opens a login or logout
 * dialog, depending on isLoggedIn. Login saves the entered credentials, then LoginTask posts to
 * the join URL and, on HTTP 200, reads a status text through fetchStatus. LogoutTask posts to the
 * drop URL and maps the HTTP code instead. Both tasks end in applyLoginState and share the
 * activity's progressDialog and responseCode fields.
 */
package com.zendanor.denonaudio.radio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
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
import cz.msebera.android.httpclient.util.EntityUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class TuneInAccountActivity extends Activity {
	ProgressDialog progressDialog;
	
	/**
	 * A static copy of the login flag, shared by all instances and written only in
	 * applyLoginState.
	 */
	static Boolean loggedIn;
	/**
	 * The per-screen flag that the button listener reads to choose between the login and logout
	 * dialogs.
	 */
	private boolean isLoggedIn=false;
	IP_Builder cfg;
	/**
	 * The last text parsed from between status tags. fetchStatus returns it even when its own run
	 * fails, so a failed call yields the previous value, or null before any success.
	 */
	static String status;
	/**
	 * The last HTTP status code. Each task's onPreExecute resets it to 0, and the background
	 * threads write it.
	 */
	Integer responseCode = 0;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cfg = new IP_Builder();      
        setContentView(R.layout.accounts);
        
        // Referencing Screen UI elements
        TextView username_title = (TextView) findViewById(R.id.settings_account_username_title);
        
        TextView tuneInLink = (TextView) findViewById(R.id.tunein_link);
        
        // link to the TuneIn sign-up page //
        linkifyTuneInLink(tuneInLink, cfg.getSignupUrl());
    	// Without LinkMovementMethod, the anchor set by linkifyTuneInLink would show but not react
    	// to taps.
    	tuneInLink.setMovementMethod(LinkMovementMethod.getInstance());
        
        // getting button instance
        Button btnLogin = (Button) findViewById(R.id.loginButton);        
        
        // attach listener to button, this dictates what button is doing
        btnLogin.setOnClickListener(new LoginButtonListener());

        // UPDATE State //
        updateLoginState();
        
        AppLog.info("Accounts Activity", "user read: " + PrefsActivity.getUsername());
    	}
	
	///////////// CHECK IS USER IS LOGGED IN ///////////////////////////////////////
	public void updateLoginState() {
		// Any credentials in prefs?
		if((PrefsActivity.getUsername() != null) && (PrefsActivity.getPassword() != null))
		{	
		    // Having both a username and a password saved counts as logged in. No server check is
		    // made here.
		    applyLoginState(true);
		    AppLog.info("Accounts Activity", "Set login to TRUE");
			}
		else {		
		    applyLoginState(false);
		    AppLog.info("Accounts Activity", "Set login to FALSE");
			}
		}

	////////////// SET LOGIN STATE ///////////////////////////////////////////////
	public void applyLoginState(Boolean state) {		
		// Passing a null Boolean throws a NullPointerException when it is unboxed here.
		isLoggedIn=state;

 	    // Views are looked up on each call, so the task callbacks can use this method while the
 	    // layout is set.
 	    Button btnLogin = (Button) findViewById(R.id.loginButton);	         
	    TextView tuneInLink = (TextView) findViewById(R.id.tunein_link);	    
	    TextView username_title = (TextView) findViewById(R.id.settings_account_username_title);
 
	    
	    if(isLoggedIn) {
	    	AppLog.info("Accounts Activity", "Logged in true");
	    	loggedIn = true;
	    	btnLogin.setText(ContextHolder.getAppContext().getString(R.string.logout));	    
	    	tuneInLink.setVisibility(View.INVISIBLE);
		    // The label shows the logged-in text, a space, and the saved username.
		    username_title.setText(ContextHolder.getAppContext().getString(R.string.settings_account_logged_in_text)+ " " + PrefsActivity.getUsername());
	    	isLoggedIn=true;
	    	}
	    else {
	    	AppLog.info("Accounts Activity", "Logged in false");
	    	loggedIn = false;
	    	btnLogin.setText(ContextHolder.getAppContext().getString(R.string.login));
	    	tuneInLink.setVisibility(View.VISIBLE);
		    username_title.setText(ContextHolder.getAppContext().getString(R.string.settings_account_username_title));
	    	// The logged-out path wipes the saved credentials, so a failed login also removes the
	    	// pair the dialog just saved.
	    	PrefsActivity.clearCredentials();
	    	isLoggedIn = false;
	    	}	    
		}

	public void dismissProgress()
	{
		// The checks let this run when no dialog was made or the user already dismissed it.
		if (progressDialog != null && progressDialog.isShowing())
		{
			progressDialog.dismiss();
		}
	}			
	//////////////////// LOGIN BUTTON (IF NOT LOGGED IN) ////////////////////////////////
	class LoginButtonListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if(isLoggedIn) {
				showLogoutDialog();
				}
			else {
				showLoginDialog();
				}
			}
		}
	
	/////////////// START LOGIN TASK //////////////////////////////////////////////////////
	public void startLogin(Context context, String url)
	{
		// A new task per call, because an AsyncTask can execute only once.
		new LoginTask().execute(url);
	}
	
	/******************************
	 *    LOGIN TASK              *
	 *   Allow user to login to     *
	 *   Tunein account            *
	 *******************************/
	public class LoginTask extends AsyncTask<String, String, String> {
		Handler handler = new Handler();		
		Boolean success = false;
		IP_Builder cfg;
		/**
		 * Starts as "000" and becomes "111" on a non-200 reply. It is returned whenever no status
		 * text is, and onPostExecute treats both values as a connection error.
		 */
		String resultCode;
		
		 public LoginTask(){
			 resultCode="000";
			 cfg = new IP_Builder();
			 }
		
	    @Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	        // Clears the code left by an earlier task before this request.
	        responseCode = 0;
			progressDialog = new ProgressDialog(TuneInAccountActivity.this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(getString(R.string.login_attempt));
			progressDialog.setIndeterminate(true);
			// Back can dismiss the spinner, but the request keeps running and onPostExecute still
			// applies its result.
			progressDialog.setCancelable(true);
			progressDialog.show();
		}
	  
	    
	    protected String doInBackground(String... args) {
	    	HttpEntity entity;
	         try {
     	         HttpClient httpclient = new DefaultHttpClient();
     	         HttpPost httppost = new HttpPost(args[0]);
     	         List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

     	         // The posted form has no fields, so the request is defined by the URL alone.
     	         httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
     	         HttpResponse response = httpclient.execute(httppost);
     	         entity = response.getEntity();
     	         if (entity != null) {
     	        	 // EntityUtils.toString reads the reply body here only to log it.
     	        	 AppLog.info("RESPONSE", EntityUtils.toString(entity));
     	        	 
     	        	 responseCode = response.getStatusLine().getStatusCode();
     	        	 // fetchStatus sends its own POST to the same URL. On a 200, the join URL is
     	        	 // therefore requested three times: the main post, this log line, and the
     	        	 // return below.
     	        	 AppLog.info("Accounts Activity", "NEW STATUS= " +fetchStatus(args[0]));  

     	        	 
     	        	 AppLog.info("response code", "JOIN Response code= " + responseCode);
     	        	 AppLog.info("response code", "reason: " + response.getStatusLine().getReasonPhrase());     	        	 
     	        	 
     	        	 // Integer.equals compares values after 200 is boxed. The value returned is
     	        	 // the status text, not this HTTP code.
     	        	 if(responseCode.equals(200)) {
     	        		 	return fetchStatus(args[0]);
     	        		 	}
     	        	 else {
                      success = false;
                      resultCode = "111";
                      }
     	        	 
     	         	}
	        	} catch (Exception e) {
	                   e.printStackTrace();
	                   }
	         // Reached on a non-200 reply ("111"), a reply with no body ("000"), or an exception
	         // ("000" or "111", depending on how far it got).
	         return resultCode;
	        }
	 

	    protected void onPostExecute(String loginStatus) {
	    	dismissProgress();     
	    	
	    	// Status "200" or "400" leads to the logged-in toast and state. "403" shows the
	    	// invalid-credentials toast. Anything else, including null, "000" and "111", shows a
	    	// connection error.
	    	if("200".equals(loginStatus)) {
	    		success = true;
	    		Toast.makeText(ContextHolder.getAppContext(), getString(R.string.loggedin), Toast.LENGTH_LONG).show();	        
	        
	    		}
	        else if("400".equals(loginStatus)) {
	        	success = true;
	        	Toast.makeText(ContextHolder.getAppContext(), getString(R.string.loggedin), Toast.LENGTH_LONG).show();	        
	        	
	        	}
	        else if("403".equals(loginStatus)) {
	        		// username / password provided is not valid 
	        		Toast.makeText(ContextHolder.getAppContext(), getString(R.string.settings_account_invalid), Toast.LENGTH_LONG).show();
	                success = false;
	                }
	        else {            
	        	success = false;
	        	Toast.makeText(ContextHolder.getAppContext(), getString(R.string.radio_connection_error), Toast.LENGTH_LONG).show();
	        	}
	               
	        if(success) {
	        	applyLoginState(true);	
	        	}
	        else {
	        		// This path also clears the saved credentials through applyLoginState.
	        		applyLoginState(false);	
	        		}
	        	 	}
		}
	
	

	
	
	///////////////// CREATE DIALOG LOGIN BOX //////////////////////	

	public void showLoginDialog() {
		
        LayoutInflater li = LayoutInflater.from(this);
        View promptsView = li.inflate(R.layout.settings_account_username, null);
        
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
		adb.setTitle(getString(R.string.login_to_tunein));
		adb.setMessage(getString(R.string.login_enter));
		adb.setView(promptsView);
		
		// The created dialog is discarded. show() below builds a fresh one, so the buttons set
		// after this line still take effect.
		adb.create();
		final EditText username = (EditText) promptsView
				.findViewById(R.id.settings_account_username_value);
		final EditText password = (EditText) promptsView
				.findViewById(R.id.settings_account_password_value);
		adb.setPositiveButton(this.getString(R.string.login), 
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{	
						username.getText().toString();
		            	password.getText().toString();
		             			            	
		            	// Trimming first makes input of only spaces count as empty.
		            	String usrNameEntered = username.getText().toString().trim();
		            	String passWordEntered = password.getText().toString().trim();
		            	
		            	
		            	// NO EMPTY FIELDS //
		            	if (usrNameEntered.equalsIgnoreCase(""))
		            	{
		            		Toast.makeText(getApplicationContext(), getString(R.string.settings_account_username_empty), Toast.LENGTH_SHORT).show();
		            	}
		            	else if(passWordEntered.equalsIgnoreCase(""))
		            	{
		            		// An empty password shows the same message string as an empty
		            		// username.
		            		Toast.makeText(getApplicationContext(), getString(R.string.settings_account_username_empty), Toast.LENGTH_SHORT).show();
		            	}	                	
		            	else
		            	{            		
		            		// Saved before the request, so the builder made below can pick them
		            		// up. A failed result clears them again.
		            		PrefsActivity.saveCredentials(usrNameEntered, passWordEntered);
		            		
		            		// now RUN LOGIN ///////		            		
		            		// A builder made now carries the credentials just saved
		            		final String login_join_url =  new IP_Builder().getJoinUrl();		            				            		
		            		
		            		startLogin(TuneInAccountActivity.this, login_join_url);
							}
						}
					});
		
		// Cancel only closes the dialog. Nothing is saved or sent.
		adb.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				}
			});
		adb.show();
		}
	
	
	
	
	
	
	//////////////////////////////////////////////////////////////////////////////////////////////	
	//////////////////////////////////////////////////////////////////////////////////////////////	
	/////////////////////// CHECK STATUS OF LOGIN /////////////////////////////////////////////	
	///////////////////////////////////////////////////////////////////////////////////////////		
	public static String fetchStatus(String statusUrl) {
		// is stays null if the request fails. The reader below then throws, the second catch logs
		// it, and status keeps its old value.
		InputStream is = null;
		BufferedReader reader;
		String line;
        try{
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(statusUrl);
            HttpResponse response = httpclient.execute(httppost);
            HttpEntity entity = response.getEntity();
            if (entity != null) 
            {
                is = entity.getContent();
            }
        }catch(Exception e){
                AppLog.error("Accounts Activity", "Error in http connection "+e.toString());
         
            }
        //convert response to string
        try{
            // An 8-char buffer. Reading still goes to the end of the stream, only in small chunks.
            reader = new BufferedReader(new InputStreamReader(is,"UTF-8"),8);
            StringBuilder sb = new StringBuilder();
            while((line = reader.readLine()) != null)
            {
                sb.append(line).append("\n");
            	}
            if (is != null) 
            {
                is.close();
            	}
            String result=sb.toString();
            
            // The 8 skips "<status>". Example: for "<r><status>403</status></r>",
            // lastIndexOf("<status>") is 3, so the start is 11, the end is 14, and the result is
            // "403". Without the tags the indexes go out of range, the catch runs, and status is
            // left as it was.
            status = result.substring(result.lastIndexOf("<status>")+8,result.lastIndexOf("</status>"));
            AppLog.debug("Accounts Activity", status);
          
        }catch(Exception e){
            AppLog.error("Accounts Activity", "Error converting result "+e.toString());
        }
        return status;
	}
	
	
	//////////////////////////////////////////////////////////////////////////////////////////////	
	//////////////////////////////////////////////////////////////////////////////////////////////	
	///////////////////// LOGOUT OPTIONS //////////////////////////////////////////////////////		
	//////////////////////////////////////////////////////////////////////////////////////////////	
	public void showLogoutDialog() {
		// The builder is made when the dialog opens, and the drop URL is read when Yes is tapped.
		final IP_Builder logoutCfg = new IP_Builder();
        
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        
		adb.setMessage(getString(R.string.settings_account_log_out_alert));
		// Not cancelable, so back does nothing. The user must choose Yes or No.
		adb.setCancelable(false).setPositiveButton("Yes",new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
		{
			String drop_url = logoutCfg.getDropUrl();
			startLogout(ContextHolder.getAppContext(), drop_url);						
		}}).setNegativeButton("No",new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) 
		{
			dialog.cancel();
		}
		});
		
		adb.create();
		adb.show();
		}

	public void startLogout(Context context, String url)
	{
		new LogoutTask().execute(url);
	}
	
	
	
	/**
	 * Returns the HTTP status code instead of a status text.
	 */
	public class LogoutTask extends AsyncTask<String, String, Integer> {
		Handler handler = new Handler();		
		Boolean success = false;
		String resultCode;
		
		 public LogoutTask(){
			 resultCode="000";
			 }
		
	    @Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	        responseCode = 0;
			progressDialog = new ProgressDialog(TuneInAccountActivity.this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(getString(R.string.logout_attempt));
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(true);
			progressDialog.show();
		}
	  
	    
	    protected Integer doInBackground(String... args) {
	    	try
	        {
	            HttpClient httpclient = new DefaultHttpClient();
	            HttpPost httppost = new HttpPost(args[0]);
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
	            HttpResponse response = httpclient.execute(httppost);
	            HttpEntity entity = response.getEntity();

	            // Set again to 0 so that a reply with no body returns 0.
	            responseCode = 0;
	         	         
	            if (entity != null) {
	            	AppLog.info("Accounts Activity", "DROP Response Code: " +response.getStatusLine().getStatusCode());
	            	responseCode = response.getStatusLine().getStatusCode();	
	            	return responseCode;
	            	}
	        	} catch (Exception e) {
	                   e.printStackTrace();
	                   }
	        	// On an exception this returns 0 unless the code was already stored. onPostExecute
	        	// treats 0 as a connection error.
	        	return responseCode;
	        }
	 

	    protected void onPostExecute(Integer statusCode) {
	    	dismissProgress();   
	    	// statusCode is never null here, because responseCode only ever holds ints. A 200
	    	// shows the logged-out toast and calls applyLoginState(false), clearing the
	    	// credentials. Any other code keeps the logged-in state.
	    	if(statusCode.equals(200)) {
	    		success = false;
	    		Toast.makeText(ContextHolder.getAppContext(),getString(R.string.loggedout),Toast.LENGTH_LONG).show();
		        
		        
	    		}
	        else {
	        	success = true;
	        	Toast.makeText(ContextHolder.getAppContext(),getString(R.string.radio_connection_error),Toast.LENGTH_LONG).show();
	        	}
	        
	               

	        if(success) {
	        	applyLoginState(true);	
	        	}
	        else {
	        		applyLoginState(false);	

	        		}

	        	}
		}

	
	
	
	
	
	
	
	
	



	//////////// HELPER UTILS /////////////////
	private void linkifyTuneInLink(TextView tv, String urlToLink){
		// Linkify the created tag.
		// The URL is compiled as a regular expression. setText below then replaces the text with
		// an anchor pointing at the same URL.
		Pattern pattern = Pattern.compile(urlToLink);
		// This string becomes the visible link text. The href is the URL passed in.
		String  prod_name = getString(R.string.settings_account_link_part2);
		Linkify.addLinks(tv, pattern, "http://");
		  // Html.fromHtml turns the anchor into a clickable span, which the movement method set in
		  // onCreate lets the user tap.
		  tv.setText(Html.fromHtml("<a href='"+urlToLink+"'>" +prod_name+"</a>"));
	}

	
	
	
}
