package obvatia.dal.garment;

import obvatia.dal.DbUtils;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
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

	public Object prepareStatementsForInvInAdvance(long invoiceBUID, int origin, ArrayList<Integer> subTypes, boolean forReference, boolean forNextPeriod) throws ServerArchipelException {
		throw new UnsupportedOperationException("SQProcessHelper.prepareStatementsForInvInAdvance");
	}

	/** Readies the helper for the next customer of an invoice run: what it prepared for the last customer is closed. */
	public void prepareCache() throws ServerArchipelException {
		closeStatementsForInvInAdvance();
	}
}
