/*
 * Reads and updates the garments of wearer inventory lines in UNIQUEITEMNONPOOL, together with
 * UNIQUEITEM and WEARERINVENTORY. The loss charge paths all end in the private
 * updateChargedForLoss, which flips CHARGEDFORLOSS from N to Y per inventory line with one reused
 * statement. The counting methods run count queries through selectLong with their values in
 * placeholder order. moveGarmentToOriginalCustomer is a plant-wide update that logs how many
 * garments moved.
 */
package obvatia.dal.scan;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.scan.IUniqueItem;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;

import org.springframework.stereotype.Repository;

/**
 * The labelled garments issued to a wearer's inventory line (UNIQUEITEMNONPOOL, keyed by the UNIQUEITEM_ID) and
 * whether their loss was charged (CHARGEDFORLOSS, LOSSDATE).
 */
@Repository
public class PDUniqueItemNonPool extends PersistenceDelegate<UniqueItemNonPool> implements IPDUniqueItemNonPool {

	/** The garments of the inventory line not charged for their loss yet. */
	private static final String UPDATE_CHARGED = "update UNIQUEITEMNONPOOL set CHARGEDFORLOSS = ?, LOSSDATE = ? where WEARERINVENTORY_ID = ? and CHARGEDFORLOSS = ?";

	@Override
	public long create(PreparedStatement stmt, UniqueItemNonPool uniqueItem, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDUniqueItemNonPool.create");
	}

	@Override
	public void store(PreparedStatement stmt, UniqueItemNonPool uniqueItem, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDUniqueItemNonPool.store");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, UniqueItemNonPool uniqueItem) throws Exception {
		throw new UnsupportedOperationException("PDUniqueItemNonPool.loadInfo");
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItemNonPool.getCollection");
	}

	public ArrayList getAvailableSequencesWI(long workingItemID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItemNonPool.getAvailableSequencesWI");
	}

	public ArrayList getUsedSequencesWI(long workingItemID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItemNonPool.getUsedSequencesWI");
	}

	/**
	 * The garments of the plant that went to another customer than the one they belong to (their related customer) go
	 * back to that customer once no active wearer inventory line holds them any more.
	 */
	public void moveGarmentToOriginalCustomer(PlantProcess plantProcess, ABSResourceBundle resBundle) throws ServerArchipelException {
		// A garment moves only when it has a related customer other than its current one, belongs
		// to a business unit of the plant, and no wearer inventory line holding it is still
		// active. A line is active when it has no DATEINACTIVE or one not before
		// ABSUtil.getTruncSysdate(). For example, a line whose inactive date lies before that
		// value no longer blocks the move.
		int moved = update("update UNIQUEITEM UI set CUSTOMER_ID = RELATEDCUSTOMER_ID, SYSTEMUSER_ID = ?, TIMESTAMP = ? where RELATEDCUSTOMER_ID is not null"
				+ " and CUSTOMER_ID <> RELATEDCUSTOMER_ID and BUSINESSUNIT_ID in (select BUSINESSUNIT_ID from BUSINESSUNIT where PLANT_ID = ?)"
				+ " and not exists (select NP.UNIQUEITEMNONPOOL_ID from UNIQUEITEMNONPOOL NP, WEARERINVENTORY WI where NP.UNIQUEITEM_ID = UI.UNIQUEITEM_ID"
				+ " and WI.WEARERINVENTORY_ID = NP.WEARERINVENTORY_ID and (WI.DATEINACTIVE is null or WI.DATEINACTIVE >= ?))", getSysUserID(),
				new Timestamp(System.currentTimeMillis()), plantProcess.getPlant().getID(), ABSUtil.getTruncSysdate());
		// The count logged is the number of UNIQUEITEM rows the update changed.
		ExceptionHandlerServer.addToLogOnly(resBundle.getString("msgGarmentsMovedToOriginalCustomer") + " " + moved);
	}

	public ArrayList getUniqueItemsForOutscanWorkOrdersInBatch(long selectedTransactionStateID, long selectedOutscanWorkOrderID, long selectedTODServiceID,
			long selectedTODBUnitID, long selectedTODPlantID, ArrayList outscanUniqueItems2Ignore, ArrayList customers2Ignore, Date dateFrom, Date dateTo)
			throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItemNonPool.getUniqueItemsForOutscanWorkOrdersInBatch");
	}

	public long getOneUniqueItemNonPoolForReplacementWorkOrderLine(long workOrderLineID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItemNonPool.getOneUniqueItemNonPoolForReplacementWorkOrderLine");
	}

	public Timestamp isPosibleToScan(long uniqueItemNonPoolID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItemNonPool.isPosibleToScan");
	}

	/**
	 * The garments of the lost and of the replaced wearer inventory lines (either list may be null) are charged for
	 * their loss on lossDate; with dayOfcalculationIsLastDayOfLossMonth on the last day of its month.
	 */
	public void updateChargedForLoss(ArrayList lossWearerInventories, ArrayList replacementWearerInventories, Date lossDate,
			boolean dayOfcalculationIsLastDayOfLossMonth) throws ServerArchipelException {
		// The month end is worked out once, so lost and replaced lines get the same charge date.
		Date chargeDate = dayOfcalculationIsLastDayOfLossMonth ? ABSUtil.getDateLastDayOfMonth(lossDate) : lossDate;
		updateChargedForLoss(lossWearerInventories, chargeDate);
		// Either list may be null; the private method returns at once for a null list.
		updateChargedForLoss(replacementWearerInventories, chargeDate);
	}

	public void updateChargedForLossToNo(ArrayList uniqueItemNonPoolIDs, Date lossDate) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItemNonPool.updateChargedForLossToNo");
	}

	public long getCustomerForUINP(long uniqueItemNonPoolID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItemNonPool.getCustomerForUINP");
	}

	/** The garments of the wearer inventory lines whose decreased maximum was charged as lost. */
	public void updateChargedForLossDecreaseMaxInv(ArrayList decreaseWearerInventories, Date lossDate) throws ServerArchipelException {
		// Here lossDate is stored as given and never moved to its month end.
		updateChargedForLoss(decreaseWearerInventories, lossDate);
	}

	private void updateChargedForLoss(ArrayList wearerInventories, Date lossDate) throws ServerArchipelException {
		// A null list is a no-op, which lets callers pass lists that do not apply.
		if (wearerInventories == null) {
			return;
		}
		PreparedStatement stmt = null;
		try {
			// One statement is prepared and rebound for each inventory line.
			stmt = Transaction.getConnection().prepareStatement(UPDATE_CHARGED);
			for (Object element : wearerInventories) {
				stmt.setString(1, "Y");
				stmt.setDate(2, lossDate);
				stmt.setLong(3, ((WearerInventory) element).getID());
				// Only garments still at N change, so a garment already charged keeps its first
				// LOSSDATE when its line is charged again.
				stmt.setString(4, "N");
				stmt.executeUpdate();
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	public ArrayList<IUniqueItem> getReplacedItemsForWorkOrder(long workOrderID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItemNonPool.getReplacedItemsForWorkOrder");
	}

	/** The garments of the wearer's inventory line that were handed back (to the route assistant) and are on their way to the laundry. */
	public int getNrOfReturnedItems(long wearerInventoryID) throws ServerArchipelException {
		// This reads the inventory line's RETURNEDQTY column; it does not count garment rows.
		return (int) selectLong("select RETURNEDQTY from WEARERINVENTORY where WEARERINVENTORY_ID = ?", 0, wearerInventoryID);
	}

	public void updateByAddingToWashesThisIssue(long uniqueItemNonPoolID, int dirtyWashesThisIssue) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItemNonPool.updateByAddingToWashesThisIssue");
	}

	public long getNoOfItemsForReplacementFlag(long wearerInventoryID) throws ServerArchipelException {
		// Counts only MARKEDFORREPLACEMENT equal to 1, while the method below counts every value
		// above 0.
		return selectLong("select count(*) from UNIQUEITEMNONPOOL where WEARERINVENTORY_ID = ? and MARKEDFORREPLACEMENT = ?", 0L, wearerInventoryID, 1);
	}

	/** Either kind of replacement: MARKEDFORREPLACEMENT above 0. */
	public long getNoOfUniqueItemNonPoolForBothReplacementFlag(long wearerInventoryID, boolean onlyCustomerOwned, boolean freeOfCharge) throws ServerArchipelException {
		// The list starts with the values of the three fixed placeholders. onlyIf is given the
		// customer-owned value 1, which belongs after them because its clause comes last. For
		// example, onlyCustomerOwned true and freeOfCharge false give the values wearer inventory
		// ID, 0, 0, 1.
		ArrayList<Object> values = new ArrayList<Object>(Arrays.asList(wearerInventoryID, 0, freeOfCharge ? 1 : 0));
		return selectLong("select count(*) from UNIQUEITEMNONPOOL where WEARERINVENTORY_ID = ? and MARKEDFORREPLACEMENT > ? and FREEOFCHARGE = ?"
				+ onlyIf(onlyCustomerOwned, " and CUSTOMEROWNED = ?", values, 1), 0L, values.toArray());
	}

	public int getNoOfUniqueItemNonPoolForFlag(long wearerInventoryID, int autoFlagType, boolean freeOfCharge) throws ServerArchipelException {
		// The join counts only garments whose FLAG_ID points to a flag of the given auto flag
		// type; garments without a flag are not counted.
		return (int) selectLong("select count(*) from UNIQUEITEMNONPOOL U, FLAG F where F.FLAG_ID = U.FLAG_ID and U.WEARERINVENTORY_ID = ?"
				+ " and F.AUTOFLAGTYPE = ? and U.FREEOFCHARGE = ?", 0L, wearerInventoryID, autoFlagType, freeOfCharge ? 1 : 0);
	}

	public long getNoOfUniqueItemNonPool_ChargedForLoss(long wearerInventoryID) throws ServerArchipelException {
		// CHARGEDFORLOSS holds Y or N as text, unlike the numeric 1 and 0 of CUSTOMEROWNED and
		// FREEOFCHARGE.
		return selectLong("select count(*) from UNIQUEITEMNONPOOL where WEARERINVENTORY_ID = ? and CHARGEDFORLOSS = ?", 0L, wearerInventoryID, "Y");
	}

	public int getNoOfUniqueItemsCustomerOwned(long wearerInventoryID, boolean freeOfCharge) throws ServerArchipelException {
		// Counts the customer-owned garments of the line with the given free-of-charge setting,
		// with both bound as 1 or 0.
		return (int) selectLong("select count(*) from UNIQUEITEMNONPOOL where WEARERINVENTORY_ID = ? and CUSTOMEROWNED = ? and FREEOFCHARGE = ?", 0L,
				wearerInventoryID, 1, freeOfCharge ? 1 : 0);
	}
}
