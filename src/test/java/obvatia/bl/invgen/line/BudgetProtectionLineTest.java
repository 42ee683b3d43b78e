/*
 * Drives one budget protection line through InvoiceLineOveruse without a full run.
 * customerGeneratorFor wires a periodical run and its customer generator together and stores the
 * generator as the session variable CustomerInvoiceGenerator. The test then initializes the line
 * generator on a hand-built invoice header and calls createBudgetProtectionLine directly. The
 * class setup puts a type 1 and a type 11 line type on plant 1. The teardown deletes them and
 * clears the session variable before ending the session, so no later code of the session finds
 * this generator.
 */
package obvatia.bl.invgen.line;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Date;
import java.util.ArrayList;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.invgen.InvoiceGeneratorPeriodical;
import obvatia.bl.invgen.InvoiceParametersForCustomerDTO;
import obvatia.bl.invgen.cust.AbstractCustomerInvoiceGenerator;
import obvatia.bl.invgen.cust.CustomerInvoiceGeneratorPeriodical;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.util.SessionCache;

/**
 * The budget protection lines (line type 11) come behind the BUDGETPROTECTION licence module, which no licence here
 * gives: the tests begin behind that check, with the customer generator of a periodical run as the session's current
 * one, the way the run hands it to its line generators.
 */
class BudgetProtectionLineTest {

	@BeforeAll
	static void openSession() throws Exception {
		TestServer.openSession("budgetprotectionline");
		// the plant's line types: rent (without one of types 1 to 4 a run has none) and budget protection
		TestServer.execute("insert into INVOICELINETYPE (INVOICELINETYPE_ID, TYPE, TAXTYPE) values (96701, 1, 0), (96711, 11, 0)",
				"insert into PLANTINVOICELINETYPE (PLANTINVOICELINETYPE_ID, PLANT_ID, INVOICELINETYPE_ID, SEQUENCENUMBER) values (96701, 1, 96701, 1), (96711, 1, 96711, 2)");
	}

	@AfterAll
	static void endSession() throws Exception {
		TestServer.execute("delete from PLANTINVOICELINETYPE where PLANTINVOICELINETYPE_ID in (96701, 96711)", "delete from INVOICELINETYPE where INVOICELINETYPE_ID in (96701, 96711)");
		SessionCache.setSessionVariable(AbstractCustomerInvoiceGenerator.class, "CustomerInvoiceGenerator", null);
		TestServer.endSession();
	}

	/** The customer generator of a periodical run for the loaded customer, made the session's current one. */
	static void customerGeneratorFor(Customer customer, Date invoiceDate) throws Exception {
		InvoiceGeneratorPeriodical run = Main.getBean(InvoiceGeneratorPeriodical.class);
		// All six log files are passed as null.
		run.setLogFilesForInvoiceJob(null, null, null, null, null, null);
		CustomerInvoiceGeneratorPeriodical customerGenerator = Main.getBean(CustomerInvoiceGeneratorPeriodical.class);
		// The customer generator is linked to the run and shares the run's invoice entities.
		customerGenerator.setParentAbstractInvoiceGenerator(run);
		customerGenerator.setInvoiceEntities(run.getInvoiceEntities());
		// Only the customer and the invoice date are set on the parameters.
		InvoiceParametersForCustomerDTO parameters = new InvoiceParametersForCustomerDTO();
		parameters.setCustomer(customer);
		parameters.setInvoiceDate(invoiceDate);
		customerGenerator.setParameters(parameters);
		// From here on the session's current customer generator is this one, until it is
		// overwritten or cleared in endSession.
		SessionCache.setSessionVariable(AbstractCustomerInvoiceGenerator.class, "CustomerInvoiceGenerator", customerGenerator);
	}

	/**
	 * A linen line billed per piece whose own maintenance percentage is left to the customer (-999) is charged the
	 * material maintenance percentage of the customer's budget protection on its rent price (InvoiceLineOveruse, as
	 * the rent generator hands it the quantity billed).
	 */
	@Test
	void theMaterialMaintenanceLineChargesTheCustomersPercentageOfTheRent() throws Exception {
		// The customer's budget protection sets a material maintenance percentage of 8. The line
		// is billed per piece (method 1), and its own percentage is -999.
		TestServer.execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID) values (96711, 967110, 'Hotel', 1)",
				"insert into CUSTOMERBUDGETPROTECTION (CUSTOMER_ID, MATERIALMAINTENANCEPERCENTAGE) values (96711, 8)",
				"insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE) values (96711, 'SHEET', 1)",
				"insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (96711, 'L')",
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DATEACTIVE, BILLINGMETHOD)"
						+ " values (96711, 96711, 96711, 96711, 1, DATE '2024-01-01', 1)",
				"insert into PLPCBUDGETPROTECTION (PRODUCTLISTPERCUSTOMER_ID, MMPSPECIFICPERCENTAGE) values (96711, -999)");
		Date invoiceDate = Date.valueOf("2024-06-30");
		InvoiceLineProduct line = TestServer.inTransaction("InvoiceGenerator", () -> {
			Customer customer = new Customer(96711);
			// Customer and line are loaded by their info loaders, so the currency and settings
			// used below come from the rows just inserted.
			Main.getBean(IPDCustomer.class).loadInfo(customer);
			ProductListPerCustomer plpc = new ProductListPerCustomer(96711);
			Main.getBean(IPDProductListPerCustomer.class).loadInfo(plpc);
			GenericPrice rent = new GenericPrice();
			rent.setPrice(12.5);
			// The 12.50 is stored under price key 2, the price this test names rent, which the
			// percentage is taken of.
			plpc.setCurrentPrice(2, rent);
			InvoiceHeader invoiceHeader = new InvoiceHeader();
			invoiceHeader.setCustomer(customer);
			invoiceHeader.setCurrency(customer.getCurrency());
			invoiceHeader.setInvoiceDate(invoiceDate);
			// A fresh list gives the generator an empty list to append to, so get(0) below is its
			// line.
			invoiceHeader.setInvoiceLines(new ArrayList());
			// The customer generator is made current before the line generator is initialized, as
			// a run would have it.
			customerGeneratorFor(customer, invoiceDate);

			// what InvoiceLineOveruse.doProcess does past its module check, for 40 pieces billed
			InvoiceLineOveruse overuse = Main.getBean(InvoiceLineOveruse.class);
			// Initializing from the header comes first; the customer, specialCharges and
			// custSpecChargeAmounts fields passed on the next line are read only after it.
			overuse.initializeMainData(invoiceHeader);
			// 40 pieces are billed, with null and 0 as the first and last arguments. Expected: 8 %
			// of 12.50 is 1.00 a piece, so 40 × 1.00 = 40.0.
			overuse.createBudgetProtectionLine(null, 40, overuse.customer, invoiceHeader, overuse.specialCharges, overuse.custSpecChargeAmounts, plpc, 0);
			// The line comes back cast to InvoiceLineProduct so the assertion can read its
			// quantity, price and amount.
			return (InvoiceLineProduct) invoiceHeader.getInvoiceLines().get(0);
		});

		// 8 % of 12.50 on 40 pieces
		assertEquals("40.0 1.0 40.0", line.getBilledQty() + " " + line.getPrice() + " " + line.getAmount());
	}
}
