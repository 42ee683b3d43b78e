/*
 * Binds IPersistenceDelegate to WearerEmployment and adds a sequence number lookup, a budget read
 * and a load of related info.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.WearerEmployment;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;

import obvatia.util.SelectionCriteria;

public interface IPDWearerEmployment extends IPersistenceDelegate<WearerEmployment> {

	long getFirstSequenceNumberWearerEmploymentForWearer(long wearerID) throws ServerArchipelException;

	/**
	 * Returns a long array whose length the signature does not fix; the two dates are passed as
	 * date and today.
	 */
	long[] getWearerActualBudget(long iD, Date date, Date today) throws ServerArchipelException;

	void loadRelatedInfo(WearerEmployment wearerEmployment) throws ServerArchipelException;

}
