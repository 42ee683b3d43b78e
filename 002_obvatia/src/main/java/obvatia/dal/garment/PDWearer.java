package obvatia.dal.garment;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.Wearer;
import obvatia.dal.PDTable;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/** The rows of WEARER. */
@Repository
public class PDWearer extends PDTable<Wearer> implements IPDWearer {

	public PDWearer() {
		super("WEARER", "WEARER_ID", "ALLOWINACTIVEMODIFICATIONS", "ALLOWORDERINGVIAWEB", "CUSTOMER_ID", "CUSTOMEREMPLOYEENUMBER", "DATEACTIVE", "DATEINACTIVE", "EMAILADDRESS", "EMAILSTATUS", "FULLNAME", "ISDISPLAYINACTIVE", "ISDUMMYFORPOOL", "ISWEBWEARER", "PASSWORD", "WEARERNUMBER");
	}

	@Override
	protected Wearer newRow(long id) {
		return new Wearer(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, Wearer po) throws SQLException {
		long id;
		po.setAllowInactiveModifications(rs.getShort(index++));
		po.setAllowOrderingViaWeb(rs.getInt(index++));
		id = rs.getLong(index++);
		po.setCustomer(rs.wasNull() ? null : new Customer(id));
		po.setCustomerEmployeeNumber(rs.getString(index++));
		po.setDateActive(rs.getDate(index++));
		po.setDateInactive(rs.getDate(index++));
		po.setEmailAddress(rs.getString(index++));
		po.setEmailStatus(rs.getInt(index++));
		po.setFullName(rs.getString(index++));
		po.setDisplayInactive("Y".equals(rs.getString(index++)));
		po.setDummyForPool("Y".equals(rs.getString(index++)));
		po.setWebWearer("Y".equals(rs.getString(index++)));
		po.setPassword(rs.getString(index++));
		po.setWearerNumber(rs.getLong(index++));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, Wearer po) throws SQLException {
		stmt.setShort(index++, po.getAllowInactiveModifications());
		stmt.setInt(index++, po.getAllowOrderingViaWeb());
		setID(stmt, index++, po.getCustomer());
		stmt.setString(index++, po.getCustomerEmployeeNumber());
		stmt.setDate(index++, po.getDateActive());
		stmt.setDate(index++, po.getDateInactive());
		stmt.setString(index++, po.getEmailAddress());
		stmt.setInt(index++, po.getEmailStatus());
		stmt.setString(index++, po.getFullName());
		stmt.setString(index++, po.isDisplayInactive() ? "Y" : "N");
		stmt.setString(index++, po.isDummyForPool() ? "Y" : "N");
		stmt.setString(index++, po.isWebWearer() ? "Y" : "N");
		stmt.setString(index++, po.getPassword());
		stmt.setLong(index++, po.getWearerNumber());
		return index;
	}

	@Override
	public Object changeWearerEmail(long wearerID, String newEmail) throws ServerArchipelException {
		throw new UnsupportedOperationException("changeWearerEmail");
	}

	@Override
	public Object changeWearerPassword(long wearerId, String newPassword) throws ServerArchipelException {
		throw new UnsupportedOperationException("changeWearerPassword");
	}

	@Override
	public boolean checkForDefaultPassword(String webpassword) throws ServerArchipelException {
		throw new UnsupportedOperationException("checkForDefaultPassword");
	}

	@Override
	public boolean existsWearerOverview(long customerNumber, int overviewType) throws ServerArchipelException {
		throw new UnsupportedOperationException("existsWearerOverview");
	}

	@Override
	public Object exportForLineCards(PlantProcess plantProcess) throws ServerArchipelException {
		throw new UnsupportedOperationException("exportForLineCards");
	}

	@Override
	public long getDeliveryPointOfEmployment(long wearerID, int seqNr) throws ServerArchipelException {
		throw new UnsupportedOperationException("getDeliveryPointOfEmployment");
	}

	@Override
	public Wearer getWearerByEmail(String email) throws ServerArchipelException {
		throw new UnsupportedOperationException("getWearerByEmail");
	}

	@Override
	public Wearer getWearerByLoginInfo(String email, String password) throws ServerArchipelException {
		throw new UnsupportedOperationException("getWearerByLoginInfo");
	}

	@Override
	public Wearer getWearerByNumberGD(long customerNumber, String customerEmployeeNumber, int value) throws ServerArchipelException {
		throw new UnsupportedOperationException("getWearerByNumberGD");
	}

	@Override
	public Wearer getWearerDetailsByID(long id) throws ServerArchipelException {
		throw new UnsupportedOperationException("getWearerDetailsByID");
	}

	@Override
	public ArrayList getWearerOverview(long customerNumber, int custType) throws ServerArchipelException {
		throw new UnsupportedOperationException("getWearerOverview");
	}

	@Override
	public Wearer getWearerWithEmptyOrDuplicateAdminNumber(long customerID) throws ServerArchipelException {
		throw new UnsupportedOperationException("getWearerWithEmptyOrDuplicateAdminNumber");
	}

	@Override
	public long getWebUserByWearer(long wearerID) throws ServerArchipelException {
		throw new UnsupportedOperationException("getWebUserByWearer");
	}

	@Override
	public void setWearerInactive(Customer customer, Date date) throws ServerArchipelException {
		throw new UnsupportedOperationException("setWearerInactive");
	}
}
