/*
 * Offers one query that returns a typed NoBudgetDepartment list for the given SelectionCriteria,
 * and extends no persistence delegate.
 */
package obvatia.dal.customer;

import java.util.ArrayList;
import obvatia.bl.customer.NoBudgetDepartment;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

public interface IPDNoBudgetDepartment {

	ArrayList<NoBudgetDepartment> getAllBudgetsOrNoBudgetsDepartment(SelectionCriteria sc) throws ServerArchipelException;
}
