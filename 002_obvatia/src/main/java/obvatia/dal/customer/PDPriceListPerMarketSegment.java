/*
 * Maps a market segment's general price lists, per currency and price type, onto the PDTable base
 * class. The constructor fixes the column order shared by readColumns and bindColumns and sets the
 * ordering by priority, then price type. loadAll fetches one segment's rows through the inherited
 * getCollection, for use when a new customer of the segment gets its price lists.
 */
package obvatia.dal.customer;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.customer.PriceListPerMarketSegment;
import obvatia.dal.PDTable;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * The general price lists of a market segment (PRICELISTPERMARKETSEGMENT), per currency and price type: a new customer
 * of the segment gets those of its currency as its own price lists.
 */
@Repository
public class PDPriceListPerMarketSegment extends PDTable<PriceListPerMarketSegment> implements IPDPriceListPerMarketSegment {

	public PDPriceListPerMarketSegment() {
		// After the table comes the ordering used for collections: priority first, then price
		// type. The five own columns follow, in the order readColumns and bindColumns use.
		super("PRICELISTPERMARKETSEGMENT", "PRIORITY, PRICETYPE", "MARKETSEGMENT_ID", "CURRENCY_ID", "GENERALPRICELIST_ID", "PRICETYPE", "PRIORITY");
	}

	@Override
	protected PriceListPerMarketSegment newRow(long id) {
		return new PriceListPerMarketSegment(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, PriceListPerMarketSegment priceList) throws SQLException {
		// The market segment comes back as a plain PersistentObject that holds only its id, as do
		// the currency and the general price list as their own types.
		priceList.setMarketSegment(new PersistentObject(rs.getLong(index++)));
		priceList.setCurrency(new Currency(rs.getLong(index++)));
		priceList.setGeneralPriceList(new GeneralPriceList(rs.getLong(index++)));
		priceList.setPriceType(rs.getShort(index++));
		priceList.setPriority(rs.getShort(index++));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, PriceListPerMarketSegment priceList) throws SQLException {
		// The three references are bound by their ids, in the constructor's column order.
		setID(stmt, index++, priceList.getMarketSegment());
		setID(stmt, index++, priceList.getCurrency());
		setID(stmt, index++, priceList.getGeneralPriceList());
		stmt.setShort(index++, priceList.getPriceType());
		stmt.setShort(index++, priceList.getPriority());
		return index;
	}

	/** The price lists of the market segment, by priority. */
	public ArrayList loadAll(long marketSegmentID) throws ServerArchipelException {
		// All currencies and price types of the segment are returned, so picking out one currency
		// is left to the caller.
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("MARKETSEGMENT_ID", SelectionCriteria.EQUAL, Long.valueOf(marketSegmentID), SelectionCriteria.AND);
		return getCollection(sc);
	}
}
