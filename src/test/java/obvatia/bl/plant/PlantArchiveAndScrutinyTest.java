/*
 * Checks that what the plant manager saves for a plant comes back when the plant is loaded again.
 * The first test loads an existing plant and sets a new PDF export, the keyword file format, ten
 * scrutiny checks and a default first delivery scheme, then updates it and loads it again. The
 * second test creates a new plant with two PDF exports and reads them back by the returned id. The
 * helpers build export rows flagged 'I' and reduce a plant's exports to "code description" strings
 * for comparison.
 */
package obvatia.bl.plant;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.customer.FirstDeliveryScheme;
import obvatia.proxy.ProxyAppServer;

/**
 * What the plant screen saves through the plant manager on its licensed tabs (PDF archiving, scrutiny, route assistant
 * contract) is read back when the plant is loaded again: a new PDF export of its list, the keyword file format, the
 * ten scrutiny checks in their order and the default first delivery scheme; a new plant's PDF exports too.
 */
class PlantArchiveAndScrutinyTest {

	@Test
	void theArchiveScrutinyAndDefaultsOfAPlantAreReadBackAfterSave() throws Exception {
		// The plant and the first delivery scheme inserted here are the ones that the plant is
		// loaded from and that it gets as its default below.
		TestServer.startOn("screenvalues", "insert into PLANT (PLANT_ID, CODE, NAME) values (95201, 'P95201', 'North plant')",
				"insert into FIRSTDELIVERYSCHEME (FIRSTDELIVERYSCHEME_ID, CODE) values (95201, 'FD95201')");
		IPlantMgr mgr = ProxyAppServer.getInstance().getPlantMgr();
		Plant plant = (Plant) mgr.genericLoad(95201, Plant.class);
		// The export list is replaced with a mutable list holding one new row. The read-back then
		// expects exactly that one export.
		plant.setPlantPDFExports(new ArrayList<>(List.of(export("INV", "Invoices"))));
		plant.setKeywordFileFormat(2);
		// The ten flags are compared as a list after reload, so both the values and their
		// positions must survive the save.
		plant.setPlantScrutinyChecks(new ArrayList<>(List.of(0, 1, 1, 0, 0, 0, 0, 0, 0, 1)));
		plant.setDefaultFirstDeliveryScheme(new FirstDeliveryScheme(95201));
		// The second argument is passed as null in both the update here and the create below.
		mgr.updatePlant(plant, null);

		plant = (Plant) mgr.genericLoad(95201, Plant.class);
		assertEquals(List.of("INV Invoices"), exports(plant));
		assertEquals(2, plant.getKeywordFileFormat());
		assertEquals(List.of(0, 1, 1, 0, 0, 0, 0, 0, 0, 1), plant.getPlantScrutinyChecks());
		assertEquals(95201, plant.getDefaultFirstDeliveryScheme().getID());
	}

	/** A new plant's PDF exports are saved with it on its first Save. */
	@Test
	void theArchiveOfANewPlantIsReadBackAfterItsFirstSave() throws Exception {
		TestServer.startOn("screenvalues");
		IPlantMgr mgr = ProxyAppServer.getInstance().getPlantMgr();
		Plant plant = new Plant();
		plant.setCode("P83001");
		plant.setName("South plant");
		plant.setPlantPDFExports(new ArrayList<>(List.of(export("INV", "Invoices"), export("PN", "Packing notes"))));
		// createPlant returns the new plant's id. The exports are read back by loading that id,
		// which shows they were stored along with the plant itself.
		long id = mgr.createPlant(plant, null);

		assertEquals(List.of("INV Invoices", "PN Packing notes"), exports((Plant) mgr.genericLoad(id, Plant.class)));
	}

	/** A new PDF export row, as the plant screen's list adds it. */
	private static PlantPDFExport export(String code, String description) {
		PlantPDFExport export = new PlantPDFExport();
		export.setCode(code);
		export.setDescription(description);
		// The 'I' flag marks the row as new, the same way the test rows in ProductMgrTest are
		// marked before a save inserts them.
		export.setDbFlag('I');
		return export;
	}

	/** The plant's PDF exports, each as its code and description. */
	private static List<String> exports(Plant plant) {
		// The getter's elements are cast one by one to PlantPDFExport. An element of any other
		// type would fail the test with a ClassCastException.
		return ((List<?>) plant.getPlantPDFExports()).stream()
				.map(row -> ((PlantPDFExport) row).getCode() + " " + ((PlantPDFExport) row).getDescription()).collect(Collectors.toList());
	}
}
