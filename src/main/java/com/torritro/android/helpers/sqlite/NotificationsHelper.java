/*
 * Keeps app notifications in a local SQLite table and returns them as JSON. Callers get the shared
 * instance from getInstance, add rows with insertNotificationDetails, change a row's status with
 * updateNotificationStatusById, and read every row, newest first, through getAllNotifications.
 * Android's open helper calls onCreate on first open and onUpgrade when DATABASE_VERSION rises,
 * and each upgrade discards the existing rows.
 */
package com.torritro.android.helpers.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.torritro.android.helpers.Helpers;
import com.torritro.android.utils.AppUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationsHelper extends SQLiteOpenHelper {

    /**
     * Created on the first getInstance call and reused by every later call.
     */
    private static NotificationsHelper mInstance = null;
    public static final String DATABASE_NAME = "Notifications.db";
    public static final String NOTIFICATIONS_TABLE_NAME = "notifications";
    public static final String NOTIFICATION_TITLE = "title";
    public static final String NOTIFICATIONS_ID = "id";
    public static final String NOTIFICATION_CONTENT = "content";
    public static final String NOTIFICATION_TIME = "time";
    public static final String NOTIFICATION_SERVER_ID= "notification_id";
    public static final String NOTIFICATION_IMAGE= "image";
    public static final String NOTIFICATION_STATUS="status";
    /**
     * Raising this makes the next open run onUpgrade, which drops the table with all stored
     * notifications.
     */
    private static final int DATABASE_VERSION=3;
    /**
     * The id is an autoincrement key, the image defaults to NULL, and time, server id and status
     * are all TEXT columns.
     */
    public static final String NOTIFICATION_CREATE_TABLE="CREATE TABLE IF NOT EXISTS "+ NotificationsHelper.NOTIFICATIONS_TABLE_NAME+" ("+NotificationsHelper.NOTIFICATIONS_ID+" INTEGER PRIMARY KEY AUTOINCREMENT, "+NotificationsHelper.NOTIFICATION_TITLE+" TEXT," +
            NotificationsHelper.NOTIFICATION_CONTENT +" TEXT," + NotificationsHelper.NOTIFICATION_TIME +" TEXT, "+ NOTIFICATION_SERVER_ID+" TEXT," +NOTIFICATION_IMAGE+" TEXT DEFAULT NULL,"+NOTIFICATION_STATUS+" TEXT" +");";
    public NotificationsHelper(Context context) {
        super(context, DATABASE_NAME , null, DATABASE_VERSION);
    }

    public static NotificationsHelper getInstance(Context ctx) {
        if (mInstance == null) {
            // Uses the application context, so the helper does not keep the first caller's
            // Activity alive.
            mInstance = new NotificationsHelper(ctx.getApplicationContext());
        }
        return mInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        try {
            sqLiteDatabase.execSQL(NOTIFICATION_CREATE_TABLE);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        try {
            // Drops rather than migrates, so no row survives a version change; onCreate below then
            // builds the empty table again.
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + NOTIFICATIONS_TABLE_NAME);

        } catch (SQLException e) {
            e.printStackTrace();
        }
        onCreate(sqLiteDatabase);
    }

    public int numberOfRows(){
        SQLiteDatabase db = this.getReadableDatabase();
        return (int) DatabaseUtils.queryNumEntries(db, NOTIFICATIONS_TABLE_NAME);
    }
    public long insertNotificationDetails(String title, String content, String notificationServerId,String notificationImage){
        long id=0;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();

            contentValues.put(NOTIFICATION_TITLE, title);
            contentValues.put(NOTIFICATION_CONTENT, content);
            // The time is stamped here rather than passed in; getAllNotifications sorts on it.
            contentValues.put(NOTIFICATION_TIME, Helpers.getCurrentTimeInMilliseconds());
            contentValues.put(NOTIFICATION_SERVER_ID,notificationServerId);
            contentValues.put(NOTIFICATION_IMAGE,notificationImage);
            // New rows start with status "0"; only updateNotificationStatusById changes it.
            contentValues.put(NOTIFICATION_STATUS,"0");
            // Gives the new row id, or -1 when the insert fails; id stays 0 if an SQLException is
            // caught below.
            id=db.insert(NOTIFICATIONS_TABLE_NAME, null, contentValues);
        }
        catch (SQLException e) {
            e.printStackTrace();
        }
        return id;
    }
    public boolean updateNotificationStatusById(int id,String notificationStatus){
        boolean success=false;
        try{
            SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put(NotificationsHelper.NOTIFICATION_STATUS,notificationStatus);
            // The where clause is built from an int, so it needs no quoting; the result is the
            // number of rows changed, e.g. 1 for an existing id and 0 for an unknown one.
            int count=sqLiteDatabase.update(NotificationsHelper.NOTIFICATIONS_TABLE_NAME, contentValues, NotificationsHelper.NOTIFICATIONS_ID +"="+id, null);
            // Success means at least one row changed; an exception also leaves it false.
            if(count==0){
                success=false;
            }
            else if(count==-1){
                success=false;
            }
            else{
                success=true;
            }
        }
        catch(SQLException sqe){
            sqe.printStackTrace();
        }

        return success;
    }
    public JSONArray getAllNotifications()
    {
        Cursor res=null ;
        SQLiteDatabase db = this.getReadableDatabase();
        // Newest first; the TEXT column compares as text, which matches time order while the
        // millisecond values have the same number of digits.
        res=db.rawQuery("SELECT * FROM "+NOTIFICATIONS_TABLE_NAME+" ORDER BY "+NOTIFICATION_TIME+" DESC;",null);
        JSONArray notificationListJsonArray=new JSONArray();
        while (res.moveToNext()) {
            try {
                // Only title, content, time and image are copied; the row id, server id and status
                // are left out.
                JSONObject notificationListJsonObject=new JSONObject();
                notificationListJsonObject.put(AppUtils.notificationTitle, res.getString(res.getColumnIndex(NOTIFICATION_TITLE)));
                notificationListJsonObject.put(AppUtils.notificationContent,res.getString(res.getColumnIndex(NOTIFICATION_CONTENT)));
                notificationListJsonObject.put(AppUtils.notificationTime,res.getString(res.getColumnIndex(NOTIFICATION_TIME)));
                notificationListJsonObject.put(AppUtils.notificationImage,res.getString(res.getColumnIndex(NOTIFICATION_IMAGE)));
                notificationListJsonArray.put(notificationListJsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        res.close();
        return notificationListJsonArray;
    }

}
