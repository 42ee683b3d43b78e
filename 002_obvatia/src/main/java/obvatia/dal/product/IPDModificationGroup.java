package obvatia.dal.product;

import obvatia.bl.garment.Image;
import obvatia.bl.product.ModificationGroup;
import obvatia.exceptions.ServerArchipelException;

public interface IPDModificationGroup {

	Image load(ModificationGroup obj) throws ServerArchipelException;
}
