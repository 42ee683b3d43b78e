/*
 * Reads, for one product conversion, the wearers' inventory lines it touches. Each line reaches
 * its customer through the wearer employment, that employment's distribution point and the point's
 * department. existsWearerInventoryChanesForPhaseInProducts asks whether any line of the
 * converted-to product already carries the conversion's start date. loadAllIncludingWearerDetails
 * lists the lines of the given product with the size each would convert to. The generic create,
 * store, load and listing paths throw, so only these two queries are usable for this type.
 */
package obvatia.dal.customer;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.ProductConvWrInventory;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * The wearers' inventory lines that a product conversion changes (WEARERINVENTORY, read with their wearers). No table
 * holds ProductConvWrInventory's rows of its own: its create, store, load and listing are not written.
 */
@Repository
public class PDProductConvWrInventory extends PersistenceDelegate<ProductConvWrInventory> implements IPDProductConvWrInventory {

	@Override
	public long create(PreparedStatement stmt, ProductConvWrInventory inventory, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("create");
	}

	@Override
	public void store(PreparedStatement stmt, ProductConvWrInventory inventory, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("store");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ProductConvWrInventory inventory) throws Exception {
		throw new UnsupportedOperationException("loadInfo");
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("getCollection");
	}

	/**
	 * Whether a wearer of the conversion's customer already has an inventory line of the product it converts to that the
	 * conversion started (its STARTDATEPRODUCTCONVERSION is the conversion's start).
	 */
	@Override
	public boolean existsWearerInventoryChanesForPhaseInProducts(long productConversionId) throws ServerArchipelException {
		// The join chain WI → WE → DP → D leads each inventory line to its customer. D.CUSTOMER_ID
		// = PC.CUSTOMER_ID keeps only the conversion's own customer's wearers. Any matching row
		// makes selectValue return a value, so the result is true.
		return selectValue("SELECT 1 FROM PRODUCTCONVERSION PC JOIN WEARERINVENTORY WI ON WI.PRODUCT_ID = PC.CONVERTTOPRODUCT_ID"
				+ " AND WI.STARTDATEPRODUCTCONVERSION = PC.STARTDATE JOIN WEAREREMPLOYMENT WE ON WE.WEAREREMPLOYMENT_ID = WI.WEAREREMPLOYMENT_ID"
				+ " JOIN DISTRIBUTIONPOINT DP ON DP.DISTRIBUTIONPOINT_ID = WE.DISTRIBUTIONPOINT_ID JOIN DEPARTMENT D ON D.DEPARTMENT_ID = DP.DEPARTMENT_ID"
				+ " WHERE PC.PRODUCTCONVERSION_ID = ? AND D.CUSTOMER_ID = PC.CUSTOMER_ID", Long.valueOf(productConversionId)) != null;
	}

	/**
	 * The wearers' inventory lines of the product still active on the start date, of the customer (of every customer
	 * for customer selection 0), with the wearer's number and name and the size that the conversion gives for the
	 * line's (0: its own), by customer, wearer number and line.
	 */
	@Override
	public ArrayList<ProductConvWrInventory> loadAllIncludingWearerDetails(long productConversionId, int customerSelection, long customerID, long productId,
			Date startDate) throws ServerArchipelException {
		ArrayList<ProductConvWrInventory> inventories = new ArrayList<ProductConvWrInventory>();
		// Values must follow the order of the ? marks in the text. First comes the conversion id
		// of the size subquery in the select list, then the product, then the customer (only when
		// customerSelection is not 0), and startDate last. Adding startDate after onlyIf keeps
		// that order. Example: selection 1 gives [conversion, product, customer, startDate];
		// selection 0 gives [conversion, product, startDate].
		ArrayList<Object> values = new ArrayList<Object>(List.of(productConversionId, productId));
		String ofCustomer = onlyIf(customerSelection != 0, " AND D.CUSTOMER_ID = ?", values, customerID);
		values.add(startDate);
		// MAX picks one destination size when several size lines share the source size, and yields
		// null when none does. The LEFT JOIN keeps lines with no size definition, whose code is
		// then null. DATEINACTIVE >= startDate still includes a line that turns inactive on the
		// start date itself.
		for (Object[] row : queryRows("SELECT WI.WEARERINVENTORY_ID, D.CUSTOMER_ID, W.WEARERNUMBER, W.FULLNAME, WI.SIZEDEFINITION_ID, SD.CODE,"
				+ " (SELECT MAX(PCS.DESTINATIONSIZEDEFINITION_ID) FROM PRODUCTCONVERSIONSIZE PCS WHERE PCS.PRODUCTCONVERSION_ID = ?"
				+ " AND PCS.SOURCESIZEDEFINITION_ID = WI.SIZEDEFINITION_ID), WI.MAXINVENTORY FROM WEARERINVENTORY WI"
				+ " JOIN WEAREREMPLOYMENT WE ON WE.WEAREREMPLOYMENT_ID = WI.WEAREREMPLOYMENT_ID JOIN WEARER W ON W.WEARER_ID = WE.WEARER_ID"
				+ " JOIN DISTRIBUTIONPOINT DP ON DP.DISTRIBUTIONPOINT_ID = WE.DISTRIBUTIONPOINT_ID JOIN DEPARTMENT D ON D.DEPARTMENT_ID = DP.DEPARTMENT_ID"
				+ " LEFT JOIN SIZEDEFINITION SD ON SD.SIZEDEFINITION_ID = WI.SIZEDEFINITION_ID WHERE WI.PRODUCT_ID = ?" + ofCustomer
				+ " AND (WI.DATEINACTIVE IS NULL OR WI.DATEINACTIVE >= ?) ORDER BY D.CUSTOMER_ID, W.WEARERNUMBER, WI.WEARERINVENTORY_ID", values.toArray())) {
			// Columns are read by position in select order. Numbers go through Number, so any
			// numeric type the driver returns is accepted. Nullable ones become 0; for example, no
			// matching size line gives convertToSizeDefinitionID 0.
			ProductConvWrInventory inventory = new ProductConvWrInventory(((Number) row[0]).longValue());
			inventory.setCustomerID(((Number) row[1]).longValue());
			inventory.setWearerNumber(row[2] == null ? 0 : ((Number) row[2]).longValue());
			inventory.setWearerName((String) row[3]);
			inventory.setSizeDefinitionID(row[4] == null ? 0 : ((Number) row[4]).longValue());
			inventory.setSizeCode((String) row[5]);
			inventory.setConvertToSizeDefinitionID(row[6] == null ? 0 : ((Number) row[6]).longValue());
			inventory.setMaxInventory(row[7] == null ? 0 : ((Number) row[7]).intValue());
			inventories.add(inventory);
		}
		return inventories;
	}
}
