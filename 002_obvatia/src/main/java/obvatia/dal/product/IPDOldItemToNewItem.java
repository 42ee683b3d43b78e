/*
 * Declares one conversion step that takes its input as a CallbackObject.
 */
package obvatia.dal.product;

import obvatia.callback.CallbackObject;
import obvatia.exceptions.ServerArchipelException;

public interface IPDOldItemToNewItem {

	void convertOldProductToNewProduct(CallbackObject pl) throws ServerArchipelException;
}
