/*
 * Generic persistence for SalesJournalGroup, adding nothing beyond IPersistenceDelegate.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.SalesJournalGroup;
import obvatia.dal.IPersistenceDelegate;

public interface IPDSalesJournalGroup extends IPersistenceDelegate<SalesJournalGroup> {

}
