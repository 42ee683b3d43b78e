/*
 * A PlantRowTable for DistrictPlant rows. Passing a null title makes the base constructor skip
 * setTitle.
 */
package obvatia.forms.plant;

import obvatia.bl.plant.DistrictPlant;

/**
 * The districts that the plant serves.
 */
public class DistrictPlantTable extends PlantRowTable {

	private static final long serialVersionUID = 1L;

	public DistrictPlantTable(JPlant plantForm) {
		super(plantForm, null, DistrictPlant.class);
	}
}
