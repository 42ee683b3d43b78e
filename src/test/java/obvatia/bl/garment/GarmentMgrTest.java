package obvatia.bl.garment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;


import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;

/**
 * The sound that the scanning screens play for an event is read from its configuration by the
 * garment manager of the server's context.
 */
class GarmentMgrTest {

	@Test
	void soundOfAnEventComesFromItsConfiguration() throws Exception {
		TestServer.startOn("garmentmgrtest", "insert into SOUND (SOUND_ID, SOUNDDATA) values (1, 'good.wav')",
				"insert into SOUNDCONFIGURATION (SOUNDCONFIGURATION_ID, CATEGORY, EVENT, SOUND_ID) values (1, 'Scanning', 'Good Scan', 1)");
		IGarmentMgr mgr = Main.getBean(IGarmentMgr.class);
		assertEquals("good.wav", mgr.getSoundConfigurationForEvent("Scanning", "Good Scan").getSound().getSoundData());
		assertNull(mgr.getSoundConfigurationForEvent("Scanning", "Error Scan"));
	}

	@Test
	void aWearerInventorysInvoiceCategoryIsOneOfItsCustomerForTheProduct() throws Exception {
		TestServer.startOn("garmentmgrtest", "insert into WEARERINVOICECATEGORY (WEARERINVOICECATEGORY_ID, CUSTOMER_ID, PRODUCT_ID, CODE) values (86601, 86601, 86602, 'STAFF')");
		IGarmentMgr mgr = Main.getBean(IGarmentMgr.class);
		assertTrue(mgr.existsWearerInvoiceCategory(86601, 86602, "STAFF"));
		assertFalse(mgr.existsWearerInvoiceCategory(86601, 86603, "STAFF"));
	}
}
