/*
 * Maps BUSINESSUNITACTIVITIES rows to BusinessUnitActivities objects through the PDTable hooks,
 * with activity, business unit and invoicing business unit as columns. It looks up one row by
 * activity and business unit through the criteria-based getCollection.
 */
package obvatia.dal.plant;

import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.BusinessUnitActivities;
import obvatia.dal.PDTable;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public class PDBusinessUnitActivities extends PDTable<BusinessUnitActivities> implements IPDBusinessUnitActivities {

	/**
	 * readColumns and bindColumns handle the three columns that follow the id column, in this
	 * order.
	 */
	public PDBusinessUnitActivities() {
		super("BUSINESSUNITACTIVITIES", "BUSINESSUNITACTIVITIES_ID", "ACTIVITY_ID", "BUSINESSUNIT_ID", "INVOICEDBYBUSINESSUNIT_ID");
	}

	@Override
	protected BusinessUnitActivities newRow(long id) {
		return new BusinessUnitActivities(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, BusinessUnitActivities po) throws SQLException {
		// ACTIVITY_ID is read without a wasNull check, so a NULL activity becomes 0. The two
		// business units become null when their column is NULL.
		po.setActivityID(rs.getLong(index++));
		long businessUnitID = rs.getLong(index++);
		po.setBusinessUnit(rs.wasNull() ? null : new BusinessUnit(businessUnitID));
		long invoicedbyBussinesUnitID = rs.getLong(index++);
		po.setInvoicedbyBussinesUnit(rs.wasNull() ? null : new BusinessUnit(invoicedbyBussinesUnitID));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, BusinessUnitActivities po) throws SQLException {
		stmt.setLong(index++, po.getActivityID());
		setID(stmt, index++, po.getBusinessUnit());
		setID(stmt, index++, po.getInvoicedbyBussinesUnit());
		return index;
	}

	/**
	 * The entry of the activity for the business unit, or null.
	 */
	public BusinessUnitActivities loadBUA(long activityID, long businessUnitID) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("ACTIVITY_ID", SelectionCriteria.EQUAL, Long.valueOf(activityID), SelectionCriteria.AND);
		sc.addCondition("BUSINESSUNIT_ID", SelectionCriteria.EQUAL, Long.valueOf(businessUnitID), SelectionCriteria.AND);
		ArrayList<BusinessUnitActivities> found = getCollection(sc);
		// Both conditions are joined with AND; if several rows match, the first one in the list is
		// returned.
		return found.isEmpty() ? null : found.get(0);
	}
}
