/*
 * Holds one database entry: the alias is fixed at construction, while the host, SID, connection
 * and user list can be replaced later.
 */
package obvatia.dal.session;

import java.sql.Connection;
import java.util.Vector;

/**
 * A database of the Oracle installation as tnsnames.ora names it: its alias, host and SID, with the
 * connection and the users that the database tool holds for it. Two are equal when their aliases are.
 */
class DatabaseObject {

	private final String alias;
	private String host;
	private String sid;
	private Connection connection;
	private Vector users;

	DatabaseObject(String alias, String host, String sid) {
		this.alias = alias;
		this.host = host;
		this.sid = sid;
	}

	String getAlias() {
		return alias;
	}

	String getHost() {
		return host;
	}

	void setHost(String host) {
		this.host = host;
	}

	String getSID() {
		return sid;
	}

	void setSID(String sid) {
		this.sid = sid;
	}

	Connection getConnection() {
		return connection;
	}

	void setConnection(Connection connection) {
		this.connection = connection;
	}

	void setUsers(Vector users) {
		this.users = users;
	}

	@Override
	public boolean equals(Object o) {
		// Aliases compare without regard to case, so "ORCL" and "orcl" are the same database.
		return o instanceof DatabaseObject && alias.equalsIgnoreCase(((DatabaseObject) o).alias);
	}

	@Override
	public int hashCode() {
		// Upper-casing keeps the hash in step with the case-blind equals: "orcl" and "ORCL" both
		// hash as "ORCL".
		return alias.toUpperCase().hashCode();
	}
}
