/*
 * Runs a periodical invoicing over three hotel customers that differ only in their product-list
 * line's settings, and checks the resulting wash lines and on-site counts. washedTowels builds
 * each customer with its own ids and 30 towels delivered on 5 June at 0.80. The test then switches
 * the third line to soil-based washing with recorded on-site counts and hands the run to
 * PeriodicalWashFreeQuantityTest.runTheWeek. Afterwards it queries INVOICELINE and
 * ONSITEINVENTORYADJUSTMENT for the three customers. The class setup gives plant 1 the wash line
 * type 2.
 */
package obvatia.bl.invgen;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;

/**
 * A periodical run, as the customer manager starts it, reads the invoicing settings of a product-list line: it prints
 * the line's remark on its wash invoice line when the line asks for it (PRODUCTLISTPERCUSTOMER.PRINTREMARKONINVOICE),
 * and a line washed on its soil charges the counts on site of the period instead of its deliveries, and marks them invoiced.
 */
class ProductListLineSettingsRunTest {

	@BeforeAll
	static void openSession() throws Exception {
		TestServer.openSession("plpcsettings");
		TestServer.execute("insert into INVOICELINETYPE (INVOICELINETYPE_ID, TYPE, TAXTYPE) values (2, 2, 0)",
				"insert into PLANTINVOICELINETYPE (PLANTINVOICELINETYPE_ID, PLANT_ID, INVOICELINETYPE_ID, SEQUENCENUMBER) values (9611, 1, 2, 1)");
	}

	@AfterAll
	static void endSession() {
		TestServer.endSession();
	}

	@Test
	void theRunPrintsALinesRemarkAndChargesALineWashedOnItsSoilItsCountsOnSite() throws Exception {
		// Customer numbers are id × 10, so the three customers get 96110, 96120 and 96130, the
		// bounds passed to runTheWeek below; only 9611 prints its remark.
		washedTowels(9611, 1);
		washedTowels(9612, 0);
		// Customer 9613 starts out the same as 9612 and is then changed by the statements that
		// follow.
		washedTowels(9613, 0);
		// the third line charges its washes on the soil counted on site (billing method 3), the plant records counts on
		// site: 12 counted at the distribution point on 6 June, 7 on 20 May (an earlier period)
		TestServer.execute("update PRODUCTLISTPERCUSTOMER set BILLINGMETHOD = 3, INVWASHBASEDONSOIL = 'Y' where PRODUCTLISTPERCUSTOMER_ID = 9613",
				"insert into SYSTEMSETTING (SYSTEMSETTING_ID, NAME, VALUE, PLANT_ID) values (SYSTEMSETTING_SEQ.NEXTVAL, 'RECORDONSITEINVENTORY', 'Y', 1)",
				"insert into PRODUCTLISTPERDISTRIBPOINT (PRODUCTLISTPERDISTRIBPOINT_ID, PRODUCTLISTPERCUSTOMER_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID)"
						+ " values (9613, 9613, 9613, 9613, 9613, 1)",
				"insert into ONSITEINVENTORYADJUSTMENT (ONSITEINVENTORYADJUSTMENT_ID, PRODUCTLISTPERDISTRIBPOINT_ID, INVENTORYDATE, QUANTITY) values (9613, 9613, DATE '2024-06-06', 12)",
				"insert into ONSITEINVENTORYADJUSTMENT (ONSITEINVENTORYADJUSTMENT_ID, PRODUCTLISTPERDISTRIBPOINT_ID, INVENTORYDATE, QUANTITY) values (9614, 9613, DATE '2024-05-20', 7)");
		// The try/finally removes the plant-wide RECORDONSITEINVENTORY setting even when the run
		// throws, so later tests in the session do not see plant 1 recording counts on site.
		try {
			// The customer-number range 96110 to 96130 covers all three customers. Expected: 9611
			// and 9612 bill 30 × 0.80 = 24.0, only 9611 with 'Fold in three'. 9613 bills its 12
			// counted on 6 June, 12 × 0.80 = 9.6, while the 7 counted on 20 May lie before the
			// period and get no invoice header.
			PeriodicalWashFreeQuantityTest.runTheWeek(96110, 96130);
		} finally {
			// Deletes by name, so every row with that setting goes, not only the one inserted
			// above.
			TestServer.execute("delete from SYSTEMSETTING where NAME = 'RECORDONSITEINVENTORY'");
		}

		// the first two charge their 30 delivered towels at 0.80, the first with its remark; the third the 12 counted
		assertEquals(Arrays.asList("9611 30.0 24.0 Fold in three", "9612 30.0 24.0 null", "9613 12.0 9.6 null"), TestServer.rows("select H.DELTOCUSTOMER_LINK_ID,"
				+ " L.BILLEDQTY, L.AMOUNT, L.REMARK from INVOICELINE L, INVOICEHEADER H where H.INVOICEHEADER_ID = L.INVOICEHEADER_ID"
				+ " and H.DELTOCUSTOMER_LINK_ID in (9611, 9612, 9613) order by H.DELTOCUSTOMER_LINK_ID"));
		// the 12 counted carry the invoice that charged them, so no later run charges them again; the earlier count none
		assertEquals(Arrays.asList("9613 9613", "9614 null"), TestServer.rows("select O.ONSITEINVENTORYADJUSTMENT_ID, H.DELTOCUSTOMER_LINK_ID"
				+ " from ONSITEINVENTORYADJUSTMENT O left join INVOICEHEADER H on H.INVOICEHEADER_ID = O.INVOICEHEADER_ID"
				+ " where O.ONSITEINVENTORYADJUSTMENT_ID in (9613, 9614) order by O.ONSITEINVENTORYADJUSTMENT_ID"));
	}

	/** A customer (number id * 10) whose 30 towels, on its wash price list at 0.80, were washed on 5 June 2024; its line's remark printed or not. */
	private static void washedTowels(long id, int printRemark) throws Exception {
		TestServer.execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, INVOICEFREQUENCY_ID) values (" + id + ", " + id * 10 + ", 'Hotel', 1, 10)",
				"insert into COSTCENTER (COSTCENTER_ID, CUSTOMER_ID, CODE) values (" + id + ", " + id + ", 'MAIN')",
				"insert into PAYMENTTERMS (PAYMENTTERMS_ID, CODE, NETPAYMENTDAYS) values (" + id + ", 'N30', 30)",
				"insert into CUSTOMERBILLINGINFO (CUSTOMER_ID, DEBTOR_ID, PAYMENTTERMS_ID) values (" + id + ", " + id + ", " + id + ")",
				"insert into CUSTOMERACTIVITIES (CUSTOMERACTIVITIES_ID, CUSTOMER_ID, ACTIVITY_ID, INVOICEBUSINESSUNIT_ID, PROCESSBUSINESSUNIT_ID, CUTOFFDATE)"
						+ " values (" + id + ", " + id + ", 1, 1, 1, DATE '2024-06-02')",
				"insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE) values (" + id + ", 'TOWEL', 1)",
				"insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (" + id + ", 'L')",
				"insert into GENERALPRICELIST (GENERALPRICELIST_ID, CODE, PRICETYPE) values (" + id + ", 'WASH', 1)",
				"insert into GENERALWASHPRICE (GENERALWASHPRICE_ID, GENERALPRICELIST_ID, PRODUCT_ID, STARTDATE, PRICE) values (" + id + ", " + id + ", " + id + ", DATE '2024-01-01', 0.8)",
				"insert into PRICELISTPERCUSTOMER (PRICELISTPERCUSTOMER_ID, CUSTOMER_ID, GENERALPRICELIST_ID, PRICETYPE, PRIORITY, DATEACTIVE) values (" + id + ", " + id + ", " + id + ", 1, 1, DATE '2024-01-01')",
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DATEACTIVE, BILLINGMETHOD, REMARK, PRINTREMARKONINVOICE)"
						+ " values (" + id + ", " + id + ", " + id + ", " + id + ", 1, DATE '2024-01-01', 4, 'Fold in three', " + printRemark + ")",
				"insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER, COSTCENTER_ID) values (" + id + ", " + id + ", 1, " + id + ")",
				"insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER, COSTCENTER_ID) values (" + id + ", " + id + ", 1, " + id + ")",
				"insert into PACKINGNOTE (PACKINGNOTE_ID, NOTENUMBER, CUSTOMER_ID, DISTRIBUTIONPOINT_ID, PROCESSBU_ID, DELIVERYDATE) values (" + id + ", 1, " + id + ", " + id + ", 1, DATE '2024-06-05')",
				"insert into PACKINGNOTELINE (PACKINGNOTELINE_ID, PACKINGNOTE_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DELIVEREDAMOUNT) values (" + id + ", " + id + ", " + id + ", " + id + ", 1, 30)");
	}
}
