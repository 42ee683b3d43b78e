/*
 * Described persistent subcontractor tied to one Plant through a plain reference, which stays null
 * until setPlant is called.
 */
package obvatia.bl.product;

import java.io.Serializable;
import obvatia.bl.plant.Plant;
import obvatia.bl.PersistentObjectDesc;

/** A subcontractor of a plant, who gives items external treatments. */
public class Subcontractor extends PersistentObjectDesc implements Serializable {

	private static final long serialVersionUID = 1L;

	private Plant plant;

	public Subcontractor(long id) {
		super(id);
	}

	public Subcontractor() {
	}

	public Plant getPlant() {
		return plant;
	}

	public void setPlant(Plant plant) {
		this.plant = plant;
	}
}
