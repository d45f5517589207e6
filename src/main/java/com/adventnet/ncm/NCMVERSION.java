/*
 * Holds the table name NCMVersion and its ten column names, each paired with a position that runs
 * from 1 to 10 in declaration order with no gaps.
 */
package com.adventnet.ncm;

public final class NCMVERSION {
	private NCMVERSION(){
	}

	public static final String TABLE = "NCMVersion";
	public static final String VERSION_ID = "VERSION_ID";
	public static final int VERSION_ID_IDX = 1;

	public static final String VERSION_NO = "VERSION_NO";
	public static final int VERSION_NO_IDX = 2;

	public static final String BACKEDUP_BY = "BACKEDUP_BY";
	public static final int BACKEDUP_BY_IDX = 3;

	public static final String CHANGED_BY = "CHANGED_BY";
	public static final int CHANGED_BY_IDX = 4;

	public static final String CHANGE_TYPE = "CHANGE_TYPE";
	public static final int CHANGE_TYPE_IDX = 5;

	public static final String TIMESTAMP = "TIMESTAMP";
	public static final int TIMESTAMP_IDX = 6;

	public static final String ANNOTATION = "ANNOTATION";
	public static final int ANNOTATION_IDX = 7;

	/**
	 * FILE_CONTENTS, COMMENTS and APPROVED_BY take positions 8 to 10; with no gaps in the
	 * numbering, inserting a column before FILE_CONTENTS means renumbering it and every index
	 * after it.
	 */
	public static final String FILE_CONTENTS = "FILE_CONTENTS";
	public static final int FILE_CONTENTS_IDX = 8;

	public static final String COMMENTS = "COMMENTS";
	public static final int COMMENTS_IDX = 9;

	public static final String APPROVED_BY = "APPROVED_BY";
	public static final int APPROVED_BY_IDX = 10;

}
