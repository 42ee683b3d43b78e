/*
 * Adds only a serial version to PlantRow's code, description and plant.
 */
package obvatia.bl.plant;

/**
 * A PDF document that a plant exports to its archive.
 */
public class PlantPDFExport extends PlantRow {

	private static final long serialVersionUID = 1L;
}
