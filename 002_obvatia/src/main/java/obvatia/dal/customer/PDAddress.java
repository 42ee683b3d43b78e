/*
 * Maps Address objects to the ADDRESS table through PDTable. PDTable drives the SQL, while this
 * class supplies row creation and the binding and reading of columns. bindColumns and readColumns
 * must follow the column order given to the constructor, or values land in the wrong columns.
 */
package obvatia.dal.customer;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.Address;
import obvatia.dal.PDTable;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/** The ADDRESS rows of contracts, customers and plants. */
@Repository
public class PDAddress extends PDTable<Address> implements IPDAddress {

	public PDAddress() {
		// The eight data columns after ADDRESS_ID must stay in the order that bindColumns and
		// readColumns use.
		super("ADDRESS", "ADDRESS_ID", "STREET", "STREET2", "HOUSENR", "HOUSENREXT", "ZIPCODE", "CITY", "COUNTY", "STATE");
	}

	@Override
	protected Address newRow(long id) {
		return new Address(id);
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, Address a) throws SQLException {
		// Each call takes the next parameter index. Starting from index 1, the eight columns fill
		// 1 to 8, and 9 is returned for the caller's next value.
		stmt.setString(index++, a.getStreet());
		stmt.setString(index++, a.getStreet2());
		stmt.setLong(index++, a.getHouseNr());
		stmt.setString(index++, a.getHouseNrExt());
		stmt.setString(index++, a.getZipCode());
		stmt.setString(index++, a.getCity());
		stmt.setString(index++, a.getCounty());
		stmt.setString(index++, a.getState());
		return index;
	}

	@Override
	protected int readColumns(ResultSet rs, int index, Address a) throws SQLException {
		a.setStreet(rs.getString(index++));
		a.setStreet2(rs.getString(index++));
		// getLong gives 0 for a NULL house number, so an empty value reads back as 0.
		a.setHouseNr(rs.getLong(index++));
		a.setHouseNrExt(rs.getString(index++));
		a.setZipCode(rs.getString(index++));
		a.setCity(rs.getString(index++));
		a.setCounty(rs.getString(index++));
		a.setState(rs.getString(index++));
		return index;
	}

	/** An address that is not on file leaves the object as it is. */
	@Override
	public void loadInfo(PreparedStatement stmt, Address a) throws Exception {
		try {
			super.loadInfo(stmt, a);
		} catch (SQLException e) {
			// Only the no-data error is swallowed; any other SQLException propagates to the
			// caller.
			if (e.getErrorCode() != ExceptionHandlerServer.NO_DATA_FOUND) {
				throw e;
			}
		}
	}

	/** Whether an address with the criteria (e.g. its zip code) is on file. */
	@Override
	public boolean zipCodeExists(SelectionCriteria sc) throws ServerArchipelException {
		return !getCollection(sc).isEmpty();
	}
}
