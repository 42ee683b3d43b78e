/*
 * Maps GENERALWEIGHTPRICE rows to GeneralWeightPrice objects for PDGeneralTablePrice, which reads
 * them together with their ratifying user. loadAll limits a read to one general price list.
 */
package obvatia.dal.customer;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.customer.GeneralWeightPrice;
import obvatia.bl.product.WeighingCategory;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/** The GENERALWEIGHTPRICE rows: the price of a weighing category in a general price list from its start date on. */
@Repository
public class PDGeneralWeightPrice extends PDGeneralTablePrice<GeneralWeightPrice> implements IPDGeneralWeightPrice {

	public PDGeneralWeightPrice() {
		// Lists are ordered by list, weighing category and start date; the four columns after the
		// order are the ones readColumns and bindColumns handle, in that order.
		super("GENERALWEIGHTPRICE", "GENERALPRICELIST_ID, WEIGHINGCATEGORY_ID, STARTDATE", "GENERALPRICELIST_ID", "WEIGHINGCATEGORY_ID", "STARTDATE", "PRICE");
	}

	/** The prices of the general price list that meet the criteria, by weighing category and start date. */
	public ArrayList<GeneralWeightPrice> loadAll(long generalPriceListID, SelectionCriteria sc) throws ServerArchipelException {
		// When a criteria object is given, the list condition is added to that object itself, so
		// the caller's object keeps the condition afterwards. Only a null sc gets a new object.
		SelectionCriteria selection = sc != null ? sc : new SelectionCriteria();
		selection.addCondition("GENERALPRICELIST_ID", SelectionCriteria.EQUAL, Long.valueOf(generalPriceListID), SelectionCriteria.AND);
		return getCollection(selection);
	}

	@Override
	protected GeneralWeightPrice newRow(long id) {
		return new GeneralWeightPrice(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, GeneralWeightPrice price) throws SQLException {
		// Index advances once per column, so the returned value is the position after PRICE; a
		// NULL price reads as 0.
		price.setGeneralPriceList(new GeneralPriceList(rs.getLong(index++)));
		price.setWeighingCategory(new WeighingCategory(rs.getLong(index++)));
		price.setStartDate(rs.getDate(index++));
		price.setPrice(rs.getDouble(index++));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, GeneralWeightPrice price) throws SQLException {
		setID(stmt, index++, price.getGeneralPriceList());
		setID(stmt, index++, price.getWeighingCategory());
		stmt.setDate(index++, price.getStartDate());
		stmt.setDouble(index++, price.getPrice());
		return index;
	}
}
