package com.adventnet.ncm.client.report;

import com.adventnet.ds.query.Criteria;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import javax.servlet.http.HttpServletRequest;

public class NCMReportPdfUtil {

	public NCMReportPdfUtil() {
	}

	public void generateAdvCustomReportPDF(HashMap arg0, List arg1, HashMap arg2, List arg3, String arg4, Long arg5) {
		throw new UnsupportedOperationException("unwritten");
	}

	public Vector getBackupStatusFileExportData(HashMap arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public Criteria getResourceCriteriaFromRequest(HttpServletRequest arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public void writePDFDataToStream(OutputStream arg0, String arg1) {
		throw new UnsupportedOperationException("unwritten");
	}
}
