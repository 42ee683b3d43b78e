package obvatia.dal.customer;

import obvatia.exceptions.ServerArchipelException;

public interface IPDProductConversionFM {

	int updateFinishingMethodID(long p0, long p1, long p2, long p3) throws ServerArchipelException;
}
