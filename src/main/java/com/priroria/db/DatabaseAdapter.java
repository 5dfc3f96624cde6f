/*
 * Gives the whole process one entry point to the region database: the first getInstance call
 * creates the single instance and a shared DatabaseOpenHelper, and the static methods forward to
 * that helper. Any static call that uses dbHelper needs getInstance to have run first, since
 * dbHelper is null until then.
 */
package com.priroria.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.priroria.Logger;

import java.util.List;

public class DatabaseAdapter { 

	private static DatabaseOpenHelper dbHelper;
	private static DatabaseAdapter instance = null;

	private DatabaseAdapter(){};

	/**
	 * Only the first Context is used; later calls return the existing instance and ignore their
	 * argument.
	 */
	public static DatabaseAdapter getInstance(Context context){
		if (instance == null){
			Logger.d("IMHD", "opening db");
			long t = System.currentTimeMillis();
			instance = new DatabaseAdapter();
			dbHelper = new DatabaseOpenHelper(context);
			Logger.d("IMHD", "db opened in time="+(System.currentTimeMillis()-t));
		}
		return instance;
	}
	public static void createDatabaseIfMissing(){
		dbHelper.createDatabaseIfMissing();
	}
	public static void unzipDatabase( final String regionCode){
		try{
			dbHelper.unzipDatabase(regionCode);
		}
		catch(Exception e){
			Logger.e("IMHD", "Exception in unzipDatabase()", e);
			// Checked failures from the helper are logged, then rethrown unchecked, so callers
			// need no throws clause.
			throw new RuntimeException(e);
		}
	}
	public SQLiteDatabase openDb(){
		// Each call opens a new handle on the file for the current Core.regionCode; the caller
		// owns that handle and must close it.
		return SQLiteDatabase.openDatabase(DatabaseOpenHelper.getDbWithPath(), null, SQLiteDatabase.OPEN_READONLY);
	}
	public SQLiteDatabase openDbForWrite(){
		return SQLiteDatabase.openDatabase(DatabaseOpenHelper.getDbWithPath(), null, SQLiteDatabase.OPEN_READWRITE);
	}
	public static SQLiteDatabase openDb(final Context context){
		return getInstance(context).openDb();
	}
	public static SQLiteDatabase openDbForWrite(final Context context){
		return getInstance(context).openDbForWrite();
	}
	public DatabaseOpenHelper getHelper() {
		return dbHelper;
	}
	public void saveFavourites(List<String> favouriteRoutes, List<Integer> favouriteLines, List<Integer> favouriteStops){
		dbHelper.saveFavourites(favouriteRoutes, favouriteLines, favouriteStops);
	}
}
