/*
 * Keeps one SQLiteOpenHelper at a time for the chosen database file, and fills a newly created
 * file by running the statements of the local_schema raw resource. switchDatabase closes the
 * current helper and builds a new one over the given file, reusing the context, factory, error
 * handler and version kept at construction. The constructor calls it once, so a helper exists
 * before any getter runs.
 */
package com.database.helper;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sydemex.petrometer.R;

import java.io.InputStream;
import java.util.Scanner;

/**
 * Opens the local SQLite file (one per user: switchDatabase) and creates its schema (res/raw/local_schema.sql).
 */
public class DatabaseOpenHelper {
    private final Context context;
    private final SQLiteDatabase.CursorFactory factory;
    private final DatabaseErrorHandler errorHandler;
    private final int version;
    private SQLiteOpenHelper helper;

    public DatabaseOpenHelper(Context context, String name, String fileName, SQLiteDatabase.CursorFactory factory,
                              DatabaseErrorHandler errorHandler, int version) {
        this.context = context;
        this.factory = factory;
        this.errorHandler = errorHandler;
        this.version = version;
        switchDatabase(fileName);
    }

    public synchronized void switchDatabase(String fileName) {
        if (helper != null)
            helper.close();
        // The platform helper calls onCreate only when it creates the file, so the schema runs
        // once for each new database file.
        helper = new SQLiteOpenHelper(context, fileName, factory, version, errorHandler) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                DatabaseOpenHelper.this.onCreate(db);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    // runs each ';'-ended statement of the schema file
    public void onCreate(SQLiteDatabase db) {
        InputStream in = context.getResources().openRawResource(R.raw.local_schema);
        // Splits where a ';' is followed by optional whitespace and a line break, so one statement
        // may span several lines.
        Scanner statements = new Scanner(in, "UTF-8").useDelimiter(";\\s*\n");
        while (statements.hasNext()) {
            String sql = statements.next().trim();
            // Trimming and skipping blanks drops the empty or whitespace-only text left after the
            // last statement.
            if (!sql.isEmpty())
                db.execSQL(sql);
        }
        statements.close();
    }

    public SQLiteDatabase getReadableDatabase() {
        return helper.getReadableDatabase();
    }

    public SQLiteDatabase getWritableDatabase() {
        return helper.getWritableDatabase();
    }

    public synchronized void close() {
        helper.close();
    }
}
