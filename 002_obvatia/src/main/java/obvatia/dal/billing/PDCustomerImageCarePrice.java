/*
 * Maps CUSTOMERIMAGECAREPRICE rows through the PDTable base, keyed by customer, product, size and
 * start date. readColumns and bindColumns process the same five columns in one order, and an
 * absent size stays null whether read or written.
 */
package obvatia.dal.billing;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.stereotype.Repository;

import obvatia.bl.billing.CustomerImageCarePrice;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.PDTable;

/** The CUSTOMERIMAGECAREPRICE rows: a customer's own image-care price of a product and size of its product list from its start date on. */
@Repository
public class PDCustomerImageCarePrice extends PDTable<CustomerImageCarePrice> implements IPDCustomerImageCarePrice {

	public PDCustomerImageCarePrice() {
		// The key is the four columns in the second argument. The data columns after it set the
		// order that readColumns and bindColumns follow.
		super("CUSTOMERIMAGECAREPRICE", "CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, STARTDATE", "CUSTOMER_ID", "PRODUCT_ID", "SIZEDEFINITION_ID", "STARTDATE", "PRICE");
	}

	@Override
	protected CustomerImageCarePrice newRow(long id) {
		return new CustomerImageCarePrice(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, CustomerImageCarePrice price) throws SQLException {
		price.setCustomerID(rs.getLong(index++));
		price.setProduct(new Product(rs.getLong(index++)));
		long sizeID = rs.getLong(index++);
		// wasNull turns a null size column into a null reference rather than SizeDefinition(0).
		price.setSizeDefinition(rs.wasNull() ? null : new SizeDefinition(sizeID));
		price.setStartDate(rs.getDate(index++));
		price.setPrice(rs.getDouble(index++));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, CustomerImageCarePrice price) throws SQLException {
		stmt.setLong(index++, price.getCustomerID());
		setID(stmt, index++, price.getProduct());
		// A size with a non-positive id is bound as null. A new SizeDefinition(0) therefore saves
		// the same as having no size.
		setID(stmt, index++, price.getSizeDefinition() != null && price.getSizeDefinition().getID() > 0 ? price.getSizeDefinition() : null);
		stmt.setDate(index++, price.getStartDate());
		stmt.setDouble(index++, price.getPrice());
		return index;
	}
}
