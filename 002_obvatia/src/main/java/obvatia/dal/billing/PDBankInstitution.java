/*
 * Maps BANKINSTITUTION rows through PDTable, keyed by CODE, with CODE and DESCRIPTION as the data
 * columns, read and bound in that order.
 */
package obvatia.dal.billing;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.billing.BankInstitution;
import obvatia.dal.PDTable;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * The banks that customers pay through (BANKINSTITUTION), by code.
 */
@Repository
public class PDBankInstitution extends PDTable<BankInstitution> implements IPDBankInstitution {

	public PDBankInstitution() {
		// CODE is given both as the id column and as the first data column, so readColumns and
		// bindColumns handle it along with DESCRIPTION.
		super("BANKINSTITUTION", "CODE", "CODE", "DESCRIPTION");
	}

	@Override
	protected BankInstitution newRow(long id) {
		return new BankInstitution(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, BankInstitution bank) throws SQLException {
		bank.setCode(rs.getString(index++));
		bank.setDescription(rs.getString(index++));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, BankInstitution bank) throws SQLException {
		stmt.setString(index++, bank.getCode());
		stmt.setString(index++, bank.getDescription());
		return index;
	}

	/** The banks that the criteria (on BANKINSTITUTION's columns; none: all) select, by code. */
	public ArrayList getCollectionForCombo(SelectionCriteria sc) throws ServerArchipelException {
		// Adds nothing to getCollection; the criteria pass through unchanged.
		return getCollection(sc);
	}
}
