package com.adventnet.ncm.virtualterminal;

import com.adventnet.cli.transport.Credentials;
import com.sshtools.terminal.web.WebVirtualTerminal;
import java.util.HashMap;

public class VTConnector {

	public VTConnector(WebVirtualTerminal arg0, VTConnector.Callback arg1, Credentials[] arg2, HashMap arg3) {
	}

	public boolean isPasswordEntered() {
		throw new UnsupportedOperationException("unwritten");
	}

	public boolean isSessionSuccess() {
		throw new UnsupportedOperationException("unwritten");
	}

	public void start() {
		throw new UnsupportedOperationException("unwritten");
	}

	public interface Callback {

		void connectionFailed(Exception error, int code);
	}
}
