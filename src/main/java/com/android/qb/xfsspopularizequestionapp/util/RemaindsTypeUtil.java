/*
 * Reads the first row of token_table through the shared database handle. RemaindsTypeGet yields
 * the reminders value or -1, and StuIdGet yields the student id used to filter questions.
 * getInstance builds a new object on every call.
 */
package com.android.qb.xfsspopularizequestionapp.util;

import android.content.Context;
import android.database.Cursor;

import net.sqlcipher.database.SQLiteDatabase;

public class RemaindsTypeUtil {

    private Context context;
    public RemaindsTypeUtil(Context context) {
        this.context = context;
    }
    public static RemaindsTypeUtil getInstance(Context context){
        return new RemaindsTypeUtil(context);
    }
    /**
     * 读取token_table第一行的reminders，token不为空时返回-1
     */

    public Integer RemaindsTypeGet(){
        // Example: a first row with reminders 1 and token "abc" gives -1; reminders 1 with a null
        // or empty token gives 1; an empty table gives -1.
        Integer tf = -1;
        // Passes the application context, so that is the context the helper records.
        SQLiteDatabase db = ModelSearchRecordSQLiteOpenHelper.getReadableDatabase(context.getApplicationContext());
        //查询
        Cursor cursor = db.rawQuery("select reminders,token from token_table", null);
        if (cursor != null) {
            if (cursor.moveToNext()){
                int reminders_index = cursor.getColumnIndex("reminders");
                int token_index = cursor.getColumnIndex("token");
                Integer reminders = cursor.getInt(reminders_index);
                String token = cursor.getString(token_index);
                if (token != null && !token.equals("")){
                    reminders = tf;
                }
                if (reminders != null) tf = reminders;
            }
            cursor.close();
        }
        return tf;
    }

    public Integer StuIdGet(){
        // Returns 0 when token_table is empty. stu_id is stored as text and is read here with
        // getInt.
        Integer  tf = 0;
        SQLiteDatabase db = ModelSearchRecordSQLiteOpenHelper.getReadableDatabase(context.getApplicationContext());
        //查询
        Cursor cursor = db.rawQuery("select stu_id from token_table", null);
        if (cursor != null) {
            if (cursor.moveToNext()){
                int stu_id_index = cursor.getColumnIndex("stu_id");
                Integer stu_id = cursor.getInt(stu_id_index);
                if (stu_id != null) tf = stu_id;
            }
            cursor.close();
        }
        return tf;
    }
}
