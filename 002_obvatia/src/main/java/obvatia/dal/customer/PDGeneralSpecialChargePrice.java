/*
 * Maps GENERALSPECIALCHARGEPRICE rows to GeneralSpecialChargePrice objects and back. The
 * constructor hands PDTable the table, the list order and the columns, and newRow, readColumns and
 * bindColumns turn a row into an object and back in that column order. loadAll narrows a read to
 * one general price list on top of the caller's criteria.
 */
package obvatia.dal.customer;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.customer.GeneralSpecialChargePrice;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * The special charge prices of the general price lists (GENERALSPECIALCHARGEPRICE): a price or percentage of a special
 * charge, between a minimum and a maximum amount, from its start date on.
 */
@Repository
public class PDGeneralSpecialChargePrice extends PDGeneralTablePrice<GeneralSpecialChargePrice> implements IPDGeneralSpecialChargePrice {

	/**
	 * The second argument orders the lists; the rest are the columns, and readColumns and
	 * bindColumns must follow them one for one.
	 */
	public PDGeneralSpecialChargePrice() {
		super("GENERALSPECIALCHARGEPRICE", "SPECIALCHARGE_ID, STARTDATE", "GENERALPRICELIST_ID", "SPECIALCHARGE_ID", "STARTDATE", "PRICE", "PERCENTAGE",
				"MINIMUMAMOUNT", "MAXIMUMAMOUNT");
	}

	@Override
	protected GeneralSpecialChargePrice newRow(long id) {
		return new GeneralSpecialChargePrice(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, GeneralSpecialChargePrice price) throws SQLException {
		// Each read moves index on by one, so the returned index is the position after
		// MAXIMUMAMOUNT; getDouble returns 0 for a NULL price, percentage or amount.
		price.setGeneralPriceList(new GeneralPriceList(rs.getLong(index++)));
		price.setSpecialCharge(new SpecialCharge(rs.getLong(index++)));
		price.setStartDate(rs.getDate(index++));
		price.setPrice(rs.getDouble(index++));
		price.setPercentage(rs.getDouble(index++));
		price.setMinimumAmount(rs.getDouble(index++));
		price.setMaximumAmount(rs.getDouble(index++));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, GeneralSpecialChargePrice price) throws SQLException {
		setID(stmt, index++, price.getGeneralPriceList());
		setID(stmt, index++, price.getSpecialCharge());
		stmt.setDate(index++, price.getStartDate());
		stmt.setDouble(index++, price.getPrice());
		stmt.setDouble(index++, price.getPercentage());
		stmt.setDouble(index++, price.getMinimumAmount());
		stmt.setDouble(index++, price.getMaximumAmount());
		return index;
	}

	/** The prices of the general price list that meet the criteria (properties name the columns), by special charge and start date. */
	public ArrayList<GeneralSpecialChargePrice> loadAll(long generalPriceListID, SelectionCriteria sc) throws ServerArchipelException {
		// A fresh criteria object takes the list condition first and then a copy of each of the
		// caller's conditions. The caller's sc is therefore never changed, and a null sc reads the
		// whole list.
		SelectionCriteria ofList = new SelectionCriteria();
		ofList.addCondition("GENERALPRICELIST_ID", SelectionCriteria.EQUAL, Long.valueOf(generalPriceListID), SelectionCriteria.AND);
		for (int i = 0; sc != null && i < sc.getNoConditions(); i++) {
			SelectionCriteria.ConditionObject condition = sc.getCondition(i);
			ofList.addCondition(condition.field, condition.operator, condition.value, condition.logicalOperator);
		}
		return getCollection(ofList);
	}
}
