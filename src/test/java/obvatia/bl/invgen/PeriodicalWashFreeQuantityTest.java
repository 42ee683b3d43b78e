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
 * A periodical run, as the customer manager starts it, charges the washes of a product-list line less the quantity
 * that the line gives free of charge each week (QTYFREEOFCHARGE, FREEQTYFREQUENCY 0); for a customer whose invoices
 * are split on cost centre (CUSTOMER.SPLITINVOICES 2), the quantity that each cost centre's standard delivery lines
 * give free instead, and an invoice per cost centre of the distribution points delivered to.
 */
class PeriodicalWashFreeQuantityTest {

	@BeforeAll
	static void openSession() throws Exception {
		TestServer.openSession("washfreequantity");
		TestServer.execute("insert into INVOICELINETYPE (INVOICELINETYPE_ID, TYPE, TAXTYPE) values (2, 2, 0)",
				"insert into PLANTINVOICELINETYPE (PLANTINVOICELINETYPE_ID, PLANT_ID, INVOICELINETYPE_ID, SEQUENCENUMBER) values (956, 1, 2, 1)");
	}

	@AfterAll
	static void endSession() {
		TestServer.endSession();
	}

	@Test
	void aWeeklyCustomersFreeQuantityIsTakenOffTheChargedWashes() throws Exception {
		TestServer.execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, INVOICEFREQUENCY_ID) values (956, 9560, 'Cafe', 1, 10)",
				"insert into PAYMENTTERMS (PAYMENTTERMS_ID, CODE, NETPAYMENTDAYS) values (956, 'N30', 30)",
				"insert into CUSTOMERBILLINGINFO (CUSTOMER_ID, DEBTOR_ID, PAYMENTTERMS_ID) values (956, 956, 956)",
				"insert into CUSTOMERACTIVITIES (CUSTOMERACTIVITIES_ID, CUSTOMER_ID, ACTIVITY_ID, INVOICEBUSINESSUNIT_ID, PROCESSBUSINESSUNIT_ID, CUTOFFDATE)"
						+ " values (956, 956, 1, 1, 1, DATE '2024-06-02')",
				"insert into COSTCENTER (COSTCENTER_ID, CUSTOMER_ID, CODE) values (956, 956, 'MAIN')",
				"insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE) values (956, 'TOWEL', 1)",
				"insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (956, 'L')",
				// 5 towels a week free of charge
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DATEACTIVE, BILLINGMETHOD, QTYFREEOFCHARGE, FREEQTYFREQUENCY)"
						+ " values (956, 956, 956, 956, 1, DATE '2024-01-01', 4, 5, 0)",
				"insert into GENERALPRICELIST (GENERALPRICELIST_ID, CODE, PRICETYPE) values (956, 'WASH', 1)",
				"insert into GENERALWASHPRICE (GENERALWASHPRICE_ID, GENERALPRICELIST_ID, PRODUCT_ID, STARTDATE, PRICE) values (956, 956, 956, DATE '2024-01-01', 0.8)",
				"insert into PRICELISTPERCUSTOMER (PRICELISTPERCUSTOMER_ID, CUSTOMER_ID, GENERALPRICELIST_ID, PRICETYPE, PRIORITY, DATEACTIVE) values (956, 956, 956, 1, 1, DATE '2024-01-01')",
				"insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER, COSTCENTER_ID) values (956, 956, 1, 956)",
				"insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER, COSTCENTER_ID) values (956, 956, 1, 956)",
				"insert into PACKINGNOTE (PACKINGNOTE_ID, NOTENUMBER, CUSTOMER_ID, DISTRIBUTIONPOINT_ID, PROCESSBU_ID, DELIVERYDATE) values (956, 1, 956, 956, 1, DATE '2024-06-05')",
				"insert into PACKINGNOTELINE (PACKINGNOTELINE_ID, PACKINGNOTE_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DELIVEREDAMOUNT) values (956, 956, 956, 956, 1, 30)");

		runTheWeek(9560);

		// of the 30 towels washed in the week 5 are free, 25 are charged at 0.80
		assertEquals(Arrays.asList("25.0 20.0"), TestServer.rows("select sum(L.BILLEDQTY), sum(L.AMOUNT) from INVOICELINE L, INVOICEHEADER H"
				+ " where H.INVOICEHEADER_ID = L.INVOICEHEADER_ID and H.DELTOCUSTOMER_LINK_ID = 956"));
	}

	@Test
	void aCustomerSplitOnCostCentreGetsTheFreeQuantityOfItsCostCentresDeliveryLines() throws Exception {
		TestServer.execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, INVOICEFREQUENCY_ID, SPLITINVOICES) values (957, 9570, 'Clinic', 1, 10, 2)",
				"insert into PAYMENTTERMS (PAYMENTTERMS_ID, CODE, NETPAYMENTDAYS) values (957, 'N30', 30)",
				"insert into CUSTOMERBILLINGINFO (CUSTOMER_ID, DEBTOR_ID, PAYMENTTERMS_ID) values (957, 957, 957)",
				"insert into CUSTOMERACTIVITIES (CUSTOMERACTIVITIES_ID, CUSTOMER_ID, ACTIVITY_ID, INVOICEBUSINESSUNIT_ID, PROCESSBUSINESSUNIT_ID, CUTOFFDATE)"
						+ " values (957, 957, 1, 1, 1, DATE '2024-06-02')",
				"insert into COSTCENTER (COSTCENTER_ID, CUSTOMER_ID, CODE) values (957, 957, 'WARD')",
				"insert into COSTCENTER (COSTCENTER_ID, CUSTOMER_ID, CODE) values (958, 957, 'KITCHEN')",
				"insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE) values (957, 'TOWEL', 1)",
				"insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (957, 'L')",
				// the product-list line gives 5 towels a week free of charge, the ward's standard delivery line 3
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DATEACTIVE, BILLINGMETHOD, QTYFREEOFCHARGE, FREEQTYFREQUENCY)"
						+ " values (957, 957, 957, 957, 1, DATE '2024-01-01', 4, 5, 0)",
				"insert into GENERALPRICELIST (GENERALPRICELIST_ID, CODE, PRICETYPE) values (957, 'WASH', 1)",
				"insert into GENERALWASHPRICE (GENERALWASHPRICE_ID, GENERALPRICELIST_ID, PRODUCT_ID, STARTDATE, PRICE) values (957, 957, 957, DATE '2024-01-01', 0.8)",
				"insert into PRICELISTPERCUSTOMER (PRICELISTPERCUSTOMER_ID, CUSTOMER_ID, GENERALPRICELIST_ID, PRICETYPE, PRIORITY, DATEACTIVE) values (957, 957, 957, 1, 1, DATE '2024-01-01')",
				"insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER, COSTCENTER_ID) values (957, 957, 1, 957)",
				"insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER, COSTCENTER_ID) values (958, 957, 2, 958)",
				"insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER, COSTCENTER_ID) values (957, 957, 1, 957)",
				"insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER, COSTCENTER_ID) values (958, 958, 1, 958)",
				"insert into PACKINGNOTE (PACKINGNOTE_ID, NOTENUMBER, CUSTOMER_ID, DISTRIBUTIONPOINT_ID, PROCESSBU_ID, DELIVERYDATE) values (957, 1, 957, 957, 1, DATE '2024-06-05')",
				"insert into PACKINGNOTELINE (PACKINGNOTELINE_ID, PACKINGNOTE_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DELIVEREDAMOUNT) values (957, 957, 957, 957, 1, 20)",
				"insert into PACKINGNOTE (PACKINGNOTE_ID, NOTENUMBER, CUSTOMER_ID, DISTRIBUTIONPOINT_ID, PROCESSBU_ID, DELIVERYDATE) values (958, 2, 957, 958, 1, DATE '2024-06-06')",
				"insert into PACKINGNOTELINE (PACKINGNOTELINE_ID, PACKINGNOTE_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DELIVEREDAMOUNT) values (958, 958, 957, 957, 1, 10)",
				"insert into DELIVERYSCHEME (DELIVERYSCHEME_ID, CODE, FREQUENCY) values (957, 'WEEK957', 1)",
				"insert into PRODUCTLISTPERDISTRIBPOINT (PRODUCTLISTPERDISTRIBPOINT_ID, PRODUCTLISTPERCUSTOMER_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID)"
						+ " values (957, 957, 957, 957, 957, 1)",
				"insert into STANDARDDELIVERY (STANDARDDELIVERY_ID, DISTRIBUTIONPOINT_ID) values (957, 957)",
				"insert into STANDARDDELIVERYLINE (STANDARDDELIVERYLINE_ID, STANDARDDELIVERY_ID, PRODUCTLISTPERCUSTOMER_ID, PRODUCTLISTPERDISTRIBPOINT_ID, DELIVERYSCHEME_ID, DATEACTIVE, QTYFREEOFCHARGE, FREEQTYFREQUENCY)"
						+ " values (957, 957, 957, 957, 957, DATE '2024-01-01', 3, 0)");

		runTheWeek(9570);

		// of the 30 towels washed in the week (20 for the ward, 10 for the kitchen) the ward's delivery line gives 3 free;
		// the product-list line's 5 a week are not taken off: 27 are charged at 0.80
		assertEquals(Arrays.asList("27.0 21.6"), TestServer.rows("select sum(L.BILLEDQTY), sum(L.AMOUNT) from INVOICELINE L, INVOICEHEADER H"
				+ " where H.INVOICEHEADER_ID = L.INVOICEHEADER_ID and H.DELTOCUSTOMER_LINK_ID = 957"));
	}

	@Test
	void aCustomerSplitOnCostCentreGetsTheWashOfEachCostCentreOnAnInvoiceOfItsOwn() throws Exception {
		TestServer.execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, INVOICEFREQUENCY_ID, SPLITINVOICES) values (960, 9600, 'Care home', 1, 10, 2)",
				"insert into PAYMENTTERMS (PAYMENTTERMS_ID, CODE, NETPAYMENTDAYS) values (960, 'N30', 30)",
				"insert into CUSTOMERBILLINGINFO (CUSTOMER_ID, DEBTOR_ID, PAYMENTTERMS_ID) values (960, 960, 960)",
				"insert into CUSTOMERACTIVITIES (CUSTOMERACTIVITIES_ID, CUSTOMER_ID, ACTIVITY_ID, INVOICEBUSINESSUNIT_ID, PROCESSBUSINESSUNIT_ID, CUTOFFDATE)"
						+ " values (960, 960, 1, 1, 1, DATE '2024-06-02')",
				"insert into COSTCENTER (COSTCENTER_ID, CUSTOMER_ID, CODE) values (960, 960, 'WARD')",
				"insert into COSTCENTER (COSTCENTER_ID, CUSTOMER_ID, CODE) values (961, 960, 'KITCHEN')",
				"insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE) values (960, 'TOWEL', 1)",
				"insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (960, 'L')",
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DATEACTIVE, BILLINGMETHOD)"
						+ " values (960, 960, 960, 960, 1, DATE '2024-01-01', 4)",
				"insert into GENERALPRICELIST (GENERALPRICELIST_ID, CODE, PRICETYPE) values (960, 'WASH', 1)",
				"insert into GENERALWASHPRICE (GENERALWASHPRICE_ID, GENERALPRICELIST_ID, PRODUCT_ID, STARTDATE, PRICE) values (960, 960, 960, DATE '2024-01-01', 0.8)",
				"insert into PRICELISTPERCUSTOMER (PRICELISTPERCUSTOMER_ID, CUSTOMER_ID, GENERALPRICELIST_ID, PRICETYPE, PRIORITY, DATEACTIVE) values (960, 960, 960, 1, 1, DATE '2024-01-01')",
				"insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER, COSTCENTER_ID) values (960, 960, 1, 960)",
				"insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER, COSTCENTER_ID) values (961, 960, 2, 961)",
				"insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER, COSTCENTER_ID) values (960, 960, 1, 960)",
				"insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER, COSTCENTER_ID) values (961, 961, 1, 961)",
				// 20 towels washed for the ward, 10 for the kitchen
				"insert into PACKINGNOTE (PACKINGNOTE_ID, NOTENUMBER, CUSTOMER_ID, DISTRIBUTIONPOINT_ID, PROCESSBU_ID, DELIVERYDATE) values (960, 1, 960, 960, 1, DATE '2024-06-05')",
				"insert into PACKINGNOTELINE (PACKINGNOTELINE_ID, PACKINGNOTE_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DELIVEREDAMOUNT) values (960, 960, 960, 960, 1, 20)",
				"insert into PACKINGNOTE (PACKINGNOTE_ID, NOTENUMBER, CUSTOMER_ID, DISTRIBUTIONPOINT_ID, PROCESSBU_ID, DELIVERYDATE) values (961, 2, 960, 961, 1, DATE '2024-06-06')",
				"insert into PACKINGNOTELINE (PACKINGNOTELINE_ID, PACKINGNOTE_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DELIVEREDAMOUNT) values (961, 961, 960, 960, 1, 10)");

		runTheWeek(9600);

		assertEquals(Arrays.asList("KITCHEN 10.0 8.0 8.0", "WARD 20.0 16.0 16.0"), TestServer.rows("select H.SPLITUPCODE, L.BILLEDQTY, L.AMOUNT, C.AMOUNT"
				+ " from INVOICEHEADER H join INVOICELINE L on L.INVOICEHEADER_ID = H.INVOICEHEADER_ID left join COSTCENTERINVOICELINE C on C.INVOICELINE_ID = L.INVOICELINE_ID"
				+ " where H.DELTOCUSTOMER_LINK_ID = 960 order by H.SPLITUPCODE"));
	}

	/** The weekly run of the week of 3 June 2024 for the one customer number. */
	private static void runTheWeek(long customerNumber) throws Exception {
		InvoiceParametersForPeriodicalInvoiceDTO param = new InvoiceParametersForPeriodicalInvoiceDTO();
		param.setInvoiceBU(AppServer.getCurrentSession().getCurrentBusinessUnit());
		param.setInvoiceFrequency(new InvoiceFrequency(10L));
		param.setMinCustomerNo(customerNumber);
		param.setMaxCustomerNo(customerNumber);
		param.setFromDate(Date.valueOf("2024-06-03"));
		param.setToDate(Date.valueOf("2024-06-09"));
		param.setInvoiceDate(Date.valueOf("2024-06-09"));
		param.setCutOffDate(Date.valueOf("2024-06-09"));
		param.setPwbCustomers(true);
		param.setProcessingFileName("PeriodicalRun");
		TestServer.inTransaction("CustomerMgr", () -> Main.getBean(CustomerMgr.class).generatePeriodicalInvoice(param));
	}
}
