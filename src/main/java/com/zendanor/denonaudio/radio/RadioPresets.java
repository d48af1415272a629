/*
 * Shows the static presets list as a list screen, with one row per station map giving the station
 * name and, when there is one, an image loaded by the shared ImageLoader. onCreate tints the
 * header to match the app name, looks up the now-playing bar and header views, binds
 * StationAdapter to presets and logs the presets stored in shared preferences. A tap shows a toast
 * with the station name and logs the station URL with "&render=json" appended. A long press asks
 * for confirmation before deleting, and its Yes handler only logs. Toasts, dialogs and row
 * inflation use getParent(), so the activity is expected to run inside a parent activity.
 */
package com.zendanor.denonaudio.radio;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zendanor.denonaudio.AppLog;
import com.zendanor.denonaudio.DENONApplication;
import com.zendanor.denonaudio.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class RadioPresets extends ListActivity implements
        AdapterView.OnItemLongClickListener {
    /**
     * Set lazily in the StationAdapter constructor from DENONApplication and kept for later
     * adapters.
     */
    ImageLoader imageLoader;

    /**
     * These static view fields are reassigned on every onCreate, so they point at the views of the
     * most recently created instance.
     */
    static ImageButton searchButton;
    static Button gotoPlayerButton;

    static ImageView nowPlayingCover;
    static TextView nowPlayingArtist;
    static TextView nowPlayingTrack;
    /**
     * Shared static list that the adapter reads directly. Each map uses the keys station_name,
     * station_image, station_id, station_url and current_track, and station_image may hold the
     * text "null".
     */
    public static ArrayList<HashMap<String, String>> presets = new ArrayList<HashMap<String, String>>();
    static private int index = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listplaceholder);
        ImageView image = (ImageView) findViewById(R.id.image);

        // Chooses the header background by comparing app_name with other string resources; if none
        // match, the layout's own background stays.
        if (getString(R.string.app_name).equals(getString(R.string.audio))) {
            image.setBackgroundResource(R.drawable.actionbar_background_mm);
        } else if (getString(R.string.app_name).equals(
                getString(R.string.travel))) {
            image.setBackgroundResource(R.drawable.actionbar_background_mm_blue);
        } else if (getString(R.string.app_name).equals(
                getString(R.string.club))) {
            image.setBackgroundResource(R.drawable.actionbar_background_mm_orange);
        }

        nowPlayingCover = (ImageView) findViewById(R.id.nowplayingbar_cover);
        nowPlayingArtist = (TextView) findViewById(R.id.nowplaying_artist);
        nowPlayingTrack = (TextView) findViewById(R.id.nowplaying_track);

        gotoPlayerButton = (Button) findViewById(R.id.gotoplayer_button);
        searchButton = (ImageButton) findViewById(R.id.search_button);
        TextView navPath = (TextView) findViewById(R.id.navigation);
        navPath.setText(getString(R.string.radio_presets));

        // Get a reference to the ListView
        ListView listView = this.getListView();
        // The adapter is set before the long-click listener is attached, so the listener covers
        // every row from the start.
        populateList();
        listView.setOnItemLongClickListener(this);
        logSavedPresets();
    }

    /**
     * Reads the "presets" entry from the private "Denon_Radio_Presets" file, defaulting to the
     * text "null", and only logs it; the logged count is always 0.
     */
    public void logSavedPresets() {
        SharedPreferences settings = getSharedPreferences("Denon_Radio_Presets",
                Context.MODE_PRIVATE);
        String favsResultsLISTA = settings.getString("presets", "null");
        AppLog.info("RadioPresets", "FAVS LISTA: " + favsResultsLISTA);
        int count = 0;
        count = 0;
        AppLog.info("RadioPresets", "COUNT1 = " + count);
    }

    public void populateList() {
        // Rows are inflated with the parent activity's context, which requires this activity to be
        // embedded in one.
        StationAdapter adapter = new StationAdapter(presets, getParent());

        getListView().setAdapter(adapter);
        AppLog.info("RadioPresets", "Stations: " + presets);

    }

    @Override
    protected void onListItemClick(ListView listView, View v, int position,
            long id) {
        ListView lv = getListView();
        super.onListItemClick(listView, v, position, id);

        // The item is the HashMap from presets at that position, as returned by
        // StationAdapter.getItem.
        @SuppressWarnings("unchecked")
        HashMap<String, String> station = (HashMap<String, String>) lv
                .getItemAtPosition(position);

        Toast.makeText(getParent(),
                "'" + station.get("station_name") + "' was clicked.",
                Toast.LENGTH_LONG).show();
        String stationImage = station.get("station_image");
        String stationName = station.get("station_name");
        String stationId = station.get("station_id");
        // The suffix starts with "&", so the stored URL is expected to already contain a query
        // string.
        String stationUrl = station.get("station_url") + "&render=json";
        String currentTrack = station.get("current_track");
        AppLog.info("RadioPresets", "-----> " + stationUrl);

        AppLog.error("RadioPresets",
                "stopMusicService - to do +++++++++++++++++++++++++++");
        AppLog.error("RadioPresets", "We need to revisit this class!");

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
            long id) {
        AppLog.info("RadioPresets", "Detected LongClick");

        // Built on the parent's context, like the click toast.
        AlertDialog.Builder builder = new AlertDialog.Builder(getParent());

        @SuppressWarnings("unchecked")
        String station_name = ((HashMap<String, String>) parent.getItemAtPosition(position)).get("station_name");

        builder.setMessage(
                "Are you sure you want to delete " + "\"" + station_name
                        + "\" " + "from your Presets?").setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        AppLog.info("RadioPresets", "LONG CLICK");
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();

        // Returning true consumes the long press, so onListItemClick is not also called for it.
        return true;
    }

    /*****************************************************************************************************
     * ADAPTERS: Adapter for creating a view for each station item
     *****************************************************************************************************/
    private class StationAdapter extends BaseAdapter {
        /**
         * Holds the reference it was given, which here is presets itself, so the rows follow that
         * list's contents.
         */
        private ArrayList<HashMap<String, String>> items;
        private LayoutInflater inflater;

        public StationAdapter(ArrayList<HashMap<String, String>> items,
                Context c) {
            if (imageLoader == null) {
                imageLoader = DENONApplication.getImageLoader();
            }
            // Store the item list and context
            this.items = items;
            // Cache the LayoutInflate to avoid asking for a new one each time
            inflater = LayoutInflater.from(c);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions, so an id is only valid until the list changes.
            return position;
        }

        /**
         * Uses the ViewHolder pattern: new rows are inflated and their views looked up once, while
         * recycled rows reuse the holder stored in their tag.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflate a view template
            if (convertView == null) {
                // A null parent means layout params from the item layout's root are not applied.
                convertView = inflater
                        .inflate(R.layout.stationlistitem, null);
                holder = new ViewHolder();

                holder.firstLine = (TextView) convertView
                        .findViewById(R.id.firstLine);
                holder.firstLine.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                // A marquee only scrolls while the view is selected, so the row selects itself to
                // start scrolling long names.
                holder.firstLine.setSelected(true);
                holder.secondLine = (TextView) convertView
                        .findViewById(R.id.secondLine);
                holder.stationImage = (ImageView) convertView
                        .findViewById(R.id.stationimage);
                holder.radioIcon = (ImageView) convertView
                        .findViewById(R.id.radioicon);
                holder.listLayout = (LinearLayout) convertView
                        .findViewById(R.id.stationlistlayout);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String station_image = items.get(position).get(
                    "station_image");
            // The tag is set on every call, covering both newly inflated and recycled rows.
            convertView.setTag(holder);
            // SET STATION BACKGROUND FOCUSED
            convertView.setBackgroundResource(R.drawable.list_selector);
            // The literal text "null" means the station has no image, so both image views are
            // hidden and the name takes the row.
            if ("null".equals(station_image)) {
                holder.stationImage.setVisibility(View.GONE);
                holder.radioIcon.setVisibility(View.GONE);
            } else {
                // The ImageView is tagged with the image URL it is about to load.
                holder.stationImage
                        .setTag(items.get(position).get(
                                "station_image"));
                holder.stationImage.setVisibility(View.VISIBLE);
                holder.radioIcon.setVisibility(View.GONE);
                // The loader fills the recycled ImageView asynchronously from the station_image
                // URL.
                imageLoader.displayImage(station_image, holder.stationImage);
            }
            // Only the first line, the station name, is ever shown.
            holder.secondLine.setVisibility(View.GONE);
            holder.firstLine.setText(items.get(position).get(
                    "station_name"));
            // Return the view
            return convertView;
        }

        /**
         * Caches the row's view lookups so that recycled rows skip the findViewById calls.
         */
        class ViewHolder {
            TextView firstLine;
            TextView secondLine;
            ImageView stationImage;
            ImageView radioIcon;
            LinearLayout listLayout;
        }

    }
}
