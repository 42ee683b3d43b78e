/*
 * Links one Plant to one ProductGroup. Both references are plain fields, null until set, and the
 * class holds no setting values beyond them.
 */
package obvatia.bl.product;

import java.io.Serializable;
import obvatia.bl.PersistentObject;
import obvatia.bl.plant.Plant;

public class PlantProductGroupSettings extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private Plant plant;
	private ProductGroup productGroup;

	public PlantProductGroupSettings(long id) {
		super(id);
	}

	public PlantProductGroupSettings() {
	}

	public Plant getPlant() {
		return plant;
	}

	public ProductGroup getProductGroup() {
		return productGroup;
	}

	public void setPlant(Plant plant) {
		this.plant = plant;
	}

	public void setProductGroup(ProductGroup productGroup) {
		this.productGroup = productGroup;
	}

}
