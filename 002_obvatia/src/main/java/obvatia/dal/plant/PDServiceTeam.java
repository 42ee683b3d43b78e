/*
 * Maps the SERVICETEAM table onto ServiceTeam rows through PDPlantRow's code, description and
 * plant columns.
 */
package obvatia.dal.plant;

import org.springframework.stereotype.Repository;

import obvatia.bl.plant.ServiceTeam;

@Repository
public class PDServiceTeam extends PDPlantRow<ServiceTeam> {

	public PDServiceTeam() {
		super("SERVICETEAM");
	}

	protected ServiceTeam newRow() {
		return new ServiceTeam();
	}
}
