/*
 * Wraps one SQLite database for the app's tests, audio, cache and notification tables, built on
 * AppData. getInstance creates a single shared DBHelper and opens it; every other method then runs
 * against the db handle that open() sets. Most methods build ContentValues or bound "?" arguments
 * and call the SQLiteDatabase query, insert, update or delete methods directly. The private
 * getFullCount counts matching rows and backs the insert-if-absent and cache upsert paths. Many
 * write methods catch exceptions and only log them, so callers get no error signal from those
 * methods.
 */
package com.raldanix.android.raldanix.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.raldanix.android.raldanix.barCodeScanDetail.AudioDetailHandler;
import com.raldanix.android.raldanix.utils.CommonUtilities;

import java.util.ArrayList;
import java.util.List;

public class DBHelper {
	private final Context context;
	/**
	 * Opener passed to AppData with the file name "classroom_prog.db" and version 13; open() asks
	 * it for the db handle.
	 */
	private final AppData dbHelper;
	/**
	 * Set only by open(); stays null until then, so calls on an instance that was never opened
	 * fail on this field.
	 */
	private SQLiteDatabase db;
	/**
	 * Shared result slot written by getFullCount and returned from it; every instance and every
	 * call share this one value.
	 */
	public static int no;
	public static int recordCount;
	public static DBHelper dbhelper;

	/**
	 * Lazily builds the shared instance and opens it once. dbhelper is assigned before open()
	 * runs, so if open() throws IllegalStateException the same instance is still returned now and
	 * on later calls.
	 */
	public static DBHelper getInstance(Context context) {
		try {
			if (null == dbhelper) {
				dbhelper = new DBHelper(context);
				dbhelper.open();
			}
		} catch (IllegalStateException e) {
		}
		return dbhelper;
	}

	public DBHelper(Context context) {
		this.context = context;
		dbHelper = new AppData(this.context, "classroom_prog.db", null, 13);
	}

	public void close() {
		if (db.isOpen()) {
			db.close();
		}
	}

	/**
	 * Reports false both when the handle is closed and when the isOpen call throws, for example
	 * while db is still null.
	 */
	public boolean dbOpenCheck() {
		boolean result = true;
		try {
			result = db.isOpen();
		} catch (Exception e) {
			result = false;
		}

		return result;
	}

	/**
	 * Uses LIKE on Notifications.date, so creteria may hold % or _ patterns; "abc%" removes every
	 * row whose date starts with "abc".
	 */
	public void deleteRecords(String creteria) {
		db.delete("Notifications", "date like ?", new String[] { creteria });
	}

	public void deleteRecords(String table, String whereClause,
			String[] whereArgs) {
		db.delete(table, whereClause, whereArgs);
	}

	public void insertTestDetails(String user_id, String test_id,
			int section_no, String ques_type, String question_id,
			String answer_given, String correct, int result, int time) {
		ContentValues values = new ContentValues();
		values.put("user_id", user_id);
		values.put("test_id", test_id);
		values.put("section_no", section_no);
		values.put("ques_type", ques_type);
		values.put("question_id", question_id);
		values.put("answer_given", answer_given);
		values.put("correct", correct);
		values.put("result", result);
		values.put("time", time);
		db.insert("test_details", null, values);
	}

	/**
	 * Returns the number of Notifications rows removed, because a null where clause deletes every
	 * row.
	 */
	public int deleteAll() {
		return db.delete("Notifications", null, null);
	}

	/**
	 * Same delete as deleteRecords(table, ...), but any exception is caught and logged instead of
	 * reaching the caller.
	 */
	public void deleteTable(String table, String where, String[] bindList) {
		try {
			db.delete(table, where, bindList);
		} catch (Exception e) {
			CommonUtilities._Log(CommonUtilities.logs.e, "Error",
					Log.getStackTraceString(e));
		}
	}

	public Cursor getCursorValues(String table, String[] columns,
			String selection, String orderBy) {
		return db.query(false, table, columns, selection, null, null, null,
				orderBy, null);
	}

	public int getFullCount(String table, String where) {
		return getFullCount(table, where, null);
	}

	/**
	 * Counts rows by running a full SELECT with all columns and reading the cursor's row count.
	 * The result is stored in the static field no before it is returned. For example, three
	 * matching rows give no = 3 and a return of 3.
	 */
	private int getFullCount(String table, String where, String[] whereArgs) {

		CommonUtilities._Log(CommonUtilities.logs.e, "getFullCount", "table="
				+ table + " where=" + where);
		Cursor c = db.query(false, table, null, where, whereArgs, null, null,
				null, null);
		if (c != null) {
			try {
				c.moveToFirst();
				no = c.getCount();
				CommonUtilities._Log(CommonUtilities.logs.e, "getFullCount",
						"no=" + no);
				c.close();
			} finally {
				c.close();
			}
		}
		c.close();
		return no;
	}

	public Cursor getTableRecords(String table, String[] columns,
			String selection, String orderBy) {
		return db.query(false, table, columns, selection, null, null, null,
				orderBy, null);
	}

	/**
	 * orderByCol is passed as the WHERE selection and groupBy as the ORDER BY clause. The method
	 * returns null when no row matches, otherwise one Integer per row in cursor order.
	 */
	public Integer[] getValuesInt(boolean distinct, String tableName,
			String col_name, String orderByCol, String groupBy) {
		ArrayList vals = new ArrayList();
		Cursor cur = null;

		try {
			cur = db.query(distinct, tableName, new String[] { col_name }, // Which
																			// columns
																			// to
																			// return
					orderByCol, // selection
					null, // selectionArgs
					null, // groupBy
					null, // having
					groupBy, // orderBy
					null);

			if (!cur.moveToFirst()) {
				return null;
			}

			do {
				Object tmp = null;
				tmp = cur.getInt(cur.getColumnIndex(col_name));
				vals.add(tmp);
			} while (cur.moveToNext());

			return (Integer[]) vals.toArray(new Integer[cur.getCount()]);
		} finally {
			cur.close();
		}
	}

	/**
	 * Rows are ordered by "id", so this returns the first column value of the lowest-id matching
	 * row. It returns null when nothing matches.
	 */
	public String getValue(String tableName, String colName, String selection) {
		Cursor cursor = db.query(false, tableName, new String[] { colName },
				selection, null, null, null, "id", null);
		try {
			if (!cursor.moveToFirst()) {
				return null;
			}

			return cursor.getString(0);
		} finally {
			cursor.close();
		}
	}

	/**
	 * Same argument mapping as getValuesInt: orderByCol becomes the selection and groupBy the
	 * ORDER BY. Column values are read as strings, and null is returned for an empty result.
	 */
	public String[] getValues(boolean distinct, String tableName,
			String col_name, String orderByCol, String groupBy) {
		ArrayList vals = new ArrayList();
		Cursor cur = null;

		try {
			cur = db.query(distinct, tableName, new String[] { col_name }, // Which
																			// columns
																			// to
																			// return
					orderByCol, // selection
					null, // selectionArgs
					null, // groupBy
					null, // having
					groupBy, // orderBy
					null);

			if (!cur.moveToFirst()) {
				return null;
			}

			do {
				Object tmp = null;
				tmp = cur.getString(cur.getColumnIndex(col_name));
				vals.add(tmp);
			} while (cur.moveToNext());

			return (String[]) vals.toArray(new String[cur.getCount()]);
		} finally {
			cur.close();
		}
	}

	/**
	 * Returns the new row id. SQLiteDatabase.insert itself returns -1 on a failed insert, and an
	 * exception here yields 0.
	 */
	public long insertContentVals(String table, ContentValues initialValues) {
		try {
			return db.insert(table, null, initialValues);
		} catch (Exception e) {
			CommonUtilities._Log(CommonUtilities.logs.e, "Error",
					Log.getStackTraceString(e));
			return 0;
		}
	}

	public void insertInTableViaArray(String tableName, String[] coloumnList,
			String[] valueList) {
		try {
			// pair each column with the value at the same index
			ContentValues values = new ContentValues();
			// coloumnList drives the loop, so extra entries in valueList are ignored. A shorter
			// valueList throws inside the try; it is logged and nothing is inserted.
			for (int i = 0; i < coloumnList.length; i++) {
				values.put(coloumnList[i], valueList[i]);
			}
			db.insert(tableName, null, values);
		} catch (Exception ex) {
			ex.printStackTrace();
			CommonUtilities._Log(CommonUtilities.logs.e, "Error",
					Log.getStackTraceString(ex));

		}
	}

	/**
	 * Prefers a writable handle; if that attempt throws, it falls back to a read-only one, after
	 * which write methods fail.
	 */
	public void open() throws SQLiteException {
		try {
			db = dbHelper.getWritableDatabase();
		} catch (Exception e) {
			db = dbHelper.getReadableDatabase();
		}
	}

	public int updateRecords(String table, ContentValues newValues,
			String creteria, String[] args) {
		return db.update(table, newValues, creteria, args);
	}

	/**
	 * Inserts one test_json row with no duplicate check. Any failure is swallowed silently,
	 * without a log entry.
	 */
	public void insertTestJson(String user_id, String main_cat_id,
			String test_id, String jsonString, int isMock, int language,
			String test_name, int totalquestions, String timePicked,
			long timeToResumeTest, int testStarted) {
		try {
			ContentValues cv;
			cv = new ContentValues();
			cv.put("test_id", test_id);
			cv.put("user_id", user_id);
			cv.put("main_cat_id", main_cat_id);
			cv.put("Jsonstring", jsonString);
			cv.put("isMock", isMock);
			cv.put("language", language);
			cv.put("test_name", test_name);
			cv.put("totalquestions", totalquestions);
			cv.put("time", timePicked);
			cv.put("time_to_resume_test", timeToResumeTest);
			cv.put("test_started", testStarted);
			db.insert("test_json", null, cv);
		} catch (Exception ex) {
		}
	}

	public int updateDTFlag(String table, ContentValues newValues,
			String creteria, String[] args) {
		return db.update(table, newValues, creteria, args);
	}

	/**
	 * Reads the table named ttakenId, which is separate from the ttaken_table used by
	 * insertTtaken. It returns true only when count(*) is above zero and false on any error.
	 */
	public boolean isTTakenIdExists(String test_id, String user_id) {

		try {
			String query = "select count(*) from ttakenId where test_id=? and user_id=?;";
			Cursor c = db.rawQuery(query, new String[] { test_id, user_id });
			try {
				if (c.moveToFirst()) {
					if (c.getInt(0) > 0) {
						return true;
					}
				}
			} finally {
				c.close();
			}
		} catch (Exception e) {
			CommonUtilities._Log(CommonUtilities.logs.e, "Error",
					Log.getStackTraceString(e));
		}
		return false;
	}

	public void insertTTaken(String test_id, String ttakenId, String user_id) {
		try {
			ContentValues cv;
			cv = new ContentValues();
			cv.put("test_id", test_id);
			cv.put("ttakenId", ttakenId);
			cv.put("user_id", user_id);
			db.insert("ttakenId", null, cv);
		} catch (Exception e) {
			CommonUtilities._Log(CommonUtilities.logs.e, "Error",
					Log.getStackTraceString(e));
		}

	}

	/**
	 * Returns the ttakenId of the first matching row. It returns "" when no row matches or the
	 * query throws.
	 */
	public String getTTakenID(String test_id, String user_id) {
		String id = "";
		try {
			String query = "select ttakenId from ttakenId where user_id=? and test_id=?";
			Cursor c = db.rawQuery(query, new String[] { user_id, test_id });
			if (c.moveToFirst()) {
				id = c.getString(0);
			}
			c.close();
		} catch (Exception e) {
		}
		return id;
	}

	/**
	 * Returns "N" when no test_info row matches, the stored value otherwise, and "" if the query
	 * throws.
	 */
	public String getTestAttemptedVal(String test_id, String user_id) {
		String testAttempted = "";
		try {
			String query = "SELECT test_attempted FROM test_info WHERE test_id = ? AND user_id = ?";
			Cursor c = db.rawQuery(query, new String[] { test_id, user_id });
			if (c.getCount() > 0) {
				c.moveToFirst();
				testAttempted = c.getString(0);
			} else {
				testAttempted = "N";
			}
			c.close();
		} catch (Exception e) {
		}
		return testAttempted;
	}

	/**
	 * Inserts only when getFullCount finds no row with the same test_id, user_id and ttakenId, so
	 * repeated calls leave a single row.
	 */
	public void insertTtaken(String user_id, String test_id, String ttakenId) {
		try {
			int isRecord = getFullCount("ttaken_table",
					"test_id = ? AND user_id = ? AND ttakenId = ?",
					new String[] { test_id, user_id, ttakenId });
			CommonUtilities._Log(CommonUtilities.logs.e, "insertTtaken",
					"isRecord1=" + isRecord);
			if (isRecord < 1) {
				ContentValues cv = new ContentValues();
				cv.put("test_id", test_id);
				cv.put("user_id", user_id);
				cv.put("ttakenId", ttakenId);
				db.insert("ttaken_table", null, cv);
			}
		} catch (Exception exp) {
			CommonUtilities._Log(CommonUtilities.logs.e, "Error",
					Log.getStackTraceString(exp));
		}
	}

	/**
	 * Limit "1" with "id DESC" means the loop reads at most one row: the highest test_json id for
	 * the user, or 0 when none exists or on error. LIKE treats % and _ in userId as wildcards.
	 */
	public int getLastTestJSON(String userId) {
		int test_id = 0;
		try {
			Cursor cur = db.query(true, "test_json",
					new String[] { "id" },
					"user_id LIKE ?", // selection
					new String[] { userId }, // selectionArgs
					null, // groupBy
					null, // having
					"id DESC", // order by
					"1",
					null);

			if (!cur.moveToFirst()) {
				cur.close();
				return test_id;
			}
			do {
				test_id = cur.getInt(0);

			} while (cur.moveToNext());
			cur.close();

		} catch (Exception exp) {
			exp.printStackTrace();
		}
		return test_id;
	}

	/**
	 * Insert-if-absent form of insertTestJson: rows are keyed on test_id and user_id, and this
	 * form also stores entered_via_analysis. An existing row is left unchanged.
	 */
	public void insertTestJson(String user_id, String main_cat_id,
			String test_id, String jsonString, int isMock, int language,
			String test_name, int totalquestions, String timePicked,
			long timeToResumeTest, int testStarted, int enteredViaAnalysis) {
		try {
			int isRecord = getFullCount(
					"test_json",
					"test_id = ? AND user_id = ?",
					new String[] { test_id, user_id });

			CommonUtilities._Log(CommonUtilities.logs.e, "insertTestJson",
					"isRecord=" + isRecord);
			if (isRecord < 1) {
				ContentValues cv;
				cv = new ContentValues();
				cv.put("test_id", test_id);
				cv.put("user_id", user_id);
				cv.put("main_cat_id", main_cat_id);
				cv.put("Jsonstring", jsonString);
				cv.put("isMock", isMock);
				cv.put("language", language);
				cv.put("test_name", test_name);
				cv.put("totalquestions",
						totalquestions);
				cv.put("time", timePicked);
				cv.put("entered_via_analysis",
						enteredViaAnalysis);
				cv.put("time_to_resume_test",
						timeToResumeTest);
				cv.put("test_started", testStarted);
				db.insert("test_json", null, cv);
			}
		} catch (Exception exp) {
		}
	}

	/**
	 * Removes every sectional_timing row matching the test, user and section. sec_no is bound as
	 * text.
	 */
	public void deleteFirstRow(String test_id, String user_id, int sec_no) {
		try {
			CommonUtilities._Log(CommonUtilities.logs.e, "DB",
					"deleteFirstRow call sec_no=" + sec_no);
			String query = "delete from sectional_timing"
					+ " where test_id = ? AND user_id = ? AND section_no = ?";
			db.execSQL(query, new Object[] { test_id, user_id,
					String.valueOf(sec_no) });
		} catch (Exception exp) {
			CommonUtilities._Log(CommonUtilities.logs.e, "DB",
					Log.getStackTraceString(exp));
		}
	}

	/**
	 * GET CALLS
	 */
	public Cursor getRows(String query, String[] selectionArgs) {
		Cursor cur = null;
		cur = db.rawQuery(query, selectionArgs);
		return cur;
	}

	// CACHE DATA
	public void setCacheData(int expiry, String cache_type, String cache_data) {
		CommonUtilities._Log(CommonUtilities.logs.e, "setCacheData",
				"inside cache_type=" + cache_type);
		int count = getFullCount("cache_table",
				"cache_type = ?", new String[] { cache_type });
		ContentValues cv = new ContentValues();
		cv.put("cache_date", CommonUtilities.getDateTime(expiry));
		cv.put("cache_expiry", expiry);
		cv.put("cache_type", cache_type);
		cv.put("cache_data", cache_data);
		CommonUtilities._Log(CommonUtilities.logs.e, "setCacheData", "count="
				+ count);
		if (count <= 0) {
			insertContentVals("cache_table", cv);
		} else {
			updateRecords("cache_table", cv,
					"cache_type = ?",
					new String[] { cache_type });
		}
	}

	public String getCacheData(String cache_type) {
		CommonUtilities._Log(CommonUtilities.logs.e, "getCacheData",
				"inside cache_type=" + cache_type);
		String cache_data = "";
		// A row counts only while its cache_date compares greater than the current getDateTime()
		// value. Both values are compared in SQLite as stored values, so their formats must sort
		// the same way.
		String qry = "select * from cache_table"
				+ " where cache_type = ? AND "
				+ "cache_date > ? "
				+ " order by "
				+ "id DESC";
		CommonUtilities._Log(CommonUtilities.logs.e, "getCacheData", "sql=" + qry);
		Cursor cursor = getRows(qry, new String[] { cache_type,
				CommonUtilities.getDateTime() });
		// With several live rows of one type, "id DESC" makes the newest row win. When none is
		// live, "" is returned.
		if (cursor != null && cursor.getCount() > 0) {
			CommonUtilities._Log(CommonUtilities.logs.e, "checkNotifications", "cursor="
					+ cursor.getCount());
			cursor.moveToFirst();
			CommonUtilities._Log(CommonUtilities.logs.e, "getCacheData", "cursor val=\n"
					+ " id="
					+ cursor.getInt(cursor.getColumnIndex("id"))
					+ "\n date="
					+ cursor.getString(cursor
							.getColumnIndex("cache_date"))
					+ "\n expiry="
					+ cursor.getInt(cursor
							.getColumnIndex("cache_expiry"))
					+ "\n type="
					+ cursor.getString(cursor
							.getColumnIndex("cache_type"))
					+ "\n data="
					+ cursor.getString(cursor
							.getColumnIndex("cache_data"))
					+ "\n");
			cache_data = cursor.getString(cursor
					.getColumnIndex("cache_data"));
			cursor.close();
		} else {
			if (cursor != null) {
				cursor.close();
			}
			CommonUtilities._Log(CommonUtilities.logs.e, "getCacheData", "else close");
		}
		return cache_data;
	}
	
	/**
	 * Builds one AudioDetailHandler per audio_table row for the section, test and user, in
	 * ascending id order. An empty list is returned when nothing matches or the read throws.
	 */
	public List<AudioDetailHandler> getAudioDetailBean(int sec_no, String test_id, String user_id) {
		List<AudioDetailHandler> list = new ArrayList<AudioDetailHandler>();
		try {
			String where = " WHERE section_no = ? AND test_id = ? AND user_id = ?";
			
			String sql = "select * from audio_table"
					+ where + " order by id ASC";
			
			Cursor cursor = getRows(sql, new String[] { String.valueOf(sec_no),
					test_id, user_id });
			if (cursor.moveToFirst()) {
				do {
					AudioDetailHandler bean = new AudioDetailHandler();
					bean.setPrimary_id(cursor.getInt(cursor
							.getColumnIndex("id")));
					bean.setType(cursor.getInt(cursor
							.getColumnIndex("type")));
					bean.setTest_id(cursor.getString(cursor
							.getColumnIndex("test_id")));
					bean.setUser_id(cursor.getString(cursor
							.getColumnIndex("user_id")));
					bean.setSec_no(cursor.getInt(cursor
							.getColumnIndex("section_no")));
					bean.setInstruction(cursor.getString(cursor
							.getColumnIndex("instructions")));
					bean.setVideo_link(cursor.getString(cursor
							.getColumnIndex("video_link")));
					bean.setAudio_link(cursor.getString(cursor
							.getColumnIndex("audio_link")));
					bean.setQues_id(cursor.getString(cursor
							.getColumnIndex("question_id")));
					bean.setQues_no(cursor.getInt(cursor
							.getColumnIndex("ques_no")));
					bean.setPart_no(cursor.getInt(cursor
							.getColumnIndex("part_no")));
					bean.setPlayed(cursor.getInt(cursor
							.getColumnIndex("played")));
					list.add(bean);
				} while (cursor.moveToNext());
			}
			cursor.close();
		} catch (Exception e) {
			CommonUtilities._Log(CommonUtilities.logs.e, "Error",
					Log.getStackTraceString(e));
		}
		CommonUtilities._Log(CommonUtilities.logs.e, "DB", list.size() + " list size");
		return list;
	}

	/**
	 * updateWithRawQuery
	 * 
	 * @param qry
	 *            : sql update query
	 */
	public void updateWithRawQuery(String qry) {
		Cursor c = getRows(qry, null);
		CommonUtilities._Log(CommonUtilities.logs.e, "updateWithRawQuery", "c="
				+ c.getCount());
		c.moveToFirst();
		c.close();
	}

	/**
	 * The counts taken here are only logged. Rows are deleted from audio_table first, then from
	 * audio_section_table, for the same test and user.
	 */
	public void deleteAudioRecords(String test_id, String user_id) {
		int count_main = getFullCount("audio_section_table",
				"test_id = ? AND user_id = ?",
				new String[] { test_id, user_id });
		int count_detail = getFullCount("audio_table",
				"test_id = ? AND user_id = ?",
				new String[] { test_id, user_id });

		CommonUtilities._Log(CommonUtilities.logs.e, "deleteAudioRecords", "count_main="
				+ count_main + " count_detail="
				+ count_detail);
		deleteRecords("audio_table", "test_id = ? AND user_id = ?",
				new String[] { test_id, user_id });
		deleteRecords("audio_section_table", "test_id = ? AND user_id = ?",
				new String[] { test_id, user_id });
		CommonUtilities._Log(CommonUtilities.logs.e, "deleteAudioRecords", "deleted table entries");
	}
}
