package obvatia.dal.garment;

import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Service;

@Service
public class SQProcessHelper {

	/** The statements that the status quo reads for invoicing in advance prepared for the customer being invoiced. */
	private final ArrayList<PreparedStatement> statementsForInvInAdvance = new ArrayList<PreparedStatement>();

	/** Closes the statements prepared for invoicing in advance. */
	public void closeStatementsForInvInAdvance() throws ServerArchipelException {
		for (PreparedStatement stmt : statementsForInvInAdvance) {
			DbUtils.close(stmt);
		}
		statementsForInvInAdvance.clear();
	}

	/**
	 * Prepares, for the customer being invoiced, the statement that reads an employment's status quo item line (of a
	 * distribution point, product and finishing method) in the runs of the origin (SQTYPE) and of the subtypes (the
	 * reference ones when forReference) of the invoiced business unit (any when -1): of a year and week, or with
	 * forNextPeriod the last one before it. It stays open until closeStatementsForInvInAdvance; returns it.
	 */
	public Object prepareStatementsForInvInAdvance(long invoiceBUID, int origin, ArrayList<Integer> subTypes, boolean forReference, boolean forNextPeriod) throws ServerArchipelException {
		StringBuilder sql = new StringBuilder("select SQI.SQITEMINCIRCULATION_ID from SQITEMINCIRCULATION SQI, STATUSQUOHEADER SQH where SQH.STATUSQUOHEADER_ID = SQI.STATUSQUOHEADER_ID"
				+ " and SQI.WEAREREMPLOYMENT_ID = ? and SQI.DISTRIBUTIONPOINT_ID = ? and SQI.PRODUCT_ID = ? and SQI.FINISHINGMETHOD_ID = ? and SQH.SQTYPE = ").append(origin);
		if (subTypes != null && !subTypes.isEmpty()) {
			sql.append(" and coalesce(SQI.SQSUBTYPE, 0) in (");
			for (int i = 0; i < subTypes.size(); i++) {
				sql.append(i == 0 ? "" : ", ").append(subTypes.get(i).intValue());
			}
			sql.append(")");
		}
		if (invoiceBUID != -1L) {
			sql.append(" and SQH.PROCESSBUSINESSUNIT_ID = ").append(invoiceBUID);
		}
		sql.append(forNextPeriod ? " and SQH.STATUSQUOYEAR * 100 + SQH.WEEK < ? order by SQH.STATUSQUOYEAR desc, SQH.WEEK desc" : " and SQH.STATUSQUOYEAR * 100 + SQH.WEEK = ?");
		try {
			PreparedStatement stmt = Transaction.getConnection().prepareStatement(sql.toString());
			statementsForInvInAdvance.add(stmt);
			return stmt;
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
			return null;
		}
	}

	/** Readies the helper for the next customer of an invoice run: what it prepared for the last customer is closed. */
	public void prepareCache() throws ServerArchipelException {
		closeStatementsForInvInAdvance();
	}
}
