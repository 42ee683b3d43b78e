/*
 * Extends the generic persistence delegate for SizeType with the size type code of a product,
 * returned as a String, and the size definitions of a type.
 */
package obvatia.dal.product;

import java.util.ArrayList;
import obvatia.bl.product.SizeType;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDSizeType extends IPersistenceDelegate<SizeType> {

	String getSizeTypeCodeForProduct(long productID) throws ServerArchipelException;
	ArrayList loadAllSizeDefinitions(long sizeTypeID, boolean onlyForEmblems, long productGroupID) throws ServerArchipelException;
}
