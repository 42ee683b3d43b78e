/*
 * Maps DELIVERYSCHEME onto DeliveryScheme objects through the code-table base; readColumns and
 * bindColumns handle the code first and then the three columns named in the constructor. Lookups
 * come in two shapes. schemes collects scheme ids with a query, reads them through getCollection
 * and sorts them by frequency and id. schemesPerWeek reads full scheme columns straight from a
 * joined query into CustomerDeliverySchemePerWeek rows, keeping the query's order.
 * getDeliveryDateExchangeMethod4 finds a route's next driving day and checks that the customer has
 * an active stop on it.
 */
package obvatia.dal.customer;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.CustomerDeliverySchemePerWeek;
import obvatia.bl.customer.DeliveryScheme;
import obvatia.bl.customer.Language;
import obvatia.dal.DbUtils;
import obvatia.dal.PDCodeTable;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

/**
 * The DELIVERYSCHEME rows: how often a customer is delivered, every FREQUENCY weeks from the week OFFSETWEEK
 * on (DeliverySchemeProcedures.isWeekDeliveryWeek); DEFAULTVALUE 1 marks the scheme a new customer gets.
 */
@Repository
public class PDDeliveryScheme extends PDCodeTable<DeliveryScheme> implements IPDDeliveryScheme {

	public PDDeliveryScheme() {
		super("DELIVERYSCHEME", "FREQUENCY", "OFFSETWEEK", "DEFAULTVALUE");
	}

	@Override
	protected DeliveryScheme newRow(long id) {
		return new DeliveryScheme(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, DeliveryScheme deliveryScheme) throws SQLException {
		// The code comes before the three constructor columns; schemesPerWeek relies on this order
		// when it selects CODE, FREQUENCY, OFFSETWEEK and DEFAULTVALUE after the id.
		deliveryScheme.setCode(rs.getString(index++));
		deliveryScheme.setFrequency(rs.getInt(index++));
		deliveryScheme.setOffsetWeek(rs.getInt(index++));
		// DEFAULTVALUE 1 marks the default scheme; 0, NULL or any other value reads as not
		// default.
		deliveryScheme.setDefault(rs.getInt(index++) == 1);
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, DeliveryScheme deliveryScheme) throws SQLException {
		stmt.setString(index++, deliveryScheme.getCode());
		stmt.setInt(index++, deliveryScheme.getFrequency());
		stmt.setInt(index++, deliveryScheme.getOffsetWeek());
		stmt.setInt(index++, deliveryScheme.isDefault() ? 1 : 0);
		return index;
	}

	/** Whether the two schemes deliver in the same weeks: the same frequency and offset. */
	@Override
	public boolean matchDeliveryScheme(DeliveryScheme systemDS, DeliveryScheme customDS) throws ServerArchipelException {
		// Code and default flag are not compared, so two schemes with different codes that both
		// have frequency 2 and offset 1 match.
		return systemDS.getFrequency() == customDS.getFrequency() && systemDS.getOffsetWeek() == customDS.getOffsetWeek();
	}

	@Override
	/** The delivery schemes (by code, DELIVERYSCHEMESPERSTOP) that the route stop delivers, each once, by frequency. */
	public ArrayList getDeliverySchemesPerRouteStop(long routeStopID) throws ServerArchipelException {
		// DELIVERYSCHEMESPERSTOP names its schemes by code, so the join is on DS.CODE, and
		// distinct keeps a scheme once even when the stop lists it more than once.
		return schemes("select distinct DS.DELIVERYSCHEME_ID from DELIVERYSCHEME DS, DELIVERYSCHEMESPERSTOP D where D.DELIVERYSCHEME = DS.CODE and D.ROUTESTOP_ID = ?", routeStopID);
	}

	/**
	 * The exchange on the next visit of the same route: the first day after the date on which the route of the route
	 * control drives and the customer's stop on it is active; null when the route has no driving day or no such stop.
	 */
	@Override
	public Date getDeliveryDateExchangeMethod4(long routeControlID, long customerId, Date futureDate, Calendar calendar) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select R.DAYOFWEEK from ROUTECONTROL RC join ROUTE R on R.ROUTE_ID = RC.ROUTE_ID where RC.ROUTECONTROL_ID = ?");
			stmt.setLong(1, routeControlID);
			rs = stmt.executeQuery();
			// No route control row, or a route without a DAYOFWEEK, leaves 0, since getInt gives 0
			// for NULL.
			int dayOfWeek = rs.next() ? rs.getInt(1) : 0;
			// The first statement is closed here because stmt and rs are reused for the second
			// query; finally then closes only that second pair.
			DbUtils.close(rs, stmt);
			// The caller's calendar serves as the working date and is left at the last day tried.
			calendar.setTime(futureDate);
			Date deliveryDate = null;
			// The search starts the day after futureDate, tries at most seven days and stops at
			// the first whose weekday equals the route's. If futureDate is itself a driving day,
			// the result is one week later, since futureDate is never tried.
			for (int day = 1; day <= 7 && deliveryDate == null; day++) {
				calendar.add(Calendar.DATE, 1);
				if (ABSUtil.getABSDayOfWeek(calendar.getTime()) == dayOfWeek) {
					deliveryDate = new Date(calendar.getTimeInMillis());
				}
			}
			// Without a matching day, the stop check is skipped and null is returned.
			if (deliveryDate == null) {
				return null;
			}
			// A stop counts when the delivery date is on or after its ACTIVEDATE and before its
			// INACTIVEDATE, with NULL meaning no limit on that side. A stop inactivated on the
			// delivery date itself does not count.
			stmt = Transaction.getConnection().prepareStatement("select count(*) from ROUTECONTROL RC join ROUTESTOP RS on RS.ROUTE_ID = RC.ROUTE_ID"
					+ " where RC.ROUTECONTROL_ID = ? and RS.CUSTOMER_ID = ? and (RS.ACTIVEDATE is null or RS.ACTIVEDATE <= ?) and (RS.INACTIVEDATE is null or RS.INACTIVEDATE > ?)");
			stmt.setLong(1, routeControlID);
			stmt.setLong(2, customerId);
			stmt.setDate(3, deliveryDate);
			stmt.setDate(4, deliveryDate);
			rs = stmt.executeQuery();
			return rs.next() && rs.getInt(1) > 0 ? deliveryDate : null;
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public Date getDeliveryDateExchangeMethod4(long deliveryDayId, long countryId, long customerId, Date futureDate, Calendar calendar, long businessUnitId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDDeliveryScheme.getDeliveryDateExchangeMethod4");
	}

	@Override
	public int getDeliverySchemeFrequencyForCode(String code) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDDeliveryScheme.getDeliverySchemeFrequencyForCode");
	}

	@Override
	public long getDeliverySchemeWithHighFrequency() throws ServerArchipelException {
		throw new UnsupportedOperationException("PDDeliveryScheme.getDeliverySchemeWithHighFrequency");
	}

	@Override
	public ArrayList getDeliverySchemesAndRoutesForCustomerScreen(long plantId, DeliveryScheme emptyDeliveryScheme) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDDeliveryScheme.getDeliverySchemesAndRoutesForCustomerScreen");
	}

	@Override
	public ArrayList getCollection(SelectionCriteria errorCriteria, Language selectedLanguage) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDDeliveryScheme.getCollection");
	}

	/**
	 * The delivery schemes of the standard delivery lines of the distribution point's product list lines (PLPDP) of the
	 * product, size and finishing method, each once, by frequency: the schemes that the distribution point's delivery
	 * scheme box (DeliverySchemeComboBox.refresh) offers.
	 */
	@Override
	public ArrayList getDeliverySchemesThroughPLPDP(long distributionPointID, long productID, long sizeID, long finishingMethodID) throws ServerArchipelException {
		// Unlike schemes, this method takes its order from the query: frequency, then code.
		// distinct keeps each scheme once even when several standard delivery lines name it.
		return schemesPerWeek("select distinct D.DELIVERYSCHEME_ID, D.CODE, D.FREQUENCY, D.OFFSETWEEK, D.DEFAULTVALUE from STANDARDDELIVERYLINE SDL,"
				+ " PRODUCTLISTPERDISTRIBPOINT PLPDP, DELIVERYSCHEME D where PLPDP.PRODUCTLISTPERDISTRIBPOINT_ID = SDL.PRODUCTLISTPERDISTRIBPOINT_ID"
				+ " and D.DELIVERYSCHEME_ID = SDL.DELIVERYSCHEME_ID and PLPDP.DISTRIBUTIONPOINT_ID = ? and PLPDP.PRODUCT_ID = ? and PLPDP.SIZEDEFINITION_ID = ?"
				+ " and PLPDP.FINISHINGMETHOD_ID = ? order by D.FREQUENCY, D.CODE", distributionPointID, productID, sizeID, finishingMethodID);
	}

	@Override
	/**
	 * Of the delivery schemes of the standard delivery lines of the customer's product list lines of the product, size
	 * and finishing method, the one that delivers most often (the fewest weeks apart); null when there is none.
	 */
	public DeliveryScheme getHighestFreqDelSchemePerCustomerPLPC(long customerID, long productID, long sizeID, long finishingMethodID) throws ServerArchipelException {
		ArrayList<DeliveryScheme> deliverySchemes = schemes("select distinct SDL.DELIVERYSCHEME_ID from STANDARDDELIVERYLINE SDL, PRODUCTLISTPERCUSTOMER PLPC"
				+ " where PLPC.PRODUCTLISTPERCUSTOMER_ID = SDL.PRODUCTLISTPERCUSTOMER_ID and PLPC.CUSTOMER_ID = ? and PLPC.PRODUCT_ID = ? and PLPC.SIZEDEFINITION_ID = ?"
				+ " and PLPC.FINISHINGMETHOD_ID = ? and SDL.DELIVERYSCHEME_ID is not null", customerID, productID, sizeID, finishingMethodID);
		// schemes puts the lowest frequency first, so get(0) is the scheme with the fewest weeks
		// between deliveries. Of frequencies 4, 1 and 2, it returns the one with 1, and of two
		// schemes with frequency 1, the one with the lower id.
		return deliverySchemes.isEmpty() ? null : deliverySchemes.get(0);
	}

	/** The delivery schemes whose ids the query gives, by frequency and id. */
	private ArrayList<DeliveryScheme> schemes(String sql, Object... values) throws ServerArchipelException {
		// An empty id list returns an empty list without querying DELIVERYSCHEME.
		ArrayList<Object> ids = selectColumn(sql, values);
		if (ids.isEmpty()) {
			return new ArrayList<DeliveryScheme>();
		}
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("DELIVERYSCHEME_ID", SelectionCriteria.IN, ids, SelectionCriteria.AND);
		ArrayList<DeliveryScheme> deliverySchemes = getCollection(sc);
		// The collection's order is replaced: lowest frequency first, then lowest id, so ties
		// always fall the same way.
		deliverySchemes.sort((first, second) -> first.getFrequency() != second.getFrequency() ? Integer.compare(first.getFrequency(), second.getFrequency())
				: Long.compare(first.getID(), second.getID()));
		return deliverySchemes;
	}

	@Override
	public ArrayList getCollectionForPDA(Language selectedLanguage) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDDeliveryScheme.getCollectionForPDA");
	}

	@Override
	public long getDeliverySchemeIDForFrequencyAndOffset(long deliverySchemeId, int frequency, int offset) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDDeliveryScheme.getDeliverySchemeIDForFrequencyAndOffset");
	}

	@Override
	public List<Integer> getAllDeliveryFrequencies() throws ServerArchipelException {
		throw new UnsupportedOperationException("PDDeliveryScheme.getAllDeliveryFrequencies");
	}

	/** The delivery schemes the customer is delivered by on the day (not suspended), by frequency. */
	public ArrayList getDeliverySchemesForCustomerDay(long customerID, long dayID) throws ServerArchipelException {
		// A SUSPENDED of NULL or 0 counts as not suspended; the 0 is bound as the last value.
		return schemesPerWeek("select D.DELIVERYSCHEME_ID, D.CODE, D.FREQUENCY, D.OFFSETWEEK, D.DEFAULTVALUE"
				+ " from CUSTOMERDELIVERYSCHEME C, DELIVERYSCHEME D where D.DELIVERYSCHEME_ID = C.DELIVERYSCHEME_ID"
				+ " and C.CUSTOMER_ID = ? and C.DAY_ID = ? and (C.SUSPENDED is null or C.SUSPENDED = ?) order by D.FREQUENCY, D.CODE", customerID, dayID, 0);
	}

	/** The delivery schemes of the query (id and the scheme's columns), as CustomerDeliverySchemePerWeek rows. */
	private ArrayList schemesPerWeek(String sql, Object... values) throws ServerArchipelException {
		ArrayList deliverySchemes = new ArrayList();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The values go to prepare in the order of the query's placeholders.
			stmt = prepare(sql, values);
			rs = stmt.executeQuery();
			while (rs.next()) {
				// CustomerDeliverySchemePerWeek is passed where readColumns takes a
				// DeliveryScheme, so only the scheme's own fields are filled.
				CustomerDeliverySchemePerWeek deliveryScheme = new CustomerDeliverySchemePerWeek(rs.getLong(1));
				// Column 1 is the id, so the scheme's columns are read from column 2 on in
				// readColumns' order: code, frequency, offset, default. A query with a different
				// column order would fill the wrong fields.
				readColumns(rs, 2, deliveryScheme);
				deliverySchemes.add(deliveryScheme);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return deliverySchemes;
	}
}
