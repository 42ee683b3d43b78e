/*
 * Holds the plant, product and SizeDefinition it is about, together with the active flag.
 */
package obvatia.bl.product;

import java.io.Serializable;
import obvatia.bl.PersistentObject;
import obvatia.bl.plant.Plant;

/** Whether a plant handles a size of a product (PLANTPRODUCTSIZESETTINGS), as PlantProductSettings tells it of the product. */
public class PlantProductSizeSettings extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * False until set, so a new row reads as not handled.
	 */
	private boolean active;
	private Plant plant;
	private Product product;
	/**
	 * Not checked against the product's sizes here, so any SizeDefinition can be stored.
	 */
	private SizeDefinition size;

	public PlantProductSizeSettings(long id) {
		super(id);
	}

	public PlantProductSizeSettings() {
	}

	public boolean isActive() {
		return active;
	}

	public Plant getPlant() {
		return plant;
	}

	public Product getProduct() {
		return product;
	}

	public SizeDefinition getSize() {
		return size;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public void setPlant(Plant plant) {
		this.plant = plant;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public void setSize(SizeDefinition size) {
		this.size = size;
	}
}
