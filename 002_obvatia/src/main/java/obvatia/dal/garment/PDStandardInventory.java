/*
 * Maps the standard inventory of wearer functions between STANDARDINVENTORY rows and
 * StandardInventory objects and loads a function's full standard inventory. PDGarmentTable does
 * the generic select and write, given the ID column and the column list from the constructor.
 * readColumns and bindColumns convert the remaining columns in the same order. The optional
 * ACTUALPRICE is held as a WearerInvPrice wrapper. getStdInventoryWFTotal adds each line's product
 * and its dated default prices from DEFAULTWEARERINVPRICE.
 */
package obvatia.dal.garment;

import obvatia.bl.customer.Season;
import obvatia.bl.garment.DefaultWearerInvPrice;
import obvatia.bl.garment.EmblemTemplate;
import obvatia.bl.garment.StandardInventory;
import obvatia.bl.garment.WearerInvPrice;
import obvatia.bl.garment.WearerFunction;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/** The standard inventory of the wearer functions (STANDARDINVENTORY): the products a wearer of the function is issued and how many. */
@Repository
public class PDStandardInventory extends PDGarmentTable<StandardInventory> implements IPDStandardInventory {

	public PDStandardInventory() {
		// STANDARDINVENTORY_ID is the ID column; ACTUALPRICE through WEARERFUNCTION_ID follow in
		// the order readColumns and bindColumns use.
		super("STANDARDINVENTORY", "STANDARDINVENTORY_ID", "ACTUALPRICE", "CHANGESPERWEEK", "DISPENSECREDIT", "EMBLEMTEMPLATE_ID", "FINISHINGMETHOD_ID", "FMCHANGEMODE", "PRODUCT_ID", "PUTINUSE", "SEASON_ID", "SEASONCHANGEMODE", "WEARERFUNCTION_ID");
	}

	@Override
	protected StandardInventory newRow(long id) {
		return new StandardInventory(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, StandardInventory po) throws SQLException {
		long id;
		// getDouble gives 0 for NULL, so wasNull separates no actual price from a price of 0; with
		// NULL, setActualPrice is not called at all.
		double actualPrice = rs.getDouble(index++);
		if (!rs.wasNull()) {
			// the price that a wearer's new inventory line of this standard inventory gets
			WearerInvPrice price = new WearerInvPrice();
			price.setPrice(actualPrice);
			po.setActualPrice(price);
		}
		// CHANGESPERWEEK is a short, read and bound with getShort and setShort.
		po.setChangesPerWeek(rs.getShort(index++));
		po.setDispenseCredit(rs.getInt(index++));
		id = rs.getLong(index++);
		po.setEmblemTemplate(rs.wasNull() ? null : new EmblemTemplate(id));
		id = rs.getLong(index++);
		po.setFinishingMethod(rs.wasNull() ? null : new FinishingMethod(id));
		po.setFmChangeMode(rs.getInt(index++));
		id = rs.getLong(index++);
		po.setProduct(rs.wasNull() ? null : new Product(id));
		po.setPutInUse(rs.getInt(index++));
		id = rs.getLong(index++);
		po.setSeason(rs.wasNull() ? null : new Season(id));
		po.setSeasonChangeMode(rs.getInt(index++));
		id = rs.getLong(index++);
		po.setWearerFunction(rs.wasNull() ? null : new WearerFunction(id));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, StandardInventory po) throws SQLException {
		// A missing actual price is written as NULL and a present one as its Double, so the value
		// read back matches what was stored.
		stmt.setObject(index++, po.getActualPrice() == null ? null : Double.valueOf(po.getActualPrice().getPrice()));
		stmt.setShort(index++, po.getChangesPerWeek());
		stmt.setInt(index++, po.getDispenseCredit());
		setID(stmt, index++, po.getEmblemTemplate());
		setID(stmt, index++, po.getFinishingMethod());
		stmt.setInt(index++, po.getFmChangeMode());
		setID(stmt, index++, po.getProduct());
		stmt.setInt(index++, po.getPutInUse());
		setID(stmt, index++, po.getSeason());
		stmt.setInt(index++, po.getSeasonChangeMode());
		setID(stmt, index++, po.getWearerFunction());
		return index;
	}

	/** The standard inventory lines of the wearer function, each with its product and its dated default prices. */
	@Override
	public ArrayList getStdInventoryWFTotal(long iD) throws ServerArchipelException {
		// Lines come in ID order; each line then costs two more calls, one for its product and one
		// for its prices.
		ArrayList<StandardInventory> lines = selectRows("WEARERFUNCTION_ID = ? order by STANDARDINVENTORY_ID", iD);
		for (StandardInventory line : lines) {
			// genericLoadInfo fills the product object that readColumns built from PRODUCT_ID
			// alone.
			genericLoadInfo(line.getProduct());
			// Prices are ordered by start date, earliest first, and mapped by the lambda in the
			// order of the select list.
			line.setDefaultPrices(queryObjects("select DEFAULTWEARERINVPRICE_ID, PRICE, STARTDATE, SYSTEMUSER_ID, TIMESTAMP from DEFAULTWEARERINVPRICE"
					+ " where STANDARDINVENTORY_ID = ? order by STARTDATE", rs -> {
						DefaultWearerInvPrice price = new DefaultWearerInvPrice(rs.getLong(1));
						price.setPrice(rs.getDouble(2));
						price.setStartDate(rs.getDate(3));
						price.setSystemUserID(rs.getLong(4));
						price.setTimestamp(rs.getTimestamp(5));
						return price;
					}, line.getID()));
		}
		return lines;
	}
}
