/*
 * Two separate entry points that share only the HTSFINANCIALSTOCKTRANSACTION table: the collect
 * run fills it and the export run drains it, so an export finds rows only after a collect run for
 * the same plant. Both use the connection from Transaction.getConnection and pass any SQLException
 * to ExceptionHandlerServer.
 */
package obvatia.bl.customer;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.PlantProcessExport;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Service;

/**
 * The financial side of the stock transactions (processes 83 and 84) for the outside financial system: the collect
 * process (83) values each stock transaction of the plant's stock rooms that it has not collected yet (quantity times
 * calculation price) into HTSFINANCIALSTOCKTRANSACTION; the export process (84) writes the collected ones not yet
 * exported into a file HTSFINANCIAL_... in the folder of the setting htsfinancial.folder (server.properties), one line
 * a transaction: stock transaction id;date;transaction type;quantity;amount, and marks them exported.
 */
@Service
public class HTSFinancialStockTransactionProcessing {

	private static final Logger logger = Logger.getLogger(HTSFinancialStockTransactionProcessing.class);

	public void runCollectProcess(PlantProcess plantprocess) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			// The not-exists test makes the collect repeatable: a stock transaction already copied
			// is skipped, so a second run with no new transactions inserts nothing. Only
			// transactions whose stock room location lies in a stock room of this plant qualify.
			stmt = Transaction.getConnection().prepareStatement("insert into HTSFINANCIALSTOCKTRANSACTION (HTSFINANCIALSTOCKTRANSACTION_ID, STOCKTRANSACTION_ID,"
					+ " PLANT_ID, TRANSACTIONDATE, TRANSACTIONTYPE, QUANTITY, AMOUNT, TIMESTAMP) select HTSFINANCIALSTOCKTRANSACTION_SEQ.nextval, T.STOCKTRANSACTION_ID,"
					+ " R.PLANT_ID, T.TRANSACTIONDATE, T.TRANSACTIONTYPE, T.QUANTITY, T.QUANTITY * nvl(T.CALCULATIONPRICE, ?), CURRENT_TIMESTAMP from STOCKTRANSACTION T,"
					+ " STOCKROOMLOCATION L, STOCKROOM R where L.STOCKROOMLOCATION_ID = T.STOCKROOMLOCATION_ID and R.STOCKROOM_ID = L.STOCKROOM_ID and R.PLANT_ID = ?"
					+ " and not exists (select 1 from HTSFINANCIALSTOCKTRANSACTION F where F.STOCKTRANSACTION_ID = T.STOCKTRANSACTION_ID)");
			// Fills the nvl default, so a transaction without a calculation price gets amount 0;
			// with quantity 3 and price 12.50 the amount is 37.50.
			stmt.setInt(1, 0);
			stmt.setLong(2, plantprocess.getPlant().getID());
			// executeUpdate returns the number of inserted rows, which is the count the log
			// reports.
			logger.info(stmt.executeUpdate() + " stock transactions are collected for the financial system");
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	public void runExportProcess(PlantProcess plantprocess) throws ServerArchipelException {
		List<String> lines = new ArrayList<String>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select STOCKTRANSACTION_ID, TRANSACTIONDATE, TRANSACTIONTYPE, QUANTITY, AMOUNT"
					+ " from HTSFINANCIALSTOCKTRANSACTION where PLANT_ID = ? and EXPORTED_YN = ? order by STOCKTRANSACTION_ID");
			stmt.setLong(1, plantprocess.getPlant().getID());
			stmt.setString(2, "N");
			rs = stmt.executeQuery();
			while (rs.next()) {
				// stripTrailingZeros with toPlainString prints 37.50 as 37.5 and 100.00 as 100
				// rather than 1E+2, and the java.sql.Date prints as yyyy-mm-dd.
				lines.add(rs.getLong(1) + ";" + rs.getDate(2) + ";" + rs.getLong(3) + ";" + rs.getLong(4) + ";" + rs.getBigDecimal(5).stripTrailingZeros().toPlainString());
			}
			// Closes the query before stmt is reused for the update, so the finally block is left
			// with the last statement to release.
			DbUtils.close(rs, stmt);
			File file = PlantProcessExport.write(plantprocess, "htsfinancial.folder", "HTSFINANCIAL", lines);
			// Marks every unexported row of the plant, matched by the same plant and flag as the
			// select above.
			stmt = Transaction.getConnection().prepareStatement("update HTSFINANCIALSTOCKTRANSACTION set EXPORTED_YN = ?, EXPORTDATE = CURRENT_DATE"
					+ " where PLANT_ID = ? and EXPORTED_YN = ?");
			stmt.setString(1, "Y");
			stmt.setLong(2, plantprocess.getPlant().getID());
			stmt.setString(3, "N");
			stmt.executeUpdate();
			logger.info(file != null ? lines.size() + " stock transactions are handed to the financial system in " + file : "No stock transaction for the financial system");
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

}
