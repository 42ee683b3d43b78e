/*
 * A PlantRowTable for PlantCompany rows under the caller's title; all behaviour comes from the
 * base table.
 */
package obvatia.forms.plant;

import obvatia.bl.plant.PlantCompany;

/**
 * The companies of the plant.
 */
public class PlantCompanyTable extends PlantRowTable {

	private static final long serialVersionUID = 1L;

	public PlantCompanyTable(JPlant plantForm, String title) {
		super(plantForm, title, PlantCompany.class);
	}
}
