package obvatia.dal.product;

import obvatia.bl.garment.Image;
import obvatia.bl.product.PlantProductGroupSettings;
import obvatia.exceptions.ServerArchipelException;

public interface IPDPlantProductGroupSettings {

	void create(PlantProductGroupSettings obj) throws ServerArchipelException;
	Image load(PlantProductGroupSettings obj) throws ServerArchipelException;
}
