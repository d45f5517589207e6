package com.adventnet.ncm;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.sshd.server.Environment;
import org.apache.sshd.server.ExitCallback;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.channel.ChannelSession;
import org.apache.sshd.server.command.Command;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;

/**
 * A device's CLI for tests on 127.0.0.1: an SSH server (password login) or a telnet server (login and password
 * prompts) whose shell echoes what is typed, prints the prompt, and answers each command line from a map (an unknown
 * command gets "% Invalid input detected"; "exit" ends the session). The lines received are kept in order.
 */
public class CLIDevicePeer implements AutoCloseable {

	/**
	 * Concurrent collections, because session threads add lines and read answers while the test
	 * reads and changes them.
	 */
	public final List<String> received = new CopyOnWriteArrayList<String>();
	public final Map<String, String> answers = new ConcurrentHashMap<String, String>();
	private final String user, password, prompt;
	private SshServer sshd;
	private ServerSocket telnet;

	/** An SSH device. */
	public CLIDevicePeer(String user, String password, String prompt, Map<String, String> answers) throws IOException {
		this(user, password, prompt, answers, false);
	}

	public CLIDevicePeer(String user, String password, String prompt, Map<String, String> answers, boolean overTelnet) throws IOException {
		this.user = user;
		this.password = password;
		this.prompt = prompt;
		this.answers.putAll(answers);
		if (overTelnet) {
			// Port 0 on loopback lets the OS choose, with a backlog of 5.
			telnet = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
			Thread accept = new Thread(this::acceptTelnet, "telnet-peer");
			accept.setDaemon(true);
			accept.start();
			return;
		}
		sshd = SshServer.setUpDefaultServer();
		sshd.setHost("127.0.0.1");
		sshd.setPort(0);
		sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
		// Only the constructor's user and password are accepted.
		sshd.setPasswordAuthenticator((u, p, session) -> user.equals(u) && password.equals(p));
		sshd.setShellFactory(channel -> new SshShell());
		sshd.start();
	}

	public int getPort() {
		return sshd != null ? sshd.getPort() : telnet.getLocalPort();
	}

	@Override
	public void close() throws IOException {
		if (sshd != null) {
			sshd.stop(true);
		} else {
			// Closing the socket makes accept throw, which ends acceptTelnet. Open sessions run on
			// as daemon threads until their client leaves.
			telnet.close();
		}
	}

	private void acceptTelnet() {
		while (!telnet.isClosed()) {
			try {
				Socket s = telnet.accept();
				// One daemon thread per connection, so several sessions can run at once and none
				// keeps the JVM alive.
				Thread t = new Thread(() -> {
					try (Socket so = s) {
						InputStream in = new TelnetInput(so.getInputStream());
						OutputStream out = so.getOutputStream();
						write(out, "\r\nUser Access Verification\r\n\r\nlogin: ");
						String u = readLine(in, out, true);
						write(out, "\r\nPassword: ");
						String p = readLine(in, out, false);
						// A login that ends the input gives a null u and fails here.
						if (!user.equals(u) || !password.equals(p)) {
							write(out, "\r\n% Login invalid\r\n");
							return;
						}
						shell(in, out);
					} catch (IOException e) {
						// the client went away
					}
				}, "telnet-peer-session");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	/** Prints the prompt and answers command lines until "exit" or the end of input. */
	private void shell(InputStream in, OutputStream out) throws IOException {
		write(out, "\r\n" + prompt);
		while (true) {
			String cmd = readLine(in, out, true);
			if (cmd == null) {
				return;
			}
			// Recorded and looked up trimmed, so the keys in answers must be trimmed command
			// lines.
			cmd = cmd.trim();
			received.add(cmd);
			if (cmd.equals("exit")) {
				write(out, "\r\n");
				return;
			}
			// An empty line gets only a new prompt. A multi-line answer "a\nb" is sent as
			// "a\r\nb\r\n" followed by the prompt.
			String answer = cmd.isEmpty() ? null : answers.getOrDefault(cmd, "% Invalid input detected at '^' marker.");
			write(out, "\r\n" + (answer == null ? "" : answer.replace("\n", "\r\n") + "\r\n") + prompt);
		}
	}

	/** A typed line (echoed when asked), null at the end of input. */
	private static String readLine(InputStream in, OutputStream out, boolean echo) throws IOException {
		StringBuilder line = new StringBuilder();
		for (int c; (c = in.read()) >= 0; ) {
			// CR or LF ends a line, and an LF on an empty line is skipped. So "show\r\n" gives one
			// line, and an empty command can only be sent with a CR.
			if (c == '\r' || c == '\n') {
				if (c == '\n' && line.length() == 0) {
					continue; // the LF of a CR LF
				}
				return line.toString();
			} else if (c == 0) {
				continue; // the NUL of a telnet CR NUL
			} else if (c == 127 || c == 8) {
				if (line.length() > 0) {
					line.setLength(line.length() - 1);
					if (echo) {
						write(out, "\b \b");
					}
				}
			} else {
				// Each byte becomes one char, so a multi-byte UTF-8 character arrives as several
				// chars.
				line.append((char) c);
				if (echo) {
					out.write(c);
					out.flush();
				}
			}
		}
		return null;
	}

	private static void write(OutputStream out, String s) throws IOException {
		out.write(s.getBytes(StandardCharsets.UTF_8));
		out.flush();
	}

	/** Drops the telnet negotiation (IAC commands and subnegotiations) from the client's bytes. */
	private static final class TelnetInput extends InputStream {
		private final InputStream in;

		TelnetInput(InputStream in) {
			this.in = in;
		}

		@Override
		public int read() throws IOException {
			while (true) {
				int c = in.read();
				// 255 is IAC. Any other byte, and -1 at the end of input, passes through
				// unchanged.
				if (c != 255) {
					return c;
				}
				int cmd = in.read();
				if (cmd == 255) {
					// IAC IAC stands for a literal 255 byte.
					return 255;
				} else if (cmd == 250) { // SB ... IAC SE
					for (int prev = -1, b; (b = in.read()) >= 0; prev = b) {
						// IAC SE (255 240) ends the subnegotiation.
						if (prev == 255 && b == 240) {
							break;
						}
					}
				} else if (cmd >= 251 && cmd <= 254) {
					in.read(); // the option of WILL, WONT, DO, DONT
				} else if (cmd < 0) {
					// Input ending right after IAC ends the stream. Other two-byte commands are
					// dropped.
					return -1;
				}
			}
		}
	}

	private class SshShell implements Command, Runnable {
		private InputStream in;
		private OutputStream out;
		private ExitCallback exit;
		private Thread thread;

		public void setInputStream(InputStream in) { this.in = in; }
		public void setOutputStream(OutputStream out) { this.out = out; }
		public void setErrorStream(OutputStream err) { }
		public void setExitCallback(ExitCallback exit) { this.exit = exit; }

		public void start(ChannelSession channel, Environment env) {
			thread = new Thread(this, "ssh-peer-shell");
			thread.setDaemon(true);
			thread.start();
		}

		public void destroy(ChannelSession channel) {
			thread.interrupt();
		}

		public void run() {
			try {
				shell(in, out);
			} catch (IOException e) {
				// the client went away
			}
			// Reports exit status 0 even when the client went away, which closes the channel.
			exit.onExit(0);
		}
	}
}
