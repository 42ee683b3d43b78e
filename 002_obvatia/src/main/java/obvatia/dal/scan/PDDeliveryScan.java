/*
 * Records and queries the scans that send unique items out on packing notes. Rows are written only
 * by createDeliveryScan, which takes the next table ID, the session's user and the current time.
 * They are removed per packing note and item, or by the plant's clean-up; the generic create,
 * store, load and collection paths all throw. The reads go through the UNIQUEITEM join and either
 * count items per packing note, check them against later SCAN rows, or group them per wearer for
 * invoicing. The stop updates move scans between stops and route controls. Every method uses the
 * connection of the current Transaction.
 */
package obvatia.dal.scan;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.scan.DeliveryScan;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.PersistentObjectDesc;
import obvatia.bl.garment.WearerEmploymentLink;
import obvatia.bl.product.ProductLink;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.SizeDefinitionLink;

/** The unique items scanned out on a packing note and its line (DELIVERYSCAN). */
@Repository
public class PDDeliveryScan extends PersistenceDelegate<DeliveryScan> implements IPDDeliveryScan {

	@Override
	public long create(PreparedStatement stmt, DeliveryScan po, long sysUserID) throws Exception {
		// Not supported: rows are only written through createDeliveryScan.
		throw new UnsupportedOperationException("PDDeliveryScan.create");
	}

	@Override
	public void store(PreparedStatement stmt, DeliveryScan po, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDDeliveryScan.store");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, DeliveryScan po) throws Exception {
		throw new UnsupportedOperationException("PDDeliveryScan.loadInfo");
	}

	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDDeliveryScan.getCollection");
	}

	/** Whether the unique item with this ID code was scanned out on the packing note. */
	public boolean existsDeliveryScanForLinkedCustomerPackingNoteAndUniqueItem(long packingNoteID, String idCode) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The item is found by its ID code through UNIQUEITEM; a count above zero means at
			// least one scan of it on the note.
			stmt = Transaction.getConnection().prepareStatement("select count(*) from DELIVERYSCAN DS, UNIQUEITEM UI"
					+ " where DS.PACKINGNOTE_ID = ? and UI.UNIQUEITEM_ID = DS.UNIQUEITEM_ID and UI.IDCODE = ?");
			stmt.setLong(1, packingNoteID);
			stmt.setString(2, idCode);
			rs = stmt.executeQuery();
			return rs.next() && rs.getInt(1) > 0;
		} catch (Exception e) {
			// If the handler returns, the answer is false.
			ExceptionHandlerServer.handle(e, " ", getSession());
			return false;
		} finally {
			DbUtils.close(rs);
			DbUtils.close(stmt);
		}
	}

	public boolean isShipped(String idCode) throws ServerArchipelException {
		// Shipped means scanned out with no SCAN row of the same item later than that delivery
		// scan. Example: a delivery scan at 10:00 and a scan at 11:00 give false, while no later
		// scan gives true.
		return selectLong("select count(*) from DELIVERYSCAN DS join UNIQUEITEM UI on UI.UNIQUEITEM_ID = DS.UNIQUEITEM_ID where UI.IDCODE = ?"
				+ " and not exists (select S.SCAN_ID from SCAN S where S.UNIQUEITEM_ID = DS.UNIQUEITEM_ID and S.TIMESTAMP > DS.TIMESTAMP)", 0L, idCode) > 0;
	}

	public void createDeliveryScan(long packingNoteID, long packingNoteLineID, long uniqueItemID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("insert into DELIVERYSCAN (DELIVERYSCAN_ID, PACKINGNOTE_ID, PACKINGNOTELINE_ID, UNIQUEITEM_ID, SYSTEMUSER_ID, TIMESTAMP)"
					+ " values (" + getParams(6) + ")");
			// The key comes from the DELIVERYSCAN ID counter; the user and time come from the
			// session and the clock, not from the caller.
			stmt.setLong(1, getTableNextID(Transaction.getConnection(), "DELIVERYSCAN"));
			stmt.setLong(2, packingNoteID);
			stmt.setLong(3, packingNoteLineID);
			stmt.setLong(4, uniqueItemID);
			stmt.setLong(5, getSysUserID());
			stmt.setTimestamp(6, new Timestamp(System.currentTimeMillis()));
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e, " ", getSession());
		} finally {
			DbUtils.close(stmt);
		}
	}

	public void removeDeliveryScan(long packingNoteID, long uniqueItemID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			// Removes every scan of the item on that note, whatever its line.
			stmt = Transaction.getConnection().prepareStatement("delete from DELIVERYSCAN where PACKINGNOTE_ID = ? and UNIQUEITEM_ID = ?");
			stmt.setLong(1, packingNoteID);
			stmt.setLong(2, uniqueItemID);
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e, " ", getSession());
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * Removes the delivery scans of the plant's items (of its business units) made more days ago than daysToKeep
	 * (the plant's setting CLEANUPDELIVERYSCANS). Gives the number removed.
	 */
	public Object cleanUpDeliveryScans(PlantProcess plantProcess, int daysToKeep) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("delete from DELIVERYSCAN where TIMESTAMP < ? and UNIQUEITEM_ID in (select UI.UNIQUEITEM_ID"
					+ " from UNIQUEITEM UI join BUSINESSUNIT BU on BU.BUSINESSUNIT_ID = UI.BUSINESSUNIT_ID where BU.PLANT_ID = ?)");
			// The cut-off is the date from ABSUtil.getTruncSysdate moved back daysToKeep days.
			// Example: daysToKeep 30 removes the plant's scans older than thirty days before that
			// date.
			stmt.setTimestamp(1, new Timestamp(ABSUtil.getDatePlusDays(ABSUtil.getTruncSysdate(), -daysToKeep).getTime()));
			stmt.setLong(2, plantProcess.getPlant().getID());
			// The number of deleted rows, boxed; 0 if the handler returns after a failure.
			return Integer.valueOf(stmt.executeUpdate());
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e, " ", getSession());
			return Integer.valueOf(0);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * The number of garments of the wearer's employment of the product, size and finishing method scanned out on the
	 * delivery notes (packing notes), of the customer (-1: any customer); the garments that the wearer has free of
	 * charge only count with freeOfCharge. No delivery notes, nothing delivered.
	 */
	public int getRealDeliveredQty(long wearerEmploymentID, long customerID, long productID, long sizeDefinitionID, long finishingMethodID, boolean freeOfCharge, ArrayList deliveryNotes) throws ServerArchipelException {
		// No notes means no in list to build, so nothing is queried.
		if (deliveryNotes == null || deliveryNotes.isEmpty()) {
			return 0;
		}
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The left join keeps items without a UNIQUEITEMNONPOOL row; their FREEOFCHARGE is
			// then null and they count as charged. The customer filter is added only for a
			// customerID above 0, and the free-of-charge filter only when freeOfCharge is false.
			stmt = Transaction.getConnection().prepareStatement("select count(*) from DELIVERYSCAN DS join UNIQUEITEM UI on UI.UNIQUEITEM_ID = DS.UNIQUEITEM_ID"
					+ " left join UNIQUEITEMNONPOOL UNP on UNP.UNIQUEITEMNONPOOL_ID = UI.UNIQUEITEM_ID"
					+ " where UI.WEAREREMPLOYMENT_ID = ? and UI.PRODUCT_ID = ? and UI.SIZEDEFINITION_ID = ? and UI.FINISHINGMETHOD_ID = ?"
					+ (customerID > 0 ? " and UI.CUSTOMER_ID = ?" : "") + (freeOfCharge ? "" : " and (UNP.FREEOFCHARGE is null or UNP.FREEOFCHARGE = ?)")
					+ " and DS.PACKINGNOTE_ID in (" + getParams(deliveryNotes.size()) + ")");
			// Example: customerID 5, freeOfCharge false and two notes bind 1 to 4 to the
			// employment, product, size and finishing method, 5 to the customer, 6 to the 0 for
			// FREEOFCHARGE, and 7 and 8 to the note IDs.
			int index = 1;
			stmt.setLong(index++, wearerEmploymentID);
			stmt.setLong(index++, productID);
			stmt.setLong(index++, sizeDefinitionID);
			stmt.setLong(index++, finishingMethodID);
			if (customerID > 0) {
				stmt.setLong(index++, customerID);
			}
			if (!freeOfCharge) {
				stmt.setInt(index++, 0);
			}
			for (Object deliveryNote : deliveryNotes) {
				// Each element must be a PackingNote.
				stmt.setLong(index++, ((PackingNote) deliveryNote).getID());
			}
			rs = stmt.executeQuery();
			return rs.next() ? rs.getInt(1) : 0;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e, " ", getSession());
			return 0;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/** The scans of the cancelled stop leave it and its route control, with the stop number given (-1: none). */
	public void updateDeliveryScansForCancelOrMoveStop(long stopID, int stopNumber) throws ServerArchipelException {
		// Clears the stop and route control of every scan on the stop and stores stopNumber, -1
		// included.
		update("update DELIVERYSCAN set STOP_ID = null, ROUTECONTROL_ID = null, STOPNUMBER = ? where STOP_ID = ?", stopNumber, stopID);
	}

	/** The scans of the moved stop go back to the customer's stop on the route control that it was moved out of. */
	public void updateDeliveryScansForCancelOrMoveStop(long stopID, long routeControlID) throws ServerArchipelException {
		// M is each scan's current stop, which is the given stop. S is another stop of the same
		// customer on the given route control, and rownum = 1 keeps one when there are several.
		// All scans of the stop take S's route control, stop and stop number.
		update("update DELIVERYSCAN set (ROUTECONTROL_ID, STOP_ID, STOPNUMBER) = (select S.ROUTECONTROL_ID, S.STOP_ID, S.STOPNUMBER from STOP S, STOP M"
				+ " where M.STOP_ID = DELIVERYSCAN.STOP_ID and S.ROUTECONTROL_ID = ? and S.CUSTOMER_ID = M.CUSTOMER_ID and S.STOP_ID <> M.STOP_ID"
				+ " and rownum = 1) where STOP_ID = ?", routeControlID, stopID);
	}

	/**
	 * The customer's garments scanned out on the delivery notes, counted per wearer employment, product, size,
	 * finishing method and whether the garment is the customer's own (its washing charged on the wash line of
	 * customer-owned garments), in that order. The sizes carry their code: they keep no description per language.
	 */
	public ArrayList getDeliveryScansPerWearerToInvoice(ArrayList deliveryNotes, long languageID, Customer customer) throws ServerArchipelException {
		ArrayList<DeliveryScan> deliveryScans = new ArrayList<DeliveryScan>();
		if (deliveryNotes == null || deliveryNotes.isEmpty()) {
			return deliveryScans;
		}
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Only the customer's items that have a wearer employment count. Size and finishing
			// method are left joined, so their codes may be null. The codes are grouped as well,
			// but the grouping still follows the IDs.
			stmt = Transaction.getConnection().prepareStatement("select UI.WEAREREMPLOYMENT_ID, UI.PRODUCT_ID, UI.SIZEDEFINITION_ID, SD.CODE, UI.FINISHINGMETHOD_ID, FM.CODE,"
					+ " UI.CUSTOMEROWNED, count(*) from DELIVERYSCAN DS join UNIQUEITEM UI on UI.UNIQUEITEM_ID = DS.UNIQUEITEM_ID"
					+ " left join SIZEDEFINITION SD on SD.SIZEDEFINITION_ID = UI.SIZEDEFINITION_ID left join FINISHINGMETHOD FM on FM.FINISHINGMETHOD_ID = UI.FINISHINGMETHOD_ID"
					+ " where UI.CUSTOMER_ID = ? and UI.WEAREREMPLOYMENT_ID is not null and DS.PACKINGNOTE_ID in (" + getParams(deliveryNotes.size()) + ")"
					+ " group by UI.WEAREREMPLOYMENT_ID, UI.PRODUCT_ID, UI.SIZEDEFINITION_ID, SD.CODE, UI.FINISHINGMETHOD_ID, FM.CODE, UI.CUSTOMEROWNED"
					+ " order by UI.WEAREREMPLOYMENT_ID, UI.PRODUCT_ID, UI.SIZEDEFINITION_ID, UI.FINISHINGMETHOD_ID, UI.CUSTOMEROWNED");
			int index = 1;
			// The customer fills the first mark, then one mark per note in list order.
			stmt.setLong(index++, customer.getID());
			for (Object deliveryNote : deliveryNotes) {
				stmt.setLong(index++, ((PackingNote) deliveryNote).getID());
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				DeliveryScan deliveryScan = new DeliveryScan();
				deliveryScan.setWearerEmploymentLink(new WearerEmploymentLink(rs.getLong(1)));
				deliveryScan.setProductLink(new ProductLink(rs.getLong(2)));
				// A null size ID reads as 0, so the size object then has ID 0 and a null code. The
				// link and the definition share the same size ID.
				SizeDefinition sizeDefinition = new SizeDefinition(rs.getLong(3));
				sizeDefinition.setCode(rs.getString(4));
				SizeDefinitionLink sizeDefinitionLink = new SizeDefinitionLink(rs.getLong(3));
				sizeDefinitionLink.setSizeDefinition(sizeDefinition);
				deliveryScan.setSizeDefinitionLink(sizeDefinitionLink);
				PersistentObjectDesc finishingMethod = new PersistentObjectDesc(rs.getLong(5));
				finishingMethod.setCode(rs.getString(6));
				deliveryScan.setFinishingMethod(finishingMethod);
				// CUSTOMEROWNED Y turns the washing charge on; anything else, null included,
				// leaves it off.
				deliveryScan.setChargeWashing("Y".equals(rs.getString(7)));
				// The count of scan rows in the group, so an item scanned out twice on these notes
				// counts twice.
				deliveryScan.setTotalNumberOfPieces(rs.getInt(8));
				deliveryScans.add(deliveryScan);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e, " ", getSession());
		} finally {
			DbUtils.close(rs, stmt);
		}
		return deliveryScans;
	}
}
