/*
 * Maps the rent prices of the general price lists between rows and GeneralRentPrice objects, with
 * PDGeneralPrice handling the shared row work and calling readProduct and bindProduct for the
 * product-specific columns.
 */
package obvatia.dal.customer;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.GeneralRentPrice;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

/**
 * The rent prices of the general price lists (table GENERALRENTPRICE): a price of a product, size and
 * finishing method from its start date on, of a type of rent (per piece, on changes per week, ...).
 */
@Repository
public class PDGeneralRentPrice extends PDGeneralPrice<GeneralRentPrice> implements IPDGeneralRentPrice {

	public PDGeneralRentPrice() {
		// Besides the table name, the base class gets the two rent columns as extra columns and a
		// factory for new GeneralRentPrice rows.
		super("GENERALRENTPRICE", ", TYPEOFRENT, CHANGESPERWEEK", GeneralRentPrice::new);
	}

	@Override
	protected void readProduct(ResultSet rs, int index, GeneralRentPrice price) throws SQLException {
		price.setProduct(new Product(rs.getLong(index)));
		// getObject is checked first because getLong gives 0 on a NULL column, so a NULL size or
		// finishing method leaves the reference null.
		price.setSizeDefinition(rs.getObject(index + 1) != null ? new SizeDefinition(rs.getLong(index + 1)) : null);
		price.setFinishingMethod(rs.getObject(index + 2) != null ? new FinishingMethod(rs.getLong(index + 2)) : null);
		// getInt gives 0 when the column is NULL, so a missing type of rent or changes per week
		// reads as 0.
		price.setTypeOfRent(rs.getInt(index + 3));
		price.setChangesPerWeek(rs.getInt(index + 4));
	}

	@Override
	protected int bindProduct(PreparedStatement stmt, int index, GeneralRentPrice price) throws SQLException {
		stmt.setLong(index++, price.getProduct().getID());
		// A missing size definition or finishing method is handed to setID as ID 0.
		setID(stmt, index++, price.getSizeDefinition() != null ? price.getSizeDefinition().getID() : 0L);
		setID(stmt, index++, price.getFinishingMethod() != null ? price.getFinishingMethod().getID() : 0L);
		stmt.setInt(index++, price.getTypeOfRent());
		stmt.setInt(index++, price.getChangesPerWeek());
		// Five parameters are bound and the next free one is returned: called with index 4, this
		// binds 4 to 8 and returns 9.
		return index;
	}
}
