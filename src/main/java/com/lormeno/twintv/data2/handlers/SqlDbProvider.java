package com.lormeno.twintv.data2.handlers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class SqlDbProvider extends ContentProvider
{
	public static Uri contentUri = null;
	private SQLiteDatabase database;
	/**
	 * Latches after the first failed query, so clearEpgDataLoaded is called at most once per
	 * provider instance.
	 */
	private boolean errorReported = false;

	@Override
	public boolean onCreate()
	{
		contentUri = Uri.parse("content://" + getContext().getPackageName() + ".sqldbprovider/sqlcursor");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		Cursor cursor = null;
		try
		{
			// The database is opened lazily, and only once the helper stops reporting invalid
			// data. Until then query returns null. A copied guide closes it: it is opened again.
			if ((this.database == null || !this.database.isOpen()) && (!EpgDatabaseHelper.getInstance(getContext().getApplicationContext()).isDataInvalid())) {
				this.database = EpgDatabaseHelper.getInstance(getContext().getApplicationContext()).getWritableDatabase();
			}
			synchronized (GuideCompilerHandler.dbLock)
			{
				if (this.database != null)
				{
					this.database.isOpen();
					cursor = this.database.query("epg", projection, selection, selectionArgs, null, null, sortOrder);
				}
			}
		}
		catch (Exception e)
		{
			// report a broken EPG database only once
			if (!this.errorReported)
			{
				this.errorReported = true;
				GuideCompilerHandler.getInstance().clearEpgDataLoaded();
			}
		}

		return cursor;
	}

	@Override
	public String getType(Uri uri)
	{
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		// Opens the database the same lazy way as query, but without the lock; while the data is
		// invalid, nothing is inserted and null is returned.
		if ((this.database == null || !this.database.isOpen()) && (!EpgDatabaseHelper.getInstance(getContext().getApplicationContext()).isDataInvalid())) {
			this.database = EpgDatabaseHelper.getInstance(getContext().getApplicationContext()).getWritableDatabase();
		}
		if (this.database == null) {
			return null;
		}
		// A row that conflicts with an existing one is skipped instead of replacing it, and no row
		// Uri is returned either way.
		this.database.insertWithOnConflict("epg", null, values, SQLiteDatabase.CONFLICT_IGNORE);
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		return 0;
	}

	@Override
	public int bulkInsert(Uri uri, ContentValues[] values)
	{
		// The inherited bulkInsert calls insert once for each row.
		return super.bulkInsert(uri, values);
	}

	@Override
	public void shutdown()
	{
		super.shutdown();
	}
}
