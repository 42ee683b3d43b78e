/*
 * Updates finishing method IDs for one conversion and returns an int from that update.
 */
package obvatia.dal.customer;

import obvatia.exceptions.ServerArchipelException;

public interface IPDProductConversionFM {

	int updateFinishingMethodID(long pcID, long finishingMethodID, long convertToFinishingMethodID, long newFinishingMethodID) throws ServerArchipelException;
}
