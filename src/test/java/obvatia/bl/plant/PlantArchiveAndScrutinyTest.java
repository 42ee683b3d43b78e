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
 * ten scrutiny checks in their order and the default first delivery scheme.
 */
class PlantArchiveAndScrutinyTest {

	@Test
	void theArchiveScrutinyAndDefaultsOfAPlantAreReadBackAfterSave() throws Exception {
		TestServer.startOn("screenvalues", "insert into PLANT (PLANT_ID, CODE, NAME) values (95201, 'P95201', 'North plant')",
				"insert into FIRSTDELIVERYSCHEME (FIRSTDELIVERYSCHEME_ID, CODE) values (95201, 'FD95201')");
		IPlantMgr mgr = ProxyAppServer.getInstance().getPlantMgr();
		Plant plant = (Plant) mgr.genericLoad(95201, Plant.class);
		PlantPDFExport export = new PlantPDFExport();
		export.setCode("INV");
		export.setDescription("Invoices");
		export.setDbFlag('I');
		plant.setPlantPDFExports(new ArrayList<>(List.of(export)));
		plant.setKeywordFileFormat(2);
		plant.setPlantScrutinyChecks(new ArrayList<>(List.of(0, 1, 1, 0, 0, 0, 0, 0, 0, 1)));
		plant.setDefaultFirstDeliveryScheme(new FirstDeliveryScheme(95201));
		mgr.updatePlant(plant, null);

		plant = (Plant) mgr.genericLoad(95201, Plant.class);
		assertEquals(List.of("INV Invoices"), ((List<?>) plant.getPlantPDFExports()).stream()
				.map(row -> ((PlantPDFExport) row).getCode() + " " + ((PlantPDFExport) row).getDescription()).collect(Collectors.toList()));
		assertEquals(2, plant.getKeywordFileFormat());
		assertEquals(List.of(0, 1, 1, 0, 0, 0, 0, 0, 0, 1), plant.getPlantScrutinyChecks());
		assertEquals(95201, plant.getDefaultFirstDeliveryScheme().getID());
	}
}
