/*
 * Names the NCMCriteriaExpression table and its two columns, FILTER_ID at position 1 and
 * FILTER_EXPRESSION at position 2.
 */
package com.adventnet.ncm;

public final class NCMCRITERIAEXPRESSION
{
	private NCMCRITERIAEXPRESSION(){}
	public static final String TABLE = "NCMCriteriaExpression";
	public static final String FILTER_ID = "FILTER_ID";
	public static final int FILTER_ID_IDX = 1;
	public static final String FILTER_EXPRESSION = "FILTER_EXPRESSION";
	public static final int FILTER_EXPRESSION_IDX = 2;
}
