/*
 * Exchanges credit card transactions with the card processor through files. exportTransactions
 * reads the plant's unexported transactions, marks each with an export time in the same pass, and
 * only then writes the collected lines to a file. importTransactions reads the answer files and
 * writes each status back to its transaction, recording the process's system user and the time.
 */
package obvatia.bl.billing;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.PlantProcessExport;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import org.apache.log4j.Logger;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * The scheduled processes that export (98) and import (99) the credit card transactions, to and from the card
 * processor, an outside system, through the folder of the setting creditcard.folder (server.properties), one line a
 * record, fields split by ';'. Out: the plant's transactions not yet exported, in a file CARDTRANSACTIONS_...:
 * transaction id;merchant id;profile number;invoice number;amount; each is then marked with its export time. In:
 * the processor's answers, files CARDRESULTS*.txt: transaction id;status, stored as the transaction's status.
 */
@Service
@Scope("prototype")
public class ProcessCreditCardTransaction {

	private static final Logger logger = Logger.getLogger(ProcessCreditCardTransaction.class);

	public void exportTransactions(PlantProcess plantProcess) throws ServerArchipelException {
		List<String> lines = new ArrayList<String>();
		PreparedStatement stmt = null;
		PreparedStatement exported = null;
		ResultSet rs = null;
		try {
			// The plant is reached through the transaction's business unit. The left join keeps
			// transactions without an ARTRANSACTION row, which then have no invoice number or
			// amount. Only rows with no export time yet are taken, in id order.
			stmt = Transaction.getConnection().prepareStatement("select t.CREDITCARDTRANSACTION_ID, t.MERCHANTID, t.PROFILENUMBER, a.INVOICENUMBER, a.AMOUNT "
					+ "from CREDITCARDTRANSACTION t join BUSINESSUNIT b on b.BUSINESSUNIT_ID = t.BUSINESSUNIT_ID "
					+ "left join ARTRANSACTION a on a.ARTRANSACTION_ID = t.ARTRANSACTION_ID "
					+ "where b.PLANT_ID = ? and t.LASTEXPORTTIMESTAMP is null order by t.CREDITCARDTRANSACTION_ID");
			stmt.setLong(1, plantProcess.getPlant().getID());
			// Prepared once and reused for every row read.
			exported = Transaction.getConnection().prepareStatement("update CREDITCARDTRANSACTION set LASTEXPORTTIMESTAMP = ? where CREDITCARDTRANSACTION_ID = ?");
			rs = stmt.executeQuery();
			while (rs.next()) {
				// Null fields become empty strings so every line has five fields; for example, id
				// 42 with merchant M1 and no profile or ARTRANSACTION row gives 42;M1;;;. The
				// invoice number is checked with getObject, because getLong would give 0 for null.
				lines.add(rs.getLong(1) + ";" + (rs.getString(2) != null ? rs.getString(2) : "") + ";" + (rs.getString(3) != null ? rs.getString(3) : "")
						+ ";" + (rs.getObject(4) != null ? String.valueOf(rs.getLong(4)) : "") + ";" + (rs.getBigDecimal(5) != null ? rs.getBigDecimal(5).toString() : ""));
				// Each row gets the time at which it was marked, so the rows of one run can differ
				// slightly.
				exported.setTimestamp(1, new Timestamp(System.currentTimeMillis()));
				exported.setLong(2, rs.getLong(1));
				exported.executeUpdate();
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt, exported);
		}
		// The file is written after the statements are closed, from the lines collected; a null
		// result is logged as no new transaction.
		File file = PlantProcessExport.write(plantProcess, "creditcard.folder", "CARDTRANSACTIONS", lines);
		logger.info(file != null ? "The credit card transactions are handed to the card processor in " + file : "No new credit card transaction");
	}

	public void importTransactions(PlantProcess plantProcess) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("update CREDITCARDTRANSACTION set STATUS = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CREDITCARDTRANSACTION_ID = ?");
			for (String[] answer : PlantProcessExport.read("creditcard.folder", "CARDRESULTS")) {
				// Each answer is trimmed and parsed: field 1 as the int status and field 0 as the
				// long transaction id. A value that is not a number throws NumberFormatException,
				// which the SQLException catch does not handle.
				stmt.setInt(1, Integer.parseInt(answer[1].trim()));
				stmt.setLong(2, plantProcess.getSystemUserID());
				stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
				stmt.setLong(4, Long.parseLong(answer[0].trim()));
				// No row updated means the id is unknown; that answer is logged, and the remaining
				// answers are still processed.
				if (stmt.executeUpdate() == 0) {
					logger.warn("Answer of the card processor for unknown transaction " + answer[0] + " skipped");
				}
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}
}
