/*
 * A PlantRowTable over PlantDepartment rows with the given title; it adds nothing to the inherited
 * list and form.
 */
package obvatia.forms.plant;

import obvatia.bl.plant.PlantDepartment;

/**
 * The departments of the plant.
 */
public class PlantDepartmentTable extends PlantRowTable {

	private static final long serialVersionUID = 1L;

	public PlantDepartmentTable(JPlant plantForm, String title) {
		super(plantForm, title, PlantDepartment.class);
	}
}
