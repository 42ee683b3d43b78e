package obvatia.dal.billing;

import java.sql.CallableStatement;
import java.sql.SQLException;
import java.sql.Types;

import org.springframework.stereotype.Repository;

import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

/**
 * The invoice headers (INVOICEHEADER rows of document type 1): an invoice takes its number from
 * its business unit's invoice sequence, SEQ_INVOICE_ followed by the unit's code. The scheduled
 * processes' loss charging, web sales and purge run as the database's procedures of those names.
 */
@Repository
public class PDInvoiceHeader extends PDGenericInvoiceHeader implements IPDInvoiceHeader {

	public PDInvoiceHeader() {
		super("SEQ_INVOICE_", 1);
	}

	@Override
	public int processLossForPoolItems(long plantProcessID) throws SQLException {
		CallableStatement stmt = Transaction.getConnection().prepareCall("{? = call PROCESSLOSSFORPOOLITEMS(?)}");
		try {
			stmt.registerOutParameter(1, Types.INTEGER);
			stmt.setLong(2, plantProcessID);
			stmt.execute();
			return stmt.getInt(1);
		} finally {
			DbUtils.close(stmt);
		}
	}

	@Override
	public int processWmuWebSales(boolean isImportProcess, long plantProcessID) throws SQLException {
		CallableStatement stmt = Transaction.getConnection().prepareCall("{? = call PROCESSWMUWEBSALES(?, ?)}");
		try {
			stmt.registerOutParameter(1, Types.INTEGER);
			stmt.setString(2, isImportProcess ? "Y" : "N");
			stmt.setLong(3, plantProcessID);
			stmt.execute();
			return stmt.getInt(1);
		} finally {
			DbUtils.close(stmt);
		}
	}

	@Override
	public int genericPurge(long plantID, long plantProcessID) throws ServerArchipelException {
		CallableStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareCall("{? = call GENERICPURGE(?, ?)}");
			stmt.registerOutParameter(1, Types.INTEGER);
			stmt.setLong(2, plantID);
			stmt.setLong(3, plantProcessID);
			stmt.execute();
			return stmt.getInt(1);
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
			return 0;
		} finally {
			DbUtils.close(stmt);
		}
	}
}
