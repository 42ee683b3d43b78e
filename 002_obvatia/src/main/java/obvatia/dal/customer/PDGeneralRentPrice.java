package obvatia.dal.customer;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.GeneralPriceList;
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
		super("GENERALRENTPRICE", ", TYPEOFRENT, CHANGESPERWEEK");
	}

	@Override
	protected GeneralRentPrice newPrice() {
		return new GeneralRentPrice();
	}

	@Override
	protected void read(ResultSet rs, GeneralRentPrice price) throws SQLException {
		price.setID(rs.getLong(1));
		price.setGeneralPriceList(new GeneralPriceList(rs.getLong(2)));
		price.setProduct(new Product(rs.getLong(3)));
		price.setSizeDefinition(rs.getObject(4) != null ? new SizeDefinition(rs.getLong(4)) : null);
		price.setFinishingMethod(rs.getObject(5) != null ? new FinishingMethod(rs.getLong(5)) : null);
		price.setStartDate(rs.getDate(6));
		price.setPrice(rs.getDouble(7));
		price.setTypeOfRent(rs.getInt(8));
		price.setChangesPerWeek(rs.getInt(9));
	}

	@Override
	protected int bind(PreparedStatement stmt, int index, GeneralRentPrice price) throws SQLException {
		stmt.setLong(index++, price.getGeneralPriceList().getID());
		stmt.setLong(index++, price.getProduct().getID());
		setID(stmt, index++, price.getSizeDefinition() != null ? price.getSizeDefinition().getID() : 0L);
		setID(stmt, index++, price.getFinishingMethod() != null ? price.getFinishingMethod().getID() : 0L);
		stmt.setDate(index++, price.getStartDate());
		stmt.setDouble(index++, price.getPrice());
		stmt.setInt(index++, price.getTypeOfRent());
		stmt.setInt(index++, price.getChangesPerWeek());
		return index;
	}
}
