/*
 * Persistence contract for statement lines, adding the invoices to print for a list of statements,
 * which is passed together with a list of cut-off dates.
 */
package obvatia.dal.billing;

import java.sql.Date;
import java.util.ArrayList;
import obvatia.bl.billing.StatementLine;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDStatementLine extends IPersistenceDelegate<StatementLine> {

	ArrayList getInvoicesToPrintForStatement(ArrayList statements, ArrayList<Date> printStatementCutOffDates) throws ServerArchipelException;

}
