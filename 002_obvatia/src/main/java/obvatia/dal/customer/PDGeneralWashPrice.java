/*
 * Supplies the product part of a general wash price: the product, the optional size definition and
 * the optional finishing method. readProduct reads them from three adjacent columns starting at
 * index, and bindProduct binds them in the same order.
 */
package obvatia.dal.customer;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.GeneralWashPrice;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

/**
 * The wash prices of the general price lists (table GENERALWASHPRICE): a price of a product, size and
 * finishing method from its start date on.
 */
@Repository
public class PDGeneralWashPrice extends PDGeneralPrice<GeneralWashPrice> implements IPDGeneralWashPrice {

	public PDGeneralWashPrice() {
		super("GENERALWASHPRICE", "", GeneralWashPrice::new);
	}

	@Override
	protected void readProduct(ResultSet rs, int index, GeneralWashPrice price) throws SQLException {
		// The size and method columns are tested with getObject first because getLong turns NULL
		// into 0; a NULL leaves the reference null.
		price.setProduct(new Product(rs.getLong(index)));
		price.setSizeDefinition(rs.getObject(index + 1) != null ? new SizeDefinition(rs.getLong(index + 1)) : null);
		price.setFinishingMethod(rs.getObject(index + 2) != null ? new FinishingMethod(rs.getLong(index + 2)) : null);
	}

	@Override
	protected int bindProduct(PreparedStatement stmt, int index, GeneralWashPrice price) throws SQLException {
		stmt.setLong(index++, price.getProduct().getID());
		// An absent size or method is passed to setID as 0; the returned index is the position
		// after the three columns.
		setID(stmt, index++, price.getSizeDefinition() != null ? price.getSizeDefinition().getID() : 0L);
		setID(stmt, index++, price.getFinishingMethod() != null ? price.getFinishingMethod().getID() : 0L);
		return index;
	}
}
