package obvatia.dal.product;

import org.springframework.stereotype.Repository;

import obvatia.callback.CallbackObject;
import obvatia.exceptions.ServerArchipelException;

/**
 * The conversion of old products' items into new products' items. Nothing in the program says which old product
 * becomes which new one, nor which of its items and lines convert: the conversion is not written.
 */
@Repository
public class PDOldItemToNewItem implements IPDOldItemToNewItem {

	public void convertOldProductToNewProduct(CallbackObject pl) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDOldItemToNewItem.convertOldProductToNewProduct");
	}
}
