/*
 * Constants for the NCMPPMHandling table name and its one column, RESOURCEID, at position 1.
 */
package com.adventnet.ncm;

public final class NCMPPMHANDLING
{
      

    private  NCMPPMHANDLING()
	{
	}
	public static final String TABLE ="NCMPPMHandling";
	public static final String RESOURCEID ="RESOURCEID";
	public static final int RESOURCEID_IDX =1;
}
