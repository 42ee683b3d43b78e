/*
 * Reads and writes stock room locations in STOCKROOMLOCATION and answers location questions for
 * stock, standard-location and truck queries. Plain row mapping comes from PDTable through newRow,
 * readColumns and bindColumns, while the lookups build SQL conditions whose placeholders are
 * filled from a values list. Most lookups pass through the private locations helper, which sorts
 * by area, row and location code, and the code lists pass through codes. In every method the order
 * in which values are added must match the order of the question marks in the finished SQL text.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.StockQuantity;
import obvatia.bl.garment.StockDefinitionPerItem;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import java.util.ArrayList;
import java.util.Arrays;
import obvatia.dal.DbUtils;
import obvatia.dal.PDTable;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.stereotype.Repository;

/** The locations of the stock rooms (STOCKROOMLOCATION): the stock room, the area, row and location codes. */
@Repository
public class PDStockRoomLocation extends PDTable<StockRoomLocation> implements IPDStockRoomLocation {

	public PDStockRoomLocation() {
		// The three code columns named here are the ones readColumns reads and bindColumns binds,
		// in the same area, row, location order.
		super("STOCKROOMLOCATION", "AREACODE, ROWCODE, LOCATIONCODE", "AREACODE", "ROWCODE", "LOCATIONCODE");
	}

	@Override
	protected StockRoomLocation newRow(long id) {
		return new StockRoomLocation(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, StockRoomLocation po) throws SQLException {
		// Reads from the given index onward and returns the next free index, so the caller can go
		// on reading any columns that follow.
		po.setAreaCode(rs.getString(index++));
		po.setRowCode(rs.getString(index++));
		po.setLocationCode(rs.getString(index++));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, StockRoomLocation po) throws SQLException {
		stmt.setString(index++, po.getAreaCode());
		stmt.setString(index++, po.getRowCode());
		stmt.setString(index++, po.getLocationCode());
		return index;
	}

	@Override
	protected long newID(StockRoomLocation po) throws SQLException {
		// Keeps an ID the object already has: an ID of 42 is kept, while 0 or a negative ID lets
		// the base class assign a new one.
		return po.getID() > 0 ? po.getID() : super.newID(po);
	}

	/** Whether each location already chosen still meets the criteria. */
	@Override
	public boolean areLocationsStillValid(SelectionCriteria sc, ArrayList alreadySelectedSRL) throws ServerArchipelException {
		// Gathers the IDs of every location that meets the criteria now. An empty selection
		// returns true, a null selection throws NullPointerException, and an element that is not a
		// StockRoomLocation throws ClassCastException.
		ArrayList<Long> valid = new ArrayList<Long>();
		for (StockRoomLocation location : locations(null, sc)) {
			valid.add(location.getID());
		}
		for (Object selected : alreadySelectedSRL) {
			if (!valid.contains(((StockRoomLocation) selected).getID())) {
				return false;
			}
		}
		return true;
	}

	/** The number of stock quantities still on the location: 0 when it may go. */
	@Override
	public int canDeleteStockRoomLocation(long stockRoomLocationID) throws ServerArchipelException {
		// Counts only quantity rows whose three quantities add up to more than 0. For example,
		// rows totalling 0 and 3 give 1, so the location may not go.
		return (int) selectLong("select count(*) from STOCKQUANTITY where STOCKROOMLOCATION_ID = ? and QTYUNIQUE + QTYUNIQUEWITHMODIFICATIONS + QTYNONUNIQUE > ?", 0L, stockRoomLocationID, 0);
	}

	/** The location is no longer the standard location of any product: the number of links removed. */
	@Override
	public Object disconnectProductsFromLocation(long stockRooomLocationID) throws ServerArchipelException {
		// update returns the number of deleted link rows, and that number is boxed as an Integer.
		return Integer.valueOf(update("delete from STANDARDLOCATIONPERPRODUCT where STOCKROOMLOCATION_ID = ?", stockRooomLocationID));
	}

	/** The area codes of the locations that meet the criteria. */
	@Override
	public ArrayList getAllAreasForStockRoomLocation(SelectionCriteria sc) throws ServerArchipelException {
		return codes("AREACODE", sc);
	}

	/** The stock quantities on the location (of each product, size, grade and owner), by product and size; also the empty ones when asked. */
	@Override
	public ArrayList getAllProductsPerStockRoomLocation(long stockRoomLocationID, boolean showZeroQty) throws ServerArchipelException {
		ArrayList quantities = new ArrayList();
		// The location ID is the first bound value, and the 0 of the optional clause follows it.
		ArrayList<Object> values = new ArrayList<Object>(Arrays.asList(stockRoomLocationID));
		// The clause and its 0 are added only when empty quantities are to be hidden, so with
		// showZeroQty true only the location ID is bound.
		String notZero = onlyIf(!showZeroQty, " and SQ.QTYUNIQUE + SQ.QTYUNIQUEWITHMODIFICATIONS + SQ.QTYNONUNIQUE > ?", values, 0);
		// The joins exist only to sort by product and size, then by quantity ID; each ID found is
		// then loaded on its own through genericLoad.
		for (Object id : selectColumn("select SQ.STOCKQUANTITY_ID from STOCKQUANTITY SQ join STOCKRESERVATIONPERGRADE SRG on SRG.STOCKRESERVATIONPERGRADE_ID = SQ.STOCKRESERVATIONPERGRADE_ID"
				+ " join STOCKDEFINITIONPERITEM SDI on SDI.STOCKDEFINITIONPERITEM_ID = SRG.STOCKDEFINITIONPERITEM_ID where SQ.STOCKROOMLOCATION_ID = ?"
				+ notZero + " order by SDI.PRODUCT_ID, SDI.SIZEDEFINITION_ID, SQ.STOCKQUANTITY_ID", values.toArray())) {
			StockQuantity quantity = new StockQuantity(((Number) id).longValue());
			genericLoad(quantity);
			quantities.add(quantity);
		}
		return quantities;
	}

	/** The location codes of the locations that meet the criteria. */
	@Override
	public ArrayList getAllStockRoomLocationLocations(SelectionCriteria sc) throws ServerArchipelException {
		return codes("LOCATIONCODE", sc);
	}

	/** The row codes of the locations that meet the criteria. */
	@Override
	public ArrayList getAllStockRoomLocationRows(SelectionCriteria sc) throws ServerArchipelException {
		return codes("ROWCODE", sc);
	}

	/** The locations that meet the criteria and are the standard location of a product. */
	@Override
	public ArrayList getAllStockRoomLocationWithSPL(SelectionCriteria sc) throws ServerArchipelException {
		return locations("STOCKROOMLOCATION_ID in (select STOCKROOMLOCATION_ID from STANDARDLOCATIONPERPRODUCT)", sc);
	}

	/**
	 * The locations of the stock room that stock can be moved to: other than the one moved from, of the location type and
	 * area when given, whose stock type takes the stock (customer owned Y, customer related N, general stock none, of the
	 * customer); not overflow locations, the products' standard locations (of the size when given) or locations that
	 * are no product's standard location.
	 */
	@Override
	public ArrayList getAllStockRoomLocationsForMoveStockWithinStockRoom(long stockroomID, long locationTypeID, String area, boolean overflowLocations, long exceptingStockRoomLocationID, ArrayList productIDs, boolean stockCustomerRelated, boolean stockCustomerOwned, long relatedCustomerNumber, long selectedSizeID) throws ServerArchipelException {
		// Values follow the placeholder order: stock room, the excluded location, then the
		// optional type, area, stock type and customer, product IDs and size.
		ArrayList<Object> values = new ArrayList<Object>(Arrays.asList(stockroomID, exceptingStockRoomLocationID));
		StringBuilder condition = new StringBuilder("STOCKROOM_ID = ? and STOCKROOMLOCATION_ID <> ?");
		if (locationTypeID > 0) {
			condition.append(" and LOCATIONTYPE_ID = ?");
			values.add(locationTypeID);
		}
		if (area != null && area.length() > 0) {
			condition.append(" and AREACODE = ?");
			values.add(area);
		}
		// When both flags are set, owned wins and binds Y; when neither is set, only locations
		// with no stock type qualify and no customer is bound.
		if (stockCustomerOwned || stockCustomerRelated) {
			condition.append(" and STOCKTYPE = ? and CUSTOMER_ID = ?");
			values.add(stockCustomerOwned ? "Y" : "N");
			values.add(relatedCustomerNumber);
		} else {
			condition.append(" and STOCKTYPE is null");
		}
		// Applies only to non-overflow moves with products given. For products [5, 7] and size 3
		// the clause ends in "PRODUCT_ID in (?, ?)" plus the size test, and 5, 7, 3 are added in
		// that order.
		if (!overflowLocations && productIDs != null && !productIDs.isEmpty()) {
			condition.append(" and (not exists (select 1 from STANDARDLOCATIONPERPRODUCT SLP where SLP.STOCKROOMLOCATION_ID = STOCKROOMLOCATION.STOCKROOMLOCATION_ID)"
					+ " or exists (select 1 from STANDARDLOCATIONPERPRODUCT SLP where SLP.STOCKROOMLOCATION_ID = STOCKROOMLOCATION.STOCKROOMLOCATION_ID and SLP.PRODUCT_ID in (");
			for (int i = 0; i < productIDs.size(); i++) {
				condition.append(i == 0 ? "?" : ", ?");
				// Each ID is read through Number, so both Integer and Long elements work.
				values.add(((Number) productIDs.get(i)).longValue());
			}
			condition.append(")");
			if (selectedSizeID > 0) {
				// Sits inside the product exists: a matching standard location qualifies when it
				// has no size rows or has a row for the chosen size.
				condition.append(" and (not exists (select 1 from STANDARDLOCATIONPERSIZE SLS where SLS.STANDARDLOCATIONPERPRODUCT_ID = SLP.STANDARDLOCATIONPERPRODUCT_ID)"
						+ " or exists (select 1 from STANDARDLOCATIONPERSIZE SLS where SLS.STANDARDLOCATIONPERPRODUCT_ID = SLP.STANDARDLOCATIONPERPRODUCT_ID and SLS.SIZEDEFINITION_ID = ?))");
				values.add(selectedSizeID);
			}
			// Closes the product exists and the bracket opened before not exists; the in list was
			// already closed above.
			condition.append("))");
		}
		// No criteria are used, only the built condition and its values.
		return locations(condition.toString(), null, values.toArray());
	}

	/** The locations that meet the criteria. */
	@Override
	public ArrayList<StockRoomLocation> getAvailableLocations(SelectionCriteria sc, boolean selectJustNeeded) throws ServerArchipelException {
		// Returns every location meeting the criteria, in area, row, location order.
		return locations(null, sc);
	}

	/** The locations that meet the criteria and are not chosen yet; receiving locations only when items are received. */
	@Override
	public ArrayList getAvailableLocations(SelectionCriteria sc, boolean selectJustNeeded, ArrayList alreadySelectedSRL, boolean receiveItems) throws ServerArchipelException {
		// When items are received, only locations whose RECEIVINGLOCATION is Y are returned.
		ArrayList<StockRoomLocation> result = receiveItems ? locations("RECEIVINGLOCATION = ?", sc, "Y") : locations(null, sc);
		if (alreadySelectedSRL != null) {
			for (Object selected : alreadySelectedSRL) {
				// remove(Object) drops the first element equal to each selected one, so the
				// outcome rests on StockRoomLocation's equals.
				result.remove(selected);
			}
		}
		return result;
	}

	/**
	 * The stock room's locations that are standard locations of the owner's stock (laundry owned, or the customer's);
	 * only those without stock when asked.
	 */
	@Override
	public ArrayList getAvailableStandardLocations(long stockRoomID, boolean customerOwned, long customerID, boolean onlyEmpty) throws ServerArchipelException {
		// Binds the stock room, then the ownership flag (Y for customer owned, otherwise N),
		// followed by whatever idCondition adds for the customer.
		ArrayList<Object> values = new ArrayList<Object>(Arrays.asList(stockRoomID, customerOwned ? "Y" : "N"));
		String standardLocations = "STOCKROOM_ID = ? and STOCKROOMLOCATION_ID in (select STOCKROOMLOCATION_ID from STANDARDLOCATIONPERPRODUCT where ISCUSTOMEROWNED = ? and "
				+ idCondition("CUSTOMER_ID", customerID, -1, values) + ")";
		// Empty means no quantity row on the location with a positive total; its 0 is bound last,
		// after the customer value.
		String empty = onlyIf(onlyEmpty, " and not exists (select 1 from STOCKQUANTITY SQ where SQ.STOCKROOMLOCATION_ID"
				+ " = STOCKROOMLOCATION.STOCKROOMLOCATION_ID and SQ.QTYUNIQUE + SQ.QTYUNIQUEWITHMODIFICATIONS + SQ.QTYNONUNIQUE > ?)", values, 0);
		return locations(standardLocations + empty, null, values.toArray());
	}

	/** The stock definition of the stock on the location; null when it holds none. */
	@Override
	public StockDefinitionPerItem getSDIFromStockRoomLocation(long stockRoomLocationID) throws ServerArchipelException {
		// When several definitions are stored, min picks the lowest ID. With no quantity on the
		// location, the -1 default leads to a null result.
		long id = selectLong("select min(SRG.STOCKDEFINITIONPERITEM_ID) from STOCKQUANTITY SQ, STOCKRESERVATIONPERGRADE SRG"
				+ " where SRG.STOCKRESERVATIONPERGRADE_ID = SQ.STOCKRESERVATIONPERGRADE_ID and SQ.STOCKROOMLOCATION_ID = ?", -1L, stockRoomLocationID);
		if (id < 0) {
			return null;
		}
		StockDefinitionPerItem stockDefinition = new StockDefinitionPerItem(id);
		genericLoad(stockDefinition);
		return stockDefinition;
	}

	/** The stock room's location that its flag column of the location type (e.g. RECEIVINGLOCATION) marks Y; null when none is. */
	@Override
	public StockRoomLocation getStandardStockRoomLocation(long stockRoomID, String locationTypeColumn) throws ServerArchipelException {
		// The column name is passed into the criteria as given, so it must name a flag column of
		// STOCKROOMLOCATION.
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("STOCKROOM_ID", SelectionCriteria.EQUAL, Long.valueOf(stockRoomID), SelectionCriteria.AND);
		sc.addCondition(locationTypeColumn, SelectionCriteria.EQUAL, "Y", SelectionCriteria.AND);
		// When several locations carry the flag, the first one in getCollection's order is
		// returned.
		ArrayList locations = getCollection(sc);
		return locations.isEmpty() ? null : (StockRoomLocation) locations.get(0);
	}

	/** The stock room's location of the row and location code; null when there is none. */
	@Override
	public StockRoomLocation getStockRoomLocation(long stockRoomID, String rowCode, String locationCode) throws ServerArchipelException {
		// When several rows match, the first in area, row, location order is returned.
		ArrayList<StockRoomLocation> result = locations("STOCKROOM_ID = ? and ROWCODE = ? and LOCATIONCODE = ?", null, stockRoomID, rowCode, locationCode);
		return result.isEmpty() ? null : result.get(0);
	}

	/** The stock room's location that the unique item of the ID code lies on; null when it lies on none there. */
	@Override
	public StockRoomLocation getStockRoomLocationFromUniqueID(long stockRoomID, String uniqueitemCode) throws ServerArchipelException {
		// The unique item is found by UNIQUEITEM.IDCODE, and its location is taken from
		// UNIQUEITEMFIXEDINFO.
		ArrayList<StockRoomLocation> result = locations("STOCKROOM_ID = ? and STOCKROOMLOCATION_ID in (select F.STOCKROOMLOCATION_ID from UNIQUEITEMFIXEDINFO F, UNIQUEITEM U"
				+ " where U.UNIQUEITEM_ID = F.UNIQUEITEM_ID and U.IDCODE = ?)", null, stockRoomID, uniqueitemCode);
		return result.isEmpty() ? null : result.get(0);
	}

	/** The id of the stock room's location with the row and location code; -1 when there is none. */
	@Override
	public long getStockRoomLocationID(long stockRoomID, String rowCode, String location) throws ServerArchipelException {
		// The -1 default is returned when no row matches.
		return selectLong("select STOCKROOMLOCATION_ID from STOCKROOMLOCATION where STOCKROOM_ID = ? and ROWCODE = ? and LOCATIONCODE = ?", -1L, stockRoomID, rowCode, location);
	}

	/** The stock room's location that the truck stands for (TRUCK.STOCKROOMLOCATION_ID); empty when it has none there. */
	@Override
	public ArrayList getStockRoomLocationTruck(long stockroomID, long truckID) throws ServerArchipelException {
		return locations("STOCKROOM_ID = ? and STOCKROOMLOCATION_ID in (select STOCKROOMLOCATION_ID from TRUCK where TRUCK_ID = ?)", null, stockroomID, truckID);
	}

	/**
	 * The stock room's location of the code (row and location code together, or the location code) that takes the owner's
	 * stock of the product in the size: it is not the standard location of another product or of another size; null when
	 * there is no such location.
	 */
	@Override
	public StockRoomLocation getStockRoomLocationsUI(long usedProductID, long usedStockRoomID, long usedSizeID, long relatedCustomerID, boolean customerOwned, String code) throws ServerArchipelException {
		// The code is bound three times, once for each way of matching it. The customer value,
		// when there is one, comes after the ownership flag, and the size is bound last.
		ArrayList<Object> values = new ArrayList<Object>(Arrays.asList(usedStockRoomID, code, code, code, usedProductID, customerOwned ? "Y" : "N"));
		// With relatedCustomerID -1, any link that has a customer counts as another owner. With a
		// customer such as 12, a link with no customer or a different one counts, and 12 is bound.
		String ofOtherOwner = onlyIf(relatedCustomerID == -1, "SLP.CUSTOMER_ID is not null", values)
				+ onlyIf(relatedCustomerID != -1, "(SLP.CUSTOMER_ID is null or SLP.CUSTOMER_ID <> ?)", values, relatedCustomerID);
		values.add(usedSizeID);
		// A location matches when the code equals row plus location code (row A, location 12
		// matches "A12"), the location code alone, or CODE. It is rejected when any
		// standard-location link differs in product, ownership flag or owner, or has a size row
		// for another size.
		ArrayList<StockRoomLocation> result = locations("STOCKROOM_ID = ? and (concat(ROWCODE, LOCATIONCODE) = ? or LOCATIONCODE = ? or CODE = ?)"
				+ " and not exists (select 1 from STANDARDLOCATIONPERPRODUCT SLP where SLP.STOCKROOMLOCATION_ID = STOCKROOMLOCATION.STOCKROOMLOCATION_ID"
				+ " and (SLP.PRODUCT_ID <> ? or SLP.ISCUSTOMEROWNED <> ? or " + ofOtherOwner
				+ " or exists (select 1 from STANDARDLOCATIONPERSIZE SLS where SLS.STANDARDLOCATIONPERPRODUCT_ID = SLP.STANDARDLOCATIONPERPRODUCT_ID and SLS.SIZEDEFINITION_ID <> ?)))", null,
				values.toArray());
		return result.isEmpty() ? null : result.get(0);
	}

	/** The pieces on the location: the unique ones, and the non-unique ones when asked. */
	@Override
	public long getUsedVolum(long stockroomlocationid, boolean alsoNonUnique) throws ServerArchipelException {
		// Unique and modified-unique quantities are always summed, and the non-unique quantity is
		// added only when asked. The 0 default is returned when the location has no quantity rows.
		return selectLong("select sum(QTYUNIQUE + QTYUNIQUEWITHMODIFICATIONS" + (alsoNonUnique ? " + QTYNONUNIQUE" : "") + ") from STOCKQUANTITY where STOCKROOMLOCATION_ID = ?", 0L, stockroomlocationid);
	}

	/** The non-unique pieces on the location. */
	@Override
	public long getUsedVolumNonUniqueSQ(long stockRoomLocationID) throws ServerArchipelException {
		// The 0 default is returned when the location has no quantity rows.
		return selectLong("select sum(QTYNONUNIQUE) from STOCKQUANTITY where STOCKROOMLOCATION_ID = ?", 0L, stockRoomLocationID);
	}

	/** Loads the location's codes (the conditions name the location and the product received onto it). */
	@Override
	public void loadStockRoomLocation(StockRoomLocation stockRoomLocation, SelectionCriteria sc) throws ServerArchipelException {
		// Fills the given object in place through loadInfo.
		loadInfo(stockRoomLocation);
	}
	/** The locations of the condition (on STOCKROOMLOCATION's columns, bound after the values), by area, row and location code. */
	private ArrayList<StockRoomLocation> locations(String condition, SelectionCriteria sc, Object... values) throws ServerArchipelException {
		// The condition may be null, in which case only the criteria filter the rows; the area,
		// row, location order is always appended.
		return selectRows(condition, sc, " order by AREACODE, ROWCODE, LOCATIONCODE", values);
	}

	/** The distinct values of the column over the locations that meet the criteria. */
	private ArrayList<Object> codes(String column, SelectionCriteria sc) throws ServerArchipelException {
		// The column name is placed into the SQL text, not bound, so it has to be a fixed column
		// name; the callers pass AREACODE, ROWCODE or LOCATIONCODE.
		ArrayList<Object> result = new ArrayList<Object>();
		String where = getSQLWhere(sc);
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Null codes are left out, and any criteria are joined to the not-null test with and.
			stmt = Transaction.getConnection().prepareStatement("select distinct " + column + " from STOCKROOMLOCATION where " + column + " is not null"
					+ (where == null ? "" : " and " + where) + " order by " + column);
			// Variables are bound only when the criteria produced a where clause, since otherwise
			// the statement has no placeholders.
			if (where != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				// Each code is read as a string.
				result.add(rs.getString(1));
			}
		} catch (Exception e) {
			// If the handler returns instead of throwing, the list gathered so far is returned,
			// which may be empty.
			ExceptionHandlerServer.handle(e);
		} finally {
			// Closes the result set and statement on every path, including failures.
			DbUtils.close(rs, stmt);
		}
		return result;
	}
}
