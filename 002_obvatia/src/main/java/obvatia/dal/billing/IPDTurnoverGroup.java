/*
 * Persistence contract for turnover groups, adding a lookup of the group for an invoice line type
 * and sub type.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.TurnoverGroup;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDTurnoverGroup extends IPersistenceDelegate<TurnoverGroup> {

	TurnoverGroup getTurnoverGroupForInvoiceLineSubType(int invoiceLineType, int invoiceLineSubType) throws ServerArchipelException;

}
