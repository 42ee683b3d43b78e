/*
 * Extends the generic persistence delegate for PlantProductSettings with plant-level operations:
 * copying between two plants, listing the products of a plant, fetching one entry by plant and
 * product, and bulk or single updates.
 */
package obvatia.dal.product;

import java.util.ArrayList;
import obvatia.bl.product.PlantProductSettings;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

public interface IPDPlantProductSettings extends IPersistenceDelegate<PlantProductSettings> {

	/**
	 * copyType is a bare int, and the implementation decides which values it accepts.
	 */
	void copyPlantProductSettings(long fromPlantID, long toPlantID, int copyType) throws ServerArchipelException;
	ArrayList getAllProductsForPlant(long plantID, SelectionCriteria sc) throws ServerArchipelException;
	int getPlantProductPackingGroup(long plantID, long productID) throws ServerArchipelException;
	PlantProductSettings getUnique(long plantID, long productID) throws ServerArchipelException;
	void saveAllPlantProductSettings(ArrayList lines) throws ServerArchipelException;
	void updatePlantProduct(PlantProductSettings pps, long productGroupID, long plantID, boolean status, boolean crbPairScan) throws ServerArchipelException;
}
