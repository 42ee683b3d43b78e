/*
 * A depot row whose data all comes from PlantRow.
 */
package obvatia.bl.plant;

/**
 * A depot of a plant.
 */
public class Depot extends PlantRow {

	private static final long serialVersionUID = 1L;
}
