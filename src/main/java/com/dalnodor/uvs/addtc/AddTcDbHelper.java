package com.dalnodor.uvs.addtc;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalnodor.uvs.storage.UvsContract.Fine;
import com.dalnodor.uvs.storage.UvsContract.TrafficCode;
import com.dalnodor.uvs.storage.UvsContract.Vehicle;
import com.dalnodor.uvs.storage.UvsDbHelper;

import java.util.ArrayList;

/**
 * Methods to store a newly added TC and the vehicles scraped for it. setDbHelper must be called
 * before the others.
 *
 */

public final class AddTcDbHelper
{
	private static UvsDbHelper mDbHelper;

	private AddTcDbHelper() {}

	public static void setDbHelper(UvsDbHelper dbHelper)
	{
		mDbHelper = dbHelper;
	}

	public static void clearTablesForNewTc()
	{
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		try
		{
			db.delete(Fine.TABLE_NAME, null, null);
			db.delete(Vehicle.TABLE_NAME, null, null);
			db.delete(TrafficCode.TABLE_NAME, null, null);
		}
		finally
		{
			db.close();
		}
	}

	/**
	 * Returns 0 when the TC is added, 1 when it is already stored and -1 when the insert fails.
	 */
	public static int addTc(String tc)
	{
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		try
		{
			if (getTcId(db, tc) != -1)
				return 1;
			ContentValues values = new ContentValues();
			values.put(TrafficCode.COLUMN_NAME_TC_NUMBER, tc);
			return db.insert(TrafficCode.TABLE_NAME, null, values) == -1 ? -1 : 0;
		}
		finally
		{
			db.close();
		}
	}

	/**
	 * Each row holds the five cells kept by AddTcMoiScrapper.getVehicleList, in page order.
	 */
	public static void addVehicles(ArrayList<ArrayList<String>> vehicleList, String tc)
	{
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		try
		{
			long tcId = getTcId(db, tc);
			for (int i = 0; i < vehicleList.size(); i++)
			{
				ArrayList<String> vehicle = vehicleList.get(i);
				ContentValues values = new ContentValues();
				values.put(Vehicle.COLUMN_NAME_PLATE_NUMBER, vehicle.get(0));
				values.put(Vehicle.COLUMN_NAME_PLATE_CATEGORY, vehicle.get(1));
				values.put(Vehicle.COLUMN_NAME_PLATE_SOURCE, vehicle.get(2));
				values.put(Vehicle.COLUMN_NAME_PLATE_KIND, vehicle.get(3));
				values.put(Vehicle.COLUMN_NAME_REG_EXPIRY, vehicle.get(4));
				values.put(Vehicle.COLUMN_NAME_TC_ID, tcId);
				db.insert(Vehicle.TABLE_NAME, null, values);
			}
		}
		finally
		{
			db.close();
		}
	}

	/**
	 * Names each vehicle by its plate number, which NicknamesActivity shows as no nickname.
	 */
	public static void setDefaultNicknames(ArrayList<ArrayList<String>> vehicleList)
	{
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		try
		{
			for (int i = 0; i < vehicleList.size(); i++)
			{
				String plateNo = vehicleList.get(i).get(0);
				ContentValues values = new ContentValues();
				values.put(Vehicle.COLUMN_NAME_NICKNAME, plateNo);
				db.update(Vehicle.TABLE_NAME, values, Vehicle.COLUMN_NAME_PLATE_NUMBER + "=?", new String[] { plateNo });
			}
		}
		finally
		{
			db.close();
		}
	}

	/**
	 * Returns the _ID of the TC's row, or -1 when it is not stored.
	 */
	private static long getTcId(SQLiteDatabase db, String tc)
	{
		Cursor cursor = db.query(TrafficCode.TABLE_NAME, new String[] { TrafficCode._ID },
				TrafficCode.COLUMN_NAME_TC_NUMBER + "=?", new String[] { tc }, null, null, null);
		try
		{
			return cursor.moveToFirst() ? cursor.getLong(0) : -1;
		}
		finally
		{
			cursor.close();
		}
	}
}
