/*
 * Review rows are inserted straight into the review tables. The endpoints are then called as the
 * default admin caller, who is reviewer of Q1, and as a second user through that user's key.
 * Reviewing one device of Q1 updates that device's status, and the review as a whole turns
 * REVIEWED only after both of its devices are done.
 */
package com.adventnet.ncm.api.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/**
 * PCI review: reviews of a reviewer, their devices, reviewing devices with comments (ncmcompliance).
 */
public class CompliancePCIReviewTest extends ComplianceTestBase {

	@Test
	public void reviewerReviewsTheDevicesOfAReview() throws Exception {
		long a = addDevice("a", "10.6.0.1", "Cisco Switch", "C2960", "15.0");
		long b = addDevice("b", "10.6.0.2", "Cisco Switch", "C2960", "15.0");
		long admin = insert("SELECT LOGIN_ID FROM AaaLogin WHERE NAME = 'admin'");
		long other = addUser("auditor", "auditorkey", "Administrator");
		// Q1 names admin as reviewer and has two device rows. Q2 names the auditor user as
		// reviewer.
		long review = insert("INSERT INTO NCMBulkPCIReview (DESCRIPTION, LOGIN_NAME, REVIEWER_ID, REVIEW_REQUESTED_TIME) VALUES ('Q1', 'auditor', ?, 1000) RETURNING REVIEW_ID", admin);
		sql("INSERT INTO NCMBulkPCIReviewStatus (REVIEW_ID, RESOURCEID, RESOURCENAME) VALUES (?, ?, 'a'), (?, ?, 'b')", review, a, review, b);
		long othersReview = insert("INSERT INTO NCMBulkPCIReview (DESCRIPTION, LOGIN_NAME, REVIEWER_ID) VALUES ('Q2', 'admin', ?) RETURNING REVIEW_ID", other);

		assertEquals(2, get("ncmcompliance/getAllReviews").getJSONArray("rows").length());
		// Only Q1 is returned, since its reviewer is the caller; cell 5 holds the description.
		JSONArray mine = get("ncmcompliance/getMyReviews", "STATUS", "PENDING").getJSONArray("rows");
		assertEquals(1, mine.length());
		assertEquals("Q1", mine.getJSONObject(0).getJSONArray("cell").getString(5));
		// One row per device of the review.
		assertEquals(2, get("ncmcompliance/getReviewDetails", "REVIEW_ID", String.valueOf(review)).getJSONArray("rows").length());
		JSONObject pre = get("ncmcompliance/getReviewPrerender", "REVIEW_ID", String.valueOf(review), "DEVICE_ID", String.valueOf(a));
		assertTrue(pre.getBoolean("AuthorizedReviewer"));
		assertEquals("auditor", pre.getString("LOGIN_NAME"));
		// The same request made with the auditor's key reports that user as not authorized, since
		// Q1's reviewer is admin.
		assertFalse(new JSONObject(call("GET", "ncmcompliance/getReviewPrerender", "auditorkey", "REVIEW_ID", String.valueOf(review), "DEVICE_ID", String.valueOf(a)))
				.getBoolean("AuthorizedReviewer"));

		JSONObject r = post("ncmcompliance/reviewPCI", "REVIEW_ID", String.valueOf(review), "RESOURCEID", String.valueOf(a), "REVIEW_COMMENTS", "ok");
		assertEquals("The device has been reviewed.", r.getString("statusMsg"));
		assertEquals("REVIEWED", insertText("SELECT STATUS FROM NCMBulkPCIReviewStatus WHERE REVIEW_ID = ? AND RESOURCEID = ?", review, a));
		// One device of two is reviewed, so the review itself stays PENDING.
		assertEquals("PENDING", insertText("SELECT STATUS FROM NCMBulkPCIReview WHERE REVIEW_ID = ?", review));
		// reviewed once only; only the reviewer reviews
		assertFalse(post("ncmcompliance/reviewPCI", "REVIEW_ID", String.valueOf(review), "RESOURCEID", String.valueOf(a)).getBoolean("isSuccess"));
		// Reviewing a device twice fails, and so does reviewing under Q2, whose reviewer is not
		// the caller.
		assertFalse(post("ncmcompliance/reviewPCI", "REVIEW_ID", String.valueOf(othersReview), "RESOURCEID", String.valueOf(a)).getBoolean("isSuccess"));

		// ISMULTIPLE changes the message to the plural form.
		r = post("ncmcompliance/reviewPCI", "REVIEW_ID", String.valueOf(review), "RESOURCEID", String.valueOf(b), "ISMULTIPLE", "true", "REVIEW_COMMENTS", "fine");
		assertEquals("The devices have been reviewed.", r.getString("statusMsg"));
		// With b reviewed too, every device of Q1 is done and the review turns REVIEWED.
		assertEquals("REVIEWED", insertText("SELECT STATUS FROM NCMBulkPCIReview WHERE REVIEW_ID = ?", review));

		JSONObject devices = get("ncmcompliance/getPCIReviewDetails", "Status", "Reviewed");
		assertEquals(2, devices.getJSONArray("rows").length());
		JSONArray cell = devices.getJSONArray("rows").getJSONObject(0).getJSONArray("cell");
		assertEquals("Reviewed", cell.getString(4));
		// No configuration was stored for these devices, so cells 8 and 9 hold the no-backup text
		// and its icon.
		assertEquals("No backup performed", cell.getString(8));
		assertEquals("/apiclient/fluidicv2/img/ncm/notyet.gif", cell.getString(9));
	}
}
