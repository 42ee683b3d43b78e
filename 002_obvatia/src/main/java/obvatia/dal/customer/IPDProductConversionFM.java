package obvatia.dal.customer;

import obvatia.exceptions.ServerArchipelException;

public interface IPDProductConversionFM {

	int updateFinishingMethodID(long pcID, long finishingMethodID, long p2, long p3) throws ServerArchipelException;
}
