package com.adventnet.ncm.util;

import java.util.LinkedList;

/**
 * A first-in first-out queue that threads share; dequeue answers null when it is empty.
 */
public class Queue<T> {

	private final LinkedList<T> items = new LinkedList<T>();

	public synchronized void enqueue(T item) {
		items.addLast(item);
	}

	public synchronized T dequeue() {
		// A null item put in the queue cannot be told apart from an empty queue.
		return items.isEmpty() ? null : items.removeFirst();
	}
}
