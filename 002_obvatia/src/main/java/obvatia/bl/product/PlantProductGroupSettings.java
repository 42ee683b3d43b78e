package obvatia.bl.product;

import java.io.Serializable;
import obvatia.bl.PersistentObject;
import obvatia.bl.plant.Plant;

public class PlantProductGroupSettings extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private Plant plant;
	private ProductGroup productGroup;

	public PlantProductGroupSettings(long p0) {
		super(p0);
	}

	public PlantProductGroupSettings() {
	}

	public Plant getPlant() {
		return plant;
	}

	public ProductGroup getProductGroup() {
		return productGroup;
	}

	public void setPlant(Plant p0) {
		this.plant = p0;
	}

	public void setProductGroup(ProductGroup p0) {
		this.productGroup = p0;
	}

}
