package obvatia.dal.product;

import java.util.ArrayList;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

public interface IPDPlantProductSizeSettings {

	void copyPlantSizeSettings(long p0, long p1, int p2) throws ServerArchipelException;
	ArrayList getAllProductSizesForPlant(long p0, SelectionCriteria p1) throws ServerArchipelException;
	void saveAllPlantProductSizeSettings(ArrayList p0) throws ServerArchipelException;
}
