package com.adventnet.ncm.client.compliance;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ncm.NCMException;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Logger;

/** PCI reviews: a reviewer marks the devices of a review reviewed, with comments. */
public class PCIReviewUtil {

	private static final Logger LOGGER = Logger.getLogger(PCIReviewUtil.class.getName());

	public static final String PENDING = "PENDING";
	public static final String REVIEWED = "REVIEWED";
	/** NCMPCIReviewStateHolder.REVIEW_STATE of a device reviewed (a message key). */
	public static final String STATE_REVIEWED = "Reviewed";

	private static final PCIReviewUtil INSTANCE = new PCIReviewUtil();

	public PCIReviewUtil() {
	}

	public static PCIReviewUtil getInstance() {
		return INSTANCE;
	}

	/**
	 * Reviews one device of a review (REVIEW_ID, RESOURCEID, REVIEW_COMMENTS, USER_ID, deviceDeleted): only the
	 * review's reviewer may, and only a device pending in it. Its status becomes REVIEWED with the comments and time,
	 * the device's review state Reviewed (not for a deleted device), and the review REVIEWED once no device is pending.
	 */
	public void reviewPCI(Map review) throws Exception {
		// REVIEW_ID and RESOURCEID must be Long values; any other type throws ClassCastException.
		Long reviewId = (Long) review.get("REVIEW_ID");
		Long resourceId = (Long) review.get("RESOURCEID");
		Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
		DataObject reviewDO = persistence.get("NCMBulkPCIReview", new Criteria(new Column("NCMBulkPCIReview", "REVIEW_ID"), reviewId, 0));
		Row reviewRow = reviewDO.getFirstRow("NCMBulkPCIReview");
		if (reviewRow == null) {
			throw new NCMException("No PCI review " + reviewId);
		}
		// equals compares type as well as value, so USER_ID must have the same type as the stored
		// REVIEWER_ID.
		if (!reviewRow.get("REVIEWER_ID").equals(review.get("USER_ID"))) {
			throw new NCMException("User " + review.get("USER_ID") + " is not the reviewer of PCI review " + reviewId);
		}
		// Reads the status rows of every device in the review; the pending check below uses them
		// all.
		DataObject statusDO = persistence.get("NCMBulkPCIReviewStatus", new Criteria(new Column("NCMBulkPCIReviewStatus", "REVIEW_ID"), reviewId, 0));
		Row statusRow = statusDO.getRow("NCMBulkPCIReviewStatus", new Criteria(new Column("NCMBulkPCIReviewStatus", "RESOURCEID"), resourceId, 0));
		// Throws for a device that is not in the review or was already reviewed, so the same
		// device cannot be reviewed twice.
		if (statusRow == null || !PENDING.equals(statusRow.get("STATUS"))) {
			throw new NCMException("Device " + resourceId + " is not pending in PCI review " + reviewId);
		}
		statusRow.set("STATUS", REVIEWED);
		statusRow.set("REVIEW_COMMENTS", review.get("REVIEW_COMMENTS"));
		// Milliseconds since the epoch.
		statusRow.set("REVIEWED_TIME", System.currentTimeMillis());
		statusDO.updateRow(statusRow);
		// Each step below is its own write, and this status stays written when a later step fails.
		persistence.update(statusDO);

		// Only Boolean.TRUE counts as deleted; the text "true" does not.
		if (!Boolean.TRUE.equals(review.get("deviceDeleted"))) {
			DataObject stateDO = persistence.get("NCMPCIReviewStateHolder", new Criteria(new Column("NCMPCIReviewStateHolder", "RESOURCEID"), resourceId, 0));
			Row stateRow = stateDO.getFirstRow("NCMPCIReviewStateHolder");
			if (stateRow == null) {
				stateRow = new Row("NCMPCIReviewStateHolder");
				stateRow.set("RESOURCEID", resourceId);
				stateDO.addRow(stateRow);
			}
			stateRow.set("REVIEW_STATE", STATE_REVIEWED);
			stateDO.updateRow(stateRow);
			persistence.update(stateDO);
		}

		boolean pending = false;
		// The rows include this device's REVIEWED status in memory, so the last pending device
		// closes the review: with 2 of 3 reviewed, reviewing the third leaves none pending.
		for (Iterator itr = statusDO.getRows("NCMBulkPCIReviewStatus"); itr.hasNext();) {
			pending |= PENDING.equals(((Row) itr.next()).get("STATUS"));
		}
		if (!pending) {
			reviewRow.set("STATUS", REVIEWED);
			reviewDO.updateRow(reviewRow);
			persistence.update(reviewDO);
		}
		LOGGER.finest("Device " + resourceId + " reviewed in PCI review " + reviewId);
	}
}
