/*
 * Reads and writes unique items (UNIQUEITEM) together with their fixed info, flags, modifications
 * and wearer inventory links, and runs plant-wide steps such as automatic flagging and putting
 * issues in circulation. The constructor sets CREATE, LOAD and STORE, which create, loadInfo and
 * store fill or read by position. The other methods prepare their own SQL on the current
 * Transaction's connection or use the base class helpers prepare, update, selectLong and
 * queryObjects. Many queries build their SQL and bind list together through onlyIf, so clause
 * order equals value order. SQLExceptions go to ExceptionHandlerServer, after which most methods
 * return an empty list, null, 0 or -1.
 */
package obvatia.dal.scan;

import obvatia.bl.scan.UniqueItemFlag;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.Product;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.Wearer;
import obvatia.bl.garment.Flag;
import obvatia.bl.customer.Customer;
import java.math.BigDecimal;
import java.sql.Types;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.SendReportsByEmail;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.LabelLayout;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.CostPriceListPerPlant;
import obvatia.bl.plant.Plant;
import obvatia.bl.scan.DTOMissingItemsParameters;
import obvatia.bl.scan.FinalInspectionScannedItem;
import obvatia.bl.scan.InternalValueCalculationProcess;
import obvatia.bl.scan.RagReason;
import obvatia.bl.scan.RecalculateEndDateForRentProcedures;
import obvatia.bl.scan.ScanProcedures;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.scan.UniqueItemFixedInfo;
import obvatia.bl.scan.UniqueItemModification;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.bl.scan.UniqueItemPool;
import obvatia.bl.scan.UniqueItemRoute;
import obvatia.bl.scan.UniqueItemScanInfo;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dto.ga.GAUniqueItemDTO;
import obvatia.dto.id.ItemDispenseWebUserDTO;
import obvatia.dto.la.LAUniqueItemDTO;
import obvatia.dto.ra.GarmentIDDTO;
import obvatia.dto.scan.DTOScansAndCountsPerRouteDate;
import obvatia.dto.scan.DTOUniqueItemForUndoOutScan;
import obvatia.dto.scan.DTOUniqueItemScanForWeb;
import obvatia.dto.scan.WebUniqueItemNonPool;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.bl.session.AppServer;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;
import org.springframework.stereotype.Repository;

/** The unique (labelled) items by their ID code (UNIQUEITEM); what is scanned out of them is PDDeliveryScan's. */
@Repository
public class PDUniqueItem extends PersistenceDelegate<UniqueItem> implements IPDUniqueItem {

	/** The AUTOFLAGTYPE of the flags that the server puts by itself: a mat to quit, a garment to replace, a seasonal garment. */
	private static final int AUTOFLAG_QUITMAT = 13;
	/**
	 * Type 14 is asked for by putAutoReplacementFlag; putAutoFlag turns the type and the plant
	 * into a Flag through AppServer.getAutoFlag.
	 */
	private static final int AUTOFLAG_REPLACEMENT = 14;
	/**
	 * Type 15 is used by putSeasonalFlag in the same way.
	 */
	private static final int AUTOFLAG_SEASONAL = 15;
	/** The condition (on UI, UNIQUEITEM; the customer twice) of the items of a customer that lie stored on a stock room location, such as its mats. */
	private IPDOutOfCirculationHistory pdOutOfCirculationHistory;

	/** The unique items with their product and size codes and their fixed info (stock room location, grade, stock room). */
	private static final String ITEMS = "select * from (select UI.UNIQUEITEM_ID, UI.IDCODE, UI.CUSTOMER_ID, UI.PRODUCT_ID, P.CODE PRODUCTCODE, UI.SIZEDEFINITION_ID,"
			+ " SD.CODE SIZECODE, UI.FINISHINGMETHOD_ID, UI.POOLITEM, UI.CUSTOMEROWNED, UI.RELATEDCUSTOMER_ID, UI.WASHESTOTAL, F.STOCKROOMLOCATION_ID, F.QUALITYGRADE_ID,"
			+ " SRL.STOCKROOM_ID from UNIQUEITEM UI left join PRODUCT P on P.PRODUCT_ID = UI.PRODUCT_ID left join SIZEDEFINITION SD on SD.SIZEDEFINITION_ID = UI.SIZEDEFINITION_ID"
			+ " left join UNIQUEITEMFIXEDINFO F on F.UNIQUEITEM_ID = UI.UNIQUEITEM_ID left join STOCKROOMLOCATION SRL on SRL.STOCKROOMLOCATION_ID = F.STOCKROOMLOCATION_ID) ITEMS";

	/** The garments on the wearers of a customer (the language of the product descriptions and the customer bound) as the web portal lists them. */
	private static final String NON_POOL_GARMENTS_FOR_WEB = "select * from (select UI.UNIQUEITEM_ID, UI.IDCODE, P.CODE PRODUCTCODE, coalesce((select PD.DESCRIPTION from PRODUCT_DESC PD where PD.PRODUCT_ID = UI.PRODUCT_ID"
			+ " and PD.LANGUAGE_ID = ?), P.CODE) PRODUCTDESCRIPTION, SD.CODE SIZECODE, UI.WASHESTOTAL, UI.LASTISSUEDATE, W.WEARERNUMBER, W.FULLNAME, W.CUSTOMER_ID"
			+ " from UNIQUEITEM UI join UNIQUEITEMNONPOOL NP on NP.UNIQUEITEM_ID = UI.UNIQUEITEM_ID join WEARERINVENTORY WI on WI.WEARERINVENTORY_ID = NP.WEARERINVENTORY_ID"
			+ " join WEAREREMPLOYMENT WE on WE.WEAREREMPLOYMENT_ID = WI.WEAREREMPLOYMENT_ID join WEARER W on W.WEARER_ID = WE.WEARER_ID"
			+ " left join PRODUCT P on P.PRODUCT_ID = UI.PRODUCT_ID left join SIZEDEFINITION SD on SD.SIZEDEFINITION_ID = UI.SIZEDEFINITION_ID) where CUSTOMER_ID = ?";

	/**
	 * Both placeholders take the customer id, so every caller binds it twice. An item counts as
	 * stored once its fixed info has a stock room location, whether the customer owns it or is its
	 * related customer.
	 */
	private static final String STORED_ITEM_OF_CUSTOMER = "(UI.CUSTOMER_ID = ? or UI.RELATEDCUSTOMER_ID = ?) and UI.UNIQUEITEM_ID in"
			+ " (select F.UNIQUEITEM_ID from UNIQUEITEMFIXEDINFO F where F.STOCKROOMLOCATION_ID is not null)";

	/**
	 * CREATE, LOAD and STORE are used by create, loadInfo and store by position, so their column
	 * lists and those methods' parameter and column indexes must change together.
	 */
	public PDUniqueItem() {
		// getParams(13) gives one placeholder per listed column; REASONCODE_ID is filled from the
		// fixed info, not from the item itself.
		CREATE = "insert into UNIQUEITEM (UNIQUEITEM_ID, IDCODE, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, POOLITEM, CUSTOMEROWNED,"
				+ " RELATEDCUSTOMER_ID, WASHESTOTAL, REASONCODE_ID, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(13) + ")";
		// The left join keeps items without fixed info; their F columns come back NULL, which
		// loadInfo detects through UNIQUEITEMFIXEDINFO_ID at column 10.
		LOAD = "select UI.IDCODE, UI.CUSTOMER_ID, UI.PRODUCT_ID, UI.SIZEDEFINITION_ID, UI.FINISHINGMETHOD_ID, UI.POOLITEM, UI.CUSTOMEROWNED, UI.RELATEDCUSTOMER_ID,"
				+ " UI.WASHESTOTAL, F.UNIQUEITEMFIXEDINFO_ID, F.STOCKROOMLOCATION_ID, F.QUALITYGRADE_ID, UI.SYSTEMUSER_ID, UI.TIMESTAMP"
				+ " from UNIQUEITEM UI left join UNIQUEITEMFIXEDINFO F on F.UNIQUEITEM_ID = UI.UNIQUEITEM_ID where UI.UNIQUEITEM_ID = ?";
		// Only ownership, related customer, full rent end and reason code are updated here; ID
		// code, product, size and finishing method never change through store.
		STORE = "update UNIQUEITEM set CUSTOMEROWNED = ?, RELATEDCUSTOMER_ID = ?, ENDDATEFULLRENT = ?, REASONCODE_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where UNIQUEITEM_ID = ?";
	}

	/**
	 * Inserts the item with its ID code, product, size, finishing method and owner, and its fixed info (same id): the
	 * stock room location and grade it is in stock on.
	 */
	@Override
	public long create(PreparedStatement stmt, UniqueItem uniqueItem, long sysUserID) throws Exception {
		// The same id is reused as the key of the fixed info row, so for rows written here
		// UNIQUEITEMFIXEDINFO_ID always equals UNIQUEITEM_ID.
		long id = getTableNextID("UNIQUEITEM");
		UniqueItemFixedInfo fixedInfo = uniqueItem.getUniqueItemFixedInfo();
		// One timestamp serves both inserts, so the item and its fixed info carry the same
		// TIMESTAMP.
		Timestamp now = new Timestamp(System.currentTimeMillis());
		stmt.setLong(1, id);
		stmt.setString(2, uniqueItem.getPrimaryID());
		// setID is handed the related object or null; at index 11 the reason code is passed as
		// null when the item has no fixed info.
		setID(stmt, 3, uniqueItem.getCustomer());
		setID(stmt, 4, uniqueItem.getProduct());
		setID(stmt, 5, uniqueItem.getSizeDefinition());
		setID(stmt, 6, uniqueItem.getFinishingMethod());
		stmt.setInt(7, uniqueItem.getPoolItem());
		// Ownership is stored as 'Y' or 'N'; loadInfo and selectItems read it back as true only
		// for 'Y', so any other text means not customer owned.
		stmt.setString(8, uniqueItem.isCustomerOwned() ? "Y" : "N");
		setID(stmt, 9, uniqueItem.getRelatedCustomer());
		stmt.setInt(10, uniqueItem.getWashesTotal());
		setID(stmt, 11, fixedInfo != null ? fixedInfo.getReasonCode() : null);
		stmt.setLong(12, sysUserID);
		stmt.setTimestamp(13, now);
		stmt.executeUpdate();
		// Without fixed info only the item row is written and no UNIQUEITEMFIXEDINFO row exists,
		// so loadInfo later leaves the item's fixed info unset.
		if (fixedInfo == null) {
			return id;
		}
		PreparedStatement fixedStmt = null;
		try {
			// The fixed info insert runs after the item insert because it carries the item's id as
			// UNIQUEITEM_ID; it uses the transaction's connection rather than the statement the
			// caller passed in.
			fixedStmt = Transaction.getConnection().prepareStatement("insert into UNIQUEITEMFIXEDINFO (UNIQUEITEMFIXEDINFO_ID, UNIQUEITEM_ID, STOCKROOMLOCATION_ID,"
					+ " QUALITYGRADE_ID, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?, ?, ?)");
			fixedStmt.setLong(1, id);
			fixedStmt.setLong(2, id);
			setID(fixedStmt, 3, fixedInfo.getStockRoomLocation());
			setID(fixedStmt, 4, fixedInfo.getQualityGrade());
			fixedStmt.setLong(5, sysUserID);
			fixedStmt.setTimestamp(6, now);
			fixedStmt.executeUpdate();
			// The id is written into the in-memory fixed info only after its insert succeeded, so
			// a failed insert leaves the object without an id.
			fixedInfo.setID(id);
		} finally {
			// Only this extra statement is closed here; the stmt passed in belongs to the caller.
			DbUtils.close(fixedStmt);
		}
		return id;
	}


	/**
	 * Stores who owns the item (the laundry or its customer, and the customer it is related to), the end of its full
	 * rent and its reason code; inserts the flags put on it (db flag 'I').
	 */
	@Override
	public void store(PreparedStatement stmt, UniqueItem uniqueItem, long sysUserID) throws Exception {
		UniqueItemFixedInfo fixedInfo = uniqueItem.getUniqueItemFixedInfo();
		// Parameters 1 to 7 follow STORE's column order, with the item's id last for the where
		// clause.
		stmt.setString(1, uniqueItem.isCustomerOwned() ? "Y" : "N");
		if (uniqueItem.getRelatedCustomer() != null) {
			stmt.setLong(2, uniqueItem.getRelatedCustomer().getID());
		} else {
			stmt.setNull(2, Types.NUMERIC);
		}
		// Without fixed info the full rent end date is passed as null, and the reason code below
		// is set to NULL as well.
		stmt.setDate(3, fixedInfo != null ? fixedInfo.getEndDateFullRent() : null);
		if (fixedInfo != null && fixedInfo.getReasonCode() != null) {
			stmt.setLong(4, fixedInfo.getReasonCode().getID());
		} else {
			stmt.setNull(4, Types.NUMERIC);
		}
		stmt.setLong(5, sysUserID);
		stmt.setTimestamp(6, new Timestamp(System.currentTimeMillis()));
		stmt.setLong(7, uniqueItem.getID());
		stmt.executeUpdate();
		// A null flag list skips flag handling entirely after the item update; an empty list
		// prepares the insert and then adds nothing.
		if (uniqueItem.getAllUniqueItemFlags() == null) {
			return;
		}
		PreparedStatement flagStmt = null;
		try {
			flagStmt = Transaction.getConnection().prepareStatement("insert into UNIQUEITEMFLAG (UNIQUEITEMFLAG_ID, UNIQUEITEM_ID, FLAG_ID, DATEVALUE, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?, ?, CURRENT_TIMESTAMP)");
			for (UniqueItemFlag uniqueItemFlag : uniqueItem.getAllUniqueItemFlags()) {
				// Only flags marked 'I' are new and inserted; every other mark is skipped, so
				// flags already in the table are not written twice and none are deleted here.
				if (uniqueItemFlag.getDbFlag() != 'I') {
					continue;
				}
				// Each flag fetches its own next id just before its insert.
				flagStmt.setLong(1, getTableNextID("UNIQUEITEMFLAG"));
				flagStmt.setLong(2, uniqueItem.getID());
				flagStmt.setLong(3, uniqueItemFlag.getFlag().getID());
				flagStmt.setDate(4, uniqueItemFlag.getDateValue());
				flagStmt.setLong(5, sysUserID);
				// The statement is reused for every flag with only its parameters changed;
				// TIMESTAMP comes from the database's CURRENT_TIMESTAMP, not the JVM clock used
				// for the item row.
				flagStmt.executeUpdate();
			}
		} finally {
			DbUtils.close(flagStmt);
		}
	}

	/** Reads the item's ID code, product, size, finishing method and owner, and the stock room location and grade of its fixed info. */
	@Override
	public void loadInfo(PreparedStatement stmt, UniqueItem uniqueItem) throws Exception {
		ResultSet rs = null;
		try {
			// The item's id is the only parameter, so the object must already carry it.
			stmt.setLong(1, uniqueItem.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				// An id without a row raises an SQLException carrying NO_DATA_FOUND instead of
				// leaving the object half filled.
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			uniqueItem.setPrimaryID(rs.getString(1));
			// Each wasNull check refers to the column read just before it, so it must follow its
			// getLong directly; a NULL customer then gives null, not a Customer with id 0.
			long customerID = rs.getLong(2);
			uniqueItem.setCustomer(rs.wasNull() ? null : new Customer(customerID));
			// Product and size are always built, so a NULL PRODUCT_ID or SIZEDEFINITION_ID yields
			// an object with id 0, which getLong returns for NULL.
			uniqueItem.setProduct(new Product(rs.getLong(3)));
			uniqueItem.setSizeDefinition(new SizeDefinition(rs.getLong(4)));
			long finishingMethodID = rs.getLong(5);
			uniqueItem.setFinishingMethod(rs.wasNull() ? null : new FinishingMethod(finishingMethodID));
			uniqueItem.setPoolItem(rs.getInt(6));
			uniqueItem.setCustomerOwned("Y".equals(rs.getString(7)));
			long relatedCustomerID = rs.getLong(8);
			uniqueItem.setRelatedCustomer(rs.wasNull() ? null : new Customer(relatedCustomerID));
			uniqueItem.setWashesTotal(rs.getInt(9));
			// A NULL fixed info id means the left join found no row; location and grade are then
			// not read and the item keeps whatever fixed info it already had.
			long fixedInfoID = rs.getLong(10);
			if (!rs.wasNull()) {
				UniqueItemFixedInfo fixedInfo = new UniqueItemFixedInfo(fixedInfoID);
				long stockRoomLocationID = rs.getLong(11);
				fixedInfo.setStockRoomLocation(rs.wasNull() ? null : new StockRoomLocation(stockRoomLocationID));
				long qualityGradeID = rs.getLong(12);
				fixedInfo.setQualityGrade(rs.wasNull() ? null : new QualityGrade(qualityGradeID));
				uniqueItem.setUniqueItemFixedInfo(fixedInfo);
			}
			// The audit columns come last, matching the end of LOAD's select list.
			uniqueItem.setSystemUserID(rs.getLong(13));
			uniqueItem.setTimestamp(rs.getTimestamp(14));
		} finally {
			DbUtils.close(rs);
		}
	}

	/** Whether a unique item with this ID code exists in the business unit that processes the packing note. */
	public boolean existsUIforPoolNonPool(String idCode, long packingNoteID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The ID code must sit in the packing note's processing business unit; the same code
			// in another business unit does not count. An unknown packing note gives count 0 and
			// so false.
			stmt = Transaction.getConnection().prepareStatement("select count(*) from UNIQUEITEM UI, PACKINGNOTE PN where UI.IDCODE = ?"
					+ " and PN.PACKINGNOTE_ID = ? and UI.BUSINESSUNIT_ID = PN.PROCESSBU_ID");
			stmt.setString(1, idCode);
			stmt.setLong(2, packingNoteID);
			rs = stmt.executeQuery();
			return rs.next() && rs.getInt(1) > 0;
		} catch (Exception e) {
			// Any exception, not only an SQLException, goes to the handler with the session, and
			// false is returned when it comes back.
			ExceptionHandlerServer.handle(e, " ", getSession());
			return false;
		} finally {
			DbUtils.close(rs);
			DbUtils.close(stmt);
		}
	}

	/** The unique item with this ID code as scanned out on the packing note (its line), or null when it was not. */
	public DTOUniqueItemForUndoOutScan getDTOUniqueItemForUndoOutScanByIDCode(String idCode, long packingNoteID, boolean checkForCOGPool, boolean customerPackingNoteOrigin) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// When the item was scanned out more than once on the note, only the first row the
			// database returns is used; no order is asked for.
			stmt = Transaction.getConnection().prepareStatement("select UI.UNIQUEITEM_ID, DS.PACKINGNOTELINE_ID from UNIQUEITEM UI, DELIVERYSCAN DS"
					+ " where UI.IDCODE = ? and DS.UNIQUEITEM_ID = UI.UNIQUEITEM_ID and DS.PACKINGNOTE_ID = ?");
			stmt.setString(1, idCode);
			stmt.setLong(2, packingNoteID);
			rs = stmt.executeQuery();
			if (!rs.next()) {
				return null;
			}
			// The packing note line id is handed on as text; a NULL line id becomes "0" because
			// getLong returns 0.
			return new DTOUniqueItemForUndoOutScan(rs.getLong(1), String.valueOf(rs.getLong(2)));
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e, " ", getSession());
			return null;
		} finally {
			DbUtils.close(rs);
			DbUtils.close(stmt);
		}
	}

	/**
	 * The items that meet the criteria, whose properties are the columns of ITEMS (UNIQUEITEM_ID, IDCODE, CUSTOMER_ID,
	 * PRODUCT_ID, PRODUCTCODE, SIZEDEFINITION_ID, SIZECODE, FINISHINGMETHOD_ID, POOLITEM, CUSTOMEROWNED,
	 * RELATEDCUSTOMER_ID, STOCKROOMLOCATION_ID, QUALITYGRADE_ID, STOCKROOM_ID).
	 */
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// Without criteria the condition 'UNIQUEITEM_ID is not null' matches every item, so the
		// whole table is returned; the criteria object is still passed so selectItems binds its
		// variables when it has conditions.
		String where = getSQLWhere(sc);
		return selectItems(where != null ? where : "UNIQUEITEM_ID is not null", sc);
	}

	/**
	 * The items of ITEMS that meet the condition, its values those of the criteria (when given) and then the further
	 * ones, each with its product and size (and their codes), finishing method, owner, washes and fixed info.
	 */
	private ArrayList<UniqueItem> selectItems(String condition, SelectionCriteria sc, Object... values) throws ServerArchipelException {
		ArrayList<UniqueItem> items = new ArrayList<UniqueItem>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// ITEMS is a subselect aliased ITEMS, so the condition must use its inner column
			// aliases such as PRODUCTCODE or STOCKROOMLOCATION_ID and may refer to
			// ITEMS.UNIQUEITEM_ID. Ordering by ID code and then id keeps duplicate codes in a
			// stable order.
			stmt = Transaction.getConnection().prepareStatement(ITEMS + " where " + condition + " order by IDCODE, UNIQUEITEM_ID");
			int index = 1;
			// Criteria variables take the first placeholders and the extra values follow: with two
			// criteria variables bound, the first extra value goes to index 3. A condition must
			// therefore put the criteria's SQL before any placeholder of the extra values.
			if (sc != null && sc.getNoConditions() > 0) {
				doBindVariables(stmt, sc);
				index += sc.getNoOfConditionsUsedToBindVariables();
			}
			for (Object value : values) {
				// A null extra value is bound as a NUMERIC NULL; every other value goes through
				// setObject, which chooses the SQL type from the Java type.
				if (value == null) {
					stmt.setNull(index++, Types.NUMERIC);
				} else {
					stmt.setObject(index++, value);
				}
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				// POOLITEM 0 makes a personal UniqueItemNonPool; any other value makes a
				// UniqueItemPool.
				UniqueItem item = rs.getInt(9) == 0 ? new UniqueItemNonPool(rs.getLong(1)) : new UniqueItemPool(rs.getLong(1));
				item.setPrimaryID(rs.getString(2));
				long customerID = rs.getLong(3);
				item.setCustomer(rs.wasNull() ? null : new Customer(customerID));
				Product product = new Product(rs.getLong(4));
				product.setCode(rs.getString(5));
				item.setProduct(product);
				SizeDefinition sizeDefinition = new SizeDefinition(rs.getLong(6));
				sizeDefinition.setCode(rs.getString(7));
				item.setSizeDefinition(sizeDefinition);
				long finishingMethodID = rs.getLong(8);
				item.setFinishingMethod(rs.wasNull() ? null : new FinishingMethod(finishingMethodID));
				item.setPoolItem(rs.getInt(9));
				item.setCustomerOwned("Y".equals(rs.getString(10)));
				long relatedCustomerID = rs.getLong(11);
				item.setRelatedCustomer(rs.wasNull() ? null : new Customer(relatedCustomerID));
				item.setWashesTotal(rs.getInt(12));
				// Fixed info is built for every row under the item's id, even when no
				// UNIQUEITEMFIXEDINFO row exists; location and grade then both stay null.
				UniqueItemFixedInfo fixedInfo = new UniqueItemFixedInfo(rs.getLong(1));
				long stockRoomLocationID = rs.getLong(13);
				fixedInfo.setStockRoomLocation(rs.wasNull() ? null : new StockRoomLocation(stockRoomLocationID));
				long qualityGradeID = rs.getLong(14);
				fixedInfo.setQualityGrade(rs.wasNull() ? null : new QualityGrade(qualityGradeID));
				item.setUniqueItemFixedInfo(fixedInfo);
				items.add(item);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return items;
	}

	public ArrayList getWearerInventoriesForConversion(long wearerId, long buID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.getWearerInventoriesForConversion");
	}

	public int updateFinishingMethodForWearerEmployment(long wearerId, long oldFinishingMethodId, long newFinishingMethodId, long productID, long plantId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.updateFinishingMethodForWearerEmployment");
	}

	/**
	 * Gives the pool items of the product (of every size when the size is the star size) at the distribution point,
	 * those of the customer that the pool is kept for (the related customer), the new finishing method; the number of
	 * items changed.
	 */
	public int updateFinishingMethodFoUniqueItemPool(long distributionPointID, long productID, long sizeDefinitionID, long sizeStarID, long newFinishingMethodID, long relatedCustomerID) throws ServerArchipelException {
		// The values follow the placeholders: new method, user, time, POOLITEM 1 so only pool
		// items change, distribution point, product, related customer, and last the size when
		// onlyIf adds its clause.
		ArrayList<Object> values = new ArrayList<Object>(Arrays.asList(newFinishingMethodID, getSysUserID(), new Timestamp(System.currentTimeMillis()), 1,
				distributionPointID, productID, relatedCustomerID));
		// When sizeDefinitionID equals sizeStarID no size clause is added and all sizes change.
		// For size 7 against star size 0, ' and SIZEDEFINITION_ID = ?' is appended and 7 is bound
		// as the eighth value. The count comes from update.
		return update("update UNIQUEITEM set FINISHINGMETHOD_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where POOLITEM = ? and DISTRIBUTIONPOINT_ID = ? and PRODUCT_ID = ?"
				+ " and RELATEDCUSTOMER_ID = ?" + onlyIf(sizeDefinitionID != sizeStarID, " and SIZEDEFINITION_ID = ?", values, sizeDefinitionID), values.toArray());
	}

	public boolean uniqueItemNonPoolExists(long id) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.uniqueItemNonPoolExists");
	}

	public long getUniqueItemID(String uniqueItemIDCode) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.getUniqueItemID");
	}

	public long getUniqueItemID(String uniqueItemIDCode, boolean getDeletedItemsIdCodes) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.getUniqueItemID");
	}

	public long getUniqueItemID(String idCode, boolean checkDeleted, boolean checkForCOGPool, boolean checkForCOGNonPool, boolean checkForRemoved) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.getUniqueItemID");
	}

	public ArrayList getUniqueGarmentsPerWearer(long wearerId, short status, WearerInventory filterWearerinventory) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.getUniqueGarmentsPerWearer");
	}

	public ArrayList getNonUniqueGarmentsPerWearer(long wearerId, short status, WearerInventory filterWearerinventory) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.getNonUniqueGarmentsPerWearer");
	}

	public ArrayList getRagsPerWearer(long wearerId, short status, WearerInventory filterWearerinventory) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.getRagsPerWearer");
	}

	public UniqueItem getUniqueItemByIDCode(long buID, String idCode) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.getUniqueItemByIDCode");
	}

	public UniqueItem getUniqueItemByIDCode(long buID, String idCode, boolean checkDeleted) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.getUniqueItemByIDCode");
	}

	public UniqueItem getUniqueItemByIDCode(long buID, String idCode, boolean checkForCOGPool, boolean checkForCOGNonPool, boolean checkForRemoved) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.getUniqueItemByIDCode");
	}

	public UniqueItem getUniqueItemByIDCode(long buID, String idCode, boolean checkForCOGPool, boolean checkForCOGNonPool) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.getUniqueItemByIDCode");
	}

	public long getUniqueItemBUByIDCode(String idCode) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.getUniqueItemBUByIDCode");
	}

	public void changeUniqueItemIDCode(long uniqueItemId, String newCode, boolean isUniqueItem) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.changeUniqueItemIDCode");
	}

	public long getUniqueItemLinkID(String idCode, long buID) throws Exception {
		throw new UnsupportedOperationException("PDUniqueItem.getUniqueItemLinkID");
	}

	public LabelLayout getConfiguredLabelLayout(long removalReasonId, long productID, int key) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.getConfiguredLabelLayout");
	}

	public boolean addSecondaryID(long uniqueItemID, String secondeyIDValue, String secondIDCode) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.addSecondaryID");
	}

	public boolean addSecondaryID(long uniqueItemID, String secondeyIDValue, String secondIDCode, long uniqueItemsBUID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.addSecondaryID");
	}

	public String getPrimaryOrSecondaryID(long uniqueItemID, boolean getPrimary) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.getPrimaryOrSecondaryID");
	}

	public ArrayList getPrimaryOrSecondaryID(Set uniqueItemIDs, boolean getPrimary) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.getPrimaryOrSecondaryID");
	}

	public ArrayList getRepairPointers(long buID, long uniqueItemID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.getRepairPointers");
	}

	public void updateRepairPointers(long uniqueItemID, long buID, ArrayList insertedPointers) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.updateRepairPointers");
	}

	public void updateRepairPointers(long uniqueItemID, long buID, ArrayList insertedPointers, ArrayList deletedPointers) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.updateRepairPointers");
	}

	public boolean isPrintNameLabelOnEmblemTemplateLevel(long productId, long finishingMethodId, long buId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.isPrintNameLabelOnEmblemTemplateLevel");
	}

	public ArrayList getExpectedUniqueItems(java.sql.Date outScanDate, long buId, long productListId, long productGroupId, boolean productListRequired, String outScanTime, long productListPerCustomerId, long plantId, long routeId, long customerId, int itemsToLoadInternalValues, boolean includeRemoved) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.getExpectedUniqueItems");
	}

	public void loadInfoForPrintQueue(UniqueItem item) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.loadInfoForPrintQueue");
	}

	/**
	 * The modifications made to the item, in their order, each with its code, whether it is active, when it was made
	 * inactive and whether the web portal shows it.
	 */
	public ArrayList<UniqueItemModification> loadAllModifications(long uniqueItemID) throws ServerArchipelException {
		// Rows come ordered by sequence number, ties broken by the link's own id; the mapper makes
		// ACTIVE and USEINWEBAPPLICATION true only for 1, so NULL or any other number reads as
		// false.
		return queryObjects("select M.MODIFICATION_ID, M.CODE, M.ACTIVE, M.DATEINACTIVE, M.USEINWEBAPPLICATION from UNIQUEITEMMODIFICATION UM join MODIFICATION M on M.MODIFICATION_ID = UM.MODIFICATION_ID"
				+ " where UM.UNIQUEITEM_ID = ? order by UM.SEQUENCENUMBER, UM.UNIQUEITEMMODIFICATION_ID", rs -> {
			UniqueItemModification modification = new UniqueItemModification(rs.getLong(1));
			modification.setCode(rs.getString(2));
			modification.setActive(rs.getInt(3) == 1);
			modification.setDateInactive(rs.getDate(4));
			modification.setUseInWebApplication(rs.getInt(5) == 1);
			return modification;
		}, uniqueItemID);
	}

	/** Adds the modification to the item under its sequence number (1 to 3). */
	public void createModification(long uniqueItemID, long modificationID, int sequenceNumber) throws ServerArchipelException {
		// The link id comes from UNIQUEITEMMODIFICATION_SEQ inside the insert; the sequence number
		// is stored as given, with no check of its range or of an existing link at that number.
		update("insert into UNIQUEITEMMODIFICATION (UNIQUEITEMMODIFICATION_ID, UNIQUEITEM_ID, MODIFICATION_ID, SEQUENCENUMBER, SYSTEMUSER_ID, TIMESTAMP)"
				+ " values (UNIQUEITEMMODIFICATION_SEQ.nextval, ?, ?, ?, ?, CURRENT_TIMESTAMP)", uniqueItemID, modificationID, sequenceNumber, getSysUserID());
	}

	public long clearReplacementWorkOrder(long replacementWoId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.clearReplacementWorkOrder");
	}

	public void clearPlannedDeliveryDate(long uniqueItemID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.clearPlannedDeliveryDate");
	}

	public String getStringSequenceNextVal(String sequenceName) throws Exception {
		throw new UnsupportedOperationException("PDUniqueItem.getStringSequenceNextVal");
	}

	public void loadInfoForIssue(UniqueItem uniqueItem) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.loadInfoForIssue");
	}

	/** The garments of the plant marked for replacement get the plant's automatic replacement flag (AUTOFLAGTYPE 14). */
	public void putAutoReplacementFlag(PersistentObject s) throws ServerArchipelException {
		// The process must be a PlantProcess or the cast fails. The flag is dated at today's date
		// without time, and putAutoFlag skips garments that already carry it, so a second run the
		// same day adds nothing.
		putAutoFlag(AUTOFLAG_REPLACEMENT, ((PlantProcess) s).getPlant().getID(), ABSUtil.getTruncSysdate(),
				"UI.UNIQUEITEM_ID in (select NP.UNIQUEITEM_ID from UNIQUEITEMNONPOOL NP where NP.MARKEDFORREPLACEMENT = ?)", 1);
	}

	/**
	 * The issues of the plant's business units assigned up to today and not in circulation yet go in circulation today,
	 * so that the invoice run charges them.
	 */
	public void putItemsInCirculation(PersistentObject s) throws ServerArchipelException {
		// Today without its time is used both as the new INCIRCDATE and as the upper bound on
		// ASSIGNDATE, so an assign date later than today's midnight waits for a later run.
		Date today = ABSUtil.getTruncSysdate();
		// Rows that already have an INCIRCDATE are left alone, so repeated runs never move an
		// issue's date; the plant is reached through the processing business unit.
		update("update ISSUEHISTORY set INCIRCDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where INCIRCDATE is null and ASSIGNDATE <= ?"
				+ " and PROCESSBUSINESSUNIT_ID in (select BUSINESSUNIT_ID from BUSINESSUNIT where PLANT_ID = ?)", today, getSysUserID(),
				new Timestamp(System.currentTimeMillis()), today, ((PlantProcess) s).getPlant().getID());
	}

	public long getUniqueItemIDCheckTemporary(String ICC) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.getUniqueItemIDCheckTemporary");
	}

	public ArrayList getUniqueItemsInGarmentDispenser(SelectionCriteria filter) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.getUniqueItemsInGarmentDispenser");
	}

	public void loadSecondaryIDInfo(UniqueItem uniqueItem) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.loadSecondaryIDInfo");
	}

	public ArrayList getBundleGarmentsForRouteControls(ArrayList filterRoutes) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.getBundleGarmentsForRouteControls");
	}

	/**
	 * The garments on a wearer's inventory line that meet the filter, whose properties are the columns UNIQUEITEM_ID,
	 * CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, LOSSDATE (of the garment's loss), WEAREREMPLOYMENT_ID and PLANT_ID (of
	 * the item's business unit).
	 */
	public ArrayList getUniqueItemsToRag(SelectionCriteria filter) throws ServerArchipelException {
		ArrayList<UniqueItemNonPool> items = new ArrayList<UniqueItemNonPool>();
		String where = getSQLWhere(filter);
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The inner joins leave out items without a wearer inventory line or business unit.
			// The filter is applied outside the subselect, so it must use the inner aliases such
			// as LOSSDATE, WEAREREMPLOYMENT_ID or PLANT_ID.
			stmt = Transaction.getConnection().prepareStatement("select * from (select UI.UNIQUEITEM_ID, UI.IDCODE, UI.CUSTOMER_ID, UI.PRODUCT_ID, UI.SIZEDEFINITION_ID,"
					+ " UI.CUSTOMEROWNED, NP.LOSSDATE, WI.WEAREREMPLOYMENT_ID, BU.PLANT_ID from UNIQUEITEM UI join UNIQUEITEMNONPOOL NP on NP.UNIQUEITEM_ID = UI.UNIQUEITEM_ID"
					+ " join WEARERINVENTORY WI on WI.WEARERINVENTORY_ID = NP.WEARERINVENTORY_ID join BUSINESSUNIT BU on BU.BUSINESSUNIT_ID = UI.BUSINESSUNIT_ID)"
					+ (where != null ? " where " + where : "") + " order by UNIQUEITEM_ID");
			// Variables are bound only when the filter produced a where clause, starting at index
			// 1.
			if (where != null) {
				doBindVariables(stmt, filter);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				UniqueItemNonPool item = new UniqueItemNonPool(rs.getLong(1));
				item.setPrimaryID(rs.getString(2));
				// The customer is built even from a NULL CUSTOMER_ID, giving id 0, unlike
				// loadInfo.
				item.setCustomer(new Customer(rs.getLong(3)));
				item.setProduct(new Product(rs.getLong(4)));
				item.setSizeDefinition(new SizeDefinition(rs.getLong(5)));
				item.setCustomerOwned("Y".equals(rs.getString(6)));
				item.setWearerEmployment(new WearerEmployment(rs.getLong(8)));
				items.add(item);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return items;
	}

	public void putFlagForWInvInCirculationGarments(long wearerIDFrom, long wearerIDTo, long buID, java.sql.Date endOfEmploymentDate) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.putFlagForWInvInCirculationGarments");
	}

	public ArrayList getNonPoolGarmentsPerCustomerForWEB(long customerId, long buId, SelectionCriteria filter) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.getNonPoolGarmentsPerCustomerForWEB");
	}

	/**
	 * The customer's garments on its wearers, by wearer number and ID code, that meet the filter (its properties the
	 * columns IDCODE, PRODUCTCODE, PRODUCTDESCRIPTION, SIZECODE, WASHESTOTAL, LASTISSUEDATE, WEARERNUMBER, FULLNAME); the
	 * product's description in the language, else its code; the web user's choice of descriptions does not change which garments are listed.
	 */
	public ArrayList<WebUniqueItemNonPool> getNonPoolGarmentsPerCustomerForNewWeb(long customerId, long languageID, SelectionCriteria filter, boolean webUserProductDescriptionOnly) throws ServerArchipelException {
		ArrayList<WebUniqueItemNonPool> garments = new ArrayList<WebUniqueItemNonPool>();
		String where = getSQLWhere(filter);
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// prepare binds language and customer to placeholders 1 and 2; the filter's clause is
			// joined to 'CUSTOMER_ID = ?' with 'and', which is why its variables start at index 3.
			// The filter must use the subselect's aliases.
			stmt = prepare(NON_POOL_GARMENTS_FOR_WEB + (where != null ? " and " + where : "") + " order by WEARERNUMBER, IDCODE", languageID, customerId);
			if (where != null) {
				doBindVariables(3, stmt, filter);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				// Nine columns are read in select order; the tenth, CUSTOMER_ID, only serves the
				// where clause. When no description exists in the language, PRODUCTDESCRIPTION
				// already holds the product code.
				garments.add(new WebUniqueItemNonPool(rs.getLong(1), rs.getString(2), rs.getString(3), rs.getString(4), rs.getString(5), rs.getInt(6), rs.getDate(7),
						rs.getLong(8), rs.getString(9)));
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return garments;
	}

	/** The number of garments that getNonPoolGarmentsPerCustomerForNewWeb gives. */
	public int countNonPoolGarmentsPerCustomerForNewWeb(long customerId, long languageID, SelectionCriteria filter, boolean webUserProductDescriptionOnly) throws ServerArchipelException {
		// The count loads the whole list and takes its size, so it costs as much as the listing
		// itself.
		return getNonPoolGarmentsPerCustomerForNewWeb(customerId, languageID, filter, webUserProductDescriptionOnly).size();
	}

	/**
	 * The garment as the web portal shows it: its ID code, owner, product (code), size (code), finishing method,
	 * washes and issue dates, and the wearer (number and name) whose inventory line holds it. NO_DATA_FOUND when there is
	 * no such item. The second parameter is the web user's language, which the product's descriptions are read in
	 * later.
	 */
	public UniqueItemNonPool getNonPoolGarmentForWEB(long uniqueItemId, long languageID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// All joins are left joins, so an item without product, size or wearer line is still
			// found, with only its missing parts unset.
			stmt = prepare("select UI.IDCODE, UI.CUSTOMER_ID, UI.PRODUCT_ID, P.CODE, UI.SIZEDEFINITION_ID, SD.CODE, UI.FINISHINGMETHOD_ID, UI.WASHESTOTAL, UI.CUSTOMEROWNED,"
					+ " UI.FIRSTISSUEDATE, UI.LASTISSUEDATE, NP.WEARERINVENTORY_ID, WI.WEAREREMPLOYMENT_ID, W.WEARER_ID, W.WEARERNUMBER, W.FULLNAME from UNIQUEITEM UI"
					+ " left join PRODUCT P on P.PRODUCT_ID = UI.PRODUCT_ID left join SIZEDEFINITION SD on SD.SIZEDEFINITION_ID = UI.SIZEDEFINITION_ID"
					+ " left join UNIQUEITEMNONPOOL NP on NP.UNIQUEITEM_ID = UI.UNIQUEITEM_ID left join WEARERINVENTORY WI on WI.WEARERINVENTORY_ID = NP.WEARERINVENTORY_ID"
					+ " left join WEAREREMPLOYMENT WE on WE.WEAREREMPLOYMENT_ID = WI.WEAREREMPLOYMENT_ID left join WEARER W on W.WEARER_ID = WE.WEARER_ID"
					+ " where UI.UNIQUEITEM_ID = ?", uniqueItemId);
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			UniqueItemNonPool item = new UniqueItemNonPool(uniqueItemId);
			item.setPrimaryID(rs.getString(1));
			// A NULL customer gives a Customer with id 0 here, unlike loadInfo, which gives null.
			item.setCustomer(new Customer(rs.getLong(2)));
			Product product = new Product(rs.getLong(3));
			product.setCode(rs.getString(4));
			item.setProduct(product);
			SizeDefinition sizeDefinition = new SizeDefinition(rs.getLong(5));
			sizeDefinition.setCode(rs.getString(6));
			item.setSizeDefinition(sizeDefinition);
			long finishingMethodID = rs.getLong(7);
			item.setFinishingMethod(rs.wasNull() ? null : new FinishingMethod(finishingMethodID));
			item.setWashesTotal(rs.getInt(8));
			item.setCustomerOwned("Y".equals(rs.getString(9)));
			// This fixed info is new and carries only the two issue dates; location and grade are
			// not read.
			UniqueItemFixedInfo fixedInfo = new UniqueItemFixedInfo(uniqueItemId);
			fixedInfo.setFirstIssueDate(rs.getDate(10));
			fixedInfo.setLastIssueDate(rs.getDate(11));
			item.setUniqueItemFixedInfo(fixedInfo);
			long wearerInventoryID = rs.getLong(12);
			// The wearer is attached only when UNIQUEITEMNONPOOL points at a wearer inventory
			// line; if the chain beyond that line is broken, employment and wearer come out with
			// id 0.
			if (!rs.wasNull()) {
				item.setWearerInventory(new WearerInventory(wearerInventoryID));
				WearerEmployment wearerEmployment = new WearerEmployment(rs.getLong(13));
				Wearer wearer = new Wearer(rs.getLong(14));
				wearer.setWearerNumber(rs.getLong(15));
				wearer.setFullName(rs.getString(16));
				wearerEmployment.setWearer(wearer);
				item.setWearerEmployment(wearerEmployment);
			}
			return item;
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
			// After the handler, null is returned, which covers the NO_DATA_FOUND raised above as
			// well.
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	public ArrayList getUniqueItemsForActiveStockLocation(long stockLocationID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.getUniqueItemsForActiveStockLocation");
	}

	public ArrayList getUniqueItemsSmall(SelectionCriteria filter) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.getUniqueItemsSmall");
	}

	public long noOfCustomersInUniqueItems(SelectionCriteria filter) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.noOfCustomersInUniqueItems");
	}

	public long noOfProductSizesInUniqueItems(SelectionCriteria filter) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.noOfProductSizesInUniqueItems");
	}

	public ArrayList getExpectedItemsForActiveOutscan(long plantId, long workOrderID, long customerID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.getExpectedItemsForActiveOutscan");
	}

	public ArrayList getAllForResValuePerWearerReport(String allProdList, String allCustomer, long allWearerGroup, long filterProductGroup, long idNotUsed, long filterList, boolean isLaundry,long filterBU, long filterPlant, boolean filterCust, long filterWearer, long wGFrom2, boolean WGTo2, int insufficientStock, int filterLease,boolean issueDate, String issueDateFrom, String issueDateTo, boolean discardDate, String discardDateFrom, String discardDateTo , boolean dueToStartDate, String dueToStartDateFrom, String dueToStartDateTo, boolean nextStartDate, String nextStartDateFrom, String nextStartDateTo, boolean onlyActive) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.getAllForResValuePerWearerReport");
	}

	public ArrayList getReportParamsForNotScannedProductsReport(boolean allWearerGR, long idNotUsed, long filterWearerGroup, boolean isAllBUsChecked, long idNotUsed1, long filterBUId, boolean isAllPlantsChecked, long idNotUsed2, long filterPlantId, boolean isWearerChecked, long idNotUsed3, long filterWearerId, boolean isIssue, String issueFromDate, String issueToDate, boolean isOneDate, String enteredDate, String otherDate, boolean isCurrentDate, String date1, String date2, boolean isLessThanDays, String x, String numOfDays, boolean isLessThanMonths, String idNotUsed4, String numOfMonths, boolean isLessThanYears, String idNotUsed5, String numOfYears) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.getReportParamsForNotScannedProductsReport");
	}

	public void updateResidualValueForLease(UniqueItem item) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.updateResidualValueForLease");
	}

	public long countGarmentsInCirc(SelectionCriteria filter, long buID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.countGarmentsInCirc");
	}

	public ArrayList getGarmentsInCirc(SelectionCriteria filter, long buID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.getGarmentsInCirc");
	}

	public long countNONGarmentsInCirc(SelectionCriteria filter, long buID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.countNONGarmentsInCirc");
	}

	public ArrayList getLeaseGarmentsToInvoice(long buID, long invoicePeriodStart, long invoicePeriodEnd, long activeModification) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.getLeaseGarmentsToInvoice");
	}

	public ArrayList getLeaseNONGarmentsToInvoice(long buID, long invoicePeriodStart, long invoicePeriodEnd, long activeModification) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.getLeaseNONGarmentsToInvoice");
	}

	public void updateResidualValueForLease(int noOfMonths, long fromPlant, long toPlant, long fromBU, long toBU) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.updateResidualValueForLease");
	}

	public ArrayList getAllForLeaseBuyOutReport(long id, boolean isCustomer, long customerFilter, long customerGroup, boolean isProduct, long productFilter, long activeModification, boolean hasEndDate, int invoicePeriod, int invoicePeriodMonths, boolean isInvoicePeriodEnds, String beginIP, String beginMonth, boolean isInvoicePeriodBegins, String normalIP, String normalMonth, boolean isCreationDate, String creationDateFrom, String creationDateTo, boolean isEndDate, String contractEndDateFrom, String contractEndDateTo) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.getAllForLeaseBuyOutReport");
	}

	public ArrayList getUniqueItemsForBuyOut(ProductListPerCustomer plpc, WearerInventory activeWearerInventory) throws Exception {
		throw new UnsupportedOperationException("PDUniqueItem.getUniqueItemsForBuyOut");
	}

	public long getFirstModification(long customerId, long orderType, long orderRouteId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.getFirstModification");
	}

	public long getMaxInventoryFromUniqueItem(long uniqueItemId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.getMaxInventoryFromUniqueItem");
	}

	public long getMaxFreeOfChargeFromUniqueItem(long uniqueItemId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.getMaxFreeOfChargeFromUniqueItem");
	}

	public ArrayList getRelatedGarmentsPerWearer(long wearerId, short issuedStatus) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.getRelatedGarmentsPerWearer");
	}

	public void moveWearerGarments(long fromID, long toID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.moveWearerGarments");
	}

	public ArrayList getIdenticalUniqueItems(long buID, long excludeID, long sizeID, boolean excludeWOLs) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.getIdenticalUniqueItems");
	}

	public String getMinMaxID(long minOrMax, long maxOrMin, boolean isProduction, boolean isRag) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.getMinMaxID");
	}

	public void transferUniqueItemsToNewBU(long fromBu, long toBuID, long plantID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.transferUniqueItemsToNewBU");
	}

	public boolean isUniqueItemConnectedToWearerWithGD(long uniqueItemID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.isUniqueItemConnectedToWearerWithGD");
	}

	/**
	 * The items in stock for a stock correction: of the product and size, on the location (or in the stock room), of
	 * the grade, related to the customer, customer owned or not (each when given: not -1, not null); without those
	 * scanned today when hideScanned. How the rows are shown (as DTOs) and the inventory scans are the caller's.
	 */
	public ArrayList getUniqueItemsForCorrection(long productID, long sizeID, long customerID, Boolean customerOwned, long qualityGradeID, long stockRoomLocationID, boolean hideScanned, boolean excludeStockInventoryScan, boolean useDTO, long stockRoomID) throws ServerArchipelException {
		// The base condition keeps only items stored on a stock room location; selectItems runs it
		// against ITEMS, so all column names here are ITEMS aliases.
		StringBuilder condition = new StringBuilder("STOCKROOMLOCATION_ID is not null");
		ArrayList<Object> values = new ArrayList<Object>();
		String[] columns = { "PRODUCT_ID", "SIZEDEFINITION_ID", "RELATEDCUSTOMER_ID", "QUALITYGRADE_ID", "STOCKROOMLOCATION_ID", "STOCKROOM_ID" };
		long[] ids = { productID, sizeID, customerID, qualityGradeID, stockRoomLocationID, stockRoomID };
		// Each id of -1 leaves its column open. With product 12 and every other id -1 the
		// condition becomes 'STOCKROOMLOCATION_ID is not null and PRODUCT_ID = ?' with 12 as its
		// only value. customerID filters on RELATEDCUSTOMER_ID, not on the owning CUSTOMER_ID.
		for (int i = 0; i < columns.length; i++) {
			condition.append(onlyIf(ids[i] != -1, " and " + columns[i] + " = ?", values, ids[i]));
		}
		// A null customerOwned leaves ownership open; TRUE binds 'Y' and FALSE 'N', after any id
		// values.
		if (customerOwned != null) {
			condition.append(" and CUSTOMEROWNED = ?");
			values.add(customerOwned.booleanValue() ? "Y" : "N");
		}
		if (hideScanned) {
			// trunc(sysdate) is the database's midnight today, so a scan at any time since then
			// hides the item; ITEMS.UNIQUEITEM_ID ties the subquery to the outer row. This clause
			// has no placeholder.
			condition.append(" and not exists (select S.SCAN_ID from SCAN S where S.UNIQUEITEM_ID = ITEMS.UNIQUEITEM_ID and S.SCANTIMESTAMP >= trunc(sysdate))");
		}
		// No criteria are passed, so the collected values bind from index 1 in the order they were
		// appended.
		return selectItems(condition.toString(), null, values.toArray());
	}

	/**
	 * The garments of the wearer inventory line (UNIQUEITEMNONPOOL) that are marked for replacement, and those that
	 * carry a flag: two Longs.
	 */
	public ArrayList countGarmentsMarkedForReplacement(long wearerInventoryID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList counts = new ArrayList();
		try {
			// Both counts skip NULLs: the CASE yields an id only for marked rows, and
			// count(FLAG_ID) counts rows with a flag set. With 5 rows on the line, 2 marked and 3
			// flagged, the list is [2, 3].
			stmt = Transaction.getConnection().prepareStatement("select count(case when MARKEDFORREPLACEMENT = ? then UNIQUEITEMNONPOOL_ID end),"
					+ " count(FLAG_ID) from UNIQUEITEMNONPOOL where WEARERINVENTORY_ID = ?");
			stmt.setInt(1, 1);
			stmt.setLong(2, wearerInventoryID);
			rs = stmt.executeQuery();
			// An aggregate without group by always returns one row, so the result of next is not
			// checked.
			rs.next();
			counts.add(Long.valueOf(rs.getLong(1)));
			counts.add(Long.valueOf(rs.getLong(2)));
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// When the handler returns after an error, the list is empty rather than holding two
		// zeros.
		return counts;
	}

	/** The garments of the plant on a wearer's seasonal inventory line (one with a season) get the plant's automatic seasonal flag (AUTOFLAGTYPE 15). */
	public void putSeasonalFlag(PersistentObject s) throws ServerArchipelException {
		// A garment counts as seasonal when its wearer inventory line has a SEASON_ID; it is dated
		// today's date without time and never flagged twice by this call.
		putAutoFlag(AUTOFLAG_SEASONAL, ((PlantProcess) s).getPlant().getID(), ABSUtil.getTruncSysdate(),
				"UI.UNIQUEITEM_ID in (select NP.UNIQUEITEM_ID from UNIQUEITEMNONPOOL NP, WEARERINVENTORY WI where WI.WEARERINVENTORY_ID = NP.WEARERINVENTORY_ID"
						+ " and WI.SEASON_ID is not null)");
	}

	/**
	 * Puts the automatic flag of the type (the plant's, else the general one) dated dateValue on the plant's items that
	 * the condition on UI (UNIQUEITEM) selects and that do not carry it yet; nothing when no such flag is defined. Gives
	 * the number of items flagged.
	 */
	private int putAutoFlag(int autoFlagType, long plantID, Date dateValue, String condition, Object... values) throws ServerArchipelException {
		// The flag of the type is looked up for the plant; when none comes back nothing is
		// inserted and 0 is returned.
		Flag flag = AppServer.getInstance().getAutoFlag(autoFlagType, plantID);
		if (flag == null) {
			return 0;
		}
		// The first three values fill the select list (flag, date, user); the caller's values for
		// the condition's placeholders follow, then the plant when given, then the flag again for
		// the not exists check. This order must match the SQL built below.
		ArrayList<Object> allValues = new ArrayList<Object>(Arrays.asList(flag.getID(), dateValue, getSysUserID()));
		allValues.addAll(Arrays.asList(values));
		// The insert selects the items itself, so one statement flags all of them, each row taking
		// its id from UNIQUEITEMFLAG_SEQ. A plantID of -1 drops the business unit clause and its
		// value, so items of every plant are flagged.
		String sql = "insert into UNIQUEITEMFLAG (UNIQUEITEMFLAG_ID, UNIQUEITEM_ID, FLAG_ID, DATEVALUE, SYSTEMUSER_ID, TIMESTAMP)"
				+ " select UNIQUEITEMFLAG_SEQ.nextval, UI.UNIQUEITEM_ID, ?, ?, ?, CURRENT_TIMESTAMP from UNIQUEITEM UI where " + condition
				+ onlyIf(plantID != -1, " and UI.BUSINESSUNIT_ID in (select BUSINESSUNIT_ID from BUSINESSUNIT where PLANT_ID = ?)", allValues, plantID)
				+ " and not exists (select UF.UNIQUEITEMFLAG_ID from UNIQUEITEMFLAG UF where UF.UNIQUEITEM_ID = UI.UNIQUEITEM_ID and UF.FLAG_ID = ?)";
		// Added last because its placeholder is the last in the SQL; with the not exists check, a
		// rerun adds no second flag of the same kind to an item.
		allValues.add(flag.getID());
		// update returns the number of rows inserted, which is the number of items newly flagged.
		return update(sql, allValues.toArray());
	}

	/** The customer's items of the product, size and finishing method that lie in its deposit stock (on a stock room location). */
	public long countUniqueItemsInDepositStock(long customerID, long productID, long sizeDefinitionID, long finishingMethodID) throws ServerArchipelException {
		// The customer id is bound twice, for owner and related customer; the inner join with a
		// non-null location counts only stored items, and an item with a NULL finishing method
		// never matches.
		return selectLong("select count(*) from UNIQUEITEM UI join UNIQUEITEMFIXEDINFO F on F.UNIQUEITEM_ID = UI.UNIQUEITEM_ID where F.STOCKROOMLOCATION_ID is not null"
				+ " and (UI.CUSTOMER_ID = ? or UI.RELATEDCUSTOMER_ID = ?) and UI.PRODUCT_ID = ? and UI.SIZEDEFINITION_ID = ? and UI.FINISHINGMETHOD_ID = ?", 0, customerID, customerID,
				productID, sizeDefinitionID, finishingMethodID);
	}

	/**
	 * Moves the product (of every size when the size is the star size) from the old finishing method to the new one
	 * for the wearers employed at the distribution point (in the range of wearer functions, where one is given, -1
	 * leaving it open): their inventory lines still in force on the date the new finishing method starts, and their
	 * unique items. Gives the number of inventory lines moved, the number of those ended before that date and left as
	 * they were, and the number of unique items moved; the function codes only name the range.
	 */
	public ArrayList changeFinishingMethod(long distributionPointID, long productID, long sizeDefinitionID, long oldFinishingMethodID, long newFinishingMethodID, long sizeStarID, long minFunctionID, long maxFunctionID, String minFunctionCode, String maxFunctionCode, java.sql.Date dateActive) throws ServerArchipelException {
		ArrayList<Object> ofProductValues = new ArrayList<Object>(Arrays.asList(productID));
		String ofProduct = " where PRODUCT_ID = ?" + onlyIf(sizeDefinitionID != sizeStarID, " and SIZEDEFINITION_ID = ?", ofProductValues, sizeDefinitionID);
		ofProductValues.addAll(Arrays.asList(oldFinishingMethodID, distributionPointID));
		ofProduct += " and FINISHINGMETHOD_ID = ? and WEAREREMPLOYMENT_ID in (select WEAREREMPLOYMENT_ID from WEAREREMPLOYMENT where DISTRIBUTIONPOINT_ID = ?"
				+ onlyIf(minFunctionID != -1, " and WEARERFUNCTION_ID >= ?", ofProductValues, minFunctionID)
				+ onlyIf(maxFunctionID != -1, " and WEARERFUNCTION_ID <= ?", ofProductValues, maxFunctionID) + ")";
		String inForce = " and (DATEINACTIVE is null or DATEINACTIVE > ?)";
		ArrayList<Integer> counts = new ArrayList<Integer>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			ArrayList<Object> values = new ArrayList<Object>(Arrays.asList(newFinishingMethodID, getSysUserID(), new Timestamp(System.currentTimeMillis())));
			values.addAll(ofProductValues);
			stmt = prepare("update WEARERINVENTORY set FINISHINGMETHOD_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?" + ofProduct + inForce, values.toArray());
			stmt.setDate(values.size() + 1, dateActive);
			counts.add(Integer.valueOf(stmt.executeUpdate()));
			DbUtils.close(stmt);
			stmt = prepare("select count(*) from WEARERINVENTORY" + ofProduct, ofProductValues.toArray());
			rs = stmt.executeQuery();
			rs.next();
			counts.add(Integer.valueOf(rs.getInt(1)));
			DbUtils.close(rs, stmt);
			rs = null;
			stmt = prepare("update UNIQUEITEM set FINISHINGMETHOD_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?" + ofProduct, values.toArray());
			counts.add(Integer.valueOf(stmt.executeUpdate()));
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return counts;
	}

	public ArrayList getUniqueGarmentsPerPLPC(long customerID, long productListID, long filterBUId, long currentPlantID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.getUniqueGarmentsPerPLPC");
	}

	public ArrayList getUniqueGarmentsPerWePLPC (long customerID, long productListID, long filterBUId, long currentPlantID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.getUniqueGarmentsPerWePLPC");
	}

	/** The customer's stored mats get the automatic flag of a mat to quit (AUTOFLAGTYPE 13), dated the date the customer quits. */
	public void putFlagForQuitMat(long customerID, java.sql.Date dateInactive) throws ServerArchipelException {
		// STORED_ITEM_OF_CUSTOMER has two placeholders, hence the customer id twice; the flag is
		// dated at the customer's inactive date rather than today.
		putAutoFlag(AUTOFLAG_QUITMAT, sessionPlantID(), dateInactive, STORED_ITEM_OF_CUSTOMER, customerID, customerID);
	}

	/** The plant of the session's business unit; -1 without one. */
	private long sessionPlantID() {
		// Session, business unit and plant are each checked for null; a missing link gives -1,
		// which makes putAutoFlag flag the customer's stored items in every plant.
		return getSession() != null && getSession().getCurrentBusinessUnit() != null && getSession().getCurrentBusinessUnit().getPlant() != null
				? getSession().getCurrentBusinessUnit().getPlant().getID() : -1L;
	}

	/** As putFlagForQuitMat, for the customer's stored mats of the product, size and finishing method whose product list line ends at the date. */
	public void putFlagForQuitMat(long customerID, java.sql.Date dateInactive, long productID, long sizeDefinitionID, long finishingMethodID) throws ServerArchipelException {
		// The three extra values follow the two customer ids in the same order as the appended
		// clauses.
		putAutoFlag(AUTOFLAG_QUITMAT, sessionPlantID(), dateInactive, STORED_ITEM_OF_CUSTOMER + " and UI.PRODUCT_ID = ? and UI.SIZEDEFINITION_ID = ?"
				+ " and UI.FINISHINGMETHOD_ID = ?", customerID, customerID, productID, sizeDefinitionID, finishingMethodID);
	}

	/** The customer's stored mats of the product, size and finishing method, which quit when its product list line ends. */
	public long countUniqueItemFlagForQuitMat(long customerID, java.sql.Date dateInactive, long productID, long sizeDefinitionID, long finishingMethodID) throws ServerArchipelException {
		// Counts the same stored items of the product, size and finishing method that the narrower
		// putFlagForQuitMat would consider, whether or not they already carry the flag.
		return selectLong("select count(*) from UNIQUEITEM UI where " + STORED_ITEM_OF_CUSTOMER + " and UI.PRODUCT_ID = ? and UI.SIZEDEFINITION_ID = ?"
				+ " and UI.FINISHINGMETHOD_ID = ?", 0, customerID, customerID, productID, sizeDefinitionID, finishingMethodID);
	}

	public long countUniqueItemsInLaundry(long wID, long unFilter, long idNotUsed, long buid, long lsid) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.countUniqueItemsInLaundry");
	}

	public ArrayList getQuitMatUniqueItemsForActiveOutscan(long workOrderID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.getQuitMatUniqueItemsForActiveOutscan");
	}

	public ArrayList getQuitMatUniqueItemsForActiveOutscan(long wearerID, long productID, long BUID, long lastPartOfWOID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.getQuitMatUniqueItemsForActiveOutscan");
	}

	public ArrayList getUniqueItemsForActiveOutscanAlternativeProcedure(long wearerID, long productID, long lastPartOfWOID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.getUniqueItemsForActiveOutscanAlternativeProcedure");
	}

	public void ragInBatch(ArrayList list, ReasonCode reasonCode, RagReason ragReason, boolean resetLocations, java.sql.Date ragDate) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.ragInBatch");
	}

	public void ragInBatch(ArrayList list, ReasonCode reasonCode, RagReason ragReason) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.ragInBatch");
	}

	public int ragInBatch(WearerInventory wInv, ReasonCode reasonCode, RagReason ragReason,ScanProcedures scanProcedures) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.ragInBatch");
	}

	public void makeCOGFromCompleteSettlement(ArrayList list, ReasonCode reasonCode, boolean calculateCouponPrice, java.sql.Date closeDate) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.makeCOGFromCompleteSettlement");
	}

	public void makeCOGFromCompleteSettlement(ArrayList list, ReasonCode reasonCode) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.makeCOGFromCompleteSettlement");
	}

	/**
	 * Writes a line for each unique item of the plant of the process: its ID code, product and size codes, washes and
	 * internal value, the average purchase price of the last stock valuation of its product and size (0 without one).
	 */
	public void processAllUniqueItemsForInternalValue(OutputStreamWriter ostr, Status theSuccessScanStatus, long idNotUsed, ArrayList<CostPriceListPerPlant> costPriceLists, InternalValueCalculationProcess internalValueProcessInfo) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// For each item the latest valuation is the STOCKVALUEAVGPP row with the highest id
			// for its product and size. The first placeholder, bound to BigDecimal.ZERO, is the
			// coalesce fallback and the second the plant; items are reached through their business
			// unit's plant.
			stmt = prepare("select UI.IDCODE, P.CODE, SD.CODE, UI.WASHESTOTAL, coalesce((select SV.AVGPURCHASEPRICE from STOCKVALUEAVGPP SV where SV.STOCKVALUEAVGPP_ID ="
					+ " (select max(SV2.STOCKVALUEAVGPP_ID) from STOCKVALUEAVGPP SV2 where SV2.PRODUCT_ID = UI.PRODUCT_ID and SV2.SIZEDEFINITION_ID = UI.SIZEDEFINITION_ID)), ?)"
					+ " from UNIQUEITEM UI join BUSINESSUNIT BU on BU.BUSINESSUNIT_ID = UI.BUSINESSUNIT_ID left join PRODUCT P on P.PRODUCT_ID = UI.PRODUCT_ID"
					+ " left join SIZEDEFINITION SD on SD.SIZEDEFINITION_ID = UI.SIZEDEFINITION_ID where BU.PLANT_ID = ? order by UI.IDCODE", BigDecimal.ZERO,
					internalValueProcessInfo.getPlantProcess().getPlant().getID());
			rs = stmt.executeQuery();
			while (rs.next()) {
				// Each line holds ID code, product code, size code, washes and price separated by
				// semicolons and ends with the platform's line separator; string concatenation
				// writes a missing code as the text null.
				ostr.write(rs.getString(1) + ";" + rs.getString(2) + ";" + rs.getString(3) + ";" + rs.getInt(4) + ";" + rs.getBigDecimal(5) + System.lineSeparator());
			}
		} catch (SQLException | IOException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * The temporary garment rent stops of the plant's customers that are not over yet (from the Monday of their start
	 * week to the Sunday of their end week) go on the wearer inventory lines of the customer that are active then.
	 */
	public void temporaryWearerInventoryRentStop(PlantProcess plantProcess) throws ServerArchipelException {
		// Today is taken once, so every stop is compared against the same date.
		Date today = ABSUtil.getTruncSysdate();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// A customer belongs to the plant through its default business unit. Rows come in stop
			// id order, so when a customer has several open stops each update overwrites the dates
			// of the previous one and the highest id wins.
			stmt = prepare("select T.CUSTOMER_ID, T.STARTYEAR, T.STARTWEEK, T.ENDYEAR, T.ENDWEEK from TEMPORARYGARMENTRENTSTOP T, CUSTOMER C, BUSINESSUNIT BU"
					+ " where C.CUSTOMER_ID = T.CUSTOMER_ID and BU.BUSINESSUNIT_ID = C.DEFAULTBUSINESSUNIT_ID and BU.PLANT_ID = ? order by T.TEMPORARYGARMENTRENTSTOP_ID",
					plantProcess.getPlant().getID());
			rs = stmt.executeQuery();
			while (rs.next()) {
				// Start is the Monday of the start week; end is the Monday of the end week plus 6
				// days, its Sunday. With an end week whose Monday is day D, the stop still applies
				// when D + 6 is today or later.
				Date startDate = ABSUtil.getDateFromYearWeekDay(rs.getInt(2), rs.getInt(3), Calendar.MONDAY);
				Date endDate = ABSUtil.getDatePlusDays(ABSUtil.getDateFromYearWeekDay(rs.getInt(4), rs.getInt(5), Calendar.MONDAY), 6);
				if (endDate.before(today)) {
					continue;
				}
				// Only lines still active on the stop's start date get the dates: no inactive
				// date, or one on or after the start. This update runs through its own statement
				// while the select's result set stays open.
				update("update WEARERINVENTORY set TEMPORARYRENTSTOPSTARTDATE = ?, TEMPORARYRENTSTOPENDDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?"
						+ " where (DATEINACTIVE is null or DATEINACTIVE >= ?) and WEAREREMPLOYMENT_ID in (select WE.WEAREREMPLOYMENT_ID from WEAREREMPLOYMENT WE,"
						+ " WEARER W where W.WEARER_ID = WE.WEARER_ID and W.CUSTOMER_ID = ?)", startDate, endDate, getSysUserID(),
						new Timestamp(System.currentTimeMillis()), startDate, rs.getLong(1));
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	public ArrayList getItemsForRecordLostCustomer(long customerId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.getItemsForRecordLostCustomer");
	}

	public void loadDetailsForBNL(PersistentObject object) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.loadDetailsForBNL");
	}

	public void loadDetailsForBNL(PersistentObject object, boolean lossScan) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.loadDetailsForBNL");
	}

	public ArrayList getNonPoolItemsForUnimat(SelectionCriteria filter, long buId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.getNonPoolItemsForUnimat");
	}

	public ArrayList getNonPoolItemsForUnimatCheckIn(SelectionCriteria filter, long buId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.getNonPoolItemsForUnimatCheckIn");
	}

	public void updateToCleanInGarmDisp(long uniqueItemID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.updateToCleanInGarmDisp");
	}

	/**
	 * The items of the customer in the business unit to be converted: personal items (convertItems 1, with their
	 * wearer, ordered by wearer number) or the customer's pool items, owned by the customer or not (customerOwnedYN),
	 * within the code ranges of product, size, finishing method and wearer function and the range of wearer numbers
	 * unless the whole range is asked for; with onlyActiveWearers, no items of a wearer that is no longer active.
	 */
	public ArrayList getAllUniqueItemsForConversionItemsOwned(long customerID, long buID, int convertItems, String customerOwnedYN, String minProduct, String maxProduct, boolean allProducts, String minSize, String maxSize, boolean allSizes, String minFinMeth, String maxFinMeth, boolean allFinMethods, long minWearerNr, long maxWearerNr, boolean allWearers, String minFunction, String maxFunction, boolean allWearerFunctions, boolean onlyActiveWearers) throws ServerArchipelException {
		// convertItems 1 selects personal items (POOLITEM 0); any other value selects pool items
		// (POOLITEM 1).
		boolean personal = convertItems == 1;
		ArrayList<UniqueItem> uniqueItems = new ArrayList<UniqueItem>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Wearer, employment and function come through left joins, so pool items keep their
			// rows with those columns NULL, and the wearer clauses are appended only for personal
			// items. The inner join on PRODUCT drops items without a product.
			stmt = Transaction.getConnection().prepareStatement("select UI.UNIQUEITEM_ID, UI.IDCODE, UI.POOLITEM, UI.CUSTOMEROWNED, UI.WASHESTOTAL,"
					+ " UI.FIRSTISSUEDATE, UI.LASTISSUEDATE, UI.DAYSINCIRCPREVISSUE, UI.ENDDATEFULLRENT, UI.CUSTOMER_ID, UI.RELATEDCUSTOMER_ID,"
					+ " P.PRODUCT_ID, P.CODE, SD.SIZEDEFINITION_ID, SD.CODE, FM.FINISHINGMETHOD_ID, FM.CODE,"
					+ " WE.WEAREREMPLOYMENT_ID, W.WEARER_ID, W.WEARERNUMBER, W.FULLNAME, W.DATEACTIVE, W.DATEINACTIVE"
					+ " from UNIQUEITEM UI join PRODUCT P on P.PRODUCT_ID = UI.PRODUCT_ID"
					+ " left join SIZEDEFINITION SD on SD.SIZEDEFINITION_ID = UI.SIZEDEFINITION_ID"
					+ " left join FINISHINGMETHOD FM on FM.FINISHINGMETHOD_ID = UI.FINISHINGMETHOD_ID"
					+ " left join WEAREREMPLOYMENT WE on WE.WEAREREMPLOYMENT_ID = UI.WEAREREMPLOYMENT_ID"
					+ " left join WEARER W on W.WEARER_ID = WE.WEARER_ID"
					+ " left join WEARERFUNCTION WF on WF.WEARERFUNCTION_ID = WE.WEARERFUNCTION_ID"
					+ " where UI.CUSTOMER_ID = ? and UI.BUSINESSUNIT_ID = ? and UI.POOLITEM = ? and UI.CUSTOMEROWNED = ?"
					+ (allProducts ? "" : " and P.CODE between ? and ?")
					+ (allSizes ? "" : " and SD.CODE between ? and ?")
					+ (allFinMethods ? "" : " and FM.CODE between ? and ?")
					+ (personal && !allWearers ? " and W.WEARERNUMBER between ? and ?" : "")
					+ (personal && !allWearerFunctions ? " and WF.CODE between ? and ?" : "")
					+ (personal && onlyActiveWearers ? " and (W.DATEINACTIVE is null or W.DATEINACTIVE > CURRENT_DATE)" : "")
					+ " order by W.WEARERNUMBER, P.CODE, SD.CODE, UI.IDCODE");
			// Values are bound in the order their clauses were appended above; each optional pair
			// is bound under exactly the flag that added it, so both sides must change together.
			int index = 1;
			stmt.setLong(index++, customerID);
			stmt.setLong(index++, buID);
			stmt.setInt(index++, personal ? 0 : 1);
			stmt.setString(index++, customerOwnedYN);
			if (!allProducts) {
				stmt.setString(index++, minProduct);
				stmt.setString(index++, maxProduct);
			}
			if (!allSizes) {
				stmt.setString(index++, minSize);
				stmt.setString(index++, maxSize);
			}
			if (!allFinMethods) {
				stmt.setString(index++, minFinMeth);
				stmt.setString(index++, maxFinMeth);
			}
			// Wearer number and function bounds bind only for personal items, mirroring the SQL;
			// the active-wearer test has no placeholder.
			if (personal && !allWearers) {
				stmt.setLong(index++, minWearerNr);
				stmt.setLong(index++, maxWearerNr);
			}
			if (personal && !allWearerFunctions) {
				stmt.setString(index++, minFunction);
				stmt.setString(index++, maxFunction);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				UniqueItem uniqueItem;
				// Only personal items read the wearer columns 18 to 23; pool items never touch
				// them.
				if (personal) {
					UniqueItemNonPool nonPoolItem = new UniqueItemNonPool(rs.getLong(1));
					WearerEmployment wearerEmployment = new WearerEmployment(rs.getLong(18));
					Wearer wearer = new Wearer(rs.getLong(19));
					wearer.setWearerNumber(rs.getLong(20));
					wearer.setFullName(rs.getString(21));
					wearer.setDateActive(rs.getDate(22));
					wearer.setDateInactive(rs.getDate(23));
					wearerEmployment.setWearer(wearer);
					nonPoolItem.setWearerEmployment(wearerEmployment);
					uniqueItem = nonPoolItem;
				} else {
					uniqueItem = new UniqueItemPool(rs.getLong(1));
				}
				uniqueItem.setPrimaryID(rs.getString(2));
				uniqueItem.setPoolItem(rs.getInt(3));
				uniqueItem.setCustomerOwned("Y".equals(rs.getString(4)));
				uniqueItem.setWashesTotal(rs.getInt(5));
				// Fixed info gets the item's id and the issue, circulation and full rent values; a
				// NULL DAYSINCIRCPREVISSUE reads as 0.
				UniqueItemFixedInfo fixedInfo = new UniqueItemFixedInfo(rs.getLong(1));
				fixedInfo.setFirstIssueDate(rs.getDate(6));
				fixedInfo.setLastIssueDate(rs.getDate(7));
				fixedInfo.setDaysInCircPrevIssue(rs.getInt(8));
				fixedInfo.setEndDateFullRent(rs.getDate(9));
				uniqueItem.setUniqueItemFixedInfo(fixedInfo);
				uniqueItem.setCustomer(new Customer(rs.getLong(10)));
				long relatedCustomerID = rs.getLong(11);
				uniqueItem.setRelatedCustomer(rs.wasNull() ? null : new Customer(relatedCustomerID));
				Product product = new Product(rs.getLong(12));
				product.setCode(rs.getString(13));
				uniqueItem.setProduct(product);
				// Size and finishing method are set only when their id is not NULL, so they stay
				// unset rather than becoming id 0.
				long sizeDefinitionID = rs.getLong(14);
				if (!rs.wasNull()) {
					SizeDefinition sizeDefinition = new SizeDefinition(sizeDefinitionID);
					sizeDefinition.setCode(rs.getString(15));
					uniqueItem.setSizeDefinition(sizeDefinition);
				}
				long finishingMethodID = rs.getLong(16);
				if (!rs.wasNull()) {
					FinishingMethod finishingMethod = new FinishingMethod(finishingMethodID);
					finishingMethod.setCode(rs.getString(17));
					uniqueItem.setFinishingMethod(finishingMethod);
				}
				uniqueItems.add(uniqueItem);
			}
			// The item query is closed and rs set to null before the flag query, so finally does
			// not close this result set a second time.
			DbUtils.close(rs, stmt);
			rs = null;
			// One prepared statement is reused for every item's flags, one query per item; flags
			// come in id order and are built with a null third argument.
			stmt = Transaction.getConnection().prepareStatement("select UNIQUEITEMFLAG_ID, FLAG_ID, DATEVALUE from UNIQUEITEMFLAG where UNIQUEITEM_ID = ? order by UNIQUEITEMFLAG_ID");
			for (UniqueItem uniqueItem : uniqueItems) {
				ArrayList<UniqueItemFlag> flags = new ArrayList<UniqueItemFlag>();
				stmt.setLong(1, uniqueItem.getID());
				rs = stmt.executeQuery();
				while (rs.next()) {
					UniqueItemFlag uniqueItemFlag = new UniqueItemFlag(new Flag(rs.getLong(2)), rs.getDate(3), null);
					uniqueItemFlag.setID(rs.getLong(1));
					flags.add(uniqueItemFlag);
				}
				// Each item's result set is closed before the next query, and setting rs to null
				// keeps finally from closing it again.
				DbUtils.close(rs);
				rs = null;
				uniqueItem.setAllUniqueItemFlags(flags);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return uniqueItems;
	}

	public ArrayList<Long> getAllUniqueItemIDsPerWearerInventory(long inventoryID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.getAllUniqueItemIDsPerWearerInventory");
	}

	public ArrayList getAllUniqueItemsPerWearerInv(long idNotUsed, boolean isInventory) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.getAllUniqueItemsPerWearerInv");
	}

	public ArrayList<DTOScansAndCountsPerRouteDate> getScansAndCountsPerRouteDate(SelectionCriteria filter) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.getScansAndCountsPerRouteDate");
	}

	public ArrayList<DTOScansAndCountsPerRouteDate> getScansAndCountsPerRouteDateDetails(long[] filterDates, SelectionCriteria filter) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.getScansAndCountsPerRouteDateDetails");
	}

	/**
	 * Per route and delivery date, in the period of the filter (deliveryDateFrom, deliveryDateTo): the route's number
	 * and description, the date, the items counted on its packing notes (their lines' delivered amounts) and the items
	 * scanned on them (their delivery scans), one row a list of these values.
	 */
	public ArrayList getScansAndCountsPerRoute(SelectionCriteria filter) throws ServerArchipelException {
		// The filter's clauses are appended inside the per-packing-note subquery, after its
		// always-true condition. A note without lines has a NULL COUNTED, which the outer sum
		// skips; the route number is read back as text.
		return getScansAndCounts("select R.ROUTENUMBER, R.DESCRIPTION, N.DELIVERYDATE, sum(N.COUNTED), sum(N.SCANNED) from ("
				+ SCANS_AND_COUNTS_PER_PACKINGNOTE + getScansAndCountsWhere(filter) + ") N, ROUTE R where R.ROUTE_ID = N.ROUTE_ID"
				+ " group by R.ROUTENUMBER, R.DESCRIPTION, N.DELIVERYDATE order by N.DELIVERYDATE, R.ROUTENUMBER", filter);
	}

	/**
	 * Per customer and delivery date, as getScansAndCountsPerRoute; with an ID code in the filter (idCode) only the
	 * customers whose packing notes that item was scanned on.
	 */
	public ArrayList getScansAndCountsPerCustomer(SelectionCriteria filter) throws ServerArchipelException {
		// Same shape as the per-route query, grouped by customer number and name instead; with an
		// ID code the customer restriction applies here directly.
		return getScansAndCounts("select C.CUSTOMERNUMBER, C.NAME, N.DELIVERYDATE, sum(N.COUNTED), sum(N.SCANNED) from ("
				+ SCANS_AND_COUNTS_PER_PACKINGNOTE + getScansAndCountsWhere(filter) + ") N, CUSTOMER C where C.CUSTOMER_ID = N.CUSTOMER_ID"
				+ " group by C.CUSTOMERNUMBER, C.NAME, N.DELIVERYDATE order by N.DELIVERYDATE, C.CUSTOMERNUMBER", filter);
	}

	public ArrayList getScansAndCountsPerDistributionPoint(SelectionCriteria filter) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.getScansAndCountsPerDistributionPoint");
	}

	public void updateUniqueItemLinkOnRag(long oldUniqueItemID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.updateUniqueItemLinkOnRag");
	}

	public ArrayList getAllUIFixedInfoForRagAfterGracePeriod(java.sql.Date cutOffDate) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.getAllUIFixedInfoForRagAfterGracePeriod");
	}

	/**
	 * Rags the garment: its out-of-circulation history (made by the scan procedures, for the reason code and with the
	 * rag reason as remark) is stored, and the garment leaves its wearer's inventory line with the reason code.
	 */
	public void ragUniqueItem(UniqueItemNonPool item, ReasonCode reasonCode, RagReason ragReason, ScanProcedures scanProcedures) throws ServerArchipelException {
		pdOutOfCirculationHistory.create(scanProcedures.makeOutOfCirculationHistory(getSession(), item, reasonCode, 0, 0, 0, null, item.getSizeDefinition(), false,
				false, 0, null, ragReason));
		update("update UNIQUEITEMNONPOOL set WEARERINVENTORY_ID = null, REASONCODE_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where UNIQUEITEM_ID = ?",
				reasonCode != null ? reasonCode.getID() : null, getSysUserID(), new Timestamp(System.currentTimeMillis()), item.getID());
	}

	/**
	 * The garments (UNIQUEITEMNONPOOL) of each wearer inventory line charged for loss that no loss line charged yet
	 * are given the line's loss invoice line (UNIQUEITEMFIXEDINFO), charged on fromDate; a null list holds none.
	 */
	public void updateLossInvoiceLine(ArrayList selectedUniqueItemsForLossInvoicing, java.sql.Date fromDate) throws ServerArchipelException {
		if (selectedUniqueItemsForLossInvoicing == null) {
			return;
		}
		PreparedStatement stmt = null;
		try {
			// Only garments not yet charged (LOSSINVOICELINE_ID null) change, so a garment charged
			// earlier keeps its first invoice line and charge date. The subselect matches
			// UNIQUEITEMNONPOOL_ID against UNIQUEITEM_ID.
			stmt = Transaction.getConnection().prepareStatement("update UNIQUEITEMFIXEDINFO set LOSSINVOICELINE_ID = ?, LOSSCHARGEDATE = ? where LOSSINVOICELINE_ID is null"
					+ " and UNIQUEITEM_ID in (select UNIQUEITEMNONPOOL_ID from UNIQUEITEMNONPOOL where WEARERINVENTORY_ID = ?)");
			for (Object element : selectedUniqueItemsForLossInvoicing) {
				// Every element must be a WearerInventory or the cast fails; lines without a loss
				// invoice line are skipped.
				WearerInventory wearerInventory = (WearerInventory) element;
				if (wearerInventory.getLossChargeInvoiceLine() == null) {
					continue;
				}
				stmt.setLong(1, wearerInventory.getLossChargeInvoiceLine().getID());
				stmt.setDate(2, fromDate);
				stmt.setLong(3, wearerInventory.getID());
				// One update per line through the same statement; its count is not collected.
				stmt.executeUpdate();
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	public void updateLossInvoiceLine(ArrayList selectedUniqueItemsForLossInvoicing, java.sql.Date fromDate, boolean wenToPacking) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.updateLossInvoiceLine");
	}

	public ArrayList getUniqueItemForProcessUniqueStock(long filterId, long wearerID, long productId, long filterFinishingMethods, String filterByItemCode, String orMore, String orMore2, String orMore3, int itemsToLoadInternalValues, boolean getUpdatedFM, boolean loadModifications, long isAdjust, boolean hasModif, boolean hasRemovedDepreciation, boolean includeAll, long waitingStatus) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.getUniqueItemForProcessUniqueStock");
	}

	/**
	 * "A" when garments of the wearer inventory line owned by the customer are in
	 * circulation (not taken out, not lost), else null. The items keep no lease here, so "B" (lease items) is never
	 * given.
	 */
	public String existsCustomerOwnedOrLeaseItemsInCirculation(long wearerInventoryID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// In circulation here means customer owned 'Y', no REASONCODE_ID on the item and
			// CHARGEDFORLOSS 'N'; the join uses UNIQUEITEMNONPOOL_ID as the item id.
			stmt = Transaction.getConnection().prepareStatement("select count(*) from UNIQUEITEMNONPOOL UNP join UNIQUEITEM UI on UI.UNIQUEITEM_ID = UNP.UNIQUEITEMNONPOOL_ID"
					+ " where UNP.WEARERINVENTORY_ID = ? and UI.CUSTOMEROWNED = ? and UI.REASONCODE_ID is null and UNP.CHARGEDFORLOSS = ?");
			stmt.setLong(1, wearerInventoryID);
			stmt.setString(2, "Y");
			stmt.setString(3, "N");
			rs = stmt.executeQuery();
			// Any count above 0 gives "A"; a count of 0 or a handled error gives null.
			return rs.next() && rs.getLong(1) > 0 ? "A" : null;
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * The garments of the wearer inventory line in the old finishing method get the new one; each filter (business
	 * unit, customer, product, plant, one unique item) applies when above 0. Gives the number of garments changed.
	 */
	public int updateFinishingMethodForWearerInv(long oldFinishingMethodId, long newFinishingMethodId, long wearerInventoryId, long buId, long customerId, long productId, long plantId, long idFilter) throws ServerArchipelException {
		// conditions and filters pair by index, and each filter above 0 adds its clause and value.
		// With buId 5 and all others 0 the SQL ends with ' and BUSINESSUNIT_ID = ?' and the values
		// are new method, old method, line, 5.
		String[] conditions = { " and BUSINESSUNIT_ID = ?", " and CUSTOMER_ID = ?", " and PRODUCT_ID = ?",
				" and BUSINESSUNIT_ID in (select BUSINESSUNIT_ID from BUSINESSUNIT where PLANT_ID = ?)", " and UNIQUEITEM_ID = ?" };
		long[] filters = { buId, customerId, productId, plantId, idFilter };
		ArrayList<Object> values = new ArrayList<Object>(Arrays.asList(newFinishingMethodId, oldFinishingMethodId, wearerInventoryId));
		StringBuilder sql = new StringBuilder("update UNIQUEITEM set FINISHINGMETHOD_ID = ? where FINISHINGMETHOD_ID = ?"
				+ " and UNIQUEITEM_ID in (select UNIQUEITEMNONPOOL_ID from UNIQUEITEMNONPOOL where WEARERINVENTORY_ID = ?)");
		for (int i = 0; i < filters.length; i++) {
			sql.append(onlyIf(filters[i] > 0, conditions[i], values, filters[i]));
		}
		// Only FINISHINGMETHOD_ID is set; the number of items changed comes from update.
		return update(sql.toString(), values.toArray());
	}

	public boolean checkRelatedCustomerForMoveUniqueItems(ArrayList uis, long toWearer) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.checkRelatedCustomerForMoveUniqueItems");
	}

	public void updateUIResValInfoForWearer(long wearerMoveID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.updateUIResValInfoForWearer");
	}

	public UniqueItem getInfoForMoveStockWithinStockRoom(long uniqueItemID, long stockRoomID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.getInfoForMoveStockWithinStockRoom");
	}

	/**
	 * The items on the stock room location to move within the stock room: with a product and a size code from and to
	 * (each end open when null), related to the customer when customerRelatedStock, customer owned or not, of the ids
	 * given (all without them). The grade type and the first stock room are the screen's.
	 */
	public ArrayList getInfoForMoveStockWithinStockRoom(long fromLocationID, String productFrom, String productTo, String sizeFrom, String sizeTo, int stockGradeType, boolean customerRelatedStock, boolean customerOwnedStock, long relatedCustomerID, ArrayList uniqueItemIDs, long minStockroomID) throws ServerArchipelException {
		// Location and ownership always filter. PRODUCTCODE and SIZECODE are ITEMS aliases
		// compared as strings, so the bounds follow text order.
		ArrayList<Object> values = new ArrayList<Object>(Arrays.asList(fromLocationID, customerOwnedStock ? "Y" : "N"));
		StringBuilder condition = new StringBuilder("STOCKROOMLOCATION_ID = ? and CUSTOMEROWNED = ?");
		String[] bounds = { " and PRODUCTCODE >= ?", " and PRODUCTCODE <= ?", " and SIZECODE >= ?", " and SIZECODE <= ?" };
		String[] codes = { productFrom, productTo, sizeFrom, sizeTo };
		// Each null code leaves its bound open: productFrom 'A' with productTo null adds only '
		// and PRODUCTCODE >= ?' and binds 'A'.
		for (int i = 0; i < bounds.length; i++) {
			condition.append(onlyIf(codes[i] != null, bounds[i], values, codes[i]));
		}
		// The related customer is bound only when customerRelatedStock is set; otherwise
		// relatedCustomerID plays no part.
		condition.append(onlyIf(customerRelatedStock, " and RELATEDCUSTOMER_ID = ?", values, relatedCustomerID));
		if (uniqueItemIDs != null && !uniqueItemIDs.isEmpty()) {
			// getParams gives one placeholder per id, and the ids follow all other values because
			// their clause comes last; a null or empty list applies no id limit.
			condition.append(" and UNIQUEITEM_ID in (").append(getParams(uniqueItemIDs.size())).append(")");
			values.addAll(uniqueItemIDs);
		}
		return selectItems(condition.toString(), null, values.toArray());
	}

	public BusinessUnit getConnectedBU(String idCode) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.getConnectedBU");
	}

	public BusinessUnit getConnectedBU(String idCode, boolean ragNotSet, boolean transferred) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.getConnectedBU");
	}

	public boolean isRag(String idCode) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.isRag");
	}

	public boolean isRag(String idCode, long buID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.isRag");
	}

	public void updateUniqueItemPreviousState(UniqueItem item) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.updateUniqueItemPreviousState");
	}

	public long createWebServiceTransaction(UniqueItem item, String whatIDids, long buID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.createWebServiceTransaction");
	}

	public int getNumberOfModifications(long uniqueItemID, boolean deepCount) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.getNumberOfModifications");
	}

	public long getUniqueItemID(String uniqueItemIDCode, long wearerInvId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.getUniqueItemID");
	}

	public long getUniqueItemID(String idCode, boolean checkDeleted, boolean checkForCOGPool, boolean checkForCOGNonPool, boolean checkForRemoved, long plantId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.getUniqueItemID");
	}

	public long getUniqueItemsForExportToIndaut(long fromBU, long plantId, OutputStreamWriter ostr) throws ServerArchipelException, IOException {
		throw new UnsupportedOperationException("PDUniqueItem.getUniqueItemsForExportToIndaut");
	}

	public String getStatusForUniqueItem(long uiID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.getStatusForUniqueItem");
	}

	public void recalculateEndDateForRent(long wearerID, long startDateWo, String deliveryFor, String woDescription,String serviceDescription, String msThick, Date theStartDate, Date newEndDate, long theUserID, RecalculateEndDateForRentProcedures proc) throws ServerArchipelException, IOException {
		throw new UnsupportedOperationException("PDUniqueItem.recalculateEndDateForRent");
	}

	public long getNumberOfChipsToBeAssignedForWorkOrder(long workOrderID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.getNumberOfChipsToBeAssignedForWorkOrder");
	}

	public boolean validateChipCodeForAssignChipCodeScan(long vCode, String idCode) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.validateChipCodeForAssignChipCodeScan");
	}

	public String getSortAdressForUniqueItem(long uniqueItemID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.getSortAdressForUniqueItem");
	}

	public void setActionTrigger(boolean isEnabled) {
		throw new UnsupportedOperationException("PDUniqueItem.setActionTrigger");
	}

	public long getUniqueItemAMM(String code) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.getUniqueItemAMM");
	}

	public UniqueItemFixedInfo getUniqueItemAMM(String IDCode, long id, long productId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.getUniqueItemAMM");
	}

	public void updateORPackStatus(UniqueItem item) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.updateORPackStatus");
	}

	public ArrayList getUniqueGarmentsFlagsPerWearer(long wearerID, short status, WearerInventory wInv, long theFlagInc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.getUniqueGarmentsFlagsPerWearer");
	}

	public UniqueItem getUniqueItemByIDCodeCheckForORBU(long uniqueItemID, String IDCode, boolean checkForCOGPool, boolean checkForCOGNonPool, boolean checkForRAG, boolean onlyUniqueItems) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.getUniqueItemByIDCodeCheckForORBU");
	}

	public UniqueItem getUniqueItemByIDCodeCheckForORBU(long uniqueItemID, String IDCode, boolean checkForCOGPool, boolean checkForCOGNonPool, boolean checkForRAG, boolean onlyUniqueItems, long plantID, boolean isActive, Plant selectedPlant) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.getUniqueItemByIDCodeCheckForORBU");
	}

	public UniqueItem getUniqueItemByIDCodeCheckForORBU(long uniqueItemID, String IDCode, boolean checkForCOGPool, boolean checkForCOGNonPool, boolean checkForRAG, boolean onlyUniqueItems, long plantID, boolean isActive, Plant selectedPlant, long productId, boolean getProductWeight, boolean getWearerInfo) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.getUniqueItemByIDCodeCheckForORBU");
	}

	public UniqueItem getUniqueItemByIDCodeCheckForORBU(long uniqueItemID, String IDCode, boolean checkForCOGPool, boolean checkForCOGNonPool, boolean checkForRAG, boolean onlyUniqueItems, long plantID, boolean isActive, Plant selectedPlant, long productId, boolean getProductWeight, boolean getWearerInfo, boolean clearScanValidations) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.getUniqueItemByIDCodeCheckForORBU");
	}

	public boolean existsORPackSterileForUniqueItem(long uiID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.existsORPackSterileForUniqueItem");
	}

	public void updateUniqueItemORPack(long oRPackID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.updateUniqueItemORPack");
	}

	public List<UniqueItem> getAllUniqueItemForORPackContent(long uniqueItemID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.getAllUniqueItemForORPackContent");
	}

	public ArrayList getUniqueItemInfoORSForScan(String IDCode, int orPackStatus) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.getUniqueItemInfoORSForScan");
	}

	public ArrayList getUniqueItemInfoORSForQuickAssembleScan(String IDCode, UniqueItemScanInfo theInfo) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.getUniqueItemInfoORSForQuickAssembleScan");
	}

	public UniqueItemScanInfo getUniqueItemInfoForScanInPack(String idCode, int status, long businessUnitID, byte plantID, boolean lessInfo, long locationID, long buID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.getUniqueItemInfoForScanInPack");
	}

	public int getActualNumberOfWashes(long uniqueItemID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.getActualNumberOfWashes");
	}

	public ArrayList getNonPoolGarmentsPerCustomerForWEB(long customerId, long buId, SelectionCriteria filter, boolean ignoreStatus) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.getNonPoolGarmentsPerCustomerForWEB");
	}

	public boolean existsCustomerOwnedGarmentsPerWearer(long wearerID, short status) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.existsCustomerOwnedGarmentsPerWearer");
	}

	public void updateRelatedCustomerID(long uniqueItemID, long relatedCustomerID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.updateRelatedCustomerID");
	}

	public void updateBusinessUnit(long uniqueItemID, long buID, long plantID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.updateBusinessUnit");
	}

	public long getUniqueItemID(String idCode, boolean checkPoolItems, boolean checkNonPoolItems, boolean checkRAGedItems, boolean checkTempItems, long onSiteScanItemsPlantID, boolean checkPoolItemsDuringExport) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.getUniqueItemID");
	}

	public boolean uniqueItemNonPoolExists(long id, long plantID, long buID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.uniqueItemNonPoolExists");
	}

	public Date getPlannedDeliveryDate(long uniqueItemID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.getPlannedDeliveryDate");
	}

	/** The garments of the wearer inventory line are no longer lost: charged for loss no more. */
	public void updateNoChargeLoss(long wearerInventoryID) throws ServerArchipelException {
		// Only lines charged 'Y' change, and their loss date is cleared too, so a second run finds
		// nothing to do.
		update("update UNIQUEITEMNONPOOL set CHARGEDFORLOSS = ?, LOSSDATE = null where WEARERINVENTORY_ID = ? and CHARGEDFORLOSS = ?", "N", wearerInventoryID, "Y");
	}

	public UniqueItemScanInfo getRouteInfo(UniqueItemScanInfo info) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.getRouteInfo");
	}

	public long validateChipCodeForIssuebagContentsScan(long vCode, String idCode) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.validateChipCodeForIssuebagContentsScan");
	}

	public ArrayList dynamicGetCollectionUnique(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.dynamicGetCollectionUnique");
	}

	public ArrayList dynamicGetCollectionNonUnique(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.dynamicGetCollectionNonUnique");
	}

	public ArrayList dynamicGetCollectionRags(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.dynamicGetCollectionRags");
	}

	public PackingNote getPackingNoteForUniqueItem(long filterBU) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.getPackingNoteForUniqueItem");
	}

	public ArrayList<FinalInspectionScannedItem> getMissingUniqueItemsForFinalInspection(ArrayList<Long> currentlyScannedIdCodes, long plantID, long buID, Date date) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.getMissingUniqueItemsForFinalInspection");
	}

	public FinalInspectionScannedItem getUniqueItemInfoForFinalInspection(String idCode, long buID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.getUniqueItemInfoForFinalInspection");
	}

	public PackingNote getPackingNoteNumberForUniqueItem(long uniqueItemID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.getPackingNoteNumberForUniqueItem");
	}

	public boolean uniqueItemExists(String tentativeID, long workOrderInvno) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.uniqueItemExists");
	}

	public boolean uniqueItemExists(String tentativeID, long workOrderInvno, boolean weakcheck) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.uniqueItemExists");
	}

	/** The finishing method of the unique item; -1 without one. */
	public long getFinishingMethodForNonUniqueItem(long uniqueItemID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The not null test folds a missing item and an item without a finishing method into
			// no row, both giving -1.
			stmt = Transaction.getConnection().prepareStatement("select FINISHINGMETHOD_ID from UNIQUEITEM where UNIQUEITEM_ID = ? and FINISHINGMETHOD_ID is not null");
			stmt.setLong(1, uniqueItemID);
			rs = stmt.executeQuery();
			return rs.next() ? rs.getLong(1) : -1L;
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
			return -1L;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	public long getUniqueItemID(String idCode, boolean checkPoolItems, boolean checkNonPoolItems, boolean checkRAGedItems, boolean checkTempItems, long onSiteScanItemsPlantID, boolean checkPoolItemsDuringExport, boolean ignoreStockroomCheck) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.getUniqueItemID");
	}

	public ArrayList getNonPoolItemsForRecall(long plantId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.getNonPoolItemsForRecall");
	}

	public ArrayList<StockRoomLocation> getStandardStockroomLocations(UniqueItem item, long plantID, long currentBicomPlantCode) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.getStandardStockroomLocations");
	}

	public void loadInfoReceiveFromPushOrder(UniqueItem uniqueItem, long plantId, long pushOrderBUID, boolean isUniqueItem, Boolean useCORESeverLevelLocation) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.loadInfoReceiveFromPushOrder");
	}

	public UniqueItem getUniqueItemByIDCodeCheckForORBU(long uniqueItemID, String IDCode, boolean checkForCOGPool, boolean checkForCOGNonPool, boolean checkForRAG, boolean onlyUniqueItems, long plantID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.getUniqueItemByIDCodeCheckForORBU");
	}

	/** The customer's own garments (COG) in circulation at the date, issued on or before it; the personal ones only when isUniqueProductsOnly. */
	public long countCOGGarmentsInCirc(long customerID, java.sql.Date cogDate, boolean isUniqueProductsOnly) throws ServerArchipelException {
		// Customer owned 'Y' and a first issue on or before the date; isUniqueProductsOnly adds
		// POOLITEM = 0 with its value after the date. An item never issued has a NULL first issue
		// date and is not counted.
		ArrayList<Object> values = new ArrayList<Object>(Arrays.asList(customerID, "Y", cogDate));
		return selectLong("select count(*) from UNIQUEITEM where CUSTOMER_ID = ? and CUSTOMEROWNED = ? and FIRSTISSUEDATE <= ?"
				+ onlyIf(isUniqueProductsOnly, " and POOLITEM = ?", values, 0), 0, values.toArray());
	}

	public void storeAllModificationsUpdateStock(UniqueItem item, ArrayList modificationsToUpdate, long plantId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.storeAllModificationsUpdateStock");
	}

	public long getNoOfExistingModifications(long uniqueItemID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.getNoOfExistingModifications");
	}

	public UniqueItem getUniqueItemByIDCodeRouteAssistant(String idCode, long buID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.getUniqueItemByIDCodeRouteAssistant");
	}

	public ArrayList<SendReportsByEmail.POEmailEntity> getOnSiteScanToBeSendByEmail(long buID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.getOnSiteScanToBeSendByEmail");
	}

	public int getNoOfRepairPointers(long filterItemId,long buID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.getNoOfRepairPointers");
	}

	public ArrayList getAllUniqueItemForHolidayLogistics(int filterUniqueItemsBUID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.getAllUniqueItemForHolidayLogistics");
	}

	public ArrayList getNonPoolItemsForInscanTransaction(long uniqueItemBUPID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.getNonPoolItemsForInscanTransaction");
	}

	public ArrayList getPoolItemsForInscanTransaction(long uniqueItemBUPID,java.sql.Timestamp deletedTime) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.getPoolItemsForInscanTransaction");
	}

	public void updateDistributionPointForPoolItems(long customerId,long distributionPointId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.updateDistributionPointForPoolItems");
	}

	public long getUniqueItemID(String idCode, boolean checkPoolItems, boolean checkNonPoolItems, boolean checkRAGedItems, boolean checkTempItems, long onSiteScanItemsPlantID, boolean checkPoolItemsDuringExport, boolean ignoreStockroomCheck, boolean ingnoreFilterItemType) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.getUniqueItemID");
	}

	public UniqueItem getUniqueItemForPickingAssistant(long uniqueItemId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.getUniqueItemForPickingAssistant");
	}

	public ArrayList getExpectedUniqueItemsForPickingAssistant(long plantId, long woID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.getExpectedUniqueItemsForPickingAssistant");
	}

	public ArrayList getExpectedUniqueItemsForPickingAssistant(long buID_filterID, long filterPlantID, boolean isSizeRemoved) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.getExpectedUniqueItemsForPickingAssistant");
	}

	public ArrayList getCGPMancoItemsForCustomer(long filterCustomerID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.getCGPMancoItemsForCustomer");
	}

	public Map<Long, LAUniqueItemDTO> getUniqueItemsPerProductLA(long buId, long plantId, boolean ignoreMissingResidualValue) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.getUniqueItemsPerProductLA");
	}

	public ArrayList getNonPoolItemsLinkedToWearerForExportABSStandard(long rid, long adNumber) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.getNonPoolItemsLinkedToWearerForExportABSStandard");
	}

	public long getProductForUniqueItem(long filterWearer) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.getProductForUniqueItem");
	}

	public HashMap<Long,GAUniqueItemDTO> getUniqueItemsPerProductGA(long buId, long plantId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.getUniqueItemsPerProductGA");
	}

	/** As updateLossInvoiceLine: the wearer inventory lines whose decreased maximum was charged as lost. */
	public void updateLossDecreaseInvoiceLine(ArrayList selectedUniqueItemsForLossInvoicing, java.sql.Date fromDate) throws ServerArchipelException {
		// The decrease lines go through the same update, so the same skip rule and the charge-once
		// rule apply.
		updateLossInvoiceLine(selectedUniqueItemsForLossInvoicing, fromDate);
	}

	public Timestamp updateReplacementWoForUI(long uniqueItemID, long theReplacementWO) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.updateReplacementWoForUI");
	}

	public ArrayList getSizeAndFinishingMethodCodes(long uniqueItemID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.getSizeAndFinishingMethodCodes");
	}

	public boolean hasEasyCareResidualValue(PersistentObject object) throws Exception {
		throw new UnsupportedOperationException("PDUniqueItem.hasEasyCareResidualValue");
	}

	public UniqueItemScanInfo getUniqueItemInfoForScanInPack(String idCode, int status, long businessUnitID, byte plantID, boolean lessInfo, long locationID, long filterID, boolean returnEVen) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.getUniqueItemInfoForScanInPack");
	}

	public void updateUniqueItemPreviousStatusAndStay(UniqueItem uniqueItem) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.updateUniqueItemPreviousStatusAndStay");
	}

	public ArrayList<DTOUniqueItemForUndoOutScan> getCollectionUniqueItemORPack(SelectionCriteria filter) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.getCollectionUniqueItemORPack");
	}

	public int getCountUniqueItemORPack(long plantId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.getCountUniqueItemORPack");
	}

	public ArrayList<GarmentIDDTO> getAllGartmentIDsForRA(List<RouteControl> routes) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.getAllGartmentIDsForRA");
	}

	public boolean existsUIforDisconnectORPacks(String idCode, long buID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.existsUIforDisconnectORPacks");
	}

	public void updateStayStatus(long uniqueItemID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.updateStayStatus");
	}

	public void changeUIFinishingMethodForMove(long orPackID, long fin) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.changeUIFinishingMethodForMove");
	}

	public boolean isAtCustomer(long orPackId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.isAtCustomer");
	}

	public void loadSizeDescription(UniqueItem unique)throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.loadSizeDescription");
	}

	public boolean isPoolItem(long orPackBUID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.isPoolItem");
	}

	public boolean isValidForStockTransfer(long buID, String idCodeOrRagID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.isValidForStockTransfer");
	}

	public String getBusinessUnitInformationForUniqueItem(String idCode)throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.getBusinessUnitInformationForUniqueItem");
	}

	public void processScanforHolidayLogisticsPLSQLInscan(UniqueItemRoute informed, int orderedDeliveryDate, UniqueItem insertDetail, boolean informed1, int stayMode) throws SQLException {
		throw new UnsupportedOperationException("PDUniqueItem.processScanforHolidayLogisticsPLSQLInscan");
	}

	public void processScanforHolidayLogisticsPLSQLOutscan(UniqueItemRoute informed, int orderedDeliveryDate, UniqueItem insertDetail, boolean informed1, int stayMode) throws SQLException {
		throw new UnsupportedOperationException("PDUniqueItem.processScanforHolidayLogisticsPLSQLOutscan");
	}

	public long getUniqueItemForReceivePushOrder (String idCodeOrIDNumber, long ID) throws SQLException {
		throw new UnsupportedOperationException("PDUniqueItem.getUniqueItemForReceivePushOrder");
	}

	public long getUniqueItemForReceivePushOrderAccepted(String idCodeOrIDNumber, long ID) throws SQLException {
		throw new UnsupportedOperationException("PDUniqueItem.getUniqueItemForReceivePushOrderAccepted");
	}

	public int getPoolItem(long uniqueItemID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.getPoolItem");
	}

	public void updateWashesTotal (long uiId, Timestamp newScanDate) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.updateWashesTotal");
	}

	public ArrayList<GarmentIDDTO> getAllGartmentIDsPerWearerInvetoryForRA(List<RouteControl> routes) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.getAllGartmentIDsPerWearerInvetoryForRA");
	}

	public int getNumberOfUniqueItemsWithPrimaryID(String primaryIDNameBadge) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.getNumberOfUniqueItemsWithPrimaryID");
	}

	public void batchUpdate(ArrayList<UniqueItem> uiList) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.batchUpdate");
	}

	public ArrayList<DTOUniqueItemForUndoOutScan> getCollectionUniqueItemPoolOrNonPool(SelectionCriteria filter) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.getCollectionUniqueItemPoolOrNonPool");
	}

	public int getCountUniqueItemPoolOrNonPool(long buId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.getCountUniqueItemPoolOrNonPool");
	}

	public void updateUniqueItemLastDistributionPoint(UniqueItem ui) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.updateUniqueItemLastDistributionPoint");
	}

	public ArrayList<UniqueItem> getUniqueItemsForReportMissingItems(DTOMissingItemsParameters parameters) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.getUniqueItemsForReportMissingItems");
	}

	public Set<Long> fillAllUniqueItemsAndFlagsAndRetrieveSizeIds(ItemDispenseWebUserDTO itemDispenseWebUserDTO, List<Long> finishingMethodIds) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.fillAllUniqueItemsAndFlagsAndRetrieveSizeIds");
	}

	public void updateBatchNumber(long uniqueItemId, long batchNumber) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.updateBatchNumber");
	}

	public boolean isUniqueItemCOG(long uniqueItemId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.isUniqueItemCOG");
	}

	public ArrayList getAllUniqueItemsForReceiveInStock(String idCode) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.getAllUniqueItemsForReceiveInStock");
	}

	public boolean existsOverallPrimaryOrSecondary(String idCode) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.existsOverallPrimaryOrSecondary");
	}

	public void updateUniqueItemsForCleanroomBatch(long buId, boolean deductLWCharge) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.updateUniqueItemsForCleanroomBatch");
	}

	public void updateUniqueItemNonPoolForCleanroomBatch(long id) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.updateUniqueItemNonPoolForCleanroomBatch");
	}

	/**
	 * The scans of the item from the first date to the last (either open when null), newest first, each with its reason
	 * code's description in the web user's language, else in the plant's.
	 */
	public List<DTOUniqueItemScanForWeb> getScanHistoryForWeb(long uniqueItemId, long webUserLanguageId, long plantLanguageId, Date dateFrom, Date dateTo) throws ServerArchipelException {
		List<DTOUniqueItemScanForWeb> scans = new ArrayList<DTOUniqueItemScanForWeb>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The two language ids fill the coalesce's two lookups, then the item id; optional
			// date bounds follow in the order onlyIf adds them.
			ArrayList<Object> values = new ArrayList<Object>(Arrays.asList(webUserLanguageId, plantLanguageId, uniqueItemId));
			// The upper bound is the day after dateTo with a strict less-than, so dateTo counts in
			// full: with dateTo day D, scans up to just before the midnight ending D are listed.
			Date dayAfterTo = dateTo == null ? null : ABSUtil.getDatePlusDays(dateTo, 1);
			// The web user's language wins and the plant's is the fallback; with neither
			// description the text is null. A scan without route still appears thanks to the left
			// join. Newest first, ties by scan id descending.
			stmt = prepare("select S.SCAN_ID, S.SCANTIMESTAMP, S.TRANSACTIONTYPE_ID, coalesce((select D.DESCRIPTION from REASONCODEDESC D where D.REASONCODE_ID = S.REASONCODE_ID"
					+ " and D.LANGUAGE_ID = ?), (select D.DESCRIPTION from REASONCODEDESC D where D.REASONCODE_ID = S.REASONCODE_ID and D.LANGUAGE_ID = ?)), R.ROUTENUMBER"
					+ " from SCAN S left join ROUTE R on R.ROUTE_ID = S.ROUTE_ID where S.UNIQUEITEM_ID = ?" + onlyIf(dateFrom != null, " and S.SCANTIMESTAMP >= ?", values, dateFrom)
					+ onlyIf(dayAfterTo != null, " and S.SCANTIMESTAMP < ?", values, dayAfterTo) + " order by S.SCANTIMESTAMP desc, S.SCAN_ID desc", values.toArray());
			rs = stmt.executeQuery();
			while (rs.next()) {
				// wasNull must be tested right after getInt(5), before other columns are read, to
				// tell a missing route from route 0.
				int routeNumber = rs.getInt(5);
				Integer route = rs.wasNull() ? null : Integer.valueOf(routeNumber);
				scans.add(new DTOUniqueItemScanForWeb(rs.getLong(1), rs.getTimestamp(2), rs.getLong(3), rs.getString(4), route));
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return scans;
	}

	public Map<Long, UniqueItem> getUniqueItemsForProcessingCleanAndSoilAssignments(List<Long> collection) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.getUniqueItemsForProcessingCleanAndSoilAssignments");
	}

	public void updateUniqueItemForProcessingCleanAndSoilAssignments(UniqueItem unique, boolean washLevel) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.updateUniqueItemForProcessingCleanAndSoilAssignments");
	}

	public boolean isCurrentBusinessUnitForUniqueItem(String iDCode) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.isCurrentBusinessUnitForUniqueItem");
	}

	public List<String> getAllUniqueItemsForOutscanStockroomShipping(long filterStockRoomLocationId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.getAllUniqueItemsForOutscanStockroomShipping");
	}

	public int getNumberOfUiForOutscanStockroomShippingPerWOL(long uniqueItemID, long stockRoomLocationId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.getNumberOfUiForOutscanStockroomShippingPerWOL");
	}

	public void updateUniqueItemWashesTotal (long id, int newWashesTotal) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.updateUniqueItemWashesTotal");
	}

	public long getPackingNoteInProgressForUniqueItem(long uniqueItemID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.getPackingNoteInProgressForUniqueItem");
	}

	public ArrayList<UniqueItemPool> getUniqueItemsPerFabricCharge(long productID)throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.getUniqueItemsPerFabricCharge");
	}

	public void updateUniquePoolItemsDeliveryDate(long customerID,Date deliveryDate)throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.updateUniquePoolItemsDeliveryDate");
	}

	public void updateUniqueItemPreviousStayAndLastOutScanDate(UniqueItem ui) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItem.updateUniqueItemPreviousStayAndLastOutScanDate");
	}

	/** Each packing note with the items counted on its lines and the items scanned on it. */
	private static final String SCANS_AND_COUNTS_PER_PACKINGNOTE = "select PN.ROUTE_ID, PN.CUSTOMER_ID, PN.DELIVERYDATE,"
			+ " (select sum(PNL.DELIVEREDAMOUNT) from PACKINGNOTELINE PNL where PNL.PACKINGNOTE_ID = PN.PACKINGNOTE_ID) COUNTED,"
			+ " (select count(*) from DELIVERYSCAN DS where DS.PACKINGNOTE_ID = PN.PACKINGNOTE_ID) SCANNED"
			+ " from PACKINGNOTE PN where PN.PACKINGNOTE_ID is not null";

	/** The conditions of the filter that are set, each with a bind variable, in the order getScansAndCounts binds them. */
	private static String getScansAndCountsWhere(SelectionCriteria filter) {
		// The always-true 'PN.PACKINGNOTE_ID is not null' in the base query lets every clause here
		// begin with ' and'.
		StringBuilder where = new StringBuilder();
		if (filter.getConditionForField("deliveryDateFrom") != null)
			where.append(" and PN.DELIVERYDATE >= ?");
		if (filter.getConditionForField("deliveryDateTo") != null)
			where.append(" and PN.DELIVERYDATE <= ?");
		// With an ID code, only packing notes of customers the item was ever delivery-scanned for
		// are counted, whatever the period of that scan; the date bounds still limit the notes
		// counted.
		if (filter.getConditionForField("idCode") != null)
			where.append(" and PN.CUSTOMER_ID in (select P.CUSTOMER_ID from PACKINGNOTE P, DELIVERYSCAN D, UNIQUEITEM U"
					+ " where D.PACKINGNOTE_ID = P.PACKINGNOTE_ID and U.UNIQUEITEM_ID = D.UNIQUEITEM_ID and U.IDCODE = ?)");
		return where.toString();
	}

	/** The rows of the query: the three values that name the row, the counted and scanned items and their difference. */
	private ArrayList getScansAndCounts(String sql, SelectionCriteria filter) throws ServerArchipelException {
		ArrayList rows = new ArrayList();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sql);
			int index = 1;
			// Fields are bound in the same order getScansAndCountsWhere appends them; a new field
			// must be added at the same place in both.
			for (String field : new String[] { "deliveryDateFrom", "deliveryDateTo", "idCode" }) {
				SelectionCriteria.ConditionObject condition = filter.getConditionForField(field);
				if (condition != null)
					stmt.setObject(index++, condition.getValue());
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				ArrayList row = new ArrayList();
				row.add(rs.getString(1));
				row.add(rs.getString(2));
				row.add(rs.getDate(3));
				// NULL sums read as 0. The difference can be negative: 8 counted and 10 scanned
				// gives -2.
				long counted = rs.getLong(4);
				long scanned = rs.getLong(5);
				row.add(Long.valueOf(counted));
				row.add(Long.valueOf(scanned));
				row.add(Long.valueOf(counted - scanned));
				rows.add(row);
			}
		} catch (Exception e) {
			// Any exception goes to the handler with the session; rows read before it are
			// returned.
			ExceptionHandlerServer.handle(e, " ", getSession());
		} finally {
			DbUtils.close(rs);
			DbUtils.close(stmt);
		}
		return rows;
	}

	/** Whether a unique item with this ID code exists, in the business unit or, overAllBusinessUnits, in any. */
	public boolean existsIDCode(long businessUnitID, String idCode, boolean overAllBusinessUnits) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Without overAllBusinessUnits the business unit clause is added and bound as
			// parameter 2; with it, only the ID code is bound.
			stmt = Transaction.getConnection().prepareStatement("select count(*) from UNIQUEITEM where IDCODE = ?"
					+ (overAllBusinessUnits ? "" : " and BUSINESSUNIT_ID = ?"));
			stmt.setString(1, idCode);
			if (!overAllBusinessUnits) {
				stmt.setLong(2, businessUnitID);
			}
			rs = stmt.executeQuery();
			return rs.next() && rs.getInt(1) > 0;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e, " ", getSession());
			return false;
		} finally {
			DbUtils.close(rs);
			DbUtils.close(stmt);
		}
	}

	/** The highest ID code of the length between the two codes (null when there is none yet). */
	public String getHighestIDCodeInRange(String minimumRange, String maximumRange, int length) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The range compares strings, so codes of other lengths can fall inside: between '100'
			// and '999', '1000' sorts in between. The length test removes those, so max is taken
			// over codes of exactly that length. max over no rows still returns one row holding
			// NULL, hence null.
			stmt = Transaction.getConnection().prepareStatement(
					"select max(IDCODE) from UNIQUEITEM where IDCODE >= ? and IDCODE <= ? and LENGTH(IDCODE) = ?");
			stmt.setString(1, minimumRange);
			stmt.setString(2, maximumRange);
			stmt.setInt(3, length);
			rs = stmt.executeQuery();
			return rs.next() ? rs.getString(1) : null;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e, " ", getSession());
			return null;
		} finally {
			DbUtils.close(rs);
			DbUtils.close(stmt);
		}
	}

	/** Stores a new customer-owned item of a wearer in the business unit; returns its id. */
	public long createCustomerOwnedItem(UniqueItemNonPool item, long businessUnitID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			// The id is the table's next id on the transaction's connection; after a handled error
			// -1 is returned instead.
			long id = getTableNextID(Transaction.getConnection(), "UNIQUEITEM");
			stmt = Transaction.getConnection().prepareStatement("insert into UNIQUEITEM (UNIQUEITEM_ID, IDCODE, BUSINESSUNIT_ID,"
					+ " CUSTOMER_ID, WEAREREMPLOYMENT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, CUSTOMEROWNED, SYSTEMUSER_ID, TIMESTAMP)"
					+ " values (" + getParams(11) + ")");
			stmt.setLong(1, id);
			stmt.setString(2, item.getPrimaryID());
			stmt.setLong(3, businessUnitID);
			// Customer, wearer employment and product must be set, their ids being read directly;
			// size and finishing method go through setStoredID.
			stmt.setLong(4, item.getCustomer().getID());
			stmt.setLong(5, item.getWearerEmployment().getID());
			stmt.setLong(6, item.getProduct().getID());
			setStoredID(stmt, 7, item.getSizeDefinition());
			setStoredID(stmt, 8, item.getFinishingMethod());
			// CUSTOMEROWNED follows the item's own flag, stored as 'Y' or 'N'.
			stmt.setString(9, item.isCustomerOwned() ? "Y" : "N");
			stmt.setLong(10, getSysUserID());
			stmt.setTimestamp(11, new Timestamp(System.currentTimeMillis()));
			stmt.executeUpdate();
			return id;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e, " ", getSession());
			return -1;
		} finally {
			DbUtils.close(stmt);
		}
	}


	public boolean isInStockTransferOfPurchaseOrder(long purchaseOrderID, String idCode) throws ServerArchipelException {
		// The ID code counts only while its line is not yet accepted ('N') on a stock transfer of
		// that purchase order.
		return selectLong("select count(*) from STOCKTRANSFERUNIQUEITEM STUI, STOCKTRANSFERHEADER STH"
				+ " where STH.STOCKTRANSFERHEADER_ID = STUI.STOCKTRANSFERHEADER_ID and STH.INTERNALPURCHASEORDERHEADER_ID = ?"
				+ " and STUI.PRIMARY_ID = ? and STUI.ACCEPTED = ?", 0L, purchaseOrderID, idCode, "N") > 0;
	}

	/**
	 * The unique items of the customers, products and sizes in the number and code ranges (a null size code or date
	 * leaves that bound open) first issued between fromDate and toDate, with their customer, product, size,
	 * finishing method, first issue date and end date of the full rent.
	 */
	public ArrayList<UniqueItem> getUniqueItemsForEndDateRecalculation(long fromCustomerNumber, long toCustomerNumber, String fromProductCode, String toProductCode, String fromSizeDef, String toSizeDef, Date fromDate, Date toDate) throws ServerArchipelException {
		ArrayList<UniqueItem> uniqueItems = new ArrayList<UniqueItem>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Customer number and product code ranges are always bound, so all four must be given.
			// The size join is left, so an item without size passes when no size bound is set and
			// fails any size bound.
			stmt = Transaction.getConnection().prepareStatement("select UI.UNIQUEITEM_ID, UI.CUSTOMER_ID, UI.PRODUCT_ID, UI.SIZEDEFINITION_ID, UI.FINISHINGMETHOD_ID,"
					+ " UI.FIRSTISSUEDATE, UI.ENDDATEFULLRENT from UNIQUEITEM UI join CUSTOMER C on C.CUSTOMER_ID = UI.CUSTOMER_ID"
					+ " join PRODUCT P on P.PRODUCT_ID = UI.PRODUCT_ID left join SIZEDEFINITION SD on SD.SIZEDEFINITION_ID = UI.SIZEDEFINITION_ID"
					+ " where C.CUSTOMERNUMBER between ? and ? and P.CODE between ? and ?"
					+ (fromSizeDef != null ? " and SD.CODE >= ?" : "") + (toSizeDef != null ? " and SD.CODE <= ?" : "")
					+ (fromDate != null ? " and UI.FIRSTISSUEDATE >= ?" : "") + (toDate != null ? " and UI.FIRSTISSUEDATE <= ?" : "")
					+ " order by UI.UNIQUEITEM_ID");
			// Bind order follows the appended clauses: customer range, product range, then each
			// present size and date bound.
			int index = 1;
			stmt.setLong(index++, fromCustomerNumber);
			stmt.setLong(index++, toCustomerNumber);
			stmt.setString(index++, fromProductCode);
			stmt.setString(index++, toProductCode);
			if (fromSizeDef != null) {
				stmt.setString(index++, fromSizeDef);
			}
			if (toSizeDef != null) {
				stmt.setString(index++, toSizeDef);
			}
			if (fromDate != null) {
				stmt.setDate(index++, fromDate);
			}
			if (toDate != null) {
				stmt.setDate(index++, toDate);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				// A plain UniqueItem, neither pool nor non-pool; size and finishing method stay
				// unset when NULL.
				UniqueItem uniqueItem = new UniqueItem(rs.getLong(1));
				uniqueItem.setCustomer(new Customer(rs.getLong(2)));
				uniqueItem.setProduct(new Product(rs.getLong(3)));
				long sizeDefinitionID = rs.getLong(4);
				if (!rs.wasNull()) {
					uniqueItem.setSizeDefinition(new SizeDefinition(sizeDefinitionID));
				}
				long finishingMethodID = rs.getLong(5);
				if (!rs.wasNull()) {
					uniqueItem.setFinishingMethod(new FinishingMethod(finishingMethodID));
				}
				UniqueItemFixedInfo fixedInfo = new UniqueItemFixedInfo(rs.getLong(1));
				fixedInfo.setFirstIssueDate(rs.getDate(6));
				fixedInfo.setEndDateFullRent(rs.getDate(7));
				uniqueItem.setUniqueItemFixedInfo(fixedInfo);
				uniqueItems.add(uniqueItem);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return uniqueItems;
	}

	/** Stores the end date of the full rent of the unique item (null: the rent runs on). */
	public void updateEndDateFullRent(long uniqueItemID, Date endDateFullRent) throws ServerArchipelException {
		// Only the date changes; SYSTEMUSER_ID and TIMESTAMP keep their old values.
		update("update UNIQUEITEM set ENDDATEFULLRENT = ? where UNIQUEITEM_ID = ?", endDateFullRent, uniqueItemID);
	}

	@Override
	public ArrayList<long[]> getChippingCounts(long plantID, boolean standardFormula) throws ServerArchipelException {
		ArrayList<long[]> counts = new ArrayList<long[]>();
		// The shared fragment ties wearer inventory lines to the outer customer C through
		// employment and wearer, so each subquery counts per customer row.
		String wearerInventoryOfCustomer = " from WEARERINVENTORY WI, WEAREREMPLOYMENT WE, WEARER W where WE.WEAREREMPLOYMENT_ID = WI.WEAREREMPLOYMENT_ID"
				+ " and W.WEARER_ID = WE.WEARER_ID and W.CUSTOMER_ID = C.CUSTOMER_ID";
		// chipped counts the unique garments on the customer's wearer inventory lines.
		String chipped = "(select count(*) from UNIQUEITEMNONPOOL NP where NP.WEARERINVENTORY_ID in (select WI.WEARERINVENTORY_ID" + wearerInventoryOfCustomer + "))";
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// With standardFormula the third number is unique plus non-unique items on the lines;
			// otherwise it is the sum of the lines' CIRCINVENTORY, read as 0 when there are none.
			// A customer with 4 unique and 2 non-unique items gives {number, 4, 6} under the
			// standard formula.
			stmt = prepare("select C.CUSTOMERNUMBER, " + chipped + ", " + (standardFormula ? chipped + " + (select count(*) from NONUNIQUEITEM NU where"
					+ " NU.WEARERINVENTORY_ID in (select WI.WEARERINVENTORY_ID" + wearerInventoryOfCustomer + "))" : "(select sum(WI.CIRCINVENTORY)"
					+ wearerInventoryOfCustomer + ")") + " from CUSTOMER C, BUSINESSUNIT BU where BU.BUSINESSUNIT_ID = C.DEFAULTBUSINESSUNIT_ID and BU.PLANT_ID = ?"
					+ " order by C.CUSTOMERNUMBER", plantID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				// Each entry is {customer number, chipped, expected}, in customer number order,
				// for customers whose default business unit is in the plant.
				counts.add(new long[] { rs.getLong(1), rs.getLong(2), rs.getLong(3) });
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return counts;
	}

	@Override
	public int loadIntoORSCart(String firstIDCode, String lastIDCode, long cartID, double cartVolume, long loadEmployeeID, long assembleEmployeeID,
			Timestamp loadTimestamp, long stayID, int type, long treatmentTypeID) throws ServerArchipelException {
		// One ORSCARTLOAD row per item whose ID code lies in the inclusive text range, so 'A100'
		// to 'A199' also takes 'A1000'. Stay and treatment type of 0 or less are stored as NULL;
		// the result is the number of items loaded.
		return update("insert into ORSCARTLOAD (ORSCARTLOAD_ID, UNIQUEITEM_ID, CART_ID, CARTVOLUME, LOADEMPLOYEE_ID, ASSEMBLEEMPLOYEE_ID, LOADTIMESTAMP, STAY_ID, TYPE,"
				+ " TREATMENTTYPE_ID, SYSTEMUSER_ID, TIMESTAMP) select ORSCARTLOAD_SEQ.nextval, UNIQUEITEM_ID, ?, ?, ?, ?, ?, ?, ?, ?, ?, CURRENT_TIMESTAMP from UNIQUEITEM"
				+ " where IDCODE >= ? and IDCODE <= ?", cartID, cartVolume, loadEmployeeID, assembleEmployeeID, loadTimestamp, stayID > 0 ? Long.valueOf(stayID) : null, type,
				treatmentTypeID > 0 ? Long.valueOf(treatmentTypeID) : null, getSysUserID(), firstIDCode, lastIDCode);
	}
}
