// Stand-in for the host's database adapter: here only PostgreSQL, giving its SQL generator.
package com.adventnet.db.api;

public class DBAdapter {

	private final SQLGenerator generator = new SQLGenerator();

	public SQLGenerator getSQLGenerator() {
		return generator;
	}
}
