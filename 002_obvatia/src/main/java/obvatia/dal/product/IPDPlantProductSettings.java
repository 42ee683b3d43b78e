package obvatia.dal.product;

import java.util.ArrayList;
import obvatia.bl.product.PlantProductSettings;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

public interface IPDPlantProductSettings extends IPersistenceDelegate<PlantProductSettings> {

	void copyPlantProductSettings(long p0, long p1, int p2) throws ServerArchipelException;
	ArrayList getAllProductsForPlant(long p0, SelectionCriteria p1) throws ServerArchipelException;
	int getPlantProductPackingGroup(long p0, long p1) throws ServerArchipelException;
	PlantProductSettings getUnique(long p0, long p1) throws ServerArchipelException;
	void saveAllPlantProductSettings(ArrayList p0) throws ServerArchipelException;
	void updatePlantProduct(PlantProductSettings p0, long p1, long p2, boolean p3, boolean p4) throws ServerArchipelException;
}
