/*
 * Declares only create, which returns a long id, and remove by id, for TreatmentTypePerBU.
 */
package obvatia.dal.product;

import obvatia.bl.product.TreatmentTypePerBU;
import obvatia.exceptions.ServerArchipelException;

public interface IPDTreatmentTypePerBU {

	long create(TreatmentTypePerBU obj) throws ServerArchipelException;
	void remove(long poID) throws ServerArchipelException;
}
