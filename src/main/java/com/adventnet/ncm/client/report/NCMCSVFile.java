package com.adventnet.ncm.client.report;

import com.adventnet.ncm.util.NCMServerUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One table as CSV: a header line of the columns' display names, then one line a row with the values in the
 * order of the column ids. A missing value is written as [NA]; a value holding a quote, comma or line break is
 * quoted with its quotes doubled.
 */
public class NCMCSVFile {

	private final List<String> columnIds;
	private final Map headers;
	private final List rows;

	public NCMCSVFile(String name, List<String> columnIds, HashMap headers, List rows) {
		this.columnIds = columnIds;
		this.headers = headers;
		this.rows = rows;
	}

	/** The stream is closed only when closeStream is true, even if writing fails. */
	public void writeToStream(OutputStream os, boolean closeStream) throws IOException {
		try {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < columnIds.size(); i++) {
				// A column with no header entry, or with no headers map at all, is titled by its
				// id.
				Object header = headers != null ? headers.get(columnIds.get(i)) : null;
				sb.append(i > 0 ? "," : "").append(quote(header != null ? header : columnIds.get(i)));
			}
			// Lines end with \n and are written as UTF-8.
			os.write(sb.append('\n').toString().getBytes(StandardCharsets.UTF_8));
			for (Object o : rows) {
				Map row = (Map) o;
				sb = new StringBuilder();
				for (int i = 0; i < columnIds.size(); i++) {
					Object value = row.get(columnIds.get(i));
					// An absent key and a null value both become [NA].
					sb.append(i > 0 ? "," : "").append(quote(value != null ? value : "[NA]"));
				}
				os.write(sb.append('\n').toString().getBytes(StandardCharsets.UTF_8));
			}
			// The stream is flushed even when it stays open for the caller.
			os.flush();
		} finally {
			if (closeStream) {
				NCMServerUtil.closeStream(os);
			}
		}
	}

	private static String quote(Object value) {
		String s = String.valueOf(value);
		// A carriage return also forces quoting; a"b becomes "a""b".
		if (s.indexOf('"') >= 0 || s.indexOf(',') >= 0 || s.indexOf('\n') >= 0 || s.indexOf('\r') >= 0) {
			return '"' + s.replace("\"", "\"\"") + '"';
		}
		return s;
	}
}
