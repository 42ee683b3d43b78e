/*
 * Builds and keeps the prepared statements that invoicing in advance uses to find an employment's
 * status quo item line. Each call to prepareStatementsForInvInAdvance serves one origin, one
 * subtype set and one period mode for the customer being invoiced. Each call binds its own values
 * from index 6 on, records the subtypes for getSubTypes and adds the statement to a shared list,
 * so the caller binds only the first five values before each run. closeStatementsForInvInAdvance,
 * also reached through prepareCache, closes every statement and forgets the subtypes, so it has to
 * run between customers.
 */
package obvatia.dal.garment;

import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class SQProcessHelper {

	/** The statements that the status quo reads for invoicing in advance prepared for the customer being invoiced. */
	private final ArrayList<PreparedStatement> statementsForInvInAdvance = new ArrayList<PreparedStatement>();

	/** The status quo subtypes of the regular and of the reference statements prepared; none before they are. */
	private ArrayList<Integer> regularSubTypes;
	/**
	 * Set by the last prepare call made with forReference; the list is held as it was passed, not
	 * copied.
	 */
	private ArrayList<Integer> referenceSubTypes;

	/** Closes the statements prepared for invoicing in advance. */
	public void closeStatementsForInvInAdvance() throws ServerArchipelException {
		for (PreparedStatement stmt : statementsForInvInAdvance) {
			DbUtils.close(stmt);
		}
		// Emptied so that the list holds only the statements prepared for the next customer.
		statementsForInvInAdvance.clear();
		// getSubTypes answers null again until the next prepare call.
		regularSubTypes = null;
		referenceSubTypes = null;
	}

	/** The status quo subtypes that the reference (else the regular) statements were prepared for; null when none are. */
	public ArrayList<Integer> getSubTypes(boolean forReference) {
		return forReference ? referenceSubTypes : regularSubTypes;
	}

	/** " and (column in (...))" of the subtypes, " and (column is null or column in (...))" when they hold 0, the subtypes added to the values; nothing without subtypes. */
	static String ofSubTypes(String column, ArrayList<Integer> subTypes, List<Object> values) {
		// Null and empty both mean every subtype: no condition is added and no value is bound.
		if (subTypes == null || subTypes.isEmpty()) {
			return "";
		}
		// The values go in the order of the marks they fill, so they must follow the caller's
		// earlier values.
		values.addAll(subTypes);
		// Subtype 0 also matches rows whose column is null; for example [0, 2] on column C gives "
		// and (C is null or C in (" with two marks, and 0 and 2 are added to the values.
		return (subTypes.contains(0) ? " and (" + column + " is null or " : " and (") + column + " in (" + PersistenceDelegate.getParams(subTypes.size()) + "))";
	}

	/**
	 * Prepares, for the customer being invoiced, the statement that reads an employment's status quo item line (of a
	 * distribution point, product and finishing method) in the runs of the origin (SQTYPE) and of the subtypes (the
	 * reference ones when forReference) of the invoiced business unit (any when -1): of a year and week, or with
	 * forNextPeriod the last one before it. Its first five values are the caller's (employment, distribution point,
	 * product, finishing method, year * 100 + week); the origin, subtypes and business unit are bound here. It stays open
	 * until closeStatementsForInvInAdvance; returns it.
	 */
	public Object prepareStatementsForInvInAdvance(long invoiceBUID, int origin, ArrayList<Integer> subTypes, boolean forReference, boolean forNextPeriod) throws ServerArchipelException {
		StringBuilder sql = new StringBuilder("select SQI.SQITEMINCIRCULATION_ID from SQITEMINCIRCULATION SQI, STATUSQUOHEADER SQH where SQH.STATUSQUOHEADER_ID = SQI.STATUSQUOHEADER_ID"
				+ " and SQI.WEAREREMPLOYMENT_ID = ? and SQI.DISTRIBUTIONPOINT_ID = ? and SQI.PRODUCT_ID = ? and SQI.FINISHINGMETHOD_ID = ?")
				.append(forNextPeriod ? " and ? > SQH.STATUSQUOYEAR * ? + SQH.WEEK" : " and ? = SQH.STATUSQUOYEAR * ? + SQH.WEEK").append(" and SQH.SQTYPE = ?");
		if (forReference) {
			referenceSubTypes = subTypes;
		} else {
			regularSubTypes = subTypes;
		}
		ArrayList<Object> values = new ArrayList<Object>();
		// Fills the multiplier mark of STATUSQUOYEAR * ? at index 6, so the header's year and week
		// compare as year * 100 + week; year 10, week 5 gives 1005.
		values.add(Integer.valueOf(100));
		// Index 7, for SQH.SQTYPE; the subtypes and business unit follow from index 8.
		values.add(Integer.valueOf(origin));
		sql.append(ofSubTypes("SQI.SQSUBTYPE", subTypes, values));
		if (invoiceBUID != -1L) {
			sql.append(" and SQH.PROCESSBUSINESSUNIT_ID = ?");
			values.add(Long.valueOf(invoiceBUID));
		}
		// With forNextPeriod the condition keeps only strictly earlier periods, so ordering newest
		// first puts the latest earlier period on the first row.
		sql.append(forNextPeriod ? " order by SQH.STATUSQUOYEAR desc, SQH.WEEK desc" : "");
		try {
			PreparedStatement stmt = Transaction.getConnection().prepareStatement(sql.toString());
			for (int i = 0; i < values.size(); i++) {
				// Index 6 + i follows the five marks that the caller binds before each execution.
				stmt.setObject(6 + i, values.get(i));
			}
			statementsForInvInAdvance.add(stmt);
			return stmt;
		} catch (SQLException e) {
			// When the handler returns, null is answered and nothing is added to the list.
			ExceptionHandlerServer.handle(e);
			return null;
		}
	}

	/** Readies the helper for the next customer of an invoice run: what it prepared for the last customer is closed. */
	public void prepareCache() throws ServerArchipelException {
		closeStatementsForInvInAdvance();
	}
}
