/*
 * A PlantRowTable for Depot rows under the given title; listing and editing are all inherited.
 */
package obvatia.forms.plant;

import obvatia.bl.plant.Depot;

/**
 * The depots of the plant.
 */
public class DepotTable extends PlantRowTable {

	private static final long serialVersionUID = 1L;

	public DepotTable(JPlant plantForm, String title) {
		super(plantForm, title, Depot.class);
	}
}
