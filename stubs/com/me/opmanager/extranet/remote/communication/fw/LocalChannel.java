// Stand-in for the host's extranet transport between central and probes: what is sent is handed on within this machine,
// to the listeners of its destination ("central" or a probe's region), and kept in the order sent for whoever looks.
package com.me.opmanager.extranet.remote.communication.fw;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class LocalChannel {

	private static final Logger LOGGER = Logger.getLogger(LocalChannel.class.getName());
	/** The destination of what probes send. */
	public static final String CENTRAL = "central";
	private static final List<Delivery> SENT = new CopyOnWriteArrayList<Delivery>();
	private static final Map<String, List<Consumer<Delivery>>> LISTENERS = new ConcurrentHashMap<String, List<Consumer<Delivery>>>();

	/** One transfer: its destination, transfer id (e.g. 2600 probe to central, 2602 central to probe), priority and data. */
	public static final class Delivery {
		public final String destination;
		public final int transferId;
		public final int priority;
		public final DataObject data;

		Delivery(String destination, int transferId, int priority, DataObject data) {
			this.destination = destination;
			this.transferId = transferId;
			this.priority = priority;
			this.data = data;
		}
	}

	private LocalChannel() {
	}

	/** Hands the data on to the destination's receivers (the channels of the host call it). */
	public static void send(String destination, int transferId, int priority, DataObject data) {
		Delivery d = new Delivery(destination, transferId, priority, data);
		SENT.add(d);
		for (Consumer<Delivery> listener : LISTENERS.getOrDefault(destination, new ArrayList<Consumer<Delivery>>())) {
			try {
				listener.accept(d);
			} catch (RuntimeException e) {
				LOGGER.log(Level.WARNING, "A receiver of " + destination + " failed on transfer " + transferId, e);
			}
		}
	}

	/** Receives what is sent to the destination from now on. */
	public static void addListener(String destination, Consumer<Delivery> listener) {
		LISTENERS.computeIfAbsent(destination, k -> new CopyOnWriteArrayList<Consumer<Delivery>>()).add(listener);
	}

	public static void removeListener(String destination, Consumer<Delivery> listener) {
		List<Consumer<Delivery>> list = LISTENERS.get(destination);
		if (list != null) {
			list.remove(listener);
		}
	}

	/** What was sent so far, in order. */
	public static List<Delivery> sent() {
		return new ArrayList<Delivery>(SENT);
	}

	public static void clear() {
		SENT.clear();
	}
}
