/*
 * A PlantRowTable over ServiceTeam rows. With a null title, the base constructor leaves the title
 * unset.
 */
package obvatia.forms.plant;

import obvatia.bl.plant.ServiceTeam;

/**
 * The service teams of the plant.
 */
public class ServiceteamTable extends PlantRowTable {

	private static final long serialVersionUID = 1L;

	public ServiceteamTable(JPlant plantForm) {
		super(plantForm, null, ServiceTeam.class);
	}
}
