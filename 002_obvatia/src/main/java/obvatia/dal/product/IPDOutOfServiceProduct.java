package obvatia.dal.product;

import obvatia.bl.product.OutOfServiceProduct;
import obvatia.exceptions.ServerArchipelException;

public interface IPDOutOfServiceProduct {

	void create(OutOfServiceProduct obj) throws ServerArchipelException;
	void store(OutOfServiceProduct obj) throws ServerArchipelException;
}
