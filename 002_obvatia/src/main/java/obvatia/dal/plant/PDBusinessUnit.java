/*
 * Maps BUSINESSUNIT rows to BusinessUnit objects through the PDCodeTable hooks. newRow creates the
 * object, and readColumns and bindColumns move its fields in one shared column order. Every lookup
 * goes through the private query helper, which builds one equality criterion on a single column,
 * or none, and hands it to getCollection. The first-of-plant and code-and-description lookups then
 * pick from that list.
 */
package obvatia.dal.plant;

import obvatia.bl.applicationaccess.ContactCategory;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.dal.PDCodeTable;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public class PDBusinessUnit extends PDCodeTable<BusinessUnit> implements IPDBusinessUnit {

	/**
	 * readColumns reads the code first, and code is not in this list, so the listed columns start
	 * at DESCRIPTION. readColumns and bindColumns follow exactly this order.
	 */
	public PDBusinessUnit() {
		super("BUSINESSUNIT", "DESCRIPTION", "PLANT_ID", "WORKORDERNUMBERLENGTH", "WORKORDERNUMBERPREFIX", "CREATECONTACTCOG",
				"CONTACTCATEGORY_ID", "FOLLOWUPUSER_ID", "MERCHANTID");
	}

	@Override
	protected BusinessUnit newRow(long id) {
		return new BusinessUnit(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, BusinessUnit bu) throws SQLException {
		bu.setCode(rs.getString(index++));
		bu.setDescription(rs.getString(index++));
		bu.setPlant(new Plant(rs.getLong(index++)));
		bu.setWorkOrderNumberLength(rs.getInt(index++));
		bu.setWorkOrderNumberPrefix(rs.getString(index++));
		bu.setCreateContactCOG(rs.getInt(index++));
		long contactCategoryID = rs.getLong(index++);
		// getLong gives 0 for SQL NULL, so wasNull is what tells an unset contact category or
		// follow-up user apart from id 0. An unset one leaves the reference null.
		bu.setContactCategory(rs.wasNull() ? null : new ContactCategory(contactCategoryID));
		long followUpUserID = rs.getLong(index++);
		bu.setFollowUpUser(rs.wasNull() ? null : new SysUserProfile(followUpUserID));
		bu.setMerchantId(rs.getString(index++));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, BusinessUnit bu) throws SQLException {
		stmt.setString(index++, bu.getCode());
		stmt.setString(index++, bu.getDescription());
		// getPlant() must be set before binding, because its id is read without a null check.
		stmt.setLong(index++, bu.getPlant().getID());
		stmt.setInt(index++, bu.getWorkOrderNumberLength());
		stmt.setString(index++, bu.getWorkOrderNumberPrefix());
		stmt.setInt(index++, bu.getCreateContactCOG());
		setID(stmt, index++, bu.getContactCategory());
		setID(stmt, index++, bu.getFollowUpUser());
		stmt.setString(index++, bu.getMerchantId());
		return index;
	}

	private ArrayList<BusinessUnit> query(String column, long value) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		// A null column adds no condition and the value is ignored, so every business unit comes
		// back. query("PLANT_ID", 7) selects PLANT_ID = 7.
		if (column != null) {
			sc.addCondition(column, SelectionCriteria.EQUAL, Long.valueOf(value), SelectionCriteria.AND);
		}
		return getCollection(sc);
	}

	public ArrayList<BusinessUnit> getAllBusinessUnits() throws ServerArchipelException {
		return query(null, 0);
	}

	public ArrayList<BusinessUnit> getAllBusinessUnitsOfPlant(long plantID) throws ServerArchipelException {
		return query("PLANT_ID", plantID);
	}

	public BusinessUnit getFirstBusinessUnitOfPlant(long plantID) throws ServerArchipelException {
		ArrayList<BusinessUnit> all = getAllBusinessUnitsOfPlant(plantID);
		if (all.isEmpty()) {
			ExceptionHandlerServer.handle(new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND));
		}
		BusinessUnit bu = all.get(0);
		// readColumns gave the plant only its id; this loads the rest of the plant's data into
		// that object.
		genericLoadInfo(bu.getPlant());
		return bu;
	}

	/**
	 * The business units of the plant; a system user works in every business unit of its plant.
	 */
	public ArrayList<BusinessUnit> getCollectionPerSystemUserAndPlant(long plantID) throws ServerArchipelException {
		return getAllBusinessUnitsOfPlant(plantID);
	}

	public BusinessUnit getBusinessUnitCodeAndDesc(long businessUnitID) throws ServerArchipelException {
		ArrayList<BusinessUnit> al = query("BUSINESSUNIT_ID", businessUnitID);
		if (al.isEmpty()) {
			return null;
		}
		// The new object carries only the id, code and description, so the plant and the other
		// fields read from the row are dropped. No matching row gives null.
		BusinessUnit bu = new BusinessUnit(businessUnitID);
		bu.setCode(al.get(0).getCode());
		bu.setDescription(al.get(0).getDescription());
		return bu;
	}

	/** The plant that the business units are selected on (plantID), as a column of BUSINESSUNIT. */
	@Override
	public String getDBColumnByProperty(String property) {
		if ("plantID".equals(property)) {
			return "PLANT_ID";
		}
		// Other properties fall back to PDCodeTable's mapping.
		return super.getDBColumnByProperty(property);
	}
}
