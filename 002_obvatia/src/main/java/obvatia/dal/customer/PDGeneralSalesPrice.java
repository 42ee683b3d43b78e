/*
 * Maps the sales prices of the general price lists to GeneralSalesPrice objects through
 * PDGeneralPrice. It also uses a count query to tell whether another volume-1 price remains for a
 * product and size.
 */
package obvatia.dal.customer;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.GeneralSalesPrice;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.exceptions.ServerArchipelException;

/**
 * The sales prices of the general price lists (table GENERALSALESPRICE): a price of a product and size from
 * its start date on, for a quantity from its volume on (1: any quantity).
 */
@Repository
public class PDGeneralSalesPrice extends PDGeneralPrice<GeneralSalesPrice> implements IPDGeneralSalesPrice {

	public PDGeneralSalesPrice() {
		super("GENERALSALESPRICE", ", VOLUME", GeneralSalesPrice::new);
	}

	@Override
	protected void readProduct(ResultSet rs, int index, GeneralSalesPrice price) throws SQLException {
		price.setProduct(new Product(rs.getLong(index)));
		price.setSizeDefinition(rs.getObject(index + 1) != null ? new SizeDefinition(rs.getLong(index + 1)) : null);
		// Volume is read from index + 3, past the column at index + 2 that bindProduct fills with
		// ID 0.
		price.setVolume(rs.getInt(index + 3));
	}

	@Override
	protected int bindProduct(PreparedStatement stmt, int index, GeneralSalesPrice price) throws SQLException {
		stmt.setLong(index++, price.getProduct().getID());
		setID(stmt, index++, price.getSizeDefinition() != null ? price.getSizeDefinition().getID() : 0L);
		setID(stmt, index++, 0L);
		// Volumes below 1 are stored as 1, so 0 or -2 both become 1 and every row carries a volume
		// of at least one.
		stmt.setInt(index++, Math.max(price.getVolume(), 1));
		return index;
	}

	/**
	 * Whether the price list still holds a price of volume 1 for the product and size once the given price is gone (the
	 * sales price grid asks before it deletes one; it hands in mode 5, the only one that any caller uses).
	 */
	public boolean isPriceForVolume1(long productID, long sizeDefinitionID, long generalPriceListID, long generalSalesPriceID, int mode) throws ServerArchipelException {
		// Rows without a size match every size, and the excluded ID leaves out the given price.
		// For example, with a volume 1 row 10 and a volume 5 row 11, asking with ID 10 counts 0
		// and returns false.
		return selectLong("select count(*) from GENERALSALESPRICE where GENERALPRICELIST_ID = ? and PRODUCT_ID = ? and (SIZEDEFINITION_ID is null or SIZEDEFINITION_ID = ?)"
				+ " and VOLUME <= ? and GENERALSALESPRICE_ID <> ?", 0L, Long.valueOf(generalPriceListID), Long.valueOf(productID), Long.valueOf(sizeDefinitionID),
				Integer.valueOf(1), Long.valueOf(generalSalesPriceID)) > 0L;
	}
}
