package obvatia.dal.pwb;

import obvatia.bl.pwb.CustomerClientDelNoteRemark;
import obvatia.dal.IPersistenceDelegate;

/**
 * The persistence delegate interface ({@link IPersistenceDelegate}) for class {@link CustomerClientDelNoteRemark}.
 */
public interface IPDCustomerClientDelNoteRemark extends IPersistenceDelegate<CustomerClientDelNoteRemark> {
}
