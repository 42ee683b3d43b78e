package obvatia.dal.customer;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.CustomerReplacementPrice;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.PDTable;

/**
 * The CUSTOMERREPLACEMENTPRICE rows: a customer's own replacement price of a product and size of its product list
 * from its start date on.
 */
@Repository
public class PDCustomerReplacementPrice extends PDTable<CustomerReplacementPrice> implements IPDCustomerReplacementPrice {

	public PDCustomerReplacementPrice() {
		// The five data columns after the comma-separated list must stay in the order used by
		// readColumns and bindColumns.
		super("CUSTOMERREPLACEMENTPRICE", "CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, STARTDATE", "CUSTOMER_ID", "PRODUCT_ID", "SIZEDEFINITION_ID", "STARTDATE", "PRICE");
	}

	@Override
	protected CustomerReplacementPrice newRow(long id) {
		return new CustomerReplacementPrice(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, CustomerReplacementPrice price) throws SQLException {
		price.setCustomerID(rs.getLong(index++));
		price.setProduct(new Product(rs.getLong(index++)));
		// getLong returns 0 for SQL NULL, so wasNull, checked right after it, tells a row without
		// a size from one with size id 0. A row without a size gets a null size definition.
		long sizeID = rs.getLong(index++);
		price.setSizeDefinition(rs.wasNull() ? null : new SizeDefinition(sizeID));
		price.setStartDate(rs.getDate(index++));
		price.setPrice(rs.getDouble(index++));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, CustomerReplacementPrice price) throws SQLException {
		stmt.setLong(index++, price.getCustomerID());
		setID(stmt, index++, price.getProduct());
		setID(stmt, index++, price.getSizeDefinition());
		stmt.setDate(index++, price.getStartDate());
		stmt.setDouble(index++, price.getPrice());
		return index;
	}
}
