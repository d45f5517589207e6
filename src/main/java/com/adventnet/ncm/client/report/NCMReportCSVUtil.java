package com.adventnet.ncm.client.report;

import com.adventnet.ds.query.SelectQuery;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;
import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;

public class NCMReportCSVUtil {

	private static final NCMReportCSVUtil INSTANCE = new NCMReportCSVUtil();

	public NCMReportCSVUtil() {
	}

	public static NCMReportCSVUtil getInstance() {
		return INSTANCE;
	}

	public void exportDeviceVulnHistory(HashMap arg0, String arg1, Vector arg2, OutputStream arg3, SXSSFWorkbook arg4, SXSSFSheet arg5) {
		throw new UnsupportedOperationException("unwritten");
	}

	public void exportFVCveReport(HashMap arg0, String arg1, Vector arg2, OutputStream arg3, SXSSFWorkbook arg4, SXSSFSheet arg5) {
		throw new UnsupportedOperationException("unwritten");
	}

	public void exportFvTrendReport(HashMap arg0, String arg1, Vector arg2, OutputStream arg3, SXSSFWorkbook arg4, SXSSFSheet arg5) {
		throw new UnsupportedOperationException("unwritten");
	}

	public Vector getColumnDetail(ArrayList arg0, String arg1) {
		throw new UnsupportedOperationException("unwritten");
	}

	public Vector getConfigletData(SelectQuery arg0, Object arg1, ArrayList arg2) {
		throw new UnsupportedOperationException("unwritten");
	}

	public Vector getDataFromSelectQuery(SelectQuery arg0, String arg1, Object arg2, HashMap arg3) {
		throw new UnsupportedOperationException("unwritten");
	}

	public ArrayList getRequiredColumns(String arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public ArrayList getRequiredColumns(String arg0, HashMap arg1) {
		throw new UnsupportedOperationException("unwritten");
	}

	public Vector getSelectQueryForCSV(String arg0, HashMap arg1) {
		throw new UnsupportedOperationException("unwritten");
	}
}
