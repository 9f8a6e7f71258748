/*
 * Keeps an Android app's local data in one SQLite database with four tables: the signed-in account
 * (user), person profiles keyed by a unique profileId (person), messages between two profiles
 * (message) and notifications. Each data method takes a database handle from SQLiteOpenHelper,
 * runs one insert, update, delete or query, and logs any exception instead of rethrowing it. A
 * failed write therefore just leaves no row, and a failed read returns an empty string, map or
 * list. Reads hand back plain HashMaps keyed by column name, or NotificationItem objects for
 * notifications; writes take maps with those same keys.
 */
package belnovan.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.belnovan.fb.model.NotificationItem;

import java.util.ArrayList;
import java.util.HashMap;

public class FamilyDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Opens the database named "belnovan" at schema version 2 with the default cursor factory.
     * Raising the version number makes SQLiteOpenHelper call onUpgrade on the next open, and that
     * wipes every stored row.
     */
    public FamilyDatabaseHelper(Context context) {
        super(context, "belnovan", null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // All four CREATE statements share one try, so if one fails, the tables after it are not
        // created and the error is only logged. onCreate still returns normally, so
        // SQLiteOpenHelper records the database as created at this version.
        try {
            // email is UNIQUE, so a second user row with an email already stored is rejected.
            sqLiteDatabase.execSQL("CREATE TABLE user(_ID INTEGER PRIMARY KEY AUTOINCREMENT,username TEXT,email TEXT UNIQUE,profile_full_name TEXT,userId TEXT,profileId TEXT,api_key TEXT,api_secret TEXT,profile_image_url TEXT,cover_image_url TEXT,profile_album_id TEXT,cover_album_id TEXT,created_at TEXT)");
            Log.d("SQLiteDatabaseHandler", "Database user tables created");
            // profileId is UNIQUE in this table; insertPerson relies on that to replace a stored
            // profile rather than add a duplicate.
            sqLiteDatabase.execSQL("CREATE TABLE person(_ID INTEGER PRIMARY KEY AUTOINCREMENT,profileId TEXT UNIQUE,firstname TEXT,middlename TEXT,lastname TEXT,address_type TEXT,city TEXT,state TEXT,country TEXT,gender TEXT,date_of_birth TEXT,is_married TEXT,is_alive TEXT,parse_id TEXT,email TEXT,mobile TEXT,profile_image_url TEXT,profile_album_id TEXT,cover_album_id TEXT,cover_image_url TEXT,last_modified_at TEXT)" + "; CREATE UNIQUE INDEX data_idx ON data(KEY_PROFILE_ID)");
            Log.d("SQLiteDatabaseHandler", "Database person tables created message table");
            // Timestamps and read flags are TEXT, like every other column, so any sort or
            // comparison on them is a string comparison.
            sqLiteDatabase.execSQL("CREATE TABLE message(_ID INTEGER PRIMARY KEY AUTOINCREMENT,msg_sender_profile_id TEXT,msg_receiver_profile_id TEXT,msg_group_id TEXT,msg_group_name TEXT,msg_type TEXT,msg_text TEXT,msg_thumb_url TEXT,time_hour_str TEXT,uploaded_from_app TEXT,msg_timestamp TEXT,msg_link_url TEXT,msg_is_read TEXT)");
            Log.d("SQLiteDatabaseHandler", "Database message tables created");
            sqLiteDatabase.execSQL("CREATE TABLE notification(_ID INTEGER PRIMARY KEY AUTOINCREMENT,notification_timestamp TEXT,notification_type TEXT,notification_readstatus TEXT,notification_description TEXT,notification_detail_url TEXT,notification_thumb_url TEXT,notification_source_id TEXT)");
            Log.d("SQLiteDatabaseHandler", "Database notification tables created");
        } catch (Exception ex) {
            Log.v("SQLiteDatabaseHandler", ex.getMessage());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

        // This version-1 drop sits outside the try, so an error here propagates out of onUpgrade
        // instead of being logged.
        if (oldVersion == 1) {
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS message");
        }

        // Every upgrade discards all four tables and their rows, then rebuilds them through
        // onCreate; no data is carried over.
        try {
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS user");
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS person");
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS message");
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS notification");
            onCreate(sqLiteDatabase);
        } catch (Exception ex) {
            Log.v("SQLiteDatabaseHandler", ex.getMessage());
        }

    }

    /**
     * The parameter order differs from the column order: createdAt comes seventh, before the image
     * and album fields, and profileFullName comes last, so callers must follow this signature
     * exactly.
     */
    public void insertUser(String userName, String userEmail, String userId, String profileId, String apiKey, String apiSecret, String createdAt,String profileImageUrl, String coverImageUrl, String profileAlbumId, String coverAlbumId, String profileFullName) {
        try {
            SQLiteDatabase sqLiteDatabase = getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("username", userName);
            contentValues.put("email", userEmail);
            contentValues.put("profile_full_name", profileFullName);
            contentValues.put("userId", userId);
            contentValues.put("profileId", profileId);
            contentValues.put("api_key", apiKey);
            contentValues.put("api_secret", apiSecret);
            contentValues.put("created_at", createdAt);
            contentValues.put("profile_image_url", profileImageUrl);
            contentValues.put("cover_image_url", coverImageUrl);
            contentValues.put("profile_album_id", profileAlbumId);
            contentValues.put("cover_album_id", coverAlbumId);
            // insert reports a constraint failure, such as a duplicate email, by returning -1.
            // That value is ignored here, so the row is simply not added and no exception reaches
            // the catch.
            sqLiteDatabase.insert("user", null, contentValues);
            // This closes the handle; the next getWritableDatabase or getReadableDatabase call
            // opens the database again.
            sqLiteDatabase.close();
        } catch (Exception ex) {
            Log.v("SQLiteDatabaseHandler", ex.getMessage());
        }
    }

    /**
     * A null where clause matches every row, so all stored users are removed.
     */
    public void clearUsers() {
        try {
            SQLiteDatabase sqLiteDatabase = getWritableDatabase();
            sqLiteDatabase.delete("user", null, null);
            sqLiteDatabase.close();
        } catch (Exception ex) {
            Log.v("SQLiteDatabaseHandler", ex.getMessage());
        }
    }

    /**
     * Any key the map lacks reads as null and is stored as NULL. uploaded_from_app is never
     * written here, so it is NULL on every row this method adds.
     */
    public void insertMessage(HashMap<String, String> hashMap) {
        try {
            SQLiteDatabase sqLiteDatabase = getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("msg_sender_profile_id", hashMap.get("msg_sender_profile_id"));
            contentValues.put("msg_receiver_profile_id", hashMap.get("msg_receiver_profile_id"));
            contentValues.put("msg_group_id", hashMap.get("msg_group_id"));
            contentValues.put("msg_group_name", hashMap.get("msg_group_name"));
            contentValues.put("msg_type", hashMap.get("msg_type"));
            contentValues.put("msg_text", hashMap.get("msg_text"));
            contentValues.put("msg_thumb_url", hashMap.get("msg_thumb_url"));
            contentValues.put("time_hour_str", hashMap.get("time_hour_str"));
            contentValues.put("msg_timestamp", hashMap.get("msg_timestamp"));
            contentValues.put("msg_link_url", hashMap.get("msg_link_url"));
            contentValues.put("msg_is_read", hashMap.get("msg_is_read"));
            sqLiteDatabase.insert("message", null, contentValues);
            sqLiteDatabase.close();
        } catch (Exception ex) {
            Log.v("SQLiteDatabaseHandler", ex.getMessage());
        }
    }

    /**
     * Returns the conversation between two profiles in both directions, oldest first. Each row
     * becomes a map from column name to value, including _ID.
     */
    public ArrayList<HashMap<String, String>> getMessages(String profileId, String personId) {
        // 20 is only the initial capacity; the list grows for longer conversations.
        ArrayList<HashMap<String, String>> messageList = new ArrayList<HashMap<String, String>>(20);
        // With profileId "A" and personId "B", the first group matches messages A sent to B and
        // the second matches those B sent to A. Because msg_timestamp is TEXT, ordering follows
        // time only for values of equal width; for example, "900" sorts after "1000".
        String query = "SELECT * FROM message WHERE (msg_sender_profile_id=? AND msg_receiver_profile_id=? ) OR (msg_receiver_profile_id=? AND msg_sender_profile_id=? ) ORDER BY msg_timestamp ASC";
        try {
            SQLiteDatabase sqLiteDatabase = getReadableDatabase();
            Cursor cursor = sqLiteDatabase.rawQuery(query, new String[]{profileId, personId, profileId, personId});
            // An empty result returns the empty list right after the cursor is closed.
            if (!cursor.moveToFirst()) {
                cursor.close();
                return messageList;
            }
            do {
                HashMap<String, String> hashMap = new HashMap<String, String>();
                hashMap.put("_ID", cursor.getString(cursor.getColumnIndex("_ID")));
                hashMap.put("msg_sender_profile_id", cursor.getString(cursor.getColumnIndex("msg_sender_profile_id")));
                hashMap.put("msg_receiver_profile_id", cursor.getString(cursor.getColumnIndex("msg_receiver_profile_id")));
                hashMap.put("msg_group_id", cursor.getString(cursor.getColumnIndex("msg_group_id")));
                hashMap.put("msg_group_name", cursor.getString(cursor.getColumnIndex("msg_group_name")));
                hashMap.put("msg_type", cursor.getString(cursor.getColumnIndex("msg_type")));
                hashMap.put("msg_text", cursor.getString(cursor.getColumnIndex("msg_text")));
                hashMap.put("msg_thumb_url", cursor.getString(cursor.getColumnIndex("msg_thumb_url")));
                hashMap.put("time_hour_str", cursor.getString(cursor.getColumnIndex("time_hour_str")));
                hashMap.put("msg_timestamp", cursor.getString(cursor.getColumnIndex("msg_timestamp")));
                hashMap.put("msg_link_url", cursor.getString(cursor.getColumnIndex("msg_link_url")));
                hashMap.put("msg_is_read", cursor.getString(cursor.getColumnIndex("msg_is_read")));
                messageList.add(hashMap);
            } while (cursor.moveToNext());
            cursor.close();
            sqLiteDatabase.close();
        } catch (Exception ex) {
            // If an error occurs mid-read, the rows gathered before it are still returned.
            Log.v("SQLiteDatabaseHandler", ex.getMessage());
        }

        return messageList;
    }

    public void clearPersons() {
        try {
            SQLiteDatabase sqLiteDatabase = getWritableDatabase();
            // Deletes every person row; getPerson, getFullName and the image-URL lookups then
            // return their empty results until profiles are inserted again.
            sqLiteDatabase.delete("person", null, null);
            sqLiteDatabase.close();
        } catch (Exception ex) {
            Log.v("SQLiteDatabaseHandler", ex.getMessage());
        }

    }

    /**
     * Map keys match column names, and missing keys become NULL.
     */
    public void insertPerson(HashMap<String, String> hashMap) {
        try {
            SQLiteDatabase sqLiteDatabase = getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("profileId", hashMap.get("profileId"));
            contentValues.put("firstname", hashMap.get("firstname"));
            contentValues.put("middlename", hashMap.get("middlename"));
            contentValues.put("lastname", hashMap.get("lastname"));
            contentValues.put("address_type", hashMap.get("address_type"));
            contentValues.put("city", hashMap.get("city"));
            contentValues.put("state", hashMap.get("state"));
            contentValues.put("country", hashMap.get("country"));
            contentValues.put("date_of_birth", hashMap.get("date_of_birth"));
            contentValues.put("gender", hashMap.get("gender"));
            contentValues.put("is_alive", hashMap.get("is_alive"));
            contentValues.put("is_married", hashMap.get("is_married"));
            contentValues.put("parse_id", hashMap.get("parse_id"));
            contentValues.put("email", hashMap.get("email"));
            contentValues.put("mobile", hashMap.get("mobile"));
            contentValues.put("profile_image_url", hashMap.get("profile_image_url"));
            contentValues.put("cover_image_url", hashMap.get("cover_image_url"));
            contentValues.put("profile_album_id", hashMap.get("profile_album_id"));
            contentValues.put("cover_album_id", hashMap.get("cover_album_id"));
            contentValues.put("last_modified_at", hashMap.get("last_modified_at"));
            // Because profileId is UNIQUE, a map whose profileId is already stored replaces that
            // row. The old row is deleted and a new one is inserted with a new _ID. Columns
            // missing from the map become NULL instead of keeping their old values.
            sqLiteDatabase.insertWithOnConflict("person", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
            sqLiteDatabase.close();
        } catch (Exception ex) {
            Log.v("SQLiteDatabaseHandler", ex.getMessage());
        }
    }

    /**
     * Changes only profile_image_url on the row for profileId. If no row matches, nothing changes
     * and no error is raised.
     */
    public void updateProfileImageUrl(String profileId, String profileImageUrl) {
        try {
            SQLiteDatabase sqLiteDatabase = getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("profile_image_url", profileImageUrl);
            sqLiteDatabase.update("person", contentValues, "profileId = ?", new String[]{profileId});
        } catch (Exception ex) {
            Log.v("SQLiteDatabaseHandler", ex.getMessage());
        }
    }
    /**
     * Works like updateProfileImageUrl but for cover_image_url. A profile that has no row yet gets
     * none from this call.
     */
    public void updateCoverImageUrl(String profileId, String coverImageUrl) {
        try {
            SQLiteDatabase sqLiteDatabase = getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("cover_image_url", coverImageUrl);
            sqLiteDatabase.update("person", contentValues, "profileId = ?", new String[]{profileId});
        } catch (Exception ex) {
            Log.v("SQLiteDatabaseHandler", ex.getMessage());
        }
    }
    /**
     * Returns "" when no row matches or the query fails. It returns null when the row exists but
     * its profile_image_url is NULL, because getString returns null for a NULL value.
     */
    public String getProfileImageUrl(String profileId) {
        String profileImageUrl = "";
        try {
            String query = "SELECT profile_image_url FROM person WHERE profileId=?";
            SQLiteDatabase sqLiteDatabase = getReadableDatabase();
            Cursor cursor = sqLiteDatabase.rawQuery(query, new String[]{profileId});
            // The result of moveToFirst is not checked; the getCount test below is what keeps an
            // empty cursor from reaching getString.
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                profileImageUrl = cursor.getString(0);
            }
            cursor.close();
            sqLiteDatabase.close();
        } catch (Exception ex) {
            Log.v("SQLiteDatabaseHandler", ex.getMessage());
        }
        return profileImageUrl;
    }

    /**
     * Joins firstname and lastname with one space and leaves out middlename. A NULL part becomes
     * the text "null", so firstname "Ana" with a NULL lastname gives "Ana null"; no matching row
     * gives "".
     */
    public String getFullName(String profileId) {

        String fullName = "";
        try {
            String query = "SELECT firstname,lastname FROM person WHERE profileId=?";
            SQLiteDatabase sqLiteDatabase = getReadableDatabase();
            Cursor cursor = sqLiteDatabase.rawQuery(query, new String[]{profileId});
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                fullName = cursor.getString(0) + " " + cursor.getString(1);
            }
            cursor.close();
            sqLiteDatabase.close();
        } catch (Exception ex) {
            Log.v("SQLiteDatabaseHandler", ex.getMessage());
        }

        return fullName;
    }
    /**
     * Uses the same lookup as getProfileImageUrl: "" when there is no row, and null when the
     * stored cover_image_url is NULL.
     */
    public String getCoverImageUrl(String profileId) {
        String coverImageUrl = "";
        try {
            String query = "SELECT cover_image_url FROM person WHERE profileId=?";
            SQLiteDatabase sqLiteDatabase = getReadableDatabase();
            Cursor cursor = sqLiteDatabase.rawQuery(query, new String[]{profileId});
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                coverImageUrl = cursor.getString(0);
            }
            cursor.close();
            sqLiteDatabase.close();
        } catch (Exception ex) {
            Log.v("SQLiteDatabaseHandler", ex.getMessage());
        }
        return coverImageUrl;
    }
    /**
     * Returns an empty map when no person has this profileId or the query fails, so isEmpty tells
     * a caller that the profile was not found.
     */
    public HashMap<String, String> getPerson(String profileId) {
        HashMap<String, String> user = new HashMap<String, String>();
        try {
            String query = "SELECT  * FROM person WHERE profileId=?";
            SQLiteDatabase sqLiteDatabase = getReadableDatabase();
            Cursor cursor = sqLiteDatabase.rawQuery(query, new String[]{profileId});
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                // Column indexes follow the person table layout created in onCreate
                user.put("profileId", cursor.getString(1));
                // Index 0 is _ID and is skipped. Positions are fixed, so adding or reordering
                // columns in the CREATE statement would shift values into the wrong keys. For
                // example, gender is read at 9, before date_of_birth at 10, which follows the
                // table layout rather than the order insertPerson writes them.
                user.put("firstname", cursor.getString(2));
                user.put("middlename", cursor.getString(3));
                user.put("lastname", cursor.getString(4));
                user.put("address_type", cursor.getString(5));
                user.put("city", cursor.getString(6));
                user.put("state", cursor.getString(7));
                user.put("country", cursor.getString(8));
                user.put("gender", cursor.getString(9));
                user.put("date_of_birth", cursor.getString(10));
                user.put("is_married", cursor.getString(11));
                user.put("is_alive", cursor.getString(12));
                user.put("parse_id", cursor.getString(13));
                user.put("email", cursor.getString(14));
                user.put("mobile", cursor.getString(15));
                user.put("profile_image_url", cursor.getString(16));
                user.put("profile_album_id", cursor.getString(17));
                user.put("cover_album_id", cursor.getString(18));
                user.put("cover_image_url", cursor.getString(19));
                user.put("last_modified_at", cursor.getString(20));
            }
            cursor.close();
            sqLiteDatabase.close();
        } catch (Exception ex) {
            Log.v("SQLiteDatabaseHandler", ex.getMessage());
        }
        return user;
    }

    /**
     * Adds one notification row from a map keyed by column name; missing keys become NULL and the
     * row receives a new _ID.
     */
    public void insertNotification(HashMap<String, String> hashMap) {
        try {
            SQLiteDatabase sqLiteDatabase = getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("notification_timestamp", hashMap.get("notification_timestamp"));
            contentValues.put("notification_type", hashMap.get("notification_type"));
            contentValues.put("notification_readstatus", hashMap.get("notification_readstatus"));
            contentValues.put("notification_description", hashMap.get("notification_description"));
            contentValues.put("notification_detail_url", hashMap.get("notification_detail_url"));
            contentValues.put("notification_thumb_url", hashMap.get("notification_thumb_url"));
            contentValues.put("notification_source_id", hashMap.get("notification_source_id"));
            sqLiteDatabase.insert("notification", null, contentValues);
            sqLiteDatabase.close();
        } catch (Exception ex) {
            Log.v("SQLiteDatabaseHandler", ex.getMessage());
        }
    }

    /**
     * Returns every notification as a NotificationItem, newest first by string order of
     * notification_timestamp. The list is empty when there are no rows or the query fails.
     */
    public ArrayList<NotificationItem> getNotifications() {
        ArrayList<NotificationItem> notificationList = new ArrayList<NotificationItem>();
        // WHERE 1=1 matches every row, so no filter is applied.
        String query = "SELECT * FROM notification WHERE 1=1 ORDER BY notification_timestamp DESC";
        try {
            SQLiteDatabase sqLiteDatabase = getReadableDatabase();
            Cursor cursor = sqLiteDatabase.rawQuery(query, null);
            if (!cursor.moveToFirst()) {
                cursor.close();
                return notificationList;
            }
            do {
                NotificationItem notificationItem = new NotificationItem();
                // _ID is read as an integer and converted back to its decimal string, so an id of
                // 7 becomes "7".
                notificationItem.setId(Integer.toString(cursor.getInt(cursor.getColumnIndex("_ID"))));
                notificationItem.setTimestamp(cursor.getString(cursor.getColumnIndex("notification_timestamp")));
                notificationItem.setType(cursor.getString(cursor.getColumnIndex("notification_type")));
                notificationItem.setStatus(cursor.getString(cursor.getColumnIndex("notification_readstatus")));
                notificationItem.setDescription(cursor.getString(cursor.getColumnIndex("notification_description")));
                notificationItem.setDetail_url(cursor.getString(cursor.getColumnIndex("notification_detail_url")));
                // The notification_thumb_url column goes to setSource_profile_image_url.
                notificationItem.setSource_profile_image_url(cursor.getString(cursor.getColumnIndex("notification_thumb_url")));
                notificationItem.setSource_id(cursor.getString(cursor.getColumnIndex("notification_source_id")));
                notificationList.add(notificationItem);
            } while (cursor.moveToNext());
            cursor.close();
            sqLiteDatabase.close();
        } catch (Exception ex) {
            Log.v("SQLiteDatabaseHandler", ex.getMessage());
        }
        // ArrayList.toString includes each item's own toString. This line runs even when the list
        // is empty or a read failed.
        Log.d("SQLiteDatabaseHandler", notificationList.toString());
        return notificationList;
    }
}
