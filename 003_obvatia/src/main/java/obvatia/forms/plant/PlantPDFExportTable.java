/*
 * A PlantRowTable for PlantPDFExport rows with the caller's title; listing and editing are
 * inherited unchanged.
 */
package obvatia.forms.plant;

import obvatia.bl.plant.PlantPDFExport;

/**
 * The PDF documents that the plant exports to its archive.
 */
public class PlantPDFExportTable extends PlantRowTable {

	private static final long serialVersionUID = 1L;

	public PlantPDFExportTable(JPlant plantForm, String title) {
		super(plantForm, title, PlantPDFExport.class);
	}
}
