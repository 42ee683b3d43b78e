package obvatia.bl.billing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Date;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.session.AppServer;
import obvatia.dal.billing.IPDInvoiceFrequency;

/**
 * The monthly invoice run charges rent for what the delivery notes of the month delivered of a product-list line
 * billed on its deliveries, at the price of the customer's rent price list.
 */
class PeriodicalRentRunTest {

	@BeforeAll
	static void start() throws Exception {
		BillingServer.start("periodicalrentrun");
	}

	@AfterAll
	static void end() {
		BillingServer.end();
	}

	@Test
	void theDeliveriesAreChargedAtTheRentPrice() throws Exception {
		TestServer.execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, INVOICEFREQUENCY_ID, DATEACTIVE) values (990, 9900, 'Clinic', 1, 3, DATE '2026-01-01')",
				"insert into CUSTOMERBILLINGINFO (CUSTOMER_ID, DEBTOR_ID) values (990, 990)",
				"insert into CUSTOMERACTIVITIES (CUSTOMERACTIVITIES_ID, CUSTOMER_ID, ACTIVITY_ID, INVOICEBUSINESSUNIT_ID, PROCESSBUSINESSUNIT_ID, CUTOFFDATE) values (990, 990, 1, 1, 1, DATE '2026-04-30')",
				"insert into COSTCENTER (COSTCENTER_ID, CUSTOMER_ID, CODE) values (990, 990, 'MAIN')",
				"insert into INVOICELINETYPE (INVOICELINETYPE_ID, TYPE, TAXTYPE) values (1, 1, 0)",
				"insert into PLANTINVOICELINETYPE (PLANTINVOICELINETYPE_ID, PLANT_ID, INVOICELINETYPE_ID, SEQUENCENUMBER) values (990, 1, 1, 1)",
				"insert into PRODUCTGROUP (PRODUCTGROUP_ID, CODE, ACTIVITY_ID) values (990, 'LINEN', 1)",
				"insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE, PRODUCTGROUP_ID) values (990, 'SHEET', 1, 990)",
				"insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (990, 'L')",
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DATEACTIVE, BILLINGMETHOD)"
						+ " values (990, 990, 990, 990, 1, DATE '2026-01-01', 2)",
				"insert into GENERALPRICELIST (GENERALPRICELIST_ID, CODE, PRICETYPE) values (990, 'RENT', 2)",
				"insert into GENERALRENTPRICE (GENERALRENTPRICE_ID, GENERALPRICELIST_ID, PRODUCT_ID, STARTDATE, PRICE) values (990, 990, 990, DATE '2026-01-01', 0.25)",
				"insert into PRICELISTPERCUSTOMER (PRICELISTPERCUSTOMER_ID, CUSTOMER_ID, GENERALPRICELIST_ID, PRICETYPE, PRIORITY, DATEACTIVE) values (990, 990, 990, 2, 1, DATE '2026-01-01')",
				"insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER, COSTCENTER_ID) values (990, 990, 1, 990)",
				"insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER, COSTCENTER_ID) values (990, 990, 1, 990)",
				"insert into CUSTOMERDELIVERYSCHEME (CUSTOMER_ID, DELIVERYSCHEME_ID, DAY_ID, PLANT_ID) values (990, 1, 3, 1)",
				"insert into PACKINGNOTE (PACKINGNOTE_ID, NOTENUMBER, CUSTOMER_ID, DISTRIBUTIONPOINT_ID, PROCESSBU_ID, DELIVERYDATE) values (990, 1, 990, 990, 1, DATE '2026-05-13')",
				"insert into PACKINGNOTELINE (PACKINGNOTELINE_ID, PACKINGNOTE_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DELIVEREDAMOUNT) values (990, 990, 990, 990, 1, 40)");
		InvoiceFrequency monthly = new InvoiceFrequency(3L);
		BillingServer.inTransaction("InvoiceGenerator", () -> {
			Main.getBean(IPDInvoiceFrequency.class).loadInfo(monthly);
			return Main.getBean(InvoiceGenerator.class).generateInvoices(null, AppServer.getCurrentSession().getCurrentBusinessUnit(), null, monthly, 9900, 9900,
					false, Date.valueOf("2026-05-31"), Date.valueOf("2026-05-01"), Date.valueOf("2026-05-31"), Date.valueOf("2026-05-31"), false, null, null, false, true, 0, false, 0, 0, false, false, false, Boolean.FALSE,
					false, "", false, false, null, null, null, false, null);
		});

		// 40 sheets at 0.25
		assertEquals("40.0 10.0", BillingServer.value("select sum(L.BILLEDQTY) || ' ' || sum(L.AMOUNT) from INVOICEHEADER H, INVOICELINE L where L.INVOICEHEADER_ID = H.INVOICEHEADER_ID"
				+ " and H.DELTOCUSTOMER_LINK_ID = 990 and L.INVOICELINETYPE_ID = 1"));
	}
}
