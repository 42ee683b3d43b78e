/*
 * Reads invoice line amounts held in other currencies. The interface method reads
 * INVOICELINECURRENCY, while the static read builds its query for any given table whose rows share
 * the layout of id, currency and amount, so one piece of code serves every table of that shape.
 */
package obvatia.dal.billing;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.billing.InvoiceLineCurrency;
import obvatia.bl.customer.Currency;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/** The amounts of invoice lines in other currencies (INVOICELINECURRENCY), selected on its columns. */
@Repository
public class PDInvoiceLineCurrency implements IPDInvoiceLineCurrency {

	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		return read("INVOICELINECURRENCY", sc);
	}

	/** The rows of the table (INVOICELINECURRENCY or INVOICELINEVARIOUSCURRENCY) that the criteria select. */
	static ArrayList<InvoiceLineCurrency> read(String table, SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<InvoiceLineCurrency> rows = new ArrayList<InvoiceLineCurrency>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			StringBuilder where = new StringBuilder();
			// Every condition becomes an equality joined by and; with conditions on CURRENCY_ID
			// and AMOUNT the text is where CURRENCY_ID = ? and AMOUNT = ?, and with none there is
			// no where clause, so every row is read.
			for (int i = 0; i < sc.getNoConditions(); i++) {
				where.append(i == 0 ? " where " : " and ").append(sc.getCondition(i).field).append(" = ?");
			}
			stmt = Transaction.getConnection().prepareStatement("select " + table + "_ID, CURRENCY_ID, AMOUNT from " + table + where + " order by " + table + "_ID");
			for (int i = 0; i < sc.getNoConditions(); i++) {
				// Values are bound in the order their conditions were appended, placeholder i + 1
				// for condition i.
				stmt.setObject(i + 1, sc.getCondition(i).value);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				// Each currency is built from its id alone; none of its other fields are read
				// here.
				rows.add(new InvoiceLineCurrency(rs.getLong(1), new Currency(rs.getLong(2)), rs.getDouble(3)));
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return rows;
	}
}
