/*
 * Keeps backup records in the backups table of backup.db, schema version 1, keyed by package_name
 * so that each package has at most one row. update and insert both map an entry through values;
 * update reports false when no row matches, which is the case insert covers.
 */
package com.gmail.heagoo.permlistutil.backup;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Records the backed-up APKs, one row per package.
 */
public final class BackupDatabase extends SQLiteOpenHelper {

	static final String TABLE = "backups";

	public BackupDatabase(Context context) {
		super(context, "backup.db", null, 1);
	}

	@Override
	public final void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE
				+ " (package_name TEXT PRIMARY KEY, apk_path TEXT, time TEXT)");
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Updates the package's row; false when it has none.
	 */
	public final boolean update(BackupEntry entry) {
		return getWritableDatabase().update(TABLE, values(entry), "package_name = ?",
				new String[]{entry.packageName}) > 0;
	}

	public final void insert(BackupEntry entry) {
		// With an existing package_name, the primary key rejects the row, and
		// SQLiteDatabase.insert then returns -1 rather than throwing.
		getWritableDatabase().insert(TABLE, null, values(entry));
	}

	private static ContentValues values(BackupEntry entry) {
		ContentValues values = new ContentValues();
		values.put("package_name", entry.packageName);
		values.put("apk_path", entry.apkPath);
		values.put("time", entry.time);
		return values;
	}
}
