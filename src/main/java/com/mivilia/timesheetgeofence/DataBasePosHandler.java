/*
 * Stores named positions with coordinates, accuracy and transition settings in one SQLite table
 * that has an integer id and sixteen text columns; the SQLiteOpenHelper base creates the table on
 * first use. addPos and updatePos flatten a Pos into ContentValues through its getters, turning
 * its three int fields into decimal strings. getPos and getAllPos rebuild Pos objects from cursor
 * columns by position and parse those same three columns back with Integer.parseInt. The column
 * order in onCreate, the getPos projection and the getAllPos setter calls must therefore match. If
 * any of those int columns holds null or non-numeric text, reads throw NumberFormatException.
 */
package com.mivilia.timesheetgeofence;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class DataBasePosHandler extends SQLiteOpenHelper {
	
    // All Static variables - keep the naming
    // Database Version
    private static final int DATABASE_VERSION = 1;
 
    // Database Name
    private static final String DATABASE_NAME = "positionManager";
 
    // Positions table name
    private static final String TABLE_CONTACTS = "positions";
 
    // Positions Table Columns names
    private static final String KEY_ID = "id";
    private static final String KEY_NAME = "name";
    private static final String KEY_LAT = "lat";
    private static final String KEY_LON = "lon";
    private static final String KEY_ACCURACY = "acc";
    private static final String KEY_TRACKING = "track";
    /**
     * dataid holds the position's data id as decimal text, parsed back to int on every read.
     */
    private static final String KEY_DATA_ID = "dataid";
    /**
     * colorindex holds the value of getPrevDataId, and reads restore it with setPrevDataId, so it
     * must stay numeric text.
     */
    private static final String KEY_COLOR_INDEX = "colorindex";
    private static final String KEY_NETWORK = "network";
    /**
     * reserved holds the upload-to-server timestamp string, passed through unchanged.
     */
    private static final String KEY_RESERVED = "reserved";
    private static final String KEY_TRANSITION_BI_DIRECTION = "transbidirection";
    /**
     * transtate is the only transition column stored as an int in text form and parsed with
     * Integer.parseInt on read.
     */
    private static final String KEY_TRANSITION_STATE = "transtate";
    private static final String KEY_TRANSITION_START = "transstartname";
    private static final String KEY_TRANSITION_STOP = "transstopname";
    private static final String KEY_TRANSITION_LAT = "translat";
    private static final String KEY_TRANSITION_LON = "translon";
    private static final String KEY_TRANSITION_ACC = "transacc";
	
    public DataBasePosHandler(Context context) {
        // Raising DATABASE_VERSION makes the helper run onUpgrade on an existing database, which
        // drops the positions table and every stored row before recreating it.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
 
    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        // This declaration order fixes the cursor indexes used below, from id at 0 and name at 1
        // through transacc at 16; getAllPos reads with SELECT * and so depends on it.
        String CREATE_CONTACTS_TABLE = "CREATE TABLE " + TABLE_CONTACTS + "("
        	+ KEY_ID + " INTEGER PRIMARY KEY," 
                + KEY_NAME + " TEXT,"
                + KEY_LAT + " TEXT," 
                + KEY_LON + " TEXT," 
                + KEY_ACCURACY + " TEXT," 
                + KEY_TRACKING + " TEXT,"
                + KEY_DATA_ID + " TEXT,"
                + KEY_COLOR_INDEX + " TEXT,"
                + KEY_NETWORK + " TEXT,"
                + KEY_RESERVED + " TEXT,"
                + KEY_TRANSITION_BI_DIRECTION + " TEXT,"
                + KEY_TRANSITION_STATE + " TEXT,"
                + KEY_TRANSITION_START + " TEXT,"
                + KEY_TRANSITION_STOP + " TEXT,"
                + KEY_TRANSITION_LAT + " TEXT,"
                + KEY_TRANSITION_LON + " TEXT,"
                + KEY_TRANSITION_ACC + " TEXT"
                + ")";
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
 
    void deleteEntireDB(Context context) {
    	// Removes the whole positions database file through the Context, dropping every row at
    	// once, unlike deletePos, which removes one row by id.
    	context.deleteDatabase(DATABASE_NAME);
    	
	}
    /**
     * All CRUD(Create, Read, Update, Delete) Operations
     */
 
    // Adding new Pos
    long addPos(Pos pos) {
        // The Pos id is not written, so each call inserts a new row with an id chosen by SQLite.
        SQLiteDatabase db = this.getWritableDatabase();
 
        ContentValues values = new ContentValues();
        values.put(KEY_NAME, pos.getName());
        values.put(KEY_LAT, pos.getLat()); 
        values.put(KEY_LON, pos.getLon()); 
        values.put(KEY_ACCURACY, pos.getAcc()); 
        values.put(KEY_TRACKING, pos.getTracked()); 
        // The three int fields (data id, previous data id and transition state) are stored as
        // decimal strings to fit the TEXT columns; for example a data id of 7 is stored as "7" and
        // parsed back to 7.
        values.put(KEY_DATA_ID, Integer.toString(pos.getDataId()));
        values.put(KEY_COLOR_INDEX, Integer.toString(pos.getPrevDataId()));
        values.put(KEY_NETWORK, pos.getNetwork());
        values.put(KEY_RESERVED, pos.getUploadToServerTimeStamp());
        values.put(KEY_TRANSITION_BI_DIRECTION, pos.getTransitionBiDir());
        values.put(KEY_TRANSITION_STATE, Integer.toString(pos.getTransitionState()));
        values.put(KEY_TRANSITION_START, pos.getTransitionStartName());
        values.put(KEY_TRANSITION_STOP, pos.getTransitionStopName());
        values.put(KEY_TRANSITION_LAT, pos.getTransitionLat());
        values.put(KEY_TRANSITION_LON, pos.getTransitionLon());
        values.put(KEY_TRANSITION_ACC, pos.getTransitionAcc());
        
        // insert returns -1 if the row could not be written; that value is logged and returned as
        // is.
        long id = db.insert(TABLE_CONTACTS, null, values);
        
        Common.log("Pos DB Add: " + pos.getName() + " id: " + Long.toString(id));
        return id;
    }
 
    // Getting single Pos
    Pos getPos(int id) {
        SQLiteDatabase db =  this.getReadableDatabase();
 
        // The projection lists all seventeen columns in table order, so each index below names the
        // same column as in getAllPos.
        Cursor cursor = db.query(TABLE_CONTACTS, new String[] { KEY_ID,
                KEY_NAME, KEY_LAT, KEY_LON, KEY_ACCURACY, KEY_TRACKING, 
                KEY_DATA_ID, KEY_COLOR_INDEX, KEY_NETWORK, KEY_RESERVED,
                KEY_TRANSITION_BI_DIRECTION, KEY_TRANSITION_STATE, KEY_TRANSITION_START,
                KEY_TRANSITION_STOP, KEY_TRANSITION_LAT, KEY_TRANSITION_LON, KEY_TRANSITION_ACC
	}, KEY_ID + "=?",
                new String[] { String.valueOf(id) }, null, null, null, null);
        // Callers must pass an id that exists: with no matching row the cursor stays before the
        // first row and the getString calls below throw instead of returning null.
        if (cursor != null)
            cursor.moveToFirst();
 
        // Indexes 6, 7 and 11 (data id, previous data id and transition state) are parsed to int;
        // the other text columns go into the constructor unchanged.
        Pos contact = new Pos(
                Integer.parseInt(cursor.getString(0)),  cursor.getString(1), 
                cursor.getString(2), cursor.getString(3), cursor.getString(4), 
                cursor.getString(5), Integer.parseInt(cursor.getString(6)), 
                Integer.parseInt(cursor.getString(7)), cursor.getString(8), 
                cursor.getString(9), cursor.getString(10), 
                Integer.parseInt(cursor.getString(11)), cursor.getString(12), 
                cursor.getString(13),  cursor.getString(14),  
                cursor.getString(15), cursor.getString(16));

        if (cursor != null) {
        	cursor.close();
        }
        // return contact
        return contact;
    }
     
    // Getting All Pos
    public List<Pos> getAllPos() {
        List<Pos> userList = new ArrayList<Pos>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_CONTACTS;
 
        // Reads every row with SELECT * in table order; an empty table fails moveToFirst and
        // returns an empty list.
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
 
        // looping through all rows and adding to list
        if (cursor != null && cursor.moveToFirst()) {
            do {
                Pos user = new Pos();
                user.setID(Integer.parseInt(cursor.getString(0)));
                user.setName(cursor.getString(1));
                user.setLat(cursor.getString(2));
                user.setLon(cursor.getString(3));
                user.setAcc(cursor.getString(4));
                user.setTracked(cursor.getString(5));
                // A null or non-numeric value in any of the three int columns throws
                // NumberFormatException here and aborts the whole list, not just that row.
                user.setDataId(Integer.parseInt(cursor.getString(6)));
                user.setPrevDataId(Integer.parseInt(cursor.getString(7)));
                user.setNetwork(cursor.getString(8));
                user.setUploadToServerTimeStamp(cursor.getString(9));
                user.setTransitionBiDir(cursor.getString(10));
                user.setTransitionState(Integer.parseInt(cursor.getString(11)));
                user.setTransitionStartName(cursor.getString(12));
                user.setTransitionStopName(cursor.getString(13));
                user.setTransitionLat(cursor.getString(14));
                user.setTransitionLon(cursor.getString(15));
                user.setTransitionAcc(cursor.getString(16));
                // Adding pos to list
                
                userList.add(user);
            } while (cursor != null && cursor.moveToNext());
        }
        if (cursor != null) {
        	cursor.close();
        }
        // return userList list
        return userList;
    }
     
    // Updating single Pos
    public int updatePos(Pos pos) {
        // All sixteen non-id columns are rewritten from pos, and the row is matched by
        // pos.getID(); the return value is the number of rows changed, 0 if that id is absent.
        SQLiteDatabase db = this.getWritableDatabase();
 
        ContentValues values = new ContentValues();
        values.put(KEY_NAME, pos.getName());
        values.put(KEY_LAT, pos.getLat());
        values.put(KEY_LON, pos.getLon());
        values.put(KEY_ACCURACY, pos.getAcc());
        values.put(KEY_TRACKING, pos.getTracked());
        values.put(KEY_DATA_ID, Integer.toString(pos.getDataId()));
        values.put(KEY_COLOR_INDEX, Integer.toString(pos.getPrevDataId()));
        values.put(KEY_NETWORK, pos.getNetwork());
        values.put(KEY_RESERVED, pos.getUploadToServerTimeStamp());
        values.put(KEY_TRANSITION_BI_DIRECTION, pos.getTransitionBiDir());
        values.put(KEY_TRANSITION_STATE, Integer.toString(pos.getTransitionState()));
        values.put(KEY_TRANSITION_START, pos.getTransitionStartName());
        values.put(KEY_TRANSITION_STOP, pos.getTransitionStopName());
        values.put(KEY_TRANSITION_LAT, pos.getTransitionLat());
        values.put(KEY_TRANSITION_LON, pos.getTransitionLon());
        values.put(KEY_TRANSITION_ACC, pos.getTransitionAcc());
        
        // The log shows the data id, not the row id that selects the row.
        Common.log("Pos DB Update: " + pos.getName() + " data id: " + pos.getDataId());
        
        int retValue = db.update(TABLE_CONTACTS, values, KEY_ID + " = ?",
                new String[] { String.valueOf(pos.getID()) });
        
        return retValue;
    }
 
    // Deleting single Pos
    public void deletePos(Pos pos) {
        SQLiteDatabase db = this.getWritableDatabase();
        Common.log("Pos DB Delete: " + pos.getName() + " id: " + Long.toString(pos.getID()));
        try {
        	// Any exception is caught and only logged, so the caller cannot tell whether the row
        	// was removed; an absent id deletes nothing.
        	db.delete(TABLE_CONTACTS, KEY_ID + " = ?",
                new String[] { String.valueOf(pos.getID()) });
        } catch (Exception e) {
        	Common.logError("DB Delete");
        }
    }
 
    // Getting Pos Count
    public int getPosCount() {
        // The count comes from the row count of a full SELECT *; cnt stays 0 if getCount throws.
        String countQuery = "SELECT  * FROM " + TABLE_CONTACTS;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        
        int cnt = 0;
        try {
        	cnt = cursor.getCount();
        } catch (Exception e) {}
        if (cursor != null) {
        	cursor.close();
        }
        // return count
        return cnt;
    }
}
