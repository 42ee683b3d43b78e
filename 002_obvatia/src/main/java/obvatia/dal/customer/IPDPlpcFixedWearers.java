/*
 * Offers one invoicing query keyed by plpcID, a raw list of week ends and a java.sql.Date end
 * date.
 */
package obvatia.dal.customer;

import java.sql.Date;
import java.util.ArrayList;
import obvatia.exceptions.ServerArchipelException;

public interface IPDPlpcFixedWearers {

	ArrayList getFixedWearerstoInvoicePerCostCenter(long plpcID, ArrayList endWeekends, Date endDate) throws ServerArchipelException;
}
