package obvatia.dal.delivery;

import obvatia.bl.delivery.ReferenceWeighing;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;

public interface IPDReferenceWeighing extends IPersistenceDelegate<ReferenceWeighing> {

	boolean existAnotherReferenceWeighingWithHigherDate(long id, long id1, Date date, long id3) throws ServerArchipelException;
}
