package com.mivilia.timesheetgeofence;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * SQLite store for debug log lines. The row limit is enforced by Common.log, not here.
 */
public class DataBaseDebugHandler extends SQLiteOpenHelper {
	// All Static variables
	// Database Version
	private static final int DATABASE_VERSION = 1;

	// Database Name
	private static final String DATABASE_NAME = "debugManager";

	// data table name
	private static final String TABLE_CONTACTS = "debug";

	// data Table Columns names
	private static final String KEY_ID = "id";
	private static final String KEY_TXT = "txt";

	public DataBaseDebugHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	// Creating Tables
	@Override
	public void onCreate(SQLiteDatabase db) {
		// An INTEGER PRIMARY KEY aliases the rowid, so inserts without an id get one assigned.
		String CREATE_CONTACTS_TABLE = "CREATE TABLE " + TABLE_CONTACTS + "("
				+ KEY_ID + " INTEGER PRIMARY KEY," + KEY_TXT + " TEXT)";
		db.execSQL(CREATE_CONTACTS_TABLE);
	}

	// Upgrading database
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drop older table if existed
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONTACTS);

		// Create tables again
		onCreate(db);
	}

	// Delete entire DB from filesystem
	void deleteEntireDB(Context context) {
		context.deleteDatabase(DATABASE_NAME);
	}

	// Adding new data, returns the new row id or 0 on exception
	long add(Debug contact) {
		long id = 0; 
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put(KEY_TXT, contact.getDebug());
			// Inserting Row
			id = db.insert(TABLE_CONTACTS, null, values);
		}catch(Exception e) {}
		return id;
	}

	// Getting single data
	Debug get(int id) {
		SQLiteDatabase db = this.getReadableDatabase();

		Cursor cursor = db.query(TABLE_CONTACTS, new String[] { KEY_ID,
				KEY_TXT }, KEY_ID + "=?",
				new String[] { String.valueOf(id) }, null, null, null, null);
		if (cursor != null)
			cursor.moveToFirst();

		Debug contact = new Debug(Integer.parseInt(cursor.getString(0)),
				cursor.getString(1));
		if (cursor != null)
			cursor.close();
		// return data
		return contact;
	}

	// Getting all data
	public List<Debug> getAllData() {
		List<Debug> contactList = new ArrayList<Debug>();
		// Select All Query
		String selectQuery = "SELECT  * FROM " + TABLE_CONTACTS;
		Cursor cursor = this.getWritableDatabase().rawQuery(selectQuery, null);

		// looping through all rows and adding to list
		if (cursor != null && cursor.moveToFirst()) {
			do {
				Debug contact = new Debug();
				contact.setID(Integer.parseInt(cursor.getString(0)));
				contact.setDebug(cursor.getString(1));
				// Adding data to list
				contactList.add(contact);
			} while (cursor != null && cursor.moveToNext());
		}
		if (cursor != null)
			cursor.close();
		// return data list
		return contactList;
	}

	// Deleting single data
	public void delete(Debug contact) {
		SQLiteDatabase db = this.getWritableDatabase();
		try {
			db.delete(TABLE_CONTACTS, KEY_ID + " = ?",
					new String[] { String.valueOf(contact.getID()) });
		} catch (Exception e) {
			Common.logError("DB Debug Delete");
		}
	}

	// Remove the first item
	public void deleteFirstItem() {
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			// Get first row rowId
			Cursor cursor = db.query(TABLE_CONTACTS, null, null, null, null,
					null, null);
			if (cursor.moveToFirst()) {
				String rowId = cursor.getString(cursor
						.getColumnIndex(DataBaseDebugHandler.KEY_ID));
				// delete
				db.delete(TABLE_CONTACTS, DataBaseDebugHandler.KEY_ID + "=?",
						new String[] { rowId });
			}
			cursor.close();
		} catch (Exception e) {
		}
	}

	// Getting entire DB count
	public int getCount() {
		String countQuery = "SELECT  * FROM " + TABLE_CONTACTS;
		Cursor cursor = this.getReadableDatabase().rawQuery(countQuery, null);
		int i = 0;
		try {
			i = cursor.getCount();
		} catch (Exception e) {
		}
		if (cursor != null)
			cursor.close();
		return i;
	}

}
