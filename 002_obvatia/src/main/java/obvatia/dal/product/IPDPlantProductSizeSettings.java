/*
 * Declares plant settings at size level: a copy between plants by an int copy type, a list per
 * plant filtered by SelectionCriteria, and a bulk save of a raw list.
 */
package obvatia.dal.product;

import java.util.ArrayList;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

public interface IPDPlantProductSizeSettings {

	void copyPlantSizeSettings(long fromPlantID, long toPlantID, int copyType) throws ServerArchipelException;
	ArrayList getAllProductSizesForPlant(long plantID, SelectionCriteria sc) throws ServerArchipelException;
	void saveAllPlantProductSizeSettings(ArrayList lines) throws ServerArchipelException;
}
