package obvatia.bl.invgen;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.billing.RouteControl;
import obvatia.callback.CallbackObject;
import obvatia.proxy.ProxyAppServer;

/**
 * A direct US run of a route control invoices a visited customer the washes that its delivery note delivered, as the
 * direct EU run does: the rent step before the wash step leaves the delivered lines to the washes.
 */
class DirectUSWashRunTest {

	@BeforeAll
	static void openSession() throws Exception {
		TestServer.openSession("directuswash");
		TestServer.execute("insert into PAYMENTTERMS (PAYMENTTERMS_ID, CODE, NETPAYMENTDAYS) values (91000, 'N10', 10)",
				"insert into INVOICELINETYPE (INVOICELINETYPE_ID, TYPE, TAXTYPE) values (1, 1, 0)",
				"insert into INVOICELINETYPE (INVOICELINETYPE_ID, TYPE, TAXTYPE) values (2, 2, 0)",
				"insert into PLANTINVOICELINETYPE (PLANTINVOICELINETYPE_ID, PLANT_ID, INVOICELINETYPE_ID, SEQUENCENUMBER) values (91000, 1, 1, 1)",
				"insert into PLANTINVOICELINETYPE (PLANTINVOICELINETYPE_ID, PLANT_ID, INVOICELINETYPE_ID, SEQUENCENUMBER) values (91001, 1, 2, 2)",
				"insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE) values (91000, 'BLOUSE', 1)",
				"insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (91000, 'M')",
				"insert into GENERALPRICELIST (GENERALPRICELIST_ID, CODE, PRICETYPE) values (91000, 'WASH', 1)",
				"insert into GENERALWASHPRICE (GENERALWASHPRICE_ID, GENERALPRICELIST_ID, PRODUCT_ID, STARTDATE, PRICE) values (91000, 91000, 91000, DATE '2024-01-01', 1.25)");
	}

	@AfterAll
	static void endSession() {
		TestServer.endSession();
	}

	/** A customer invoiced directly, washed at 1.25 a blouse (billing method 4), whose 4 blouses a route control delivered on Wednesday 2024-06-05. */
	private static void visitedCustomer(long id) throws Exception {
		TestServer.execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, INVOICEFREQUENCY_ID) values (" + id + ", " + id * 10 + ", 'Clinic', 1, 0)",
				"insert into CUSTOMERBILLINGINFO (CUSTOMER_ID, DEBTOR_ID, PAYMENTTERMS_ID) values (" + id + ", " + id + ", 91000)",
				"insert into CUSTOMERACTIVITIES (CUSTOMERACTIVITIES_ID, CUSTOMER_ID, ACTIVITY_ID, INVOICEBUSINESSUNIT_ID, PROCESSBUSINESSUNIT_ID) values (" + id + ", " + id + ", 1, 1, 1)",
				"insert into CUSTOMERDELIVERYSCHEME (CUSTOMER_ID, DELIVERYSCHEME_ID, DAY_ID, PLANT_ID) values (" + id + ", 1, 3, 1)",
				"insert into COSTCENTER (COSTCENTER_ID, CUSTOMER_ID, CODE) values (" + id + ", " + id + ", 'MAIN')",
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DATEACTIVE, BILLINGMETHOD)"
						+ " values (" + id + ", " + id + ", 91000, 91000, 1, DATE '2024-01-01', 4)",
				"insert into PRICELISTPERCUSTOMER (PRICELISTPERCUSTOMER_ID, CUSTOMER_ID, GENERALPRICELIST_ID, PRICETYPE, PRIORITY, DATEACTIVE) values (" + id + ", " + id + ", 91000, 1, 1, DATE '2024-01-01')",
				"insert into ROUTE (ROUTE_ID, ROUTENUMBER, DESCRIPTION, BUSINESSUNIT_ID, DAYOFWEEK) values (" + id + ", " + id + ", 'East', 1, 3)",
				"insert into ROUTESTOP (ROUTESTOP_ID, ROUTE_ID, CUSTOMER_ID, STOPNUMBER, ACTIVEDATE) values (" + id + ", " + id + ", " + id + ", 1, DATE '2024-01-01')",
				"insert into ROUTECONTROL (ROUTECONTROL_ID, ROUTE_ID, PLANT_ID, DRIVINGDATE, ORIGINALDRIVINGDATE) values (" + id + ", " + id + ", 1, DATE '2024-06-05', DATE '2024-06-05')",
				"insert into STOP (STOP_ID, ROUTECONTROL_ID, ROUTESTOP_ID, CUSTOMER_ID, STOPNUMBER) values (" + id + ", " + id + ", " + id + ", " + id + ", 1)",
				"insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER, COSTCENTER_ID) values (" + id + ", " + id + ", 1, " + id + ")",
				"insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER, COSTCENTER_ID) values (" + id + ", " + id + ", 1, " + id + ")",
				"insert into PACKINGNOTE (PACKINGNOTE_ID, NOTENUMBER, CUSTOMER_ID, DISTRIBUTIONPOINT_ID, PROCESSBU_ID, DELIVERYDATE, ROUTECONTROL_ID) values (" + id + ", " + id + ", " + id + ", " + id + ", 1, DATE '2024-06-05', " + id + ")",
				"insert into PACKINGNOTELINE (PACKINGNOTELINE_ID, PACKINGNOTE_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DELIVEREDAMOUNT) values (" + id + ", " + id + ", 91000, 91000, 1, 4)");
	}

	@Test
	void theUSRunInvoicesTheDeliveredWashes() throws Exception {
		visitedCustomer(91000);
		InvoiceParametersForDirectDTO param = new InvoiceParametersForDirectDTO();
		param.setProcessingFileName("DirectUS");
		param.setCallbackobject(new CallbackObject("directUS"));
		ProxyAppServer.getInstance().getBillingMgr().generateInvoicesDirectUS(new ArrayList<RouteControl>(Arrays.asList(new RouteControl(91000L))), param);

		// 4 blouses washed at 1.25, as the direct EU run bills them
		assertEquals("4.0 5.0", TestServer.value("select sum(L.BILLEDQTY) || ' ' || sum(L.AMOUNT) from INVOICELINE L, INVOICEHEADER H"
				+ " where H.INVOICEHEADER_ID = L.INVOICEHEADER_ID and H.DELTOCUSTOMER_LINK_ID = 91000 and L.INVOICELINETYPE_ID = 2"));
	}
}
