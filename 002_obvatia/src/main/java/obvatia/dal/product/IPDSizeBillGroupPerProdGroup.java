/*
 * Extends the generic persistence delegate for SizeBillGroupPerProdGroup with a typed load of all
 * entries for one product group id.
 */
package obvatia.dal.product;

import java.util.ArrayList;
import obvatia.bl.product.SizeBillGroupPerProdGroup;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDSizeBillGroupPerProdGroup extends IPersistenceDelegate<SizeBillGroupPerProdGroup> {

	ArrayList<SizeBillGroupPerProdGroup> loadAll(long productGroupID) throws ServerArchipelException;
}
