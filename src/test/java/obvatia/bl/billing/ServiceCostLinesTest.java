/*
 * Tests the service cost step of invoice generation directly, so the module check that the
 * periodical run does first is not involved. The setup builds one customer who charges service
 * costs. That customer has one rented product list line and one status quo line inside June 2024.
 * The test reads that customer's lines with the same data layer calls the run uses, and gives them
 * to createSERVICE_COSTS_InvoiceLines on an empty header. It then checks the single line that step
 * adds.
 */
package obvatia.bl.billing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.customer.Customer;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.garment.IPDSQItemInCirculation;

/**
 * The service cost lines (type 28) of the billing manager's periodical run (InvoiceGenerator.generateInvoices) come
 * behind the SERVICECOSTS licence module, which no licence here gives: the test begins behind that check, handing the
 * generator's service cost step the product list lines and status quo lines of the customer as the run reads them.
 */
class ServiceCostLinesTest {

	@BeforeAll
	static void openSession() throws Exception {
		TestServer.openSession("servicecostlines");
		// Gives plant 1 one invoice line type of type 1 and one of type 28, in sequence 1 and 2.
		// The service cost step then has a type 28 line type for the plant to use.
		TestServer.execute("insert into INVOICELINETYPE (INVOICELINETYPE_ID, TYPE, TAXTYPE) values (96721, 1, 0), (96728, 28, 0)",
				"insert into PLANTINVOICELINETYPE (PLANTINVOICELINETYPE_ID, PLANT_ID, INVOICELINETYPE_ID, SEQUENCENUMBER) values (96721, 1, 96721, 1), (96728, 1, 96728, 2)");
	}

	@AfterAll
	static void endSession() throws Exception {
		// The plant links are deleted before the invoice line types, because they hold
		// INVOICELINETYPE_ID.
		TestServer.execute("delete from PLANTINVOICELINETYPE where PLANTINVOICELINETYPE_ID in (96721, 96728)", "delete from INVOICELINETYPE where INVOICELINETYPE_ID in (96721, 96728)");
		TestServer.endSession();
	}

	/**
	 * A garment line rented on its inventory (billing method 3) that charges service costs at the customer's price
	 * (1) on the maximum quantity (for 1) is charged the maximum inventory of its status quo line, on a line of sub
	 * type 2.
	 */
	@Test
	void aLineChargingServiceCostsOnTheMaximumIsChargedTheMaximumInventory() throws Exception {
		// The customer has CHARGESERVICECOSTS 'Y'. Its product list line uses billing method 3 and
		// charges service costs 1 for 1. Its service cost price of 1.5 runs from 2024-01-01. The
		// status quo date 2024-06-09 falls inside the invoice period.
		TestServer.execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, CHARGESERVICECOSTS) values (96721, 967210, 'Factory', 1, 'Y')",
				"insert into COSTCENTER (COSTCENTER_ID, CUSTOMER_ID, CODE) values (96721, 96721, 'MAIN')",
				"insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER, COSTCENTER_ID) values (96721, 96721, 1, 96721)",
				"insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER, COSTCENTER_ID) values (96721, 96721, 1, 96721)",
				"insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE) values (96721, 'COAT', 2)",
				"insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (96721, '52')",
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DATEACTIVE, BILLINGMETHOD,"
						+ " CHARGESERVICECOSTS, CHARGESERVICECOSTSFOR) values (96721, 96721, 96721, 96721, 1, DATE '2024-01-01', 3, 1, 1)",
				"insert into CUSTOMERSERVICECOSTSPRICE (CUSTOMERSERVICECOSTSPRICE_ID, CUSTOMER_ID, PRICETYPE, STARTDATE, PRICE) values (96721, 96721, 0, DATE '2024-01-01', 1.5)",
				"insert into STATUSQUOHEADER (STATUSQUOHEADER_ID, PROCESSBUSINESSUNIT_ID, STATUSQUODATE, WEEK, STATUSQUOYEAR) values (96721, 1, DATE '2024-06-09', 23, 2024)",
				// 12 coats at most, 10 rented
				"insert into SQITEMINCIRCULATION (SQITEMINCIRCULATION_ID, STATUSQUOHEADER_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, MAXINV, QTYRENTEDPERPIECE)"
						+ " values (96721, 96721, 96721, 96721, 96721, 1, 12, 10)");
		// The period is the whole of June, so it holds the status quo date and begins after
		// DATEACTIVE.
		Date startDate = Date.valueOf("2024-06-01");
		Date endDate = Date.valueOf("2024-06-30");
		// Everything from loading the customer to creating the lines runs in one transaction,
		// named as the run names it.
		InvoiceHeader invoiceHeader = TestServer.inTransaction("InvoiceGenerator", () -> {
			Customer customer = new Customer(96721);
			Main.getBean(IPDCustomer.class).loadInfo(customer);
			ArrayList plpcLines = Main.getBean(IPDProductListPerCustomer.class).getPLPCToInvoice(customer, startDate, endDate, 1L, -1L, true);
			ArrayList sqItemLines = Main.getBean(IPDSQItemInCirculation.class).getLinesToInvoiceForCustomer_OLD(customer.getID(), -1L, startDate, endDate, -1, -1, null);
			// The header starts with an empty line list, so every line checked afterwards comes
			// from the service cost step.
			InvoiceHeader header = new InvoiceHeader();
			header.setCustomer(customer);
			header.setCurrency(customer.getCurrency());
			header.setStartDate(startDate);
			header.setEndDate(endDate);
			header.setInvoiceDate(endDate);
			header.setInvoiceLines(new ArrayList<InvoiceLine>());
			InvoiceGenerator generator = Main.getBean(InvoiceGenerator.class);
			// Loads the plant's invoice line types, including the two set up in openSession,
			// before any line is created.
			generator.retrievePlantInvoiceLineTypes(null);
			// what the run does past its check of the module (InvoiceGenerator: customer.isChargeServiceCosts() && hasSERVICECOSTS)
			generator.createSERVICE_COSTS_InvoiceLines(null, null, header, plpcLines, new ArrayList(sqItemLines));
			return header;
		});

		// Each line becomes "subtype billedQty amount". The expected line bills the maximum
		// inventory of 12, not the 10 rented, at 1.5, which gives 18.0.
		List<String> lines = new ArrayList<String>();
		for (InvoiceLine line : invoiceHeader.getInvoiceLines())
			lines.add(line.getInvoiceLineSubType() + " " + line.getBilledQty() + " " + line.getAmount());
		// 12 at 1.50
		assertEquals(List.of("2 12.0 18.0"), lines);
	}
}
