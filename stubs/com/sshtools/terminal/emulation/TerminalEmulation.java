// Stand-in for SSHTools' terminal emulation: a small VT100 screen plus the keyboard queue of a web terminal.
package com.sshtools.terminal.emulation;

import java.util.Arrays;

public class TerminalEmulation {
	private int cols = 80, rows = 24, cx, cy, esc;
	private char[][] screen = blank(80, 24);
	private boolean wrapNext, closed;
	private final StringBuilder csi = new StringBuilder(), keys = new StringBuilder();
	private Runnable resizeListener;

	/** Resizes the screen, keeping what fits; clear also empties it. */
	public void setScreenSize(int cols, int rows, boolean clear) {
		Runnable listener;
		synchronized (this) {
			char[][] s = blank(Math.max(cols, 1), Math.max(rows, 1));
			for (int r = 0; r < Math.min(this.rows, s.length); r++)
				System.arraycopy(screen[r], 0, s[r], 0, Math.min(this.cols, s[r].length));
			this.cols = s[0].length;
			this.rows = s.length;
			screen = s;
			cx = Math.min(cx, this.cols - 1);
			cy = Math.min(cy, this.rows - 1);
			if (clear) clearScreen();
			listener = resizeListener;
		}
		if (listener != null) listener.run();
	}

	public synchronized int getColumns() {
		return cols;
	}

	public synchronized int getRows() {
		return rows;
	}

	/** Called after every setScreenSize, e.g. to tell the remote pseudo terminal. */
	public synchronized void setResizeListener(Runnable listener) {
		resizeListener = listener;
	}

	/** Puts text on the screen as a VT100 would show it (cursor moves and erases; colours are dropped). */
	public synchronized void writeString(String s) {
		for (int i = 0; i < s.length(); i++) put(s.charAt(i));
	}

	public synchronized void clearScreen() {
		screen = blank(cols, rows);
		cx = cy = 0;
		wrapNext = false;
	}

	/** Keys from the browser, queued for the connection (or for readLine). */
	public synchronized void keyTyped(String k) {
		keys.append(k);
		notifyAll();
	}

	/** Waits up to timeoutMs for keys and returns all queued; null when none came or the terminal is closed. */
	public synchronized String readKeys(long timeoutMs) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMs;
		while (keys.length() == 0 && !closed && System.currentTimeMillis() < end) wait(Math.max(1, end - System.currentTimeMillis()));
		if (keys.length() == 0) return null;
		String k = keys.toString();
		keys.setLength(0);
		return k;
	}

	/** Reads one line typed in the browser, echoing it; returns what was typed when the terminal closes. */
	public String readLine() {
		StringBuilder line = new StringBuilder();
		try {
			while (!isClosed()) {
				String k = readKeys(500);
				for (int i = 0; k != null && i < k.length(); i++) {
					char c = k.charAt(i);
					if (c == '\r' || c == '\n') {
						synchronized (this) {
							keys.insert(0, k.substring(i + 1).replaceFirst("^\n", ""));
						}
						writeString("\r\n");
						return line.toString();
					} else if ((c == 127 || c == '\b') && line.length() > 0) {
						line.setLength(line.length() - 1);
						writeString("\b \b");
					} else if (c >= ' ' && c != 127) {
						line.append(c);
						writeString(String.valueOf(c));
					}
				}
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return line.toString();
	}

	/** Ends readLine and readKeys for good. */
	public synchronized void close() {
		closed = true;
		notifyAll();
	}

	public synchronized boolean isClosed() {
		return closed;
	}

	/** The screen down to the cursor or the last written row, as an HTML pre with the cursor marked. */
	public synchronized String toHtml() {
		int last = cy;
		for (int r = rows - 1; r > cy; r--)
			if (!new String(screen[r]).isBlank()) {
				last = r;
				break;
			}
		StringBuilder b = new StringBuilder("<pre class=\"terminal\">");
		for (int r = 0; r <= last; r++) {
			int end = cols;
			while (end > 0 && screen[r][end - 1] == ' ') end--;
			if (r == cy) end = Math.max(end, cx + 1);
			for (int c = 0; c < end; c++) {
				char ch = screen[r][c];
				String t = ch == '<' ? "&lt;" : ch == '>' ? "&gt;" : ch == '&' ? "&amp;" : String.valueOf(ch);
				b.append(r == cy && c == cx ? "<span class=\"cursor\" style=\"background:#999\">" + t + "</span>" : t);
			}
			b.append('\n');
		}
		return b.append("</pre>").toString();
	}

	private void put(char c) {
		switch (esc) {
			case 1:
				esc = c == '[' ? 2 : c == ']' ? 3 : c == '(' || c == ')' ? 4 : 0;
				csi.setLength(0);
				if (c == 'M') cy = Math.max(0, cy - 1);
				else if (c == 'D') lineFeed();
				else if (c == 'E') {
					cx = 0;
					lineFeed();
				} else if (c == 'c') clearScreen();
				return;
			case 2:
				if (c >= '@' && c <= '~') {
					esc = 0;
					control(c, csi.toString());
				} else csi.append(c);
				return;
			case 3:
				if (c == 7 || c == 27) esc = c == 27 ? 1 : 0;
				return;
			case 4:
				esc = 0;
				return;
			default:
		}
		if (c == 27) esc = 1;
		else if (c == '\r') {
			cx = 0;
			wrapNext = false;
		} else if (c == '\n' || c == 11 || c == 12) lineFeed();
		else if (c == '\b') {
			cx = Math.max(0, cx - 1);
			wrapNext = false;
		} else if (c == '\t') cx = Math.min(cols - 1, (cx / 8 + 1) * 8);
		else if (c >= ' ' && c != 127) {
			if (wrapNext) {
				cx = 0;
				lineFeed();
			}
			screen[cy][cx] = c;
			wrapNext = cx == cols - 1;
			if (!wrapNext) cx++;
		}
	}

	private void control(char f, String params) {
		if (params.startsWith("?") || params.startsWith(">")) return; // private modes: nothing to show
		String[] p = params.split(";");
		int n = num(p, 0, 1), m = Math.max(1, n);
		wrapNext = false;
		switch (f) {
			case 'A': cy = Math.max(0, cy - m); break;
			case 'B': case 'e': cy = Math.min(rows - 1, cy + m); break;
			case 'C': case 'a': cx = Math.min(cols - 1, cx + m); break;
			case 'D': cx = Math.max(0, cx - m); break;
			case 'G': case '`': cx = clamp(m - 1, cols); break;
			case 'd': cy = clamp(m - 1, rows); break;
			case 'H': case 'f':
				cy = clamp(Math.max(1, num(p, 0, 1)) - 1, rows);
				cx = clamp(Math.max(1, num(p, 1, 1)) - 1, cols);
				break;
			case 'J':
				n = num(p, 0, 0);
				if (n == 0) {
					erase(cy, cx, cols);
					for (int r = cy + 1; r < rows; r++) erase(r, 0, cols);
				} else if (n == 1) {
					erase(cy, 0, cx + 1);
					for (int r = 0; r < cy; r++) erase(r, 0, cols);
				} else for (int r = 0; r < rows; r++) erase(r, 0, cols);
				break;
			case 'K':
				n = num(p, 0, 0);
				erase(cy, n == 0 ? cx : 0, n == 1 ? cx + 1 : cols);
				break;
			case 'X': erase(cy, cx, Math.min(cols, cx + m)); break;
			case 'P':
				System.arraycopy(screen[cy], Math.min(cols, cx + m), screen[cy], cx, cols - Math.min(cols, cx + m));
				erase(cy, cols - Math.min(m, cols - cx), cols);
				break;
			case '@':
				System.arraycopy(screen[cy], cx, screen[cy], Math.min(cols, cx + m), cols - Math.min(cols, cx + m));
				erase(cy, cx, Math.min(cols, cx + m));
				break;
			default: // colours, modes, scroll regions: not shown
		}
	}

	private void lineFeed() {
		wrapNext = false;
		if (cy < rows - 1) {
			cy++;
			return;
		}
		System.arraycopy(screen, 1, screen, 0, rows - 1);
		screen[rows - 1] = blank(cols, 1)[0];
	}

	private void erase(int r, int from, int to) {
		if (from < to) Arrays.fill(screen[r], from, to, ' ');
	}

	private static int num(String[] p, int i, int dflt) {
		try {
			return i < p.length && !p[i].isEmpty() ? Integer.parseInt(p[i]) : dflt;
		} catch (NumberFormatException e) {
			return dflt;
		}
	}

	private static int clamp(int v, int size) {
		return Math.max(0, Math.min(size - 1, v));
	}

	private static char[][] blank(int cols, int rows) {
		char[][] s = new char[rows][cols];
		for (char[] r : s) Arrays.fill(r, ' ');
		return s;
	}
}
