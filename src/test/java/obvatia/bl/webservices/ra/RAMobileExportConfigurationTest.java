/*
 * Opens a session named raconfiguration and seeds settings, currency, country and reason codes for
 * plant 1. Each test reloads plant 1 through IPDPlant, hands it to RAMobileExportConfiguration,
 * exports for device version 3.0 and mobile user 1, and then reads each ConfigurationDTO's name
 * and value by reflection.
 */
package obvatia.bl.webservices.ra;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.billing.RALogFile;
import obvatia.bl.plant.Plant;
import obvatia.dal.plant.IPDPlant;
import obvatia.dto.ra.ConfigurationDTO;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The configuration a route-assistant mobile device gets: the plant's settings by name as text (a setting the plant
 * does not define as its default), the modules that the licence leaves off, and the decimals of the currency of the plant's country, the plant as its
 * delegate loads it; the reason codes for adjusting a loss charge and returned items; for a device before version 601, the
 * ID code and container ID code lengths in one entry.
 */
class RAMobileExportConfigurationTest {

	@BeforeAll
	static void openSession() throws Exception {
		TestServer.openSession("raconfiguration");
		// PDAGARMENTORDER is stored as 'Y' but is expected as "true". The decimals are reached
		// through plant 1's COUNTRY_ID 9603 and that country's default currency 9602: DECIMALS 3
		// for prices and INVOICEAMOUNTDECIMALS 2 for amounts. Reason code AL is flagged ADJUSTLOSS
		// and AR is flagged ADJUSTRETURNED.
		TestServer.execute("insert into SYSTEMSETTING (SYSTEMSETTING_ID, NAME, VALUE, PLANT_ID) values (9600, 'PDAGARMENTORDER', 'Y', 1)",
				"insert into SYSTEMSETTING (SYSTEMSETTING_ID, NAME, VALUE, PLANT_ID) values (9601, 'LAUNDRYCODE', 'LC-9', 1)",
				"insert into CURRENCY (CURRENCY_ID, CODE, DECIMALS, INVOICEAMOUNTDECIMALS, EXCHANGERATE) values (9602, 'USD', 3, 2, 1)",
				"insert into COUNTRY (COUNTRY_ID, CODE, DEFAULTCURRENCY_ID) values (9603, 'US', 9602)",
				"update PLANT set COUNTRY_ID = 9603, LANGUAGE_ID = 1 where PLANT_ID = 1",
				"insert into REASONCODE (REASONCODE_ID, CODE, ADJUSTLOSS) values (9604, 'AL', 'Y')",
				"insert into REASONCODE (REASONCODE_ID, CODE, ADJUSTRETURNED) values (9605, 'AR', 'Y')");
	}

	@AfterAll
	static void endSession() {
		TestServer.endSession();
	}

	/** The configuration that a device of version 3.0 gets for mobile user 1 of plant 1. */
	private static List<ConfigurationDTO> exportForAMobileUser() throws Exception {
		Plant plant = new Plant(1);
		TestServer.inTransaction("RAMobileExportConfigurationTest", () -> {
			// The plant is loaded before it is handed to the configuration bean, so its country
			// and language from the update above are on it.
			Main.getBean(IPDPlant.class).load(plant);
			return null;
		});
		RAMobileExportConfiguration configuration = Main.getBean(RAMobileExportConfiguration.class);
		configuration.initLogFilePlantAndSettings(plant, new RALogFile(File.createTempFile("raconfiguration", ".log").getPath()));
		return TestServer.inTransaction("RAMobileExportConfigurationTest",
				() -> configuration.exportConfigurationInfoForMobileUser(3.0, 1));
	}

	@Test
	void theDeviceGetsThePlantsSettingsModulesAndDecimals() throws Exception {
		List<ConfigurationDTO> settings = exportForAMobileUser();

		// If a property name were exported twice, the map would keep only its last value.
		Map<Object, Object> values = new HashMap<Object, Object>();
		for (ConfigurationDTO setting : settings) {
			values.put(TestServer.field(setting, "propertyName"), TestServer.field(setting, "stringValue"));
		}
		assertEquals("true", values.get("PDAGARMENTORDER"));
		assertEquals("LC-9", values.get("LAUNDRYCODE"));
		// Neither setting is inserted for the plant, yet each is still exported, as "false".
		assertEquals("false", values.get("SETTLEMENTACTIVE"));
		assertEquals("false", values.get("ROUTEASSISTANTCONTRACT"));
		assertEquals("3", values.get("PRICEDECIMALS"));
		assertEquals("2", values.get("AMOUNTDECIMALS"));
		// The reason codes arrive as the text of their ids.
		assertEquals("9604", values.get("AdjustLossChargeReasonCode_ID"));
		assertEquals("9605", values.get("AdjustReturnedItemsReasonCode_ID"));
	}

	/** A device before version 601 gets the plant's ID code lengths and its container ID code lengths in one entry. */
	@Test
	void anOlderDeviceGetsTheIDCodeAndContainerIDCodeLengths() throws Exception {
		// The two rows stay in the session for any later test. Package type 1 with length 10 is
		// expected as IDCode, and package type 3 with length 8 as ContainerIDCode, in that order.
		TestServer.execute("insert into UNIQUEIDCONFIGURATION (UNIQUEIDCONFIGURATION_ID, BUSINESSUNIT_ID, PACKAGETYPE, IDLENGTH) values (9606, 1, 1, 10), (9607, 1, 3, 8)");
		List<ConfigurationDTO> settings = exportForAMobileUser();

		List<String> lengths = new ArrayList<String>();
		for (ConfigurationDTO setting : settings) {
			// Only the entry named IDCodeLengths is opened; the lengths are its detail entries,
			// not separate settings.
			if ("IDCodeLengths".equals(TestServer.field(setting, "propertyName"))) {
				for (Object detail : (List<?>) TestServer.field(setting, "configurationDetailList")) {
					lengths.add(TestServer.field(detail, "propertyName") + " " + TestServer.field(detail, "propertyValue"));
				}
			}
		}
		assertEquals(List.of("IDCode 10", "ContainerIDCode 8"), lengths);
	}
}
