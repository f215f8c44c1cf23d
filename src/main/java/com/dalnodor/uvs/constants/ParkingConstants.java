/*
 * Fixed values for parking: city codes, status results, vehicle categories, SMS field names,
 * picker ranges and prices per city and parking type.
 */
package com.dalnodor.uvs.constants;

public final class ParkingConstants
{
	private ParkingConstants() { }

	public abstract static class ParkingCity
	{
		public static final String ad = "AD";
		public static final String dxb = "DXB";
		public static final String shj = "SHJ";
	}
	
	public static enum ParkingStatus
	{
		SUCCESS,
		FAILURE,
		DURATION,
		ZONE_NO,
		ZONE_NO_DIGITS,
		ZONE_NO_LETTER
	}

	public abstract static class AdVehicleCategories
	{
		/**
		 * Parallel arrays: INT[i] pairs with STRING[i], so index 0 gives 4 and "FOURTH", and index
		 * 9 gives 13 and "THIRTEENTH"; both hold ten entries and must stay aligned.
		 */
		public static final int[] INT = new int[] { 4, 5, 6, 7, 8, 9, 10, 11, 12, 13 };
		public static final String[] STRING = new String[] { "FOURTH", "FIFTH", "SIXTH", "SEVENTH", "EIGHTH", "NINETH", "TENTH", "ELEVENTH", "TWELFTH", "THIRTEENTH" };
	}
	
	public abstract static class SmsProperties
	{
		public static final String duration = "duration";
		public static final String plateNo = "plate_no";
		public static final String category = "category";
		public static final String parkingType = "parking_type";
	}
	
	public abstract static class NumberPickerLimits
	{
		/**
		 * Min and max pairs per city or parking type; for example dxb allows values from 0 to 4.
		 */
		public static final int shjMin = 0;
		public static final int shjMax = 1;

		public static final int dxbMin = 0;
		public static final int dxbMax = 4;
		
		public static final int adStandardMin = 0;
		public static final int adStandardMax = 24;

		public static final int adPremiumMin = 0;
		public static final int adPremiumMax = 4;
	}
	
	public abstract static class ParkingPrice
	{
		/**
		 * Prices are doubles, so adPremium at 3 and the others at 2 can take fractional changes
		 * without a type change.
		 */
		public static final double shj = 2;
		public static final double dxb = 2;
		public static final double adStandard = 2;
		public static final double adPremium = 3;
	}

	public abstract static class ShjSmsPlateSource
	{
		public static final String shj = "SHJ";
		public static final String dxb = "DXB";
		public static final String ajm = "AJM";
		public static final String rak = "RAK";
		public static final String fuj = "FUJ";
		public static final String uaq = "UAQ";
		/**
		 * "AUD" here is not the "AD" of ParkingCity.ad, so codes from the two classes are not
		 * interchangeable.
		 */
		public static final String ad = "AUD";
	}
}
