package com.adventnet.ncm.client.report;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.client.util.NCMClientUtil;
import com.adventnet.ncm.devicemgmt.compliance.ComplianceUtil;
import com.adventnet.ncm.ncmee.NCMEEUtil;
import com.adventnet.ncm.util.NCMServerUtil;
import com.adventnet.ncm.util.NCMUserMgmtUtil;
import com.adventnet.nms.util.NmsUtil;
import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.servlet.http.HttpServletRequest;

/**
 * Report PDFs (iText): a title, lines under it and one table. Files are written to the report directory under the
 * server home and handed out once.
 */
public class NCMReportPdfUtil {

	private static final Logger LOGGER = Logger.getLogger(NCMReportPdfUtil.class.getName());

	public NCMReportPdfUtil() {
	}

	static File reportDir() {
		File dir = new File(NCMServerUtil.SERVER_HOME, "schedule_results" + File.separator + "report");
		// The directory is created when missing; the result of mkdirs is not checked.
		dir.mkdirs();
		return dir;
	}

	/** The file of that name in the report directory; a name that would leave it is refused. */
	static File reportFile(String fileName) throws IOException {
		File dir = reportDir().getCanonicalFile();
		File f = new File(dir, fileName).getCanonicalFile();
		// Comparing canonical paths refuses any name with a separator or "..", and a name that
		// resolves to the directory itself or to a subdirectory, since its parent would then not
		// be the report directory.
		if (!dir.equals(f.getParentFile())) {
			throw new IOException("Not a report file name: " + fileName);
		}
		return f;
	}

	/** Writes the advanced report (its name, description, who made it when, and the rows by column id) as a PDF file of that name. */
	public void generateAdvCustomReportPDF(HashMap reportDetails, List<String> columnIds, HashMap headers, List rows, String fileName, Long loginId) throws Exception {
		List<String> head = new ArrayList<String>();
		for (String id : columnIds) {
			Object h = headers.get(id);
			// A column with no header text is titled by its id.
			head.add(h != null ? h.toString() : id);
		}
		List<List<Object>> body = new ArrayList<List<Object>>();
		for (Object o : rows) {
			Map row = (Map) o;
			List<Object> cells = new ArrayList<Object>();
			for (String id : columnIds) {
				// The cells follow the order of columnIds, and a key the row lacks gives null,
				// which prints as [NA].
				cells.add(row.get(id));
			}
			body.add(cells);
		}
		List<String> lines = new ArrayList<String>();
		Object desc = reportDetails.get("report_desc");
		// A blank description adds no line.
		if (desc != null && !desc.toString().trim().isEmpty()) {
			lines.add(desc.toString());
		}
		lines.add(NmsUtil.GetString("ncm.ReportPdfUtil.GeneratedOn") + " " + NCMClientUtil.getInstance().getFormatedDateString(System.currentTimeMillis()));
		try (OutputStream os = new FileOutputStream(reportFile(fileName))) {
			writeTable(os, (String) reportDetails.get("report_name"), lines, head, body);
		}
	}

	/** Sends the report file of that name and removes it. */
	public void writePDFDataToStream(OutputStream os, String fileName) throws Exception {
		File f = reportFile(fileName);
		try {
			Files.copy(f.toPath(), os);
			os.flush();
		} finally {
			// The file is removed even when the copy fails, so each report file can be sent only
			// once.
			Files.deleteIfExists(f.toPath());
		}
	}

	/**
	 * One PDF: the title, the lines, then a table with a header row; a null cell shows as [NA]. Landscape when
	 * there are more than five columns.
	 */
	static void writeTable(OutputStream os, String title, List<String> lines, List<String> headers, List<List<Object>> rows) throws Exception {
		// More than five columns turns A4 to landscape; the margins are 30 points on every side.
		Document doc = new Document(headers.size() > 5 ? PageSize.A4.rotate() : PageSize.A4, 30, 30, 30, 30);
		PdfWriter.getInstance(doc, os);
		doc.open();
		BaseFont bf = NCMClientUtil.getInstance().getBaseFont();
		Font titleFont = new Font(bf, 14, Font.BOLD);
		Font textFont = new Font(bf, 9);
		Font headFont = new Font(bf, 9, Font.BOLD);
		Paragraph p = new Paragraph(title != null ? title : "", titleFont);
		p.setAlignment(Element.ALIGN_CENTER);
		doc.add(p);
		for (String line : lines) {
			doc.add(new Paragraph(line, textFont));
		}
		doc.add(new Paragraph(" ", textFont));
		// With no columns, no table is built and only the "data not available" line follows.
		if (headers.isEmpty()) {
			doc.add(new Paragraph(NmsUtil.GetString("ncm.ReportPdfUtil.DataNotAvailable"), textFont));
		} else {
			PdfPTable table = new PdfPTable(headers.size());
			table.setWidthPercentage(100);
			// The header row is repeated at the top of every page the table spans.
			table.setHeaderRows(1);
			for (String h : headers) {
				PdfPCell cell = new PdfPCell(new Phrase(h, headFont));
				cell.setBackgroundColor(new Color(255, 250, 205));
				table.addCell(cell);
			}
			for (List<Object> row : rows) {
				for (int i = 0; i < headers.size(); i++) {
					Object v = i < row.size() ? row.get(i) : null;
					// The literal text "null", in any case, also shows as [NA], as does a missing
					// cell when a row is shorter than the header row. Cells past the header count
					// are dropped.
					table.addCell(new Phrase(v == null || "null".equalsIgnoreCase(v.toString()) ? "[NA]" : v.toString(), textFont));
				}
			}
			doc.add(table);
			// An empty body still prints the header row, followed by the "data not available"
			// line.
			if (rows.isEmpty()) {
				doc.add(new Paragraph(NmsUtil.GetString("ncm.ReportPdfUtil.DataNotAvailable"), textFont));
			}
		}
		doc.close();
	}

	/**
	 * The backup status rows of the devices the map's CRITERIA (or RES_CRITERIA) lets through, by host name, keyed by
	 * the column titles of the backup status sheet: host name, IP address, backup status, device template, series,
	 * model, last backup time (and the probe on a central server).
	 */
	public Vector getBackupStatusFileExportData(HashMap criteriaMap) {
		Vector rows = new Vector();
		// CRITERIA wins over RES_CRITERIA, and a value that is not a Criteria is ignored, so every
		// device is listed.
		Object given = criteriaMap.get("CRITERIA") != null ? criteriaMap.get("CRITERIA") : criteriaMap.get("RES_CRITERIA");
		SelectQuery sq = getBackupStatusQuery(given instanceof Criteria ? (Criteria) given : null);
		sq.addSortColumn(new SortColumn("NCMDevices", "RESOURCENAME", true));
		// The probe column is added only on a valid central install whose server role is 1.
		boolean probe = NCMEEUtil.getInstance().isValidInstallation() && NmsUtil.getServerRole() == 1;
		try {
			NCMReportCSVUtil.readRows(sq, rows, ds -> {
				HashMap row = new HashMap();
				row.put(NmsUtil.GetString("ncm.acd.Host_Name"), ds.getValue("RESOURCENAME"));
				row.put(NmsUtil.GetString("ncm.acd.IP_Address"), ds.getValue("ADDRESS"));
				Object status = ds.getValue("BACKUP_STATUS");
				// A device with no backup state row shows as NOTSTARTED.
				row.put(NmsUtil.GetString("ncm.acd.Backup_Status"), status != null ? status : "NOTSTARTED");
				row.put(NmsUtil.GetString("ncm.customreports.devicetemplate"), ds.getValue("TEMPLATENAME"));
				row.put(NmsUtil.GetString("ncm.acd.Series"), ds.getValue("SERIES"));
				row.put(NmsUtil.GetString("ncm.acd.Model"), ds.getValue("MODEL"));
				Long time = ds.getAsLong("TIMESTAMP");
				// A missing timestamp or one of zero or less shows as not available.
				row.put(NmsUtil.GetString("ncm.acd.Last_Backup_at"), time != null && time > 0 ? NCMClientUtil.getInstance().getFormatedDateString(time) : NmsUtil.GetString("jsp.commonstr.NA"));
				if (probe) {
					row.put(NmsUtil.GetString("ncmee.common.probe.name"), NCMEEUtil.getInstance().getProbeForDevice(String.valueOf(ds.getValue("RESOURCEID"))));
				}
				return row;
			});
		} catch (Exception e) {
			// On failure the error is logged and the rows gathered so far are returned.
			LOGGER.log(Level.SEVERE, "Exception while reading the backup status of the devices", e);
		}
		return rows;
	}

	/**
	 * The backup state of each device the criteria lets through (it may name NCMBackupStateHolder columns): id,
	 * name, primary IP address, BACKUP_STATUS, TIMESTAMP, device template, series and model.
	 */
	public static SelectQuery getBackupStatusQuery(Criteria criteria) {
		SelectQuery sq = new SelectQueryImpl(new Table("NCMDevices"));
		sq.addSelectColumn(new Column("NCMDevices", "RESOURCEID"));
		sq.addSelectColumn(new Column("NCMDevices", "RESOURCENAME"));
		sq.addSelectColumn(new Column("IPv4Address", "ADDRESS"));
		sq.addSelectColumn(new Column("NCMBackupStateHolder", "BACKUP_STATUS"));
		sq.addSelectColumn(new Column("NCMBackupStateHolder", "TIMESTAMP"));
		sq.addSelectColumn(new Column("NCMDeviceTemplate", "TEMPLATENAME"));
		sq.addSelectColumn(new Column("NCMResource", "SERIES"));
		sq.addSelectColumn(new Column("NCMResource", "MODEL"));
		sq.addJoin(new Join("NCMDevices", "NCMBackupStateHolder", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, 1));
		sq.addJoin(new Join("NCMDevices", "NCMResource", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, 1));
		sq.addJoin(new Join("NCMDevices", "NCMResourcesInfo", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, 1));
		sq.addJoin(new Join("NCMResourcesInfo", "NCMDeviceTemplate", new String[]{"DEVICETEMPLATEID"}, new String[]{"DEVICETEMPLATEID"}, 1));
		sq.addJoin(new Join("NCMDevices", "NEComponent", new String[]{"RESOURCEID"}, new String[]{"NETWORKELEMENTID"}, 1));
		sq.addJoin(new Join("NEComponent", "NEInterface", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, 1));
		sq.addJoin(new Join("NEInterface", "IPv4Address", new String[]{"NEINTERFACEADDRESSID"}, new String[]{"ADDRESSID"}, 1));
		// Only rows of a device's primary interface pass, along with rows where no interface
		// matched, so each device should appear through a single address.
		Criteria cri = new Criteria(new Column("NEInterface", "ISPRIMARY"), Boolean.TRUE, 0).or(new Column("NEInterface", "RESOURCEID"), null, 0);
		sq.setCriteria(criteria != null ? cri.and(criteria) : cri);
		return sq;
	}

	/**
	 * The devices a report of the request covers: those of the device group DEVICE_GROUP_ID (or DG_ID), else of the
	 * stored query QUERY_ID (a schedule's devices), else the device DEVICE_ID, else all; always within the devices
	 * the user (CREATED_LOGIN_ID, else the caller) may see.
	 */
	public Criteria getResourceCriteriaFromRequest(HttpServletRequest request) {
		Criteria criteria = null;
		try {
			Long loginId = NCMUserMgmtUtil.getInstance().getAnalyzedLoginID(request);
			String group = request.getParameter("DEVICE_GROUP_ID");
			group = group == null || group.trim().isEmpty() ? request.getParameter("DG_ID") : group;
			String device = request.getParameter("DEVICE_ID");
			String query = request.getParameter("QUERY_ID");
			// A group id of "0" counts as no group, and the stored query and then the device are
			// tried instead.
			if (group != null && !group.trim().isEmpty() && !"0".equals(group.trim())) {
				long[] ids = ComplianceUtil.getInstance().getResourcesForDeviceGroup(Long.valueOf(group.trim()), loginId);
				// A null id array from the group lookup becomes an empty list, which matches no
				// device.
				Long[] boxed = new Long[ids != null ? ids.length : 0];
				for (int i = 0; i < boxed.length; i++) {
					boxed[i] = ids[i];
				}
				criteria = new Criteria(new Column("NCMDevices", "RESOURCEID"), boxed, 8);
			} else if (query != null && query.trim().matches("\\d+")) {
				Set ids = RESTApiQueryUtil.getInstance().getResourceIdsUsingSQForUser(Long.valueOf(query.trim()), loginId).keySet();
				criteria = new Criteria(new Column("NCMDevices", "RESOURCEID"), ids.toArray(new Long[0]), 8);
			} else if (device != null && !device.trim().isEmpty()) {
				criteria = new Criteria(new Column("NCMDevices", "RESOURCEID"), Long.valueOf(device.trim()), 0);
			}
			// Without a login id, the devices the user may see are not added as a limit.
			if (loginId != null) {
				Map resources = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(loginId);
				Criteria own = new Criteria(new Column("NCMDevices", "RESOURCEID"), resources.keySet().toArray(new Long[0]), 8);
				criteria = criteria == null ? own : criteria.and(own);
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while reading the devices of the report", e);
			// Any failure, including a non-numeric group or device id, yields an empty id list
			// instead of null, so the report matches no device rather than all of them.
			criteria = new Criteria(new Column("NCMDevices", "RESOURCEID"), new Long[0], 8);
		}
		return criteria;
	}
}
