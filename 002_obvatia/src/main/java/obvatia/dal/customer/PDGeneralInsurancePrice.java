/*
 * Supplies the insurance column handling to PDGeneralPrice, which builds all SQL for
 * GENERALINSURANCEPRICE and calls readProduct and bindProduct from the column after the price. The
 * empty extraColumns means the table has only product, size and finishing method after the shared
 * columns.
 */
package obvatia.dal.customer;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.GeneralInsurancePrice;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

/**
 * The insurance prices of the general price lists (table GENERALINSURANCEPRICE): a price of a product, size and
 * finishing method from its start date on.
 */
@Repository
public class PDGeneralInsurancePrice extends PDGeneralPrice<GeneralInsurancePrice> implements IPDGeneralInsurancePrice {

	public PDGeneralInsurancePrice() {
		super("GENERALINSURANCEPRICE", "", GeneralInsurancePrice::new);
	}

	@Override
	protected void readProduct(ResultSet rs, int index, GeneralInsurancePrice price) throws SQLException {
		price.setProduct(new Product(rs.getLong(index)));
		// getObject is checked before getLong, which returns 0 for NULL, so a missing size or
		// finishing method stays null.
		price.setSizeDefinition(rs.getObject(index + 1) != null ? new SizeDefinition(rs.getLong(index + 1)) : null);
		price.setFinishingMethod(rs.getObject(index + 2) != null ? new FinishingMethod(rs.getLong(index + 2)) : null);
	}

	@Override
	protected int bindProduct(PreparedStatement stmt, int index, GeneralInsurancePrice price) throws SQLException {
		stmt.setLong(index++, price.getProduct().getID());
		// A missing size or finishing method becomes 0 here, and setID writes 0 as SQL NULL.
		setID(stmt, index++, price.getSizeDefinition() != null ? price.getSizeDefinition().getID() : 0L);
		setID(stmt, index++, price.getFinishingMethod() != null ? price.getFinishingMethod().getID() : 0L);
		return index;
	}
}
