/*
 * Names the NCMProcessedDTFiles table and its sole column FILE_NAME, whose position constant is 1.
 */
package com.adventnet.ncm;

public final class NCMPROCESSEDDTFILES
{
      

    private  NCMPROCESSEDDTFILES()
	{
	}
	public static final String TABLE ="NCMProcessedDTFiles";
	public static final String FILE_NAME ="FILE_NAME";
	public static final int FILE_NAME_IDX =1;
}
