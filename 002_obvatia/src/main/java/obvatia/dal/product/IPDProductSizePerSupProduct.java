package obvatia.dal.product;

import obvatia.exceptions.ServerArchipelException;

public interface IPDProductSizePerSupProduct {

	void removeProductSizePerSupProduct(long p0, long p1, long p2) throws ServerArchipelException;
}
