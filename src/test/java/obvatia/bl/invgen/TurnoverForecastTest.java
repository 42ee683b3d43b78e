/*
 * Calls the application access service's turnover forecast for plant 1 inside a transaction and
 * reads the forecast header and detail rows back. The tests check the amounts per week, check that
 * no invoice is stored, and check that the USETURNOVERGROUP setting gates the whole run. Each test
 * sets that setting itself before its call, because all tests share one session opened before all
 * of them and ended after all of them, so a value left by another test would otherwise apply.
 */
package obvatia.bl.invgen;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.applicationaccess.ApplicationAccessService;
import obvatia.bl.plant.Plant;

/**
 * The turnover forecast of a business unit (as the plant process starts it) stores per week what the customers'
 * invoices of the week would come to, without an invoice being stored or an invoice number being used.
 */
class TurnoverForecastTest {

	/** A hotel whose towels are washed at 0.80, delivered in weeks 23 and 24 of 2024, with the plant's turnover groups in use. */
	@BeforeAll
	static void openSession() throws Exception {
		TestServer.openSession("turnoverforecast");
		// The hotel is priced through a general wash price list at 0.80 per towel. Its two packing
		// notes deliver 30 towels on 2024-06-05 and 20 on 2024-06-12, which the forecast counts as
		// weeks 23 and 24. Invoice line type 2 is tied to turnover group 960 and enabled for plant
		// 1.
		TestServer.execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, INVOICEFREQUENCY_ID) values (960, 9600, 'Hotel', 1, 110)",
				"insert into PAYMENTTERMS (PAYMENTTERMS_ID, CODE, NETPAYMENTDAYS) values (960, 'N30', 30)",
				"insert into CUSTOMERBILLINGINFO (CUSTOMER_ID, DEBTOR_ID, PAYMENTTERMS_ID) values (960, 960, 960)",
				"insert into CUSTOMERACTIVITIES (CUSTOMERACTIVITIES_ID, CUSTOMER_ID, ACTIVITY_ID, INVOICEBUSINESSUNIT_ID, PROCESSBUSINESSUNIT_ID) values (960, 960, 1, 1, 1)",
				"insert into COSTCENTER (COSTCENTER_ID, CUSTOMER_ID, CODE) values (960, 960, 'MAIN')",
				"insert into INVOICELINETYPE (INVOICELINETYPE_ID, TYPE, TAXTYPE, TURNOVERGROUP_ID) values (2, 2, 0, 960)",
				"insert into PLANTINVOICELINETYPE (PLANTINVOICELINETYPE_ID, PLANT_ID, INVOICELINETYPE_ID, SEQUENCENUMBER) values (960, 1, 2, 1)",
				"insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE) values (960, 'TOWEL', 1)",
				"insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (960, 'L')",
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DATEACTIVE, BILLINGMETHOD)"
						+ " values (960, 960, 960, 960, 1, DATE '2024-01-01', 4)",
				"insert into GENERALPRICELIST (GENERALPRICELIST_ID, CODE, PRICETYPE) values (960, 'WASH', 1)",
				"insert into GENERALWASHPRICE (GENERALWASHPRICE_ID, GENERALPRICELIST_ID, PRODUCT_ID, STARTDATE, PRICE) values (960, 960, 960, DATE '2024-01-01', 0.8)",
				"insert into PRICELISTPERCUSTOMER (PRICELISTPERCUSTOMER_ID, CUSTOMER_ID, GENERALPRICELIST_ID, PRICETYPE, PRIORITY, DATEACTIVE) values (960, 960, 960, 1, 1, DATE '2024-01-01')",
				"insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER, COSTCENTER_ID) values (960, 960, 1, 960)",
				"insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER, COSTCENTER_ID) values (960, 960, 1, 960)",
				"insert into PACKINGNOTE (PACKINGNOTE_ID, NOTENUMBER, CUSTOMER_ID, DISTRIBUTIONPOINT_ID, PROCESSBU_ID, DELIVERYDATE) values (960, 1, 960, 960, 1, DATE '2024-06-05')",
				"insert into PACKINGNOTE (PACKINGNOTE_ID, NOTENUMBER, CUSTOMER_ID, DISTRIBUTIONPOINT_ID, PROCESSBU_ID, DELIVERYDATE) values (961, 2, 960, 960, 1, DATE '2024-06-12')",
				"insert into PACKINGNOTELINE (PACKINGNOTELINE_ID, PACKINGNOTE_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DELIVEREDAMOUNT) values (960, 960, 960, 960, 1, 30)",
				"insert into PACKINGNOTELINE (PACKINGNOTELINE_ID, PACKINGNOTE_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DELIVEREDAMOUNT) values (961, 961, 960, 960, 1, 20)");
	}

	@AfterAll
	static void endSession() {
		TestServer.endSession();
	}

	@Test
	void eachWeekGetsTheAmountOfItsWashesWithoutAnInvoice() throws Exception {
		// The setting is turned on here, whatever the previous test left in it.
		TestServer.execute("update SYSTEMSETTING set VALUE = 'Y' where NAME = 'USETURNOVERGROUP'");

		TestServer.inTransaction("ApplicationAccessService", () -> {
			// The arguments are the plant, the year, and the first and last week; the fifth
			// argument is false here, so every week in the range is forecast.
			Main.getBean(ApplicationAccessService.class).generateTurnoverForecast_New(new Plant(1L), 2024, 23, 24, false, null);
			return null;
		});

		// 30 towels washed in week 23 and 20 in week 24 at 0.80
		assertEquals(Arrays.asList("23 24.0", "24 16.0"), TestServer.rows("select H.WEEKNUMBER, sum(D.AMOUNT) from TURNOVERFORECASTHEADER H, TURNOVERFORECASTDETAIL D"
				+ " where D.TURNOVERFORECASTHEADER_ID = H.TURNOVERFORECASTHEADER_ID and D.CUSTOMER_ID = 960 group by H.WEEKNUMBER order by 1"));
		// No invoice header is left behind and none carries a number, so the forecast neither
		// stores invoices nor takes invoice numbers.
		assertEquals(Arrays.asList("0 null"), TestServer.rows("select count(*), max(INVOICENUMBER) from INVOICEHEADER"));
	}

	@Test
	void noForecastIsMadeWhileTurnoverGroupsAreNotUsed() throws Exception {
		// With the setting at '0', the run below writes no header for week 25.
		TestServer.execute("update SYSTEMSETTING set VALUE = '0' where NAME = 'USETURNOVERGROUP'");

		TestServer.inTransaction("ApplicationAccessService", () -> {
			Main.getBean(ApplicationAccessService.class).generateTurnoverForecast_New(new Plant(1L), 2024, 25, 25, false, null);
			return null;
		});

		assertEquals(Arrays.asList("0"), TestServer.rows("select count(*) from TURNOVERFORECASTHEADER where YEARNUMBER = 2024 and WEEKNUMBER = 25"));
	}

	@Test
	void skippingWeeksThatAllHaveAForecastLeavesThemAsTheyAre() throws Exception {
		// Weeks 30 and 31 get headers with totals 5 and 7 in advance, and the run below passes
		// true as its fifth argument.
		TestServer.execute("update SYSTEMSETTING set VALUE = 'Y' where NAME = 'USETURNOVERGROUP'",
				"insert into TURNOVERFORECASTHEADER (TURNOVERFORECASTHEADER_ID, INVOICEBU_ID, TOTALAMOUNT, WEEKNUMBER, YEARNUMBER) values (960, 1, 5, 30, 2024)",
				"insert into TURNOVERFORECASTHEADER (TURNOVERFORECASTHEADER_ID, INVOICEBU_ID, TOTALAMOUNT, WEEKNUMBER, YEARNUMBER) values (961, 1, 7, 31, 2024)");

		TestServer.inTransaction("ApplicationAccessService", () -> {
			Main.getBean(ApplicationAccessService.class).generateTurnoverForecast_New(new Plant(1L), 2024, 30, 31, true, null);
			return null;
		});

		// The totals are unchanged, so weeks that already have a forecast are not recomputed; the
		// cast to double makes them print as 5.0 and 7.0.
		assertEquals(Arrays.asList("30 5.0", "31 7.0"), TestServer.rows("select WEEKNUMBER, cast(TOTALAMOUNT as double) from TURNOVERFORECASTHEADER"
				+ " where YEARNUMBER = 2024 and WEEKNUMBER between 30 and 31 order by 1"));
	}
}
