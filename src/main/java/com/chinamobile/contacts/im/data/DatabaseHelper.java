/*
 * SQLiteOpenHelper singleton for the "icloud.db" database at schema version 9. The Context comes
 * from init, or from ServiceObserable when getInstance is the first call. onCreate and onUpgrade
 * do nothing, so this helper creates and migrates no tables itself. getDatabase returns mDatabase
 * when it is set, and otherwise the helper's readable database.
 */
package com.chinamobile.contacts.im.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.chinamobile.contacts.im.utils.ServiceObserable;

public class DatabaseHelper extends SQLiteOpenHelper
{
    
    private static final int DATABASE_VERSION = 9;
    
    private static final String DATABASE_NAME = "icloud.db";
    
    private static DatabaseHelper instance;
    
    private static SQLiteDatabase mDatabase;
    
    
    
    public static void init(Context context)
    {
        if (instance == null)
        {
            instance = new DatabaseHelper(context);
        }
    }
    
    public static DatabaseHelper getInstance()
    {
        if (instance == null)
        {
            init(ServiceObserable.getInstance().getContext());
        }
        return instance;
    }
    
    private DatabaseHelper(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
    
    @Override
    public void onCreate(SQLiteDatabase db)
    {
    }
    
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    }
    
    private String getCreateCollectionMessageDbSql()
    {
        return null;
    }
    
    /**
     * Builds an ADD COLUMN statement. For example, ("t", "c", "INTEGER", "0") gives "ALTER TABLE t
     * ADD COLUMN c INTEGER DEFAULT 0". The arguments are joined into the SQL unescaped.
     */
    private String getAlterTableSQL(String tablename, String columnname,
            String columnType, String defaultValue)
    {
        return "ALTER TABLE " + tablename + " ADD COLUMN " + columnname
                + " " + columnType + " DEFAULT " + defaultValue;
    }
    
    /**
     * Synchronized, so only one thread at a time can reach the lazy getInstance path through this
     * method.
     */
    public static synchronized SQLiteDatabase getDatabase()
    {
        return mDatabase != null ? mDatabase : getInstance()
                .getReadableDatabase();
    }
    
}
