/*
 * Declares persistence for customer client delivery-note remarks: the generic delegate operations
 * plus one call that stores a list of remarks for one customer.
 */
package obvatia.dal.pwb;

import obvatia.bl.pwb.CustomerClientDelNoteRemark;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import java.util.ArrayList;

/**
 * The persistence delegate interface ({@link IPersistenceDelegate}) for class {@link CustomerClientDelNoteRemark}.
 */
public interface IPDCustomerClientDelNoteRemark extends IPersistenceDelegate<CustomerClientDelNoteRemark> {

	void storeAll(long customerID, ArrayList clientDelNoteRemarks) throws ServerArchipelException;

}
