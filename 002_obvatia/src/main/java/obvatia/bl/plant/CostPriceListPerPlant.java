/*
 * A persistent object that stores nothing beyond its inherited id.
 */
package obvatia.bl.plant;

import java.io.Serializable;

import obvatia.bl.PersistentObject;

public class CostPriceListPerPlant extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public CostPriceListPerPlant() {
	}

	public CostPriceListPerPlant(long id) {
		setID(id);
	}
}
