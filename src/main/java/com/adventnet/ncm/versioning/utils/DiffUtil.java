package com.adventnet.ncm.versioning.utils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

/**
 * Line diff of two configurations, side by side: firstFile and secondFile hold the aligned lines ("" where a side
 * has none) and firstDiff/secondDiff a code per aligned line: "0" the same line on both sides, "3" a line changed,
 * "2" a line only this side has, "5" no line on this side (the other side has one).
 */
public class DiffUtil {

	/** Above this many line pairs left after the common start and end, the rest is compared line by line. */
	private static final long MAX_TABLE = 25_000_000L;

	private final Vector firstDiff = new Vector();
	private final Vector secondDiff = new Vector();
	private final Vector firstFile = new Vector();
	private final Vector secondFile = new Vector();

	public DiffUtil() {
	}

	/** Diffs the two contents by their longest common subsequence of lines. */
	public void diff(byte[] first, byte[] second) {
		firstDiff.clear();
		secondDiff.clear();
		firstFile.clear();
		secondFile.clear();
		String[] a = lines(first);
		String[] b = lines(second);
		int start = 0;
		// The common start and end are cut off so that the table in alignMiddle only covers the
		// differing middle.
		while (start < a.length && start < b.length && a[start].equals(b[start])) {
			start++;
		}
		int endA = a.length;
		int endB = b.length;
		// The bound on start keeps a line from being counted in both the common start and the
		// common end. For example, with [x,y] and [x,y,y], start is 2 and this loop stops at once.
		while (endA > start && endB > start && a[endA - 1].equals(b[endB - 1])) {
			endA--;
			endB--;
		}
		for (int i = 0; i < start; i++) {
			add(a[i], b[i], "0", "0");
		}
		alignMiddle(Arrays.copyOfRange(a, start, endA), Arrays.copyOfRange(b, start, endB));
		for (int i = endA; i < a.length; i++) {
			// The lines of b sit at the same distance from its end. For example, with a of 10
			// lines, endA 8 and endB 6, a[9] pairs with b[7].
			add(a[i], b[i - endA + endB], "0", "0");
		}
	}

	/** The older diff; the same result. */
	public void doDiff(byte[] first, byte[] second) {
		diff(first, second);
	}

	public Vector getFirstDiff() {
		return firstDiff;
	}

	public Vector getFirstFile() {
		return firstFile;
	}

	public Vector getSecondDiff() {
		return secondDiff;
	}

	public Vector getSecondFile() {
		return secondFile;
	}

	private static String[] lines(byte[] contents) {
		if (contents == null || contents.length == 0) {
			return new String[0];
		}
		String text = new String(contents, StandardCharsets.UTF_8);
		// Only one final newline is dropped, so "a\n" gives ["a"]. The limit -1 keeps other empty
		// lines, including trailing ones.
		if (text.endsWith("\n")) {
			text = text.substring(0, text.length() - 1);
		}
		String[] lines = text.split("\r?\n", -1);
		for (int i = 0; i < lines.length; i++) {
			// A final "\r\n" leaves a trailing "\r" after the newline above is cut, as with
			// "a\r\n", which gives "a\r" and is cut here to "a".
			if (lines[i].endsWith("\r")) {
				lines[i] = lines[i].substring(0, lines[i].length() - 1);
			}
		}
		return lines;
	}

	private void add(String first, String second, String firstCode, String secondCode) {
		firstFile.add(first);
		secondFile.add(second);
		firstDiff.add(firstCode);
		secondDiff.add(secondCode);
	}

	/** Aligns the differing middle parts: common lines stay pairs, the lines between them are paired as changed and the rest kept alone. */
	private void alignMiddle(String[] a, String[] b) {
		// The long product avoids int overflow. At 5000 × 5000 lines the table would hold
		// 25,000,000 ints, about 100 MB, so above that the lines are only paired in order.
		if ((long) a.length * b.length > MAX_TABLE) {
			changed(new ArrayList<String>(Arrays.asList(a)), new ArrayList<String>(Arrays.asList(b)));
			return;
		}
		// lcs[i][j] is the common subsequence length of a[i..] and b[j..]. The extra last row and
		// column stay 0.
		int[][] lcs = new int[a.length + 1][b.length + 1];
		for (int i = a.length - 1; i >= 0; i--) {
			for (int j = b.length - 1; j >= 0; j--) {
				lcs[i][j] = a[i].equals(b[j]) ? lcs[i + 1][j + 1] + 1 : Math.max(lcs[i + 1][j], lcs[i][j + 1]);
			}
		}
		List<String> removed = new ArrayList<String>();
		List<String> added = new ArrayList<String>();
		int i = 0;
		int j = 0;
		while (i < a.length || j < b.length) {
			if (i < a.length && j < b.length && a[i].equals(b[j])) {
				// Pending changes are flushed before a common line, so changed lines are paired
				// only within the same gap.
				changed(removed, added);
				add(a[i++], b[j++], "0", "0");
			} else if (j >= b.length || (i < a.length && lcs[i + 1][j] >= lcs[i][j + 1])) {
				removed.add(a[i++]);
			} else {
				added.add(b[j++]);
			}
		}
		changed(removed, added);
	}

	private void changed(List<String> removed, List<String> added) {
		// For example, 3 removed and 1 added lines give one "3" pair, then two lines coded "2" on
		// the first side and "5" on the second.
		int pairs = Math.min(removed.size(), added.size());
		for (int k = 0; k < pairs; k++) {
			add(removed.get(k), added.get(k), "3", "3");
		}
		for (int k = pairs; k < removed.size(); k++) {
			add(removed.get(k), "", "2", "5");
		}
		for (int k = pairs; k < added.size(); k++) {
			add("", added.get(k), "5", "2");
		}
		removed.clear();
		added.clear();
	}
}
