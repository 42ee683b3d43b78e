/*
 * Declares persistence for Activity objects with only the generic IPersistenceDelegate operations.
 */
package obvatia.dal.product;

import obvatia.bl.product.Activity;
import obvatia.dal.IPersistenceDelegate;

public interface IPDActivity extends IPersistenceDelegate<Activity> {

}
