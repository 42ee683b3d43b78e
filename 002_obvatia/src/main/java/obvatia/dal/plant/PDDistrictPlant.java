/*
 * Maps the DISTRICTPLANT table onto DistrictPlant rows; PDPlantRow supplies the code, description
 * and plant columns.
 */
package obvatia.dal.plant;

import org.springframework.stereotype.Repository;

import obvatia.bl.plant.DistrictPlant;

@Repository
public class PDDistrictPlant extends PDPlantRow<DistrictPlant> {

	public PDDistrictPlant() {
		super("DISTRICTPLANT");
	}

	protected DistrictPlant newRow() {
		return new DistrictPlant();
	}
}
