package obvatia.dal.plant;

import org.springframework.stereotype.Repository;

import obvatia.bl.plant.PlantPDFExport;

@Repository
public class PDPlantPDFExport extends PDPlantRow<PlantPDFExport> {

	public PDPlantPDFExport() {
		super("PLANTPDFEXPORT");
	}

	protected PlantPDFExport newRow() {
		return new PlantPDFExport();
	}
}
