package com.zendanor.denonaudio.ads;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendanor.denonaudio.AppLog;
import com.zendanor.denonaudio.ContextHolder;
import com.zendanor.denonaudio.DENONApplication;
import com.zendanor.denonaudio.R;
import com.zendanor.denonaudio.tools.SlidingUpPanelLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.MemoryCacheUtil;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdvertisementView extends Activity {
	
	private static boolean selectionDialogShown = false;
	AdvertisementServer adServer;
	ImageLoader imageLoader;
	JSONArray imagesArray, imageIntervals;
	Integer displayImagesLoopCount;
	Boolean hasText;
	public boolean finished;
	int _imageIndex, _imageLoopIndex; 
	static RecurringEvent recurringEvent = null;
	
	SlidingUpPanelLayout slidingPanel;
	ImageView adImageView;
	LinearLayout addFeelMusicLayout;
	TextView feelMusicText;
	LinearLayout addAvailNowLayout;
	TextView availNowText;

	/**
	 * These run when the activity object is built, before onCreate, so ContextHolder must already
	 * hold the application context.
	 */
	String noThanksText = ContextHolder.getAppContext().getString(R.string.No_Thanks);
	String remindMeLaterText = ContextHolder.getAppContext().getString(R.string.Remind_Me_Later);
	String tellMeMoreText = ContextHolder.getAppContext().getString(R.string.Tell_Me_More);
	String product2 = ContextHolder.getAppContext().getString(R.string.Music_Maniac);
	String product4 = ContextHolder.getAppContext().getString(R.string.Urban_Raver);
	String product3 = ContextHolder.getAppContext().getString(R.string.Music_Maniac);
	String feelTheMusicText = ContextHolder.getAppContext().getString(R.string.Feel_the_Music_ad_text);
	String availableNowText = ContextHolder.getAppContext().getString(R.string.Available_Now_In_Stores);
	String viewUrl1 = ContextHolder.getAppContext().getString(R.string.AD_DROID_URL_MUSIC_MANIAC);
	String viewUrl2 = ContextHolder.getAppContext().getString(R.string.AD_DROID_URL_URBAN_RAVER);
	String viewUrl3 = ContextHolder.getAppContext().getString(R.string.AD_DROID_URL_GLOBE_CRUISER);
	String defaultIdentifier = DENONApplication.getAppDisplayName();
	String adIdentifierKey = "";
	Boolean allowAlternativeAction = false;
	
	
	DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnFail(R.drawable.nowplaying_album_missing_cover)
			.cacheInMemory()
			.cacheOnDisc()
			.imageScaleType(ImageScaleType.EXACTLY)
			.bitmapConfig(Bitmap.Config.ARGB_8888)
			.displayer(new FadeInBitmapDisplayer(1000))
			.build();
	

	Boolean debugLogging = false;
	
	JSONObject adCampaign = new JSONObject();
	String adIdentifier = "";
	
    String pendingText = "";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
		
    	adServer = AdvertisementServer.getInstance(ContextHolder.getAppContext());
		setContentView(R.layout.full_size_sliding_ad);
    	
		((SlidingUpPanelLayout) findViewById(R.id.drawer)).setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
			@Override
			 public void onPanelCollapsed(View panel) {}

			@Override
			 public void onPanelExpanded(View panel) {}

			@Override
			 public void onPanelSlide(View panel, float slideOffset){}
		});
		
		logDebug(":: We are in the AdvertisementView ::");
		
		// The app display name is the default identifier and key for all per-language string
		// lookups.
		adIdentifier = defaultIdentifier;
		adIdentifierKey = defaultIdentifier;

	    // Called right after setContentView so it sets the opening transition of this activity.
	    overridePendingTransition(R.anim.mainfadein, R.anim.splashfadeout);

		if (imageLoader == null) {
			imageLoader = DENONApplication.getImageLoader();
		}
		
		//
		// Initialize our repeating event model.
		//
		recurringEvent = RecurringEvent.getInstance();
		
		//
		// Get the campaign dictionary.
		//
		JSONObject campaignDictionary = null;
		try {
			// When the extra cannot be parsed, campaignDictionary stays null and is still stored
			// as adCampaign.
			campaignDictionary = new JSONObject(getIntent().getStringExtra("test"));
		} catch (JSONException e) {
			AppLog.error("AdvertisementView", "**** Error: trying to get advertisementCampaignDictionary - " + e);
			e.printStackTrace();
		}
		allowAlternativeAction = getIntent().getBooleanExtra("allowAlternativeAction", false);
		
		
		adCampaign = campaignDictionary;
		_imageIndex = 0;
		_imageLoopIndex = 0;
		
		adImageView = (ImageView) findViewById(R.id.fullsize_ad_imageview);
		
		// shouldShowPlacement is asked twice; when it returns null, hasText stays null and the
		// text block below is skipped.
		if (adServer.shouldShowPlacement(campaignDictionary) != null) {
			hasText = adServer.shouldShowPlacement(campaignDictionary);
		} 

		adImageView.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) {
		          showSelectionDialog();
			}
		});
	
		logDebug("Has text?: " + hasText);
		
		if (hasText != null && hasText) {
			
			String adText = adServer.stringForCurrentLanguage(campaignDictionary, AdvertisementServer.advertisementTextByLanguageKey, adIdentifierKey);
			String availableNow = adServer.stringForCurrentLanguage(campaignDictionary, AdvertisementServer.whereAvailableOverrideTextByLanguageKey, adIdentifierKey);
			
			if ((feelMusicText != null) && (addFeelMusicLayout != null) ) {
				addFeelMusicLayout.setVisibility(View.VISIBLE);
				feelMusicText.setText(adText);				
			}
			
			if ((availNowText != null) && (addAvailNowLayout != null) ) {
				addAvailNowLayout.setVisibility(View.VISIBLE);
				
				//
				// Fall back to the default text when the campaign has none.
				//
				if (availableNow != null) {
					availNowText.setText(availableNow);
				} else {
					availNowText.setText(availableNowText);
				}
			}			
		}
		
		slidingPanel.expandPanel();
		loadImages();
    }
    
	private void loadImages() {
		// Empty arrays and no loop are set first so a failed lookup below leaves lengths of zero
		// and a loop count of 0 rather than nulls.
		imagesArray = new JSONArray();
		imageIntervals = new JSONArray();
		displayImagesLoopCount = 0;
		
		//
		// Get the image URLS.
		//
		try {
			imagesArray = AdvertisementServer.imagesForCurrentLanguage(adCampaign);
			imageIntervals = adCampaign.getJSONArray(AdvertisementServer.imageIntervalSecondsArrayKey);
			displayImagesLoopCount = adCampaign.getInt(AdvertisementServer.displayImagesLoopCountKey);
		} catch (JSONException e) {
			AppLog.error("AdvertisementView", "**** Error: trying to get imagesArray, imageIntervalsArray, displayImagesLoopCount - " + e);
			e.printStackTrace();
		}
	
		String adImageURLString = null;
		try {
			adImageURLString = imagesArray.getString(_imageIndex);
		} catch (JSONException e) {
			AppLog.error("AdvertisementView", "**** Error: trying to get imageURLByLanguage - " + e);
			e.printStackTrace();
		}
		
		if (adImageURLString != null) {
			if (!adImageURLString.startsWith("http://") && !adImageURLString.startsWith("https://")) {
				adImageURLString = "http://" + adImageURLString;
			}
		} else {
			adImageURLString = null;
		}
		
		//
		// Put the image into the cache if it is not there yet.
		//
		for (int i = 0; i < imagesArray.length(); i++) {
			logDebug("ADVIEW-DEBUG: " + MemoryCacheUtil.findCachedBitmapsForImageUri(adImageURLString, imageLoader.getMemoryCache()).isEmpty());
			// A load is only requested when the memory cache holds no bitmap for this URI; the
			// loader may also fill the disc cache per the options.
			if (MemoryCacheUtil.findCachedBitmapsForImageUri(adImageURLString, imageLoader.getMemoryCache()).isEmpty()){
				logDebug("This image was not in cache... Adding: " + adImageURLString);
				imageLoader.loadImage(adImageURLString, options, new ImageLoadingListener() {
				
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						AppLog.error("AdvertisementView", "Loading image was cancelled");
					}
					
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					logDebug("GOT an image: " + imageUri);
				}
				@Override
				public void onLoadingFailed(String imageUri, View view,
						FailReason failReason) {
					AppLog.error("AdvertisementView", "ERROR loading image... " + failReason);
				}
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					logDebug("GETTING an image: " + imageUri);
				}
			});
			} else {
				logDebug("This image WAS FOUND in cache... Skipping: " + adImageURLString);
			}
		}
		
		//
		// Show the first image.
		//
		imageLoader.displayImage(adImageURLString, adImageView, options);
					
		//
		// Run the ad through the image array and loops while not finished.
		//
		
		if (imagesArray.length() > 1) {
			new ImageCycleTask().execute();
		}
	}

	public void setFinished() {
		finished = true;
	}
	
	private void finishAd(Boolean openTheURL) {

		logDebug("Got an internet connection? = " + isNetworkAvailable(ContextHolder.getAppContext()));
		
		// Set before any early return so the image cycle stops even if the activity stays open for
		// the no-connection dialog.
		finished = true;
		if (openTheURL) {
			// Without a connection the ad is not closed; the dialog is shown over it and the user
			// can choose again.
			if (!isNetworkAvailable(ContextHolder.getAppContext())) {
				showNoConnectionDialog(this);
				return;
			}
			String urlString = adServer.viewUrlForCurrentProduct(adCampaign, adIdentifierKey);

			// A campaign with no view URL closes the ad with the fade instead of opening the web
			// view.
			if (urlString == null){
				slidingPanel.collapsePanel();
				overridePendingTransition(R.anim.mainfadein, R.anim.splashfadeout);
				finish();
				return;
			}
			      
			Uri uri = Uri.parse(urlString);
			Intent intent = new Intent(this, WebViewActivity.class);
			intent.setData(uri);
			startActivity(intent);
		}
		adServer.viewUrlForCurrentProduct(adCampaign, adIdentifierKey);
		slidingPanel.collapsePanel();
		finish();
		// Called after finish so the slide-down replaces the default closing transition.
		overridePendingTransition(0, R.anim.slide_down);
	}
	
	private void tellMeMore() {
		finishAd(true);
	}
	
	private void remindLater() {
		// The reminder date is recorded before closing, without opening any URL.
		recurringEvent.updateReminderRequestDate(adCampaign);
		finishAd(false);
	}
	
	private void declineAd() {
		// The decline is recorded on the shared RecurringEvent before the ad closes.
		recurringEvent.markUserDeclined(adCampaign);
		finishAd(false);
	}

	/**
	 * True only when there is an active network that reports itself connected.
	 */
	public static boolean isNetworkAvailable(Context context) {
	    ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = conMgr.getActiveNetworkInfo();

	    boolean connected = false;
	    if ( (netInfo != null) && netInfo.isConnected() ) {
	        connected = true;
	        netInfo.isRoaming();
	    }
	    else {
	        connected = false;
	    }
	    return connected;
	}
	
	public static void showNoConnectionDialog( final android.content.Context context )
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setCancelable( true );
		builder.setMessage("No connection to internet detected.");
		builder.setTitle("Internet Connection");

		// Opening settings pauses this activity, and onPause then finishes it.
		builder.setPositiveButton( R.string.settings, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick( DialogInterface dialog, int which )
			{
				context.startActivity( new Intent( Settings.ACTION_WIRELESS_SETTINGS));
			}
		} );

		// Cancel and back only dismiss the dialog; the ad stays open.
		builder.setNegativeButton( R.string.cancel, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick( DialogInterface dialog, int which )
			{
				// do nothing
			}
		} );

		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				// do nothing
				
			}
		});

		AlertDialog alert = builder.create();
		alert.show();

	} // end showNoConnectionDialog()
	
	private void showSelectionDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		builder.setTitle(ContextHolder.getAppContext().getString(R.string.please_make_a_selection));
		builder.setCancelable(true);
		
		// The order here must match the switch indices below: 0 is tell me more, 1 is remind
		// later, 2 is no thanks.
		String[] options = new String[] { tellMeMoreText, 
		                                  remindMeLaterText,
		                                 };
		
		// No thanks is offered, and item 2 can be chosen, only when the caller allowed an
		// alternative action.
		if (allowAlternativeAction) {
			List<String> strings = new ArrayList<String>();
		    strings = Arrays.asList(options);
		    List<String> listOfStrings = new ArrayList<String>(strings);
		    listOfStrings.add(noThanksText);
		    // toArray allocates a larger array when the one passed is too small, so all three
		    // entries are kept.
		    options = listOfStrings.toArray(new String[strings.size()]);
		}
		
		String noThanksOverride = adServer.stringForCurrentLanguage(adCampaign, AdvertisementServer.noThanksOverrideTextByLanguageKey, adIdentifierKey);
		if (noThanksOverride == null) {
			noThanksOverride = noThanksText;
		} 

		String remindMeLaterOverride = adServer.stringForCurrentLanguage(adCampaign, AdvertisementServer.remindMeLaterOverrideTextByLanguageKey, adIdentifierKey);
		if (remindMeLaterOverride == null) {
			remindMeLaterOverride = remindMeLaterText;
		} 

		String tellMeMoreOverride = adServer.stringForCurrentLanguage(adCampaign, AdvertisementServer.tellMeMoreOverrideTextByLanguageKey, adIdentifierKey);
		if (tellMeMoreOverride == null) {
			tellMeMoreOverride = tellMeMoreText;
		} 

		// Each choice shows the campaign's text where it has one, in the order above.
		options[0] = tellMeMoreOverride;
		options[1] = remindMeLaterOverride;
		if (allowAlternativeAction) {
			options[2] = noThanksOverride;
		}
		
		builder.setItems(options, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int item) {
		    	
		        switch (item) {

				case 0: //Tell me More		        	
		        	tellMeMore();
		            break;
				case 1: //Remind me later
					remindLater();
		            break;
				case 2: //Don't Remind me
					declineAd();
			    	break;
		        }
		    }
		});
		
		//Show dialog
		selectionDialogShown = true;
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Each task sleeps once off the UI thread, then onPostExecute shows the image at _imageIndex
	 * and starts the next task unless finished is set. With 3 images and a loop count of 2 the
	 * order is 0 (shown by loadImages), 1, 2, 0, 1, 2, then a 5 second pause, then image 0 again
	 * and the chain stops.
	 */
	private class ImageCycleTask extends AsyncTask<Void, Void, String> {	
		protected void onPreExecute() {}
		
		protected void onSlideUpdate(Void... args) {}
		
		@Override
	    protected String doInBackground(Void... args) { 	  	
			logDebug("_imageIndex = " + _imageIndex);
			logDebug("imagesArray.length() = " + imagesArray.length());
			logDebug("displayImagesLoopCount = " + displayImagesLoopCount);
			logDebug("_imageLoopIndex = " + _imageLoopIndex);

			Integer slidTime = 0;
			
			//
			// Only want to do this if there is more than one image in the ad.
			//
			if (imagesArray.length() > 1) {
				
				//
				// Find the index of the next image.
				//
				_imageIndex++;
				
				if (_imageIndex > imagesArray.length() - 1) {

					//
					// If there is no loop then we finished with the last 5 seconds.
					// 
					if (displayImagesLoopCount <= 0) {
						try {
							logDebug("Done, sleeping one last time.");
							Thread.sleep(5000);
							logDebug("Thread just slept LAST TIME for 5000");
						} catch (InterruptedException e) {
							AppLog.error("AdvertisementView", "**** Error: trying to sleep - " + e);
							e.printStackTrace();
						}
						
						// The final showImage call shows the first image, as after the last loop.
						_imageIndex = 0;
						setFinished();
						return "DONE: all images have been displayed once.";
					}
					
					// The index is reset before the loop check, so the final showImage call after
					// the last pause shows the first image.
					_imageIndex = 0;
					_imageLoopIndex++;
					
					// The loop index counts completed passes, so a loop count of 2 stops when the
					// second pass wraps.
					if (_imageLoopIndex > displayImagesLoopCount - 1) {
						//
						// We're finished!  Sleep for the last time.
						//
						try {
							logDebug("Done, sleeping one last time.");
							Thread.sleep(5000);
							logDebug("Thread just slept LAST TIME for 5000");
						} catch (InterruptedException e) {
							AppLog.error("AdvertisementView", "**** Error: trying to sleep - " + e);
							e.printStackTrace();
						}
						
						setFinished();
						return "DONE: images have been repeated the right amount of times.";
					}
				}
				
				try {
					slidTime = imageIntervals.getInt(_imageIndex);
					logDebug("C");
				} catch (JSONException e) {
					AppLog.error("AdvertisementView", "**** Error: trying to get duration - " + e);
					e.printStackTrace();
				}
				
				//
				// Default to 5 seconds if we don't have a duration for this image.
				//
				if (slidTime == 0) slidTime = 5;
		    }
			
			try {
				logDebug("---------------SLEEP------------");
				Thread.sleep(slidTime * 1000);
				logDebug("Thread just slept for " + slidTime * 1000);
			} catch (InterruptedException e) {
				AppLog.error("AdvertisementView", "**** Error: trying to sleep - " + e);
				e.printStackTrace();
			}
			
			return "Slept for " + slidTime * 1000 + "ms";
	  }
		
	  @Override
      protected void onProgressUpdate(Void... values) {
          onSlideUpdate(values);
      }	  
	  
	  @Override
	    protected void onPostExecute(String result) {
		  showImage(result);
	    }
	  
	  protected void showImage(String result) {
		  String adImageURLString = null;
			try {
				adImageURLString = imagesArray.getString(_imageIndex);
			} catch (JSONException e) {
				AppLog.error("AdvertisementView", "**** Error: trying to get imageURLByLanguage - " + e);
				e.printStackTrace();
			}
		  	
			if (adImageURLString != null) {
				if (!adImageURLString.startsWith("http://") && !adImageURLString.startsWith("https://")) {
					adImageURLString = "http://" + adImageURLString;
				}
			} else {
				adImageURLString = null;
			}
			
			  adImageView.invalidate();
			
			//
			// Load and display ad image.
			//
			logDebug("---------------IMAGE------------");
			imageLoader.displayImage(adImageURLString, adImageView, options);
			logDebug("GOT: " + result);
			
			// finished can be set here by setFinished or from the UI thread by finishAd; either
			// one ends the chain at the next post.
			if (!finished) {
				new ImageCycleTask().execute();	
			}
		  
	  }
	}

	@Override
	public void onContentChanged() {
		super.onContentChanged();
		
		// setContentView calls onContentChanged, so these views are already found when onCreate
		// reaches the text setup and the panel call below.
		slidingPanel = (SlidingUpPanelLayout) findViewById(R.id.drawer);
		addFeelMusicLayout = (LinearLayout) findViewById(R.id.addFeelMusicLayout);
		feelMusicText = (TextView) findViewById(R.id.feelMusic);
		addAvailNowLayout = (LinearLayout) findViewById(R.id.addAvailNowLayout);
		availNowText = (TextView) findViewById(R.id.availNow);
		
		adImageView = (ImageView) findViewById(R.id.fullsize_ad_imageview);
	}

    @Override
    protected void onPause() {
        super.onPause();
        // The ad closes whenever it leaves the foreground, including when the web view or settings
        // are opened.
        finish();
    }
    
	@Override
	public void onBackPressed() {
		
			// Back never closes the ad directly; the user must pick one of the dialog actions.
			showSelectionDialog();
	}

	
	private void logDebug(String message) {
		// Messages are dropped unless debugLogging is set.
		if (debugLogging) {
			AppLog.debug("AdvertisementView", message);
		}
		
	}

}
