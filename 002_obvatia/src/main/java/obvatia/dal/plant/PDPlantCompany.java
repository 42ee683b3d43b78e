/*
 * Maps the PLANTCOMPANY table onto PlantCompany rows through PDPlantRow's code, description and
 * plant columns.
 */
package obvatia.dal.plant;

import org.springframework.stereotype.Repository;

import obvatia.bl.plant.PlantCompany;

@Repository
public class PDPlantCompany extends PDPlantRow<PlantCompany> {

	public PDPlantCompany() {
		super("PLANTCOMPANY");
	}

	protected PlantCompany newRow() {
		return new PlantCompany();
	}
}
