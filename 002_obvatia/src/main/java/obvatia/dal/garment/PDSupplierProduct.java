/*
 * Maps the supplier product rows and answers the lookups that choose a supplier product with its
 * valid price. A row's description is read into and written from the product, and its price list,
 * start date and amount from one GenericPrice held by the product. The price queries choose
 * through ordering: rows without a start date count as always valid and sort after dated ones, so
 * the latest started price comes first. getCollectionForSupplierType turns named criteria into SQL
 * itself, while dynamicGetCollection passes the criteria on unchanged.
 */
package obvatia.dal.garment;

import obvatia.bl.product.Supplier;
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
		// The price list, start date and amount are gathered into a new GenericPrice, which
		// becomes the product's actual price.
		GenericPrice price = new GenericPrice();
		long priceListID = rs.getLong(index++);
		// wasNull after getLong keeps a missing price list null instead of an object with id 0.
		price.setGeneralPriceList(rs.wasNull() ? null : new GeneralPriceList(priceListID));
		price.setStartDate(rs.getDate(index++));
		price.setPrice(rs.getDouble(index++));
		po.setActualPrice(price);
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, SupplierProduct po) throws SQLException {
		// A product without an actual price is bound from an empty GenericPrice, so nothing is
		// read from null and the price columns take that object's values.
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

	/**
	 * The supplier products of the criteria filterOnSupplierType (Ext: of an outside supplier, else of a stock room),
	 * selectForStockRoomID (of a supplier of the stock room), selectForSupplierID, selectForProductID and
	 * selectForSizeDefinitionID (a negative id selects all), the latest price first.
	 */
	@Override
	public ArrayList getCollectionForSupplierType(SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<String> conditions = new ArrayList<String>();
		ArrayList<Object> values = new ArrayList<Object>();
		for (int i = 0; i < sc.getNoConditions(); i++) {
			SelectionCriteria.ConditionObject co = sc.getCondition(i);
			if ("filterOnSupplierType".equals(co.field)) {
				// The supplier type filter binds no value. "Ext" selects suppliers without a stock
				// room; any other value selects those with one.
				conditions.add("SUPPLIER_ID in (select SUPPLIER_ID from SUPPLIER where STOCKROOM_ID is " + ("Ext".equals(co.value) ? "null)" : "not null)"));
			} else if (!(co.value instanceof Number) || ((Number) co.value).longValue() >= 0) {
				// Any field name other than the three tested becomes SIZEDEFINITION_ID = ?. For
				// example, selectForSupplierID 7 with selectForProductID -1 gives only SUPPLIER_ID
				// = ? with the value 7.
				String column = "selectForStockRoomID".equals(co.field) ? "SUPPLIER_ID in (select SUPPLIER_ID from STOCKROOMSUPPLIER where STOCKROOM_ID = ?)"
						: "selectForSupplierID".equals(co.field) ? "SUPPLIER_ID = ?" : "selectForProductID".equals(co.field) ? "PRODUCT_ID = ?" : "SIZEDEFINITION_ID = ?";
				conditions.add(column);
				values.add(co.value);
			}
		}
		// With no conditions, the null condition selects every supplier product.
		return selectRows(conditions.isEmpty() ? null : String.join(" and ", conditions), null, " order by STARTDATE desc nulls last, SUPPLIERPRODUCT_ID", values.toArray());
	}

	/** The supplier's product and size with the price that holds on the date (the latest started); null when there is none. */
	@Override
	public PersistentObject getSupplierProductAndPriceForDate(long supplierID, long productID, long sizeID, Date date) throws ServerArchipelException {
		// Of the rows started on or before the date, the one with the latest start date is taken.
		// A row without a start date is used only when no dated row qualifies.
		return selectRow("SUPPLIER_ID = ? and PRODUCT_ID = ? and SIZEDEFINITION_ID = ? and (STARTDATE is null or STARTDATE <= ?) order by STARTDATE desc nulls last",
				supplierID, productID, sizeID, date);
	}

	/** The supplier product of the product whose price started last; null when the product has none. */
	@Override
	public SupplierProduct getSupplierProductForWeb(long productID) throws ServerArchipelException {
		return selectRow("PRODUCT_ID = ? order by STARTDATE desc nulls last, SUPPLIERPRODUCT_ID", productID);
	}

	/** The suppliers of the supplier products that meet the criteria. */
	@Override
	public ArrayList getSuppliersFromProductSupplier(SelectionCriteria sc) throws ServerArchipelException {
		ArrayList suppliers = new ArrayList();
		// The distinct ids come first; each supplier is then filled by its own genericLoad.
		for (Object id : selectObjects("select distinct SUPPLIER_ID from SUPPLIERPRODUCT", sc, "SUPPLIER_ID", rs -> Long.valueOf(rs.getLong(1)))) {
			Supplier supplier = new Supplier((Long) id);
			genericLoad(supplier);
			suppliers.add(supplier);
		}
		return suppliers;
	}

	/** The transport cost percentage of the supplier's product and size; 0 when the supplier has none. */
	@Override
	public int getTransportCostPercentage(long supplierID, long productID, long sizeDefinitionID) throws ServerArchipelException {
		// max is NULL when no row matches, which the default 0 covers. With several rows the
		// highest percentage wins.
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
		// Sorting the finishing method nulls last puts a row for the given method ahead of a
		// generic one, even if the generic one started later; only then does the latest start date
		// decide. Only price lists in the currency are considered.
		return selectRow("SUPPLIER_ID = ? and PRODUCT_ID = ? and SIZEDEFINITION_ID = ? and (FINISHINGMETHOD_ID is null or FINISHINGMETHOD_ID = ?)"
				+ " and (STARTDATE is null or STARTDATE <= ?) and GENERALPRICELIST_ID in (select GENERALPRICELIST_ID from GENERALPRICELIST where CURRENCY_ID = ?)"
				+ " order by FINISHINGMETHOD_ID nulls last, STARTDATE desc nulls last", supplierID, productID, sizeDefinitionID, finishingMethodID, date, currencyID);
	}
}
