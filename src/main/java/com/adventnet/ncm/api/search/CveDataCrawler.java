/*
 * Runs a background search over stored vulnerability data and pushes the results in batches to the
 * browser sessions tied to the same search. run first turns the search tokens into query criteria
 * (version, CVE id, vendor, then product patterns). It then counts affected rows and collects CVE
 * ids that split the matching CVEs into ranges of batchSize. Each range is queried, its rows are
 * grouped per CVE into a text of vendor, product and version, and the batch is sent through
 * sendDataToUI, followed by a final completion message. Each step checks the shared thread id and
 * the session's search flag, so the work stops once the search is deactivated or disabled.
 */
package com.adventnet.ncm.api.search;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ncm.api.APIUtil;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.util.NCMServerUtil;
import com.manageengine.server.pns.PNSProvider;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpSession;
import javax.websocket.Session;

class CveDataCrawler extends Thread
{

	private static final Logger LOGGER = Logger.getLogger(CveDataCrawler.class.getName());

	/**
	 * Shared with sendDataToUI and isCveSearchActive: its search-context attribute identifies this
	 * run and picks which push sessions receive results, and its search flag can stop the run.
	 */
	HttpSession session = null;
	private int totalVulnCount = 0;
	private int matchedCveCount = 0;
	/**
	 * Number of matching CVEs between consecutive range boundaries collected by
	 * getCveListWithOffset.
	 */
	private int batchSize = 200;
	ArrayList<String> searchTokenList = null;
	private Long currThreadId = null;
	/**
	 * Built by updateDefaultCriteria and then extended by updateProductCombo, so those two must
	 * run in that order before any query uses it; it stays null when no token yields a criterion.
	 */
	Criteria searchCri = null;

	public CveDataCrawler(ArrayList<String> searchStrTokenList, HttpSession session)
	{
		this.searchTokenList = searchStrTokenList;
		this.session = session;
		// session must not be null, because its context attribute is read here; that value is kept
		// as the id checked against NCMCveSearchUtil for the whole run.
		currThreadId = (Long) session.getAttribute("VULNERABILITY_DATA_SEARCH_WEBCONEXT");
	}

	@Override
	public void run()
	{
		// Registers this run's id as the active one before any work, so every later isThreadActive
		// check refers to it.
		NCMCveSearchUtil.getInstance().setCurrentActiveThreadId(currThreadId);
		updateDefaultCriteria();
		// updateDefaultCriteria removes the tokens it recognised, so product criteria are added
		// only for the tokens left over.
		if (searchTokenList.size() > 0)
		{
			updateProductCombo();
		}
		List cveList = new ArrayList();
		if (NCMCveSearchUtil.getInstance().isThreadActive(currThreadId) && isCveSearchActive())
		{
			updateTotalVulCount();
			cveList = getCveListWithOffset();
		}

		// Stays 0 when the search was already inactive, in which case no range is queried.
		int totalSize = cveList.size();
		RelationalAPI relapi = RelationalAPI.getInstance();
		// Both the thread id and the session flag are rechecked before each range, so deactivating
		// the search ends the run after the current batch.
		for (int index = 0; NCMCveSearchUtil.getInstance().isThreadActive(currThreadId) && isCveSearchActive() && index < totalSize; index++)
		{
			LinkedHashMap<String, String> gridDataMap = new LinkedHashMap<String, String>();
			SelectQuery selectquery = new SelectQueryImpl(new Table("NCMFVPRODUCTDetails"));
			Join join1 = new Join("NCMFVPRODUCTDetails", "NCMFVAffectedCVE", new String[] {
					"AFFECTEDID" }, new String[] { "AFFECTEDID" },
					2);
			selectquery.addJoin(join1);
			Join join2 = new Join("NCMFVAffectedCVE", "NCMFVVULNERABILITYDETAILS", new String[] {
					"VULID" }, new String[] { "VULID" },
					2);
			selectquery.addJoin(join2);

			selectquery.addSelectColumn(new Column("NCMFVVULNERABILITYDETAILS", "CVEID"));
			selectquery.addSelectColumn(new Column("NCMFVPRODUCTDetails", "VENDOR"));
			selectquery.addSelectColumn(new Column("NCMFVPRODUCTDetails", "PRODUCT"));
			selectquery.addSelectColumn(new Column("NCMFVPRODUCTDetails", "AFFECTEDVERSION"));
			selectquery.addSortColumn(new SortColumn("NCMFVVULNERABILITYDETAILS", "CVEID", false));

			// Restrict the query to the CVE range between this batch boundary and the next one
			Criteria vulidStartCri = new Criteria(new Column("NCMFVVULNERABILITYDETAILS", "CVEID"), cveList.get(index),
					6, false);
			Criteria vulidIdEndCri = null;
			// The last boundary has no following id, so its query is limited only by the start
			// criterion and searchCri.
			if (index < totalSize - 1)
			{
				vulidIdEndCri = new Criteria(new Column("NCMFVVULNERABILITYDETAILS", "CVEID"), cveList.get(index + 1),
						5, false);
			}
			selectquery.setCriteria(
					RESTApiQueryUtil.getInstance().getCriteria(vulidStartCri, vulidIdEndCri, this.searchCri));
			Connection conn = null;
			DataSet ds = null;
			try
			{
				conn = relapi.getConnection();

				ds = relapi.executeQuery(selectquery, conn);

				while (ds.next())
				{

					String currCveId = ds.getAsString("CVEID");
					StringBuilder sBuilder = new StringBuilder();
					// Each row yields "vendor product version ", with underscores in the product
					// shown as spaces; a version string of one character or less is left out.
					sBuilder.append(ds.getAsString("VENDOR") + " ");
					sBuilder.append(ds.getAsString("PRODUCT").replaceAll("_", " ") + " ");
					String affectedVer = ds.getAsString("AFFECTEDVERSION");
					if (affectedVer.length() > 1)
					{
						sBuilder.append(affectedVer + " ");
					}
					// A CVE that affects several products gets a single entry: each later row is
					// put in front of the earlier text, separated by " , ", and the LinkedHashMap
					// keeps CVEs in the order the query returned them.
					if (!gridDataMap.containsKey(currCveId))
					{
						gridDataMap.put(currCveId, sBuilder.toString());
					}
					else
					{
						String value = gridDataMap.get(currCveId);
						value = sBuilder.toString() + " , " + value;
						gridDataMap.put(currCveId, value);
					}
					
				}
			}
			catch (Exception e)
			{
				LOGGER.log(Level.SEVERE, "Exception is:", e);
			}
			finally
			{
				NCMServerUtil.closeDataSet(ds);
				NCMServerUtil.closeConnection(conn);
				// Sent even when the query failed, so whatever was read of the batch still reaches
				// the UI; sendDataToUI sends nothing for an empty map unless the run is complete.
				sendDataToUI(gridDataMap, true, false);
			}
		}
		
		// Completion is reported, and the search deactivated, only if this run is still the active
		// one.
		if (NCMCveSearchUtil.getInstance().isThreadActive(currThreadId))
		{
			sendDataToUI(null, false, true);
			NCMCveSearchUtil.getInstance().deactivateSearch(this.session, this.currThreadId);
		}
	}

	/**
	 * Returns the only non-null criterion when just one is given and null when both are null; when
	 * both are set it joins them with "or" or "and", and any other operation string yields null.
	 */
	private Criteria getCriteria(Criteria cri1, Criteria cri2, String operation)
	{

		if (cri1 != null)
		{
			if (cri2 == null)
			{
				return cri1;
			}
			else if (operation.equals("or"))
			{
				return cri1.or(cri2);
			}
			else if (operation.equals("and"))
			{
				return cri1.and(cri2);
			}
		}
		else if (cri2 != null)
		{
			return cri2;
		}
		return null;
	}

	private void updateDefaultCriteria()
	{

		String vendor = null;
		String cveId = null;
		String version = null;

		// If anything in this block fails, the error is ignored and the criteria are built from
		// whatever tokens were classified before the failure.
		try
		{
			Set<String> vendorList = getVulnDumpVendorNames();
			// Tokens are sorted by shape. Any token with a dot is the version and any token
			// starting with "cve-" is the CVE id, with a later match replacing an earlier one;
			// otherwise the first token found inside a lowercased vendor name becomes the vendor.
			// For tokens ["cisco", "ios", "12.4"], "12.4" is the version, "cisco" is the vendor if
			// some vendor name contains it, and "ios" is left for product matching.
			for (String val : this.searchTokenList)
			{
				if (val.contains("."))
				{
					version = val;
				}
				else if (val.startsWith("cve-"))
				{
					cveId = val;
				}
				else if (vendor == null)
				{
					for (String vendorName : vendorList)
					{
						if (vendorName.indexOf(val) != -1)
						{
							vendor = val;
							break;
						}
					}
				}
			}
		}
		catch (Exception e)
		{

		}

		Criteria vendorCri = null;
		Criteria cveCri = null;
		Criteria versionCri = null;

		if (version != null)
		{
			// Wrapped in asterisks so the value can match anywhere in the column, and the token is
			// then removed so updateProductCombo does not use it again.
			String versionPattern = "*" + version + "*";

			versionCri = new Criteria(new Column("NCMFVPRODUCTDetails", "AFFECTEDVERSION"), versionPattern,
					2, false);
			this.searchTokenList.remove(version);
		}

		if (cveId != null)
		{
			String cveIdPattern = "*" + cveId + "*";

			cveCri = new Criteria(new Column("NCMFVVULNERABILITYDETAILS", "CVEID"), cveIdPattern, 2, false);
			this.searchTokenList.remove(cveId);
		}

		if (vendor != null)
		{
			String vendorPattern = "*" + vendor + "*";

			vendorCri = new Criteria(new Column("NCMFVPRODUCTDetails", "VENDOR"), vendorPattern, 2, false);
			this.searchTokenList.remove(vendor);
		}

		// Combines the three criteria through RESTApiQueryUtil; any of them may be null.
		this.searchCri = RESTApiQueryUtil.getInstance().getCriteria(vendorCri, versionCri, cveCri);

	}

	private Set<String> getVulnDumpVendorNames()
	{

		Set vendorList = new HashSet();
		SelectQuery selectquery = new SelectQueryImpl(new Table("NCMFVPRODUCTDetails"));
		Column vendorCol = new Column("NCMFVPRODUCTDetails", "VENDOR").distinct();
		vendorCol.setColumnAlias("VENDOR");
		selectquery.addSelectColumn(vendorCol);

		RelationalAPI relapi = RelationalAPI.getInstance();
		Connection conn = null;
		DataSet ds = null;
		try
		{
			conn = relapi.getConnection();

			ds = relapi.executeQuery(selectquery, conn);

			while (ds.next())
			{
				// Names are stored lowercased for the substring test in updateDefaultCriteria; if
				// the query fails, the set comes back empty or partial.
				vendorList.add(ds.getValue("VENDOR").toString().toLowerCase());
			}
		}
		catch (Exception e)
		{
			LOGGER.log(Level.SEVERE, "Exception is:", e);
		}
		finally
		{
			NCMServerUtil.closeDataSet(ds);
			NCMServerUtil.closeConnection(conn);
		}
		return vendorList;

	}

	// Collects the CVE id at the start of every batch, plus the last one, as range boundaries
	private List getCveListWithOffset()
	{
		SelectQuery selectquery = new SelectQueryImpl(new Table("NCMFVVULNERABILITYDETAILS"));
		Join join1 = new Join("NCMFVVULNERABILITYDETAILS", "NCMFVAffectedCVE", new String[] { "VULID" },
				new String[] { "VULID" }, 2);
		selectquery.addJoin(join1);
		Join join2 = new Join("NCMFVAffectedCVE", "NCMFVPRODUCTDetails", new String[] { "AFFECTEDID" },
				new String[] { "AFFECTEDID" }, 2);
		selectquery.addJoin(join2);
		Column cveIdCol = new Column("NCMFVVULNERABILITYDETAILS", "CVEID").distinct();
		cveIdCol.setColumnAlias("CVEID");
		selectquery.addSelectColumn(cveIdCol);
		selectquery.addSortColumn(new SortColumn("NCMFVVULNERABILITYDETAILS", "CVEID", false));
		selectquery.setCriteria(this.searchCri);

		RelationalAPI relapi = RelationalAPI.getInstance();
		Connection conn = null;
		DataSet ds = null;
		List cveList = new ArrayList();
		try
		{
			// Starting the counter at batchSize makes the first row a boundary. With 450 matching
			// CVEs, rows 1, 201 and 401 are kept, the counter ends at 50 and row 450 is appended,
			// giving four boundaries. With 150 CVEs only row 1 is kept, because a list holding a
			// single boundary gets nothing appended.
			int currInd = this.batchSize;

			conn = relapi.getConnection();

			ds = relapi.executeQuery(selectquery, conn);

			String cveid = "";

			while (ds.next())
			{
				cveid = ds.getAsString("CVEID");
				if (currInd == this.batchSize)
				{
					currInd = 0;
					cveList.add(cveid);
				}
				currInd++;
				// Counts each matching distinct CVE id; sendDataToUI reports this total as
				// processedCount.
				matchedCveCount++;
			}
			if (currInd != 0 && cveList.size() != 1)
			{
				cveList.add(cveid);
			}
		}
		catch (Exception e)
		{
			LOGGER.log(Level.SEVERE, "Exception is:", e);
		}
		finally
		{
			NCMServerUtil.closeDataSet(ds);
			NCMServerUtil.closeConnection(conn);
		}
		return cveList;
	}

	private void updateTotalVulCount()
	{
		SelectQuery selectquery = new SelectQueryImpl(new Table("NCMFVPRODUCTDetails"));

		// Counts AFFECTEDID over the whole product table without searchCri, and sendDataToUI
		// reports the result as totalCve.
		Column affectedIdCol = new Column("NCMFVPRODUCTDetails", "AFFECTEDID").count();
		affectedIdCol.setColumnAlias("COUNT");
		selectquery.addSelectColumn(affectedIdCol);
		RelationalAPI relapi = RelationalAPI.getInstance();
		Connection conn = null;
		DataSet ds = null;
		try
		{
			conn = relapi.getConnection();

			ds = relapi.executeQuery(selectquery, conn);
			if (ds.next())
			{
				// COUNT is cast to Integer; if the value has another type, the cast fails and the
				// error is caught and logged below.
				this.totalVulnCount = (Integer) (ds.getValue("COUNT"));
			}
		}
		catch (Exception e)
		{
			LOGGER.log(Level.SEVERE, "Exception is:", e);
		}
		finally
		{
			NCMServerUtil.closeDataSet(ds);
			NCMServerUtil.closeConnection(conn);
		}
	}

	// Builds a product wildcard pattern for every remaining search token; a product matching
	// any combination of the tokens also matches each single token of that combination
	private void updateProductCombo()
	{
		try
		{
			Criteria finalProductCri = null;

			for (String token : this.searchTokenList)
			{
				// Collapses runs of asterisks, so a token "*ios" becomes "*ios*" rather than
				// "**ios*".
				String productRegex = ("*" + token + "*").replaceAll("\\*{2,}", "*");

				Criteria currProductCri = new Criteria(new Column("NCMFVPRODUCTDetails", "PRODUCT"), productRegex,
						2);
				// The product patterns of all tokens are joined with or, and that group is then
				// joined with and onto the existing criteria.
				finalProductCri = getCriteria(finalProductCri, currProductCri, "or");
			}
			this.searchCri = getCriteria(this.searchCri, finalProductCri, "and");
		}
		catch (Exception e)
		{

		}


	}

	public void sendDataToUI(LinkedHashMap<String, String> cveInfo, boolean isReloadGrid, boolean isProcessCompleted)
	{
		if (NCMCveSearchUtil.getInstance().isThreadActive(currThreadId))
		{
			try
			{

				String jsMethod = "updateCveSearchToolPage";
				HashMap jsonString = new HashMap();
				jsonString.put("gridList", cveInfo);
				jsonString.put("isReloadGridNeeded", isReloadGrid);
				jsonString.put("isProcessCompleted", isProcessCompleted);
				jsonString.put("totalCve", this.totalVulnCount);
				jsonString.put("processedCount", this.matchedCveCount);
				// cveList holds the CVE ids of the batch, or an empty string when no map is given.
				jsonString.put("cveList", cveInfo != null ? cveInfo.keySet() : "");

				HashMap notifObj = new HashMap();
				notifObj.put(jsMethod, jsonString);
				// A message goes out only for a non-empty batch or for the final completion
				// message.
				if ((cveInfo != null && cveInfo.size() != 0) || isProcessCompleted)
				{

					for (Object session : PNSProvider.getAllSessions().values())
					{
						HttpSession httpSession = (HttpSession) ((Session) session).getUserProperties()
								.get("httpSession");
						// Picks the push sessions whose HTTP session holds the very same context
						// object, compared by reference, so every browser session sharing this
						// search receives the update.
						if (httpSession.getAttribute("VULNERABILITY_DATA_SEARCH_WEBCONEXT") == this.session
								.getAttribute("VULNERABILITY_DATA_SEARCH_WEBCONEXT"))
						{
							PNSProvider.sendToSession((Session) session,
									APIUtil.getInstance().mapToJSONObject(notifObj).toString());
						}
					}

				}
			}
			catch (Exception ex)
			{
				LOGGER.log(Level.SEVERE, "Error in reload grid ==> " + ex);
				ex.printStackTrace();
			}
		}
	}

	public boolean isCveSearchActive()
	{
		String val = "";
		if (this.session != null && this.session.getAttribute("VULNERABILITY_DATA_SEARCH") != null)
		{
			val = (String) this.session.getAttribute("VULNERABILITY_DATA_SEARCH");
		}
		// The search counts as active only while the session flag equals "ENABLE", ignoring case;
		// a null session or a missing attribute means inactive.
		return val.equalsIgnoreCase("ENABLE");
	}

}
