/*
 * Holds a table name and two column keys, RESOURCEID at index 1 and AFLEX_VERSION at index 2.
 */
package com.adventnet.ncm;

public final class AX2500LOADBALANCERS
{
    private AX2500LOADBALANCERS(){}
    public static final String TABLE	= "AX2500LoadBalancers";

	public static final String RESOURCEID	= "RESOURCEID";
	public static final int RESOURCEID_IDX	= 1;

	public static final String AFLEX_VERSION	= "AFLEX_VERSION";
	public static final int AFLEX_VERSION_IDX	= 2;

}
