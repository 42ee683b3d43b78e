package obvatia.bl.webservices.ra;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.billing.RALogFile;
import obvatia.bl.customer.Country;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Language;
import obvatia.bl.plant.Plant;
import obvatia.dto.ra.ConfigurationDTO;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The configuration a route-assistant mobile device gets: the plant's settings by name as text (a setting the plant
 * does not define as its default), the modules that the licence leaves off, and the decimals of the plant's currency.
 */
class RAMobileExportConfigurationTest {

	@BeforeAll
	static void openSession() throws Exception {
		TestServer.openSession("raconfiguration");
		TestServer.execute("insert into SYSTEMSETTING (SYSTEMSETTING_ID, NAME, VALUE, PLANT_ID) values (9600, 'PDAGARMENTORDER', 'Y', 1)",
				"insert into SYSTEMSETTING (SYSTEMSETTING_ID, NAME, VALUE, PLANT_ID) values (9601, 'LAUNDRYCODE', 'LC-9', 1)");
	}

	@AfterAll
	static void endSession() {
		TestServer.endSession();
	}

	private static Object field(Object dto, String name) throws Exception {
		Field field = ConfigurationDTO.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(dto);
	}

	@Test
	void theDeviceGetsThePlantsSettingsModulesAndDecimals() throws Exception {
		Plant plant = new Plant(1);
		plant.setCode("P1");
		plant.setLanguage(new Language(1));
		Currency currency = new Currency(1);
		currency.setDecimals(3);
		currency.setInvoiceAmountDecimals(2);
		Country country = new Country(1);
		country.setDefaultCurrency(currency);
		plant.setCountry(country);
		RAMobileExportConfiguration configuration = Main.getBean(RAMobileExportConfiguration.class);
		configuration.initLogFilePlantAndSettings(plant, new RALogFile(File.createTempFile("raconfiguration", ".log").getPath()));
		List<ConfigurationDTO> settings = TestServer.inTransaction("RAMobileExportConfigurationTest",
				() -> configuration.exportConfigurationInfoForMobileUser(3.0, 1));

		Map<Object, Object> values = new HashMap<Object, Object>();
		for (ConfigurationDTO setting : settings) {
			values.put(field(setting, "propertyName"), field(setting, "stringValue"));
		}
		assertEquals("true", values.get("PDAGARMENTORDER"));
		assertEquals("LC-9", values.get("LAUNDRYCODE"));
		assertEquals("false", values.get("SETTLEMENTACTIVE"));
		assertEquals("false", values.get("ROUTEASSISTANTCONTRACT"));
		assertEquals("3", values.get("PRICEDECIMALS"));
		assertEquals("2", values.get("AMOUNTDECIMALS"));
	}
}
