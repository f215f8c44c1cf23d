/*
 * Outcome codes and a preference key shared by the add-TC flow.
 */
package com.dalnodor.uvs.constants;

public final class AddTcConstants
{
	/**
	 * Sent as the "end_status" extra when the loading screen finishes; each exit path maps to one
	 * value.
	 */
	public enum GeneralTcReturnCode
	{
		SUCCESS,
		ERROR,
		TIMEOUT,
		TC_EXISTS,
		DB_FAILURE,
		NO_INTERNET,
	}
	
	public abstract static class AddTcSheardPref
	{
		public static final String PFK_ADD_TC_EMIRATES_ID = "com.dalnodor.uvs.PFK_ADD_TC_EMIRATES_ID";
	}
}
