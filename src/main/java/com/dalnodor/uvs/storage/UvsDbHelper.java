/*
 * Creates and versions the SQLite database that DbOperations works on, building its four tables
 * from UvsContract names. The CREATE TABLE statements are assembled once, as constants, from small
 * SQL fragments. onCreate runs them so that each referenced table is created before the table that
 * refers to it. Any version change, up or down, drops all four tables and recreates them empty.
 */
package com.dalnodor.uvs.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class UvsDbHelper extends SQLiteOpenHelper {
    // Database identity.
    public static final String DATABASE_NAME = "Uvs.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open, which here
     * discards every stored row; lowering it calls onDowngrade, which does the same.
     */
    public static final int DATABASE_VERSION = 1;

    // Constants.
    private static final String TEXT_TYPE = " TEXT";
    private static final String INTEGER_TYPE = " INTEGER";
    private static final String COMMA_SEP = ",";
    private static final String REFERENCES = " REFERENCES ";
    private static final String PRIMARY_KEY = " PRIMARY KEY";
    private static final String FOREIGN_KEY = " FOREIGN KEY";
    /**
     * IF NOT EXISTS lets onCreate run again inside onUpgrade without failing; since onUpgrade
     * drops the tables first, they are always rebuilt.
     */
    private static final String CREATE_TABLE_IF_NOT_EXISTS = "CREATE TABLE IF NOT EXISTS ";

    /**
     * Expands to: CREATE TABLE IF NOT EXISTS traffic_code (_id INTEGER PRIMARY KEY,tc_number TEXT
     * ).
     */
    private static final String SQL_CREATE_TRAFFIC_CODE_ENTRIES =
            CREATE_TABLE_IF_NOT_EXISTS + UvsContract.TrafficCode.TABLE_NAME + " (" +
                    UvsContract.TrafficCode._ID + INTEGER_TYPE + PRIMARY_KEY + COMMA_SEP +
                    UvsContract.TrafficCode.COLUMN_NAME_TC_NUMBER + TEXT_TYPE +
                    " )";

    /**
     * A table-level FOREIGN KEY clause must follow all column definitions, so tc_id is declared
     * first and the constraint is appended last. SQLite enforces such constraints only when
     * foreign key support is turned on for the connection.
     */
    private static final String SQL_CREATE_VEHICLE_ENTRIES =
            CREATE_TABLE_IF_NOT_EXISTS + UvsContract.Vehicle.TABLE_NAME + " (" +
                    UvsContract.Vehicle._ID + INTEGER_TYPE + PRIMARY_KEY + COMMA_SEP +
                    UvsContract.Vehicle.COLUMN_NAME_NICKNAME + TEXT_TYPE + COMMA_SEP +
                    UvsContract.Vehicle.COLUMN_NAME_PLATE_NUMBER + TEXT_TYPE + COMMA_SEP +
                    UvsContract.Vehicle.COLUMN_NAME_PLATE_CATEGORY + TEXT_TYPE + COMMA_SEP +
                    UvsContract.Vehicle.COLUMN_NAME_PLATE_SOURCE + TEXT_TYPE + COMMA_SEP +
                    UvsContract.Vehicle.COLUMN_NAME_PLATE_KIND + TEXT_TYPE + COMMA_SEP +
                    UvsContract.Vehicle.COLUMN_NAME_REG_EXPIRY + TEXT_TYPE + COMMA_SEP +
                    UvsContract.Vehicle.COLUMN_NAME_TC_ID + INTEGER_TYPE + COMMA_SEP +
                    FOREIGN_KEY + "(" + UvsContract.Vehicle.COLUMN_NAME_TC_ID + ")" +
                    REFERENCES + UvsContract.TrafficCode.TABLE_NAME +
                    "(" + UvsContract.TrafficCode._ID + ")" +
                    " )";

    /**
     * Links fine.plate_number to vehicle.plate_number by text value, matching how DbOperations
     * filters fines by plate number.
     */
    private static final String SQL_CREATE_FINE_ENTRIES =
            CREATE_TABLE_IF_NOT_EXISTS + UvsContract.Fine.TABLE_NAME + " (" +
                    UvsContract.Fine._ID + INTEGER_TYPE + PRIMARY_KEY + COMMA_SEP +
                    UvsContract.Fine.COLUMN_NAME_LOCK_STATUS + TEXT_TYPE + COMMA_SEP +
                    UvsContract.Fine.COLUMN_NAME_FINE_NUMBER + TEXT_TYPE + COMMA_SEP +
                    UvsContract.Fine.COLUMN_NAME_DATE + TEXT_TYPE + COMMA_SEP +
                    UvsContract.Fine.COLUMN_NAME_SOURCE + TEXT_TYPE + COMMA_SEP +
                    UvsContract.Fine.COLUMN_NAME_FINE_DISCOUNTED_COST + TEXT_TYPE + COMMA_SEP +
                    UvsContract.Fine.COLUMN_NAME_BLACK_POINTS + TEXT_TYPE + COMMA_SEP +
                    UvsContract.Fine.COLUMN_NAME_PLATE_NUMBER + TEXT_TYPE + COMMA_SEP +
                    FOREIGN_KEY + "(" + UvsContract.Fine.COLUMN_NAME_PLATE_NUMBER + ")" +
                    REFERENCES + UvsContract.Vehicle.TABLE_NAME +
                    "(" + UvsContract.Vehicle.COLUMN_NAME_PLATE_NUMBER + ")" +
                    " )";

    private static final String SQL_CREATE_SALIK_ENTRIES =
            CREATE_TABLE_IF_NOT_EXISTS + UvsContract.Salik.TABLE_NAME + " (" +
                    UvsContract.Salik._ID + INTEGER_TYPE + PRIMARY_KEY + COMMA_SEP +
                    UvsContract.Salik.COLUMN_NAME_VEHICLE + TEXT_TYPE + COMMA_SEP +
                    UvsContract.Salik.COLUMN_NAME_CHASSIS_NUMBER + TEXT_TYPE + COMMA_SEP +
                    UvsContract.Salik.COLUMN_NAME_EMIRATE + TEXT_TYPE + COMMA_SEP +
                    UvsContract.Salik.COLUMN_NAME_PLATE_NUMBER + TEXT_TYPE + COMMA_SEP +
                    UvsContract.Salik.COLUMN_NAME_TAG_NUMBER + TEXT_TYPE +
                    " )";

    // SQLite drops one table per statement.
    private static final String DROP_TABLE_IF_EXISTS = "DROP TABLE IF EXISTS ";
    /**
     * Kept as separate strings because execSQL runs a single statement per call; onUpgrade loops
     * over them.
     */
    private static final String[] SQL_DELETE_ENTRIES = {
            DROP_TABLE_IF_EXISTS + UvsContract.TrafficCode.TABLE_NAME,
            DROP_TABLE_IF_EXISTS + UvsContract.Vehicle.TABLE_NAME,
            DROP_TABLE_IF_EXISTS + UvsContract.Fine.TABLE_NAME,
            DROP_TABLE_IF_EXISTS + UvsContract.Salik.TABLE_NAME
    };
    
    /**
     * Each DbOperations call builds a new helper; the database file is only opened or created when
     * getReadableDatabase or getWritableDatabase is called.
     */
    public UvsDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
    
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Created in reference order: traffic_code first, then vehicle, which refers to it, then
        // fine, which refers to vehicle; salik refers to nothing.
        db.execSQL(SQL_CREATE_TRAFFIC_CODE_ENTRIES);
        db.execSQL(SQL_CREATE_VEHICLE_ENTRIES);
        db.execSQL(SQL_CREATE_FINE_ENTRIES);
        db.execSQL(SQL_CREATE_SALIK_ENTRIES);
    }
    
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops every table, losing all stored vehicles, fines and traffic codes, then rebuilds
        // the empty schema; oldVersion and newVersion are never consulted.
        for (String sqlDeleteEntry : SQL_DELETE_ENTRIES) {
            db.execSQL(sqlDeleteEntry);
        }
        onCreate(db);
    }
    
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Reuses the upgrade path, so moving to a lower version also wipes and recreates the
        // tables instead of throwing, which is SQLiteOpenHelper's default on downgrade.
        onUpgrade(db, oldVersion, newVersion);
    }
}
