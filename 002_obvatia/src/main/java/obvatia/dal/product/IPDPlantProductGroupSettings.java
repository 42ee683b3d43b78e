package obvatia.dal.product;

import obvatia.bl.garment.Image;
import obvatia.bl.product.PlantProductGroupSettings;
import obvatia.exceptions.ServerArchipelException;

public interface IPDPlantProductGroupSettings {

	void create(PlantProductGroupSettings p0) throws ServerArchipelException;
	Image load(PlantProductGroupSettings p0) throws ServerArchipelException;
}
