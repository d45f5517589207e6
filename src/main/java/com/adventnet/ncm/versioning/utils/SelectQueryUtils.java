package com.adventnet.ncm.versioning.utils;

import com.adventnet.persistence.Persistence;

public class SelectQueryUtils {

	private final Persistence persistence;

	private SelectQueryUtils(Persistence persistence) {
		this.persistence = persistence;
	}

	public static SelectQueryUtils getInstance(Persistence persistence) {
		return new SelectQueryUtils(persistence);
	}

	public Long getPreviousVersionId(Long versionId) {
		throw new UnsupportedOperationException("unwritten");
	}
}
