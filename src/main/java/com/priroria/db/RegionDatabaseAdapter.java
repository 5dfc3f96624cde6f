/*
 * Keeps a local table of regions in "regions.db", one row per region code, holding colours,
 * version numbers and an update timestamp taken from JSON objects. insertRegion adds or replaces
 * whole rows, updateRegion changes only the timestamp, and getRegionUpdateByCode and getColor read
 * single values back.
 */
package com.priroria.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.priroria.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class RegionDatabaseAdapter extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "regions.db";
    /**
     * Raising this number makes onUpgrade drop and recreate the table, losing every stored region.
     */
    private static final int DATABASE_VERSION = 2;
    private static final String TABLE_NAME = "regions";
    private static final String DATABASE_CREATE = "CREATE TABLE `regions` (" +
           "`city_code` VARCHAR NOT NULL ," +
           "`name` VARCHAR KEY NOT NULL ," +
           "`code` VARCHAR PRIMARY KEY NOT NULL ," +
           "`version` INTEGER NOT NULL  DEFAULT 0," +
           "`darkcolor` VARCHAR DEFAULT '' ," +
           "`frontcolor` VARCHAR DEFAULT '' ," +
           "`backcolor` VARCHAR DEFAULT '' ," +
           "`subversion` INTEGER NOT NULL  DEFAULT 0," +
           "`update` TIMESTAMP DEFAULT NULL )";

    public RegionDatabaseAdapter(final Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // Opens the writable database once, so onCreate or onUpgrade runs at construction rather
        // than on first use.
        getWritableDatabase();
    }

    public Long getRegionUpdateByCode(final String regionCode) {
    	
    	SQLiteDatabase db = getReadableDatabase();
        // The code is lowercased here, so only rows stored with a lowercase code match; no row, or
        // a NULL value, gives null.
        Cursor cur = db.rawQuery("SELECT `update` FROM " + TABLE_NAME + " WHERE code = ?", new String[]{regionCode.toLowerCase()});
        Long update = null;
        if(cur.moveToNext() && !cur.isNull(0)) {
        	update = cur.getLong(0);
        }
        cur.close();
        return update;
    }
        
    public void insertRegion(final JSONObject region) throws JSONException {
    	
    	SQLiteDatabase db = getWritableDatabase();
        // `update` is quoted because UPDATE is an SQL keyword, and OR REPLACE replaces any row
        // with the same code primary key. Each key is read with getString, which throws
        // JSONException if the key is missing.
        String query = "INSERT OR REPLACE INTO regions (city_code, name, code, version, subversion, darkcolor, frontcolor, backcolor, `update`) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?)";
        db.execSQL(query, new Object[]{region.getString("city_code"), region.getString("name"), region.getString("code"), region.getString("version"), region.getString("subversion"), region.getString("darkcolor"), region.getString("frontcolor"), region.getString("backcolor"), region.getString("update")});
        
    }
    
    public void updateRegion(final JSONObject region) throws JSONException {
    	
    	SQLiteDatabase db = getWritableDatabase();
        // Changes only the timestamp; a code with no row updates nothing.
        String query = "UPDATE regions set `update` = ? WHERE code = ?";
        db.execSQL(query, new Object[]{region.getString("update"), region.getString("code")});
        
    }

	public void onCreate(final SQLiteDatabase database) {
        Logger.d("RegionDatabaseAdapter", "Creating region table");
        database.execSQL(DATABASE_CREATE);
    }
	
    public void onUpgrade(final SQLiteDatabase database, final int oldVersion, final int newVersion) {
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        Logger.d("RegionDatabaseAdapter", "Deleting region table");
        onCreate(database);
    }
    
    public String getColor(final String color, final String regionCode) {
    	SQLiteDatabase db = getReadableDatabase();
        // The column name goes into the SQL as given, and the code is not lowercased here; no row,
        // or a NULL value, returns "".
        Cursor cur = db.rawQuery("SELECT " + color + " FROM " + TABLE_NAME + " WHERE " + "code = ?", new String[]{String.valueOf(regionCode)});
        String result = "";
		if (cur.moveToNext() && !cur.isNull(0)) {
			result = cur.getString(0);
		}
        cur.close();
        return result;
    }
}
