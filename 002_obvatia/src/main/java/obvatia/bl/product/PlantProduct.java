/*
 * Links one Plant to one Product and holds nothing else. Both references are null until set, and
 * nothing here stops the same pair from being stored twice.
 */
package obvatia.bl.product;

import java.io.Serializable;
import obvatia.bl.PersistentObject;
import obvatia.bl.plant.Plant;

/** A product that a plant carries. */
public class PlantProduct extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private Plant plant;
	private Product product;

	public PlantProduct(long id) {
		super(id);
	}

	public PlantProduct() {
	}

	public Plant getPlant() {
		return plant;
	}

	public void setPlant(Plant plant) {
		this.plant = plant;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}
}
