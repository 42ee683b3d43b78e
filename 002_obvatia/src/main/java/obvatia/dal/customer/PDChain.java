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
		chain.setCode(rs.getString(index++));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, Chain chain) throws SQLException {
		stmt.setString(index++, chain.getCode());
		return index;
	}

	public List<Chain> getChainsForDebtorsForBusinessUnit(long businessUnitID) throws ServerArchipelException {
		throw new UnsupportedOperationException("getChainsForDebtorsForBusinessUnit");
	}
}
