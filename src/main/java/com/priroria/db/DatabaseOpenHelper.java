/*
 * Manages the per-region database files "imhd_<code>.s3db" in the app's database directory. A
 * region's file is made by unzipping a downloaded "imhd_<code>.zip" over it. After that, the
 * favorites table is created, saved favorites are written back, and the sms table and indexes are
 * added. The static path helpers depend on DB_PATH, which the constructor sets, and the
 * no-argument forms depend on Core.regionCode, so both must be set before those helpers are
 * called. existingDatabases caches which region codes have a file; it is filled from disk at
 * construction and extended after each unzip.
 */
package com.priroria.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.priroria.Core;
import com.priroria.Logger;
import com.priroria.Region;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipInputStream;

public class DatabaseOpenHelper extends SQLiteOpenHelper{

	/**
	 * The app's database directory as the Context gives it, set by each helper made.
	 */
	private static String DB_PATH;
	
	/**
	 * With the code "XY", these parts give "imhd_xy.s3db" and "imhd_xy.zip"; each name builder
	 * lowercases the code first.
	 */
	private static String DB_NAME_PREFIX = "imhd_";
	private static String DB_NAME_SUFFIX = ".s3db";
	private static String DB_ZIPPED_SUFFIX = ".zip";
	
	private final Context context;
	
	/**
	 * Favorites held in memory between saveFavourites and restoreFavorites; they start empty, so a
	 * restore without a prior save writes nothing.
	 */
	List<String> favouriteRoutes = new ArrayList<String>();
	List<Integer> favouriteLines = new ArrayList<Integer>();
	List<Integer> favouriteStops = new ArrayList<Integer>();
	
	/**
	 * Holds lowercased codes; checkDbInList compares against this cache, not against the disk.
	 */
	private List<String> existingDatabases = new ArrayList<String>(); 
	
	public DatabaseOpenHelper(final Context context) {
		// The helper's database name is fixed here from Core.regionCode at construction time.
		super(context, getDbName(), null, 1);
		this.context = context;
		// Set before initDatabaseList, which builds file paths from it.
		DB_PATH = context.getDatabasePath(getDbName()).getParent() + File.separator;
		initDatabaseList();
	}
	private void initDatabaseList(){
		this.existingDatabases.clear();
		List<Region> regions = Region.getRegions();
		for(int i=0; i<regions.size(); i++){
			if(checkDatabaseExist(regions.get(i).code)){
				this.existingDatabases.add(regions.get(i).code.toLowerCase());
			}
		}		
	}
	/**
	* Creates database, if the database does not exist in the app's databases folder
	*/
	public void createDatabaseIfMissing() {
		try {
			// Reads the cached list, so a file deleted after construction still counts as present.
			boolean dbExist = checkDbInList(Core.regionCode); 
			if(!dbExist){
				// Opening and closing the helper's database has SQLite create its file in the
				// database directory before unzipDatabase writes the region file there.
				SQLiteDatabase db = this.getReadableDatabase();
				db.close();
				this.unzipDatabase(Core.regionCode);
			}
		}
		catch(Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static boolean checkDatabaseExist(final String regionCode) { 		
		String dbName = getDbWithPath(regionCode);
		File dbFile = new File(dbName);
		return dbFile.exists();
	}

	public boolean checkDbInList(final String regionCode){
		return this.existingDatabases.contains(regionCode.toLowerCase());
	}
	
	public void unzipDatabase(final String regionCode) throws Exception{
		ZipInputStream zis = null;
		BufferedOutputStream bos = null;

		int bufSize = 2048;
		try {
			Logger.d("IMHD", "Unzipping copy started");
			Logger.d("IMHD", "Unzipping newly downloaded database");
			zis = new ZipInputStream(new FileInputStream(DB_PATH + getZippedDbName(regionCode)));
			bos = new BufferedOutputStream(new FileOutputStream(DB_PATH + getDbName(regionCode)), bufSize);
			byte[] buf = new byte[bufSize];
			// Only the first entry is read; any further entries in the archive are ignored.
			zis.getNextEntry(); // get the single file (db)
			
				int count;
				// Copies in chunks of bufSize (2048) bytes: a 5000-byte entry takes reads of 2048,
				// 2048 and 904 bytes before read returns -1.
				while ((count = zis.read(buf, 0, bufSize)) != -1){
					bos.write(buf, 0, count);
				}
				
				// The zip is deleted only after a full copy. If reading throws, the finally block
				// still closes the streams, and both the zip and the cached list stay unchanged.
				File f = new File(DB_PATH + getZippedDbName(regionCode));
				if(f.exists())
					f.delete();
				existingDatabases.add(regionCode.toLowerCase());
				Logger.d("IMHD", "db copy finished");
		}
		finally{
			if(zis != null){
				try{
					zis.close();
				}
				catch(IOException e){
					Logger.e("IMHD", "Exception while closing ZipInputStream", e);
				}
			}
			if(bos != null){
				try{
					bos.flush();
					bos.close();
				}
				catch(IOException e){
					Logger.e("IMHD", "Exception while closing ByteOutputStream", e);
				}
			}
		}
		// Must come before the steps below, which open the file through getDbWithPath() and so
		// through Core.regionCode.
		Core.regionCode = regionCode;
		// The table must exist before restoreFavorites inserts route ids into it. CREATE TABLE has
		// no IF NOT EXISTS, so it throws if the unzipped file already has favorite_routes.
		createFavoriteRoutesTable();
		restoreFavorites();
		createSMSTable();
		createIndexes();
	}
	private void createFavoriteRoutesTable(){
		SQLiteDatabase db = SQLiteDatabase.openDatabase(getDbWithPath(), null, SQLiteDatabase.OPEN_READWRITE);
		Logger.d("IMHD", "Creating favorite table start");
		db.execSQL("CREATE TABLE favorite_routes (id VARCHAR(1000) PRIMARY KEY)");
		db.close();
	}
	private void createSMSTable(){
		SQLiteDatabase db = SQLiteDatabase.openDatabase(getDbWithPath(), null, SQLiteDatabase.OPEN_READWRITE);
		Logger.d("IMHD", "Creating sms table start");
		db.execSQL("CREATE TABLE IF NOT EXISTS 'sms' ('region_name' VARCHAR NOT NULL , 'region_code' INTEGER NOT NULL , 'type_message' VARCHAR NOT NULL , 'send_to' INTEGER NOT NULL , 'price' FLOAT NOT NULL , 'language_code' VARCHAR NOT NULL , 'sms_text' VARCHAR NOT NULL )");
		db.close();
	}
	private void createIndexes(){
		Date d = new Date();
		Logger.d("IMHD", "Creating indexes - start");
		SQLiteDatabase db = SQLiteDatabase.openDatabase(getDbWithPath(), null, SQLiteDatabase.OPEN_READWRITE);
		
		// None of these statements has IF NOT EXISTS, so running them on a file that already
		// carries one of these indexes makes execSQL throw.
		db.execSQL("CREATE INDEX idx_municipalities_id_region ON municipalities (id_region ASC);");
		
		db.execSQL("CREATE INDEX idx_stops_id_region ON stops (id_region ASC);");
		db.execSQL("CREATE INDEX idx_stops_id_municipality ON stops (id_municipality ASC);");
		
		db.execSQL("CREATE INDEX idx_pickup_points_id_stop ON pickup_points (id_stop ASC);");
		
		db.execSQL("CREATE INDEX idx_zone_pickup_point_id_zone ON zone_pickup_point (id_zone ASC);");
		db.execSQL("CREATE INDEX idx_zone_pickup_point_id_pickup_point ON zone_pickup_point (id_pickup_point ASC);");
		
		db.execSQL("CREATE UNIQUE INDEX idx_poi_categories_code ON poi_categories (code ASC);");
		
		db.execSQL("CREATE INDEX idx_pois_id_poi_category ON pois (id_poi_category ASC);");
		db.execSQL("CREATE INDEX idx_pois_id_region ON pois (id_region ASC);");
		
		db.execSQL("CREATE INDEX idx_lines_type ON lines (type ASC);");
		db.execSQL("CREATE INDEX idx_line_direction_id_line ON line_direction (id_line ASC);");
		
		db.execSQL("CREATE INDEX idx_line_variant_id_line_direction ON line_variant (id_line_direction ASC);");
		
		db.execSQL("CREATE INDEX idx_timetable_id_pickup_point ON timetable (id_pickup_point ASC);");
		db.execSQL("CREATE INDEX idx_timetable_id_zone_pickup_point ON timetable (id_zone_pickup_point ASC);");
		db.execSQL("CREATE INDEX idx_timetable_id_line_variant ON timetable (id_line_variant ASC);");
		
		db.execSQL("CREATE INDEX idx_calendar_id_region ON calendar (id_region ASC);");
		
		db.execSQL("CREATE INDEX idx_poi_stop_id_poi ON poi_stop (id_poi ASC);");
		db.execSQL("CREATE INDEX idx_poi_stop_id_stop ON poi_stop (id_stop ASC);");
		
		db.execSQL("CREATE INDEX idx_line_variant_comments_id_line_variant ON line_variant_comments (id_line_variant ASC);");
		db.execSQL("CREATE INDEX idx_line_stops_id_line_direction ON line_stops (id_line_direction ASC);");
		db.execSQL("CREATE INDEX idx_line_stops_id_pickup_point ON line_stops (id_pickup_point ASC);");
		
		db.execSQL("CREATE INDEX idx_lines_municipalities_id_line ON lines_municipalities (id_line ASC);");
		db.execSQL("CREATE INDEX idx_lines_municipalities_id_municipality ON lines_municipalities (id_municipality ASC);");
		db.close();
		// Integer division gives whole seconds: 2500 ms logs 2.
		Logger.d("IMHD", "Creating indexes - finished in "+(System.currentTimeMillis()-d.getTime())/1000);
	}
	
	/**
	 * Uses Core.regionCode at call time, so the same call names a different file once the region
	 * changes.
	 */
	public static String getDbWithPath() {
		return DB_PATH + getDbName();
	}

	public static String getDbWithPath(final String regionCode){
		return DB_PATH + DB_NAME_PREFIX + regionCode.toLowerCase() + DB_NAME_SUFFIX;
	}
	
	public static String getDbName() {
		return DB_NAME_PREFIX + Core.regionCode.toLowerCase() + DB_NAME_SUFFIX;
	}

	public static String getDbName(final String regionCode){
		return DB_NAME_PREFIX + regionCode.toLowerCase() + DB_NAME_SUFFIX;
	}
	
	public static String getZippedDbName(final String regionCode){
		return DB_NAME_PREFIX + regionCode.toLowerCase() + DB_ZIPPED_SUFFIX;
	}
	
	/**
	 * Left empty: the schema comes from the unzipped file, plus the tables and indexes made after
	 * unzipping.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}

	public void saveFavourites(List<String> favouriteRoutes, List<Integer> favouriteLines, List<Integer> favouriteStops){
		// Stores the given list references, not copies, so later changes by the caller show up in
		// restoreFavorites.
		this.favouriteLines = favouriteLines;
		this.favouriteRoutes = favouriteRoutes;
		this.favouriteStops = favouriteStops;
	}
	/**
	 * Runs on a freshly unzipped file. Ids are marked favorite=1 in lines and stops, which matches
	 * no row if an id is absent, and each route id is inserted with a bound argument. A duplicate
	 * route id breaks the primary key and makes execSQL throw.
	 */
	public void restoreFavorites(){
		SQLiteDatabase db = SQLiteDatabase.openDatabase(getDbWithPath(), null, SQLiteDatabase.OPEN_READWRITE);
		for(Integer id: this.favouriteLines){
			db.execSQL("UPDATE lines set favorite=1 where id="+id);
		}
		for(Integer id: this.favouriteStops){
			db.execSQL("UPDATE stops set favorite=1 where id="+id);
		}
		for(String id: this.favouriteRoutes){
			db.execSQL("insert into favorite_routes (id) VALUES (?)", new Object[]{id});
		}
		db.close();
	}
}
