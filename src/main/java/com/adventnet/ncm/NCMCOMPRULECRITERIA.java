/*
 * Names the compliance rule criteria table and its six columns, each string constant paired with a
 * 1-based index in declaration order.
 */
package com.adventnet.ncm;

//Table fields that define NCMCOMPRULECRITERIA Table
public final class NCMCOMPRULECRITERIA {
	private NCMCOMPRULECRITERIA()
	{
	}

	public static final String TABLE = "NCMCompRuleCriteria";
	/**
	 * COMPRULE_ID uses the same column name as the key of the compliance rule holder, where it
	 * also sits at index 1.
	 */
	public static final String COMPRULE_ID = "COMPRULE_ID";
	public static final int COMPRULE_ID_IDX = 1;
	public static final String SEQUENCE_NO = "SEQUENCE_NO";
	public static final int SEQUENCE_NO_IDX = 2;
	public static final String OPERATOR = "OPERATOR";
	public static final int OPERATOR_IDX = 3;
	public static final String CONDITION = "CONDITION";
	public static final int CONDITION_IDX = 4;
	public static final String PATTERN = "PATTERN";
	public static final int PATTERN_IDX = 5;
	public static final String ALLOWED_COUNT = "ALLOWED_COUNT";
	public static final int ALLOWED_COUNT_IDX = 6;

}
