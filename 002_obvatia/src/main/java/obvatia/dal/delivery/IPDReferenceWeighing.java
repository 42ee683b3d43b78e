/*
 * Persistence delegate for ReferenceWeighing plus a yes-or-no check taking a customer, a weighing
 * category, a date and a reference weighing id.
 */
package obvatia.dal.delivery;

import obvatia.bl.delivery.ReferenceWeighing;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;

public interface IPDReferenceWeighing extends IPersistenceDelegate<ReferenceWeighing> {

	boolean existAnotherReferenceWeighingWithHigherDate(long customerID, long weighingCategoryID, Date date, long referenceWeighingID) throws ServerArchipelException;
}
