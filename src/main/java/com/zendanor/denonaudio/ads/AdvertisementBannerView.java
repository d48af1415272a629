/*
 * Shows an advertisement banner from a JSON ad description and cycles through its images. start
 * finds the banner views in the activity and calls displayAd, which reads the image URLs,
 * per-image durations and repeat count, shows the first image and starts the loop. Each
 * ImageLoopTask sleeps on a background thread, advances the shared static index, and then shows
 * that image on the UI thread. It starts the next task until loopDone is set. A tap on the banner
 * goes through refreshBanner to loadBanner, which ends the loop, records the view and opens the ad
 * URL. It can also hide the banner.
 */
package com.zendanor.denonaudio.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.RelativeLayout;

import com.zendanor.denonaudio.DENONApplication;
import com.zendanor.denonaudio.R;
import com.zendanor.denonaudio.ContextHolder;
import com.zendanor.denonaudio.AppLog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.MemoryCacheUtil;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdvertisementBannerView extends Activity{

	// MARK: - General Variables

	static Boolean debugEnabled  = false;
	/**
	 * The ad being shown, kept so that loadBanner can read its hide flag and view URL when the
	 * banner is tapped.
	 */
	static JSONObject adData;
	static AdvertisementServer adServer;
	static RecurringEvent recurringEvent = null;
    static String bannerKeyBase = DENONApplication.getAppDisplayName();
	static String bannerKey;
	/**
	 * Set by stopLoop or loadBanner and read by showImage to decide whether to chain another
	 * ImageLoopTask.
	 */
	public static boolean loopDone;


	// MARK: - Ad Image Variables

	static ImageLoader imageLoader;
	/**
	 * Images that fail to load show the missing-cover drawable, are cached in memory and on disk,
	 * and fade in over 1000 ms.
	 */
	static DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
		.showImageOnFail(R.drawable.nowplaying_album_missing_cover) // resource or drawable
		.cacheInMemory()
		.cacheOnDisc()
		.bitmapConfig(Bitmap.Config.ARGB_8888)
		.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
		.displayer(new FadeInBitmapDisplayer(1000))
		.build();

	/**
	 * Image URLs for the current language, indexed by imageIndex.
	 */
	static JSONArray images;
	/**
	 * Seconds to wait, by image index, before that image is shown.
	 */
	static JSONArray imageDurations;
	/**
	 * Number of full passes over the images; 0 means a single pass.
	 */
	static Integer displayRepeats;
	static Integer imageIndex;
	/**
	 * Counts completed passes and is compared with displayRepeats.
	 */
	static Integer imageLoopIndex;
	private static Boolean hideBanner;

	/**
	 * Both views are found in start, so displayAd needs start to have run before it.
	 */
	static ResizableImageView adImageView;
	static RelativeLayout adLayout;
	
	// MARK: - Lifecycle Functions
		public static void start(Context context, Activity activity, JSONObject ad) {

			log(":: We are in the AdvertisementBANNERView ::");

			// Cleared so that showImage keeps chaining tasks after an earlier banner stopped the
			// loop.
			loopDone = false;

			adServer = AdvertisementServer.getInstance(ContextHolder.getAppContext());
			recurringEvent = RecurringEvent.getInstance();

			// Indexes are reset so that each start begins at image 0 of pass 0.
			bannerKey = bannerKeyBase;
			imageIndex = 0;
			imageLoopIndex = 0;

			log("I AM TURNING ON ADSLAYOUT 1");

			if (imageLoader == null)
				imageLoader = DENONApplication.getImageLoader();

			// findViewById returns null if the activity's layout lacks these ids.
			adLayout = (RelativeLayout) activity.findViewById(R.id.adview_layout);
			adImageView = (ResizableImageView) activity.findViewById(R.id.buttonAd);

			log("I AM TURING ON ADSLAYOUT 2");
			displayAd(ContextHolder.getAppContext(), activity, ad);

	}
	
	// MARK: - General UI Functions
	public static void displayAd(Context context,final Activity activity, JSONObject ad) {
		// If a key fails to parse, images and imageDurations stay empty and displayRepeats stays
		// 0 (the images are shown once).
		adData = ad;

		imageDurations = new JSONArray();
		images = new JSONArray();
		displayRepeats = 0;

		if (imageLoader == null)
			imageLoader = DENONApplication.getImageLoader();


		// add image to image view and start image loop.
		try {
			images = AdvertisementServer.imagesForCurrentLanguage(adData);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		// get image durations array
		try {
			imageDurations = adData.getJSONArray(AdvertisementServer.imageIntervalSecondsArrayKey);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// get how many times the images are looped
		try {
			displayRepeats = adData.getInt(AdvertisementServer.displayImagesLoopCountKey);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// add image to image view
		String url;
		try {
			// Right after start, imageIndex is 0. An empty images array throws here, which leaves
			// url null.
			url = images.getString(imageIndex);
		} catch (JSONException e1) {
			e1.printStackTrace();
            url = null;
		}
		
		if (url != null) {
			if (!url.startsWith("http://") && !url.startsWith("https://"))
				url = "http://" + url;
		}
		
		imageLoader.displayImage(url, adImageView, displayOptions);
		log("I would have showed an image here!");

			adLayout.setVisibility(View.VISIBLE);

		// Every tap calls loadBanner with recordClick true.
		adImageView.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
				refreshBanner(activity);
		    }
		});

		// Each pass checks the url computed above. When that url is not in the memory cache,
		// loadImage fetches it into the caches without binding it to a view. The listener only
		// logs the result.
		for (int i = 0; i < images.length(); i++) {
			log("ADVIEW-DEBUG: "+MemoryCacheUtil.findCachedBitmapsForImageUri(url,imageLoader.getMemoryCache()).isEmpty());
			if (MemoryCacheUtil.findCachedBitmapsForImageUri(url,imageLoader.getMemoryCache()).isEmpty()) {
				log("This image was not in cache... Adding: " + url);
				imageLoader.loadImage(url, displayOptions, new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String url, View view) {
						log("GETTING an image: " + url);
					}

					@Override
					public void onLoadingFailed(String url, View view,
							FailReason failReason) {
						AppLog.error("AdvertisementBannerView", "ERROR loading image... " + failReason);
					}

					@Override
					public void onLoadingComplete(String url, View view,
							Bitmap loadedImage) {
						log("GOT an image: " + url);
					}

					@Override
					public void onLoadingCancelled(String url, View view) {
						AppLog.error("AdvertisementBannerView", "Loading image was cancelled");
					}

				});

			} else {
				log("This image WAS FOUND in cache... Skipping: " + url);
			}
		}

		
		// Image 0 is already shown. For durations [3,7,4] over three images, the first task sleeps
		// 7 s and shows image 1, and the next sleeps 4 s and shows image 2. The third task then
		// wraps past the end.
		runImageLoop();

	}

	
    // MARK: - Loop Loading Functions
    
    private static void runImageLoop() {
    	// runs main loop for advancing images.
		log("We are running Images!");
    	
    	new ImageLoopTask().execute();
    }

    public static void stopLoop() {
    	// tells the loop to quit.
    	log("Got message to quit my loop!");
		loopDone = true;
    }
    
    private static class ImageLoopTask extends AsyncTask<Void, Void, String> {

    	@Override
		protected void onPreExecute()
    	{
    	}

		@Override
		protected String doInBackground(final Void... args) {
			return advanceImage(args);
		}

		@Override
		protected void onPostExecute(final String result) {
			showImage(result);
		}

		@Override
		protected void onProgressUpdate(final Void... values) {
			updateProgress(values);
		}
    	
	    protected void updateProgress(final Void... args)
		{
		}

		protected String advanceImage(final Void... args) {
			// increments next index, waits for the image's duration

			String result = null;

			if (imageIndex != null && images != null && imageLoopIndex != null) {
				log("_imageIndex = " + imageIndex);
				log("imagesArray.length() = " + images.length());
				log("displayImagesLoopCount = " + displayRepeats);
				log("_imageLoopIndex = " + imageLoopIndex);
			}


			if (images != null && images.length() > 1) {
				// The index moves before the wait, so the sleep uses the duration of the image
				// about to be shown.
				imageIndex++;

				Integer period = 0;

				// check for loop end
				if (imageIndex > images.length() - 1)
				{
					// With displayRepeats 2, the first wrap sets imageLoopIndex to 1 and the cycle
					// restarts at image 0. The second wrap sets it to 2, which is above 1, so the
					// loop stops after two passes.
					if (displayRepeats > 0) {

						imageIndex = 0;
						imageLoopIndex++;

						// check if done looping
						if (imageLoopIndex > displayRepeats-1) {
							// wait a few seconds for UX goodness and  then kill task.

							try {
								log("Done, sleeping one last time.");
								// This runs in doInBackground, so the sleep blocks only the task's
								// worker thread.
								Thread.sleep(5000);
								log("Thread just slept LAST TIME for 5000");

							} catch (InterruptedException e) {

								AppLog.error("AdvertisementBannerView", "**** Error: trying to sleep - " + e);
								e.printStackTrace();
							}


							stopLoop();

							// imageIndex was reset to 0 just above, so showImage brings back the
							// first image, and loopDone stops the chain.
							return "DONE: images have been repeated the right amount of times.";
						}

					} else {
						// wait a few seconds for UX goodness and  then kill task.

						try {
							log("Done, sleeping one last time.");
							Thread.sleep(5000);
							log("Thread just slept LAST TIME for 5000");

						} catch (InterruptedException e) {

							AppLog.error("AdvertisementBannerView", "**** Error: trying to sleep - " + e);
							e.printStackTrace();
						}

						// if not looping, then we must kill it now; image 0 is shown again, as after the last loop.
						imageIndex = 0;
						stopLoop();


						return "DONE: all images have been displayed once.";
					}
				}



				try {
					// A durations array that is too short or holds a non-number throws here, which
					// leaves period at 0.
					period = imageDurations.getInt(imageIndex);
					log("C");
				} catch (JSONException e1) {
					AppLog.error("AdvertisementBannerView", "**** Error: trying to get duration - " + e1);
					e1.printStackTrace();
				}
				
				if (period == 0) {
					// default duration in seconds
					period = 5;
				}


				try {
				log("---------------SLEEP------------");
				// period is in seconds, so 5 becomes a 5000 ms sleep.
				Thread.sleep(period * 1000);
					log("Thread just slept for " + period * 1000);

				} catch (InterruptedException e) {

					AppLog.error("AdvertisementBannerView", "**** Error: trying to sleep - " + e);
					e.printStackTrace();
				}

				result = "Slept for " + period * 1000 + "ms";
			} else {
				// will not loop if there is only 1 image

				log("** Only one image to display for banner **");
				// With one image or none, the loop ends at once and showImage re-shows index 0.
				stopLoop();
				result = "Only one image to display... returing to display banner now.";
			}

			return result;
		}

		protected void showImage(final String result) {
		// MARK: show image

		String url = null;
			try {
				// Runs in onPostExecute on the UI thread and reads the index the background step
				// just set.
				url = images.getString(imageIndex);
			} catch (JSONException e1) {
				AppLog.error("AdvertisementBannerView", "**** Error: trying to get imageURLByLanguage - " + e1);
				e1.printStackTrace();
			}

		if (url != null) {
			if (!url.startsWith("http://") && !url.startsWith("https://"))
				url = "http://" + url;
		}

			log("---------------IMAGE------------");
			imageLoader.displayImage(url, adImageView, displayOptions);
			log("GOT: "+ result);
			log("Done = "+loopDone);

			// Each AsyncTask can execute only once, so the loop is a chain of new tasks, each
			// started by the one before.
			if (!loopDone) {
				new ImageLoopTask().execute();
			}
		}
    }

	private static void loadBanner(Boolean recordClick, Activity activity) {
        // The reminder date is updated on every tap, before the network check.
        recurringEvent.updateReminderRequestDate(adData);

		log("Got an internet connection? = "+isNetworkAvailable(ContextHolder.getAppContext()));

		// A task that is already sleeping still shows its image but starts no successor.
		loopDone = true;
		hideBanner = false;

		// get hide data if exists.
		String hide=null;
		// The key is optional. Only "YES", in any letter case, hides the banner.
		try {
			hide = adData.getString(AdvertisementServer.hideIfViewUrlTappedKey);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (hide != null) {
			if (hide.equalsIgnoreCase("YES")) {
				hideBanner = true;
			} else {
				hideBanner = false;
			}
		}

		if (recordClick) {

			// With no network, this returns before the hide step, so the banner stays visible even
			// when the hide flag is set.
			if (!isNetworkAvailable(ContextHolder.getAppContext())) {
				AppLog.debug("AdvertisementBannerView", "No Intenet Connection!"); // internet connection unavilable?
				return;
			}

			String url = adServer.viewUrlForCurrentProduct(adData, bannerKey);
			if (url == null) {
				AppLog.debug("AdvertisementBannerView", "URL for ad banner was null!!"); // url unavilable?
				return;
			}

			// The view event is recorded with the same URL that is then opened.
			recurringEvent.recordBannerView(url, adData); // record viewurl server
																// event

			openUrl(url); // open url

		}

		if (hideBanner) {
			adLayout.setVisibility(View.GONE);
		}

	}

	public static void openUrl(String url) {
		Uri uri = Uri.parse(url);
		// FLAG_ACTIVITY_NEW_TASK is required when an activity is started from the application
		// context rather than from an Activity.
		Intent urlIntent = new Intent(ContextHolder.getAppContext(), WebViewActivity.class);
		urlIntent.setData(uri);
		urlIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ContextHolder.getAppContext().startActivity(urlIntent);

	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		// A connected active network returns true whether or not it is roaming. A missing or
		// disconnected network returns false.
		if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
			if (activeNetworkInfo.isRoaming()) {
				return true;
			}
			return true;
		}
			return false;
	}

	// MARK: - Interface Actions
	private static void refreshBanner(Activity activity) {

			loadBanner(true, activity);

	}

	// UTIL

	private static void log(String message) {
		// Messages are written only when debugEnabled is true, and it starts out false.
		if (debugEnabled)
			AppLog.debug("AdvertisementBannerView", message);
	}



}
