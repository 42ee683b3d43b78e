/*
 * Stores receipts into stock as ReceiveInStockHistory rows and runs the read-only queries behind
 * check-in monitoring and receipt checks. readColumns, bindColumns and the constructor's column
 * list share one order, and newID keeps an ID the caller already set. The check-in queries join
 * PURCHASEORDERSTOCKTRANSACTION to STOCKTRANSACTION to find what was checked in per purchase order
 * line, grade reservation and location, and they return bare DTOs holding IDs and quantities.
 * Optional filters are added with onlyIf, which appends a fragment and its bind value together, so
 * placeholders and values stay in the same order.
 */
package obvatia.dal.garment;

import obvatia.bl.customer.Customer;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.ReceiveInStockHistory;
import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.PDTable;
import obvatia.dto.garment.DTOCheckinMonitorCorrections;
import obvatia.dto.garment.DTOCheckinMonitorLinkedWOLines;
import obvatia.dto.garment.DTOCheckinMonitorReplenishment;
import obvatia.dto.garment.DTOPurchaseOrderInformation;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;

import org.springframework.stereotype.Repository;

/** The history of the receipts into stock (RECEIVEINSTOCKHISTORY). */
@Repository
public class PDReceiveInStockHistory extends PDTable<ReceiveInStockHistory> implements IPDReceiveInStockHistory {

	public PDReceiveInStockHistory() {
		// readColumns reads and bindColumns binds these columns in exactly this order after the
		// ID.
		super("RECEIVEINSTOCKHISTORY", "RECEIVEINSTOCKHISTORY_ID", "BUSINESSUNIT_ID", "STOCKROOM_ID", "REASONCODE_ID", "CUSTOMER_ID", "PRODUCT_ID",
				"SIZEDEFINITION_ID", "QUALITYGRADE_ID", "CUSTOMEROWNED", "AGEINWEEKS", "NOOFWASHES", "QUANTITY", "PONUMBER", "WORKSTATIONCODE", "LOTNUMBER",
				"SUPPLIERDELNOTENUMBER", "ROWCODE", "LOCATIONCODE", "AREACODE");
	}

	@Override
	protected ReceiveInStockHistory newRow(long id) {
		return new ReceiveInStockHistory(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, ReceiveInStockHistory po) throws SQLException {
		// Each reference column becomes an object that holds only its ID, or null when the column
		// is NULL. wasNull must follow its getLong directly, before the next read.
		long businessUnitID = rs.getLong(index++);
		po.setBusinessUnit(rs.wasNull() ? null : new BusinessUnit(businessUnitID));
		long stockRoomID = rs.getLong(index++);
		po.setStockRoom(rs.wasNull() ? null : new StockRoom(stockRoomID));
		long reasonCodeID = rs.getLong(index++);
		po.setReasonCode(rs.wasNull() ? null : new ReasonCode(reasonCodeID));
		long customerID = rs.getLong(index++);
		po.setCustomer(rs.wasNull() ? null : new Customer(customerID));
		long productID = rs.getLong(index++);
		po.setProduct(rs.wasNull() ? null : new Product(productID));
		long sizeDefinitionID = rs.getLong(index++);
		po.setSizeDefinition(rs.wasNull() ? null : new SizeDefinition(sizeDefinitionID));
		long qualityGradeID = rs.getLong(index++);
		po.setQualityGrade(rs.wasNull() ? null : new QualityGrade(qualityGradeID));
		po.setCustomerOwned("Y".equals(rs.getString(index++)));
		// The counts and PONUMBER are read with getInt and getLong, so a NULL there arrives as 0.
		po.setAgeInWeeks(rs.getInt(index++));
		po.setNoOfWashes(rs.getInt(index++));
		po.setQuantity(rs.getInt(index++));
		po.setPoNumber(rs.getLong(index++));
		po.setWorkstationCode(rs.getString(index++));
		po.setLotNumber(rs.getString(index++));
		po.setSupplierDelNoteNumber(rs.getString(index++));
		po.setRowCode(rs.getString(index++));
		po.setLocationCode(rs.getString(index++));
		po.setAreaCode(rs.getString(index++));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, ReceiveInStockHistory po) throws SQLException {
		// The bind order mirrors readColumns and the constructor's column list; changing one needs
		// the same change in the other two.
		setID(stmt, index++, po.getBusinessUnit());
		setID(stmt, index++, po.getStockRoom());
		setID(stmt, index++, po.getReasonCode());
		setID(stmt, index++, po.getCustomer());
		setID(stmt, index++, po.getProduct());
		setID(stmt, index++, po.getSizeDefinition());
		setID(stmt, index++, po.getQualityGrade());
		stmt.setString(index++, po.isCustomerOwned() ? "Y" : "N");
		stmt.setInt(index++, po.getAgeInWeeks());
		stmt.setInt(index++, po.getNoOfWashes());
		stmt.setInt(index++, po.getQuantity());
		stmt.setLong(index++, po.getPoNumber());
		stmt.setString(index++, po.getWorkstationCode());
		stmt.setString(index++, po.getLotNumber());
		stmt.setString(index++, po.getSupplierDelNoteNumber());
		stmt.setString(index++, po.getRowCode());
		stmt.setString(index++, po.getLocationCode());
		stmt.setString(index++, po.getAreaCode());
		return index;
	}

	@Override
	protected long newID(ReceiveInStockHistory po) throws SQLException {
		// A positive ID already set on the object is inserted as it is, so 42 stays 42. An ID of 0
		// or less takes the next one from the superclass.
		return po.getID() > 0 ? po.getID() : super.newID(po);
	}

	/** The receipts that meet the criteria, the latest first. */
	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// The ID breaks ties between receipts with the same timestamp, so the order does not vary
		// between calls.
		return selectObjects(select, sc, "TIMESTAMP desc, RECEIVEINSTOCKHISTORY_ID desc", rs -> readRow(rs));
	}

	/** Whether goods were received on the purchase order (by its number). */
	@Override
	public boolean existTransForExportKardexShuttle(long purchaseOrderID) throws ServerArchipelException {
		// The parameter is the header ID, and the subquery turns it into the purchase order number
		// that PONUMBER holds. An unknown header yields no number, nothing equals it, and the
		// count is 0.
		return selectLong("select count(*) from RECEIVEINSTOCKHISTORY where PONUMBER = (select PURCHASEORDERNUMBER from PURCHASEORDERHEADER where PURCHASEORDERHEADER_ID = ?)", 0L, purchaseOrderID) > 0;
	}

	/**
	 * A line to correct (no correction yet) for each purchase order line whose items were checked in on the location: of
	 * the purchase order line and of the grade reservation when given (0 or less: any); only those whose checked-in items
	 * still lie on the location unless the processed ones are included, only those with a quantity checked in unless
	 * the lines corrected to nothing are included, and only those of a product of the type of merchandise (0 or less: any).
	 */
	@Override
	public ArrayList<DTOCheckinMonitorCorrections> getCheckinHistoryLines(long stockroomLocationID, long purchaseOrderLineID, long stockReservationPerGradeID, boolean includeProcessed, boolean includeCorrections, int typeOfMerchandise) throws ServerArchipelException {
		ArrayList<DTOCheckinMonitorCorrections> lines = new ArrayList<DTOCheckinMonitorCorrections>();
		// values collects the bind values in the order their placeholders appear. The location
		// comes first because its placeholder sits in the fixed part of the query.
		ArrayList<Object> values = new ArrayList<Object>();
		values.add(stockroomLocationID);
		String sql = "select POST.PURCHASEORDERLINE_ID from PURCHASEORDERSTOCKTRANSACTION POST, STOCKTRANSACTION ST where ST.STOCKTRANSACTION_ID = POST.STOCKTRANSACTION_ID"
				+ " and ST.STOCKROOMLOCATION_ID = ?"
				+ onlyIf(purchaseOrderLineID > 0, " and POST.PURCHASEORDERLINE_ID = ?", values, purchaseOrderLineID)
				+ onlyIf(stockReservationPerGradeID > 0, " and ST.STOCKRESERVATIONPERGRADE_ID = ?", values, stockReservationPerGradeID)
				+ onlyIf(typeOfMerchandise > 0, " and POST.PURCHASEORDERLINE_ID in (select POL.PURCHASEORDERLINE_ID from PURCHASEORDERLINE POL, PRODUCT P where P.PRODUCT_ID = POL.PRODUCT_ID and P.TYPEOFMERCHANDISE = ?)",
						values, typeOfMerchandise)
				+ onlyIf(!includeProcessed, " and exists (select 1 from STOCKQUANTITY SQ where SQ.STOCKRESERVATIONPERGRADE_ID = ST.STOCKRESERVATIONPERGRADE_ID"
						+ " and SQ.STOCKROOMLOCATION_ID = ST.STOCKROOMLOCATION_ID and SQ.QTYUNIQUE + SQ.QTYUNIQUEWITHMODIFICATIONS + SQ.QTYNONUNIQUE > ?)", values, 0)
				+ " group by POST.PURCHASEORDERLINE_ID"
				+ onlyIf(!includeCorrections, " having sum(POST.QUANTITY) > ?", values, 0);
		// The stock test adds the unique, unique-with-modifications and non-unique quantities of
		// the same reservation on the same location. The having test drops lines whose check-ins
		// net out to 0 or less, e.g. 5 checked in and 5 corrected away.
		for (Object id : selectColumn(sql + " order by POST.PURCHASEORDERLINE_ID", values.toArray())) {
			DTOCheckinMonitorCorrections line = new DTOCheckinMonitorCorrections();
			// Only the purchase order line ID is filled. The ID may come back as any Number
			// subtype, hence the cast through Number.
			line.setPurchaseOrderLineID(((Number) id).longValue());
			lines.add(line);
		}
		return lines;
	}

	/**
	 * Where the checked-in items of the grade reservation are put away: each standard location of its product and owner
	 * in its stock room, the first taking what lies checked in on the location, the others nothing yet.
	 */
	@Override
	public ArrayList<DTOCheckinMonitorReplenishment> getCheckinPutAwayLines(long stockroomLocationID, long stockReservationPerGradeID) throws ServerArchipelException {
		// Only QTYNONUNIQUE is summed, so unique items on the location do not count here. A NULL
		// sum falls back to 0.
		long checkedIn = selectLong("select sum(QTYNONUNIQUE) from STOCKQUANTITY where STOCKRESERVATIONPERGRADE_ID = ? and STOCKROOMLOCATION_ID = ?", 0L,
				stockReservationPerGradeID, stockroomLocationID);
		ArrayList<DTOCheckinMonitorReplenishment> lines = new ArrayList<DTOCheckinMonitorReplenishment>();
		// The check-in location itself is left out. A standard location without a customer matches
		// an item definition without a customer through the explicit is-null test, since plain
		// equality never matches two NULLs.
		for (Object id : selectColumn("select distinct L.STOCKROOMLOCATION_ID from STOCKROOMLOCATION L, STANDARDLOCATIONPERPRODUCT SLP, STOCKRESERVATIONPERGRADE SRG, STOCKDEFINITIONPERITEM SDI"
				+ " where SLP.STOCKROOMLOCATION_ID = L.STOCKROOMLOCATION_ID and SRG.STOCKRESERVATIONPERGRADE_ID = ? and SDI.STOCKDEFINITIONPERITEM_ID = SRG.STOCKDEFINITIONPERITEM_ID"
				+ " and L.STOCKROOM_ID = SDI.STOCKROOM_ID and SLP.PRODUCT_ID = SDI.PRODUCT_ID and SLP.ISCUSTOMEROWNED = SDI.CUSTOMEROWNED"
				+ " and (SLP.CUSTOMER_ID = SDI.CUSTOMER_ID or SLP.CUSTOMER_ID is null and SDI.CUSTOMER_ID is null) and L.STOCKROOMLOCATION_ID <> ? order by L.STOCKROOMLOCATION_ID",
				stockReservationPerGradeID, stockroomLocationID)) {
			DTOCheckinMonitorReplenishment line = new DTOCheckinMonitorReplenishment();
			line.setStockRoomLocationID(((Number) id).longValue());
			// The lowest location ID takes everything. With 12 checked in and standard locations 5
			// and 9, location 5 gets 12 and location 9 gets 0. With no standard location the list
			// is empty.
			line.setQuantity(lines.isEmpty() ? (int) checkedIn : 0);
			lines.add(line);
		}
		return lines;
	}

	/**
	 * The open work order lines that the items of the grade reservation checked in on the location and from the purchase
	 * order line (each 0 or less: any) can go to: lines of its product, size and grade on work orders that its stock room
	 * processes and that are not completed, each with what it still lacks (ordered, less filled and cancelled); none when
	 * nothing was checked in so, or when the product is not of the type of merchandise (0 or less: any).
	 */
	@Override
	public ArrayList<DTOCheckinMonitorLinkedWOLines> getCheckinWOLines(long stockroomLocationID, long purchaseOrderLineID, long stockReservationPerGradeID, int typeOfMerchandise) throws ServerArchipelException {
		ArrayList<DTOCheckinMonitorLinkedWOLines> lines = new ArrayList<DTOCheckinMonitorLinkedWOLines>();
		// These four values fill the fixed placeholders below in order: the reservation, the max
		// date twice for the two completion dates, and 0 for the remaining quantity test.
		ArrayList<Object> values = new ArrayList<Object>(Arrays.asList(stockReservationPerGradeID, ABSUtil.getABSMaxDate(), ABSUtil.getABSMaxDate(), 0));
		// This is built before the query, so its values land after the fixed four and before the
		// type of merchandise, matching where the fragment is embedded.
		String checkedIn = onlyIf(stockroomLocationID > 0, " and ST.STOCKROOMLOCATION_ID = ?", values, stockroomLocationID)
				+ onlyIf(purchaseOrderLineID > 0, " and POST.PURCHASEORDERLINE_ID = ?", values, purchaseOrderLineID);
		// The remaining quantity is ordered less filled less cancelled, e.g. 10 - 6 - 1 = 3, and a
		// line with 0 or less is left out. A line without a requested grade matches any grade
		// through coalesce. A completion date equal to ABSUtil.getABSMaxDate() is treated like no
		// date.
		String sql = "select WOL.WORKORDERLINE_ID, WOL.QUANTITYORDERED - WOL.QUANTITYFILLED - WOL.QUANTITYCANCELLED from WORKORDERLINE WOL, WORKORDER WO,"
				+ " STOCKRESERVATIONPERGRADE SRG, STOCKDEFINITIONPERITEM SDI where WO.WORKORDER_ID = WOL.WORKORDER_ID and SRG.STOCKRESERVATIONPERGRADE_ID = ?"
				+ " and SDI.STOCKDEFINITIONPERITEM_ID = SRG.STOCKDEFINITIONPERITEM_ID and WO.PROCESSINGSTOCKROOM_ID = SDI.STOCKROOM_ID and WOL.PRODUCT_ID = SDI.PRODUCT_ID"
				+ " and WOL.SIZEDEFINITION_ID = SDI.SIZEDEFINITION_ID and coalesce(WOL.REQUESTEDGRADE_ID, SRG.QUALITYGRADE_ID) = SRG.QUALITYGRADE_ID and (WO.COMPLETIONDATE is null or WO.COMPLETIONDATE = ?)"
				+ " and (WOL.COMPLETIONDATE is null or WOL.COMPLETIONDATE = ?) and WOL.QUANTITYORDERED - WOL.QUANTITYFILLED - WOL.QUANTITYCANCELLED > ?"
				+ onlyIf(!checkedIn.isEmpty(), " and exists (select 1 from PURCHASEORDERSTOCKTRANSACTION POST, STOCKTRANSACTION ST where ST.STOCKTRANSACTION_ID = POST.STOCKTRANSACTION_ID"
						+ " and ST.STOCKRESERVATIONPERGRADE_ID = SRG.STOCKRESERVATIONPERGRADE_ID" + checkedIn + ")", values)
				+ onlyIf(typeOfMerchandise > 0, " and WOL.PRODUCT_ID in (select PRODUCT_ID from PRODUCT where TYPEOFMERCHANDISE = ?)", values, typeOfMerchandise);
		// With neither a location nor a purchase order line given, the exists test is not added at
		// all. The lines then come back whether or not anything was checked in.
		for (Object[] row : queryRows(sql + " order by WOL.WORKORDERLINE_ID", values.toArray())) {
			DTOCheckinMonitorLinkedWOLines line = new DTOCheckinMonitorLinkedWOLines();
			line.setWorkOrderLineID(((Number) row[0]).longValue());
			line.setQuantity(((Number) row[1]).intValue());
			lines.add(line);
		}
		return lines;
	}

	/** The day of the last receipt into the reservation's stock room of its product, size and grade; null when there is none. */
	@Override
	public Date getMaxReceiveDate(StockReservationPerGrade stockReservationPerGrade) throws ServerArchipelException {
		// Receipts are matched to the reservation through its item definition's stock room,
		// product and size and through the reservation's grade.
		Object last = selectValue("select max(R.TIMESTAMP) from RECEIVEINSTOCKHISTORY R, STOCKRESERVATIONPERGRADE SRG, STOCKDEFINITIONPERITEM SDI"
				+ " where SDI.STOCKDEFINITIONPERITEM_ID = SRG.STOCKDEFINITIONPERITEM_ID and SRG.STOCKRESERVATIONPERGRADE_ID = ? and R.STOCKROOM_ID = SDI.STOCKROOM_ID"
				+ " and R.PRODUCT_ID = SDI.PRODUCT_ID and R.SIZEDEFINITION_ID = SDI.SIZEDEFINITION_ID and R.QUALITYGRADE_ID = SRG.QUALITYGRADE_ID", stockReservationPerGrade.getID());
		// The maximum comes back as a Timestamp and is rewrapped as a java.sql.Date with the same
		// milliseconds.
		return last == null ? null : new Date(((Timestamp) last).getTime());
	}

	/** The purchase order lines whose items of the product, size and grade were received onto the location, with how many, by purchase order. */
	@Override
	public ArrayList<DTOPurchaseOrderInformation> getPurchaseOrderInformations(long stockroomLocationID, long productID, long sizeDefinitionID, long qualityGradeID) throws ServerArchipelException {
		ArrayList<DTOPurchaseOrderInformation> informations = new ArrayList<DTOPurchaseOrderInformation>();
		// The grade is matched through any reservation of that grade. Quantities are summed per
		// purchase order number and line and sorted the same way.
		for (Object[] row : queryRows("select POH.PURCHASEORDERNUMBER, POL.PURCHASEORDERLINE_ID, sum(POST.QUANTITY) from PURCHASEORDERSTOCKTRANSACTION POST, STOCKTRANSACTION ST,"
				+ " PURCHASEORDERLINE POL, PURCHASEORDERHEADER POH where ST.STOCKTRANSACTION_ID = POST.STOCKTRANSACTION_ID and POL.PURCHASEORDERLINE_ID = POST.PURCHASEORDERLINE_ID"
				+ " and POH.PURCHASEORDERHEADER_ID = POL.PURCHASEORDERHEADER_ID and ST.STOCKROOMLOCATION_ID = ? and POL.PRODUCT_ID = ? and POL.SIZEDEFINITION_ID = ?"
				+ " and ST.STOCKRESERVATIONPERGRADE_ID in (select STOCKRESERVATIONPERGRADE_ID from STOCKRESERVATIONPERGRADE where QUALITYGRADE_ID = ?)"
				+ " group by POH.PURCHASEORDERNUMBER, POL.PURCHASEORDERLINE_ID order by POH.PURCHASEORDERNUMBER, POL.PURCHASEORDERLINE_ID",
				stockroomLocationID, productID, sizeDefinitionID, qualityGradeID)) {
			DTOPurchaseOrderInformation information = new DTOPurchaseOrderInformation();
			// The purchase order number is narrowed to int.
			information.setPurchaseOrderNumber(((Number) row[0]).intValue());
			information.setPurchaseOrderLineID(((Number) row[1]).longValue());
			information.setQuantityReceived(((Number) row[2]).intValue());
			informations.add(information);
		}
		return informations;
	}

	/** Whether the business unit received the lot of the product and size. */
	@Override
	public boolean isLotReceived(long busUnit, long product, long size, String lotNumber) throws ServerArchipelException {
		// A count above 0 is enough. The lot is matched by its exact text within the business
		// unit, product and size.
		return selectLong("select count(*) from RECEIVEINSTOCKHISTORY where BUSINESSUNIT_ID = ? and PRODUCT_ID = ? and SIZEDEFINITION_ID = ? and LOTNUMBER = ?", 0L,
				busUnit, product, size, lotNumber) > 0;
	}
}
