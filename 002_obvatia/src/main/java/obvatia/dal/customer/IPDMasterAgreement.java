/*
 * Persists MasterAgreement and adds dynamicGetCollection, which returns a typed MasterAgreement
 * list rather than a raw one.
 */
package obvatia.dal.customer;

import java.util.ArrayList;
import obvatia.bl.customer.MasterAgreement;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

public interface IPDMasterAgreement extends IPersistenceDelegate<MasterAgreement> {

	ArrayList<MasterAgreement> dynamicGetCollection(SelectionCriteria sc) throws ServerArchipelException;
}
