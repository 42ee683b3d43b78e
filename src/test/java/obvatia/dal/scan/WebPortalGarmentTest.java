/*
 * Seeds one garment, item 97205 of customer 97200, on a wearer's inventory with three
 * modifications and three scans, and reads it back through the web portal manager. The first test
 * checks the garment's details, the modifications the web may show and the scans within a date
 * range. The second asks for the same garment as customer 97299 and expects a security exception.
 */
package obvatia.dal.scan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.Date;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.applicationaccess.IWebPortalMgr;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.dto.scan.DTOUniqueItemScanForWeb;
import obvatia.exceptions.ABSSecurityException;

/**
 * The web portal shows a customer's garment with its wearer, its modifications for the web in order and its scans
 * between two dates (newest first, the reason in the web user's language, else the plant's); another customer's
 * garment is refused.
 */
class WebPortalGarmentTest {

	@BeforeAll
	static void openSession() throws Exception {
		TestServer.openSession();
		// The sequence numbers run opposite to the ids (97209 is 1, 97208 is 2) and INTERNAL is
		// not for the web, so the order and the filter the test expects can only come from the
		// query, not from the insert order.
		TestServer.execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID) values (97200, 97200, 'Bakery', 1)",
				"insert into WEARER (WEARER_ID, CUSTOMER_ID, WEARERNUMBER, FULLNAME) values (97201, 97200, 12, 'Ann Baker')",
				"insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, WEARER_ID) values (97202, 97201)",
				"insert into WEARERINVENTORY (WEARERINVENTORY_ID, WEAREREMPLOYMENT_ID) values (97203, 97202)",
				"insert into PRODUCT (PRODUCT_ID, CODE) values (97204, 'COAT972')",
				"insert into UNIQUEITEM (UNIQUEITEM_ID, IDCODE, BUSINESSUNIT_ID, CUSTOMER_ID, PRODUCT_ID, WASHESTOTAL) values (97205, 'ID97205', 1, 97200, 97204, 8)",
				"insert into UNIQUEITEMNONPOOL (UNIQUEITEMNONPOOL_ID, UNIQUEITEM_ID, WEARERINVENTORY_ID) values (97205, 97205, 97203)",
				"insert into MODIFICATION (MODIFICATION_ID, CODE, USEINWEBAPPLICATION) values (97206, 'SHORTEN', 1), (97207, 'NAME', 1), (97214, 'INTERNAL', 0)",
				"insert into UNIQUEITEMMODIFICATION (UNIQUEITEMMODIFICATION_ID, UNIQUEITEM_ID, MODIFICATION_ID, SEQUENCENUMBER) values (97208, 97205, 97207, 2), (97209, 97205, 97206, 1), (97215, 97205, 97214, 3)",
				"insert into REASONCODE (REASONCODE_ID, CODE) values (97210, 'R972')",
				"insert into REASONCODEDESC (REASONCODE_ID, LANGUAGE_ID, DESCRIPTION) values (97210, 1, 'Torn')",
				"insert into SCAN (SCAN_ID, UNIQUEITEM_ID, TRANSACTIONTYPE_ID, REASONCODE_ID, SCANTIMESTAMP) values (97211, 97205, 1, 97210, TIMESTAMP '2026-02-01 09:00:00'),"
						+ " (97212, 97205, 2, null, TIMESTAMP '2026-02-03 17:30:00'), (97213, 97205, 1, null, TIMESTAMP '2026-03-01 08:00:00')");
	}

	@AfterAll
	static void endSession() {
		TestServer.endSession();
	}

	@Test
	void theCustomersGarmentComesWithItsWearerModificationsAndScans() throws Exception {
		IWebPortalMgr webPortal = Main.getBean(IWebPortalMgr.class);
		UniqueItemNonPool garment = TestServer.inTransaction("WebPortalGarmentTest", () -> webPortal.getNonPoolGarmentForWebPortal(97200, 97205, 1));

		assertEquals(Arrays.asList("ID97205", "COAT972", "Ann Baker", 8),
				Arrays.asList(garment.getPrimaryID(), garment.getProduct().getCode(), garment.getWearerEmployment().getWearer().getFullName(), garment.getWashesTotal()));
		// SHORTEN (sequence 1) comes before NAME (sequence 2) and INTERNAL is left out; the ids
		// compared are those of the MODIFICATION rows.
		assertEquals(Arrays.asList(97206L, 97207L), garment.getAllUniqueItemModifications().stream().map(m -> m.getID()).collect(Collectors.toList()));

		// The bounds are the local midnights of the 1st and the 3rd of February, as milliseconds.
		List<DTOUniqueItemScanForWeb> scans = TestServer.inTransaction("WebPortalGarmentTest", () -> webPortal.getScanHistoryForWeb(97205, 2, 1,
				Date.valueOf("2026-02-01").getTime(), Date.valueOf("2026-02-03").getTime()));
		// Scan 97212, at 17:30 on the 3rd, is included though the end bound is that day's
		// midnight, so the end day counts whole. 97213, in March, falls out, and the newer scan
		// comes first.
		assertEquals(Arrays.asList(97212L, 97211L), scans.stream().map(DTOUniqueItemScanForWeb::getScanID).collect(Collectors.toList()));
		// Only 97211 has a reason, and its description exists in language 1 alone.
		assertEquals("Torn", scans.get(1).getReasonDescription());
	}

	@Test
	void anotherCustomersGarmentIsRefused() {
		IWebPortalMgr webPortal = Main.getBean(IWebPortalMgr.class);
		// Customer 97299 does not own garment 97205; the exception comes out through
		// inTransaction.
		assertThrows(ABSSecurityException.class, () -> TestServer.inTransaction("WebPortalGarmentTest", () -> webPortal.getNonPoolGarmentForWebPortal(97299, 97205, 1)));
	}
}
