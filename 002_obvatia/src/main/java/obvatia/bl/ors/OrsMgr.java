package obvatia.bl.ors;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

import obvatia.bl.GenericManager;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.SoilLine;
import obvatia.dal.AbsTransactional;
import obvatia.dto.ors.DTOCleanroomBatchDetails;
import obvatia.exceptions.ServerArchipelException;

/**
 * The OR-set (cleanroom) manager that the client calls: the cleanroom batch details dialog and the soil count lines
 * call its own methods.
 */
@Service
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
@AbsTransactional
public class OrsMgr extends GenericManager implements IOrsMgr {

	/** The object of class c with the id (the interface gives it the caller's type). */
	@Override
	@AbsTransactional
	public PersistentObject genericLoad(long iD, Class c) throws ServerArchipelException {
		return super.genericLoad(iD, c);
	}

	public void updateBatchStatusToCompleted(long cleanroomBatchID) throws ServerArchipelException {
		throw new UnsupportedOperationException("OrsMgr.updateBatchStatusToCompleted");
	}

	public void updateCleanCountDeliveryForAutocomplete(long cleanroomBatchID, ArrayList<DTOCleanroomBatchDetails> productsToAutocomplete)
			throws ServerArchipelException {
		throw new UnsupportedOperationException("OrsMgr.updateCleanCountDeliveryForAutocomplete");
	}

	public boolean isSterilizationDateRequired(List<SoilLine> countedSoilLines, long customerID) throws ServerArchipelException {
		throw new UnsupportedOperationException("OrsMgr.isSterilizationDateRequired");
	}

	public long getSterilizationDateIfRequired(long cleanroomBatchID, long distributionPointID) throws ServerArchipelException {
		throw new UnsupportedOperationException("OrsMgr.getSterilizationDateIfRequired");
	}
}
