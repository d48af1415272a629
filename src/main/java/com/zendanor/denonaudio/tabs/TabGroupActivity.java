/*
 * Hosts a stack of child activities inside one tab and shows the top child's window. It also keeps
 * the equalizer state in SQLite through a static helper that every static method shares. startTab
 * pushes a child id and shows that child's window. A back press finishes the top child, and
 * finishFromChild then pops it and restores the one below, or finishes the group when one or none
 * remain. The "state" table holds an on/off row addressed as _id=1 and a ten-band row addressed as
 * _id=2; syncSettingsToDb writes MusicPlayScreen's static fields into them, onResume reads them
 * back, and user presets live in ten_bands_presets.
 */
package com.zendanor.denonaudio.tabs;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

import com.zendanor.denonaudio.AppLog;
import com.zendanor.denonaudio.DENONApplication;
import com.zendanor.denonaudio.db.EqDatabaseHelper;
import com.zendanor.denonaudio.dsp.DenonEqualizer;
import com.zendanor.denonaudio.mediaplayer.MusicPlayScreen;

import java.util.ArrayList;
import java.util.HashMap;

public class TabGroupActivity extends ActivityGroup {

	/**
	 * This group's stack of child ids; each group keeps its own. The last element is the child
	 * currently shown.
	 */
	public ArrayList<String> activityIds;
	/**
	 * Shared by every static database method below. syncSettingsToDb and onResume each assign a
	 * new helper and close it when done, so static calls made from elsewhere use whichever helper
	 * was assigned last.
	 */
	public static EqDatabaseHelper dbHelper;

	/**
	 * Index 0 is status and indexes 1 to 11 are preamp and the ten bands, which are the positions
	 * loadSettings(2) reads into eqPanel10.
	 */
	private static String[] stateColumns = { "status", "preamp", "band1", "band2", "band3", "band4", "band5", "band6", "band7", "band8", "band9", "band10", "virtualizer", "bassboost" };
	private static String[] presetColumns = { "name", "preamp", "band1", "band2", "band3", "band4", "band5", "band6", "band7", "band8", "band9", "band10", "virtualizer", "bassboost" };
	/**
	 * loadSettings(1) reads the status from index 1 of this projection.
	 */
	private static String[] stateIdColumns = {"_id", "status" };
	private static String idSortOrder = "_id ASC";

	/**
	 * Forces nBands to 10 first, so the status written is 10 when the equalizer is on and -10 when
	 * it is off. It creates both state rows on the first run and overwrites them afterwards. The
	 * helper is closed even if a write throws, and the method returns true whenever it does not
	 * throw.
	 */
	public static boolean syncSettingsToDb() {
		MusicPlayScreen.nBands = 10;
		dbHelper = new EqDatabaseHelper(DENONApplication.getAppContext());
	
		try {
			// An exception during the row count is also reported as empty, which leads to
			// inserting new rows.
			if (isStateTableEmpty())	{
				logDebug("Table is empty.");
				initStateRows();
			} else {
				updateStateRows();
				logDebug("Updated Rows.");
			}

		} finally {
			dbHelper.close();
			logDebug("DB closed");
		}
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The list is created once per group; resetActivityIds empties it again.
		if(getActivityIds() == null){
			setActivityIds(new ArrayList<String>());
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		logDebug("onDestroy");
	}

	@Override
	protected void onResume(){
		super.onResume();
		logDebug("OnResume");
		// Reloads only what memory lacks: the on/off row when eq_status is false, and the band row
		// when eqPanel10 is null. A failure in either load is swallowed, so the in-memory values
		// stay as they were, and the helper is closed in every case.
		dbHelper = new EqDatabaseHelper(this);

		try	{
			if( isStateTableEmpty() == false )	{
				
				if ( MusicPlayScreen.eq_status == false )	{
					logDebug("1");
					synchronized (this)	{
						try	{
							loadSettings(1);
						} catch(Exception e) {}
					}
				}
				
				if( MusicPlayScreen.eqPanel10 == null)	{
					logDebug("4");
					try {
						loadSettings(2);
						
					} catch (Exception e) {}
				}					
			}
		} finally {
			logDebug("5");
			dbHelper.close();
			logDebug("DB closed");
		}
		logDebug("onResume");
	}
	
	public void resetActivityIds(){
		setActivityIds(new ArrayList<String>());
	}
	
	@Override
	public void finishFromChild(Activity child) {
		LocalActivityManager manager = getLocalActivityManager();
		// index is the top of the stack. A value below 1 means the finishing child is the only one
		// or the stack is empty, so the whole group closes.
		int index = activityIds.size() - 1;
		
		if (index < 1) {
			logDebug("EXITING");
			finish();
		} else {
	        	logDebug("Destroy called");
	        	// Destroys the top child and drops its id. It then asks the manager to start the
	        	// id below again with that child's own intent and shows the returned window. A
	        	// failure there is only logged.
	        	manager.destroyActivity(activityIds.get(index), true);
	        	activityIds.remove(index);
	        	index--;
	        	try{
	        		String id = activityIds.get(index);
	        		Activity activity = manager.getActivity(id);
	        		Intent lastIntent = activity.getIntent();
	        		Window newWindow = manager.startActivity(id, lastIntent);
	        		setContentView(newWindow.getDecorView());	            	            		
	        	} catch(Exception e){
	        		AppLog.error("TabGroupActivity", "OOoooppppsss!     -->    " + e);
	        	}
	        }
	}
	
	public void startTab(String id, Intent intent){
		// The timestamp suffix makes each pushed id distinct, so the same tab id can be on the
		// stack more than once. Only ids whose window was created are pushed.
		String newId = id + System.currentTimeMillis();
		Window window = getLocalActivityManager().startActivity(newId, intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		if(window != null){
			
			getActivityIds().add(newId);
			setContentView(window.getDecorView());
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Result code 2 closes the whole group; any other result is ignored.
		if (resultCode == 2) {
			finish();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		   // Back is consumed on key down, so onKeyUp handles it once, on release.
		   if (keyCode == KeyEvent.KEYCODE_BACK) {
		        return true;
		    }
		   return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean consumed = false;
		if(keyCode == KeyEvent.KEYCODE_BACK){
			onBackPressed();
			consumed = true;
		} else{
			consumed = super.onKeyUp(keyCode, event);
		}
		
		return consumed;
	}
	
	@Override
	public void onBackPressed() {
		// Finishing a child hands control to finishFromChild, which pops the stack; with a single
		// child, that pop ends the group. With an empty stack nothing happens.
		int length = activityIds.size();

		if (length > 1) {
			Activity currentActivity = null;
			try{
				currentActivity = getLocalActivityManager().getActivity(activityIds.get(length - 1));

				logDebug("Activity Being closed: " + currentActivity.getLocalClassName());
				currentActivity.finish();

			} catch (Exception e){
				AppLog.error("TabGroupActivity", "Problem going back on length > 1! " + e);
			}
		} else if (length == 1) {
			try{
				Activity currentActivity = getLocalActivityManager().getActivity(activityIds.get(length - 1));
				AppLog.info("TabGroupActivity", "------------------onBackPressed");
				currentActivity.finish();
			} catch (Exception e){
				AppLog.error("TabGroupActivity", "Problem going back on length == 1! " + e);
			}
		}
	}
	
	public ArrayList<String> getActivityIds() {
		return activityIds;
	}

	public void setActivityIds(ArrayList<String> activityIds) {
		this.activityIds = activityIds;
	}

	/**
	 * Counts rows through the shared helper. It returns true when there are no rows and also when
	 * the query or count throws, and false otherwise.
	 */
	public static boolean isStateTableEmpty() {

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = db.query("state", stateColumns, null, null, null, null, idSortOrder);

		try {
			if (cursor.getCount() == 0) {
				cursor.close();
				logDebug("Empty table returns TRUE");
				return true;
			} else {
				logDebug("Empty table returns FALSE");
				cursor.close();
				return false;
			}
		} catch( IllegalStateException e ) {
			AppLog.error("TabGroupActivity", "illegal State ---> " + e);
		} catch( Exception e ) {
			AppLog.error("TabGroupActivity", "Exception ---> " + e);
		}

		return true;
	}
	
	/**
	 * Returns an open cursor over all presets, including the user_preset flag. The caller must
	 * close it, and the database is left open for it.
	 */
	public static Cursor getAllPresets() {
		logDebug("**getAllPresets**");
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		return db.query("ten_bands_presets", new String[] { "name", "user_preset", "preamp", "band1", "band2", "band3", "band4", "band5", "band6", "band7", "band8", "band9", "band10", "virtualizer", "bassboost" }, null, null, null,
				null, null);
	}
	
	public static ArrayList<HashMap<String, String>> getPresetMaps() {
		logDebug("**getMapOfSQL**");
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		Cursor cur = null;

		// Columns are read by position, so index 0 is skipped and name through bassboost must sit
		// at indexes 1 to 15 in the table's order. Every value comes back as a string, and an
		// empty table gives an empty list.
		cur = db.rawQuery("select * from ten_bands_presets", null);
		ArrayList<HashMap<String, String>> eqList = new ArrayList<HashMap<String, String>>();
		
		while (cur.moveToNext()) {
			HashMap<String, String> map = new HashMap<String, String>(23);
			map.put("name", cur.getString(1));
			map.put("user_preset", cur.getString(2));
			map.put("preamp", cur.getString(3));
			map.put("band1", cur.getString(4));
			map.put("band2", cur.getString(5));
			map.put("band3", cur.getString(6));
			map.put("band4", cur.getString(7));
			map.put("band5", cur.getString(8));
			map.put("band6", cur.getString(9));
			map.put("band7", cur.getString(10));
			map.put("band8", cur.getString(11));
			map.put("band9", cur.getString(12));
			map.put("band10", cur.getString(13));
			map.put("virtualizer", cur.getString(14));
			map.put("bassboost", cur.getString(15));
			eqList.add(map);
		}
		
		if (cur != null && !cur.isClosed()) {
			cur.close();
		}

		if (db != null) {
			logDebug("DB.CLOSE() 1");
			db.close();
		}
		
		return eqList;
	}
		
	/**
	 * Copies the current eqPanel10 (preamp at 0, bands at 1 to 10) and audioFxArray (virtualizer,
	 * bassboost) into a new preset marked user_preset "1". Both arrays must be non-null with at
	 * least 11 and 2 entries. Returns the new row id, which SQLiteDatabase.insert gives as -1 on
	 * failure.
	 */
	public static long insertPreset(String name) {
		
		AppLog.info("TabGroupActivity", "<<< Inserting new preset - " + name);
		
		// Gets the data repository in write mode
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		// Create a new map of values, where column names are the keys
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("user_preset", "1");
		values.put("preamp", MusicPlayScreen.eqPanel10[0]);
		values.put("band1", MusicPlayScreen.eqPanel10[1]);
		values.put("band2", MusicPlayScreen.eqPanel10[2]);
		values.put("band3", MusicPlayScreen.eqPanel10[3]);
		values.put("band4", MusicPlayScreen.eqPanel10[4]);
		values.put("band5", MusicPlayScreen.eqPanel10[5]);
		values.put("band6", MusicPlayScreen.eqPanel10[6]);
		values.put("band7", MusicPlayScreen.eqPanel10[7]);
		values.put("band8", MusicPlayScreen.eqPanel10[8]);
		values.put("band9", MusicPlayScreen.eqPanel10[9]);
		values.put("band10", MusicPlayScreen.eqPanel10[10]);
		values.put("virtualizer", MusicPlayScreen.audioFxArray[0]);
		values.put("bassboost", MusicPlayScreen.audioFxArray[1]);

		// Insert the new row, returning the primary key value of the new row
		long newRowId;
		newRowId = db.insert("ten_bands_presets", null, values);

		db.close();
		return newRowId;
	}

	public static boolean deletePreset(String name) {
		
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Only rows flagged user_preset "1" match, so presets with any other flag are never
		// removed. Every user preset with this name is deleted, and the result is true if at least
		// one was.
		int rowsAffected = db.delete("ten_bands_presets", "name=? AND user_preset=?", new String[] { name, "1" });
		db.close();

		return rowsAffected > 0;
	}

	/**
	 * updateStateRows and loadSettings address the rows as _id=1 and _id=2, so the on/off row has
	 * to be inserted before the band row. The four status conditions exclude each other and cover
	 * every case, so exactly one status row is inserted. Examples: on with nBands 10 gives 10, off
	 * with 10 gives -10, off with 0 gives 0, and on with 0 gives 1.
	 */
	public static void initStateRows() {

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values;

		logDebug("********************* DEBUG ************************");
		logDebug("MusicPlayScreen.eqPanel10 = " + MusicPlayScreen.eqPanel10);
		logDebug("MusicPlayScreen.eq_status = " + MusicPlayScreen.eq_status);
		logDebug("MusicPlayScreen.nBands = " + MusicPlayScreen.nBands);
		logDebug("********************* DEBUG ************************");

		if (MusicPlayScreen.eq_status == true && MusicPlayScreen.nBands != 0) {
			values = new ContentValues();
			values.put("status", MusicPlayScreen.nBands);
			db.insertOrThrow("state", null, values);
			logDebug("On/Off row first time Created!");
		}

		if (MusicPlayScreen.eq_status == true && MusicPlayScreen.nBands == 0) {
			values = new ContentValues();
			values.put("status", 1);
			db.insertOrThrow("state", null, values);
			logDebug("On/Off row first time Created!");
		}

		if (MusicPlayScreen.eq_status == false && MusicPlayScreen.nBands == 0) {
			values = new ContentValues();
			values.put("status", 0);
			db.insertOrThrow("state", null, values);
			logDebug("On/Off row first time Created!");
		}

		if (MusicPlayScreen.eq_status == false && MusicPlayScreen.nBands != 0) {
			values = new ContentValues();
			values.put("status", MusicPlayScreen.nBands * -1);
			db.insertOrThrow("state", null, values);
			logDebug("On/Off row first time Created!");
		}



		// The band row's status is always 1, which loadSettings(2) requires before it loads any
		// values. Without a panel in memory, a flat default is stored: preamp 40, every band 50
		// and both effects 0.
		if (MusicPlayScreen.eqPanel10 != null) {
				values = new ContentValues();
				values.put("status", 1);
				values.put("preamp", MusicPlayScreen.eqPanel10[0]);
				values.put("band1", MusicPlayScreen.eqPanel10[1]);
				values.put("band2", MusicPlayScreen.eqPanel10[2]);
				values.put("band3", MusicPlayScreen.eqPanel10[3]);
				values.put("band4", MusicPlayScreen.eqPanel10[4]);
				values.put("band5", MusicPlayScreen.eqPanel10[5]);
				values.put("band6", MusicPlayScreen.eqPanel10[6]);
				values.put("band7", MusicPlayScreen.eqPanel10[7]);
				values.put("band8", MusicPlayScreen.eqPanel10[8]);
				values.put("band9", MusicPlayScreen.eqPanel10[9]);
				values.put("band10", MusicPlayScreen.eqPanel10[10]);
				values.put("virtualizer", MusicPlayScreen.audioFxArray[0]);
				values.put("bassboost", MusicPlayScreen.audioFxArray[1]);
				db.insertOrThrow("state", null, values);
				logDebug("A --- 10bands Loaded Saved Values");
			
		} else {
			logDebug("\n****************** DEFAULT EQ ***********************************");
			logDebug("EQ Database table was NULL, We are creating a flat EQ as default!");
			logDebug("****************** DEFAULT EQ ***********************************\n");
			
				values = new ContentValues();
				values.put("status", 1);
				values.put("preamp", 40);
				values.put("band1", 50);
				values.put("band2", 50);
				values.put("band3", 50);
				values.put("band4", 50);
				values.put("band5", 50);
				values.put("band6", 50);
				values.put("band7", 50);
				values.put("band8", 50);
				values.put("band9", 50);
				values.put("band10", 50);
				values.put("virtualizer", 0);
				values.put("bassboost", 0);
				db.insertOrThrow("state", null, values);
				logDebug("B --- 10bands row first time Created!");
			
		}
	}

	/**
	 * Uses the same status encoding as initStateRows but updates _id=1 instead of inserting. The
	 * band row _id=2 is rewritten only when eqPanel10 exists; otherwise the stored bands stay
	 * unchanged.
	 */
	public static void updateStateRows() {

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();

		logDebug("update rows says eq_status enabled? --> " + MusicPlayScreen.eq_status);

		if (MusicPlayScreen.eq_status == true && MusicPlayScreen.nBands != 0) {
			values.put("status", MusicPlayScreen.nBands);
			db.update("state", values, "_id=1", null);
			logDebug("ON, status row updated");
		}

		if (MusicPlayScreen.eq_status == true && MusicPlayScreen.nBands == 0) {
			values.put("status", 1);
			db.update("state", values, "_id=1", null);
			logDebug("ON, status row updated");
		}

		if (MusicPlayScreen.eq_status == false && MusicPlayScreen.nBands == 0) {
			values.put("status", 0);
			db.update("state", values, "_id=1", null);
			logDebug("OFF, status row updated");
		}

		if (MusicPlayScreen.eq_status == false && MusicPlayScreen.nBands != 0) {
			values.put("status", MusicPlayScreen.nBands * -1);
			db.update("state", values, "_id=1", null);
			logDebug("OFF, status row updated");
		}

		
			if (MusicPlayScreen.eqPanel10 != null) {
				values = new ContentValues();
				values.put("status", 1);
				values.put("preamp", MusicPlayScreen.eqPanel10[0]);
				values.put("band1", MusicPlayScreen.eqPanel10[1]);
				values.put("band2", MusicPlayScreen.eqPanel10[2]);
				values.put("band3", MusicPlayScreen.eqPanel10[3]);
				values.put("band4", MusicPlayScreen.eqPanel10[4]);
				values.put("band5", MusicPlayScreen.eqPanel10[5]);
				values.put("band6", MusicPlayScreen.eqPanel10[6]);
				values.put("band7", MusicPlayScreen.eqPanel10[7]);
				values.put("band8", MusicPlayScreen.eqPanel10[8]);
				values.put("band9", MusicPlayScreen.eqPanel10[9]);
				values.put("band10", MusicPlayScreen.eqPanel10[10]);
				values.put("virtualizer", MusicPlayScreen.audioFxArray[0]);
				values.put("bassboost", MusicPlayScreen.audioFxArray[1]);
				db.update("state", values, "_id=2", null);
				logDebug("10bands row updated");
			}
		}


	/**
	 * Mode 1 decodes the on/off row. A value above 1 turns the equalizer on and sets nBands to it,
	 * 1 turns it on and leaves nBands alone, 0 changes nothing, and a negative value sets nBands
	 * to its magnitude without touching eq_status; for example, -10 gives nBands 10. Mode 2 fills
	 * a new 11-entry eqPanel10 from the band row, but only when that row's status is 1.
	 */
	private void loadSettings(int mode) {

		Cursor cursor;
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		logDebug("Inside getSettings()... for row: " + mode);

		switch (mode) {

		case 1: // CHECK ON/OFF STATUS

			cursor = db.query("state", stateIdColumns, "_id=1", null, null, null, idSortOrder);

			logDebug("Inside getSettings() - case 1");

			// If the row is missing, the cursor stays before the first row and getInt throws,
			// which onResume catches.
			cursor.moveToFirst();

			if (cursor.getInt(1) > 1) {
				MusicPlayScreen.eq_status = true;
				MusicPlayScreen.nBands = cursor.getInt(1);
				logDebug("EQ ON / nBands set to: " + MusicPlayScreen.nBands);
			}

			if (cursor.getInt(1) == 1) {
				MusicPlayScreen.eq_status = true;
				logDebug("EQ ON / nBands set to: 0");
			}

			if (cursor.getInt(1) == 0) {
				logDebug("EQ OFF / nBands set to: 0");
			}

			if (cursor.getInt(1) < 0) {
				MusicPlayScreen.nBands = cursor.getInt(1) * -1;
				logDebug("EQ OFF / nBands set to: " + MusicPlayScreen.nBands);
			}

			cursor.close();

			if (db != null) {
				logDebug("DB.CLOSE() 3");
				db.close();
			}
			break;

		case 2: // INITIALIZE EQUALIZER VALUES 10 BANDS

			cursor = db.query("state", stateColumns, "_id=2", null, null, null, idSortOrder);
			logDebug("Inside getSettings() - case 2");
			logDebug("cursor is being managed");
			cursor.moveToFirst();

			if (cursor.getInt(0) == 1) {
				
				MusicPlayScreen.eqPanel10 = new int[11];

				// Columns 1 to 11 are preamp and band1 to band10; virtualizer and bassboost are
				// not read here.
				for (int i = 0; i <= 10; i++) {
					MusicPlayScreen.eqPanel10[i] = cursor.getInt(i + 1);
					logDebug("eqPanel10["+i+"] = " + cursor.getInt(i + 1));
				}
			}

			if (db != null) {
				logDebug("DB.CLOSE() 6");
				db.close();
			}
			cursor.close();
			break;
		}

	}
	
	/**
	 * Logs only when DenonEqualizer.DEBUG_EQ is set.
	 */
	private static void logDebug(String debug){
		if (DenonEqualizer.DEBUG_EQ)
			AppLog.debug("TabGroupActivity", debug);
	}
	
}
