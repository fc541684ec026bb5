/*
 * SQLite schema holder for the app's local store of test data, covering test metadata,
 * per-question answers, raw test JSON, resume state, sectional timers, a cache, audio and video
 * links, and notifications. Each table is created with IF NOT EXISTS, so running the create logic
 * again leaves existing tables and their rows untouched. Any rise in the fixed schema version runs
 * onUpgrade, which drops every known table and then calls onCreate again, so local data does not
 * survive an upgrade.
 */
package com.raldanix.android.raldanix.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.raldanix.android.raldanix.utils.CommonUtilities;

public class AppData extends SQLiteOpenHelper {
    Context context;
    public AppData(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        // The database file name and schema version are fixed here, whatever name and version the
        // caller passes in. Changing 13 to 14 makes every existing install run onUpgrade the next
        // time the database is opened.
        super(context, "classroom_prog.db", factory, 13);
        this.context=context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try{

                /*Creating Table test_info*/
             String TEST_INFO_TABLE = "CREATE TABLE IF NOT EXISTS test_info (id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, testxmlid INTEGER, test_id INTEGER, test_name TEXT, totalsections INTEGER, totalquestions INTEGER, totalscore INTEGER, attempted INTEGER, correct INTEGER, score INTEGER, stamptime DATETIME, test_type INTEGER(5) DEFAULT 1, rating TEXT, comment TEXT, ttakenId TEXT, language TEXT, DTflag TEXT(1) DEFAULT 'N', test_attempted TEXT(1) DEFAULT 'N')";

              /*Creating Table test_details*/
             String Create_Test_Details_Table="CREATE TABLE IF NOT EXISTS test_details (id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, test_id INTEGER, section_no INTEGER, ques_type TEXT, question_id TEXT, answer_given TEXT, correct TEXT, result INTEGER, time INTEGER, DTflag TEXT(1) DEFAULT 'N');";

             /*Creating Table test_json*/
             String CREATE_JSON_TABLE="CREATE TABLE IF NOT EXISTS test_json (id INTEGER PRIMARY KEY AUTOINCREMENT, test_id TEXT, user_id TEXT, test_name TEXT, main_cat_id TEXT, time TEXT, totalquestions INTEGER, isMock INTEGER, language INTEGER, test_started INTEGER, time_to_resume_test LONG, entered_via_analysis INTEGER, Jsonstring TEXT) ";

            /*table for storing ttakenId*/
            String create_ttaken_id_table="CREATE TABLE IF NOT EXISTS ttakenId(id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, test_id TEXT, ttakenId TEXT)";

            /*Resume test table*/
            String create_resume_test="CREATE TABLE IF NOT EXISTS resume_test(id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, test_id TEXT, question_id TEXT, answer_given TEXT, language TEXT, time INTEGER, time_left INTEGER, section_no INTEGER, is_marked INTEGER)";

             /* Creating Table test_list*/
            String CREATE_TEST_LIST_TABLE="CREATE TABLE IF NOT EXISTS test_list (id INTEGER PRIMARY KEY AUTOINCREMENT, test_id TEXT, test_name TEXT, category TEXT, cat_id TEXT, subcategory TEXT, subcat_id TEXT, test_type INTEGER, file_name TEXT, position INTEGER)";

            /*table resume question*/
            String create_resume_question="CREATE TABLE IF NOT EXISTS resume_question (id INTEGER PRIMARY KEY AUTOINCREMENT, test_id TEXT, ans_counter INTEGER, section_counter INTEGER, insection_counter INTEGER, user_id TEXT ) ";

            /*table ttaken_table*/
            String create_ttaken_table="CREATE TABLE IF NOT EXISTS ttaken_table (id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, ttakenId TEXT, test_id TEXT) ";

            /*table question_not_visited*/
            String question_not_visited="CREATE TABLE IF NOT EXISTS question_not_visited (id INTEGER PRIMARY KEY AUTOINCREMENT, test_id TEXT, question_id INTEGER, section_no INTEGER, ans_counter INTEGER, user_id TEXT,cat_id TEXT ) ";

            /*table sectional_timing*/
            String sectional_timing="CREATE TABLE IF NOT EXISTS sectional_timing (id INTEGER PRIMARY KEY AUTOINCREMENT, test_id TEXT, user_id TEXT,section_no INTEGER, time_to_resume_test LONG ) ";

            /*table cache*/
            String create_cache="CREATE TABLE IF NOT EXISTS cache_table (id INTEGER PRIMARY KEY AUTOINCREMENT, cache_date DATETIME, cache_expiry INTEGER, cache_type TEXT, cache_data TEXT )";

            /*table audio table*/
            String create_audio_table="CREATE TABLE IF NOT EXISTS audio_table (id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER, part_no INTEGER, test_id TEXT, user_id TEXT, section_no INTEGER, instructions TEXT, video_link TEXT, audio_link TEXT, question_id TEXT, ques_no INTEGER, played INTEGER )";

            /*table audio section table*/
            String create_section_audio_table="CREATE TABLE IF NOT EXISTS audio_section_table (id INTEGER PRIMARY KEY AUTOINCREMENT, test_id TEXT, user_id TEXT, section_no INTEGER, video_link TEXT, audio_link TEXT, played INTEGER )";

            // Every statement runs in array order inside one try block. If, say, the fifth
            // statement throws, the remaining statements in this array and the Notifications table
            // are skipped, and the exception goes to the catch below.
            String CREATE_ARRAY[] = {TEST_INFO_TABLE, Create_Test_Details_Table,CREATE_JSON_TABLE, create_ttaken_id_table,create_resume_test,CREATE_TEST_LIST_TABLE,create_resume_question,create_ttaken_table,question_not_visited,sectional_timing,create_cache,create_audio_table,create_section_audio_table};
            for (String anARRAY : CREATE_ARRAY) {
                db.execSQL(anARRAY);
            }

            // The Notifications table is created after the main array through its own one-element
            // array. Its name must also appear in DROP_ARRAY so that upgrades rebuild it.
            String CREATE_NOTIFICATION = "CREATE TABLE IF NOT EXISTS Notifications (id INTEGER PRIMARY KEY AUTOINCREMENT, notification_id INTEGER(11), title TEXT, message TEXT, url TEXT, date DATETIME, type INTEGER(3), status INTEGER(1) DEFAULT 1, user_id TEXT)";
            String CREATE_NOTIFICATION_ARRAY[] = {CREATE_NOTIFICATION};
            for (String aCREATE_NOTIFICATION_ARRAY : CREATE_NOTIFICATION_ARRAY) {
                db.execSQL(aCREATE_NOTIFICATION_ARRAY);
            }


        }catch (Exception e){
            // Because the exception is logged and not rethrown, onCreate returns normally.
            // SQLiteOpenHelper then records the new version even if some tables were not created.
            CommonUtilities._Log(CommonUtilities.logs.e, "Error", Log.getStackTraceString(e));
        }

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int i, int i1) {
        // This list has to match the table names created in onCreate. Because creation uses IF NOT
        // EXISTS, a table missing from this list would keep its old columns after an upgrade
        // instead of being rebuilt.
        String DROP_ARRAY[] = {"test_info", "test_details", "test_json", "ttakenId", "resume_test", "test_list", "resume_question", "ttaken_table", "question_not_visited", "sectional_timing", "cache_table", "audio_table", "audio_section_table", "Notifications"};
        for (String table : DROP_ARRAY) {
            // IF EXISTS lets the drop succeed even when an older schema never had that table.
            db.execSQL("DROP TABLE IF EXISTS " + table);
        }
        // After every drop has run, onCreate builds empty tables. An upgrade from version 12 to 13
        // therefore leaves all fourteen tables at the current schema but with no rows.
        onCreate(db);
    }

}
