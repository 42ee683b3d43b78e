/*
 * Runs the monthly invoice for one customer that is charged loss charges and checks the loss line
 * and the invoice's appendices. The wearer still holds garments of a product-list line that ended
 * within the month, and these are charged at the replacement price from the customer's price list.
 * Once the wearer's end date is set, the billing manager reports the garments as still to be
 * returned.
 */
package obvatia.bl.billing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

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
 * The monthly invoice run charges a customer that is charged loss charges the garments that its wearers still hold of
 * a product-list line ended in the month, at the replacement price of its replacement price list; the charge is the
 * invoice's garment charges appendix, and the garments are to be returned once their wearer left.
 */
class PeriodicalLossChargeRunTest {

	@BeforeAll
	static void start() throws Exception {
		TestServer.openSession("periodicallosscharge");
	}

	@AfterAll
	static void end() {
		TestServer.endSession();
	}

	@Test
	void theGarmentsStillHeldOfAnEndedLineAreChargedAtTheReplacementPrice() throws Exception {
		// The customer has CHARGELOSSCHARGE set to Y. Its product-list line for the overall in
		// size L ends within the invoiced month, and the replacement price list, of price type 3,
		// prices the overall at 12.
		TestServer.execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, INVOICEFREQUENCY_ID, DATEACTIVE, CHARGELOSSCHARGE) values (990, 9900, 'Garage', 1, 110, DATE '2026-01-01', 'Y')",
				"insert into CUSTOMERBILLINGINFO (CUSTOMER_ID, DEBTOR_ID) values (990, 990)",
				"insert into CUSTOMERACTIVITIES (CUSTOMERACTIVITIES_ID, CUSTOMER_ID, ACTIVITY_ID, INVOICEBUSINESSUNIT_ID, PROCESSBUSINESSUNIT_ID, CUTOFFDATE) values (990, 990, 1, 1, 1, DATE '2026-04-30')",
				"insert into INVOICELINETYPE (INVOICELINETYPE_ID, TYPE, TAXTYPE) values (9, 9, 0)",
				"insert into INVOICELINETYPE (INVOICELINETYPE_ID, TYPE, TAXTYPE) values (2, 2, 0)",
				"insert into PLANTINVOICELINETYPE (PLANTINVOICELINETYPE_ID, PLANT_ID, INVOICELINETYPE_ID, SEQUENCENUMBER) values (990, 1, 9, 1)",
				"insert into PLANTINVOICELINETYPE (PLANTINVOICELINETYPE_ID, PLANT_ID, INVOICELINETYPE_ID, SEQUENCENUMBER) values (991, 1, 2, 2)",
				"insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE) values (990, 'OVERALL', 2)",
				"insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (990, 'L')",
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DATEACTIVE, DATEINACTIVE, BILLINGMETHOD)"
						+ " values (990, 990, 990, 990, 1, DATE '2026-01-01', DATE '2026-05-15', 1)",
				"insert into GENERALPRICELIST (GENERALPRICELIST_ID, CODE, PRICETYPE) values (990, 'REPLACE', 3)",
				"insert into GENERALREPLACEMENTPRICE (GENERALREPLACEMENTPRICE_ID, GENERALPRICELIST_ID, PRODUCT_ID, STARTDATE, PRICE) values (990, 990, 990, DATE '2026-01-01', 12)",
				"insert into PRICELISTPERCUSTOMER (PRICELISTPERCUSTOMER_ID, CUSTOMER_ID, GENERALPRICELIST_ID, PRICETYPE, PRIORITY, DATEACTIVE) values (990, 990, 990, 3, 1, DATE '2026-01-01')",
				// a wearer still holds 3 overalls
				"insert into WEARER (WEARER_ID, CUSTOMER_ID) values (990, 990)",
				"insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, WEARER_ID) values (990, 990)",
				"insert into WEARERINVENTORY (WEARERINVENTORY_ID, WEAREREMPLOYMENT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DATEACTIVE, CIRCINVENTORY)"
						+ " values (990, 990, 990, 990, 1, DATE '2026-01-01', 3)");
		// The frequency is loaded inside a server transaction, as generateInvoices needs the
		// loaded object.
		InvoiceFrequency monthly = new InvoiceFrequency(110L);
		TestServer.inTransaction("InvoiceGenerator", () -> {
			Main.getBean(IPDInvoiceFrequency.class).loadInfo(monthly);
			return null;
		});
		// The range covers only customer number 9900, over the same monthly period.
		ProxyAppServer.getInstance().getBillingMgr().generateInvoices((CallbackObject) null, AppServer.getCurrentSession().getCurrentBusinessUnit(), null, monthly, 9900, 9900,
					false, Date.valueOf("2026-05-31"), Date.valueOf("2026-05-01"), Date.valueOf("2026-05-31"), Date.valueOf("2026-05-31"), false, null, null, false, true, 0, false, 0, 0, false, false, false, Boolean.FALSE,
					false, "", false, false, null, null, null, false, null);

		// 3 overalls at 12
		assertEquals("3.0 36.0", TestServer.value("select sum(L.BILLEDQTY) || ' ' || sum(L.AMOUNT) from INVOICEHEADER H, INVOICELINE L where L.INVOICEHEADER_ID = H.INVOICEHEADER_ID"
				+ " and H.DELTOCUSTOMER_LINK_ID = 990 and L.INVOICELINETYPE_ID = 9"));

		// the loss line is the invoice's garment charges appendix; the overalls are to be returned once the wearer left
		long invoiceID = Long.parseLong(TestServer.value("select INVOICEHEADER_ID from INVOICEHEADER where DELTOCUSTOMER_LINK_ID = 990"));
		// All appendix checks go through the manager interface and read the invoice just created
		// by its id.
		IBillingMgr billingMgr = ProxyAppServer.getInstance().getBillingMgr();
		assertTrue(billingMgr.checkAppendixGarmentCharges(invoiceID));
		Object[] line = (Object[]) billingMgr.checkAppendixGarmentCharges(invoiceID, "EN").get(0);
		// Index 1 of the first appendix row holds the product code and index 5 the charged amount,
		// 3 × 12 = 36.0.
		assertEquals("OVERALL 36.0", line[1] + " " + ((Number) line[5]).doubleValue());
		assertFalse(billingMgr.checkAppendixInvoiceAdditions(invoiceID, "EN"));
		// While the wearer has no end date, nothing is listed as to be returned.
		assertFalse(billingMgr.checkAppendixToBeReturnedGarments(9900, "EN", invoiceID));
		// Once the wearer is given an end date within the invoiced month, the same check is
		// expected to find the held overalls.
		TestServer.execute("update WEARER set DATEINACTIVE = DATE '2026-05-20' where WEARER_ID = 990");
		assertTrue(billingMgr.checkAppendixToBeReturnedGarments(9900, "EN", invoiceID));
	}
}
