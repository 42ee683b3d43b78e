package obvatia.dal.customer;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.GeneralPriceList;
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
		super("GENERALWASHPRICE", "");
	}

	@Override
	protected GeneralWashPrice newPrice() {
		return new GeneralWashPrice();
	}

	@Override
	protected void read(ResultSet rs, GeneralWashPrice price) throws SQLException {
		price.setID(rs.getLong(1));
		price.setGeneralPriceList(new GeneralPriceList(rs.getLong(2)));
		price.setProduct(new Product(rs.getLong(3)));
		price.setSizeDefinition(rs.getObject(4) != null ? new SizeDefinition(rs.getLong(4)) : null);
		price.setFinishingMethod(rs.getObject(5) != null ? new FinishingMethod(rs.getLong(5)) : null);
		price.setStartDate(rs.getDate(6));
		price.setPrice(rs.getDouble(7));
	}

	@Override
	protected int bind(PreparedStatement stmt, int index, GeneralWashPrice price) throws SQLException {
		stmt.setLong(index++, price.getGeneralPriceList().getID());
		stmt.setLong(index++, price.getProduct().getID());
		setID(stmt, index++, price.getSizeDefinition() != null ? price.getSizeDefinition().getID() : 0L);
		setID(stmt, index++, price.getFinishingMethod() != null ? price.getFinishingMethod().getID() : 0L);
		stmt.setDate(index++, price.getStartDate());
		stmt.setDouble(index++, price.getPrice());
		return index;
	}
}
