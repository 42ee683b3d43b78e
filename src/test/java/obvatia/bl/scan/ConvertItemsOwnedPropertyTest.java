package obvatia.bl.scan;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.stereotype.Service;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.callback.CallbackObject;
import obvatia.dal.AbsTransactional;
import obvatia.dal.TransactionManager;

/**
 * A wearer's items change from the laundry to the customer in a final run, with their scans, the flag put on them
 * and their out-of-circulation history; a test run reports the same items and changes nothing.
 */
class ConvertItemsOwnedPropertyTest {

	/** Runs a conversion in a transaction of the session that is not committed, as a manager's call runs. */
	@Service
	@AbsTransactional
	public static class Conversion {
		public CallbackObject run(int action) throws Exception {
			CallbackObject callback = new CallbackObject("convert");
			Main.getBean(ConvertItemsOwnedProperty.class).convertItems(callback, 1, action, 1, 1, 801, 0L, 999999999999L, " ", "ZZZZZZ",
					" ", "ZZZZZZZZZZZZ", " ", "ZZZZZZZZZZZZ", " ", "ZZZZZZ", false, true, 81, 100);
			return callback;
		}
	}

	@BeforeAll
	static void openSession() throws Exception {
		TestServer.openSession("convertitems");
		TestServer.execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID) values (801, 801, 'Convert', 1)",
				"insert into REASONCODE (REASONCODE_ID, CODE, ISCHARGERESIDUALVALUE) values (81, 'CONV', 'Y')",
				"insert into FLAG (FLAG_ID, CODE) values (100, 'OWNED')",
				"insert into PRODUCT (PRODUCT_ID, CODE) values (801, 'JACKET')",
				"insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (801, 'M')",
				"insert into WEARER (WEARER_ID, CUSTOMER_ID, WEARERNUMBER, FULLNAME) values (801, 801, 12, 'Ann')",
				"insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, WEARER_ID) values (801, 801)",
				"insert into UNIQUEITEM (UNIQUEITEM_ID, IDCODE, BUSINESSUNIT_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, WEAREREMPLOYMENT_ID) values (801, 'CONV1', 1, 801, 801, 801, 801)",
				"insert into UNIQUEITEM (UNIQUEITEM_ID, IDCODE, BUSINESSUNIT_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, WEAREREMPLOYMENT_ID) values (802, 'CONV2', 1, 801, 801, 801, 801)");
	}

	@AfterAll
	static void endSession() {
		TestServer.endSession();
	}

	private static String count(String sql) throws Exception {
		try (Connection con = TransactionManager.getDataSource().getConnection(); Statement stmt = con.createStatement();
				ResultSet rs = stmt.executeQuery(sql)) {
			rs.next();
			return rs.getString(1);
		}
	}

	@Test
	void aFinalRunMakesTheItemsTheCustomersAndATestRunDoesNot() throws Exception {
		Main.getBean(Conversion.class).run(1);
		assertEquals("0", count("select count(*) from UNIQUEITEM where CUSTOMEROWNED = 'Y'"));
		assertEquals("0", count("select count(*) from SCAN"));

		Main.getBean(Conversion.class).run(2);
		assertEquals("2", count("select count(*) from UNIQUEITEM where CUSTOMEROWNED = 'Y' and REASONCODE_ID = 81 and ENDDATEFULLRENT = CURRENT_DATE"));
		assertEquals("2", count("select count(*) from SCAN where TRANSACTIONTYPE_ID = 85"));
		assertEquals("2", count("select count(*) from UNIQUEITEMFLAG where FLAG_ID = 100"));
		assertEquals("2", count("select count(*) from OUTOFCIRCULATIONHISTORY where CUSTOMER_ID = 801 and WEAREREMPLOYMENT_ID = 801 and STATUS = 0"));
	}
}
