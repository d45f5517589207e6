package com.adventnet.ncm.devicemgmt.changemgmt;

public class ChangeNotifier implements Runnable {

	public ChangeNotifier(Long arg0, Integer arg1, String arg2, String arg3, String arg4, Integer arg5) {
	}

	public void run() {
		throw new UnsupportedOperationException("unwritten");
	}
}
