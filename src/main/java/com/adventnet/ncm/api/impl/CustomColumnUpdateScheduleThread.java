package com.adventnet.ncm.api.impl;

import java.util.HashMap;

public class CustomColumnUpdateScheduleThread implements Runnable {

	public CustomColumnUpdateScheduleThread(HashMap arg0) {
	}

	public void run() {
		throw new UnsupportedOperationException("unwritten");
	}
}
