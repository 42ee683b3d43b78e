/*
 * A PlantRow with nothing of its own beyond a serial version.
 */
package obvatia.bl.plant;

/**
 * A service team of a plant.
 */
public class ServiceTeam extends PlantRow {

	private static final long serialVersionUID = 1L;
}
