/*
 * Finds where a unique item was last sent as an OR pack. It takes the item's highest
 * UNIQUEORPACK_ID, then reads that row's customer, department and distribution point ids with one
 * query each. Each id is wrapped in a bare object.
 */
package obvatia.dal.ors;

import java.sql.PreparedStatement;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.ors.UniqueORPack;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * The unique OR packs (UNIQUEORPACK): a unique item made up as a pack for a customer's department and distribution
 * point. Only that destination is read: the calls on one row throw.
 */
@Repository
public class PDUniqueORPack extends PersistenceDelegate<UniqueORPack> implements IPDUniqueORPack {

	/** The customer, department and distribution point of the item's latest pack, in that order; empty when it has none. */
	public ArrayList<PersistentObject> getCustDepDistribPointForUniqueORPack(long uniqueItemID) throws ServerArchipelException {
		ArrayList<PersistentObject> destination = new ArrayList<PersistentObject>();
		// Max over no rows is SQL NULL, and only a positive id goes on, so an item with no pack
		// returns an empty list. With packs 12 and 17, for example, row 17 is the one read.
		long packID = selectLong("select max(UNIQUEORPACK_ID) from UNIQUEORPACK where UNIQUEITEM_ID = ?", 0, uniqueItemID);
		if (packID > 0) {
			// Each id is read with its own select on the chosen row, three round trips in all, and
			// each object holds only its id.
			destination.add(new Customer(selectLong("select CUSTOMER_ID from UNIQUEORPACK where UNIQUEORPACK_ID = ?", 0, packID)));
			destination.add(new Department(selectLong("select DEPARTMENT_ID from UNIQUEORPACK where UNIQUEORPACK_ID = ?", 0, packID)));
			destination.add(new DistributionPoint(selectLong("select DISTRIBUTIONPOINT_ID from UNIQUEORPACK where UNIQUEORPACK_ID = ?", 0, packID)));
		}
		return destination;
	}

	@Override
	public long create(PreparedStatement stmt, UniqueORPack pack, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDUniqueORPack.create");
	}

	@Override
	public void store(PreparedStatement stmt, UniqueORPack pack, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDUniqueORPack.store");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, UniqueORPack pack) throws Exception {
		throw new UnsupportedOperationException("PDUniqueORPack.loadInfo");
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueORPack.getCollection");
	}
}
