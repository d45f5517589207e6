package com.adventnet.ncm.versioning.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.persistence.DataObject;
import java.io.InputStream;

/** Drafts: configurations kept by a user for a device without being a version (NCMDraft). */
public class DraftUtils {

	private static final DraftUtils INSTANCE = new DraftUtils();

	public DraftUtils() {
	}

	public static DraftUtils getInstance() {
		return INSTANCE;
	}

	/** The draft's contents; an empty array for a draft without contents, null for an unknown draft. */
	public byte[] getDraftContents(Long draftId) throws Exception {
		DataObject dObj = NCMLookupUtil.getInstance().getPersistence().get("NCMDraft", new Criteria(new Column("NCMDraft", "DRAFT_ID"), draftId, 0));
		if (dObj.isEmpty()) {
			return null;
		}
		Object contents = dObj.getFirstValue("NCMDraft", "FILE_CONTENTS");
		// A null column gives an empty array, which lets callers tell an empty draft from an
		// unknown one, which gives null.
		return contents == null ? new byte[0] : VersionUtils.getByteArrayFromStream((InputStream) contents);
	}
}
