/*
 * Maps CUSTOMERBGPROTECTIONPRICE rows to CustomerBgProtectionPrice objects for the PDTable base,
 * which drives reads and writes through newRow, readColumns and bindColumns. readColumns and
 * bindColumns walk the columns in the order the constructor lists them after the table name and
 * the first string, so the three must change together. findCustomerBgProtectionPrice filters by
 * customer, product, size and component, picks one row from the collection the base returns, and
 * can lock it.
 */
package obvatia.dal.customer;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerBgProtectionPrice;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.exceptions.ServerArchipelException;
import obvatia.dal.PDTable;
import obvatia.util.SelectionCriteria;

/**
 * The CUSTOMERBGPROTECTIONPRICE rows: a customer's own budget-protection price of a price component for a product and
 * size of its product list from its start date on.
 */
@Repository
public class PDCustomerBgProtectionPrice extends PDTable<CustomerBgProtectionPrice> implements IPDCustomerBgProtectionPrice {

	public PDCustomerBgProtectionPrice() {
		super("CUSTOMERBGPROTECTIONPRICE", "CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, PRICECOMPONENT, STARTDATE", "CUSTOMER_ID", "PRODUCT_ID",
				"SIZEDEFINITION_ID", "PRICECOMPONENT", "STARTDATE", "PRICE", "CREATIONTIMESTAMP");
	}

	/**
	 * The customer's price of the component for the product and size: with onlyActive the one that started last on or
	 * before the date, else the one that starts last; null when there is none. forUpdate: the price found is locked.
	 */
	public Object findCustomerBgProtectionPrice(long customerID, long productID, long sizeDefinitionID, Date startDate, boolean onlyActive, boolean forUpdate,
			int priceComponent) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("CUSTOMER_ID", SelectionCriteria.EQUAL, Long.valueOf(customerID), SelectionCriteria.AND);
		sc.addCondition("PRODUCT_ID", SelectionCriteria.EQUAL, Long.valueOf(productID), SelectionCriteria.AND);
		PricesPDHelper.addSizeCondition(sc, sizeDefinitionID);
		sc.addCondition("PRICECOMPONENT", SelectionCriteria.EQUAL, Integer.valueOf(priceComponent), SelectionCriteria.AND);
		CustomerBgProtectionPrice found = null;
		// Every match overwrites found, so the row kept is the last matching one in the order
		// getCollection returns, and that order decides which start date wins. Example: rows
		// starting on days 1, 10 and 20, asked with onlyActive for day 15: the day 1 row and then
		// the day 10 row are kept, the day 20 row is skipped, so the day 10 row is returned.
		for (CustomerBgProtectionPrice price : getCollection(sc)) {
			// With onlyActive each row's start date is compared to startDate, so startDate must
			// then be given; without onlyActive every row matches and the last one is kept.
			if (!onlyActive || !price.getStartDate().after(startDate)) {
				found = price;
			}
		}
		// Only the row finally chosen is locked, after the loop, so no lock is taken when nothing
		// matches.
		if (forUpdate && found != null) {
			lockAndGetUpdateInfo(found);
		}
		return found;
	}

	@Override
	protected CustomerBgProtectionPrice newRow(long id) {
		return new CustomerBgProtectionPrice(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, CustomerBgProtectionPrice price) throws SQLException {
		price.setCustomer(new Customer(rs.getLong(index++)));
		price.setProduct(new Product(rs.getLong(index++)));
		// A NULL size id reads as 0; wasNull tells the two apart, so the result is a price with no
		// size definition rather than one for id 0.
		long sizeID = rs.getLong(index++);
		price.setSizeDefinition(rs.wasNull() ? null : new SizeDefinition(sizeID));
		price.setPriceComponent(rs.getInt(index++));
		price.setStartDate(rs.getDate(index++));
		price.setPrice(rs.getDouble(index++));
		price.setCreationTimestamp(rs.getTimestamp(index++));
		// Returns the next free index so that further columns can follow.
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, CustomerBgProtectionPrice price) throws SQLException {
		setID(stmt, index++, price.getCustomer());
		setID(stmt, index++, price.getProduct());
		setID(stmt, index++, price.getSizeDefinition());
		stmt.setInt(index++, price.getPriceComponent());
		stmt.setDate(index++, price.getStartDate());
		stmt.setDouble(index++, price.getPrice());
		stmt.setTimestamp(index++, price.getCreationTimestamp());
		return index;
	}
}
