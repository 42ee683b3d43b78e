/*
 * Exercises loss charging under a depreciation loss scheme through three entry points: the newer
 * periodical run in CustomerMgr, the older positional generateInvoices of the billing manager, and
 * route-control invoicing. Each test seeds a customer, a product-list line tied to a two-step
 * scheme with a loss price of 40.00, and wearers whose inventory lines carry a loss (wearer left,
 * line ended, decrease or replacement). It then runs one or more months and reads the loss lines
 * (line type 9) back through lossLines. Monthly runs finalize the earlier invoices and move the
 * cut-off date first, and that is how the tests check that a loss is charged only once.
 */
package obvatia.bl.invgen;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.billing.RouteControl;
import obvatia.callback.CallbackObject;
import obvatia.dal.billing.IPDInvoiceFrequency;
import obvatia.bl.customer.CustomerMgr;
import obvatia.bl.session.AppServer;
import obvatia.dto.invgen.InvoiceParametersForPeriodicalInvoiceDTO;
import obvatia.proxy.ProxyAppServer;

/**
 * A periodical run charges the lost garments of a product-list line with a depreciation loss scheme (kept by a wearer who
 * left, a decrease or replaced) at the percentage of the loss price that the scheme gives for their weeks in circulation,
 * once.
 */
class DepreciationLossSchemeTest {

	@BeforeAll
	static void openSession() throws Exception {
		TestServer.openSession("depreciationlossscheme");
		// Line types 1 and 9 and their plant 1 entries are inserted once for the class because
		// every test needs them; type 9 is the loss line type that lossLines filters on.
		TestServer.execute("insert into INVOICELINETYPE (INVOICELINETYPE_ID, TYPE, TAXTYPE) values (1, 1, 0), (9, 9, 0)",
				"insert into PLANTINVOICELINETYPE (PLANTINVOICELINETYPE_ID, PLANT_ID, INVOICELINETYPE_ID, SEQUENCENUMBER) values (92000, 1, 1, 1), (92001, 1, 9, 2)");
	}

	/**
	 * Closes the shared session after the last test.
	 */
	@AfterAll
	static void endSession() {
		TestServer.endSession();
	}

	/**
	 * One customer with five wearers covers every kind of loss the newer run handles, and a second
	 * month then checks that nothing charged in June is charged again.
	 */
	@Test
	void aGarmentLostAfterTheSchemesWeeksIsChargedAtItsPercentage() throws Exception {
		// Customer 92000 has both loss charge flags set to Y and invoice frequency 110, the same
		// id the run passes as its frequency. The activity's cut-off of 31 May is the end of the
		// month before the June run.
		TestServer.execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, INVOICEFREQUENCY_ID, RENTPERIOD, CHARGELOSSCHARGE, DEPRECIATIONLOSSCHARGE)"
						+ " values (92000, 920000, 'Garage', 1, 110, 0, 'Y', 'Y')",
				"insert into PAYMENTTERMS (PAYMENTTERMS_ID, CODE, NETPAYMENTDAYS) values (92000, 'N30', 30)",
				"insert into CUSTOMERBILLINGINFO (CUSTOMER_ID, DEBTOR_ID, PAYMENTTERMS_ID) values (92000, 92000, 92000)",
				"insert into CUSTOMERACTIVITIES (CUSTOMERACTIVITIES_ID, CUSTOMER_ID, ACTIVITY_ID, INVOICEBUSINESSUNIT_ID, PROCESSBUSINESSUNIT_ID, CUTOFFDATE) values (92000, 92000, 1, 1, 1, DATE '2024-05-31')",
				"insert into COSTCENTER (COSTCENTER_ID, CUSTOMER_ID, CODE) values (92000, 92000, 'MAIN')",
				"insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER, COSTCENTER_ID) values (92000, 92000, 1, 92000)",
				"insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER, COSTCENTER_ID) values (92000, 92000, 1, 92000)",
				"insert into PRODUCTGROUP (PRODUCTGROUP_ID, CODE, ACTIVITY_ID) values (92000, 'WORKWEAR', 1)",
				"insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE, PRODUCTGROUP_ID) values (92000, 'OVERALL', 2, 92000)",
				"insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (92000, 'L')",
				// 100 % up to 26 weeks in circulation, 50 % after
				"insert into DEPRECIATIONLOSSSCHEME (DEPRECIATIONLOSSSCHEME_ID, WEEKSINCIRCULATION, PERCENTAGE) values (92000, 0, 100), (92000, 26, 50)",
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DATEACTIVE, BILLINGMETHOD, DEPRECIATIONLOSSSCHEME_ID)"
						+ " values (92000, 92000, 92000, 92000, 1, DATE '2023-01-01', 1, 92000)",
				"insert into GENERALPRICELIST (GENERALPRICELIST_ID, CODE, PRICETYPE) values (92000, 'REPLACE', 3)",
				"insert into GENERALREPLACEMENTPRICE (GENERALREPLACEMENTPRICE_ID, GENERALPRICELIST_ID, PRODUCT_ID, STARTDATE, PRICE) values (92000, 92000, 92000, DATE '2023-01-01', 40)",
				"insert into PRICELISTPERCUSTOMER (PRICELISTPERCUSTOMER_ID, CUSTOMER_ID, GENERALPRICELIST_ID, PRICETYPE, PRIORITY, DATEACTIVE) values (92000, 92000, 92000, 3, 1, DATE '2023-01-01')",
				// two wearers left on 10 June with an overall each: one issued 30 weeks before, one 10 weeks before; a third
				// wearer's two overalls of 30 weeks are decreased by one on 10 June; a fourth wearer's overall of 10 weeks was
				// replaced on 10 June; a fifth wearer, with two overalls of 30 weeks decreased by one, left on 10 June
				"insert into WEARER (WEARER_ID, CUSTOMER_ID, DATEINACTIVE) values (92000, 92000, DATE '2024-06-10'), (92001, 92000, DATE '2024-06-10'), (92002, 92000, DATE '9999-12-31'),"
						+ " (92003, 92000, DATE '9999-12-31'), (92004, 92000, DATE '2024-06-10')",
				"insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, WEARER_ID, DISTRIBUTIONPOINT_ID) values (92000, 92000, 92000), (92001, 92001, 92000), (92002, 92002, 92000),"
						+ " (92003, 92003, 92000), (92004, 92004, 92000)",
				"insert into WEARERINVENTORY (WEARERINVENTORY_ID, WEAREREMPLOYMENT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DATEACTIVE, DATEINACTIVE, CIRCINVENTORY,"
						+ " REPLSTILLTOBECHARGED, DUMMYFLAGSTARTDATE) values (92003, 92003, 92000, 92000, 1, DATE '2024-04-01', DATE '9999-12-31', 1, 'Y', DATE '2024-06-10')",
				"insert into WEARERINVENTORY (WEARERINVENTORY_ID, WEAREREMPLOYMENT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DATEACTIVE, DATEINACTIVE, CIRCINVENTORY,"
						+ " DECREASEINVENTORY, DUMMYFLAGDECREASESTARTDATE) values (92000, 92000, 92000, 92000, 1, DATE '2023-11-13', DATE '9999-12-31', 1, 0, null),"
						+ " (92001, 92001, 92000, 92000, 1, DATE '2024-04-01', DATE '9999-12-31', 1, 0, null), (92002, 92002, 92000, 92000, 1, DATE '2023-11-13', DATE '9999-12-31', 2, 1, DATE '2024-06-10'),"
						+ " (92004, 92004, 92000, 92000, 1, DATE '2023-11-13', DATE '9999-12-31', 2, 1, DATE '2024-06-10')");

		// The weeks in circulation pick the scheme step. 13 November 2023 to 10 June 2024 is 210
		// days, 30 weeks, past the 26-week step, so the charge is 50 % of 40.00 = 20.00. 1 April
		// to 10 June is 70 days, 10 weeks, so the charge is 100 % = 40.00.
		InvoiceParametersForPeriodicalInvoiceDTO param = new InvoiceParametersForPeriodicalInvoiceDTO();
		param.setInvoiceBU(AppServer.getCurrentSession().getCurrentBusinessUnit());
		param.setInvoiceFrequency(new InvoiceFrequency(110L));
		// Minimum and maximum customer number are both 920000, which limits the run to this one
		// customer, as periodicalRuns does with id * 10.
		param.setMinCustomerNo(920000);
		param.setMaxCustomerNo(920000);
		param.setFromDate(Date.valueOf("2024-06-01"));
		param.setToDate(Date.valueOf("2024-06-30"));
		// Invoice date and cut-off both sit at the period's end, 30 June, the date by which
		// lossLines looks the invoice up.
		param.setInvoiceDate(Date.valueOf("2024-06-30"));
		param.setCutOffDate(Date.valueOf("2024-06-30"));
		param.setPwbCustomers(true);
		param.setProcessingFileName("DepreciationLossScheme");
		// The expected list follows lossLines' order: the two 20.00 lines first, then the 40.00
		// lines by sub type and quantity. The fifth wearer's line is 2 × 20.00 = 40.00, so it
		// sorts after the single-quantity 35 line of the 10-week wearer.
		TestServer.inTransaction("CustomerMgr", () -> Main.getBean(CustomerMgr.class).generatePeriodicalInvoice(param));

		// the overalls of 30 weeks at half their loss price of 40.00 (the wearer left: sub type 35, the decrease: 39), those
		// of 10 weeks in full (the replaced one: 36); the fifth wearer's two overalls (35), not only the decrease in them
		assertEquals(Arrays.asList("35 1.0 20.0 Y", "39 1.0 20.0 Y", "35 1.0 40.0 Y", "35 2.0 40.0 Y", "36 1.0 40.0 Y"), lossLines(92000, "2024-06-30"));

		// June's invoice finalized; another wearer, with an overall of 10 weeks, left on 10 July, and another overall of 10
		// weeks of the fourth wearer was replaced on 10 July: July's run charges only these
		TestServer.execute("update INVOICEHEADER set STATUS_ID = 3 where DELTOCUSTOMER_LINK_ID = 92000",
				"update CUSTOMERACTIVITIES set CUTOFFDATE = DATE '2024-06-30' where CUSTOMER_ID = 92000",
				"insert into WEARER (WEARER_ID, CUSTOMER_ID, DATEINACTIVE) values (81001, 92000, DATE '2024-07-10')",
				"insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, WEARER_ID, DISTRIBUTIONPOINT_ID) values (81001, 81001, 92000)",
				"insert into WEARERINVENTORY (WEARERINVENTORY_ID, WEAREREMPLOYMENT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DATEACTIVE, DATEINACTIVE, CIRCINVENTORY)"
						+ " values (81001, 81001, 92000, 92000, 1, DATE '2024-05-01', DATE '9999-12-31', 1)",
				"insert into WEARERINVENTORY (WEARERINVENTORY_ID, WEAREREMPLOYMENT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DATEACTIVE, DATEINACTIVE, CIRCINVENTORY,"
						+ " REPLSTILLTOBECHARGED, DUMMYFLAGSTARTDATE) values (81002, 92003, 92000, 92000, 1, DATE '2024-05-01', DATE '9999-12-31', 1, 'Y', DATE '2024-07-10')");
		// Reuses June's parameters and moves only the four dates to July. The inserts above
		// already finalized June's invoice (STATUS_ID 3) and moved the cut-off to 30 June, the
		// same two steps periodicalRuns takes each month.
		param.setFromDate(Date.valueOf("2024-07-01"));
		param.setToDate(Date.valueOf("2024-07-31"));
		param.setInvoiceDate(Date.valueOf("2024-07-31"));
		param.setCutOffDate(Date.valueOf("2024-07-31"));
		TestServer.inTransaction("CustomerMgr", () -> Main.getBean(CustomerMgr.class).generatePeriodicalInvoice(param));
		// Both new losses are 10 weeks old on 10 July (1 May to 10 July is 70 days), so each costs
		// the full 40.00, and none of June's five lines reappears.
		assertEquals(Arrays.asList("35 1.0 40.0 Y", "36 1.0 40.0 Y"), lossLines(92000, "2024-07-31"));
	}

	@Test
	void aDecreaseAndAReplacedGarmentOfOneLineAreChargedOnceInOnePeriod() throws Exception {
		// a wearer's two overalls of 30 weeks, decreased by one on 10 June, and one of them replaced on 10 June
		customerOnTheScheme(94000, "OVERALL", "9999-12-31");
		// One inventory line carries both a decrease of 1 out of 2 and a pending replacement, both
		// dated 10 June. 13 November 2023 to 10 June 2024 is 30 weeks, so each costs half of
		// 40.00.
		TestServer.execute("insert into WEARERINVENTORY (WEARERINVENTORY_ID, WEAREREMPLOYMENT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DATEACTIVE, DATEINACTIVE, CIRCINVENTORY,"
				+ " DECREASEINVENTORY, DUMMYFLAGDECREASESTARTDATE, REPLSTILLTOBECHARGED, DUMMYFLAGSTARTDATE)"
				+ " values (94000, 94000, 94000, 94000, 1, DATE '2023-11-13', DATE '9999-12-31', 2, 1, DATE '2024-06-10', 'Y', DATE '2024-06-10')",
				// the two overalls labelled, and a garment of the line without a label
				"insert into UNIQUEITEMNONPOOL (UNIQUEITEMNONPOOL_ID, WEARERINVENTORY_ID) values (94000, 94000), (94001, 94000)",
				"insert into NONUNIQUEITEM (NONUNIQUEITEM_ID, WEARERINVENTORY_ID) values (94000, 94000)");
		// Passing 31 May first makes June and July the two runs; false selects the newer
		// CustomerMgr run.
		periodicalRuns(94000, false, "2024-05-31", "2024-06-30", "2024-07-31");

		// June: the decrease and the replaced overall, each at half the loss price of 40.00 (sub types 39 and 36); July,
		// June's invoice finalized: neither again
		assertEquals(Arrays.asList("36 1.0 20.0 Y", "39 1.0 20.0 Y"), lossLines(94000, "2024-06-30"));
		// lossLines gives an empty list both when no invoice of that date exists and when it has
		// no loss lines, so this check holds either way.
		assertEquals(Arrays.asList(), lossLines(94000, "2024-07-31"));
		// the line's garments marked charged for their loss at June's end, as the wearer inventory screen counts them
		assertEquals(Arrays.asList("Y 2024-06-30", "Y 2024-06-30", "Y 2024-06-30"), TestServer.rows("select CHARGEDFORLOSS, LOSSDATE from UNIQUEITEMNONPOOL where WEARERINVENTORY_ID = 94000"
				+ " union all select CHARGEDFORLOSS, LOSSDATE from NONUNIQUEITEM where WEARERINVENTORY_ID = 94000"));
		// The expected 2 matches the two labelled rows alone, not all three garments marked above.
		assertEquals(2, ProxyAppServer.getInstance().getScanMgr().getNoOfUniqueItemNonPool_ChargedForLoss(94000));
	}

	@Test
	void withWarningWeeksADecreaseAndAReplacedGarmentOfOneLineAreEachChargedWhenTheirOwnLineIs() throws Exception {
		// a loss line is charged once a whole week lies between the loss and the period's end, else it only warns
		TestServer.execute("insert into SYSTEMSETTING (SYSTEMSETTING_ID, NAME, VALUE, PLANT_ID) values (SYSTEMSETTING_SEQ.NEXTVAL, 'WEEKSWARNLOSSCHARGE', '1', 1)");
		// The finally block removes the setting even when an assertion fails, so the other tests
		// in this shared session run without warning weeks.
		try {
			// a wearer's two overalls of 26 weeks and more, decreased by one on 28 November and one replaced on 2 November
			// (82100), or decreased on 2 November and replaced on 28 November (82200)
			for (long id : new long[] { 82100, 82200 }) {
				customerOnTheScheme(id, "OVERALL" + id, "9999-12-31");
				// Both lines start on 4 May 2026. 2 November is 182 days later, 26 weeks, and 28
				// November is 208 days, 29 whole weeks, so both losses reach the 50 % step and
				// cost 20.00. The two ternaries swap the dates: 82100 is decreased on 28 November
				// and replaced on 2 November, 82200 the other way round.
				TestServer.execute("insert into WEARERINVENTORY (WEARERINVENTORY_ID, WEAREREMPLOYMENT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DATEACTIVE, DATEINACTIVE,"
						+ " CIRCINVENTORY, DECREASEINVENTORY, DUMMYFLAGDECREASESTARTDATE, REPLSTILLTOBECHARGED, DUMMYFLAGSTARTDATE) values (" + id + ", " + id + ", " + id + ", " + id
						+ ", 1, DATE '2026-05-04', DATE '9999-12-31', 2, 1, DATE '2026-11-" + (id == 82100 ? "28" : "02") + "', 'Y', DATE '2026-11-" + (id == 82100 ? "02" : "28") + "')");
				// Runs November, December and January after a 31 October cut-off; January must
				// hold no loss line because each loss has been charged by then.
				periodicalRuns(id, false, "2026-10-31", "2026-11-30", "2026-12-31", "2027-01-31");
				assertEquals(Arrays.asList(), lossLines(id, "2027-01-31"));
			}
			// each at half the loss price of 40.00, charged (Y) in the period its own line is, and once: the decrease (39)
			// with its line and that period's end
			assertEquals(Arrays.asList("36 1.0 20.0 Y", "39 1.0 20.0 N"), lossLines(82100, "2026-11-30"));
			assertEquals(Arrays.asList("39 1.0 20.0 Y"), lossLines(82100, "2026-12-31"));
			// 82200 mirrors 82100: its decrease of 2 November is charged in November, and its
			// replacement of 28 November warns then and is charged in December. The warning line
			// still sits on November's invoice at 20.00, which is why the prebill check below
			// expects 20.0 rather than 40.0.
			assertEquals(Arrays.asList("36 1.0 20.0 N", "39 1.0 20.0 Y"), lossLines(82200, "2026-11-30"));
			assertEquals(Arrays.asList("36 1.0 20.0 Y"), lossLines(82200, "2026-12-31"));
			// Each inventory line links to the line that charged its decrease (sub type 39), so
			// its loss charge date is the period end of that Y line: 31 December for 82100 and 30
			// November for 82200. Afterwards the decrease is back to 0, the pending replacement
			// flag is N, and one unit is recorded as charged.
			assertEquals(Arrays.asList("82100 39 2026-12-31 1 0 N", "82200 39 2026-11-30 1 0 N"), TestServer.rows("select W.WEARERINVENTORY_ID, L.INVOICELINESUBTYPE, W.LOSSCHARGEDATE,"
					+ " W.LOSSCHARGEDQTY, W.DECREASEINVENTORY, W.REPLSTILLTOBECHARGED from WEARERINVENTORY W, INVOICELINE L where L.INVOICELINE_ID = W.LOSSCHARGEINVOICELINE_ID"
					+ " and W.WEARERINVENTORY_ID in (82100, 82200) order by W.WEARERINVENTORY_ID"));
			// the invoice counts its charged line alone
			assertEquals(20.0, Double.parseDouble(TestServer.value("select PREBILLAMOUNT from INVOICEHEADER where DELTOCUSTOMER_LINK_ID = 82200 and INVOICEDATE = DATE '2026-11-30'")));
		} finally {
			// Deletes by name, so the setting is cleared whatever id the sequence gave it.
			TestServer.execute("delete from SYSTEMSETTING where NAME = 'WEEKSWARNLOSSCHARGE'");
		}
	}

	/** The sub type, quantity, amount and extend flag (charged) of the loss lines of the customer's invoice of the date. */
	private static List<String> lossLines(long customerId, String invoiceDate) throws Exception {
		// Filters to line type 9 on the customer's invoice of exactly that date. Rows are ordered
		// by amount, then sub type, then quantity, so the expected lists read cheapest first, with
		// 20.0 lines ahead of 40.0 ones. Each row is compared as a string such as "35 1.0 20.0 Y".
		return TestServer.rows("select L.INVOICELINESUBTYPE, L.BILLEDQTY, L.AMOUNT, L.EXTEND_YN from INVOICELINE L, INVOICEHEADER H where H.INVOICEHEADER_ID = L.INVOICEHEADER_ID"
				+ " and H.DELTOCUSTOMER_LINK_ID = " + customerId + " and H.INVOICEDATE = DATE '" + invoiceDate + "' and L.INVOICELINETYPE_ID = 9 order by L.AMOUNT, L.INVOICELINESUBTYPE, L.BILLEDQTY");
	}

	@Test
	void theOldPeriodicalRunChargesAnEndedLineADecreaseAndAReplacedGarmentOnceAtTheirPercentage() throws Exception {
		// Customer number 930000 is id * 10, the range periodicalRuns asks for. Unlike the other
		// customers, this one has no payment terms, cost center, department or distribution point,
		// and its employments name no distribution point.
		TestServer.execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, INVOICEFREQUENCY_ID, CHARGELOSSCHARGE, DEPRECIATIONLOSSCHARGE)"
						+ " values (93000, 930000, 'Bakery', 1, 110, 'Y', 'Y')",
				"insert into CUSTOMERBILLINGINFO (CUSTOMER_ID, DEBTOR_ID) values (93000, 93000)",
				"insert into CUSTOMERACTIVITIES (CUSTOMERACTIVITIES_ID, CUSTOMER_ID, ACTIVITY_ID, INVOICEBUSINESSUNIT_ID, PROCESSBUSINESSUNIT_ID, CUTOFFDATE) values (93000, 93000, 1, 1, 1, DATE '2024-05-31')",
				"insert into PRODUCTGROUP (PRODUCTGROUP_ID, CODE, ACTIVITY_ID) values (93000, 'KITCHEN', 1)",
				"insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE, PRODUCTGROUP_ID) values (93000, 'APRON', 2, 93000)",
				"insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (93000, 'S')",
				// 100 % up to 26 weeks in circulation, 50 % after
				"insert into DEPRECIATIONLOSSSCHEME (DEPRECIATIONLOSSSCHEME_ID, WEEKSINCIRCULATION, PERCENTAGE) values (93000, 0, 100), (93000, 26, 50)",
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DATEACTIVE, BILLINGMETHOD, DEPRECIATIONLOSSSCHEME_ID)"
						+ " values (93000, 93000, 93000, 93000, 1, DATE '2023-01-01', 1, 93000)",
				"insert into GENERALPRICELIST (GENERALPRICELIST_ID, CODE, PRICETYPE) values (93000, 'REPLACE', 3)",
				"insert into GENERALREPLACEMENTPRICE (GENERALREPLACEMENTPRICE_ID, GENERALPRICELIST_ID, PRODUCT_ID, STARTDATE, PRICE) values (93000, 93000, 93000, DATE '2023-01-01', 40)",
				"insert into PRICELISTPERCUSTOMER (PRICELISTPERCUSTOMER_ID, CUSTOMER_ID, GENERALPRICELIST_ID, PRICETYPE, PRIORITY, DATEACTIVE) values (93000, 93000, 93000, 3, 1, DATE '2023-01-01')",
				// on 10 June a wearer's line of an apron of 30 weeks ended, another's two aprons of 30 weeks were decreased by
				// one and a third's apron of 10 weeks was replaced
				"insert into WEARER (WEARER_ID, CUSTOMER_ID, DATEINACTIVE) values (93000, 93000, DATE '9999-12-31'), (93001, 93000, DATE '9999-12-31'), (93002, 93000, DATE '9999-12-31')",
				"insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, WEARER_ID) values (93000, 93000), (93001, 93001), (93002, 93002)",
				"insert into WEARERINVENTORY (WEARERINVENTORY_ID, WEAREREMPLOYMENT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DATEACTIVE, DATEINACTIVE, CIRCINVENTORY,"
						+ " DECREASEINVENTORY, DUMMYFLAGDECREASESTARTDATE, REPLSTILLTOBECHARGED, DUMMYFLAGSTARTDATE) values (93000, 93000, 93000, 93000, 1, DATE '2023-11-13', DATE '2024-06-10', 1, 0, null, 'N', null),"
						+ " (93001, 93001, 93000, 93000, 1, DATE '2023-11-13', DATE '9999-12-31', 2, 1, DATE '2024-06-10', 'N', null),"
						+ " (93002, 93002, 93000, 93000, 1, DATE '2024-04-01', DATE '9999-12-31', 1, 0, null, 'Y', DATE '2024-06-10')");
		// true selects the older generateInvoices run for June and July. The ended line and the
		// decrease date from 13 November 2023, 30 weeks before 10 June (50 %, 20.00); the replaced
		// apron dates from 1 April, 10 weeks before (100 %, 40.00).
		periodicalRuns(93000, true, "2024-05-31", "2024-06-30", "2024-07-31");

		// June: the ended line's apron and the decrease at half their loss price of 40.00 (sub types 34 and 39), the
		// replaced apron in full (36); July, June's invoice finalized: none of them again
		assertEquals(Arrays.asList("34 1.0 20.0 Y", "39 1.0 20.0 Y", "36 1.0 40.0 Y"), lossLines(93000, "2024-06-30"));
		assertEquals(Arrays.asList(), lossLines(93000, "2024-07-31"));
	}

	@Test
	void bothRunsChargeAGarmentStillOutUnderAnEndedLineOnceAtItsPercentage() throws Exception {
		// the product-list line ended on 10 November 2026, while an active wearer still has the overall that he has had
		// since 13 April: the new run and the old run, each for a customer of its own
		for (long id : new long[] { 79400, 79500 }) {
			// The helper's last argument ends the product-list line on 10 November 2026. The
			// wearer stays active and the inventory line stays open, so the line's end is the only
			// loss in the data.
			customerOnTheScheme(id, "COVERALL" + id, "2026-11-10");
			// 13 April to 10 November 2026 is 211 days, 30 whole weeks, past the 26-week step, so
			// the charge is 50 % of 40.00 = 20.00.
			TestServer.execute("insert into WEARERINVENTORY (WEARERINVENTORY_ID, WEAREREMPLOYMENT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DATEACTIVE, DATEINACTIVE, CIRCINVENTORY)"
					+ " values (" + id + ", " + id + ", " + id + ", " + id + ", 1, DATE '2026-04-13', DATE '9999-12-31', 1)");
			// 79400 takes the newer run and 79500 the older one; the message on each assertion
			// names which run failed.
			periodicalRuns(id, id == 79500, "2026-10-31", "2026-11-30", "2026-12-31");
			// the overall of 30 weeks up to the line's end at half its loss price of 40.00 (sub type 33), in November alone
			assertEquals(Arrays.asList("33 1.0 20.0 Y"), lossLines(id, "2026-11-30"), "old run: " + (id == 79500));
			assertEquals(Arrays.asList(), lossLines(id, "2026-12-31"), "old run: " + (id == 79500));
		}
	}

	/**
	 * A customer (number id * 10) charged depreciated losses, whose product-list line of the product, on the scheme of 100 %
	 * up to 26 weeks in circulation and 50 % after (loss price 40.00), ends on the date, and an active wearer of it.
	 */
	private static void customerOnTheScheme(long id, String productCode, String productLineEnd) throws Exception {
		// The customer number is id * 10 (for example 794000 for 79400), the range periodicalRuns
		// passes. The activity has no cut-off date; periodicalRuns sets one before each month.
		// Every row reuses id as its key, so each call needs an id no other test uses.
		TestServer.execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, INVOICEFREQUENCY_ID, RENTPERIOD, CHARGELOSSCHARGE, DEPRECIATIONLOSSCHARGE)"
						+ " values (" + id + ", " + id * 10 + ", 'Workshop', 1, 110, 0, 'Y', 'Y')",
				"insert into PAYMENTTERMS (PAYMENTTERMS_ID, CODE, NETPAYMENTDAYS) values (" + id + ", 'N30', 30)",
				"insert into CUSTOMERBILLINGINFO (CUSTOMER_ID, DEBTOR_ID, PAYMENTTERMS_ID) values (" + id + ", " + id + ", " + id + ")",
				"insert into CUSTOMERACTIVITIES (CUSTOMERACTIVITIES_ID, CUSTOMER_ID, ACTIVITY_ID, INVOICEBUSINESSUNIT_ID, PROCESSBUSINESSUNIT_ID) values (" + id + ", " + id + ", 1, 1, 1)",
				"insert into COSTCENTER (COSTCENTER_ID, CUSTOMER_ID, CODE) values (" + id + ", " + id + ", 'MAIN')",
				"insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER, COSTCENTER_ID) values (" + id + ", " + id + ", 1, " + id + ")",
				"insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER, COSTCENTER_ID) values (" + id + ", " + id + ", 1, " + id + ")",
				"insert into PRODUCTGROUP (PRODUCTGROUP_ID, CODE, ACTIVITY_ID) values (" + id + ", 'WORKWEAR', 1)",
				"insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE, PRODUCTGROUP_ID) values (" + id + ", '" + productCode + "', 2, " + id + ")",
				"insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (" + id + ", 'L')",
				"insert into DEPRECIATIONLOSSSCHEME (DEPRECIATIONLOSSSCHEME_ID, WEEKSINCIRCULATION, PERCENTAGE) values (" + id + ", 0, 100), (" + id + ", 26, 50)",
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DATEACTIVE, DATEINACTIVE, BILLINGMETHOD,"
						+ " DEPRECIATIONLOSSSCHEME_ID) values (" + id + ", " + id + ", " + id + ", " + id + ", 1, DATE '2023-01-01', DATE '" + productLineEnd + "', 1, " + id + ")",
				"insert into GENERALPRICELIST (GENERALPRICELIST_ID, CODE, PRICETYPE) values (" + id + ", 'REPLACE', 3)",
				"insert into GENERALREPLACEMENTPRICE (GENERALREPLACEMENTPRICE_ID, GENERALPRICELIST_ID, PRODUCT_ID, STARTDATE, PRICE) values (" + id + ", " + id + ", " + id
						+ ", DATE '2023-01-01', 40)",
				"insert into PRICELISTPERCUSTOMER (PRICELISTPERCUSTOMER_ID, CUSTOMER_ID, GENERALPRICELIST_ID, PRICETYPE, PRIORITY, DATEACTIVE) values (" + id + ", " + id + ", " + id
						+ ", 3, 1, DATE '2023-01-01')",
				"insert into WEARER (WEARER_ID, CUSTOMER_ID, DATEINACTIVE) values (" + id + ", " + id + ", DATE '9999-12-31')",
				"insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, WEARER_ID, DISTRIBUTIONPOINT_ID) values (" + id + ", " + id + ", " + id + ")");
	}

	/**
	 * The customer's monthly periodical runs, the new (CustomerMgr.generatePeriodicalInvoice) or the old one
	 * (IBillingMgr.generateInvoices), each month's after the invoices before it are finalized: the end of the month before
	 * the first, then the end of each month to run.
	 */
	private static void periodicalRuns(long customerId, boolean oldRun, String... monthEnds) throws Exception {
		// Frequency 110 matches the customers' INVOICEFREQUENCY_ID; it is loaded once in a
		// transaction before the loop and then handed to every month's run.
		InvoiceFrequency monthly = new InvoiceFrequency(110L);
		TestServer.inTransaction("InvoiceGenerator", () -> {
			Main.getBean(IPDInvoiceFrequency.class).loadInfo(monthly);
			return null;
		});
		// Starts at 1 because the first month end only fixes the start and cut-off of the first
		// run, so n month ends give n - 1 runs.
		for (int month = 1; month < monthEnds.length; month++) {
			Date end = Date.valueOf(monthEnds[month]);
			// The period starts the day after the previous month end; for example, 2024-05-31
			// gives 2024-06-01.
			Date start = Date.valueOf(Date.valueOf(monthEnds[month - 1]).toLocalDate().plusDays(1));
			// Before each run, every invoice of the customer gets status 3 and the cut-off moves
			// to the previous month end. On the first month this finalizes nothing; later months
			// then run against finalized invoices, the setup under which the tests expect no
			// second charge.
			TestServer.execute("update INVOICEHEADER set STATUS_ID = 3 where DELTOCUSTOMER_LINK_ID = " + customerId,
					"update CUSTOMERACTIVITIES set CUTOFFDATE = DATE '" + monthEnds[month - 1] + "' where CUSTOMER_ID = " + customerId);
			if (oldRun) {
				// The old entry point takes its options by position. The customer range appears as
				// customerId * 10 twice and the month's dates as end, start, end, end; all other
				// arguments are fixed for every call.
				ProxyAppServer.getInstance().getBillingMgr().generateInvoices((CallbackObject) null, AppServer.getCurrentSession().getCurrentBusinessUnit(), null, monthly,
						customerId * 10, customerId * 10, false, end, start, end, end, false, null, null, false, true, 0, false, 0, 0, false, false, false, Boolean.FALSE, false,
						"", false, false, null, null, null, false, null);
			} else {
				// The newer run gets the same month through the parameter object, with invoice
				// date and cut-off both at the month's end, as the first test sets them.
				InvoiceParametersForPeriodicalInvoiceDTO param = new InvoiceParametersForPeriodicalInvoiceDTO();
				param.setInvoiceBU(AppServer.getCurrentSession().getCurrentBusinessUnit());
				param.setInvoiceFrequency(monthly);
				param.setMinCustomerNo(customerId * 10);
				param.setMaxCustomerNo(customerId * 10);
				param.setFromDate(start);
				param.setToDate(end);
				param.setInvoiceDate(end);
				param.setCutOffDate(end);
				param.setPwbCustomers(true);
				param.setProcessingFileName("DepreciationLossScheme");
				TestServer.inTransaction("CustomerMgr", () -> Main.getBean(CustomerMgr.class).generatePeriodicalInvoice(param));
			}
		}
	}

	/**
	 * Customer 81000 is delivered on day 2 at plant 1 and is stop 1 of route 81000, whose day of
	 * week is also 2. The jacket line ran from 30 October 2023 to 27 May 2024: 210 days, 30 weeks,
	 * so the charge is 50 % of 40.00 = 20.00.
	 */
	@Test
	void aRouteControlsRunChargesAnEndedLineOfAnActiveWearerAtItsPercentage() throws Exception {
		// paid cash on delivery (payment method 1), so that its loss lines are charged at once
		TestServer.execute("insert into PAYMENTTERMS (PAYMENTTERMS_ID, CODE, NETPAYMENTDAYS) values (81000, 'N10', 10)",
				"insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, INVOICEFREQUENCY_ID, PAYMENTMETHOD, CHARGELOSSCHARGE, DEPRECIATIONLOSSCHARGE)"
						+ " values (81000, 810000, 'Workshop', 1, 0, 1, 'Y', 'Y')",
				"insert into CUSTOMERBILLINGINFO (CUSTOMER_ID, DEBTOR_ID, PAYMENTTERMS_ID) values (81000, 81000, 81000)",
				"insert into CUSTOMERACTIVITIES (CUSTOMERACTIVITIES_ID, CUSTOMER_ID, ACTIVITY_ID, INVOICEBUSINESSUNIT_ID, PROCESSBUSINESSUNIT_ID) values (81000, 81000, 1, 1, 1)",
				"insert into CUSTOMERDELIVERYSCHEME (CUSTOMER_ID, DELIVERYSCHEME_ID, DAY_ID, PLANT_ID) values (81000, 1, 2, 1)",
				"insert into COSTCENTER (COSTCENTER_ID, CUSTOMER_ID, CODE) values (81000, 81000, 'MAIN')",
				"insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER, COSTCENTER_ID) values (81000, 81000, 1, 81000)",
				"insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER, COSTCENTER_ID) values (81000, 81000, 1, 81000)",
				"insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE) values (81000, 'JACKET', 2)",
				"insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (81000, 'M')",
				// 100 % up to 26 weeks in circulation, 50 % after
				"insert into DEPRECIATIONLOSSSCHEME (DEPRECIATIONLOSSSCHEME_ID, WEEKSINCIRCULATION, PERCENTAGE) values (81000, 0, 100), (81000, 26, 50)",
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DATEACTIVE, BILLINGMETHOD, DEPRECIATIONLOSSSCHEME_ID)"
						+ " values (81000, 81000, 81000, 81000, 1, DATE '2023-01-01', 1, 81000)",
				"insert into GENERALPRICELIST (GENERALPRICELIST_ID, CODE, PRICETYPE) values (81000, 'REPLACE', 3)",
				"insert into GENERALREPLACEMENTPRICE (GENERALREPLACEMENTPRICE_ID, GENERALPRICELIST_ID, PRODUCT_ID, STARTDATE, PRICE) values (81000, 81000, 81000, DATE '2023-01-01', 40)",
				"insert into PRICELISTPERCUSTOMER (PRICELISTPERCUSTOMER_ID, CUSTOMER_ID, GENERALPRICELIST_ID, PRICETYPE, PRIORITY, DATEACTIVE) values (81000, 81000, 81000, 3, 1, DATE '2023-01-01')",
				// the jacket line of a wearer still active ended on 27 May, 30 weeks after it began
				"insert into WEARER (WEARER_ID, CUSTOMER_ID, DATEINACTIVE) values (81000, 81000, DATE '9999-12-31')",
				"insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, WEARER_ID, DISTRIBUTIONPOINT_ID) values (81000, 81000, 81000)",
				"insert into WEARERINVENTORY (WEARERINVENTORY_ID, WEAREREMPLOYMENT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DATEACTIVE, DATEINACTIVE, CIRCINVENTORY)"
						+ " values (81000, 81000, 81000, 81000, 1, DATE '2023-10-30', DATE '2024-05-27', 1)",
				// visited by a route control on Tuesday 4 June
				"insert into ROUTE (ROUTE_ID, ROUTENUMBER, DESCRIPTION, BUSINESSUNIT_ID, DAYOFWEEK) values (81000, 81000, 'East', 1, 2)",
				"insert into ROUTESTOP (ROUTESTOP_ID, ROUTE_ID, CUSTOMER_ID, STOPNUMBER, ACTIVEDATE) values (81000, 81000, 81000, 1, DATE '2024-01-01')",
				"insert into ROUTECONTROL (ROUTECONTROL_ID, ROUTE_ID, PLANT_ID, DRIVINGDATE, ORIGINALDRIVINGDATE) values (81000, 81000, 1, DATE '2024-06-04', DATE '2024-06-04')",
				"insert into STOP (STOP_ID, ROUTECONTROL_ID, ROUTESTOP_ID, CUSTOMER_ID, STOPNUMBER) values (81000, 81000, 81000, 81000, 1)");

		// Invoices only route control 81000. There is no frequency or cut-off here, and the loss
		// line is read from whichever invoice the run writes for the customer, whatever its date.
		ProxyAppServer.getInstance().getBillingMgr().generateRCInvoices(new CallbackObject("directUS"), 1,
				new ArrayList<RouteControl>(Arrays.asList(new RouteControl(81000L))), true, false, false, false, null);

		// the jacket of 30 weeks at half its loss price of 40.00 (the line ended: sub type 34)
		assertEquals(Arrays.asList("34 1.0 20.0 Y"), TestServer.rows("select L.INVOICELINESUBTYPE, L.BILLEDQTY, L.AMOUNT, L.EXTEND_YN from INVOICELINE L, INVOICEHEADER H"
				+ " where H.INVOICEHEADER_ID = L.INVOICEHEADER_ID and H.DELTOCUSTOMER_LINK_ID = 81000 and L.INVOICELINETYPE_ID = 9"));
	}
}
