/*
 * Supplies the emblem column handling to PDGeneralPrice, which builds all SQL for
 * GENERALEMBLEMPRICE and calls readProduct and bindProduct from the column after the price. An
 * empty extraColumns means the table has only the six shared columns.
 */
package obvatia.dal.customer;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.GeneralEmblemPrice;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

/**
 * The emblem prices of the general price lists (table GENERALEMBLEMPRICE): a price of an emblem (a product) and size
 * from its start date on.
 */
@Repository
public class PDGeneralEmblemPrice extends PDGeneralPrice<GeneralEmblemPrice> implements IPDGeneralEmblemPrice {

	public PDGeneralEmblemPrice() {
		super("GENERALEMBLEMPRICE", "", GeneralEmblemPrice::new);
	}

	@Override
	protected void readProduct(ResultSet rs, int index, GeneralEmblemPrice price) throws SQLException {
		price.setProduct(new Product(rs.getLong(index)));
		// getObject tells a NULL size apart from 0, which getLong would return for it.
		price.setSizeDefinition(rs.getObject(index + 1) != null ? new SizeDefinition(rs.getLong(index + 1)) : null);
	}

	@Override
	protected int bindProduct(PreparedStatement stmt, int index, GeneralEmblemPrice price) throws SQLException {
		stmt.setLong(index++, price.getProduct().getID());
		setID(stmt, index++, price.getSizeDefinition() != null ? price.getSizeDefinition().getID() : 0L);
		// An emblem price has no finishing method, so that column is always bound as SQL NULL
		// through setID with 0, which keeps the three product columns the base statements expect.
		setID(stmt, index++, 0L);
		return index;
	}
}
