package obvatia.dal.garment;

import obvatia.bl.garment.DTOPOLineConfimation;
import obvatia.bl.garment.POLineConfirmation;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Timestamp;
import java.util.List;

public interface IPDPOLineConfirmation extends IPersistenceDelegate<POLineConfirmation> {

	Timestamp getFirstConfirmationDate(long id) throws ServerArchipelException;

	long getFirstConfirmationSystemUser(long id, Timestamp timestamp) throws ServerArchipelException;

	Timestamp getLastConfirmationDate(long id) throws ServerArchipelException;

	long getLastConfirmationSystemUser(long id, Timestamp timestamp) throws ServerArchipelException;

	List<DTOPOLineConfimation> getPOLineConfimationsCollectionForPO(SelectionCriteria selectionCriteria) throws ServerArchipelException;
}
