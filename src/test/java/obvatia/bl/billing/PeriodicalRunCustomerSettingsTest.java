/*
 * Tests how the monthly run turns weekly rent prices into monthly ones at frequency 112, which
 * start inserts together with a rent price list at 0.25. Each test calls rentOfMay, which builds
 * one customer renting 12 sheets at the end of May, runs May for it at the given frequency and
 * returns the total quantity and amount of its rent lines. Only the coefficient and where the
 * price comes from vary between the tests.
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
 * The monthly invoice run at the frequency whose weekly rent prices are turned into monthly ones by a coefficient (112)
 * turns a general rent price by the customer's contract coefficient, and the customer's own rent price by the
 * coefficient stored with it.
 */
class PeriodicalRunCustomerSettingsTest {

	@BeforeAll
	static void start() throws Exception {
		// Frequency 112 is created here, so its columns are exactly the ones inserted; both tests
		// run at it.
		TestServer.openSession("periodicalcustomersettings");
		// sheets on a weekly rent price list at 0.25
		TestServer.execute("insert into INVOICEFREQUENCY (INVOICEFREQUENCY_ID, INVOICEFREQUENCYNUMBER, DESCRIPTION, MONTHLY, NOOFWEEKORMONTHININVOICEPERIOD, PRICEFREQUENCYNUMBER)"
						+ " values (112, 112, 'Monthly by coefficient', 'Y', 1, 10)",
				"insert into INVOICELINETYPE (INVOICELINETYPE_ID, TYPE, TAXTYPE) values (1, 1, 0)",
				"insert into PLANTINVOICELINETYPE (PLANTINVOICELINETYPE_ID, PLANT_ID, INVOICELINETYPE_ID, SEQUENCENUMBER) values (96300, 1, 1, 1)",
				"insert into PRODUCTGROUP (PRODUCTGROUP_ID, CODE, ACTIVITY_ID) values (96300, 'LINEN', 1)",
				"insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE, PRODUCTGROUP_ID) values (96300, 'SHEET', 1, 96300)",
				"insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (96300, 'L')",
				"insert into GENERALPRICELIST (GENERALPRICELIST_ID, CODE, PRICETYPE) values (96300, 'RENT', 2)",
				"insert into GENERALRENTPRICE (GENERALRENTPRICE_ID, GENERALPRICELIST_ID, PRODUCT_ID, STARTDATE, PRICE) values (96300, 96300, 96300, DATE '2026-01-01', 0.25)");
	}

	@AfterAll
	static void end() {
		TestServer.endSession();
	}

	/**
	 * A customer (id, number id, its own columns and values added) at the frequency that rented 10 sheets from April
	 * and 2 more from 13 May, and the May run for it; returns the quantity and amount of its rent lines.
	 */
	private static String rentOfMay(long id, long frequencyID, String columns, String values) throws Exception {
		// columns and values are spliced into the CUSTOMER insert as they stand, so each must
		// begin with a comma and list its items in the same order, for example ",
		// CONTRACTCOEFFICIENT" with ", 4.5"; two empty strings add nothing. The customer number
		// equals the id here. The second rental adjustment takes id + 1000 so that the two
		// adjustment ids of one customer differ.
		TestServer.execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, INVOICEFREQUENCY_ID, DATEACTIVE" + columns + ") values (" + id + ", "
						+ id + ", 'Clinic', 1, " + frequencyID + ", DATE '2026-01-01'" + values + ")",
				"insert into CUSTOMERBILLINGINFO (CUSTOMER_ID, DEBTOR_ID) values (" + id + ", " + id + ")",
				"insert into CUSTOMERACTIVITIES (CUSTOMERACTIVITIES_ID, CUSTOMER_ID, ACTIVITY_ID, INVOICEBUSINESSUNIT_ID, PROCESSBUSINESSUNIT_ID, CUTOFFDATE) values (" + id + ", "
						+ id + ", 1, 1, 1, DATE '2026-04-30')",
				"insert into COSTCENTER (COSTCENTER_ID, CUSTOMER_ID, CODE) values (" + id + ", " + id + ", 'MAIN')",
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DATEACTIVE, BILLINGMETHOD)"
						+ " values (" + id + ", " + id + ", 96300, 96300, 1, DATE '2026-01-01', 3)",
				"insert into PRICELISTPERCUSTOMER (PRICELISTPERCUSTOMER_ID, CUSTOMER_ID, GENERALPRICELIST_ID, PRICETYPE, PRIORITY, DATEACTIVE) values (" + id + ", " + id
						+ ", 96300, 2, 1, DATE '2026-01-01')",
				"insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER, COSTCENTER_ID) values (" + id + ", " + id + ", 1, " + id + ")",
				"insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER, COSTCENTER_ID) values (" + id + ", " + id + ", 1, " + id + ")",
				"insert into CUSTOMERDELIVERYSCHEME (CUSTOMER_ID, DELIVERYSCHEME_ID, DAY_ID, PLANT_ID) values (" + id + ", 1, 3, 1)",
				"insert into PRODUCTLISTPERDISTRIBPOINT (PRODUCTLISTPERDISTRIBPOINT_ID, PRODUCTLISTPERCUSTOMER_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, SIZEDEFINITION_ID,"
						+ " FINISHINGMETHOD_ID) values (" + id + ", " + id + ", " + id + ", 96300, 96300, 1)",
				"insert into STANDARDDELIVERYLINE (STANDARDDELIVERYLINE_ID, STANDARDDELIVERY_ID, PRODUCTLISTPERCUSTOMER_ID, PRODUCTLISTPERDISTRIBPOINT_ID, DATEACTIVE)"
						+ " values (" + id + ", " + id + ", " + id + ", " + id + ", DATE '2026-01-01')",
				"insert into RENTALQUANTITYADJUSTMENT (RENTALQUANTITYADJUSTMENT_ID, PRODUCTLISTPERDISTRIBPOINT_ID, ADJUSTMENTDATE, QUANTITY) values (" + id + ", " + id
						+ ", DATE '2026-04-20', 10)",
				"insert into RENTALQUANTITYADJUSTMENT (RENTALQUANTITYADJUSTMENT_ID, PRODUCTLISTPERDISTRIBPOINT_ID, ADJUSTMENTDATE, QUANTITY) values (" + (id + 1000) + ", " + id
						+ ", DATE '2026-05-13', 2)");
		// The given frequency's row is read into the object inside a transaction before the run
		// receives it.
		InvoiceFrequency frequency = new InvoiceFrequency(frequencyID);
		TestServer.inTransaction("InvoiceGenerator", () -> {
			Main.getBean(IPDInvoiceFrequency.class).loadInfo(frequency);
			return null;
		});
		// The customer-number range is id to id, so exactly one customer is invoiced for the
		// period 1 to 31 May.
		ProxyAppServer.getInstance().getBillingMgr().generateInvoices((CallbackObject) null, AppServer.getCurrentSession().getCurrentBusinessUnit(), null, frequency, id, id,
				false, Date.valueOf("2026-05-31"), Date.valueOf("2026-05-01"), Date.valueOf("2026-05-31"), Date.valueOf("2026-05-31"), false, null, null, false, true, 0, false, 0, 0,
				false, false, false, Boolean.FALSE, false, "", false, false, null, null, null, false, null);
		// Sums every type-1 line for the customer, so the test compares one quantity and one
		// amount.
		return TestServer.value("select sum(L.BILLEDQTY) || ' ' || sum(L.AMOUNT) from INVOICEHEADER H, INVOICELINE L where L.INVOICEHEADER_ID = H.INVOICEHEADER_ID"
				+ " and H.DELTOCUSTOMER_LINK_ID = " + id + " and L.INVOICELINETYPE_ID = 1");
	}

	/**
	 * 13.56 comes out only if the monthly price is rounded to 1.13 before it is multiplied: 12 x
	 * 1.13 = 13.56, whereas 12 x 1.125 would give 13.5.
	 */
	@Test
	void aWeeklyRentPriceIsMadeMonthlyByTheCustomersContractCoefficient() throws Exception {
		// 0.25 a week x 4.5: 1.13 a month for each of the 12 sheets rented at the month's end
		assertEquals("12.0 13.56", rentOfMay(96301, 112, ", CONTRACTCOEFFICIENT", ", 4.5"));
	}

	@Test
	void theCustomersOwnRentPriceIsMadeMonthlyByItsStoredCoefficient() throws Exception {
		// its own 0.3 a week on the sheets' line, stored with the coefficient 4: 1.20 a month rather than the list's price
		TestServer.execute("insert into CUSTOMERRENTPRICE (CUSTOMERRENTPRICE_ID, CUSTOMER_ID, PRODUCTLISTPERCUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, STARTDATE, PRICE,"
				+ " COEFFICIENT) values (96302, 96302, 96302, 96300, 96300, DATE '2026-01-01', 0.3, 4)");
		// 0.3 x 4 = 1.20 and 12 x 1.20 = 14.4. The contract coefficient 4.5 is still passed but
		// does not apply to this price; with it the result would be 12 x 1.35 = 16.2.
		assertEquals("12.0 14.4", rentOfMay(96302, 112, ", CONTRACTCOEFFICIENT", ", 4.5"));
	}
}
