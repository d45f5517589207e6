package com.adventnet.ncm.util;

import com.adventnet.ds.query.Criteria;
import javax.servlet.http.HttpServletRequest;

public class NCMReportsQueryUtil {

	public static Criteria getTimeCriteria(HttpServletRequest arg0, String arg1, String arg2) {
		throw new UnsupportedOperationException("unwritten");
	}

	public static boolean isFvReport(String arg0) {
		throw new UnsupportedOperationException("unwritten");
	}
}
