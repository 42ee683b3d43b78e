/*
 * Keeps the invoice line types covered by a customer budget definition. It lists and updates them,
 * removes all of them for a definition, and checks whether the definition's period overlaps.
 */
package obvatia.dal.customer;

import java.sql.Date;
import java.util.ArrayList;
import obvatia.exceptions.ServerArchipelException;

public interface IPDCustomerBudgetDefInvoiceLineType {

	ArrayList getInvoiceLinesTypesForCustomerBudget(long customerBudgetDefID) throws ServerArchipelException;
	boolean overlapCustomerBudgetInvLineType(long customerBudgetDefID, Date customerBudgetDefStartDate, Date customerBudgetDefEndDate) throws ServerArchipelException;
	void remove(long customerBudgetDefID) throws ServerArchipelException;
	void updateInvoiceLineTypesForCustomerBudget(ArrayList customerBudgetLineTypes) throws ServerArchipelException;
}
