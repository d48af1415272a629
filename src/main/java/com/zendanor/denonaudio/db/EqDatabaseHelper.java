/*
 * Creates the equalizer database on first open. Each table has its own leading columns, followed
 * by the shared preamp, ten band, virtualizer and bassboost columns. The presets table is seeded
 * with one non-user row. There is a single schema version, so onUpgrade never alters an existing
 * file.
 */
package com.zendanor.denonaudio.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The equalizer database behind TabGroupActivity. Table state holds the on/off row (_id 1) and
 * the band row (_id 2), which TabGroupActivity inserts; ten_bands_presets holds the presets,
 * where user_preset "1" marks one the user saved. TabGroupActivity reads both tables by column
 * position, so the column order below is part of the contract.
 */
public class EqDatabaseHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "equalizer.db";
	private static final int DATABASE_VERSION = 1;

	/**
	 * Both tables use this list, so a state row and a preset row line up column for column after
	 * their leading columns. Reordering it shifts every positional read.
	 */
	private static final String VALUE_COLUMNS = "preamp INTEGER, band1 INTEGER, band2 INTEGER, band3 INTEGER, "
			+ "band4 INTEGER, band5 INTEGER, band6 INTEGER, band7 INTEGER, band8 INTEGER, band9 INTEGER, "
			+ "band10 INTEGER, virtualizer INTEGER, bassboost INTEGER";

	public EqDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE state (_id INTEGER PRIMARY KEY, status INTEGER, " + VALUE_COLUMNS + ")");
		db.execSQL("CREATE TABLE ten_bands_presets (_id INTEGER PRIMARY KEY, name TEXT, user_preset TEXT, "
				+ VALUE_COLUMNS + ")");
		// Seeding runs only at creation, so the built-in row exists once, and as the first insert
		// it gets _id 1.
		insertFlatPreset(db);
	}

	/**
	 * The one built-in preset, with the values TabGroupActivity writes as its flat default.
	 */
	private void insertFlatPreset(SQLiteDatabase db) {
		ContentValues values = new ContentValues();
		values.put("name", "Flat");
		values.put("user_preset", "0");
		values.put("preamp", 40);
		for (int band = 1; band <= 10; band++) {
			values.put("band" + band, 50);
		}
		values.put("virtualizer", 0);
		values.put("bassboost", 0);
		db.insert("ten_bands_presets", null, values);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Version 1 is the only schema.
	}
}
