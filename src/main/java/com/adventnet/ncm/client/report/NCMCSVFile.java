package com.adventnet.ncm.client.report;

import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;

public class NCMCSVFile {

	public NCMCSVFile(String arg0, List arg1, HashMap arg2, List arg3) {
	}

	public void writeToStream(OutputStream arg0, boolean arg1) {
		throw new UnsupportedOperationException("unwritten");
	}
}
