/*
 * Declares string keys for a table and four columns, each column key paired with its 1-based
 * index; no PARTNUMBER column appears, so FLASHSIZE sits at 3 and DRAMSIZE at 4.
 */
package com.adventnet.ncm;

public final class ADTRANNETVANTAROUTER
{
    private ADTRANNETVANTAROUTER(){}
    public static final String TABLE	= "AdtranNetvantaRouter";

	public static final String RESOURCEID	= "RESOURCEID";
	public static final int RESOURCEID_IDX	= 1;

	public static final String BOOTROMVERSION	= "BOOTROMVERSION";
	public static final int BOOTROMVERSION_IDX	= 2;

	public static final String FLASHSIZE	= "FLASHSIZE";
	public static final int FLASHSIZE_IDX	= 3;

	public static final String DRAMSIZE	= "DRAMSIZE";
	public static final int DRAMSIZE_IDX	= 4;

}
