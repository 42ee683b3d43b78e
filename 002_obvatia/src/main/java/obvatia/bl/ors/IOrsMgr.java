package obvatia.bl.ors;

import java.util.ArrayList;
import java.util.List;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.SoilLine;
import obvatia.dto.ors.DTOCleanroomBatchDetails;
import obvatia.exceptions.ServerArchipelException;

/**
 * What the client asks of the OR-set (cleanroom) manager: cleanroom batches and the sterilization
 * dates of soil counts.
 */
public interface IOrsMgr {

	<T extends PersistentObject> T genericLoad(long iD, Class<T> c) throws ServerArchipelException;

	/** Marks the cleanroom batch as completed. */
	void updateBatchStatusToCompleted(long cleanroomBatchID) throws ServerArchipelException;

	void updateCleanCountDeliveryForAutocomplete(long cleanroomBatchID, ArrayList<DTOCleanroomBatchDetails> productsToAutocomplete)
			throws ServerArchipelException;

	boolean isSterilizationDateRequired(List<SoilLine> countedSoilLines, long customerID) throws ServerArchipelException;

	long getSterilizationDateIfRequired(long cleanroomBatchID, long distributionPointID) throws ServerArchipelException;
}
