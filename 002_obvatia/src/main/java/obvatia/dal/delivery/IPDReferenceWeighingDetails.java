/*
 * Persistence delegate for ReferenceWeighingDetails with getPieceWeight, a double looked up by
 * product and size id.
 */
package obvatia.dal.delivery;

import obvatia.bl.delivery.ReferenceWeighingDetails;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDReferenceWeighingDetails extends IPersistenceDelegate<ReferenceWeighingDetails> {

	double getPieceWeight(long productID, long sizeID) throws ServerArchipelException;
}
