/*
 * A district row whose data all comes from PlantRow.
 */
package obvatia.bl.plant;

/**
 * A district that a plant serves.
 */
public class DistrictPlant extends PlantRow {

	private static final long serialVersionUID = 1L;
}
