/*
 * Maps sales areas as a code table whose only data column is the code. Collection reads go through
 * the base class once two options that ask for descriptions and employee data are taken out of the
 * criteria.
 */
package obvatia.dal.customer;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.SalesArea;
import obvatia.dal.PDCodeTable;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/** The sales areas that customers belong to (SALESAREA). */
@Repository
public final class PDSalesArea extends PDCodeTable<SalesArea> implements IPDSalesArea {

	public PDSalesArea() {
		super("SALESAREA");
	}

	@Override
	protected SalesArea newRow(long id) {
		return new SalesArea(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, SalesArea salesArea) throws SQLException {
		// The code is the only data column, so readColumns and bindColumns each move one value and
		// return the index after it.
		salesArea.setCode(rs.getString(index++));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, SalesArea salesArea) throws SQLException {
		stmt.setString(index++, salesArea.getCode());
		return index;
	}

	/**
	 * The sales areas that the criteria select, by code; a sales area holds no descriptions and no employees, so
	 * loadOnlyCurrentDescription and doNotLoadEmployeeInfo ask for nothing more.
	 */
	@Override
	public ArrayList<SalesArea> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// The options are removed before the base query runs, so callers may pass the same
		// criteria they build for other tables.
		return super.getCollection(withoutOptions(sc, "loadOnlyCurrentDescription", "doNotLoadEmployeeInfo"));
	}
}
