package obvatia.dal.customer;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.Address;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/** The ADDRESS rows of contracts, customers and plants. */
@Repository
public class PDAddress extends PersistenceDelegate<Address> implements IPDAddress {

	private static final String COLUMNS = "STREET, STREET2, HOUSENR, HOUSENREXT, ZIPCODE, CITY, COUNTY, STATE";

	public PDAddress() {
		super("INSERT INTO ADDRESS (ADDRESS_ID, " + COLUMNS + ", SYSTEMUSER_ID, TIMESTAMP) VALUES (" + getParams(11) + ")",
				"UPDATE ADDRESS SET STREET = ?, STREET2 = ?, HOUSENR = ?, HOUSENREXT = ?, ZIPCODE = ?, CITY = ?, COUNTY = ?, STATE = ?,"
						+ " SYSTEMUSER_ID = ?, TIMESTAMP = ? WHERE ADDRESS_ID = ?",
				"SELECT " + COLUMNS + ", SYSTEMUSER_ID, TIMESTAMP FROM ADDRESS WHERE ADDRESS_ID = ?",
				"DELETE FROM ADDRESS WHERE ADDRESS_ID = ?");
	}

	@Override
	public long create(PreparedStatement stmt, Address a, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "ADDRESS");
		stmt.setLong(1, id);
		int index = bindColumns(stmt, 2, a);
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index, new Timestamp(System.currentTimeMillis()));
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, Address a, long sysUserID) throws Exception {
		int index = bindColumns(stmt, 1, a);
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		stmt.setLong(index, a.getID());
		stmt.executeUpdate();
	}

	private int bindColumns(PreparedStatement stmt, int index, Address a) throws Exception {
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
	public void loadInfo(PreparedStatement stmt, Address a) throws Exception {
		stmt.setLong(1, a.getID());
		ResultSet rs = stmt.executeQuery();
		try {
			if (rs.next()) {
				read(rs, 1, a);
			}
		} finally {
			DbUtils.close(rs);
		}
	}

	private void read(ResultSet rs, int index, Address a) throws Exception {
		a.setStreet(rs.getString(index++));
		a.setStreet2(rs.getString(index++));
		a.setHouseNr(rs.getLong(index++));
		a.setHouseNrExt(rs.getString(index++));
		a.setZipCode(rs.getString(index++));
		a.setCity(rs.getString(index++));
		a.setCounty(rs.getString(index++));
		a.setState(rs.getString(index++));
		a.setSystemUserID(rs.getLong(index++));
		a.setTimestamp(rs.getTimestamp(index));
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<Address> al = new ArrayList<Address>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String where = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("SELECT ADDRESS_ID, " + COLUMNS + ", SYSTEMUSER_ID, TIMESTAMP FROM ADDRESS"
					+ (where != null ? " WHERE " + where : "") + " ORDER BY ADDRESS_ID");
			if (where != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				Address a = new Address(rs.getLong(1));
				read(rs, 2, a);
				al.add(a);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/** Whether an address with the criteria (e.g. its zip code) is on file. */
	@Override
	public boolean zipCodeExists(SelectionCriteria sc) throws ServerArchipelException {
		return !getCollection(sc).isEmpty();
	}
}
