package com.lormeno.twintv.data2.handlers;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Singleton helper for the EPG database. The schema callbacks are empty, so the epg table comes
 * from copied or attached files, not from onCreate.
 */
public final class EpgDatabaseHelper extends SQLiteOpenHelper {

	// The Android's default system path of your application database.
	public static String databasePath = "twintv_db";
	public static final int VERSION = 1;
	public static final String DB_NAME = "twintv_db";
	private boolean dataInvalid = false;
	private Context context;
	private static EpgDatabaseHelper instance = null;

	private EpgDatabaseHelper(Context context) {
		super(context, DB_NAME, null, VERSION);
		this.context = context;
		// The static path is overwritten with the absolute location on first construction;
		// copyDatabase writes to it.
		databasePath = context.getDatabasePath(DB_NAME).getAbsolutePath();
		try {
			// Errors from the check are printed, not thrown, so getInstance still returns a
			// helper.
			checkDatabase();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static synchronized EpgDatabaseHelper getInstance(Context context)
	{
		if(instance == null) {
			instance = new EpgDatabaseHelper(context);
		}
		return instance;
	}
	

	/**
	 * Overwrites the database file byte for byte with the file at dbPath; an IOException is
	 * swallowed, so the caller cannot see a failed copy.
	 */
	public final synchronized void copyDatabase(String dbPath) {
		// the open database is closed first, so the next open reads the copied file
		close();
		InputStream mInput = null;
		OutputStream mOutput = null;
		try {
			mInput = new FileInputStream(new File(dbPath));
			// Path to the just created empty db
			String outFileName = databasePath;

			// Open the empty db as the output stream
			mOutput = new FileOutputStream(outFileName);

			// transfer bytes from the inputfile to the outputfile
			byte[] mBuffer = new byte[1024];
			int mLength;
			while ((mLength = mInput.read(mBuffer)) > 0) {
				mOutput.write(mBuffer, 0, mLength);
			}

			// Close the streams
			mOutput.flush();
			mOutput.close();
			mInput.close();

		} catch (IOException e) {
		} finally {
			try {
				if (mOutput != null) mOutput.close();
			} catch (IOException e) {
			}
			try {
				if (mInput != null) mInput.close();
			} catch (IOException e) {
			}
		}
	}

	// Used for incremental EPG loading
	public final boolean mergeEpgFrom(String dbPath)
	{
		boolean success = true;
		SQLiteDatabase db = this.getWritableDatabase();

		synchronized (GuideCompilerHandler.dbLock)
		{
			try
			{
				// ATTACH runs before beginTransaction and DETACH after endTransaction, because
				// SQLite refuses both inside a transaction.
				db.execSQL("ATTACH DATABASE ? AS newDB", new Object[] { dbPath });
				db.beginTransaction();

				// The range comes from the incoming file: the earliest start and the latest start
				// plus its duration. The channel id comes from the earliest row only.
				Cursor startCursor = db.rawQuery("SELECT newDB.epg.start,csi FROM newDB.epg ORDER BY newDB.epg.start ASC LIMIT 1", null);
				Cursor endCursor = db.rawQuery("SELECT newDB.epg.start, newDB.epg.duration FROM newDB.epg ORDER BY newDB.epg.start DESC LIMIT 1", null);
				if (startCursor != null && endCursor != null && startCursor.moveToFirst() && endCursor.moveToFirst()) {
					long startTime = startCursor.getLong(0);		
					long endTime = endCursor.getLong(0) + 60 * endCursor.getLong(1); 
					int csi = startCursor.getInt(1);

					startCursor.close();
					endCursor.close();
					
					// CHANNEL removes every existing row of that channel. CHANNEL_DAY removes
					// only that channel's rows overlapping the range. DAY removes
					// overlapping rows on all channels. An existing row ends at start +
					// 60*duration, so start 1000 with duration 10 ends at 1600 and is removed for
					// a range of 1500 to 2000.
					switch (GuideCompilerHandler.epgMode) {
					case EpgDeleteMode.CHANNEL:
						db.execSQL("DELETE FROM epg WHERE csi = " + csi);
						break;
					case EpgDeleteMode.CHANNEL_DAY:
						db.execSQL("DELETE FROM epg WHERE csi = " + csi + 
								" AND (start <= " + startTime + " AND (start + (60*duration)) >= " + startTime +
								" OR start <= " + endTime   + " AND (start + (60*duration)) >= " + endTime +
								" OR start >= " + startTime + " AND (start + (60*duration)) <= " + endTime + ")");
						break;
					case EpgDeleteMode.DAY:
						db.execSQL("DELETE FROM epg WHERE (start <= " + startTime + " AND (start + (60*duration)) >= " + startTime +
								" OR start <= " + endTime   + " AND (start + (60*duration)) >= " + endTime +
								" OR start >= " + startTime + " AND (start + (60*duration)) <= " + endTime + ")");
						break;
					}
				} else {
					if (startCursor != null) startCursor.close();
					if (endCursor != null) endCursor.close();
				}
				// Rows whose keys already exist are kept, not replaced. This also runs when the
				// incoming table is empty.
				db.execSQL("INSERT OR IGNORE INTO main.epg SELECT * FROM newDB.epg");
				db.setTransactionSuccessful();
			}
			catch (Exception e)
			{
				success = false;
				e.printStackTrace();
			}
			finally
			{
				try
				{
					// Rolls back unless setTransactionSuccessful was reached.
					db.endTransaction();
					db.execSQL("DETACH DATABASE newDB");
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	
		// The source file is deleted whether or not the merge succeeded.
		File file = new File(dbPath);
		file.delete();

		return success;
	}

	
	/**
	 * Check if the database already exists and holds a readable epg table;
	 * creates the database if it doesn't exist.
	 */
	private synchronized void checkDatabase() {
		// If the file exists, a failing test query marks the data invalid and clears the guide's
		// loaded flag. If it does not exist, opening the database creates an empty one.
		File dbFile = new File(databasePath);
		if (dbFile.exists()) {
			this.dataInvalid = false;
			String testQuery = "select * from epg LIMIT 1";
			// make a simple test query to see if the database is valid
			try {
				SQLiteDatabase checkDB = this.getReadableDatabase();
				if (checkDB != null && checkDB.isOpen()) {
					Cursor testCursor = checkDB.rawQuery(testQuery, null);
					testCursor.close();
				}
			} catch (Exception e) {
				this.dataInvalid = true;
				GuideCompilerHandler.getInstance().clearEpgDataLoaded();
			}
			return;
		}
		getReadableDatabase();
	}

	public final boolean isDataInvalid() {
		return this.dataInvalid;
	}
	
	public final void resetDataInvalid() {
		this.dataInvalid = false;
	}

	@Override
	public final void onCreate(SQLiteDatabase db) {

	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	@Override
	public final void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
	
	// Drops the complete epg table.
	public final synchronized void clearEpg() {
		SQLiteDatabase db = this.getWritableDatabase();
		synchronized (GuideCompilerHandler.dbLock) {
			try { 
				db.execSQL("DROP TABLE IF EXISTS epg"); 
				  	} catch (Exception ex) { 
					  ex.printStackTrace();
				  }
		}
	}

	@Override
	public final SQLiteDatabase getWritableDatabase() {
		return super.getWritableDatabase();
	}

	@Override
	public final SQLiteDatabase getReadableDatabase() {
		return super.getReadableDatabase();
	}

	@Override
	public final synchronized void close() {
		super.close();
	}

	@Override
	public final void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
	}

	@Override
	public final void onConfigure(SQLiteDatabase db) {
		super.onConfigure(db);
	}
}
