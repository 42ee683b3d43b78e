/*
 * Persistence contract for images, with only the inherited operations.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.Image;
import obvatia.dal.IPersistenceDelegate;

public interface IPDImage extends IPersistenceDelegate<Image> {


}
