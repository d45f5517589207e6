package com.adventnet.ncm;

/**
 * Names the NCMRadiusConfig table and its five columns, each string paired with its 1-based
 * position, from SERVER_NAME at 1 to RETRIES at 5.
 */
public final class NCMRADIUSCONFIG
{
      

    private  NCMRADIUSCONFIG()
	{
	}
	public static final String TABLE ="NCMRadiusConfig";
	/**
	 * Positions run consecutively from 1, so inserting a column in the middle means renumbering
	 * every later _IDX.
	 */
	public static final String SERVER_NAME ="SERVER_NAME";
	public static final int SERVER_NAME_IDX =1;
	public static final String SERVER_PORT ="SERVER_PORT";
	public static final int SERVER_PORT_IDX =2;
	public static final String SERVER_PROTOCOL ="SERVER_PROTOCOL";
	public static final int SERVER_PROTOCOL_IDX =3;
	public static final String SERVER_SECRET ="SERVER_SECRET";
	public static final int SERVER_SECRET_IDX =4;
	public static final String RETRIES ="RETRIES";
	public static final int RETRIES_IDX =5;
}
