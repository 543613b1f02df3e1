/*
 * Keeps timesheet entries in one SQLite table with an integer id and four text columns, using the
 * platform's SQLiteOpenHelper, which creates the table through onCreate the first time the
 * database is opened. Writes go in as ContentValues built from a Data object's getters. Reads
 * rebuild Data objects from cursor columns by position, so the column order in onCreate, the query
 * projection in get and the setter calls in the list readers must stay in step. The name and date
 * lookups read the whole table and filter in Java. Each method opens the database itself, so no
 * call order is needed beyond constructing with a Context.
 */
package com.mivilia.timesheetgeofence;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class DataBaseHandler extends SQLiteOpenHelper {
	
    // All Static variables - keep the naming
    // Database Version
    private static final int DATABASE_VERSION = 1;
 
    // Database Name
    private static final String DATABASE_NAME = "dataManager";
 
    // Times table name
    private static final String TABLE_CONTACTS = "data";
 
    // Times Table Columns names
    private static final String KEY_ID = "id";
    private static final String KEY_NAME = "name";
    private static final String KEY_START = "start";
    private static final String KEY_STOP = "stop";
    /**
     * The reserved column holds the entry's tracking mode: add and update write it from
     * getTrackingMode, and getAllData reads it back with setTrackingMode.
     */
    private static final String KEY_RESERVED = "reserved";
    
    
    public DataBaseHandler(Context context) {
        // A null cursor factory gives default cursors; raising DATABASE_VERSION is what makes the
        // helper run onUpgrade on an existing database, which drops the table and every stored
        // entry.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
 
    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Declaring id as INTEGER PRIMARY KEY lets SQLite assign it when add leaves it out, and
        // that assigned value is what insert returns.
        String CREATE_CONTACTS_TABLE = "CREATE TABLE " + TABLE_CONTACTS + "("
        	+ KEY_ID + " INTEGER PRIMARY KEY," 
                + KEY_NAME + " TEXT,"
                + KEY_START + " TEXT," 
                + KEY_STOP + " TEXT," 
                + KEY_RESERVED + " TEXT"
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
    	// Removes the whole database file by name through the Context, dropping all entries at
    	// once, unlike delete, which removes a single row.
    	context.deleteDatabase(DATABASE_NAME);
    	
	}
    /**
     * All CRUD(Create, Read, Update, Delete) Operations
     */
 
    // Adding new Data
    long add(Data times) {
        // The Data object's id is never put into the values, so each call inserts a new row with a
        // fresh id whatever times holds.
        SQLiteDatabase db = this.getWritableDatabase();
 
        ContentValues values = new ContentValues();
        values.put(KEY_NAME, times.getName());
        values.put(KEY_START, times.getStart()); 
        values.put(KEY_STOP, times.getStop()); 
        values.put(KEY_RESERVED, times.getTrackingMode()); 
 
        // Inserting Row
        long id = db.insert(TABLE_CONTACTS, null, values);
        
        // insert returns -1 when the row could not be written; that value is logged and returned
        // unchanged, so callers must check for it.
        Common.log("Data DB Add: " + times.getName() + " id: " + Long.toString(id));
        return id;
    }
 
    // Getting single Data
    Data get(int id) {
        SQLiteDatabase db =  this.getReadableDatabase();
 
        // Returns null when no row has this id, as the callers' checks expect.
        Cursor cursor = db.query(TABLE_CONTACTS, new String[] { KEY_ID,
                KEY_NAME, KEY_START, KEY_STOP, KEY_RESERVED }, KEY_ID + "=?",
                new String[] { String.valueOf(id) }, null, null, null, null);
        // An empty result makes moveToFirst return false, which is how an unknown id is detected
        // before any column is read.
        if (cursor != null && !cursor.moveToFirst()) {
            cursor.close();
            return null;
        }
 
        // Columns are read by their position in the projection above (0 id, 1 name, 2 start, 3
        // stop, 4 reserved); the id comes back as text and is parsed to int.
        Data contact = new Data(
        		Integer.parseInt(cursor.getString(0)),
                        cursor.getString(1), cursor.getString(2), 
			cursor.getString(3), cursor.getString(4));
        if (cursor != null) {
        	cursor.close();
        }
        // return contact
        return contact;
    }
     
    // Getting All Data
    public List<Data> getAllData() {
        // SELECT * returns columns in the order declared in onCreate, which the indexes below rely
        // on; with an empty table moveToFirst fails and an empty list is returned.
        List<Data> userList = new ArrayList<Data>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_CONTACTS;
 
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
 
        // looping through all rows and adding to list
        if (cursor != null && cursor.moveToFirst()) {
            do {
                Data user = new Data();
                user.setID(Integer.parseInt(cursor.getString(0)));
                user.setName(cursor.getString(1));
                user.setStart(cursor.getString(2));
                user.setStop(cursor.getString(3));
                user.setTrackingMode(cursor.getString(4));
                // Adding data to list
                
                userList.add(user);
            } while (cursor != null && cursor.moveToNext());
        }
        if (cursor != null) {
        	cursor.close();
        }
        // return userList list
        return userList;
    }
     
    // Getting all Data whose name matches the given position name
    public List<Data> getAllPosData(String pos) {
        // Same full scan as getAllData, but a row is kept only when its name equals pos exactly
        // and case-sensitively; pos must not be null because equals is called on it.
        List<Data> userList = new ArrayList<Data>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_CONTACTS;
 
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
 
        // looping through all rows and adding to list
        if (cursor != null && cursor.moveToFirst()) {
            do {
                Data user = new Data();
                user.setID(Integer.parseInt(cursor.getString(0)));
                user.setName(cursor.getString(1));
                user.setStart(cursor.getString(2));
                user.setStop(cursor.getString(3));
                user.setTrackingMode(cursor.getString(4));
                // Adding data to list
                if (pos.equals(cursor.getString(1)))
                	userList.add(user);
            } while (cursor != null && cursor.moveToNext());
        }
        if (cursor != null) {
        	cursor.close();
        }
        // return userList list
        return userList;
    }
 
    // Updating single Data
    public int update(Data times) {
        // Every column except id is rewritten from times, and the row is chosen by times.getID();
        // the result is the number of rows changed, 0 when no row has that id.
        SQLiteDatabase db = this.getWritableDatabase();
 
        ContentValues values = new ContentValues();
        values.put(KEY_NAME, times.getName());
        values.put(KEY_START, times.getStart());
        values.put(KEY_STOP, times.getStop());
        values.put(KEY_RESERVED, times.getTrackingMode());
 
        Common.log("Data DB Update: " + times.getName() + " id: " + times.getID());
        int retValue = db.update(TABLE_CONTACTS, values, KEY_ID + " = ?",
                new String[] { String.valueOf(times.getID()) });
        return retValue;
    }
 
    
    
    // Deleting single Data
    public void delete(Data times) {
        SQLiteDatabase db = this.getWritableDatabase();
        Common.log("Data DB Delete: " + times.getName() + " id: " + Long.toString(times.getID()));
        try {
        	// Any exception is caught and only logged, so the caller gets no sign of failure; an
        	// id with no row simply deletes nothing.
        	db.delete(TABLE_CONTACTS, KEY_ID + " = ?",
                new String[] { String.valueOf(times.getID()) });
        } catch (Exception e) {
        	Common.logError("DB Delete obj");
        }
    }
    
    public void delete(int index) {
        SQLiteDatabase db = this.getWritableDatabase();
        Common.log("Data DB Delete index: " + Integer.toString(index));
        try {
        	// index is matched against the id column, not against a position in any list.
        	db.delete(TABLE_CONTACTS, KEY_ID + " = ?",
                new String[] { String.valueOf(index) });
        } catch (Exception e) {
        	Common.logError("DB Delete index");
        }
    }
 
    // Getting Data Count
    public int getCount() {
        // The count is taken by fetching every row and asking the cursor how many there are; cnt
        // stays 0 if getCount throws.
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

    
    public List<Long> getDataIdWithDate(String posName, String date) {
    	List<Long> ids = new ArrayList<Long>();
    	// Collects the ids of posName's entries whose start begins with date, walking the list
    	// from last to first, so ids come out in the reverse of getAllPosData's order.
    	List<Data> data = getAllPosData(posName);
    	
    	int cnt = data.size();
    	for (int i = cnt-1; i >=0; i--) {
    		
            // Only the first eight characters of start are compared, so date must be eight
            // characters long to ever match; a start of fourteen characters compares its
            // characters 0 to 7, while one of six makes substring throw
            // StringIndexOutOfBoundsException.
            if(data.get(i).getStart().substring(0,8).equals(date))  {
            	ids.add(data.get(i).mId);
            }
        }
    	
    	return ids;
    }
    
}
