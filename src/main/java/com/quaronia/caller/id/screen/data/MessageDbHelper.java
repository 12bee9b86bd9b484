/*
 * Serves messages from a SQLite database shipped as a raw resource. On first construction the
 * resource is copied into the app's databases folder, and createTable then builds message_data as
 * a randomly ordered copy of the bundled message table. Lookups read message_data filtered by type
 * and language. getInstance returns null until init runs; DataManager's constructor calls init.
 * Queries and table creation share one lock, so they never interleave.
 */
package com.quaronia.caller.id.screen.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.love.call.screen.my03.R;
import com.quaronia.caller.id.screen.bean.MessageBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class MessageDbHelper extends SQLiteOpenHelper {

    private static volatile MessageDbHelper instance;
    /**
     * Cursor reads depend on this order: index 0 is type, 1 is language and 2 is message.
     */
    private static final String[] columns = new String[]{
            "type",
            "language",
            "message"
    };

    private final Object lock = new Object();
    /**
     * This is true only when this constructor itself finished a copy, so prepare builds
     * message_data only right after a fresh copy.
     */
    private boolean dbCopied = false;
    private String dbPath;


    public static MessageDbHelper getInstance() {
        return instance;
    }

    private MessageDbHelper(Context context, String packageName) {
        // Version 1, together with the empty onCreate and onUpgrade, means the schema comes from
        // the copied file rather than from SQL here.
        super(context, "message1.db", null, 1);
        // The folder where SQLiteOpenHelper opens "message1.db", so the copy is the file it opens.
        dbPath = context.getDatabasePath("message1.db").getParent() + "/";
        copyDatabaseFromRaw(context);
        prepare();
    }

    private void copyDatabaseFromRaw(Context context) {
        File file = new File(dbPath + "message1.db");
        // An existing file is kept as is, and in that case dbCopied stays false.
        if (file.exists()) {
            return;
        }

        file = new File(dbPath);
        if (!file.exists()) {
            // mkdir creates only the last folder level, which is enough because the app data
            // directory above it already exists.
            file.mkdir();
        }
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            inputStream = context.getResources().openRawResource(R.raw.message);
            outputStream = new FileOutputStream(dbPath + "message1.db");
            // The copy runs in 1 KB chunks. read returns -1 at end of stream, which ends the loop.
            byte[] buffer = new byte[1024];
            int len;
            while ((len = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, len);
            }
            outputStream.flush();
            outputStream.close();
            inputStream.close();
            // The flag is set only after the whole copy succeeds. An exception leaves it false, so
            // prepare builds no table.
            dbCopied = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void init(Context context, String packageName) {
        if (instance == null) {
            instance = new MessageDbHelper(context, packageName);
        }
    }

    /**
     * Builds message_data from the copied table, only right after the first copy.
     */
    private void prepare() {
        if (dbCopied) {
            createTable();
        }
    }

    /**
     * The result is never null: no match or any error yields an empty list. For example, type 2
     * and language 1 bind the arguments "2" and "1".
     */
    public ArrayList<MessageBean> getMessagesByTypeAndLanguage(int type, int language) {
        synchronized (lock) {
            Cursor cursor = null;
            ArrayList<MessageBean> list = new ArrayList<>();
            try {
                cursor = getReadableDatabase().query("message_data",
                        columns,
                        "type = ? and language = ?",
                        new String[]{
                                String.valueOf(type),
                                String.valueOf(language)
                        },
                        null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        MessageBean bean = new MessageBean();
                        bean.type = cursor.getInt(0);
                        bean.language = cursor.getInt(1);
                        bean.content = cursor.getString(2);
                        list.add(bean);
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                Log.e("MessageDbHelper", "getDataList: " + e.toString());
            } finally {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception e) {
                        Log.e("MessageDbHelper", "getDataList: " + e.toString());
                    }
                }
            }
            return list;
        }
    }

    public void createTable() {
        synchronized (lock) {
            SQLiteDatabase database = getReadableDatabase();
            database.execSQL("CREATE TABLE IF NOT EXISTS message_data" +
                    "(_id INTEGER PRIMARY KEY AUTOINCREMENT" +
                    ", type INTEGER" +
                    ", language INTEGER" +
                    ", message TEXT " +
                    ");");
            // ORDER BY random() shuffles the insertion order, so _id values follow a random
            // sequence of the bundled rows. Columns are matched by name, so the different order in
            // the two lists is consistent.
            database.execSQL("insert into message_data(type,message,language) select type,message,language from message order by random() ");
        }
    }

    /**
     * Left empty because the tables come from the copied file.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
