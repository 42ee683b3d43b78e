/*
 * Maps COSTCENTERGROUP rows to CostCenterGroup objects that hold contact person and invoice
 * address as id-only references, and lists a customer's groups with those references then loaded
 * in full through genericLoad.
 */
package obvatia.dal.customer;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.Address;
import obvatia.bl.customer.ContactPerson;
import obvatia.bl.customer.CostCenterGroup;
import obvatia.dal.PDTable;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * A customer's cost centre groups (COSTCENTERGROUP; its cost centres name theirs in COSTCENTER.COSTCENTERGROUP_ID):
 * an invoice is split up per group, each part to the group's invoice address and contact person.
 */
@Repository
public class PDCostCenterGroup extends PDTable<CostCenterGroup> implements IPDCostCenterGroup {

	public PDCostCenterGroup() {
		super("COSTCENTERGROUP", "CODE", "CUSTOMER_ID", "CODE", "DESCRIPTION", "CONTACTPERSON_ID", "INVOICEADDRESS_ID");
	}

	@Override
	protected CostCenterGroup newRow(long id) {
		return new CostCenterGroup(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, CostCenterGroup group) throws SQLException {
		// The customer is kept as a bare id rather than a Customer object, and it is bound back
		// the same way.
		group.setCustomerID(rs.getLong(index++));
		group.setCode(rs.getString(index++));
		group.setDescription(rs.getString(index++));
		long contactPersonID = rs.getLong(index++);
		// wasNull tells a missing contact person or address apart from id 0, leaving the reference
		// null.
		group.setContactPerson(rs.wasNull() ? null : new ContactPerson(contactPersonID));
		long addressID = rs.getLong(index++);
		group.setInvoiceAddress(rs.wasNull() ? null : new Address(addressID));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, CostCenterGroup group) throws SQLException {
		// The customer id is always bound as a number, never as NULL.
		stmt.setLong(index++, group.getCustomerID());
		stmt.setString(index++, group.getCode());
		stmt.setString(index++, group.getDescription());
		setID(stmt, index++, group.getContactPerson());
		setID(stmt, index++, group.getInvoiceAddress());
		return index;
	}

	/** The customer's cost centre groups by code, each with its invoice address and contact person read. */
	public ArrayList<CostCenterGroup> getInfoCollection(long customerID) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("CUSTOMER_ID", SelectionCriteria.EQUAL, Long.valueOf(customerID), SelectionCriteria.AND);
		ArrayList<CostCenterGroup> groups = getCollection(sc);
		for (CostCenterGroup group : groups) {
			// Each reference is loaded on its own after the list is read, so n groups cost up to
			// 2n further reads; null references are skipped.
			if (group.getInvoiceAddress() != null) {
				genericLoad(group.getInvoiceAddress());
			}
			if (group.getContactPerson() != null) {
				genericLoad(group.getContactPerson());
			}
		}
		return groups;
	}
}
