package obvatia.dal.customer;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.customer.GeneralReplacementPrice;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

/**
 * The replacement prices of the general price lists (table GENERALREPLACEMENTPRICE): a price of a product and size from
 * its start date on.
 */
@Repository
public class PDGeneralReplacementPrice extends PDGeneralPrice<GeneralReplacementPrice> implements IPDGeneralReplacementPrice {

	public PDGeneralReplacementPrice() {
		super("GENERALREPLACEMENTPRICE", "");
	}

	@Override
	protected GeneralReplacementPrice newPrice() {
		return new GeneralReplacementPrice();
	}

	@Override
	protected void read(ResultSet rs, GeneralReplacementPrice price) throws SQLException {
		price.setID(rs.getLong(1));
		price.setGeneralPriceList(new GeneralPriceList(rs.getLong(2)));
		price.setProduct(new Product(rs.getLong(3)));
		price.setSizeDefinition(rs.getObject(4) != null ? new SizeDefinition(rs.getLong(4)) : null);
		price.setStartDate(rs.getDate(6));
		price.setPrice(rs.getDouble(7));
	}

	@Override
	protected int bind(PreparedStatement stmt, int index, GeneralReplacementPrice price) throws SQLException {
		stmt.setLong(index++, price.getGeneralPriceList().getID());
		stmt.setLong(index++, price.getProduct().getID());
		setID(stmt, index++, price.getSizeDefinition() != null ? price.getSizeDefinition().getID() : 0L);
		setID(stmt, index++, 0L);
		stmt.setDate(index++, price.getStartDate());
		stmt.setDouble(index++, price.getPrice());
		return index;
	}
}
