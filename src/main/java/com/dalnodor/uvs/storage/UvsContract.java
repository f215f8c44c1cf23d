package com.dalnodor.uvs.storage;

import android.provider.BaseColumns;

/**
 * Holds the table and column names shared by UvsDbHelper, which builds the schema from them, and
 * DbOperations, which queries with them. Each nested class names one table. Implementing
 * BaseColumns gives each class an _ID constant, which the schema uses as the integer primary key.
 */
public final class UvsContract {

    /* Inner class that defines the table contents
       Reflecting the appearance of the hierarchy.
    */
    public static abstract class TrafficCode implements BaseColumns {
        public static final String TABLE_NAME = "traffic_code"; // Table name.

        // Column names.
        public static final String COLUMN_NAME_TC_NUMBER = "tc_number";
    }

    public static abstract class Vehicle implements BaseColumns {
        // Table name.
        public static final String TABLE_NAME = "vehicle";

        // Column names.
        public static final String COLUMN_NAME_NICKNAME = "nickname";
        public static final String COLUMN_NAME_PLATE_NUMBER = "plate_number";
        public static final String COLUMN_NAME_PLATE_CATEGORY = "plate_category";
        public static final String COLUMN_NAME_PLATE_SOURCE = "plate_source";
        public static final String COLUMN_NAME_PLATE_KIND = "plate_kind";
        public static final String COLUMN_NAME_REG_EXPIRY = "reg_expiry";
        /**
         * Holds the _ID of a traffic_code row; UvsDbHelper declares it as a foreign key to that
         * table, and DbOperations looks up the code number by it.
         */
        public static final String COLUMN_NAME_TC_ID = "tc_id"; // Foreignkey.
    }

    public static abstract class Fine implements BaseColumns {
        // Table name.
        public static final String TABLE_NAME = "fine";

        // Column names.
        public static final String COLUMN_NAME_LOCK_STATUS = "lock_status";
        public static final String COLUMN_NAME_FINE_NUMBER = "fine_number";
        public static final String COLUMN_NAME_DATE = "date";
        public static final String COLUMN_NAME_SOURCE = "source";
        public static final String COLUMN_NAME_FINE_DISCOUNTED_COST = "fine_discounted_cost";
        public static final String COLUMN_NAME_BLACK_POINTS = "black_points";
        /**
         * Fines point at vehicles by plate number rather than by _ID, so a fine's link depends on
         * the plate_number text matching exactly.
         */
        public static final String COLUMN_NAME_PLATE_NUMBER = "plate_number"; // Foreignkey.
    }

    /**
     * Its columns are created by UvsDbHelper; the vehicle column here is plain text, not a
     * reference to the vehicle table.
     */
    public static abstract class Salik implements BaseColumns {
        // Table name.
        public static final String TABLE_NAME = "salik";

        // Column names.
        public static final String COLUMN_NAME_VEHICLE = "vehicle";
        public static final String COLUMN_NAME_CHASSIS_NUMBER = "chassis_number";
        public static final String COLUMN_NAME_EMIRATE = "emirate";
        public static final String COLUMN_NAME_PLATE_NUMBER = "plate_number";
        public static final String COLUMN_NAME_TAG_NUMBER = "tag_number";
    }
}
