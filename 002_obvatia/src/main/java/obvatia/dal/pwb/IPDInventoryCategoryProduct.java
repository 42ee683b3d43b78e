package obvatia.dal.pwb;

import obvatia.bl.pwb.InventoryCategoryProduct;
import obvatia.dal.IPersistenceDelegate;

/**
 * The persistence delegate interface ({@link IPersistenceDelegate}) for class {@link InventoryCategoryProduct}.
 */
public interface IPDInventoryCategoryProduct extends IPersistenceDelegate<InventoryCategoryProduct> {
}
