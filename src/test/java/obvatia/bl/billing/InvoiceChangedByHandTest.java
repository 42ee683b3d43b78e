/*
 * Tests InvoiceManualMaintenance on invoices built in memory. One maintenance bean is set up in a
 * transaction after the plant's line types are inserted, then kept in a static field for every
 * test. invoiceWithLines builds the header, customer, currency and product lines it works on.
 * After seeding, the tests only call updateMinimumInvoiceAmountLines or updateTaxGroupLines and
 * inspect the lines and pre-billed amount on the objects.
 */
package obvatia.bl.billing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Date;
import java.sql.Statement;
import java.util.ArrayList;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.dal.Transaction;

/**
 * When an invoice is changed by hand, its minimum invoice amount line and its tax lines are made
 * again from its lines: the minimum line holds what the lines lack of the customer's minimum, a tax
 * line the tax group's rate on the invoice date over the lines of that group.
 */
class InvoiceChangedByHandTest {

	/**
	 * Null until plantWithMinimumAndTaxLines runs, so invoiceWithLines depends on that setup.
	 */
	private static InvoiceManualMaintenance maintenance;

	@BeforeAll
	static void plantWithMinimumAndTaxLines() throws Exception {
		TestServer.openSession("changedbyhand");
		maintenance = TestServer.inTransaction("changedbyhand", () -> {
			try (Statement stmt = Transaction.getConnection().createStatement()) {
				// Types 17 and 18 are the ones the tests later expect on the minimum line and on
				// the tax line; plant 1 lists all three with sequence numbers 10, 20 and 30.
				stmt.executeUpdate("insert into INVOICELINETYPE (INVOICELINETYPE_ID, TYPE, TAXTYPE) values (101, 1, 1)");
				stmt.executeUpdate("insert into INVOICELINETYPE (INVOICELINETYPE_ID, TYPE, TAXTYPE) values (117, 17, 0)");
				stmt.executeUpdate("insert into INVOICELINETYPE (INVOICELINETYPE_ID, TYPE, TAXTYPE) values (118, 18, 0)");
				stmt.executeUpdate("insert into PLANTINVOICELINETYPE (PLANTINVOICELINETYPE_ID, PLANT_ID, INVOICELINETYPE_ID, SEQUENCENUMBER) values (1, 1, 101, 10)");
				stmt.executeUpdate("insert into PLANTINVOICELINETYPE (PLANTINVOICELINETYPE_ID, PLANT_ID, INVOICELINETYPE_ID, SEQUENCENUMBER) values (2, 1, 117, 20)");
				stmt.executeUpdate("insert into PLANTINVOICELINETYPE (PLANTINVOICELINETYPE_ID, PLANT_ID, INVOICELINETYPE_ID, SEQUENCENUMBER) values (3, 1, 118, 30)");
			}
			InvoiceManualMaintenance readForPlant = Main.getBean(InvoiceManualMaintenance.class);
			// Called after the inserts and within the same transaction, then returned as the
			// shared bean.
			readForPlant.refreshDBInfoForManualIH();
			return readForPlant;
		});
	}

	@AfterAll
	static void endSession() {
		TestServer.endSession();
	}

	/**
	 * Every line is extended, subject to the minimum and in the given tax group, or none when
	 * null. The currency uses 2 decimals, and the fixed date 2024-06-10 decides which tax rate
	 * applies.
	 */
	private static InvoiceHeader invoiceWithLines(double minimumInvoiceAmount, TaxGroup taxGroup, double... amounts) {
		Customer customer = new Customer(7L);
		customer.setMinimumInvoiceAmount(minimumInvoiceAmount);
		Currency currency = new Currency(1L);
		currency.setInvoiceAmountDecimals(2);
		InvoiceHeader invoiceHeader = new InvoiceHeader();
		invoiceHeader.setCustomer(customer);
		invoiceHeader.setCurrency(currency);
		invoiceHeader.setInvoiceDate(Date.valueOf("2024-06-10"));
		invoiceHeader.setInvoiceLines(new ArrayList<InvoiceLine>());
		for (double amount : amounts) {
			InvoiceLineProduct line = new InvoiceLineProduct();
			line.setInvoiceHeader(invoiceHeader);
			line.setInvoiceLineType(maintenance.invoiceLineTypes[1]);
			line.setAmount(amount);
			line.setExtend(true);
			line.setSubjectToMinimum(true);
			line.setTaxGroup(taxGroup);
			invoiceHeader.getInvoiceLines().add(line);
		}
		return invoiceHeader;
	}

	@Test
	void theMinimumLineHoldsWhatTheLinesLackAndTheInvoiceAmountsFollow() throws Exception {
		InvoiceHeader invoiceHeader = invoiceWithLines(50.0, null, 12.5, 17.5);

		// Lines of 12.5 and 17.5 make 30, which is 20 short of the minimum of 50, so a type 17
		// line of 20 is appended and the pre-billed amount becomes 50.
		maintenance.updateMinimumInvoiceAmountLines(invoiceHeader, true, false, true);

		assertEquals(3, invoiceHeader.getInvoiceLines().size());
		InvoiceLine minimumLine = invoiceHeader.getInvoiceLines().get(2);
		assertEquals(17, minimumLine.getInvoiceLineType().getType());
		assertEquals(20.0, minimumLine.getAmount(), 0.001);
		assertEquals(50.0, invoiceHeader.getPreBilledAmount(), 0.001);

		// once the lines reach the minimum, the old minimum line goes and none comes back
		invoiceHeader.getInvoiceLines().get(0).setAmount(40.0);
		// Now 40 + 17.5 = 57.5 passes 50, so the minimum line from the first call is removed and
		// the total is the lines alone.
		maintenance.updateMinimumInvoiceAmountLines(invoiceHeader, true, false, true);
		assertEquals(2, invoiceHeader.getInvoiceLines().size());
		assertEquals(57.5, invoiceHeader.getPreBilledAmount(), 0.001);
	}

	@Test
	void theTaxLineTakesTheRateActiveOnTheInvoiceDate() throws Exception {
		TaxGroup taxGroup = new TaxGroup(5L);
		taxGroup.setCode("V21");
		ArrayList<TaxRate> rates = new ArrayList<TaxRate>();
		rates.add(rate("2020-01-01", 19.0));
		rates.add(rate("2024-01-01", 21.0));
		rates.add(rate("2025-01-01", 23.0));
		taxGroup.setAllTaxRates(rates);
		InvoiceHeader invoiceHeader = invoiceWithLines(0.0, taxGroup, 100.0, 50.0);

		// Only the first line is passed, yet the tax line covers both lines of the group. The
		// latest rate started by 2024-06-10 is 21 (from 2024-01-01), and 21 percent of 150 is
		// 31.5, so the total is 181.5. A minimum of 0 adds no minimum line, so the tax line lands
		// at index 2.
		maintenance.updateTaxGroupLines(invoiceHeader.getInvoiceLines().get(0), false, true, null, null);

		InvoiceLine taxLine = invoiceHeader.getInvoiceLines().get(2);
		assertEquals(18, taxLine.getInvoiceLineType().getType());
		assertEquals("V21", taxLine.getCode());
		assertEquals(31.5, taxLine.getAmount(), 0.001);
		assertEquals(181.5, invoiceHeader.getPreBilledAmount(), 0.001);
	}

	private static TaxRate rate(String startDate, double percentage) {
		TaxRate taxRate = new TaxRate();
		taxRate.setStartDate(Date.valueOf(startDate));
		taxRate.setRate(percentage);
		return taxRate;
	}
}
