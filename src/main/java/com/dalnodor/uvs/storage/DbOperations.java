/*
 * Reads and writes the local SQLite tables for traffic codes, vehicles and fines through static
 * methods, using the table and column names from UvsContract. Every method opens its own
 * UvsDbHelper connection, runs its query, insert, update or delete, and closes the cursor and
 * database in a finally block, so no connection outlives the call. Vehicle records come back as
 * positional string lists whose last entry is the traffic code number looked up through
 * getTcFromId, and fines come back as maps keyed by column name. getFineList turns a nickname into
 * a plate number through getPlateNoFromNickname before filtering, and addFineList hands each map
 * to addFine one insert at a time.
 */
package com.dalnodor.uvs.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DbOperations {

    // Private constructor (non-instantiatable).
    private DbOperations() {}

    // CRUD functions.

    public static int getTcCount(Context context) {
        // Counts the rows of the traffic code table; the projection does not change the count,
        // which is the number of rows the unfiltered query returns.
        String[] projection = {
                UvsContract.TrafficCode._ID,
                UvsContract.TrafficCode.COLUMN_NAME_TC_NUMBER
        };
        UvsDbHelper mDbHelper = new UvsDbHelper(context);
        SQLiteDatabase db = mDbHelper.getReadableDatabase();

        Cursor cursor = db.query(
                UvsContract.TrafficCode.TABLE_NAME,
                projection,
                null,
                null,
                null,
                null,
                null
        );

        try {
            // getCount is evaluated before the finally block runs, so the count is taken while the
            // cursor is still open, and only then are the cursor and database closed.
            return cursor.getCount();
        } finally {
            cursor.close();
            db.close();
        }
    }

    /**
     * Returns every tc_number, one entry per row, in whatever order SQLite yields them since no
     * ORDER BY is given; an empty table gives an empty list, not null.
     */
    public static ArrayList<String> getTcList(Context context) {

        String[] projection = {
                UvsContract.TrafficCode._ID,
                UvsContract.TrafficCode.COLUMN_NAME_TC_NUMBER
        };
        UvsDbHelper mDbHelper = new UvsDbHelper(context);
        SQLiteDatabase db = mDbHelper.getReadableDatabase();

        Cursor cursor = db.query(
                UvsContract.TrafficCode.TABLE_NAME,
                projection,
                null,
                null,
                null,
                null,
                null
        );
        ArrayList<String> tcList = new ArrayList<>();
        try {
            // moveToNext starts from before the first row, so the loop visits each row once and
            // does not run at all on an empty result.
            while (cursor.moveToNext()) {
                tcList.add(
                        cursor.getString(
                                cursor.getColumnIndex(
                                        UvsContract.TrafficCode.COLUMN_NAME_TC_NUMBER)));
            }
            return tcList;
        } finally {
            cursor.close();
            db.close();
        }
    }

    /**
     * Looks up a vehicle by exact nickname and returns a six-entry list: plate number, category,
     * source, kind, registration expiry, then the traffic code number. With no match the list is
     * empty, and with several matches only the first row returned is used.
     */
    public static ArrayList<String> getVehicleRecordByNickname(Context context, String nickname) {

        String[] projection = {
                UvsContract.Vehicle._ID,
                UvsContract.Vehicle.COLUMN_NAME_PLATE_NUMBER,
                UvsContract.Vehicle.COLUMN_NAME_PLATE_CATEGORY,
                UvsContract.Vehicle.COLUMN_NAME_PLATE_SOURCE,
                UvsContract.Vehicle.COLUMN_NAME_PLATE_KIND,
                UvsContract.Vehicle.COLUMN_NAME_REG_EXPIRY,
                UvsContract.Vehicle.COLUMN_NAME_TC_ID
        };

        // Filter results by deciding what is to be selected.
        String selection = UvsContract.Vehicle.COLUMN_NAME_NICKNAME + "=?";

        // Collect the list of selection-arguments.
        String[] selectionArgs = {nickname};

        UvsDbHelper mDbHelper = new UvsDbHelper(context);
        SQLiteDatabase db = mDbHelper.getReadableDatabase();

        Cursor cursor = db.query(
                UvsContract.Vehicle.TABLE_NAME,
                projection,
                selection,
                selectionArgs,
                null,
                null,
                null
        );
        ArrayList<String> vehicleRecord = new ArrayList<>(); // Record content stored in a List.
        try {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst(); // Move to the row of 1 record.

                // Adding columns on the same row.
                vehicleRecord.add(cursor.getString(cursor.getColumnIndex(
                        UvsContract.Vehicle.COLUMN_NAME_PLATE_NUMBER)));
                vehicleRecord.add(cursor.getString(cursor.getColumnIndex(
                        UvsContract.Vehicle.COLUMN_NAME_PLATE_CATEGORY)));
                vehicleRecord.add(cursor.getString(cursor.getColumnIndex(
                        UvsContract.Vehicle.COLUMN_NAME_PLATE_SOURCE)));
                vehicleRecord.add(cursor.getString(cursor.getColumnIndex(
                        UvsContract.Vehicle.COLUMN_NAME_PLATE_KIND)));
                vehicleRecord.add(cursor.getString(cursor.getColumnIndex(
                        UvsContract.Vehicle.COLUMN_NAME_REG_EXPIRY)));

                String vehicleTcId = cursor.getString(cursor.getColumnIndex(
                        UvsContract.Vehicle.COLUMN_NAME_TC_ID)); // TC_ID is the final column to read.

                // By this point five columns have been added, so the check passes and the traffic
                // code number is always appended as the sixth entry; it is an empty string when no
                // traffic code row has that id.
                if (vehicleRecord.size() > 0) {// If at least 1 found, go fetch the corresponding traffic code.
                    vehicleRecord.add(getTcFromId(context, vehicleTcId));
                }
            }
            return vehicleRecord; // Empty if no vehicle matched.
        } finally {
            cursor.close();
            db.close();
        }
    }

    /**
     * Returns true when at least one vehicle row has exactly this plate number; only the row count
     * is used, so the listed columns are never read.
     */
    public static boolean vehicleExists(Context context, String plateNo) {

        String[] projection = {
                UvsContract.Vehicle._ID,
                UvsContract.Vehicle.COLUMN_NAME_PLATE_NUMBER,
                UvsContract.Vehicle.COLUMN_NAME_PLATE_CATEGORY,
                UvsContract.Vehicle.COLUMN_NAME_PLATE_SOURCE,
                UvsContract.Vehicle.COLUMN_NAME_PLATE_KIND,
                UvsContract.Vehicle.COLUMN_NAME_REG_EXPIRY,
                UvsContract.Vehicle.COLUMN_NAME_TC_ID
        };

        // Filter results by deciding what is to be selected.
        String selection = UvsContract.Vehicle.COLUMN_NAME_PLATE_NUMBER + "=?";

        // Collect the list of selection-arguments.
        String[] selectionArgs = {plateNo};

        UvsDbHelper mDbHelper = new UvsDbHelper(context);
        SQLiteDatabase db = mDbHelper.getReadableDatabase();

        Cursor cursor = db.query(
                UvsContract.Vehicle.TABLE_NAME,
                projection,
                selection,
                selectionArgs,
                null,
                null,
                null
        );
        try {
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
            db.close();
        }
    }

    /**
     * Returns every vehicle as a seven-entry list: nickname, plate number, category, source, kind,
     * registration expiry, traffic code number. Nickname comes first here but is absent from
     * getVehicleRecordByNickname, so the two layouts are indexed differently; for example the
     * plate number is index 1 here and index 0 there.
     */
    public static ArrayList<ArrayList<String>> getVehicleRecordList(Context context) {

        // Collect the list of columns to request.
        String[] projection = {
                UvsContract.Vehicle._ID,
                UvsContract.Vehicle.COLUMN_NAME_NICKNAME,
                UvsContract.Vehicle.COLUMN_NAME_PLATE_NUMBER,
                UvsContract.Vehicle.COLUMN_NAME_PLATE_CATEGORY,
                UvsContract.Vehicle.COLUMN_NAME_PLATE_SOURCE,
                UvsContract.Vehicle.COLUMN_NAME_PLATE_KIND,
                UvsContract.Vehicle.COLUMN_NAME_REG_EXPIRY,
                UvsContract.Vehicle.COLUMN_NAME_TC_ID
        };

        UvsDbHelper mDbHelper = new UvsDbHelper(context);
        SQLiteDatabase db = mDbHelper.getReadableDatabase();

        Cursor cursor = db.query(
                UvsContract.Vehicle.TABLE_NAME,
                projection,
                null,
                null,
                null,
                null,
                null
        );
        ArrayList<ArrayList<String>> vehicles = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                // A fresh list per row, so each entry of vehicles holds its own row's values.
                ArrayList<String> vehicleRecord = new ArrayList<>(); // Each record is stored in a different list.
                // Adding columns on the same row.
                vehicleRecord.add(cursor.getString(cursor.getColumnIndex(
                        UvsContract.Vehicle.COLUMN_NAME_NICKNAME)));
                vehicleRecord.add(cursor.getString(cursor.getColumnIndex(
                        UvsContract.Vehicle.COLUMN_NAME_PLATE_NUMBER)));
                vehicleRecord.add(cursor.getString(cursor.getColumnIndex(
                        UvsContract.Vehicle.COLUMN_NAME_PLATE_CATEGORY)));
                vehicleRecord.add(cursor.getString(cursor.getColumnIndex(
                        UvsContract.Vehicle.COLUMN_NAME_PLATE_SOURCE)));
                vehicleRecord.add(cursor.getString(cursor.getColumnIndex(
                        UvsContract.Vehicle.COLUMN_NAME_PLATE_KIND)));
                vehicleRecord.add(cursor.getString(cursor.getColumnIndex(
                        UvsContract.Vehicle.COLUMN_NAME_REG_EXPIRY)));

                String vehicleTcId = cursor.getString(cursor.getColumnIndex(
                        UvsContract.Vehicle.COLUMN_NAME_TC_ID)); // TC_ID is the final column to read.

                // The six columns above are already in the list, so this always appends the
                // traffic code number as the seventh entry, at the cost of one extra query per
                // vehicle.
                if (vehicleRecord.size() > 0) {// If at least 1 found, go fetch the corresponding traffic code.
                    vehicleRecord.add(getTcFromId(context, vehicleTcId));
                }

                vehicles.add(vehicleRecord); // Nested lists.
            }

            return vehicles;

        } finally {
            cursor.close();
            db.close();
        }
    }

    /**
     * Returns the nickname of the first vehicle whose plate number matches exactly, or an empty
     * string when none does, so a missing vehicle and one stored with an empty nickname give the
     * same result.
     */
    public static String getNicknameFromPlateNo(Context context, String plateNo) {

        String[] projection = {
                UvsContract.Vehicle._ID,
                UvsContract.Vehicle.COLUMN_NAME_NICKNAME
        };

        // Filter results by deciding what is to be selected.
        String selection = UvsContract.Vehicle.COLUMN_NAME_PLATE_NUMBER + "=?";

        // Collect the list of selection-arguments.
        String[] selectionArgs = {plateNo};

        UvsDbHelper mDbHelper = new UvsDbHelper(context);
        SQLiteDatabase db = mDbHelper.getReadableDatabase();

        Cursor cursor = db.query(
                UvsContract.Vehicle.TABLE_NAME,
                projection,
                selection,
                selectionArgs,
                null,
                null,
                null
        );

        try {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                return cursor.getString(
                        cursor.getColumnIndex(UvsContract.Vehicle.COLUMN_NAME_NICKNAME));
            }
            return ""; // Default: empty nickname.

        } finally {
            cursor.close();
            db.close();
        }
    }

    /**
     * Reverse of getNicknameFromPlateNo: returns the plate number of the first vehicle with this
     * nickname, or an empty string when none matches. getFineList uses it to turn a selected
     * nickname into the value it filters fines by.
     */
    public static String getPlateNoFromNickname(Context context, String nickname) {

        String[] projection = {
                UvsContract.Vehicle._ID,
                UvsContract.Vehicle.COLUMN_NAME_PLATE_NUMBER
        };

        // Filter results by deciding what is to be selected.
        String selection = UvsContract.Vehicle.COLUMN_NAME_NICKNAME + "=?";

        // Collect the list of selection-arguments.
        String[] selectionArgs = {nickname};

        UvsDbHelper mDbHelper = new UvsDbHelper(context);
        SQLiteDatabase db = mDbHelper.getReadableDatabase();

        Cursor cursor = db.query(
                UvsContract.Vehicle.TABLE_NAME,
                projection,
                selection,
                selectionArgs,
                null,
                null,
                null
        );

        try {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                return cursor.getString(
                        cursor.getColumnIndex(UvsContract.Vehicle.COLUMN_NAME_PLATE_NUMBER));
            }
            return ""; // Default: no vehicle has this nickname, so no fine matches.

        } finally {
            cursor.close();
            db.close();
        }
    }

    /**
     * Collects every vehicle nickname, one per row in query order, with duplicates kept; an empty
     * table gives an empty list.
     */
    public static ArrayList<String> getNicknameList(Context context) {
        ArrayList<String> nicknames = new ArrayList<>();

        String[] projection = {
                UvsContract.Vehicle._ID,
                UvsContract.Vehicle.COLUMN_NAME_NICKNAME
        };
        UvsDbHelper mDbHelper = new UvsDbHelper(context);
        SQLiteDatabase db = mDbHelper.getReadableDatabase();

        Cursor cursor = db.query(
                UvsContract.Vehicle.TABLE_NAME,
                projection,
                null,
                null,
                null,
                null,
                null
        );

        try {
            while (cursor.moveToNext()) {
                String nickname = cursor.getString(
                        cursor.getColumnIndex(UvsContract.Vehicle.COLUMN_NAME_NICKNAME));
                nicknames.add(nickname);
            }
            return nicknames;
        } finally {
            cursor.close();
            db.close();
        }
    }

    /**
     * Collects every plate number, one per row in query order, with duplicates kept; an empty
     * table gives an empty list.
     */
    public static ArrayList<String> getPlateNoList(Context context) {
        ArrayList<String> plateNos = new ArrayList<>();

        String[] projection = {
                UvsContract.Vehicle._ID,
                UvsContract.Vehicle.COLUMN_NAME_PLATE_NUMBER
        };
        UvsDbHelper mDbHelper = new UvsDbHelper(context);
        SQLiteDatabase db = mDbHelper.getReadableDatabase();

        Cursor cursor = db.query(
                UvsContract.Vehicle.TABLE_NAME,
                projection,
                null,
                null,
                null,
                null,
                null
        );

        try {
            while (cursor.moveToNext()) {
                String plateNo = cursor.getString(
                        cursor.getColumnIndex(UvsContract.Vehicle.COLUMN_NAME_PLATE_NUMBER));
                plateNos.add(plateNo);
            }
            return plateNos;
        } finally {
            cursor.close();
            db.close();
        }
    }

    /**
     * Returns the fines for one vehicle, or all fines when currentVehicle is the literal "All".
     * Each fine is a map from Fine column name to its string value, and the row _id is left out.
     * currentVehicle must not be null, since equals is called on it.
     */
    public static ArrayList<Map<String, String>> getFineList(Context context, String currentVehicle) {

        // Collect the list of columns to request.
        String[] projection = {
                UvsContract.Fine._ID,
                UvsContract.Fine.COLUMN_NAME_LOCK_STATUS,
                UvsContract.Fine.COLUMN_NAME_FINE_NUMBER,
                UvsContract.Fine.COLUMN_NAME_DATE,
                UvsContract.Fine.COLUMN_NAME_SOURCE,
                UvsContract.Fine.COLUMN_NAME_FINE_DISCOUNTED_COST,
                UvsContract.Fine.COLUMN_NAME_BLACK_POINTS,
                UvsContract.Fine.COLUMN_NAME_PLATE_NUMBER
        };

        String selection;
        String[] selectionArgs;
        // Any other value is taken as a nickname: "My car" is first turned into its plate number,
        // and fines are then matched on that plate number, so fines are linked to vehicles by
        // plate and not by id.
        if (currentVehicle.equals("All")) {
            selection = null; // Null selects all records from the table.
            selectionArgs = null; // No arguments without a selection.
        } else {

            // Filter results by deciding what is to be selected.
            selection = UvsContract.Fine.COLUMN_NAME_PLATE_NUMBER + "=?";

            // Collect the list of selection-arguments.

            String plateNo = DbOperations.getPlateNoFromNickname(context, currentVehicle);
            // An empty string from the lookup is bound as it is, so the query then matches only
            // fines whose plate number is empty.
            selectionArgs = new String[]{plateNo};
        }
        // The plate lookup above has already opened and closed its own connection, so only this
        // one is open during the fine query.
        UvsDbHelper mDbHelper = new UvsDbHelper(context);
        SQLiteDatabase db = mDbHelper.getReadableDatabase();

        Cursor cursor = db.query(
                UvsContract.Fine.TABLE_NAME,
                projection,
                selection,
                selectionArgs,
                null,
                null,
                null
        );
        ArrayList<Map<String, String>> fines = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                // Keyed by the Fine column constants, so callers read values with the same
                // constants that addFine uses when a fine is stored.
                Map<String, String> fine = new HashMap<>();
                // Adding columns on the same row.
                fine.put(UvsContract.Fine.COLUMN_NAME_LOCK_STATUS, cursor.getString(
                        cursor.getColumnIndex(UvsContract.Fine.COLUMN_NAME_LOCK_STATUS)));
                fine.put(UvsContract.Fine.COLUMN_NAME_FINE_NUMBER, cursor.getString(
                        cursor.getColumnIndex(UvsContract.Fine.COLUMN_NAME_FINE_NUMBER)));
                fine.put(UvsContract.Fine.COLUMN_NAME_DATE, cursor.getString(
                        cursor.getColumnIndex(UvsContract.Fine.COLUMN_NAME_DATE)));
                fine.put(UvsContract.Fine.COLUMN_NAME_SOURCE, cursor.getString(
                        cursor.getColumnIndex(UvsContract.Fine.COLUMN_NAME_SOURCE)));
                fine.put(UvsContract.Fine.COLUMN_NAME_FINE_DISCOUNTED_COST, cursor.getString(
                        cursor.getColumnIndex(UvsContract.Fine.COLUMN_NAME_FINE_DISCOUNTED_COST)));
                fine.put(UvsContract.Fine.COLUMN_NAME_BLACK_POINTS, cursor.getString(
                        cursor.getColumnIndex(UvsContract.Fine.COLUMN_NAME_BLACK_POINTS)));
                fine.put(UvsContract.Fine.COLUMN_NAME_PLATE_NUMBER, cursor.getString(
                        cursor.getColumnIndex(UvsContract.Fine.COLUMN_NAME_PLATE_NUMBER)));

                fines.add(fine); // Nested lists.
            }

            return fines;

        } finally {
            cursor.close();
            db.close();
        }
    }

    /**
     * Inserts each fine in list order through addFine, which opens and closes a connection for
     * every fine. There is no shared transaction, so if one insert throws, the fines earlier in
     * the list stay stored. An empty list does nothing.
     */
    public static void addFineList(Context context, ArrayList<Map<String, String>> fines) {
        for (int i = 0; i < fines.size(); i++) {
            addFine(context, fines.get(i));
        }
    }

    public static void clearFines(Context context) {
        UvsDbHelper mDbHelper = new UvsDbHelper(context);
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        try {
            // A null where clause deletes every row of the fine table; vehicles and traffic codes
            // are left untouched.
            db.delete(UvsContract.Fine.TABLE_NAME, null, null);
        } finally {
            db.close();
        }
    }

    /**
     * Each map names a vehicle by plate number and gives its new nickname. Every vehicle row with
     * that plate number gets the nickname, and a plate that matches no row changes nothing.
     */
    public static void setNicknames(Context context, List<Map<String, String>> nicknames) {

        UvsDbHelper mDbHelper = new UvsDbHelper(context);
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        // One ContentValues object is reused across iterations; each put replaces the previous
        // pass's nickname, so only the nickname column is ever written.
        ContentValues values = new ContentValues();
        try {
            for (int i = 0; i < nicknames.size(); i++) {
                String nickname = nicknames.get(i).get(UvsContract.Vehicle.COLUMN_NAME_NICKNAME);
                String plateNo = nicknames.get(i).get(UvsContract.Vehicle.COLUMN_NAME_PLATE_NUMBER);

                // Which row to update? Based on the plate number.
                String selection = UvsContract.Vehicle.COLUMN_NAME_PLATE_NUMBER + "=?";
                String[] selectionArgs = {plateNo};

                // Set the new row-values ready for update.
                values.put(UvsContract.Vehicle.COLUMN_NAME_NICKNAME, nickname);
                // The count of updated rows is ignored, so a plate that matches nothing is not
                // reported.
                db.update(UvsContract.Vehicle.TABLE_NAME, values, selection, selectionArgs);
            }
        } finally {
            db.close();
        }
    }

    // Helper functions.

    private static void addFine(Context context, Map<String, String> fine) {
        // Inserts one fine map as a new row. The map must hold a black-points value, since trim is
        // called on it and a missing key yields null. No uniqueness is checked here, so the same
        // fine number can be inserted again as a separate row.
        UvsDbHelper mDbHelper = new UvsDbHelper(context);
        SQLiteDatabase db = mDbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(UvsContract.Fine.COLUMN_NAME_LOCK_STATUS,
                fine.get(UvsContract.Fine.COLUMN_NAME_LOCK_STATUS));
        values.put(UvsContract.Fine.COLUMN_NAME_FINE_NUMBER,
                fine.get(UvsContract.Fine.COLUMN_NAME_FINE_NUMBER));
        values.put(UvsContract.Fine.COLUMN_NAME_DATE,
                fine.get(UvsContract.Fine.COLUMN_NAME_DATE));
        values.put(UvsContract.Fine.COLUMN_NAME_SOURCE,
                fine.get(UvsContract.Fine.COLUMN_NAME_SOURCE));
        values.put(UvsContract.Fine.COLUMN_NAME_FINE_DISCOUNTED_COST,
                fine.get(UvsContract.Fine.COLUMN_NAME_FINE_DISCOUNTED_COST));

        // Trimming first means input made only of whitespace also counts as blank: "  " is stored
        // as "0", while " 4 " is stored as "4".
        String blackPoints = fine.get(UvsContract.Fine.COLUMN_NAME_BLACK_POINTS).trim();
        if (blackPoints.isEmpty()) { // Blank string.
            blackPoints = "0";
        }
        values.put(UvsContract.Fine.COLUMN_NAME_BLACK_POINTS, blackPoints);
        values.put(UvsContract.Fine.COLUMN_NAME_PLATE_NUMBER,
                fine.get(UvsContract.Fine.COLUMN_NAME_PLATE_NUMBER));

        try {
            db.insert(UvsContract.Fine.TABLE_NAME, null, values);
        } finally {
            db.close();
        }
    }

    /**
     * Returns the tc_number of the traffic code whose _id equals id, or an empty string when none
     * does. Both vehicle readers call it once per record, and each call uses its own connection.
     */
    private static String getTcFromId(Context context, String id) {
        String[] projection = {
                UvsContract.TrafficCode._ID,
                UvsContract.TrafficCode.COLUMN_NAME_TC_NUMBER
        };

        // Filter results by deciding what is to be selected.
        String selection = UvsContract.TrafficCode._ID + "=?";

        // Collect the list of selection-arguments.
        String[] selectionArgs = {id};

        UvsDbHelper mDbHelper = new UvsDbHelper(context);
        SQLiteDatabase db = mDbHelper.getReadableDatabase();

        Cursor cursor = db.query(
                UvsContract.TrafficCode.TABLE_NAME,
                projection,
                selection,
                selectionArgs,
                null,
                null,
                null
        );

        // Starts as an empty string, so a missing traffic code row still gives a non-null entry in
        // the vehicle record.
        String tcNoString = "";
        try {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                tcNoString = cursor.getString(cursor.getColumnIndex(
                        UvsContract.TrafficCode.COLUMN_NAME_TC_NUMBER));
            }

            return tcNoString;

        } finally {
            cursor.close();
            db.close();
        }
    }
}
