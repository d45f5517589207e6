package com.adventnet.ncm.client.report;

import com.adventnet.ncm.util.NCMHttpRequestWrapper;
import java.io.FileOutputStream;
import javax.servlet.http.HttpServletRequest;

public class ScheduleReportPdfGenerator {

	public ScheduleReportPdfGenerator() {
	}

	public Long generateNipperReportforSchedule(NCMHttpRequestWrapper arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public void generatePDF(String arg0, HttpServletRequest arg1, FileOutputStream arg2) {
		throw new UnsupportedOperationException("unwritten");
	}
}
