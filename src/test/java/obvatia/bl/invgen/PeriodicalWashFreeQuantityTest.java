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
 * that the line gives free of charge each week (QTYFREEOFCHARGE, FREEQTYFREQUENCY 0).
 */
class PeriodicalWashFreeQuantityTest {

	@BeforeAll
	static void openSession() throws Exception {
		TestServer.openSession("washfreequantity");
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
				"insert into INVOICELINETYPE (INVOICELINETYPE_ID, TYPE, TAXTYPE) values (2, 2, 0)",
				"insert into PLANTINVOICELINETYPE (PLANTINVOICELINETYPE_ID, PLANT_ID, INVOICELINETYPE_ID, SEQUENCENUMBER) values (956, 1, 2, 1)",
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

		InvoiceParametersForPeriodicalInvoiceDTO param = new InvoiceParametersForPeriodicalInvoiceDTO();
		param.setInvoiceBU(AppServer.getCurrentSession().getCurrentBusinessUnit());
		param.setInvoiceFrequency(new InvoiceFrequency(10L));
		param.setMinCustomerNo(9560);
		param.setMaxCustomerNo(9560);
		param.setFromDate(Date.valueOf("2024-06-03"));
		param.setToDate(Date.valueOf("2024-06-09"));
		param.setInvoiceDate(Date.valueOf("2024-06-09"));
		param.setCutOffDate(Date.valueOf("2024-06-09"));
		param.setPwbCustomers(true);
		param.setProcessingFileName("PeriodicalRun");
		TestServer.inTransaction("CustomerMgr", () -> Main.getBean(CustomerMgr.class).generatePeriodicalInvoice(param));

		// of the 30 towels washed in the week 5 are free, 25 are charged at 0.80
		assertEquals(Arrays.asList("25.0 20.0"), TestServer.rows("select sum(L.BILLEDQTY), sum(L.AMOUNT) from INVOICELINE L, INVOICEHEADER H"
				+ " where H.INVOICEHEADER_ID = L.INVOICEHEADER_ID and H.DELTOCUSTOMER_LINK_ID = 956"));
	}
}
