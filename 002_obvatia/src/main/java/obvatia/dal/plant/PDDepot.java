/*
 * Maps the DEPOT plant list onto Depot rows through PDPlantRow's code, description and plant
 * columns.
 */
package obvatia.dal.plant;

import org.springframework.stereotype.Repository;

import obvatia.bl.plant.Depot;

@Repository
public class PDDepot extends PDPlantRow<Depot> {

	public PDDepot() {
		super("DEPOT");
	}

	protected Depot newRow() {
		return new Depot();
	}
}
