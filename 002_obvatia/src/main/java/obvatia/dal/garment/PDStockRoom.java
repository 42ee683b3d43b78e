/*
 * Reads and writes stock rooms, their location types, labels and out-of-stock actions, and works
 * out stock quantities in SQL from the grade reservations and their quantities per location. The
 * base class drives insert, update, delete and load through the SQL strings set in the
 * constructor, calling back into loadInfo, create and store. Most finders build a condition with
 * its bound values in placeholder order and pass it to a private query helper that maps the rows.
 * New labels and out-of-stock actions are handed out flagged 'I', so that updateStockLabels and
 * updateStockroomOOSActions insert them when they come back. A stock room's purchase requisition
 * generation stays with one workstation from getPRGenLockingWorkstation until
 * releaseStockRoomForPRGeneration clears it.
 */
package obvatia.dal.garment;

import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.garment.LabelLayout;
import obvatia.bl.garment.LocationType;
import obvatia.bl.garment.OOSAction;
import obvatia.bl.garment.OOSRestriction;
import obvatia.bl.garment.ProductPerStock;
import obvatia.bl.garment.ProductSizeQuality;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.StockDefinitionPerItem;
import obvatia.bl.garment.StockLabels;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.StockValueDTO;
import obvatia.bl.garment.StockroomOOSActions;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.Supplier;
import obvatia.bl.product.SupplierProduct;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.product.IPDSupplier;
import obvatia.dal.product.IPDSupplierProduct;
import obvatia.dto.plant.DTOBusinessUnit;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * The stock rooms (STOCKROOM) and the stock they hold: the stock definitions per product, size and
 * owner (STOCKDEFINITIONPERITEM), their reservations per quality grade (STOCKRESERVATIONPERGRADE) and
 * the quantities per location (STOCKQUANTITY).
 */
@Repository
public class PDStockRoom extends PersistenceDelegate<StockRoom> implements IPDStockRoom {

	/**
	 * Binds one value, the business unit's id. The stock rooms it services are those with a row in
	 * STOCKROOMSERVICINGBU, which is a separate link from MANAGEDBYBU_ID on the stock room itself.
	 */
	private static final String SERVICED_BY_BU = "STOCKROOM_ID in (select STOCKROOM_ID from STOCKROOMSERVICINGBU where BUSINESSUNIT_ID = ?)";
	/**
	 * Binds one value, a user profile id. A stock room qualifies when any business unit linked to
	 * that user's group services it, so a user whose group has several business units sees the
	 * stock rooms of all of them.
	 */
	private static final String SERVICED_BY_USER_GROUP = "STOCKROOM_ID in (select SB.STOCKROOM_ID from STOCKROOMSERVICINGBU SB, BUSINESSUNITPERUSERGROUP BG, SYSUSERPROFILE U"
			+ " where BG.BUSINESSUNIT_ID = SB.BUSINESSUNIT_ID and BG.USERGROUP_ID = U.USERGROUP_ID and U.SYSUSERPROFILE_ID = ?)";
	/** The grades of new or of used items (NEWGARMENT) and of defect items or not (DEFECTITEM), both bound. */
	private static final String GRADE_OF_KIND = " in (select QUALITYGRADE_ID from QUALITYGRADE where NEWGARMENT = ? and DEFECTITEM = ?)";
	/**
	 * The column order here is the order read takes the columns in (1 id to 6 timestamp). A column
	 * added here must be added to read at the same index, because every finder that maps rows with
	 * read selects through this string.
	 */
	private static final String SELECT = "select STOCKROOM_ID, CODE, MANAGEDBYBU_ID, FIXEDSTOCKROOM, SYSTEMUSER_ID, TIMESTAMP from STOCKROOM";

	/**
	 * The SQL strings set here are fields of the base class. CREATE and STORE have their
	 * placeholders in the order createOrStore binds them: the id first on insert, and last, for
	 * the where clause, on update.
	 */
	public PDStockRoom() {
		CREATE = "insert into STOCKROOM (STOCKROOM_ID, CODE, MANAGEDBYBU_ID, FIXEDSTOCKROOM, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(6) + ")";
		STORE = "update STOCKROOM set CODE = ?, MANAGEDBYBU_ID = ?, FIXEDSTOCKROOM = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where STOCKROOM_ID = ?";
		REMOVE = "delete from STOCKROOM where STOCKROOM_ID = ?";
		LOAD = SELECT + " where STOCKROOM_ID = ?";
		// Locks the stock room row for the rest of the transaction and reads the user and time of
		// its last change.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from STOCKROOM where STOCKROOM_ID = ? for update";
	}

	/**
	 * Fills po from a row of SELECT and returns the same object, so callers can write read(rs, new
	 * StockRoom()) in one step.
	 */
	private static StockRoom read(ResultSet rs, StockRoom po) throws SQLException {
		po.setID(rs.getLong(1));
		po.setCode(rs.getString(2));
		// getLong gives 0 for a SQL NULL, so wasNull is checked right after it to tell no managing
		// business unit (null) from an id.
		long managedByBUID = rs.getLong(3);
		po.setManagedByBU(rs.wasNull() ? null : new BusinessUnit(managedByBUID));
		// Only "Y" means fixed; "N", any other value and NULL all give false.
		po.setFixedStockroom("Y".equals(rs.getString(4)));
		po.setSystemUserID(rs.getLong(5));
		po.setTimestamp(rs.getTimestamp(6));
		return po;
	}

	/**
	 * Called with a statement prepared from LOAD; binds the id of po and fills po from the single
	 * row.
	 */
	@Override
	public void loadInfo(PreparedStatement stmt, StockRoom po) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, po.getID());
			rs = stmt.executeQuery();
			// No row means the id is unknown. The SQLException carries the NO_DATA_FOUND code for
			// ExceptionHandlerServer, so po is never left half filled.
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, po);
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Binds either CREATE (createOperation true) or STORE; because both share the order of the
	 * written columns, one method serves both. Returns the new id on create and 0 on store.
	 */
	private long createOrStore(PreparedStatement stmt, StockRoom po, long sysUserID, boolean createOperation) throws Exception {
		long id = 0;
		int index = 1;
		if (createOperation) {
			// An id already set (above 0) is kept, so a caller can insert with an id of its own.
			// Otherwise the next id of the STOCKROOM table is taken on the transaction's
			// connection. The id is written back into po so the caller's object matches the row.
			id = po.getID() > 0 ? po.getID() : getTableNextID(Transaction.getConnection(), "STOCKROOM");
			po.setID(id);
			stmt.setLong(index++, id);
		}
		stmt.setString(index++, po.getCode());
		// Without a managing business unit the column is set to NULL, which read turns back into
		// null.
		if (po.getManagedByBU() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, po.getManagedByBU().getID());
		}
		stmt.setString(index++, po.isFixedStockroom() ? "Y" : "N");
		// The user and time of this change are always overwritten, whatever po holds; the
		// timestamp is the server's clock at binding.
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		// STORE's last placeholder is the where clause's STOCKROOM_ID, so on update the id is
		// bound after the timestamp, at index 6.
		if (!createOperation) {
			stmt.setLong(index++, po.getID());
		}
		// An update that touches no row means the stock room is gone, and it is reported as
		// NO_DATA_FOUND. An insert is not checked this way.
		if (stmt.executeUpdate() == 0 && !createOperation) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		return id;
	}

	@Override
	public long create(PreparedStatement stmt, StockRoom po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, StockRoom po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}

	/**
	 * Criteria that give no where clause return every stock room, by code.
	 */
	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		ArrayList stockRooms = new ArrayList();
		String where = getSQLWhere(sc);
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The criteria's placeholders are the only ones in this statement, so they are bound
			// from the first index.
			stmt = Transaction.getConnection().prepareStatement(SELECT + (where == null ? "" : " where " + where) + " order by CODE");
			if (where != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				stockRooms.add(read(rs, new StockRoom()));
			}
		} catch (Exception e) {
			// When the handler returns instead of throwing, whatever was read so far is returned.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return stockRooms;
	}

	/**
	 * The quantity in stock of a product, size and quality grade in a stock room, laundry owned and
	 * customer owned together: the unique items on its locations (unless only the non-unique ones are
	 * asked) and the non-unique quantity, kept per location or on the grade reservation.
	 */
	@Override
	public long getActualStock(long stockRoomID, long productID, long sizeDefinitionID, long qualityGradeID, boolean storeNonUniquePerLocation, boolean onlyNotUnique) throws ServerArchipelException {
		// Builds the sum over one STOCKQUANTITY row. With storeNonUniquePerLocation and not
		// onlyNotUnique it is "sq.QTYUNIQUE + sq.QTYUNIQUEWITHMODIFICATIONS + sq.QTYNONUNIQUE".
		// With storeNonUniquePerLocation and onlyNotUnique it is "sq.QTYNONUNIQUE". Without
		// storeNonUniquePerLocation and not onlyNotUnique it is the two unique columns alone.
		String perLocation = (onlyNotUnique ? "" : "sq.QTYUNIQUE + sq.QTYUNIQUEWITHMODIFICATIONS" + (storeNonUniquePerLocation ? " + " : ""))
				+ (storeNonUniquePerLocation ? "sq.QTYNONUNIQUE" : "");
		// Correlated on srg, so it adds up the locations of one grade reservation; it is NULL when
		// the reservation has no locations.
		String onLocations = "(select sum(" + perLocation + ") from STOCKQUANTITY sq where sq.STOCKRESERVATIONPERGRADE_ID = srg.STOCKRESERVATIONPERGRADE_ID)";
		ArrayList<Object> values = new ArrayList<Object>();
		// When the non-unique quantity is kept per location, it and the unique items all come from
		// the locations. Otherwise the reservation's own QTYNONUNIQUE is the base, and the
		// locations' unique items are added unless only non-unique ones are asked. onlyIf runs
		// before the four ids are added, so anything it puts in values comes ahead of them, as its
		// placeholder does in the SQL.
		String sql = "select sum(" + (storeNonUniquePerLocation ? onLocations : "srg.QTYNONUNIQUE" + onlyIf(!onlyNotUnique, " + coalesce(" + onLocations + ", ?)", values, 0)) + ")"
				+ " from STOCKRESERVATIONPERGRADE srg, STOCKDEFINITIONPERITEM sdi"
				+ " where sdi.STOCKDEFINITIONPERITEM_ID = srg.STOCKDEFINITIONPERITEM_ID and sdi.STOCKROOM_ID = ?"
				+ " and sdi.PRODUCT_ID = ? and sdi.SIZEDEFINITION_ID = ? and srg.QUALITYGRADE_ID = ?";
		values.addAll(Arrays.asList(stockRoomID, productID, sizeDefinitionID, qualityGradeID));
		Object total = selectValue(sql, values.toArray());
		// A sum over no rows is NULL, so a product, size or grade the stock room has no
		// reservation of gives 0.
		return total == null ? 0 : ((Number) total).longValue();
	}

	/** The stock type of the location (Y own, N related, empty general) followed by its customer's id. */
	@Override
	public String getStockType(long stockRoomLocationID) throws ServerArchipelException {
		// No location row gives null, and so "".
		Object stockType = selectValue("select STOCKTYPE || CUSTOMER_ID from STOCKROOMLOCATION where STOCKROOMLOCATION_ID = ?", stockRoomLocationID);
		return stockType == null ? "" : stockType.toString();
	}

	@Override
	public String getStockroomPassword(long stockRoomID) throws ServerArchipelException {
		Object password = selectValue("select PASSWORD from STOCKROOM where STOCKROOM_ID = ?", stockRoomID);
		return password == null ? null : password.toString();
	}

	@Override
	public long getPlantForStockroom(long stockRoomID) throws ServerArchipelException {
		Object plantID = selectValue("select PLANT_ID from STOCKROOM where STOCKROOM_ID = ?", stockRoomID);
		// -1 stands for an unknown stock room or one without a plant.
		return plantID == null ? -1 : ((Number) plantID).longValue();
	}

	/** The stock rooms that the business unit manages, by code. */
	@Override
	public ArrayList getAllStockRoomsManagedByBU(BusinessUnit businessUnit) throws ServerArchipelException {
		// Unlike stockRooms, this list is sorted by code alone, not by priority.
		ArrayList result = new ArrayList();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(SELECT + " where MANAGEDBYBU_ID = ? order by CODE");
			stmt.setLong(1, businessUnit.getID());
			rs = stmt.executeQuery();
			while (rs.next()) {
				result.add(read(rs, new StockRoom()));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	@Override
	public boolean isBUServicingStockroom(long stockRoomID, Long businessUnitID) throws ServerArchipelException {
		// Unboxes the id, so a null businessUnitID throws NullPointerException here.
		return isBUServicingStockroom(stockRoomID, businessUnitID.longValue());
	}

	/** Whether the business unit services or manages the stock room. */
	@Override
	public boolean isBUServicingStockroom(long stockRoomID, long businessUnitID) throws ServerArchipelException {
		// The business unit's id is bound twice, once in SERVICED_BY_BU's subquery and once for
		// MANAGEDBYBU_ID. The stock room id narrows the query to one row, so any non-null result
		// means a match.
		return selectValue("select 1 from STOCKROOM where STOCKROOM_ID = ? and (" + SERVICED_BY_BU + " or MANAGEDBYBU_ID = ?)", stockRoomID, businessUnitID, businessUnitID) != null;
	}

	/** Whether the stock room's location type may go: none of the stock room's locations is of it. */
	@Override
	public boolean canDeleteStockRoomLocationType(long stockRoomID, long locationTypeID) throws ServerArchipelException {
		return selectLong("select count(*) from STOCKROOMLOCATION where STOCKROOM_ID = ? and LOCATIONTYPE_ID = ?", 0L, stockRoomID, locationTypeID) == 0;
	}

	/** The number of the stock room's stock definitions that take the supplier as their default supplier: 0 when it may go. */
	@Override
	public int canDeleteStockRoomSupplier(long stockRoomID, long supplierID) throws ServerArchipelException {
		return (int) selectLong("select count(*) from STOCKDEFINITIONPERITEM where STOCKROOM_ID = ? and DEFAULTSUPPLIER_ID = ?", 0L, stockRoomID, supplierID);
	}

	/**
	 * The average purchase price of the reservation's stock: that of the last valuation (STOCKVALUEAVGPP) of its stock
	 * room, product, size, grade and owner; 0 before any.
	 */
	@Override
	public double determineCurrentAveragePurchasePrice(long srpgId) throws ServerArchipelException {
		// Ownership must match exactly: the CUSTOMEROWNED flag and the customer, with a null
		// customer on both sides counted as a match explicitly, since NULL = NULL is not true in
		// SQL. The sort puts the newest transaction date first, and the higher id first among
		// equal dates, so the last valuation is on the first row.
		Object price = selectValue("select V.AVGPURCHASEPRICE from STOCKVALUEAVGPP V, STOCKRESERVATIONPERGRADE SRG, STOCKDEFINITIONPERITEM SDI where SRG.STOCKRESERVATIONPERGRADE_ID = ?"
				+ " and SDI.STOCKDEFINITIONPERITEM_ID = SRG.STOCKDEFINITIONPERITEM_ID and V.STOCKROOM_ID = SDI.STOCKROOM_ID and V.PRODUCT_ID = SDI.PRODUCT_ID"
				+ " and V.SIZEDEFINITION_ID = SDI.SIZEDEFINITION_ID and V.QUALITYGRADE_ID = SRG.QUALITYGRADE_ID and V.CUSTOMEROWNED = SDI.CUSTOMEROWNED"
				+ " and (V.CUSTOMER_ID = SDI.CUSTOMER_ID or V.CUSTOMER_ID is null and SDI.CUSTOMER_ID is null) order by V.TRANSACTIONDATE desc, V.STOCKVALUEAVGPP_ID desc", srpgId);
		// No valuation row gives null, and so a price of 0.
		return price == null ? 0 : ((Number) price).doubleValue();
	}

	/** Whether the stock room holds stock of a grade that is not new (used or defect). */
	@Override
	public boolean existDefectItemsInStock(long stockRoomID) throws ServerArchipelException {
		// Bound in order: NEWGARMENT "N" (any grade that is not new), the stock room, and 0 twice
		// for the two "greater than" tests. A reservation counts when it holds non-unique pieces
		// itself or when any of its locations holds a piece of any kind; a reservation whose
		// quantities are all 0 does not.
		return selectLong("select count(*) from STOCKDEFINITIONPERITEM SDI, STOCKRESERVATIONPERGRADE SRG, QUALITYGRADE QG where SRG.STOCKDEFINITIONPERITEM_ID = SDI.STOCKDEFINITIONPERITEM_ID"
				+ " and QG.QUALITYGRADE_ID = SRG.QUALITYGRADE_ID and QG.NEWGARMENT = ? and SDI.STOCKROOM_ID = ? and (SRG.QTYNONUNIQUE > ? or exists (select 1 from STOCKQUANTITY SQ"
				+ " where SQ.STOCKRESERVATIONPERGRADE_ID = SRG.STOCKRESERVATIONPERGRADE_ID and SQ.QTYUNIQUE + SQ.QTYUNIQUEWITHMODIFICATIONS + SQ.QTYNONUNIQUE > ?))", 0L, "N", stockRoomID, 0, 0) > 0;
	}

	/** The stock room gets a label (of the new or of the used grade) of each label layout it has none of yet, printed by no dialog. */
	@Override
	public void fillTable(boolean isNew, long stockRoomId) throws ServerArchipelException {
		// One insert ... select: each LABELLAYOUT not yet linked for this stock room and grade
		// kind gives a row, with the next STOCKLABELS_SEQ value as id and AUTOPRINT "N".
		// DIALOGCODE is not in the column list. The grade flag is bound twice, for the new row and
		// for the not-in subquery, so a second call adds nothing.
		update("insert into STOCKLABELS (STOCKLABELS_ID, STOCKROOM_ID, LABELLAYOUT_ID, NEWGRADE, AUTOPRINT, SYSTEMUSER_ID, TIMESTAMP) select STOCKLABELS_SEQ.nextval, ?,"
				+ " LABELLAYOUT_ID, ?, ?, ?, ? from LABELLAYOUT where LABELLAYOUT_ID not in (select LABELLAYOUT_ID from STOCKLABELS where STOCKROOM_ID = ? and NEWGRADE = ?)",
				stockRoomId, isNew ? "Y" : "N", "N", getSysUserID(), new Timestamp(System.currentTimeMillis()), stockRoomId, isNew ? "Y" : "N");
	}

	/** The pieces of the owner's product (laundry stock: customer -1) on the location. */
	@Override
	public long getActualStockPerStandardLocation(long stockRoomLocationID, long productID, boolean customerOwned, long customerID) throws ServerArchipelException {
		// The first three values match the location, product and CUSTOMEROWNED placeholders.
		// idCondition is given values after them, as its customer condition comes last in the SQL.
		ArrayList<Object> values = new ArrayList<Object>(Arrays.asList(stockRoomLocationID, productID, customerOwned ? "Y" : "N"));
		String ofCustomer = idCondition("SDI.CUSTOMER_ID", customerID, -1, values);
		// No size or grade condition applies, so every size and grade of the product on the
		// location is added together.
		return selectLong("select sum(SQ.QTYUNIQUE + SQ.QTYUNIQUEWITHMODIFICATIONS + SQ.QTYNONUNIQUE) from STOCKQUANTITY SQ, STOCKRESERVATIONPERGRADE SRG, STOCKDEFINITIONPERITEM SDI"
				+ " where SRG.STOCKRESERVATIONPERGRADE_ID = SQ.STOCKRESERVATIONPERGRADE_ID and SDI.STOCKDEFINITIONPERITEM_ID = SRG.STOCKDEFINITIONPERITEM_ID"
				+ " and SQ.STOCKROOMLOCATION_ID = ? and SDI.PRODUCT_ID = ? and SDI.CUSTOMEROWNED = ? and " + ofCustomer, 0L, values.toArray());
	}

	/** The stock room's location types whose locations are overflow locations picked from, or those whose are not. */
	@Override
	public ArrayList getAllLocationTypesPerStockroom(long stockRoomID, boolean locationOverflowPick) throws ServerArchipelException {
		// OVERFLOWPICK is a Y/N column, so the flag is turned into "Y" or "N" to match it.
		return locationTypes("SLT.STOCKROOM_ID = ? and LT.OVERFLOWPICK = ?", stockRoomID, locationOverflowPick ? "Y" : "N");
	}

	/** The location types of the stock room, by code. */
	@Override
	public ArrayList getAllLocationTypesStockroom(long stockRoomID) throws ServerArchipelException {
		return locationTypes("SLT.STOCKROOM_ID = ?", stockRoomID);
	}

	/** The location types (LT) of stock rooms (SLT) that the condition gives, by code. */
	private ArrayList locationTypes(String condition, Object... values) throws ServerArchipelException {
		ArrayList types = new ArrayList();
		// Joined through STOCKROOMLOCATIONTYPE, so STOCKSTORE, the user and the timestamp belong
		// to the stock room's use of the type, not to the type itself. The column order is the one
		// locationType reads.
		for (Object[] row : queryRows("select LT.LOCATIONTYPE_ID, LT.CODE, LT.DESCRIPTION, LT.OVERFLOWPICK, LT.SERVICE, SLT.STOCKSTORE, SLT.SYSTEMUSER_ID, SLT.TIMESTAMP"
				+ " from LOCATIONTYPE LT join STOCKROOMLOCATIONTYPE SLT on SLT.LOCATIONTYPE_ID = LT.LOCATIONTYPE_ID where " + condition + " order by LT.CODE", values)) {
			types.add(locationType(row));
		}
		return types;
	}

	/**
	 * Maps a row in the column order of locationTypes' query: id, code, description, overflow
	 * pick, service, stock store, user, timestamp. getAvailableLocationTypesStockroom selects in
	 * the same order so it can share this mapping.
	 */
	private static LocationType locationType(Object[] row) {
		LocationType type = new LocationType(((Number) row[0]).longValue());
		type.setCode((String) row[1]);
		type.setDescription((String) row[2]);
		// Only "Y" gives true; NULL and any other value give false.
		type.setOverflowPick("Y".equals(row[3]));
		type.setService("Y".equals(row[4]));
		type.setStockStore("Y".equals(row[5]));
		// A NULL user gives 0 rather than failing on the cast.
		type.setSystemUserID(row[6] == null ? 0 : ((Number) row[6]).longValue());
		type.setTimestamp((Timestamp) row[7]);
		return type;
	}

	/**
	 * The products that the stock room keeps for the owner (laundry owned, for the related customer or none: -1; or
	 * owned by the customer), one stock definition each (its first size), that meet the criteria (on the columns of
	 * STOCKDEFINITIONPERITEM); all of them, or only those with stock.
	 */
	@Override
	public ArrayList getAllProductsPerStockRoom(long stockroomID, boolean laundryOwned, long customerRelatedID, SelectionCriteria sc, boolean allProducts) throws ServerArchipelException {
		// -1 as the product means every product, since stockDefinitions filters only for an id
		// above 0. onePerProduct true keeps the lowest STOCKDEFINITIONPERITEM_ID of each product.
		return stockDefinitions(stockroomID, laundryOwned, customerRelatedID, sc, -1, allProducts, true);
	}

	/** The restrictions of the out-of-stock action (OOSRESTRICTION): the stock room, product, size and grade of each. */
	@Override
	public ArrayList<OOSRestriction> getAllRestrictions(long oosActionID) throws ServerArchipelException {
		ArrayList<OOSRestriction> restrictions = new ArrayList<OOSRestriction>();
		// One row per restriction, in id order. Stock room, product, size and grade may each be
		// NULL, which becomes a null reference rather than an object with id 0.
		for (Object[] row : queryRows("select OOSRESTRICTION_ID, STOCKROOM_ID, PRODUCT_ID, SIZEDEFINITION_ID, QUALITYGRADE_ID, SYSTEMUSER_ID, TIMESTAMP from OOSRESTRICTION"
				+ " where OOSACTION_ID = ? order by OOSRESTRICTION_ID", oosActionID)) {
			OOSRestriction restriction = new OOSRestriction(((Number) row[0]).longValue());
			restriction.setOosAction(new OOSAction(oosActionID));
			restriction.setStockRoom(row[1] != null ? new StockRoom(((Number) row[1]).longValue()) : null);
			restriction.setProduct(row[2] != null ? new Product(((Number) row[2]).longValue()) : null);
			restriction.setSizeDefinition(row[3] != null ? new SizeDefinition(((Number) row[3]).longValue()) : null);
			restriction.setQualityGrade(row[4] != null ? new QualityGrade(((Number) row[4]).longValue()) : null);
			restriction.setSystemUserID(row[5] != null ? ((Number) row[5]).longValue() : 0);
			restriction.setTimestamp((Timestamp) row[6]);
			restrictions.add(restriction);
		}
		return restrictions;
	}

	/**
	 * The active sizes of a product that the stock room keeps, of which it has no stock definition yet, by size: each
	 * with the default supplier of the product's first stock definition there.
	 */
	@Override
	public List<ProductPerStock> getAllSizesNotInStockPerNewUsedDefSuppForExistingProduct(long productID, long stockroomID) throws ServerArchipelException {
		// The product's first stock definition in the stock room (lowest id) gives the default
		// supplier. -1L is passed as the value for no result, and a negative id leads to no
		// supplier below.
		long supplierID = selectLong("select DEFAULTSUPPLIER_ID from STOCKDEFINITIONPERITEM where STOCKROOM_ID = ? and PRODUCT_ID = ? order by STOCKDEFINITIONPERITEM_ID",
				-1L, stockroomID, productID);
		List<ProductPerStock> sizes = new ArrayList<ProductPerStock>();
		// ACTIVE is bound as the number 1. Sizes that already have a stock definition in this
		// stock room, for any owner, are left out. The order follows the product's size sequence,
		// with the size id breaking ties.
		for (Object sizeID : selectColumn("select PS.SIZEDEFINITION_ID from PRODUCTSIZE PS where PS.PRODUCT_ID = ? and PS.ACTIVE = ? and not exists (select 1 from STOCKDEFINITIONPERITEM SDI"
				+ " where SDI.STOCKROOM_ID = ? and SDI.PRODUCT_ID = PS.PRODUCT_ID and SDI.SIZEDEFINITION_ID = PS.SIZEDEFINITION_ID) order by PS.SEQUENCENUMBER, PS.SIZEDEFINITION_ID",
				productID, 1, stockroomID)) {
			ProductPerStock size = new ProductPerStock();
			size.setStockRoom(new StockRoom(stockroomID));
			size.setProduct(new Product(productID));
			size.setSizeDefinition(new SizeDefinition(((Number) sizeID).longValue()));
			// The same supplier, or none, is set on every size returned.
			size.setDefaultSupplier(supplierID < 0 ? null : new Supplier(supplierID));
			sizes.add(size);
		}
		return sizes;
	}

	/** The reservations per grade, new and used, of every size that the stock rooms keep of the stock definitions' products. */
	@Override
	public ArrayList getAllSizesPerStockPerNewUsedDefSupp(ArrayList stockDefinitionItems) throws ServerArchipelException {
		return getAllSizesPerStockRoom(stockDefinitionItems, true);
	}

	/**
	 * Every size that the stock rooms keep of the stock definitions' products for their owners: the stock definitions,
	 * or their reservations per grade when asked per grade; by product and size.
	 */
	@Override
	public ArrayList getAllSizesPerStockRoom(ArrayList stockDefinitionItems, boolean perGrade) throws ServerArchipelException {
		// Each given definition is filled by genericLoad first, because its stock room, ownership,
		// customer and product decide which sizes are looked up.
		ArrayList sizes = new ArrayList();
		for (Object item : stockDefinitionItems) {
			StockDefinitionPerItem definition = (StockDefinitionPerItem) item;
			genericLoad(definition);
			// Ownership is turned round for stockDefinitions: customer owned here means
			// laundryOwned false, and no customer gives -1. The call passes no criteria, keeps
			// definitions with or without stock, and keeps every size (onePerProduct false).
			for (Object size : stockDefinitions(definition.getStockRoom().getID(), !definition.isCustomerOwned(), definition.getCustomer() == null ? -1 : definition.getCustomer().getID(),
					null, definition.getProduct().getID(), true, false)) {
				if (perGrade) {
					// One query per size: its grade reservations are found by its stock definition
					// id through IPDStockReservationPerGrade.
					SelectionCriteria sc = new SelectionCriteria();
					sc.addCondition("SRG.STOCKDEFINITIONPERITEM_ID", SelectionCriteria.EQUAL, Long.valueOf(((StockDefinitionPerItem) size).getID()), SelectionCriteria.AND);
					sizes.addAll(Main.getBean(IPDStockReservationPerGrade.class).getCollection(sc));
				} else {
					sizes.add(size);
				}
			}
		}
		// Two given definitions of the same stock room, owner and product give the same sizes
		// twice; duplicates are kept.
		return sizes;
	}

	/** The stock room's labels of the new or of the used grade, by label layout. */
	@Override
	public ArrayList getAllStockLabels(boolean isNew, long stockRoomID) throws ServerArchipelException {
		return stockLabels("STOCKROOM_ID = ? and NEWGRADE = ?", stockRoomID, isNew ? "Y" : "N");
	}

	/** The stock labels (STOCKLABELS) that the condition gives, by label layout. */
	private ArrayList<StockLabels> stockLabels(String condition, Object... values) throws ServerArchipelException {
		ArrayList<StockLabels> labels = new ArrayList<StockLabels>();
		// Labels of the same layout are ordered by label id.
		for (Object[] row : queryRows("select STOCKLABELS_ID, STOCKROOM_ID, LABELLAYOUT_ID, NEWGRADE, DIALOGCODE, AUTOPRINT, SYSTEMUSER_ID, TIMESTAMP from STOCKLABELS where "
				+ condition + " order by LABELLAYOUT_ID, STOCKLABELS_ID", values)) {
			StockLabels label = new StockLabels(((Number) row[0]).longValue());
			label.setStockRoom(new StockRoom(((Number) row[1]).longValue()));
			// A NULL layout stays null. The stock room is always set, since the row's STOCKROOM_ID
			// is read unconditionally.
			label.setLabelLayout(row[2] == null ? null : new LabelLayout(((Number) row[2]).longValue()));
			label.setNewGrade("Y".equals(row[3]));
			label.setDialogCode((String) row[4]);
			label.setAutoPrint("Y".equals(row[5]));
			label.setSystemUserID(row[6] == null ? 0 : ((Number) row[6]).longValue());
			label.setTimestamp((Timestamp) row[7]);
			labels.add(label);
		}
		return labels;
	}

	/** The stock rooms that the business unit services and that meet the criteria, by priority; only the first when asked. */
	@Override
	public ArrayList getAllStockRoomsByPriorities(SelectionCriteria sc, BusinessUnit businessUnit, boolean justFirstRecord) throws ServerArchipelException {
		// The criteria's placeholders come after the business unit's id in the SQL, which is why
		// they are bound from index 2.
		String where = getSQLWhere(sc);
		ArrayList result = new ArrayList();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// PRIORITY comes before CODE in the sort, so the stock room with the lowest priority
			// number comes first.
			stmt = prepare(SELECT + " where " + SERVICED_BY_BU + (where == null ? "" : " and " + where) + " order by PRIORITY, CODE", businessUnit.getID());
			if (where != null) {
				doBindVariables(2, stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				result.add(read(rs, new StockRoom()));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// All rows are read and the list is cut afterwards. justFirstRecord on an empty result
		// gives an empty list.
		if (justFirstRecord && result.size() > 1) {
			result.subList(1, result.size()).clear();
		}
		return result;
	}

	/** The stock rooms of the plant. */
	@Override
	public ArrayList getAllStockRoomsLinkedToPlant(Plant plant, int typeOfMerchandise) throws ServerArchipelException {
		return stockRooms("PLANT_ID = ?", plant.getID());
	}

	/** The stock rooms of the user's group whose plant's code lies in the range. */
	@Override
	public ArrayList getAllStockRoomsLinkedToPlantAndUserForCombo(String fromPlant, String toPlant, long userID) throws ServerArchipelException {
		// Plant codes are compared as strings with both ends included: from "A" to "C" takes "B2"
		// but not "C1". Values are bound as user id, then from, then to.
		return stockRooms(SERVICED_BY_USER_GROUP + " and PLANT_ID in (select PLANT_ID from PLANT where CODE >= ? and CODE <= ?)", userID, fromPlant, toPlant);
	}

	/** The stock rooms that the business unit alone services. */
	@Override
	public ArrayList getAllStockRoomsServiceOneBUForCombo(BusinessUnit businessUnit) throws ServerArchipelException {
		// A stock room qualifies only when the lowest and the highest servicing business unit id
		// are both this one, that is when every servicing row is of it. One serviced by business
		// units 4 and 7 gives min 4 and max 7, so it qualifies for neither.
		return stockRooms("STOCKROOM_ID in (select STOCKROOM_ID from STOCKROOMSERVICINGBU group by STOCKROOM_ID having min(BUSINESSUNIT_ID) = ? and max(BUSINESSUNIT_ID) = ?)",
				businessUnit.getID(), businessUnit.getID());
	}

	/** The stock rooms that the business unit services. */
	@Override
	public ArrayList getAllStockRoomsServicedByBUForCombo(BusinessUnit businessUnit, boolean serviceEmblems, boolean fromWorkOrder) throws ServerArchipelException {
		return stockRooms(SERVICED_BY_BU, businessUnit.getID());
	}

	/** The stock rooms that the customer's business unit services and that hold a stock definition of the product. */
	@Override
	public ArrayList getAllStockRoomsServicedByBUForCustomerProduct(long customer_id, long product_id) throws ServerArchipelException {
		// For a customer without a default business unit the subquery is NULL, and "= NULL"
		// matches no row, so the list is empty.
		return stockRooms("STOCKROOM_ID in (select STOCKROOM_ID from STOCKROOMSERVICINGBU where BUSINESSUNIT_ID = (select DEFAULTBUSINESSUNIT_ID from CUSTOMER where CUSTOMER_ID = ?))"
				+ " and STOCKROOM_ID in (select STOCKROOM_ID from STOCKDEFINITIONPERITEM where PRODUCT_ID = ?)", customer_id, product_id);
	}

	/** The stock rooms that the business unit services or manages. */
	@Override
	public ArrayList getAllStockRoomsServicedByOrManagedByBU(long userID, BusinessUnit businessUnit) throws ServerArchipelException {
		// The id is bound twice, once for each side of the or.
		return stockRooms("(" + SERVICED_BY_BU + " or MANAGEDBYBU_ID = ?)", businessUnit.getID(), businessUnit.getID());
	}

	/** The stock rooms of the user's group other than the stock room. */
	@Override
	public ArrayList getAllStockRoomsServicedByUserGroupAndStockroomForCombo(long userID, long stockroomID) throws ServerArchipelException {
		// The values follow the placeholder order: the user id for SERVICED_BY_USER_GROUP first,
		// then the stock room that is left out.
		return stockRooms(SERVICED_BY_USER_GROUP + " and STOCKROOM_ID <> ?", userID, stockroomID);
	}

	/** The stock rooms that a business unit of the user's group services. */
	@Override
	public ArrayList getAllStockRoomsServicedByUserGroupForCombo(long userID) throws ServerArchipelException {
		return stockRooms(SERVICED_BY_USER_GROUP, userID);
	}

	/** The stock rooms that the business unit services, when it is one of the user's group. */
	@Override
	public ArrayList getAllStockRoomsServicedByUserGroupForCombo(long userID, BusinessUnit businessUnit) throws ServerArchipelException {
		// Both fragments must hold: the user id binds the first and the business unit id the
		// second.
		return stockRooms(SERVICED_BY_USER_GROUP + " and " + SERVICED_BY_BU, userID, businessUnit.getID());
	}

	/** The stock rooms of the plant. */
	@Override
	public ArrayList getAllStockRoomsTOM(int typeOfMerchandise, long plantID) throws ServerArchipelException {
		return stockRooms("PLANT_ID = ?", plantID);
	}

	/** The out-of-stock actions of the stock room (STOCKROOMOOSACTION), by action. */
	@Override
	public ArrayList<StockroomOOSActions> getAllStockroomOOSActions(long stockRoomID) throws ServerArchipelException {
		return stockroomOOSActions(null, stockRoomID);
	}

	/** The out-of-stock actions of the stock room that are no advanced purchasing. */
	@Override
	public ArrayList<StockroomOOSActions> getAllStockroomOOSActionsWithoutAdvancedPurchasing(long stockRoomID) throws ServerArchipelException {
		// The flag is bound after the stock room id, because stockroomOOSActions places the
		// condition after SA.STOCKROOM_ID.
		return stockroomOOSActions("A.ISADVANCEDPURCHASING = ?", stockRoomID, "N");
	}

	/** The out-of-stock actions (A) of the stock room that the condition (none: all) gives, its value bound, by action. */
	private ArrayList<StockroomOOSActions> stockroomOOSActions(String condition, long stockRoomID, Object... values) throws ServerArchipelException {
		// The stock room id always comes first, and the condition's values follow it, matching
		// where the condition sits in the SQL.
		ArrayList<StockroomOOSActions> actions = new ArrayList<StockroomOOSActions>();
		ArrayList<Object> bound = new ArrayList<Object>();
		bound.add(stockRoomID);
		bound.addAll(Arrays.asList(values));
		for (Object[] row : queryRows("select SA.STOCKROOMOOSACTION_ID, SA.OOSACTION_ID, SA.SYSTEMUSER_ID, SA.TIMESTAMP from STOCKROOMOOSACTION SA, OOSACTION A"
				+ " where A.OOSACTION_ID = SA.OOSACTION_ID and SA.STOCKROOM_ID = ?" + (condition != null ? " and " + condition : "") + " order by SA.OOSACTION_ID",
				bound.toArray())) {
			StockroomOOSActions action = new StockroomOOSActions(((Number) row[0]).longValue());
			// Every action gets a new StockRoom carrying only the id asked for.
			action.setStockRoom(new StockRoom(stockRoomID));
			action.setOosAction(new OOSAction(((Number) row[1]).longValue()));
			action.setSystemUserID(row[2] == null ? 0 : ((Number) row[2]).longValue());
			action.setTimestamp((Timestamp) row[3]);
			actions.add(action);
		}
		return actions;
	}

	/** The suppliers of the stock room (STOCKROOMSUPPLIER), by name. */
	@Override
	public ArrayList getAllSuppliers(long stockRoomID) throws ServerArchipelException {
		// Delegates to IPDSupplier.getSupplierForCombo with false as its second argument.
		return Main.getBean(IPDSupplier.class).getSupplierForCombo(stockRoomID, false);
	}

	/**
	 * The non-unique quantity reserved for work orders of the product, size and grade in the stock room, of the
	 * customer's related stock (laundry stock: -1), when the grade is of new or used and of defect items or not as asked.
	 */
	@Override
	public long getAllocations(long stockRoomID, long customerRelatedID, long productID, long sizeID, long qualityGradeID, boolean newItem, boolean unique, boolean defectItem) throws ServerArchipelException {
		// The order follows the placeholders: stock room, product, size, grade, then NEWGARMENT
		// and DEFECTITEM for GRADE_OF_KIND. idCondition's values come last, like its condition in
		// the SQL.
		ArrayList<Object> values = new ArrayList<Object>(Arrays.asList(stockRoomID, productID, sizeID, qualityGradeID, newItem ? "Y" : "N", defectItem ? "Y" : "N"));
		String ofCustomer = idCondition("SDI.CUSTOMER_ID", customerRelatedID, -1, values);
		// The grade must be the one asked and also of the kind asked, so a grade of another kind
		// gives 0 rather than its reservations.
		return selectLong("select sum(SRG.QTYNONUNIQUERESERVED) from STOCKRESERVATIONPERGRADE SRG, STOCKDEFINITIONPERITEM SDI where SDI.STOCKDEFINITIONPERITEM_ID = SRG.STOCKDEFINITIONPERITEM_ID"
				+ " and SDI.STOCKROOM_ID = ? and SDI.PRODUCT_ID = ? and SDI.SIZEDEFINITION_ID = ? and SRG.QUALITYGRADE_ID = ? and SRG.QUALITYGRADE_ID" + GRADE_OF_KIND
				+ " and " + ofCustomer, 0L, values.toArray());
	}

	/** The stock room's labels that the dialog prints on its own. */
	@Override
	public ArrayList<StockLabels> getAutoPrintPerStockroom(long stockroomID, String dialogCode) throws ServerArchipelException {
		return stockLabels("STOCKROOM_ID = ? and DIALOGCODE = ? and AUTOPRINT = ?", stockroomID, dialogCode, "Y");
	}

	/** The location types that the stock room has not yet, by code. */
	@Override
	public ArrayList getAvailableLocationTypesStockroom(long stockRoomID) throws ServerArchipelException {
		ArrayList types = new ArrayList();
		// "N" is bound as the sixth column, in the place of STOCKSTORE, so these types come out as
		// not storing stock. The stock room id binds the not-in subquery, and the row layout is
		// the one locationType reads.
		for (Object[] row : queryRows("select LOCATIONTYPE_ID, CODE, DESCRIPTION, OVERFLOWPICK, SERVICE, ?, SYSTEMUSER_ID, TIMESTAMP from LOCATIONTYPE"
				+ " where LOCATIONTYPE_ID not in (select LOCATIONTYPE_ID from STOCKROOMLOCATIONTYPE where STOCKROOM_ID = ?) order by CODE", "N", stockRoomID)) {
			types.add(locationType(row));
		}
		return types;
	}

	/** As with a business unit id of the long type. */
	@Override
	public StockRoom getDefaultStockroomForPLPC(long customer, long productID, long sizeID, long finishingMethodID, long reasonCodeID, boolean checkExistingPLPC, int businessUnitID) throws ServerArchipelException {
		// The int is widened to long; the other values are passed on unchanged.
		return getDefaultStockroomForPLPC(customer, productID, sizeID, finishingMethodID, reasonCodeID, checkExistingPLPC, (long) businessUnitID);
	}

	/**
	 * The stock room that the customer's product is delivered from: of those the business unit (without one, the
	 * customer's) services, the first by priority that holds the product in the size, else the first; null when none, or
	 * when the existing product list is checked and the customer has no active line of the product.
	 */
	@Override
	public StockRoom getDefaultStockroomForPLPC(long customer, long productID, long sizeID, long finishingMethodID, long reasonCodeID, boolean checkExistingPLPC, long businessUnitID) throws ServerArchipelException {
		// A product list line counts when it has no end date or ends today or later
		// (CURRENT_DATE).
		if (checkExistingPLPC && selectLong("select count(*) from PRODUCTLISTPERCUSTOMER where CUSTOMER_ID = ? and PRODUCT_ID = ? and (DATEINACTIVE is null or DATEINACTIVE >= CURRENT_DATE)",
				0L, customer, productID) == 0) {
			return null;
		}
		// A business unit id of 0 or less means none was given, so the customer's default business
		// unit is used. -1L is passed for a customer without one.
		long buID = businessUnitID > 0 ? businessUnitID : selectLong("select DEFAULTBUSINESSUNIT_ID from CUSTOMER where CUSTOMER_ID = ?", -1L, customer);
		// First choice: stock rooms the business unit services that have a stock definition of the
		// product in that size, for any owner or grade.
		ArrayList holding = stockRooms(SERVICED_BY_BU + " and STOCKROOM_ID in (select STOCKROOM_ID from STOCKDEFINITIONPERITEM where PRODUCT_ID = ? and SIZEDEFINITION_ID = ?)",
				buID, productID, sizeID);
		// Without such a stock room, any stock room the business unit services will do. Both lists
		// come from stockRooms, so get(0) is the first by priority, then by code.
		ArrayList serviced = holding.isEmpty() ? stockRooms(SERVICED_BY_BU, buID) : holding;
		return serviced.isEmpty() ? null : (StockRoom) serviced.get(0);
	}

	/** The stock room that a returned emblem goes to: the first by priority that keeps the product in the size and grade; null when none does. */
	@Override
	public StockRoom getDefaultStockroomForReturnEmblem(long productID, long sizeID, long qualitygradeID) throws ServerArchipelException {
		// Not narrowed to a business unit: every stock room with a reservation of the grade for
		// the product and size is a candidate, first by priority, then by code.
		ArrayList result = stockRooms("STOCKROOM_ID in (select SDI.STOCKROOM_ID from STOCKDEFINITIONPERITEM SDI, STOCKRESERVATIONPERGRADE SRG where SRG.STOCKDEFINITIONPERITEM_ID = SDI.STOCKDEFINITIONPERITEM_ID"
				+ " and SDI.PRODUCT_ID = ? and SDI.SIZEDEFINITION_ID = ? and SRG.QUALITYGRADE_ID = ?)", productID, sizeID, qualitygradeID);
		return result.isEmpty() ? null : (StockRoom) result.get(0);
	}

	/** A new label (to be added) of the new or of the used grade for each label layout that the stock room has none of yet. */
	@Override
	public ArrayList getEmptyStockLabels(boolean isNew, long stockroomID) throws ServerArchipelException {
		ArrayList labels = new ArrayList();
		// Layouts already linked for this stock room and grade kind are left out, so the list
		// holds exactly what fillTable would add.
		for (Object id : selectColumn("select LABELLAYOUT_ID from LABELLAYOUT where LABELLAYOUT_ID not in (select LABELLAYOUT_ID from STOCKLABELS where STOCKROOM_ID = ? and NEWGRADE = ?)"
				+ " order by LABELLAYOUT_ID", stockroomID, isNew ? "Y" : "N")) {
			StockLabels label = new StockLabels();
			label.setStockRoom(new StockRoom(stockroomID));
			label.setLabelLayout(new LabelLayout(((Number) id).longValue()));
			label.setNewGrade(isNew);
			// The 'I' flag makes updateStockLabels insert the label, which has no id until then.
			label.setDbFlag('I');
			labels.add(label);
		}
		return labels;
	}

	/** A new out-of-stock action of the stock room (to be added) for each action that it has not yet. */
	@Override
	public ArrayList getEmptyStockroomOOSActions(long stockRoomID) throws ServerArchipelException {
		ArrayList actions = new ArrayList();
		for (Object id : selectColumn("select OOSACTION_ID from OOSACTION where OOSACTION_ID not in (select OOSACTION_ID from STOCKROOMOOSACTION where STOCKROOM_ID = ?)"
				+ " order by OOSACTION_ID", stockRoomID)) {
			StockroomOOSActions action = new StockroomOOSActions();
			action.setStockRoom(new StockRoom(stockRoomID));
			action.setOosAction(new OOSAction(((Number) id).longValue()));
			// The 'I' flag makes updateStockroomOOSActions insert the action.
			action.setDbFlag('I');
			actions.add(action);
		}
		return actions;
	}

	/** The location type of the stock room; null when the stock room has it not. */
	@Override
	public PersistentObject getLocationTypeStockroom(long stockroomID, long locationtypeID) throws ServerArchipelException {
		// The same query as getAllLocationTypesStockroom, with the type added to the condition;
		// the first row is taken.
		ArrayList types = locationTypes("SLT.STOCKROOM_ID = ? and SLT.LOCATIONTYPE_ID = ?", stockroomID, locationtypeID);
		return types.isEmpty() ? null : (PersistentObject) types.get(0);
	}

	/** The business unit that manages the stock room; null when none does. */
	@Override
	public DTOBusinessUnit getManagedByBUForStockRoom(long stockroomID) throws ServerArchipelException {
		// The inner join leaves out a stock room with no MANAGEDBYBU_ID, so there is no row and
		// the result is null.
		ArrayList<Object[]> rows = queryRows("select BU.BUSINESSUNIT_ID, BU.CODE, BU.DESCRIPTION from BUSINESSUNIT BU, STOCKROOM S where BU.BUSINESSUNIT_ID = S.MANAGEDBYBU_ID"
				+ " and S.STOCKROOM_ID = ?", stockroomID);
		return rows.isEmpty() ? null : new DTOBusinessUnit(((Number) rows.get(0)[0]).longValue(), (String) rows.get(0)[1], (String) rows.get(0)[2]);
	}

	/**
	 * The workstation that generates the stock room's purchase requisitions: the one that holds it
	 * (PRGENWORKSTATION_ID), or else the workstation asking, which takes it from now on.
	 */
	@Override
	public Workstation getPRGenLockingWorkstation(long stockRoomID, long workstationID) throws ServerArchipelException {
		// The update takes only a stock room that no workstation holds (PRGENWORKSTATION_ID null).
		// When one already holds it, nothing changes. releaseStockRoomForPRGeneration clears the
		// column again.
		update("update STOCKROOM set PRGENWORKSTATION_ID = ? where STOCKROOM_ID = ? and PRGENWORKSTATION_ID is null", workstationID, stockRoomID);
		// Reads the holder after the update. workstationID stands before stockRoomID, in the place
		// the other calls use for the value of no result; only stockRoomID is bound.
		return new Workstation(selectLong("select PRGENWORKSTATION_ID from STOCKROOM where STOCKROOM_ID = ?", workstationID, stockRoomID));
	}

	@Override
	/**
	 * What is picked from the stock room's stock of the product, size and grade (laundry owned, or owned by the customer)
	 * on pick lists not yet processed: for work order lines of unique items (unique not 0) or of non-unique ones (0),
	 * when the grade is of new or used and of defect items or not as asked.
	 */
	public long getPicked(long stockRoomID, long customerID, long productID, long sizeDefinitionID, long qualityGradeID, boolean isNewGarment, int unique, boolean defectItem) throws ServerArchipelException {
		// Bound in placeholder order: ISPROCESSED "N", then stock room, product, size and grade.
		// Next come CODEUNIQUELY ("Y" when unique is not 0, "N" for 0) and CUSTOMEROWNED ("N" for
		// customer -1, "Y" otherwise). Last come NEWGARMENT and DEFECTITEM for GRADE_OF_KIND, and
		// the customer's condition follows all of them.
		ArrayList<Object> values = new ArrayList<Object>(Arrays.asList("N", stockRoomID, productID, sizeDefinitionID, qualityGradeID, unique == 0 ? "N" : "Y", customerID == -1 ? "N" : "Y",
				isNewGarment ? "Y" : "N", defectItem ? "Y" : "N"));
		String ofCustomer = idCondition("SDI.CUSTOMER_ID", customerID, -1, values);
		// Each picked row is joined to its stock location quantity, and from there to the
		// reservation and the definition. So ownership and grade are those of the stock it was
		// picked from, while the work order line tells whether the item is coded uniquely.
		return selectLong("select sum(PLL.QTYPICKED) from PICKLISTLINELOCATION PLL join PICKLISTLINE PL on PL.PICKLISTLINE_ID = PLL.PICKLISTLINE_ID"
				+ " join PICKLIST P on P.PICKLIST_ID = PL.PICKLIST_ID join WORKORDERLINE WOL on WOL.WORKORDERLINE_ID = PL.WORKORDERLINE_ID"
				+ " join STOCKQUANTITY SQ on SQ.STOCKQUANTITY_ID = PLL.STOCKQUANTITY_ID join STOCKRESERVATIONPERGRADE SRG on SRG.STOCKRESERVATIONPERGRADE_ID = SQ.STOCKRESERVATIONPERGRADE_ID"
				+ " join STOCKDEFINITIONPERITEM SDI on SDI.STOCKDEFINITIONPERITEM_ID = SRG.STOCKDEFINITIONPERITEM_ID where P.ISPROCESSED = ? and SDI.STOCKROOM_ID = ?"
				+ " and SDI.PRODUCT_ID = ? and SDI.SIZEDEFINITION_ID = ? and SRG.QUALITYGRADE_ID = ? and WOL.CODEUNIQUELY = ? and SDI.CUSTOMEROWNED = ?"
				+ " and SRG.QUALITYGRADE_ID" + GRADE_OF_KIND + " and " + ofCustomer, 0L, values.toArray());
	}

	/**
	 * The owner's stock definitions in the stock room, every size, whose default supplier is to be defined: of the
	 * product (every product: 0 or less), that meet the criteria; all of them, or only those with stock.
	 */
	@Override
	public ArrayList getProdPerStockRoomDefineSupp(long stockroomID, boolean laundryOwned, long customerRelatedID, SelectionCriteria sc, long productID, boolean allProducts) throws ServerArchipelException {
		// sc applies to STOCKDEFINITIONPERITEM's columns; every size is returned (onePerProduct
		// false).
		return stockDefinitions(stockroomID, laundryOwned, customerRelatedID, sc, productID, allProducts, false);
	}

	/**
	 * The owner's stock definitions in the stock room (laundry owned, related to the customer or to none: -1; or owned
	 * by the customer) that meet the criteria, of the product when one is given, only those with stock unless all are
	 * asked, and only the first size of each product when asked; by product and size.
	 */
	private ArrayList stockDefinitions(long stockroomID, boolean laundryOwned, long customerID, SelectionCriteria sc, long productID, boolean allProducts, boolean onePerProduct)
			throws ServerArchipelException {
		// CUSTOMEROWNED is "Y" for customer owned stock, so laundry owned stock is "N".
		String owned = laundryOwned ? "N" : "Y";
		// values grows in the same order as condition: each step below appends its SQL text and
		// its values together, so the placeholders stay in step.
		ArrayList<Object> values = new ArrayList<Object>(Arrays.asList(stockroomID, owned));
		// idCondition is handed values right after the stock room and ownership, matching where
		// its text sits in the condition.
		StringBuilder condition = new StringBuilder("STOCKROOM_ID = ? and CUSTOMEROWNED = ? and " + idCondition("CUSTOMER_ID", customerID, -1, values));
		// A product id of 0 or less means every product.
		if (productID > 0) {
			condition.append(" and PRODUCT_ID = ?");
			values.add(productID);
		}
		if (!allProducts) {
			// Keeps a definition when any of its grade reservations holds non-unique pieces
			// itself, or has a location holding pieces of any kind. The two 0 values are for the
			// two "greater than" tests.
			condition.append(" and STOCKDEFINITIONPERITEM_ID in (select SRG.STOCKDEFINITIONPERITEM_ID from STOCKRESERVATIONPERGRADE SRG where SRG.QTYNONUNIQUE > ?"
					+ " or exists (select 1 from STOCKQUANTITY SQ where SQ.STOCKRESERVATIONPERGRADE_ID = SRG.STOCKRESERVATIONPERGRADE_ID"
					+ " and SQ.QTYUNIQUE + SQ.QTYUNIQUEWITHMODIFICATIONS + SQ.QTYNONUNIQUE > ?))");
			values.addAll(Arrays.asList(0, 0));
		}
		if (onePerProduct) {
			// The subquery takes the lowest STOCKDEFINITIONPERITEM_ID per product for the same
			// stock room and owner, so each product keeps one definition. Its values are added
			// before idCondition is called again, because that order matches the subquery's
			// placeholders.
			values.addAll(Arrays.asList(stockroomID, owned));
			condition.append(" and STOCKDEFINITIONPERITEM_ID in (select min(STOCKDEFINITIONPERITEM_ID) from STOCKDEFINITIONPERITEM where STOCKROOM_ID = ?"
					+ " and CUSTOMEROWNED = ? and " + idCondition("CUSTOMER_ID", customerID, -1, values) + " group by PRODUCT_ID)");
		}
		// sc's condition goes last in the SQL, so its placeholders are bound after all of values:
		// with 5 entries in values, the criteria start at index 6.
		String where = getSQLWhere(sc);
		ArrayList definitions = new ArrayList();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = prepare("select STOCKDEFINITIONPERITEM_ID, STOCKROOM_ID, PRODUCT_ID, SIZEDEFINITION_ID, CUSTOMEROWNED, CUSTOMER_ID, DEFAULTSUPPLIER_ID, SYSTEMUSER_ID, TIMESTAMP"
					+ " from STOCKDEFINITIONPERITEM where " + condition + (where == null ? "" : " and " + where) + " order by PRODUCT_ID, SIZEDEFINITION_ID", values.toArray());
			if (where != null) {
				doBindVariables(values.size() + 1, stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				// Rows are mapped by PDStockDefinitionPerItem.read, which the column list of the
				// query must match.
				definitions.add(PDStockDefinitionPerItem.read(rs, new StockDefinitionPerItem()));
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return definitions;
	}

	/** The owner's stock definition of the product in the stock room (its first size); null when there is none. */
	@Override
	public PersistentObject getProductPerStockRoom(long stockroomID, boolean laundryOwned, long customerRelatedID, long productID) throws ServerArchipelException {
		// With a product id above 0 and onePerProduct, only that product's lowest definition id
		// can come back, which is its first size.
		ArrayList definitions = stockDefinitions(stockroomID, laundryOwned, customerRelatedID, null, productID, true, true);
		return definitions.isEmpty() ? null : (PersistentObject) definitions.get(0);
	}

	/**
	 * The value of the products at the supplier's prices: of a piece of each product and size, the price that holds
	 * today in the supplier's catalogue, together; a product that the supplier has no price of counts nothing.
	 */
	@Override
	public StockValueDTO getProductValue(ArrayList prodList, long defaultSupplierID) throws ServerArchipelException {
		StockValueDTO stockValue = new StockValueDTO();
		IPDSupplierProduct pdSupplierProduct = Main.getBean(IPDSupplierProduct.class);
		// One date serves the whole list, so every price is taken for the same day.
		Date today = new Date(System.currentTimeMillis());
		for (Object item : prodList) {
			ProductSizeQuality product = (ProductSizeQuality) item;
			// One lookup per entry, so entries of the same product and size each count again.
			SupplierProduct supplierProduct = (SupplierProduct) pdSupplierProduct.getSupplierProductAndPriceForDate(defaultSupplierID, product.getProduct().getID(),
					product.getSizeDefinition().getID(), today);
			// No supplier product, or one without a price for today, adds nothing.
			if (supplierProduct != null && supplierProduct.getActualPrice() != null) {
				stockValue.setValue(stockValue.getValue() + supplierProduct.getActualPrice().getPrice());
			}
		}
		return stockValue;
	}

	/** The area codes of the stock room's locations. */
	@Override
	public ArrayList getStockRoomAreaCodes(long stockRoomId) throws ServerArchipelException {
		// Locations without an area code are left out, and each code appears once.
		return selectColumn("select distinct AREACODE from STOCKROOMLOCATION where STOCKROOM_ID = ? and AREACODE is not null order by AREACODE", stockRoomId);
	}

	/** The stock room's suppliers that supply the product. */
	@Override
	public ArrayList getStockRoomSuppliersPerProduct(long stockroomID, long productID) throws ServerArchipelException {
		ArrayList result = new ArrayList();
		// One catalogue query per supplier of the stock room; the order follows getAllSuppliers.
		for (Object supplier : getAllSuppliers(stockroomID)) {
			if (supplierProductDefined(((PersistentObject) supplier).getID(), productID)) {
				result.add(supplier);
			}
		}
		return result;
	}

	/**
	 * Of the stock rooms that the business unit services, the first by priority that holds a stock definition of the
	 * work order line's product and size; null when none does.
	 */
	@Override
	public StockRoom getStockRoomWithHigherPriorityForWOL(long buID, long workOrderLineID) throws ServerArchipelException {
		// The work order line's product and size are taken in the subquery. Bound values: the
		// business unit id, then the work order line id.
		ArrayList result = stockRooms(SERVICED_BY_BU + " and STOCKROOM_ID in (select SDI.STOCKROOM_ID from STOCKDEFINITIONPERITEM SDI, WORKORDERLINE WOL where WOL.WORKORDERLINE_ID = ?"
				+ " and SDI.PRODUCT_ID = WOL.PRODUCT_ID and SDI.SIZEDEFINITION_ID = WOL.SIZEDEFINITION_ID)", buID, workOrderLineID);
		return result.isEmpty() ? null : (StockRoom) result.get(0);
	}

	/** The stock room that the business unit manages with the highest priority (the lowest number); null when it manages none. */
	@Override
	public StockRoom getStockRoomWithHighestPriorityForBusinessUnit(long businessUnitID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Ties on PRIORITY go to the lower stock room id, not to the code as in stockRooms;
			// only the first row is read.
			stmt = Transaction.getConnection().prepareStatement(SELECT + " where MANAGEDBYBU_ID = ? order by PRIORITY, STOCKROOM_ID");
			stmt.setLong(1, businessUnitID);
			rs = stmt.executeQuery();
			return rs.next() ? read(rs, new StockRoom()) : null;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			// Reached only when the handler returns instead of throwing.
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	/**
	 * What is on its way on stock transfers not yet accepted, into the stock room (in) or out of it: shipped, less
	 * accepted and rejected, of the transfer lines of the product, size and grade, uniquely coded (unique not 0) or not,
	 * laundry owned or owned by the customer, when the grade is of new or used and of defect items or not as asked.
	 */
	public long getTransitInOut(long stockRoomID, long customerID, long productID, long sizeDefinitionID, long qualityGradeID, boolean isNewGarment, boolean in, int unique, boolean defectItem) throws ServerArchipelException {
		// Bound in placeholder order: ACCEPTED "N", then the stock room (target or source as
		// asked), product, size and grade. Next come UNIQUELYCODED as a number (0 or 1, unlike
		// getPicked's Y/N) and CUSTOMEROWNED ("N" for customer -1). Last come NEWGARMENT and
		// DEFECTITEM for GRADE_OF_KIND; the condition on STL.CUSTOMER_LINK_ID follows.
		ArrayList<Object> values = new ArrayList<Object>(Arrays.asList("N", stockRoomID, productID, sizeDefinitionID, qualityGradeID, unique == 0 ? 0 : 1, customerID == -1 ? "N" : "Y",
				isNewGarment ? "Y" : "N", defectItem ? "Y" : "N"));
		String ofCustomer = idCondition("STL.CUSTOMER_LINK_ID", customerID, -1, values);
		// Per line, the open quantity is shipped less accepted less rejected: 10 shipped, 6
		// accepted and 1 rejected leave 3 on their way.
		return selectLong("select sum(STL.QTYSHIPPED - STL.QTYACCEPTED - STL.QTYREJECTED) from STOCKTRANSFERLINE STL join STOCKTRANSFERHEADER STH"
				+ " on STH.STOCKTRANSFERHEADER_ID = STL.STOCKTRANSFERHEADER_ID where STH.ACCEPTED = ? and " + (in ? "STH.TOSTOCKROOM_ID" : "STH.SOURCESTOCKROOM_ID")
				+ " = ? and STL.PRODUCT_LINK_ID = ? and STL.SIZEDEFINITION_LINK_ID = ? and STL.QUALITYGRADE_ID = ? and STL.UNIQUELYCODED = ? and STL.CUSTOMEROWNED = ?"
				+ " and STL.QUALITYGRADE_ID" + GRADE_OF_KIND + " and " + ofCustomer, 0L, values.toArray());
	}

	/** Whether the stock room has a check-in location. */
	@Override
	public boolean hasCheckInLocation(long stockroomID, int shipTo) throws ServerArchipelException {
		// CHECKINLOCATION is a Y/N column; one matching location is enough.
		return selectLong("select count(*) from STOCKROOMLOCATION where STOCKROOM_ID = ? and CHECKINLOCATION = ?", 0L, stockroomID, "Y") > 0;
	}

	/**
	 * Saves a location type of the stock room (parentID): a new one (without an id) is made first; when inserted, the
	 * stock room gets it, storing stock on its locations or not; else the type's codes and the stock room's use of it
	 * are updated. Returns the location type's id.
	 */
	@Override
	public long insertUpdateLocationType(PersistentObject persistentObject, long parentID, boolean insert, boolean stockStore) throws ServerArchipelException {
		// One timestamp serves all the statements of this call.
		LocationType type = (LocationType) persistentObject;
		Timestamp now = new Timestamp(System.currentTimeMillis());
		// An id of 0 or less marks a type not yet in LOCATIONTYPE. It gets the next id and is
		// inserted, whatever insert says.
		if (type.getID() <= 0) {
			try {
				type.setID(getTableNextID("LOCATIONTYPE"));
			} catch (SQLException e) {
				ExceptionHandlerServer.handle(e);
			}
			update("insert into LOCATIONTYPE (LOCATIONTYPE_ID, CODE, DESCRIPTION, OVERFLOWPICK, SERVICE, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?, ?, ?, ?)", type.getID(),
					type.getCode(), type.getDescription(), type.isOverflowPick() ? "Y" : "N", type.isService() ? "Y" : "N", getSysUserID(), now);
		} else if (!insert) {
			update("update LOCATIONTYPE set CODE = ?, DESCRIPTION = ?, OVERFLOWPICK = ?, SERVICE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where LOCATIONTYPE_ID = ?", type.getCode(),
					type.getDescription(), type.isOverflowPick() ? "Y" : "N", type.isService() ? "Y" : "N", getSysUserID(), now, type.getID());
		}
		// insert decides what happens to the stock room's link: either a new STOCKROOMLOCATIONTYPE
		// row with the next sequence value, or an update of the row for this stock room and type.
		if (insert) {
			update("insert into STOCKROOMLOCATIONTYPE (STOCKROOMLOCATIONTYPE_ID, STOCKROOM_ID, LOCATIONTYPE_ID, STOCKSTORE, SYSTEMUSER_ID, TIMESTAMP)"
					+ " values (STOCKROOMLOCATIONTYPE_SEQ.nextval, ?, ?, ?, ?, ?)", parentID, type.getID(), stockStore ? "Y" : "N", getSysUserID(), now);
		} else {
			update("update STOCKROOMLOCATIONTYPE set STOCKSTORE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where STOCKROOM_ID = ? and LOCATIONTYPE_ID = ?", stockStore ? "Y" : "N",
					getSysUserID(), now, parentID, type.getID());
		}
		// The id set above is returned, so the caller learns a new type's id.
		return type.getID();
	}

	/** Whether the dialog prints a label of the stock room on its own for items received of the new grade, or of a used one. */
	@Override
	public boolean isAutoPrintStockReceptionSticker(long stockRoomID, String dialogCode, int typeOfMerchandise, boolean isGradeNew) throws ServerArchipelException {
		// Any matching label of the grade kind is enough; the count only tells whether one exists.
		return selectLong("select count(*) from STOCKLABELS where STOCKROOM_ID = ? and DIALOGCODE = ? and AUTOPRINT = ? and NEWGRADE = ?", 0L, stockRoomID, dialogCode, "Y",
				isGradeNew ? "Y" : "N") > 0;
	}

	/**
	 * The stock room with what its screen shows, in this order: the stock room loaded (code, managing business unit,
	 * fixed), its location types, its out-of-stock actions and its suppliers.
	 */
	@Override
	public ArrayList loadStockRoomForScreen(StockRoom stockRoom) throws ServerArchipelException {
		// load fills stockRoom in place, so the first entry is the same object that was passed in.
		load(stockRoom);
		// Callers read the list by position: 0 the stock room, 1 its location types, 2 its
		// out-of-stock actions, 3 its suppliers.
		return new ArrayList<Object>(Arrays.asList(stockRoom, getAllLocationTypesStockroom(stockRoom.getID()), getAllStockroomOOSActions(stockRoom.getID()),
				getAllSuppliers(stockRoom.getID())));
	}

	/** No workstation holds the stock room's purchase requisition generation any more: the number of stock rooms released. */
	@Override
	public Object releaseStockRoomForPRGeneration(long stockRoomID) throws ServerArchipelException {
		// The column is cleared whichever workstation holds it. The count is 0 for an unknown
		// stock room and 1 otherwise.
		return Integer.valueOf(update("update STOCKROOM set PRGENWORKSTATION_ID = null where STOCKROOM_ID = ?", stockRoomID));
	}

	/** The stock room no longer has the location type. */
	@Override
	public void removeLocationTypeStockroom(long stockroomID, long locationtypeID) throws ServerArchipelException {
		update("delete from STOCKROOMLOCATIONTYPE where STOCKROOM_ID = ? and LOCATIONTYPE_ID = ?", stockroomID, locationtypeID);
	}

	/** The supplier no longer supplies the stock room. */
	@Override
	public void removeSupplier(long stockRoomID, long supplierID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			// Only the link row is deleted; the supplier itself stays.
			stmt = Transaction.getConnection().prepareStatement("delete from STOCKROOMSUPPLIER where STOCKROOM_ID = ? and SUPPLIER_ID = ?");
			stmt.setLong(1, stockRoomID);
			stmt.setLong(2, supplierID);
			stmt.executeUpdate();
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/** Whether the supplier has the product in its catalogue. */
	@Override
	public boolean supplierProductDefined(long supplierID, long productID) throws ServerArchipelException {
		// A catalogue entry of the product in any size counts.
		return selectLong("select count(*) from SUPPLIERPRODUCT where SUPPLIER_ID = ? and PRODUCT_ID = ?", 0L, supplierID, productID) > 0;
	}

	/** Saves the stock labels by their db flag: added, changed (the dialog that prints them and whether it does on its own) or removed. */
	@Override
	public void updateStockLabels(ArrayList stockLabels) throws ServerArchipelException {
		for (Object item : stockLabels) {
			StockLabels label = (StockLabels) item;
			// Each label gets its own timestamp.
			Timestamp now = new Timestamp(System.currentTimeMillis());
			// 'I' inserts with the next STOCKLABELS_SEQ value, and 'D' deletes by id. 'U' changes
			// only the dialog code, the auto print flag and the change info, never the stock room,
			// layout or grade. Any other flag leaves the label alone.
			if (label.getDbFlag() == 'I') {
				// A null label layout is bound as null.
				update("insert into STOCKLABELS (STOCKLABELS_ID, STOCKROOM_ID, LABELLAYOUT_ID, NEWGRADE, DIALOGCODE, AUTOPRINT, SYSTEMUSER_ID, TIMESTAMP)"
						+ " values (STOCKLABELS_SEQ.nextval, ?, ?, ?, ?, ?, ?, ?)", label.getStockRoom().getID(), label.getLabelLayout() == null ? null : label.getLabelLayout().getID(),
						label.isNewGrade() ? "Y" : "N", label.getDialogCode(), label.isAutoPrint() ? "Y" : "N", getSysUserID(), now);
			} else if (label.getDbFlag() == 'U') {
				update("update STOCKLABELS set DIALOGCODE = ?, AUTOPRINT = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where STOCKLABELS_ID = ?", label.getDialogCode(),
						label.isAutoPrint() ? "Y" : "N", getSysUserID(), now, label.getID());
			} else if (label.getDbFlag() == 'D') {
				update("delete from STOCKLABELS where STOCKLABELS_ID = ?", label.getID());
			}
		}
	}

	/** Saves the stock rooms' out-of-stock actions: in add mode each is added, otherwise by its db flag (added, or removed). */
	@Override
	public void updateStockroomOOSActions(ArrayList stockOOSActions, boolean addMode) throws ServerArchipelException {
		for (Object item : stockOOSActions) {
			StockroomOOSActions action = (StockroomOOSActions) item;
			// In add mode the flag is not looked at, so even an action flagged 'D' is inserted.
			// Otherwise only 'I' inserts and 'D' deletes, and any other flag is left alone.
			if (addMode || action.getDbFlag() == 'I') {
				update("insert into STOCKROOMOOSACTION (STOCKROOMOOSACTION_ID, STOCKROOM_ID, OOSACTION_ID, SYSTEMUSER_ID, TIMESTAMP) values (STOCKROOMOOSACTION_SEQ.nextval, ?, ?, ?, ?)",
						action.getStockRoom().getID(), action.getOosAction().getID(), getSysUserID(), new Timestamp(System.currentTimeMillis()));
			} else if (action.getDbFlag() == 'D') {
				update("delete from STOCKROOMOOSACTION where STOCKROOMOOSACTION_ID = ?", action.getID());
			}
		}
	}

	/**
	 * The stock of the product and size that can still be given out: in the stock room asked (stockRoomID > 0) or in
	 * every stock room the business unit manages; of the grades whose priority is at most the one asked; the customer's
	 * owned stock, or else the stock related to the customer and, when asked, the general stock; the non-unique quantity
	 * and, unless only that is asked, the unique items on the locations (with modifications when asked); less what
	 * is reserved of each grade reservation (QTYNONUNIQUERESERVED), never below nothing.
	 */
	@Override
	public long getAvailableStock(long businessUnitID, long stockRoomID, long customerID, boolean customerOwned, boolean withGeneralStock, long productID,
			long sizeDefinitionID, int priority, boolean onlyNonUnique, boolean withModifications) throws ServerArchipelException {
		// Builds the start of the per-location sum. It is empty when only non-unique pieces count;
		// otherwise it is "sq.QTYUNIQUE + ", or with modifications "sq.QTYUNIQUE +
		// sq.QTYUNIQUEWITHMODIFICATIONS + ". The SQL follows it with sq.QTYNONUNIQUE.
		String unique = onlyNonUnique ? "" : "sq.QTYUNIQUE" + (withModifications ? " + sq.QTYUNIQUEWITHMODIFICATIONS" : "") + " + ";
		// Per grade reservation: its own QTYNONUNIQUE, plus its locations (0 through the coalesce
		// when it has none), less QTYNONUNIQUERESERVED, floored at 0 before the sum. A reservation
		// with 5 on itself, 3 on locations and 10 reserved gives greatest(-2, 0) = 0, so it takes
		// nothing from another grade's 4.
		String sql = "select sum(greatest(srg.QTYNONUNIQUE + coalesce((select sum(" + unique + "sq.QTYNONUNIQUE) from STOCKQUANTITY sq"
				+ " where sq.STOCKRESERVATIONPERGRADE_ID = srg.STOCKRESERVATIONPERGRADE_ID), ?) - srg.QTYNONUNIQUERESERVED, ?))"
				+ " from STOCKRESERVATIONPERGRADE srg, STOCKDEFINITIONPERITEM sdi, STOCKROOM s, QUALITYGRADE qg"
				+ " where sdi.STOCKDEFINITIONPERITEM_ID = srg.STOCKDEFINITIONPERITEM_ID and s.STOCKROOM_ID = sdi.STOCKROOM_ID and qg.QUALITYGRADE_ID = srg.QUALITYGRADE_ID"
				+ " and sdi.PRODUCT_ID = ? and sdi.SIZEDEFINITION_ID = ? and " + PDStockReservationPerGrade.upToPriority(priority)
				+ (stockRoomID > 0 ? " and s.STOCKROOM_ID = ?" : " and s.MANAGEDBYBU_ID = ?");
		// Customer owned stock must be the customer's own. Otherwise the customer's related stock
		// counts, and rows without a customer count only when general stock is asked.
		if (customerOwned) {
			sql += " and sdi.CUSTOMEROWNED = ? and sdi.CUSTOMER_ID = ?";
		} else {
			sql += " and sdi.CUSTOMEROWNED = ? and (sdi.CUSTOMER_ID = ?" + (withGeneralStock ? " or sdi.CUSTOMER_ID is null)" : ")");
		}
		// Bound in placeholder order: 0 for the coalesce, 0 for greatest, product, size, priority
		// for upToPriority's condition, the stock room or else the business unit, the ownership
		// flag, the customer.
		Object available = selectValue(sql, 0, 0, productID, sizeDefinitionID, priority, stockRoomID > 0 ? stockRoomID : businessUnitID, customerOwned ? "Y" : "N", customerID);
		// No matching reservation gives a NULL sum, and so 0.
		return available == null ? 0 : ((Number) available).longValue();
	}

	/** The codes of the stock rooms of the stock definition's internal supply chain, by code. */
	@Override
	public ArrayList getInternalSupplyChainStockRoomCodes(long stockDefinitionPerItemID) throws ServerArchipelException {
		ArrayList codes = new ArrayList();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The inner join means only chain rows whose stock room exists give a code.
			stmt = Transaction.getConnection().prepareStatement("select s.CODE from INTERNALSUPPLYCHAIN isc, STOCKROOM s where s.STOCKROOM_ID = isc.STOCKROOM_ID"
					+ " and isc.STOCKDEFINITIONPERITEM_ID = ? order by s.CODE");
			stmt.setLong(1, stockDefinitionPerItemID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				codes.add(rs.getString(1));
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return codes;
	}
	/** The stock rooms of the condition (on STOCKROOM's columns), by priority then code. */
	private ArrayList stockRooms(String condition, Object... values) throws ServerArchipelException {
		// Shared by most stock room finders: condition follows "where" and values are bound in the
		// order given. The sort by priority, then code, is why callers take get(0) as the
		// preferred stock room.
		ArrayList result = new ArrayList();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = prepare(SELECT + " where " + condition + " order by PRIORITY, CODE", values);
			rs = stmt.executeQuery();
			while (rs.next()) {
				result.add(read(rs, new StockRoom()));
			}
		} catch (Exception e) {
			// When the handler returns, the stock rooms read so far are returned.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}
}
