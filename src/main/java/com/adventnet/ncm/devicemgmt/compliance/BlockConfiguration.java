package com.adventnet.ncm.devicemgmt.compliance;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One configuration block of a block criteria rule (from a line matching the block start to the block end)
 * with the rule's criteria rows, the result of each criterion (by SEQUENCE_NO) in this block and the
 * block's result.
 */
public class BlockConfiguration {

	private final String blockContent;
	private final List criteriaList;
	/**
	 * Keyed by SEQUENCE_NO rather than list position, so gaps in sequence numbers do no harm.
	 */
	private final Map<Integer, Boolean> criteriaStatus = new HashMap<Integer, Boolean>();
	private boolean status;

	public BlockConfiguration(String blockContent, List criteriaList) {
		this.blockContent = blockContent;
		this.criteriaList = criteriaList;
	}

	public String getBlockContent() {
		return blockContent;
	}

	public List getCriteriaList() {
		return criteriaList;
	}

	/** The result of the criterion with this sequence number; false for one not evaluated. */
	public boolean getCriteriaStatus(int sequenceNo) {
		Boolean s = criteriaStatus.get(sequenceNo);
		// A missing entry reads the same as a failed criterion.
		return s != null && s;
	}

	/**
	 * Package-private, so results are filled in only by classes of this package.
	 */
	void setCriteriaStatus(int sequenceNo, boolean criterionStatus) {
		criteriaStatus.put(sequenceNo, criterionStatus);
	}

	public boolean getStatus() {
		return status;
	}

	void setStatus(boolean status) {
		this.status = status;
	}
}
