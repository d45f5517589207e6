// Stand-in for the host's UI message provider: hiding a message is a logged no-op.
package com.adventnet.me.opmanager.message;

import java.util.logging.Logger;

public class MessageProvider {

	private static final Logger LOGGER = Logger.getLogger(MessageProvider.class.getName());
	private static final MessageProvider INSTANCE = new MessageProvider();

	public MessageProvider() {
	}

	public static MessageProvider getInstance() {
		return INSTANCE;
	}

	public void hideMessageForAction(String action) {
		LOGGER.fine("Hide message for " + action);
	}
}
