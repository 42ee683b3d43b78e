package obvatia.bl.billing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.ServerMgr;
import obvatia.bl.customer.Customer;
import obvatia.dal.TransactionManager;
import obvatia.proxy.ProxyAppServer;

/**
 * When a customer billed in advance has its cut-off date moved back, the correction invoice credits the rent that was
 * billed for the days after the new cut-off date.
 */
class CutOffCorrectionInvoiceTest {

	@BeforeAll
	static void start() throws Exception {
		TestServer.openSession("cutoffcorrection");
	}

	@AfterAll
	static void end() {
		TestServer.endSession();
	}

	private static void execute(String... statements) throws Exception {
		try (Connection con = TransactionManager.getDataSource().getConnection(); Statement stmt = con.createStatement()) {
			for (String sql : statements)
				stmt.execute(sql);
		}
	}

	private static double number(String sql) throws Exception {
		try (Connection con = TransactionManager.getDataSource().getConnection(); Statement stmt = con.createStatement(); ResultSet rs = stmt.executeQuery(sql)) {
			rs.next();
			return rs.getDouble(1);
		}
	}

	@Test
	void theRentBilledAfterTheNewCutOffDateIsCredited() throws Exception {
		execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, INVOICEFREQUENCY_ID, DATEACTIVE) values (991, 9910, 'Rented in advance', 1, 3, DATE '2026-01-01')",
				"insert into CUSTOMERBILLINGINFO (CUSTOMER_ID, DEBTOR_ID) values (991, 991)",
				"insert into CUSTOMERACTIVITIES (CUSTOMERACTIVITIES_ID, CUSTOMER_ID, ACTIVITY_ID, INVOICEBUSINESSUNIT_ID, PROCESSBUSINESSUNIT_ID, CUTOFFDATE)"
						+ " values (991, 991, 1, 1, 1, DATE '2026-02-28')",
				"insert into COSTCENTER (COSTCENTER_ID, CUSTOMER_ID, CODE) values (991, 991, 'MAIN')",
				"insert into INVOICELINETYPE (INVOICELINETYPE_ID, TYPE, TAXTYPE) values (1, 1, 0)",
				"insert into PLANTINVOICELINETYPE (PLANTINVOICELINETYPE_ID, PLANT_ID, INVOICELINETYPE_ID, SEQUENCENUMBER) values (991, 1, 1, 1)",
				"insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE) values (991, 'COAT', 1)",
				"insert into INVOICEHEADER (INVOICEHEADER_ID, DOCUMENTTYPE, DELTOCUSTOMER_LINK_ID, STARTDATE, ENDDATE) values (991, 1, 991, DATE '2026-02-01', DATE '2026-02-28')",
				"insert into INVOICELINE (INVOICELINE_ID, INVOICEHEADER_ID, LINEKIND, INVOICELINETYPE_ID, PRODUCT_ID, BILLEDQTY, PRICE, AMOUNT) values (991, 991, 'P', 1, 991, 12, 2, 24)");
		// the customer dialog loads the customer with its invoice frequency, takes the new cut-off date and stores it
		Customer customer = (Customer) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(991, Customer.class);
		customer.setInvoiceFrequency((InvoiceFrequency) ProxyAppServer.getInstance().getBillingMgr().genericLoad(3, InvoiceFrequency.class));
		customer.setNewCutOffDate(Date.valueOf("2026-02-14"));
		// a plant on the old invoice mechanism says so in the server's settings
		Path settings = Paths.get(ServerMgr.PROPERTIES_FILE);
		try (InputStream given = Main.class.getResourceAsStream("/" + ServerMgr.PROPERTIES_FILE)) {
			Files.copy(given, settings);
			Files.write(settings, "\nREDESIGN_EU=NO\n".getBytes(), StandardOpenOption.APPEND);
			ProxyAppServer.getInstance().getCustomerMgr().updateCustomer(customer, false, false, false, false, "75", false, false);
		} finally {
			Files.delete(settings);
		}

		// 14 of February's 28 days are credited
		assertEquals(-12, number("select sum(L.AMOUNT) from INVOICEHEADER H, INVOICELINE L where L.INVOICEHEADER_ID = H.INVOICEHEADER_ID"
				+ " and H.DELTOCUSTOMER_LINK_ID = 991 and H.INVOICEHEADER_ID <> 991"), 0.001);
		assertEquals(-12, number("select PREBILLAMOUNT from INVOICEHEADER where DELTOCUSTOMER_LINK_ID = 991 and INVOICEHEADER_ID <> 991"), 0.001);
	}

	@Test
	void theNewMechanismCreditsTheRentBilledAfterTheNewCutOffDate() throws Exception {
		execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, INVOICEFREQUENCY_ID, DATEACTIVE) values (993, 9930, 'Rented in advance, new mechanism', 1, 3, DATE '2026-01-01')",
				"insert into CUSTOMERBILLINGINFO (CUSTOMER_ID, DEBTOR_ID) values (993, 993)",
				"insert into CUSTOMERACTIVITIES (CUSTOMERACTIVITIES_ID, CUSTOMER_ID, ACTIVITY_ID, INVOICEBUSINESSUNIT_ID, PROCESSBUSINESSUNIT_ID, CUTOFFDATE)"
						+ " values (993, 993, 1, 1, 1, DATE '2026-02-28')",
				"insert into COSTCENTER (COSTCENTER_ID, CUSTOMER_ID, CODE) values (993, 993, 'MAIN')",
				"merge into INVOICELINETYPE (INVOICELINETYPE_ID, TYPE, TAXTYPE) key (INVOICELINETYPE_ID) values (1, 1, 0)",
				"merge into PLANTINVOICELINETYPE (PLANTINVOICELINETYPE_ID, PLANT_ID, INVOICELINETYPE_ID, SEQUENCENUMBER) key (PLANTINVOICELINETYPE_ID) values (991, 1, 1, 1)",
				"merge into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE) key (PRODUCT_ID) values (991, 'COAT', 1)",
				"insert into INVOICEHEADER (INVOICEHEADER_ID, DOCUMENTTYPE, DELTOCUSTOMER_LINK_ID, STARTDATE, ENDDATE) values (993, 1, 993, DATE '2026-02-01', DATE '2026-02-28')",
				"insert into INVOICELINE (INVOICELINE_ID, INVOICEHEADER_ID, LINEKIND, INVOICELINETYPE_ID, PRODUCT_ID, BILLEDQTY, PRICE, AMOUNT) values (993, 993, 'P', 1, 991, 12, 2, 24)");
		Customer customer = (Customer) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(993, Customer.class);
		customer.setInvoiceFrequency((InvoiceFrequency) ProxyAppServer.getInstance().getBillingMgr().genericLoad(3, InvoiceFrequency.class));
		customer.setNewCutOffDate(Date.valueOf("2026-02-14"));
		ProxyAppServer.getInstance().getCustomerMgr().updateCustomer(customer, false, false, false, false, "75", false, false);

		assertEquals(-12, number("select sum(L.AMOUNT) from INVOICEHEADER H, INVOICELINE L where L.INVOICEHEADER_ID = H.INVOICEHEADER_ID"
				+ " and H.DELTOCUSTOMER_LINK_ID = 993 and H.INVOICEHEADER_ID <> 993"), 0.001);
	}

	@Test
	void aCustomerThatTheRunDoesNotFindIsRefused() throws Exception {
		// billed weekly, asked for with the monthly frequency: the run finds no such customer to invoice
		execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, INVOICEFREQUENCY_ID, DATEACTIVE) values (992, 9920, 'Weekly', 1, 1, DATE '2026-01-01')");
		Customer customer = new Customer(992L);
		customer.setInvoiceFrequency(new InvoiceFrequency(3L));
		customer.setNewCutOffDate(Date.valueOf("2026-02-14"));

		assertFalse(TestServer.inTransaction("InvoiceGenerator", () -> Main.getBean(InvoiceGenerator.class).createCorrectionInvoice(customer, "75", true)));
	}
}
