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
     * @param mcontext The current Context
     */
    public static void checkAndPrompt(final Context mcontext) {
        // All rating state lives in the "apprater" file. Once "dontshowagain" is set, launches are
        // no longer counted.
        final SharedPreferences prefs = mcontext.getSharedPreferences("apprater", Context.MODE_PRIVATE);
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
            showRatingDialog(mcontext, editor);
        }

        // Runs whether or not the dialog was shown, so the counter and first-launch date are
        // always saved.
        editor.commit();
    }
    
    /**
     * Shows the rating dialog.
     * 
     * @param mcontext The current Context
     * @param editor Shared Preferences Editor
     */
    public static void showRatingDialog(final Context mcontext, final SharedPreferences.Editor editor) {

        // The layout is built in code, with no layout resource.
        final Dialog dialog = new Dialog(mcontext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout ll = new LinearLayout(mcontext);
        ll.setOrientation(LinearLayout.VERTICAL);

        TextView tv = new TextView(mcontext);
        tv.setText(ContextHolder.getAppContext().getString(R.string.app_rater_rate) + " " + appTitle);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(20);
        tv.setTextColor(Color.WHITE);
        tv.setWidth(240);
        tv.setPadding(4, 0, 4, 10);
        ll.addView(tv);

        TextView tv1 = new TextView(mcontext);
        tv1.setText(ContextHolder.getAppContext().getString(R.string.app_rater_description, appTitle));
        tv1.setGravity(Gravity.CENTER);
        tv1.setPadding(4, 0, 4, 10);
        ll.addView(tv1);

        Button b1 = new Button(mcontext);
        b1.setText(ContextHolder.getAppContext().getString(R.string.app_rater_rate) + " " + appTitle);
        b1.setGravity(Gravity.CENTER);
        b1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the store page for this package through the market scheme; with no store
                // app on the device nothing opens, and the prompt still stays away from now on.
                try {
                    mcontext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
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
        ll.addView(b1);

        Button b2 = new Button(mcontext);
        b2.setText(ContextHolder.getAppContext().getString(R.string.app_rater_remind));
        b2.setGravity(Gravity.CENTER);
        b2.setOnClickListener(new View.OnClickListener() {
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
        ll.addView(b2);

        Button b3 = new Button(mcontext);
        b3.setText(ContextHolder.getAppContext().getString(R.string.app_rater_nothanks));
        b3.setGravity(Gravity.CENTER);
        b3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editor != null) {
                	editor.putBoolean("dontshowagain", true);
                	editor.commit();
                }
                dialog.dismiss();
            }
        });
        ll.addView(b3);

        dialog.setContentView(ll);        
        dialog.show();        
    }
}
