package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.product.SupplierProduct;
import obvatia.dal.product.IPDSupplierProduct;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * The products that suppliers deliver (SUPPLIERPRODUCT): a supplier's product and size with its description, its price
 * from a start date on a price list (in the price list's currency), for a finishing method or any, and the transport
 * cost percentage added to it.
 */
@Repository
public class PDSupplierProduct extends PDGarmentTable<SupplierProduct> implements IPDSupplierProduct {

	public PDSupplierProduct() {
		super("SUPPLIERPRODUCT", "SUPPLIERPRODUCT_ID", "DESCRIPTION", "GENERALPRICELIST_ID", "STARTDATE", "PRICE");
	}

	@Override
	protected SupplierProduct newRow(long id) {
		return new SupplierProduct(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, SupplierProduct po) throws SQLException {
		po.setDescription(rs.getString(index++));
		GenericPrice price = new GenericPrice();
		long priceListID = rs.getLong(index++);
		price.setGeneralPriceList(rs.wasNull() ? null : new GeneralPriceList(priceListID));
		price.setStartDate(rs.getDate(index++));
		price.setPrice(rs.getDouble(index++));
		po.setActualPrice(price);
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, SupplierProduct po) throws SQLException {
		GenericPrice price = po.getActualPrice() != null ? po.getActualPrice() : new GenericPrice();
		stmt.setString(index++, po.getDescription());
		setID(stmt, index++, price.getGeneralPriceList());
		stmt.setDate(index++, price.getStartDate());
		stmt.setDouble(index++, price.getPrice());
		return index;
	}

	/** The supplier products that match the criteria (on the columns of SUPPLIERPRODUCT). */
	@Override
	public ArrayList dynamicGetCollection(SelectionCriteria sc) throws ServerArchipelException {
		return getCollection(sc);
	}

	@Override
	public ArrayList getCollectionForSupplierType(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("getCollectionForSupplierType");
	}

	/** The supplier's product and size with the price that holds on the date (the latest started); null when there is none. */
	@Override
	public PersistentObject getSupplierProductAndPriceForDate(long supplierID, long productID, long sizeID, Date date) throws ServerArchipelException {
		return selectRow("SUPPLIER_ID = ? and PRODUCT_ID = ? and SIZEDEFINITION_ID = ? and coalesce(STARTDATE, date '1900-01-01') <= ? order by STARTDATE desc nulls last",
				supplierID, productID, sizeID, date);
	}

	/** The supplier product of the product whose price started last; null when the product has none. */
	@Override
	public SupplierProduct getSupplierProductForWeb(long productID) throws ServerArchipelException {
		return selectRow("PRODUCT_ID = ? order by STARTDATE desc nulls last, SUPPLIERPRODUCT_ID", productID);
	}

	@Override
	public ArrayList getSuppliersFromProductSupplier(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("getSuppliersFromProductSupplier");
	}

	/** The transport cost percentage of the supplier's product and size; 0 when the supplier has none. */
	@Override
	public int getTransportCostPercentage(long supplierID, long productID, long sizeDefinitionID) throws ServerArchipelException {
		return (int) selectLong("select max(TRANSPORTCOSTPERCENTAGE) from SUPPLIERPRODUCT where SUPPLIER_ID = ? and PRODUCT_ID = ? and SIZEDEFINITION_ID = ?", 0L,
				supplierID, productID, sizeDefinitionID);
	}

	/**
	 * The supplier's product and size with the price that holds on the date in a price list of the currency: the one
	 * for the finishing method before one for any, the latest started; null when there is none.
	 */
	@Override
	public SupplierProduct getSupplierProductForPurchasePrice(long supplierID, long productID, long sizeDefinitionID, long finishingMethodID, long currencyID, Date date)
			throws ServerArchipelException {
		return selectRow("SUPPLIER_ID = ? and PRODUCT_ID = ? and SIZEDEFINITION_ID = ? and (FINISHINGMETHOD_ID is null or FINISHINGMETHOD_ID = ?)"
				+ " and coalesce(STARTDATE, date '1900-01-01') <= ? and GENERALPRICELIST_ID in (select GENERALPRICELIST_ID from GENERALPRICELIST where CURRENCY_ID = ?)"
				+ " order by FINISHINGMETHOD_ID nulls last, STARTDATE desc nulls last", supplierID, productID, sizeDefinitionID, finishingMethodID, date, currencyID);
	}
}
