/*
 * Maps OUTOFSERVICEPRODUCT rows through PDTable, each of which holds only a product id.
 * readColumns wraps the id in a Product that carries nothing else, and bindColumns writes it back
 * from the product's id.
 */
package obvatia.dal.product;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.stereotype.Repository;

import obvatia.bl.product.OutOfServiceProduct;
import obvatia.bl.product.Product;
import obvatia.dal.PDTable;

/** The products taken out of service (OUTOFSERVICEPRODUCT). */
@Repository
public class PDOutOfServiceProduct extends PDTable<OutOfServiceProduct> implements IPDOutOfServiceProduct {

	public PDOutOfServiceProduct() {
		super("OUTOFSERVICEPRODUCT", "PRODUCT_ID", "PRODUCT_ID");
	}

	@Override
	protected OutOfServiceProduct newRow(long id) {
		return new OutOfServiceProduct(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, OutOfServiceProduct line) throws SQLException {
		line.setProduct(new Product(rs.getLong(index++)));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, OutOfServiceProduct line) throws SQLException {
		// The line must have a product, whose id is the only value bound.
		stmt.setLong(index++, line.getProduct().getID());
		return index;
	}
}
