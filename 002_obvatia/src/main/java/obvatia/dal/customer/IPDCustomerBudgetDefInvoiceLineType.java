package obvatia.dal.customer;

import java.sql.Date;
import java.util.ArrayList;
import obvatia.exceptions.ServerArchipelException;

public interface IPDCustomerBudgetDefInvoiceLineType {

	ArrayList getInvoiceLinesTypesForCustomerBudget(long p0) throws ServerArchipelException;
	boolean overlapCustomerBudgetInvLineType(long p0, Date p1, Date p2) throws ServerArchipelException;
	void remove(long p0) throws ServerArchipelException;
	void updateInvoiceLineTypesForCustomerBudget(ArrayList p0) throws ServerArchipelException;
}
