/*
 * Reads and writes a customer's own insurance prices per product and size through the generic
 * PDTable machinery, which calls newRow, readColumns and bindColumns for each row.
 * findPLPCInsurancePrice works on top of that and picks one price by date from the rows of one
 * customer, product and size.
 */
package obvatia.dal.billing;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.stereotype.Repository;

import obvatia.bl.billing.PLPCInsurancePrice;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.PDTable;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/** The PLPCINSURANCEPRICE rows: a customer's own insurance price of a product and size of its product list from its start date on. */
@Repository
public class PDPLPCInsurancePrice extends PDTable<PLPCInsurancePrice> implements IPDPLPCInsurancePrice {

	public PDPLPCInsurancePrice() {
		// The columns after the second argument must stay in the order in which readColumns reads
		// them and bindColumns binds them.
		super("PLPCINSURANCEPRICE", "CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, STARTDATE", "CUSTOMER_ID", "PRODUCT_ID", "SIZEDEFINITION_ID", "STARTDATE", "PRICE",
				"CREATIONTIMESTAMP");
	}

	/**
	 * The customer's price of the product and size: with smaller the one that started last on or before the date, with
	 * bigger the first one that starts after it, else the one that starts last; null when there is none.
	 */
	public PLPCInsurancePrice findPLPCInsurancePrice(long customerID, long productID, long sizeDefinitionID, Date date, boolean smaller, boolean bigger)
			throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("CUSTOMER_ID", SelectionCriteria.EQUAL, Long.valueOf(customerID), SelectionCriteria.AND);
		sc.addCondition("PRODUCT_ID", SelectionCriteria.EQUAL, Long.valueOf(productID), SelectionCriteria.AND);
		// A size definition id of 0 selects the rows whose SIZEDEFINITION_ID is NULL, which is how
		// bindColumns stores a price without a size.
		sc.addCondition("SIZEDEFINITION_ID", sizeDefinitionID != 0 ? SelectionCriteria.EQUAL : SelectionCriteria.IS_NULL, Long.valueOf(sizeDefinitionID), SelectionCriteria.AND);
		PLPCInsurancePrice found = null;
		for (PLPCInsurancePrice price : getCollection(sc)) {
			// The loop keeps the last match, so "last" means last in the order that getCollection
			// returns. Example: with prices starting on days 1, 10 and 20 and the date on day 15,
			// smaller gives day 10, bigger gives day 20 and neither flag gives day 20. Bigger wins
			// over smaller, and bigger with no later start gives null.
			if (bigger ? price.getStartDate().after(date) && found == null : !smaller || !price.getStartDate().after(date)) {
				found = price;
			}
		}
		return found;
	}

	@Override
	protected PLPCInsurancePrice newRow(long id) {
		return new PLPCInsurancePrice(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, PLPCInsurancePrice price) throws SQLException {
		price.setCustomerID(rs.getLong(index++));
		price.setProduct(new Product(rs.getLong(index++)));
		long sizeID = rs.getLong(index++);
		price.setSizeDefinition(rs.wasNull() ? null : new SizeDefinition(sizeID));
		price.setStartDate(rs.getDate(index++));
		price.setPrice(rs.getDouble(index++));
		price.setCreationTimestamp(rs.getTimestamp(index++));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, PLPCInsurancePrice price) throws SQLException {
		stmt.setLong(index++, price.getCustomerID());
		setID(stmt, index++, price.getProduct());
		// A size definition without a positive id is passed to setID as null, as if there were
		// none.
		setID(stmt, index++, price.getSizeDefinition() != null && price.getSizeDefinition().getID() > 0 ? price.getSizeDefinition() : null);
		stmt.setDate(index++, price.getStartDate());
		stmt.setDouble(index++, price.getPrice());
		stmt.setTimestamp(index++, price.getCreationTimestamp());
		return index;
	}
}
