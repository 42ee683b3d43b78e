/*
 * Tests that a periodical run bills a coat line rented on its inventory from the weekly status-quo
 * counts of the customer's items in circulation. Each test seeds a full customer chain with its
 * own ids: the customer, billing info, activity, cost centre, department, distribution point,
 * product-list line, rent price list and status-quo headers with their item rows. It then runs
 * juneRun for that one customer number and reads back the invoice lines, and the cost-centre
 * report rows, by SQL. Both tests share the session opened before all, so the second test guards
 * its invoice line type inserts against rows the first may already have made.
 */
package obvatia.bl.invgen;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Date;
import java.util.Arrays;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.customer.CustomerMgr;
import obvatia.bl.session.AppServer;
import obvatia.dto.invgen.InvoiceParametersForPeriodicalInvoiceDTO;

/**
 * A periodical run of the new mechanism charges the rent of a garment line rented on its inventory (billing method 3,
 * real quantity) from the weekly status quo of the customer's items in circulation, at the customer's rent price.
 */
class PeriodicalStatusQuoRentTest {

	/**
	 * Every test of the class runs in this one session, so rows inserted by one test remain for
	 * the next; that is why the two cases use separate id ranges (96781.. and 96791..) and why the
	 * second case's line-type inserts test for existence first.
	 */
	@BeforeAll
	static void openSession() throws Exception {
		TestServer.openSession("periodicalstatusquorent");
	}

	@AfterAll
	static void endSession() {
		// Runs once after both tests, whatever their outcome.
		TestServer.endSession();
	}

	/** The periodical run of June (frequency 110) of the customer of the number. */
	private static void juneRun(int customerNumber) throws Exception {
		// A fresh parameter object per call, so nothing set for one customer carries over to the
		// next run.
		InvoiceParametersForPeriodicalInvoiceDTO param = new InvoiceParametersForPeriodicalInvoiceDTO();
		param.setInvoiceBU(AppServer.getCurrentSession().getCurrentBusinessUnit());
		// Must match CUSTOMER.INVOICEFREQUENCY_ID 110 of the seeded customers, or the run would
		// not pick them up.
		param.setInvoiceFrequency(new InvoiceFrequency(110L));
		// Min and max are the same number, so only the one seeded customer is invoiced and the
		// other test's customer stays out of the totals.
		param.setMinCustomerNo(customerNumber);
		param.setMaxCustomerNo(customerNumber);
		// The period spans the whole month, so it contains the status-quo dates of both week 23
		// and week 24.
		param.setFromDate(Date.valueOf("2024-06-01"));
		param.setToDate(Date.valueOf("2024-06-30"));
		param.setInvoiceDate(Date.valueOf("2024-06-30"));
		// The customer's activity is cut off on the day before the period starts, so the run
		// starts billing it from the first day of the period.
		param.setCutOffDate(Date.valueOf("2024-06-30"));
		param.setPwbCustomers(true);
		param.setProcessingFileName("PeriodicalStatusQuoRent");
		// The invoice generation runs inside a transaction opened by the test server under the
		// name "CustomerMgr"; the tests only query its results once the call has returned.
		TestServer.inTransaction("CustomerMgr", () -> Main.getBean(CustomerMgr.class).generatePeriodicalInvoice(param));
	}

	/**
	 * A monthly run over two weekly status quos, where the billed quantity is expected to be the
	 * sum of each week's count.
	 */
	@Test
	void theRentedItemsOfEachWeeksStatusQuoAreCharged() throws Exception {
		// The seed links the distribution point and the department to cost centre 96781, and the
		// product-list line to the coat's size 52. The rent price of 0.5 reaches the customer
		// through PRICELISTPERCUSTOMER with price type 2, the same price type as its general price
		// list. The two status-quo headers, one for week 23 and one for week 24, each carry one
		// item row for that distribution point, product and size.
		TestServer.execute("insert into SYSTEMSETTING (SYSTEMSETTING_ID, NAME, VALUE, PLANT_ID) values (SYSTEMSETTING_SEQ.NEXTVAL, 'DEBUG_LEVEL', '6', 1)", "insert into INVOICELINETYPE (INVOICELINETYPE_ID, TYPE, TAXTYPE) values (1, 1, 0)",
				"insert into PLANTINVOICELINETYPE (PLANTINVOICELINETYPE_ID, PLANT_ID, INVOICELINETYPE_ID, SEQUENCENUMBER) values (96781, 1, 1, 1)",
				"insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, INVOICEFREQUENCY_ID, RENTPERIOD) values (96781, 967810, 'Workshop', 1, 110, 0)",
				"insert into PAYMENTTERMS (PAYMENTTERMS_ID, CODE, NETPAYMENTDAYS) values (96781, 'N30', 30)",
				"insert into CUSTOMERBILLINGINFO (CUSTOMER_ID, DEBTOR_ID, PAYMENTTERMS_ID) values (96781, 96781, 96781)",
				"insert into CUSTOMERACTIVITIES (CUSTOMERACTIVITIES_ID, CUSTOMER_ID, ACTIVITY_ID, INVOICEBUSINESSUNIT_ID, PROCESSBUSINESSUNIT_ID, CUTOFFDATE) values (96781, 96781, 1, 1, 1, DATE '2024-05-31')",
				"insert into COSTCENTER (COSTCENTER_ID, CUSTOMER_ID, CODE) values (96781, 96781, 'MAIN')",
				"insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER, COSTCENTER_ID) values (96781, 96781, 1, 96781)",
				"insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER, COSTCENTER_ID) values (96781, 96781, 1, 96781)",
				"insert into PRODUCTGROUP (PRODUCTGROUP_ID, CODE, ACTIVITY_ID) values (96781, 'WORKWEAR', 1)",
				"insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE, PRODUCTGROUP_ID) values (96781, 'COAT', 2, 96781)",
				"insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (96781, '52')",
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DATEACTIVE, BILLINGMETHOD, INVENTORYBILLINGTYPE)"
						+ " values (96781, 96781, 96781, 96781, 1, DATE '2024-01-01', 3, 1)",
				"insert into GENERALPRICELIST (GENERALPRICELIST_ID, CODE, PRICETYPE) values (96781, 'RENT', 2)",
				"insert into GENERALRENTPRICE (GENERALRENTPRICE_ID, GENERALPRICELIST_ID, PRODUCT_ID, STARTDATE, PRICE) values (96781, 96781, 96781, DATE '2024-01-01', 0.5)",
				"insert into PRICELISTPERCUSTOMER (PRICELISTPERCUSTOMER_ID, CUSTOMER_ID, GENERALPRICELIST_ID, PRICETYPE, PRIORITY, DATEACTIVE) values (96781, 96781, 96781, 2, 1, DATE '2024-01-01')",
				"insert into STATUSQUOHEADER (STATUSQUOHEADER_ID, PROCESSBUSINESSUNIT_ID, STATUSQUODATE, WEEK, STATUSQUOYEAR, SQTYPE) values (96781, 1, DATE '2024-06-09', 23, 2024, 1)",
				"insert into STATUSQUOHEADER (STATUSQUOHEADER_ID, PROCESSBUSINESSUNIT_ID, STATUSQUODATE, WEEK, STATUSQUOYEAR, SQTYPE) values (96782, 1, DATE '2024-06-16', 24, 2024, 1)",
				// 10 coats rented in week 23, 12 in week 24
				"insert into SQITEMINCIRCULATION (SQITEMINCIRCULATION_ID, STATUSQUOHEADER_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, SQSUBTYPE, TOTALCIRCINV, MAXINV, QTYRENTEDPERPIECE)"
						+ " values (96781, 96781, 96781, 96781, 96781, 1, 0, 10, 10, 10)",
				"insert into SQITEMINCIRCULATION (SQITEMINCIRCULATION_ID, STATUSQUOHEADER_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, SQSUBTYPE, TOTALCIRCINV, MAXINV, QTYRENTEDPERPIECE)"
						+ " values (96782, 96782, 96781, 96781, 96781, 1, 0, 12, 12, 12)");

		// 967810 is the CUSTOMERNUMBER of customer 96781, not its id.
		juneRun(967810);

		// 10 + 12 coats at 0.50, reported per week on the distribution point's cost centre
		assertEquals(Arrays.asList("22.0 11.0"), TestServer.rows("select sum(L.BILLEDQTY), sum(L.AMOUNT) from INVOICELINE L, INVOICEHEADER H"
				+ " where H.INVOICEHEADER_ID = L.INVOICEHEADER_ID and H.DELTOCUSTOMER_LINK_ID = 96781 and L.INVOICELINETYPE_ID = 1"));
		// rows gives each result row as its columns joined by a space, as the expected strings
		// show. Here there is one report row per status-quo week, ordered by week number. The cost
		// centre comes from the distribution point, so weeks 23 and 24 land on 96781 with
		// quantities 10 and 12.
		assertEquals(Arrays.asList("96781 23 10.0", "96781 24 12.0"), TestServer.rows("select R.COSTCENTER_ID, R.WEEKNUMBER, R.QUANTITY from COSTCENTERREPORT R, INVOICELINE L, INVOICEHEADER H"
				+ " where L.INVOICELINE_ID = R.INVOICELINE_ID and H.INVOICEHEADER_ID = L.INVOICEHEADER_ID and H.DELTOCUSTOMER_LINK_ID = 96781 order by R.WEEKNUMBER"));
	}

	/**
	 * The product-list line is on the size "*" while the status-quo row counts size 52. The rent
	 * must still be found for the size actually in circulation, and taken from the rent price list
	 * (price type 2) rather than the replacement list (price type 3).
	 */
	@Test
	void theRentedItemsOfTheSizesOfALineOfAllSizesAreChargedAtTheRentPrice() throws Exception {
		// the rent line type, unless the case above made it; the line of all sizes (*) has a replacement price of 20.00
		// beside its rent price of 0.50
		TestServer.execute("insert into INVOICELINETYPE (INVOICELINETYPE_ID, TYPE, TAXTYPE) select 1, 1, 0 from DUAL where not exists (select 1 from INVOICELINETYPE where INVOICELINETYPE_ID = 1)",
				"insert into PLANTINVOICELINETYPE (PLANTINVOICELINETYPE_ID, PLANT_ID, INVOICELINETYPE_ID, SEQUENCENUMBER) select 96791, 1, 1, 1 from DUAL"
						+ " where not exists (select 1 from PLANTINVOICELINETYPE where PLANT_ID = 1 and INVOICELINETYPE_ID = 1)",
				"insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, INVOICEFREQUENCY_ID, RENTPERIOD) values (96791, 967910, 'Workshop', 1, 110, 0)",
				"insert into PAYMENTTERMS (PAYMENTTERMS_ID, CODE, NETPAYMENTDAYS) values (96791, 'N30', 30)",
				"insert into CUSTOMERBILLINGINFO (CUSTOMER_ID, DEBTOR_ID, PAYMENTTERMS_ID) values (96791, 96791, 96791)",
				"insert into CUSTOMERACTIVITIES (CUSTOMERACTIVITIES_ID, CUSTOMER_ID, ACTIVITY_ID, INVOICEBUSINESSUNIT_ID, PROCESSBUSINESSUNIT_ID, CUTOFFDATE) values (96791, 96791, 1, 1, 1, DATE '2024-05-31')",
				"insert into COSTCENTER (COSTCENTER_ID, CUSTOMER_ID, CODE) values (96791, 96791, 'MAIN')",
				"insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER, COSTCENTER_ID) values (96791, 96791, 1, 96791)",
				"insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER, COSTCENTER_ID) values (96791, 96791, 1, 96791)",
				"insert into PRODUCTGROUP (PRODUCTGROUP_ID, CODE, ACTIVITY_ID) values (96791, 'WORKWEAR', 1)",
				"insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE, PRODUCTGROUP_ID) values (96791, 'COAT', 2, 96791)",
				"insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (96791, '52')",
				"insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (96792, '*')",
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DATEACTIVE, BILLINGMETHOD, INVENTORYBILLINGTYPE)"
						+ " values (96791, 96791, 96791, 96792, 1, DATE '2024-01-01', 3, 1)",
				"insert into GENERALPRICELIST (GENERALPRICELIST_ID, CODE, PRICETYPE) values (96791, 'RENT', 2)",
				"insert into GENERALRENTPRICE (GENERALRENTPRICE_ID, GENERALPRICELIST_ID, PRODUCT_ID, STARTDATE, PRICE) values (96791, 96791, 96791, DATE '2024-01-01', 0.5)",
				"insert into PRICELISTPERCUSTOMER (PRICELISTPERCUSTOMER_ID, CUSTOMER_ID, GENERALPRICELIST_ID, PRICETYPE, PRIORITY, DATEACTIVE) values (96791, 96791, 96791, 2, 1, DATE '2024-01-01')",
				"insert into GENERALPRICELIST (GENERALPRICELIST_ID, CODE, PRICETYPE) values (96792, 'REPLACE', 3)",
				"insert into GENERALREPLACEMENTPRICE (GENERALREPLACEMENTPRICE_ID, GENERALPRICELIST_ID, PRODUCT_ID, STARTDATE, PRICE) values (96792, 96792, 96791, DATE '2024-01-01', 20)",
				"insert into PRICELISTPERCUSTOMER (PRICELISTPERCUSTOMER_ID, CUSTOMER_ID, GENERALPRICELIST_ID, PRICETYPE, PRIORITY, DATEACTIVE) values (96792, 96791, 96792, 3, 1, DATE '2024-01-01')",
				"insert into STATUSQUOHEADER (STATUSQUOHEADER_ID, PROCESSBUSINESSUNIT_ID, STATUSQUODATE, WEEK, STATUSQUOYEAR, SQTYPE) values (96791, 1, DATE '2024-06-09', 23, 2024, 1)",
				// 10 coats of size 52 rented in week 23
				"insert into SQITEMINCIRCULATION (SQITEMINCIRCULATION_ID, STATUSQUOHEADER_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, SQSUBTYPE, TOTALCIRCINV, MAXINV, QTYRENTEDPERPIECE)"
						+ " values (96791, 96791, 96791, 96791, 96791, 1, 0, 10, 10, 10)");

		// The expected total is 10 × 0.5 = 5.0; pricing at the replacement price would give 10 ×
		// 20 = 200.0.
		juneRun(967910);

		// 10 coats at the rent price of 0.50, not at the replacement price
		assertEquals(Arrays.asList("10.0 5.0"), TestServer.rows("select sum(L.BILLEDQTY), sum(L.AMOUNT) from INVOICELINE L, INVOICEHEADER H"
				+ " where H.INVOICEHEADER_ID = L.INVOICEHEADER_ID and H.DELTOCUSTOMER_LINK_ID = 96791 and L.INVOICELINETYPE_ID = 1"));
	}
}
