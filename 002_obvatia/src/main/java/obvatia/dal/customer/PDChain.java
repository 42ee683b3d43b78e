/*
 * Reads and writes CHAIN rows as Chain objects, whose one own column is the code, and lists the
 * chains that a business unit's customers belong to. Reads and writes run through the base code
 * table's hooks: newRow makes an empty Chain for an id, readColumns fills it, bindColumns puts its
 * values into a statement.
 */
package obvatia.dal.customer;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.Chain;
import obvatia.dal.PDCodeTable;
import obvatia.exceptions.ServerArchipelException;

/** The chains that customers belong to (CHAIN, CUSTOMER.CHAIN_ID), by code. */
@Repository
public class PDChain extends PDCodeTable<Chain> implements IPDChain {

	public PDChain() {
		super("CHAIN");
	}

	@Override
	protected Chain newRow(long id) {
		return new Chain(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, Chain chain) throws SQLException {
		// The code sits at the position passed in; returning the position after it keeps reading
		// and binding in step.
		chain.setCode(rs.getString(index++));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, Chain chain) throws SQLException {
		stmt.setString(index++, chain.getCode());
		return index;
	}

	/** The chains, by code, of the business unit's customers (by their default business unit), a customer being its own debtor. */
	public List<Chain> getChainsForDebtorsForBusinessUnit(long businessUnitID) throws ServerArchipelException {
		// The IN subquery lists each chain once however many of the unit's customers have it;
		// customers without a chain add nothing, and a unit without customers gives an empty list.
		return queryObjects(select + " where CHAIN_ID in (select CHAIN_ID from CUSTOMER where DEFAULTBUSINESSUNIT_ID = ?) order by CODE", rs -> readRow(rs),
				businessUnitID);
	}
}
