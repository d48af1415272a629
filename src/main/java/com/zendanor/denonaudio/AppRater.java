package com.zendanor.denonaudio;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shows the play app rating dialog,  along with
 * buttons for opting out.
 */
public class AppRater {

    /**
     * These are resolved when the class is first used, so ContextHolder must already hold the app
     * context by then.
     */
    private final static String appTitle = ContextHolder.getAppContext().getString(R.string.denon) + " " + ContextHolder.getAppContext().getString(R.string.app_name);
    private final static String packageName = ContextHolder.getAppContext().getPackageName();

    /**
     * Checks for the app_rater preferences, increments it, and
     * displays ratings dialog if appropriate.
     * 
     * @param context The current Context
     */
    public static void checkAndPrompt(final Context context) {
        // All rating state lives in the "apprater" file. Once "dontshowagain" is set, launches are
        // no longer counted.
        final SharedPreferences prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
        if (prefs.getBoolean("dontshowagain", false)) {
            return;
        }

        SharedPreferences.Editor editor = prefs.edit();

        // Increment launch counter
        long launch_count = prefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launch_count);

        // Get date of first launch
        Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
        // A stored 0 means no first launch was recorded yet.
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", date_firstLaunch);
        }

        // Wait at least 3 days before opening (and 5 launches)
        if (launch_count >= 5 && (System.currentTimeMillis() >= date_firstLaunch + (3 * 24 * 60 * 60 * 1000))) {
            // The buttons commit through this same editor, so their changes are written together
            // with the launch count.
            showRatingDialog(context, editor);
        }

        // Runs whether or not the dialog was shown, so the counter and first-launch date are
        // always saved.
        editor.commit();
    }
    
    /**
     * Shows the rating dialog.
     * 
     * @param context The current Context
     * @param editor Shared Preferences Editor
     */
    public static void showRatingDialog(final Context context, final SharedPreferences.Editor editor) {

        // The layout is built in code, with no layout resource.
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout ll = new LinearLayout(context);
        ll.setOrientation(LinearLayout.VERTICAL);

        TextView titleView = new TextView(context);
        titleView.setText(ContextHolder.getAppContext().getString(R.string.app_rater_rate) + " " + appTitle);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(20);
        titleView.setTextColor(Color.WHITE);
        titleView.setWidth(240);
        titleView.setPadding(4, 0, 4, 10);
        ll.addView(titleView);

        TextView descriptionView = new TextView(context);
        descriptionView.setText(ContextHolder.getAppContext().getString(R.string.app_rater_description, appTitle));
        descriptionView.setGravity(Gravity.CENTER);
        descriptionView.setPadding(4, 0, 4, 10);
        ll.addView(descriptionView);

        Button rateButton = new Button(context);
        rateButton.setText(ContextHolder.getAppContext().getString(R.string.app_rater_rate) + " " + appTitle);
        rateButton.setGravity(Gravity.CENTER);
        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the store page for this package through the market scheme; with no store
                // app on the device nothing opens, and the prompt still stays away from now on.
                try {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                } catch (ActivityNotFoundException e) {
                }
                // The rate and no-thanks buttons accept a null editor and then only dismiss.
                if(editor!=null) {
                editor.putBoolean("dontshowagain", true); //On rating the application, don't show dialog again
                editor.commit();
                }
                dialog.dismiss();
            }
        });
        ll.addView(rateButton);

        Button remindButton = new Button(context);
        remindButton.setText(ContextHolder.getAppContext().getString(R.string.app_rater_remind));
        remindButton.setGravity(Gravity.CENTER);
        remindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restarts both thresholds: five more launches and three more days from now.
                Long date_firstLaunch = System.currentTimeMillis();
                editor.putLong("date_firstlaunch", date_firstLaunch); //Reset launch time and counter
                editor.putLong("launch_count", 0);
                editor.commit();
                dialog.dismiss();
            }
        });
        ll.addView(remindButton);

        Button noThanksButton = new Button(context);
        noThanksButton.setText(ContextHolder.getAppContext().getString(R.string.app_rater_nothanks));
        noThanksButton.setGravity(Gravity.CENTER);
        noThanksButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editor != null) {
                	editor.putBoolean("dontshowagain", true);
                	editor.commit();
                }
                dialog.dismiss();
            }
        });
        ll.addView(noThanksButton);

        dialog.setContentView(ll);        
        dialog.show();        
    }
}
