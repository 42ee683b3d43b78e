/*
 * Loads and stores the repair prices of general price lists through PDGeneralTablePrice, which
 * calls newRow for each row and readColumns and bindColumns to move its values. Both column
 * methods walk the same five columns in the order the constructor lists them.
 */
package obvatia.dal.customer;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.customer.GeneralRepairPrice;
import obvatia.bl.scan.RepairType;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/** The GENERALREPAIRPRICE rows: the price and price per minute of a repair type in a general price list from its start date on. */
@Repository
public class PDGeneralRepairPrice extends PDGeneralTablePrice<GeneralRepairPrice> implements IPDGeneralRepairPrice {

	public PDGeneralRepairPrice() {
		// The last five column names match, in order, the columns readColumns reads and
		// bindColumns binds, so changing one side alone would shift every value into the wrong
		// column.
		super("GENERALREPAIRPRICE", "GENERALPRICELIST_ID, REPAIRTYPE_ID, STARTDATE", "GENERALPRICELIST_ID", "REPAIRTYPE_ID", "STARTDATE", "PRICE", "PRICEPERMINUTE");
	}

	/** The prices of the general price list that meet the criteria, by repair type and start date. */
	public ArrayList<GeneralRepairPrice> loadAll(long generalPriceListID, SelectionCriteria sc) throws ServerArchipelException {
		// A null criteria gets a fresh object, but criteria that are passed in are changed in
		// place, so the caller's object still holds the price list condition after the call.
		SelectionCriteria selection = sc != null ? sc : new SelectionCriteria();
		selection.addCondition("GENERALPRICELIST_ID", SelectionCriteria.EQUAL, Long.valueOf(generalPriceListID), SelectionCriteria.AND);
		return getCollection(selection);
	}

	@Override
	protected GeneralRepairPrice newRow(long id) {
		return new GeneralRepairPrice(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, GeneralRepairPrice price) throws SQLException {
		// Reads five columns from index on and returns the next one: index 1 reads columns 1 to 5
		// and returns 6. getDouble gives 0 for a NULL price.
		price.setGeneralPriceList(new GeneralPriceList(rs.getLong(index++)));
		price.setRepairType(new RepairType(rs.getLong(index++)));
		price.setStartDate(rs.getDate(index++));
		price.setPrice(rs.getDouble(index++));
		price.setPricePerMinute(rs.getDouble(index++));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, GeneralRepairPrice price) throws SQLException {
		// Binds the five values in the same order readColumns reads them and returns the next free
		// parameter.
		setID(stmt, index++, price.getGeneralPriceList());
		setID(stmt, index++, price.getRepairType());
		stmt.setDate(index++, price.getStartDate());
		stmt.setDouble(index++, price.getPrice());
		stmt.setDouble(index++, price.getPricePerMinute());
		return index;
	}
}
