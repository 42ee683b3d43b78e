/*
 * Answers the questions other layers ask about a customer's product conversions. These are whether
 * one exists for a product, size, wearer employment or finishing method; which conversion a
 * product is in now or later; and which size line an issue goes by. Most queries build SQL from
 * fixed fragments and collect their bind values in a list in the same order as the ? marks.
 * Optional filters go through onlyIf and the shared ofWearerInventory condition. The generic row
 * mapping adds no columns, so detail comes from the dedicated queries or from genericLoad.
 */
package obvatia.dal.customer;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.springframework.stereotype.Repository;

import obvatia.bl.DescriptionObject;
import obvatia.bl.customer.Language;
import obvatia.bl.customer.ProductConversion;
import obvatia.bl.customer.ProductConversionSize;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.dal.DbUtils;
import obvatia.dal.PDTable;
import obvatia.dal.Transaction;
import obvatia.dto.product.DTOProductConversion;
import obvatia.dto.ra.ProductSizeDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

/**
 * The customers' product conversions (PRODUCTCONVERSION): the customer's product (PRODUCT_ID) is phased out for the
 * product it converts to (CONVERTTOPRODUCT_ID) from its start date (STARTDATE); its lines and finishing methods are PDProductConversionLine's and
 * PDProductConversionFM's.
 */
@Repository
public class PDProductConversion extends PDTable<ProductConversion> implements IPDProductConversion {

	/**
	 * No further columns are named, matching the empty readColumns and bindColumns below.
	 */
	public PDProductConversion() {
		super("PRODUCTCONVERSION", "PRODUCTCONVERSION_ID");
	}

	@Override
	protected ProductConversion newRow(long id) {
		return new ProductConversion(id);
	}

	/**
	 * Returning index unchanged means no column is read or bound here. Rows built by readRow, as
	 * in getProductConversion, carry only what PDTable fills in itself.
	 */
	@Override
	protected int readColumns(ResultSet rs, int index, ProductConversion po) throws SQLException {
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, ProductConversion po) throws SQLException {
		return index;
	}

	/**
	 * Whether the customer converts a product that the wearer employment's running inventories hold (a product
	 * conversion of the customer from that product), so that moving the wearer there meets a conversion.
	 */
	@Override
	public boolean checkProductConversionForMoveWearerEmployment(long customerID, long wearerEmploymentID) throws ServerArchipelException {
		// The subquery takes the products of the employment's inventory lines still active after
		// today. Because the test is DATEINACTIVE > CURRENT_DATE, a line ending today is left out.
		// Any matching conversion makes the result true.
		return selectValue("SELECT 1 FROM PRODUCTCONVERSION PC WHERE PC.CUSTOMER_ID = ? AND PC.PRODUCT_ID IN (SELECT WI.PRODUCT_ID FROM WEARERINVENTORY WI"
				+ " WHERE WI.WEAREREMPLOYMENT_ID = ? AND (WI.DATEINACTIVE IS NULL OR WI.DATEINACTIVE > CURRENT_DATE))", Long.valueOf(customerID),
				Long.valueOf(wearerEmploymentID)) != null;
	}

	/**
	 * True when the customer converts the source product in the source size to the destination product in the
	 * destination size; of a wearer inventory (above 0), one that converts its finishing method (see ofWearerInventory).
	 */
	public boolean existsProductConversion(long customerId, long sourceProductId, long destinationProductId, long sourceSizeDefId, long destinationSizeDefId, long wearerInvId) throws ServerArchipelException {
		// The five values match the first five ? marks in order, and ofWearerInventory appends the
		// inventory id last for its own ? at the end. With wearerInvId 0 nothing is appended and
		// the finishing method is not checked.
		ArrayList<Object> values = new ArrayList<Object>(Arrays.asList(Long.valueOf(customerId), Long.valueOf(sourceProductId), Long.valueOf(destinationProductId),
				Long.valueOf(sourceSizeDefId), Long.valueOf(destinationSizeDefId)));
		String ofInventory = ofWearerInventory("FINISHINGMETHOD_ID", wearerInvId, values);
		return selectValue("SELECT 1 FROM PRODUCTCONVERSION PC JOIN PRODUCTCONVERSIONSIZE S ON S.PRODUCTCONVERSION_ID = PC.PRODUCTCONVERSION_ID"
				+ " WHERE PC.CUSTOMER_ID = ? AND PC.PRODUCT_ID = ? AND PC.CONVERTTOPRODUCT_ID = ? AND S.SOURCESIZEDEFINITION_ID = ?"
				+ " AND S.DESTINATIONSIZEDEFINITION_ID = ?" + ofInventory, values.toArray()) != null;
	}

	/**
	 * The condition on a conversion PC that it converts the wearer inventory (none for 0 or less: any): one that names
	 * no finishing methods (PRODUCTCONVERSIONFM) converts every one, else the inventory's finishing method must be among
	 * them, in the column of the side it is on (FINISHINGMETHOD_ID converted from, CONVERTTOFINISHINGMETHOD_ID to); the
	 * inventory's id is added to the values.
	 */
	private static String ofWearerInventory(String finishingMethodColumn, long wearerInventoryID, List<Object> values) {
		// The column name is joined into the SQL as text, so callers pass only FINISHINGMETHOD_ID
		// or CONVERTTOFINISHINGMETHOD_ID. Example: a conversion whose PRODUCTCONVERSIONFM row
		// holds 3 → 5 matches an inventory with finishing method 3 when checked on
		// FINISHINGMETHOD_ID, and one with 5 when checked on CONVERTTOFINISHINGMETHOD_ID. A
		// conversion with no such rows matches every inventory.
		return onlyIf(wearerInventoryID > 0, " AND (NOT EXISTS (SELECT 1 FROM PRODUCTCONVERSIONFM F WHERE F.PRODUCTCONVERSION_ID = PC.PRODUCTCONVERSION_ID)"
				+ " OR EXISTS (SELECT 1 FROM PRODUCTCONVERSIONFM F JOIN WEARERINVENTORY WI ON WI.FINISHINGMETHOD_ID = F." + finishingMethodColumn
				+ " WHERE F.PRODUCTCONVERSION_ID = PC.PRODUCTCONVERSION_ID AND WI.WEARERINVENTORY_ID = ?))", values, Long.valueOf(wearerInventoryID));
	}

	/**
	 * The customer's product conversions into the destination product and size, per source product and size: the ids
	 * of the conversions that turn it into them; of a wearer inventory (above 0), those that convert into its finishing
	 * method (see ofWearerInventory).
	 */
	@Override
	public HashMap<ProductSizeDTO, ArrayList<Long>> getAllProductConversionForScannedUI(long custID, long destProdID, long destSizeID, long wiID) throws ServerArchipelException {
		HashMap<ProductSizeDTO, ArrayList<Long>> conversions = new HashMap<ProductSizeDTO, ArrayList<Long>>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Customer, destination product and destination size fill the first three ? marks. The
			// optional inventory id follows for the fragment appended after them.
			ArrayList<Object> values = new ArrayList<Object>(Arrays.asList(Long.valueOf(custID), Long.valueOf(destProdID), Long.valueOf(destSizeID)));
			String ofInventory = ofWearerInventory("CONVERTTOFINISHINGMETHOD_ID", wiID, values);
			stmt = prepare("SELECT PC.PRODUCT_ID, S.SOURCESIZEDEFINITION_ID, PC.PRODUCTCONVERSION_ID FROM PRODUCTCONVERSION PC JOIN PRODUCTCONVERSIONSIZE S"
					+ " ON S.PRODUCTCONVERSION_ID = PC.PRODUCTCONVERSION_ID WHERE PC.CUSTOMER_ID = ? AND PC.CONVERTTOPRODUCT_ID = ? AND S.DESTINATIONSIZEDEFINITION_ID = ?"
					+ ofInventory + " ORDER BY PC.PRODUCTCONVERSION_ID", values.toArray());
			rs = stmt.executeQuery();
			while (rs.next()) {
				// Each row is filed under its source product and size, so several conversions from
				// the same source into the same target end up in one list. The ORDER BY puts each
				// list in ascending conversion id.
				conversions.computeIfAbsent(new ProductSizeDTO(rs.getLong(1), rs.getLong(2)), key -> new ArrayList<Long>()).add(Long.valueOf(rs.getLong(3)));
			}
		} catch (SQLException e) {
			// If the handler returns, the map returned holds the rows read up to the failure.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return conversions;
	}

	/** The number of product conversion lines that phase the customer's product list line out or in. */
	public int getNumberOfDependentRecords(ProductListPerCustomer productListPerCustomer) throws ServerArchipelException {
		// The same id is bound to both ? marks. count(*) counts lines, so a line naming the
		// product list line on both sides counts once.
		return (int) selectLong("select count(*) from PRODUCTCONVERSIONLINE where SOURCEPLPC_ID = ? or DESTINATIONPLPC_ID = ?", 0L,
				productListPerCustomer.getID(), productListPerCustomer.getID());
	}

	/** The customer's conversions of the product to the product it converts to; -1 leaves either product open. */
	public Collection<ProductConversion> getProductConversion(long customerID, long productID, long convertToProductID) throws ServerArchipelException {
		// The customer is always filtered. productID and convertToProductID each add a condition
		// and a value only when not -1. Example: (5, -1, 9) gives CUSTOMER_ID = 5 and
		// CONVERTTOPRODUCT_ID = 9.
		ArrayList<Object> values = new ArrayList<Object>(Arrays.asList(customerID));
		String where = " where CUSTOMER_ID = ?" + onlyIf(productID != -1, " and PRODUCT_ID = ?", values, productID)
				+ onlyIf(convertToProductID != -1, " and CONVERTTOPRODUCT_ID = ?", values, convertToProductID);
		return queryObjects(select + where + " order by PRODUCTCONVERSION_ID", rs -> readRow(rs), values.toArray());
	}

	/**
	 * The customer's conversion of the product of the given type (1 or 2; -1: either, 1 first), or null: type 1, the
	 * product is phased out by a conversion that has begun, or, in add mode, by one that begins later (the product is
	 * added with the one phased in for it from that day); type 2, the product is phased in by a conversion that begins
	 * later. A move of a wearer's employment takes the conversions whatever their start. With a distribution point,
	 * only the conversions of its product list.
	 */
	public DTOProductConversion getProductConversionDTO(long customerID, long productID, boolean addMode, int conversionType, long distributionPointID, boolean forMoveWearerEmployment) throws ServerArchipelException {
		// Type 1 is tried before type 2, and the first conversion found wins. conversionType -1
		// lets both run, while 1 or 2 skips the other. Any other value skips both and returns
		// null.
		for (int type = 1; type <= 2; type++) {
			if (conversionType != -1 && conversionType != type) {
				continue;
			}
			// With a wearer-employment move there is no date filter. Type 1 outside add mode takes
			// conversions already started: STARTDATE null, or on or before today compared by day
			// through trunc. Every other case takes only conversions starting after today.
			// Example: with addMode false and type -1, a conversion from the product starting
			// tomorrow is not found as type 1, but one into the product starting tomorrow is found
			// as type 2.
			String started = forMoveWearerEmployment ? "" : type == 1 && !addMode ? " and (PC.STARTDATE is null or PC.STARTDATE <= trunc(sysdate))" : " and PC.STARTDATE > trunc(sysdate)";
			DTOProductConversion conversion = findProductConversionDTO(customerID, productID, type, started, distributionPointID);
			if (conversion != null) {
				return conversion;
			}
		}
		return null;
	}

	/** The product's conversion as the wearer inventory asks it: in add mode the one that phases it out later, else either type. */
	public DTOProductConversion getProductConversionDTO(long custID, long prodID, boolean addMode, long distributionPointId) throws ServerArchipelException {
		// addMode true restricts to type 1 with a future start date. addMode false tries a started
		// type 1, then a future type 2. A wearer-employment move is never assumed here.
		return getProductConversionDTO(custID, prodID, addMode, addMode ? 1 : -1, distributionPointId, false);
	}

	/** The first conversion (by start date) of the type, with the other product's code and descriptions and the emblem template of its line. */
	private DTOProductConversion findProductConversionDTO(long customerID, long productID, int type, String started, long distributionPointID) throws ServerArchipelException {
		// Type 1 looks the product up on the source side and reports the destination product; type
		// 2 works the other way round. plpc is the product's own line, used for the
		// distribution-point filter. otherPlpc is the other product's line, which supplies the
		// emblem template.
		String product = type == 1 ? "PRODUCT_ID" : "CONVERTTOPRODUCT_ID";
		String otherProduct = type == 1 ? "CONVERTTOPRODUCT_ID" : "PRODUCT_ID";
		String plpc = type == 1 ? "SOURCEPLPC_ID" : "DESTINATIONPLPC_ID";
		String otherPlpc = type == 1 ? "DESTINATIONPLPC_ID" : "SOURCEPLPC_ID";
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			ArrayList<Object> values = new ArrayList<Object>(Arrays.asList(Long.valueOf(customerID), Long.valueOf(productID)));
			// Customer and product fill the two ? marks of the where clause. The distribution
			// point id follows for this fragment, which comes last in the text, and -1 leaves the
			// point open.
			String ofDistributionPoint = onlyIf(distributionPointID != -1, " and exists (select 1 from PRODUCTCONVERSIONLINE L, PRODUCTLISTPERDISTRIBPOINT D"
					+ " where L.PRODUCTCONVERSION_ID = PC.PRODUCTCONVERSION_ID and D.PRODUCTLISTPERCUSTOMER_ID = L." + plpc + " and D.DISTRIBUTIONPOINT_ID = ?)",
					values, Long.valueOf(distributionPointID));
			// The emblem template is the smallest one among the other side's product list lines of
			// the conversion. The LEFT JOIN keeps a conversion without one; its id then reads as 0
			// through getLong, and its code and description are null. Sorting by start date, then
			// id, makes the earliest conversion the one returned.
			stmt = prepare("select PC.PRODUCTCONVERSION_ID, PC." + otherProduct + ", P.CODE, PC.STARTDATE, E.EMBLEMTEMPLATE_ID, E.CODE, E.DESCRIPTION"
					+ " from PRODUCTCONVERSION PC join PRODUCT P on P.PRODUCT_ID = PC." + otherProduct
					+ " left join EMBLEMTEMPLATE E on E.EMBLEMTEMPLATE_ID = (select min(C.EMBLEMTEMPLATE_ID) from PRODUCTCONVERSIONLINE L, PRODUCTLISTPERCUSTOMER C"
					+ " where L.PRODUCTCONVERSION_ID = PC.PRODUCTCONVERSION_ID and C.PRODUCTLISTPERCUSTOMER_ID = L." + otherPlpc + ")"
					+ " where PC.CUSTOMER_ID = ? and PC." + product + " = ?" + started + ofDistributionPoint
					+ " order by PC.STARTDATE, PC.PRODUCTCONVERSION_ID", values.toArray());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				return null;
			}
			DTOProductConversion conversion = new DTOProductConversion();
			conversion.setType(type);
			conversion.setID(rs.getLong(1));
			conversion.setProductID(rs.getLong(2));
			conversion.setCode(rs.getString(3));
			conversion.setStartDate(rs.getDate(4));
			conversion.setEmblemTemplateID(rs.getLong(5));
			conversion.setEmblemTemplateCode(rs.getString(6));
			conversion.setEmblemTemplateDescription(rs.getString(7));
			// The first statement and result set are closed before the variables are reused for
			// the description query, so the finally block closes only the second pair.
			DbUtils.close(rs, stmt);
			stmt = Transaction.getConnection().prepareStatement("select LANGUAGE_ID, DESCRIPTION from PRODUCT_DESC where PRODUCT_ID = ?");
			stmt.setLong(1, conversion.getProductID());
			rs = stmt.executeQuery();
			while (rs.next()) {
				// These are the descriptions of the other product, the one set by setProductID,
				// with one entry per language row.
				conversion.addDescription(new DescriptionObject('X', new Language(rs.getLong(1)), rs.getString(2)));
			}
			return conversion;
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * The size line of the customer's conversion of the product that an issue of the size goes by: with checkSource that
	 * of the product and size converted from, else that of the product and size converted to; with checkDate (not 0)
	 * only of a conversion that has started today; of a wearer inventory (above 0), one that converts its finishing
	 * method on that side (see ofWearerInventory). Null when there is none.
	 */
	public ProductConversionSize getProductConversionForIssue(long customerID, long productID, long wearerInventoryID, long sizeDefinitionID, int checkDate,
			boolean checkSource) throws ServerArchipelException {
		// Customer, product and size fill the three ? marks in order, whichever side checkSource
		// picks. The inventory id follows for ofWearerInventory's fragment.
		ArrayList<Object> values = new ArrayList<Object>(Arrays.asList(Long.valueOf(customerID), Long.valueOf(productID), Long.valueOf(sizeDefinitionID)));
		String ofInventory = ofWearerInventory(checkSource ? "FINISHINGMETHOD_ID" : "CONVERTTOFINISHINGMETHOD_ID", wearerInventoryID, values);
		// MAX returns the highest size-line id among the matches, so one line is chosen when
		// several qualify. The date check compares STARTDATE with SYSDATE including time of day,
		// and leaves out conversions with no start date.
		long sizeLineID = selectLong("SELECT MAX(S.PRODUCTCONVERSIONSIZE_ID) FROM PRODUCTCONVERSION PC JOIN PRODUCTCONVERSIONSIZE S"
				+ " ON S.PRODUCTCONVERSION_ID = PC.PRODUCTCONVERSION_ID WHERE PC.CUSTOMER_ID = ?"
				+ (checkSource ? " AND PC.PRODUCT_ID = ? AND S.SOURCESIZEDEFINITION_ID = ?" : " AND PC.CONVERTTOPRODUCT_ID = ? AND S.DESTINATIONSIZEDEFINITION_ID = ?")
				+ (checkDate != 0 ? " AND PC.STARTDATE <= SYSDATE" : "") + ofInventory, -1L, values.toArray());
		// Nothing above 0 means no matching size line was found.
		if (sizeLineID <= 0) {
			return null;
		}
		ProductConversionSize sizeLine = new ProductConversionSize(sizeLineID);
		// genericLoad fills the new object from its id.
		genericLoad(sizeLine);
		return sizeLine;
	}
}
