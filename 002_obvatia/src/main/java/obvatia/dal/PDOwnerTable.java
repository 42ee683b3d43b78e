/*
 * Replaces PDTable's create so that no sequence is read: the object's own id is bound first,
 * followed by the own columns, SYSTEMUSER_ID and TIMESTAMP.
 */
package obvatia.dal;

import java.sql.PreparedStatement;

import obvatia.bl.PersistentObject;

/**
 * The delegate of a table that holds one row for each owner (a contract, a distribution point): <TABLE>_ID is the
 * owner's id, so a new row is inserted under the id that the object already holds rather than a sequence's.
 */
public abstract class PDOwnerTable<T extends PersistentObject> extends PDTable<T> {

	protected PDOwnerTable(String table, String... columns) {
		// The order column is the key, so lists come in owner-id order.
		super(table, table + "_ID", columns);
	}

	@Override
	public long create(PreparedStatement stmt, T po, long sysUserID) throws Exception {
		stmt.setLong(1, po.getID());
		bind(stmt, 2, po, sysUserID);
		stmt.executeUpdate();
		return po.getID();
	}
}
