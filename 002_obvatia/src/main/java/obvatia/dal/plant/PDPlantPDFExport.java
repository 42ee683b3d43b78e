/*
 * Maps the PLANTPDFEXPORT table onto PlantPDFExport rows and saves a plant's export list row by
 * row according to each row's flag.
 */
package obvatia.dal.plant;

import org.springframework.stereotype.Repository;

import obvatia.bl.plant.Plant;
import obvatia.bl.plant.PlantPDFExport;
import obvatia.exceptions.ServerArchipelException;

@Repository
public class PDPlantPDFExport extends PDPlantRow<PlantPDFExport> {

	public PDPlantPDFExport() {
		super("PLANTPDFEXPORT");
	}

	protected PlantPDFExport newRow() {
		return new PlantPDFExport();
	}

	/** Saves the plant's PDF exports under the plant by their flags ('I' inserted, 'U' updated, 'D' removed); a plant without a list keeps its exports. */
	public void storePlantPDFExports(Plant plant) throws ServerArchipelException {
		if (plant.getPlantPDFExports() == null) {
			return;
		}
		// Each element is cast to PlantPDFExport, so any other type in the list fails with a
		// ClassCastException.
		for (Object export : plant.getPlantPDFExports()) {
			PlantPDFExport plantPDFExport = (PlantPDFExport) export;
			// The plant is set before storeByFlag, so every export is saved under this plant
			// whatever plant it held before.
			plantPDFExport.setPlant(plant);
			storeByFlag(plantPDFExport);
		}
	}
}
