package com.adventnet.ncm;

/**
 * Holds the table and column names of "NCMResourceToServerNATIP" as constants, so callers refer to
 * them by symbol rather than by repeated literals.
 */
public final class NCMRESOURCETOSERVERNATIP {

	/**
	 * The private constructor stops instantiation; the class only carries static constants.
	 */
	private NCMRESOURCETOSERVERNATIP() {
	}

	/**
	 * The table name is mixed case while the class name is upper case, so search for this string,
	 * not the class name, when matching schema text.
	 */
	public static final String TABLE = "NCMResourceToServerNATIP";

	// Fields

	/**
	 * <p>Field RESOURCEID
	 **/
	public static final String RESOURCEID = "RESOURCEID";
	/**
	 * <p>RESOURCEID Field Index.</p>
	 **/
	public static final int RESOURCEID_IDX = 1;

	/**
	 * <p>Field SERVERNATIP
	 **/
	public static final String SERVERNATIP = "SERVERNATIP";
	/**
	 * <p>SERVERNATIP Field Index.</p>
	 **/
	public static final int SERVERNATIP_IDX = 2;

}
