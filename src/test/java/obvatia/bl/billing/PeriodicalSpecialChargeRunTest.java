/*
 * Tests that a monthly run adds a customer's special charges as lines of type 16. The single test
 * seeds one hotel customer with a delivery of 20 towels washed at 0.75. It links two special
 * charges to that customer through a special-charge price list, runs May for customer number 9900
 * and lists the charge lines by code and amount. All rows live in the session opened in start.
 */
package obvatia.bl.billing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Date;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.session.AppServer;
import obvatia.callback.CallbackObject;
import obvatia.dal.billing.IPDInvoiceFrequency;
import obvatia.proxy.ProxyAppServer;

/**
 * The monthly invoice run adds the customer's special charges at the prices of its special-charge price list: a
 * percentage of the lines of the types it is charged over, and a fixed amount per delivery.
 */
class PeriodicalSpecialChargeRunTest {

	@BeforeAll
	static void start() throws Exception {
		// Only the session is opened here; every row, line types included, is inserted by the test
		// itself.
		TestServer.openSession("periodicalspecialcharge");
	}

	@AfterAll
	static void end() {
		TestServer.endSession();
	}

	@Test
	void aPercentageOfTheWashAndAFeePerDeliveryAreCharged() throws Exception {
		// Wash lines use line type 2 and charges use type 16, both set up on plant 1. FUEL is tied
		// to type 2 through INVOICELINETYPECHARGE, which is what makes its percentage apply to the
		// wash. FUEL has FIXEDAMOUNT 'N' and a PERCENTAGE of 10; DELFEE has FIXEDAMOUNT 'Y' and a
		// PRICE of 4.5. Both sit on price list 991, which is linked to the customer with the same
		// PRICETYPE 10.
		TestServer.execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, INVOICEFREQUENCY_ID, DATEACTIVE) values (990, 9900, 'Hotel', 1, 110, DATE '2026-01-01')",
				"insert into CUSTOMERBILLINGINFO (CUSTOMER_ID, DEBTOR_ID) values (990, 990)",
				"insert into CUSTOMERACTIVITIES (CUSTOMERACTIVITIES_ID, CUSTOMER_ID, ACTIVITY_ID, INVOICEBUSINESSUNIT_ID, PROCESSBUSINESSUNIT_ID, CUTOFFDATE) values (990, 990, 1, 1, 1, DATE '2026-04-30')",
				"insert into INVOICELINETYPE (INVOICELINETYPE_ID, TYPE, TAXTYPE) values (2, 2, 0)",
				"insert into INVOICELINETYPE (INVOICELINETYPE_ID, TYPE, TAXTYPE) values (16, 16, 0)",
				"insert into PLANTINVOICELINETYPE (PLANTINVOICELINETYPE_ID, PLANT_ID, INVOICELINETYPE_ID, SEQUENCENUMBER) values (990, 1, 2, 1)",
				"insert into PLANTINVOICELINETYPE (PLANTINVOICELINETYPE_ID, PLANT_ID, INVOICELINETYPE_ID, SEQUENCENUMBER) values (991, 1, 16, 2)",
				"insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE) values (990, 'TOWEL', 2)",
				"insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (990, 'L')",
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, DATEACTIVE, BILLINGMETHOD) values (990, 990, 990, 990, DATE '2026-01-01', 1)",
				"insert into GENERALPRICELIST (GENERALPRICELIST_ID, CODE, PRICETYPE) values (990, 'WASH', 1)",
				"insert into GENERALWASHPRICE (GENERALWASHPRICE_ID, GENERALPRICELIST_ID, PRODUCT_ID, STARTDATE, PRICE) values (990, 990, 990, DATE '2026-01-01', 0.75)",
				"insert into PRICELISTPERCUSTOMER (PRICELISTPERCUSTOMER_ID, CUSTOMER_ID, GENERALPRICELIST_ID, PRICETYPE, PRIORITY, DATEACTIVE) values (990, 990, 990, 1, 1, DATE '2026-01-01')",
				"insert into PACKINGNOTE (PACKINGNOTE_ID, NOTENUMBER, CUSTOMER_ID, DELIVERYDATE) values (990, 99000, 990, DATE '2026-05-12')",
				"insert into PACKINGNOTELINE (PACKINGNOTELINE_ID, PACKINGNOTE_ID, PRODUCT_ID, SIZEDEFINITION_ID, TOBEDELIVEREDAMOUNT, DELIVEREDAMOUNT) values (990, 990, 990, 990, 20, 20)",
				// a fuel surcharge of 10 % of the wash and a delivery fee of 4.50 a delivery, on the customer's special-charge price list
				"insert into SPECIALCHARGE (SPECIALCHARGE_ID, CODE, FIXEDAMOUNT, FREQUENCY) values (991, 'FUEL', 'N', 0)",
				"insert into SPECIALCHARGE (SPECIALCHARGE_ID, CODE, FIXEDAMOUNT, FREQUENCY) values (992, 'DELFEE', 'Y', 3)",
				"insert into INVOICELINETYPECHARGE (INVOICELINETYPE_ID, SPECIALCHARGE_ID) values (2, 991)",
				"insert into CUSTOMERSPECIALCHARGE (CUSTOMER_ID, SPECIALCHARGE_ID) values (990, 991)",
				"insert into CUSTOMERSPECIALCHARGE (CUSTOMER_ID, SPECIALCHARGE_ID) values (990, 992)",
				"insert into GENERALPRICELIST (GENERALPRICELIST_ID, CODE, PRICETYPE) values (991, 'CHARGES', 10)",
				"insert into GENERALSPECIALCHARGEPRICE (GENERALSPECIALCHARGEPRICE_ID, GENERALPRICELIST_ID, SPECIALCHARGE_ID, STARTDATE, PERCENTAGE) values (991, 991, 991, DATE '2026-01-01', 10)",
				"insert into GENERALSPECIALCHARGEPRICE (GENERALSPECIALCHARGEPRICE_ID, GENERALPRICELIST_ID, SPECIALCHARGE_ID, STARTDATE, PRICE) values (992, 991, 992, DATE '2026-01-01', 4.5)",
				"insert into PRICELISTPERCUSTOMER (PRICELISTPERCUSTOMER_ID, CUSTOMER_ID, GENERALPRICELIST_ID, PRICETYPE, PRIORITY, DATEACTIVE) values (991, 990, 991, 10, 1, DATE '2026-01-01')");
		// Row 110 is loaded into the frequency object inside a transaction before the run uses it.
		InvoiceFrequency monthly = new InvoiceFrequency(110L);
		TestServer.inTransaction("InvoiceGenerator", () -> {
			Main.getBean(IPDInvoiceFrequency.class).loadInfo(monthly);
			return null;
		});
		// The run covers 1 to 31 May for customer number 9900 alone. 20 x 0.75 = 15.00 of wash,
		// and 10 % of that is 1.50; the one packing note gives 4.50. listagg orders by code, so
		// DELFEE comes before FUEL.
		ProxyAppServer.getInstance().getBillingMgr().generateInvoices((CallbackObject) null, AppServer.getCurrentSession().getCurrentBusinessUnit(), null, monthly, 9900, 9900,
					false, Date.valueOf("2026-05-31"), Date.valueOf("2026-05-01"), Date.valueOf("2026-05-31"), Date.valueOf("2026-05-31"), false, null, null, false, true, 0, false, 0, 0, false, false, false, Boolean.FALSE,
					false, "", false, false, null, null, null, false, null);

		// 10 % of 20 towels at 0.75, and one delivery
		assertEquals("DELFEE 4.5, FUEL 1.5", TestServer.value("select listagg(L.CODE || ' ' || L.AMOUNT, ', ') within group (order by L.CODE) from INVOICEHEADER H, INVOICELINE L"
				+ " where L.INVOICEHEADER_ID = H.INVOICEHEADER_ID and H.DELTOCUSTOMER_LINK_ID = 990 and L.INVOICELINETYPE_ID = 16"));
	}
}
