package obvatia.dal.product;

import obvatia.bl.product.OutOfServiceProduct;
import obvatia.exceptions.ServerArchipelException;

public interface IPDOutOfServiceProduct {

	void create(OutOfServiceProduct p0) throws ServerArchipelException;
	void store(OutOfServiceProduct p0) throws ServerArchipelException;
}
