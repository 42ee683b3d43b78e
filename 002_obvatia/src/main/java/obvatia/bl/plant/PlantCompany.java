/*
 * A company row whose data comes from PlantRow.
 */
package obvatia.bl.plant;

/**
 * A company that a plant works for.
 */
public class PlantCompany extends PlantRow {

	private static final long serialVersionUID = 1L;
}
