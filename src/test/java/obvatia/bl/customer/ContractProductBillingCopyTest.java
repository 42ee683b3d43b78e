/*
 * Seeds a customer, a contract running 2025 to 2027, and one contract product with its billing
 * row. It then adds the customer to the contract through the customer manager. Last, it expects
 * the customer's product list line to hold that billing row's eight values. One session serves the
 * class: it is opened before the test and ended after it.
 */
package obvatia.bl.customer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Date;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.HelperMgr;
import obvatia.bl.Main;
import obvatia.bl.contract.Contract;
import obvatia.callback.CallbackObject;

/** A customer added to a contract gets the billing settings of the contract's product on its product line. */
class ContractProductBillingCopyTest {

	/**
	 * Opened once for the whole class rather than per test, with the matching endSession after all
	 * tests.
	 */
	@BeforeAll
	static void openSession() throws Exception {
		TestServer.openSession();
	}

	@AfterAll
	static void endSession() {
		TestServer.endSession();
	}

	@Test
	void theProductLineGetsTheContractProductsBillingSettings() throws Exception {
		TestServer.execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID) values (95941, 95941, 'Clinic Borealis', 1)",
				"insert into CONTRACT (CONTRACT_ID, CODE, STARTDATE, ENDDATE) values (95942, 'C959C', DATE '2025-01-01', DATE '2027-12-31')",
				"insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE) values (95943, 'GOWN959', 1)",
				"insert into CONTRACTPRODUCT (CONTRACTPRODUCT_ID, CONTRACT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, STARTDATE, ENDDATE)"
						+ " values (95944, 95942, 95943, 11, 7, DATE '2025-01-01', DATE '2027-12-31')",
				"insert into CONTRACTPRODUCTBILLING (CONTRACTPRODUCT_ID, BILLINGMETHOD, MINIMUMQUANTITY, MINIMUMTURNAROUND, MINIMUMFREQUENCY, CHANGESPERWEEK,"
						+ " INVWASHBASEDONSOILCOUNT, CHARGEOVERUSE, CHARGEWASHESPACK) values (95944, 2, 25, 3, 2, 'Y', 'Y', 1, 4)");
		HelperMgr mgr = Main.getBean(HelperMgr.class);
		Customer customer = (Customer) mgr.genericLoad(95941, Customer.class);
		Contract contract = (Contract) mgr.genericLoad(95942, Contract.class);
		// The membership runs from 2026-01-01 to 2026-12-31, inside both the contract's and the
		// contract product's 2025 to 2027 range. The dates are passed as epoch milliseconds from
		// java.sql.Date.getTime.
		Main.getBean(ICustomerMgr.class).processAddCustomerToContract(new CallbackObject("addcustomer"), contract, customer, Date.valueOf("2026-01-01").getTime(),
				Date.valueOf("2026-12-31").getTime(), 0, null, 0, null, 0, null);
		// The expected row repeats the billing insert's values in order: method 2, minimum
		// quantity 25, turnaround 3, frequency 2, the two Y flags, over-use 1 and washes per pack
		// 4.
		assertEquals(List.of("2 25 3 2 Y Y 1 4"), TestServer.rows("select BILLINGMETHOD, MINIMUMQUANTITY, MINIMUMTURNAROUND, MINIMUMFREQUENCY, CHANGESPERWEEK,"
				+ " INVWASHBASEDONSOIL, CHARGEOVERUSE, CHARGEWASHESPACK from PRODUCTLISTPERCUSTOMER where CUSTOMER_ID = 95941"));
	}
}
