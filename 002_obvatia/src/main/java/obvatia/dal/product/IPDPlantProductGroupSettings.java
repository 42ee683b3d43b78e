/*
 * Declares create, which returns a long id, and load for PlantProductGroupSettings, without the
 * generic delegate.
 */
package obvatia.dal.product;

import obvatia.bl.product.PlantProductGroupSettings;
import obvatia.exceptions.ServerArchipelException;

public interface IPDPlantProductGroupSettings {

	long create(PlantProductGroupSettings obj) throws ServerArchipelException;
	void load(PlantProductGroupSettings obj) throws ServerArchipelException;
}
