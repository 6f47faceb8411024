/*
 * Keeps one process-wide SQLCipher helper and one open database handle in static fields, opened
 * with the key in HeaderInterceptor.SECRET_KEY. On first use, getInstance loads the native
 * libraries, builds the helper and opens the handle. The two database getters return that cached
 * handle, and they reopen it through the helper after closeDatabase has cleared it. Each static
 * entry point records any non-null context it receives and is synchronized on the class. onCreate
 * makes four tables, and onUpgrade runs the same statements again.
 */
package com.android.qb.xfsspopularizequestionapp.util;

import android.content.Context;

import com.android.qb.xfsspopularizequestionapp.HeaderInterceptor;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * Description:SQLiteOpenHelper class
 * <p>
 *  创建题目表、试卷表、学生题目表和token表，获取数据库操作对象
 *
 */
public class ModelSearchRecordSQLiteOpenHelper extends SQLiteOpenHelper {

    /**
     * Last non-null context given to any entry point. Later calls may pass null and fall back to
     * it.
     */
    private static Context mContext;
    private static String DB_NAME = HeaderInterceptor.DB_NAME;
    private static Integer DB_VERSION = HeaderInterceptor.DB_VERSION;
    private static ModelSearchRecordSQLiteOpenHelper instance = null;
    private static SQLiteDatabase db = null;
    private static String SECRET_KEY = HeaderInterceptor.SECRET_KEY;

    /**
     * Returns null only when no context has ever been supplied; otherwise it returns the same
     * helper every time.
     */
    public static synchronized ModelSearchRecordSQLiteOpenHelper getInstance(Context context) {
        if (context != null) {
            mContext = context;
        }
        if (mContext != null) {
            if (instance == null) {
                // SQLCipher's native libraries must be loaded before any database is opened.
                SQLiteDatabase.loadLibs(mContext);
                instance = new ModelSearchRecordSQLiteOpenHelper(mContext, DB_NAME, null, DB_VERSION);
                // The handle is opened right away, so db is non-null once getInstance has built
                // the helper.
                db = instance.getWritableDatabase(SECRET_KEY);
            }
            return instance;
        } else {
            return null;
        }
    }

    /**
     * A non-null context must have been supplied at least once, here or earlier. Otherwise
     * getInstance returns null and this call fails.
     */
    public static synchronized SQLiteDatabase getWritableDatabase(Context context) {
        if (context != null) {
            mContext = context;
        }
        if (db == null) {
            db = getInstance(mContext).getWritableDatabase(SECRET_KEY);
        }
        return db;
    }

    /**
     * Same caching as getWritableDatabase: once db is set, readers and writers share that one
     * handle.
     */
    public static synchronized SQLiteDatabase getReadableDatabase(Context context) {
        if (context != null) {
            mContext = context;
        }
        if (db == null) {
            db = getInstance(mContext).getReadableDatabase(SECRET_KEY);
        }
        return db;
    }

    /**
     * Private, so helpers are only made through getInstance.
     */
    private ModelSearchRecordSQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Closes the shared handle and clears it, so the next getter opens the database again.
     */
    public static synchronized void closeDatabase() {
        // The helper instance is kept, so the next getter reopens the file through it with the
        // same key.
        if (db != null) {
            db.close();
            db = null;
        }
    }

    /**
     * Creates four tables. test_questions_edu holds questions with nine choice columns, answer,
     * analysis, tf_ flags, project_id and stu_id. The others are the test paper table,
     * student_question_edu keyed on student and question, and token_table, whose first row
     * RemaindsTypeUtil reads. IF NOT EXISTS leaves existing tables as they are when these
     * statements run again.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS `test_questions_edu` (\n" +
                "  `id` integer NOT NULL primary key AUTOINCREMENT ,\n" +
                "  `test_paper_id` integer NOT NULL ,\n" +
                "  `test_name` text ,\n" +
                "  `question_name` text ,\n" +
                "  `select_a` text ,\n" +
                "  `select_b` text ,\n" +
                "  `select_c` text ,\n" +
                "  `select_d` text ,\n" +
                "  `select_e` text ,\n" +
                "  `select_f` text ,\n" +
                "  `select_g` text ,\n" +
                "  `select_h` text ,\n" +
                "  `select_i` text ,\n" +
                "  `question_type` tinyint(4) DEFAULT NULL ,\n" +
                "  `question_analysis` text ,\n" +
                "  `daan` text DEFAULT NULL,\n" +
                "  `my_daan` text DEFAULT NULL,\n" +
                "  `question_sub_id` varchar(64) DEFAULT NULL,\n" +
                "  `creation_time` datetime DEFAULT current_timestamp,\n" +
                "  `tf_delete` tinyint(4) DEFAULT NULL ,\n" +
                "  `tf_wrong` tinyint(4) DEFAULT NULL ,\n" +
                "  `question_sort` tinyint(4) DEFAULT NULL ,\n" +
                "  `project_id` int(11) DEFAULT NULL ,\n" +
                "  `stu_id` varchar(200) DEFAULT NULL" +
                ");");
        db.execSQL("CREATE TABLE IF NOT EXISTS `test_paper_edu` (\n" +
                "  `id` integer NOT NULL primary key AUTOINCREMENT ,\n" +
                "  `test_paper_id` integer NOT NULL ,\n" +
                "  `test_paper_name` varchar(64) DEFAULT NULL ,\n" +
                "  `test_paper_info` varchar(128) DEFAULT NULL ,\n" +
                "  `answer_time` int(11) DEFAULT NULL ,\n" +
                "  `total_score` decimal(8,2) DEFAULT NULL ,\n" +
                "  `question_type_score` varchar(64) DEFAULT NULL ,\n" +
                "  `state` tinyint(4) DEFAULT NULL ,\n" +
                "  `creation_time` datetime DEFAULT current_timestamp ,\n" +
                "  `tf_delete` tinyint(4) DEFAULT NULL,\n" +
                "  `question_id_group` varchar(64) DEFAULT NULL ,\n" +
                "  `tf_commit` tinyint(4) DEFAULT NULL ,\n" +
                "  `tf_temporary` tinyint(4) DEFAULT NULL ,\n" +
                "  `project_id` int(11) DEFAULT NULL ,\n" +
                "  `stu_id` varchar(200) DEFAULT NULL" +
                ") ;");
        db.execSQL("CREATE TABLE IF NOT EXISTS `student_question_edu` (\n" +
                "  `student_id` int(11) NOT NULL ,\n" +
                "  `question_id` int(11) NOT NULL ,\n" +
                "  `time` datetime DEFAULT NULL ,\n" +
                "  `wrong_answer` text COMMENT ,\n" +
                "  `tf_delete` tinyint(4) DEFAULT NULL ,\n" +
                "  `tf_collection` tinyint(4) DEFAULT NULL ,\n" +
                "  `tf_wrong` tinyint(4) DEFAULT NULL ,\n" +
                "  `tf_marked` tinyint(4) DEFAULT NULL ,\n" +
                "  PRIMARY KEY (`student_id`,`question_id`)\n" +
                ") ;");

        db.execSQL("CREATE TABLE IF NOT EXISTS `token_table` (\n" +
                "  `token_id` integer NOT NULL primary key AUTOINCREMENT ,\n" +
                "  `token` varchar(200) DEFAULT NULL,\n" +  //token值
                "  `ipadress` varchar(200) DEFAULT NULL,\n" + //IP地址
                "  `reminders` tinyint(4) DEFAULT NULL ,\n" +
                "  `stu_id` varchar(200) DEFAULT NULL" +        //学生ID
                ") ;");
    }

    /**
     * Only runs onCreate again, so a version bump adds missing tables but leaves existing tables,
     * their columns and their rows unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }
}
