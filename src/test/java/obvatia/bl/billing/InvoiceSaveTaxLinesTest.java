/*
 * Builds an invoice of two lines in one tax group through the finalization bean, adds its tax
 * lines, saves it, and then reads back the stored lines and header total in line-number order. The
 * tax rates, the plant's line-type order and the currency's decimals together decide every
 * asserted number. All setup and reads share one transaction, so the rows the test inserts are
 * visible to the bean.
 */
package obvatia.bl.billing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Date;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.session.AppServer;
import obvatia.dal.Transaction;

/**
 * An invoice of the old mechanism is saved with its lines in the plant's order of line types, one
 * tax line for each tax group of its lines at the group's rate on the invoice's end date, and the
 * totals of its lines.
 */
class InvoiceSaveTaxLinesTest {

	@BeforeAll
	static void start() throws Exception {
		TestServer.openSession("invoicesave");
	}

	@AfterAll
	static void end() {
		TestServer.endSession();
	}

	@Test
	void theTaxOfEachGroupIsChargedAtItsRateOfTheEndDateAndTheInvoiceTotalsItsLines() throws Exception {
		// The transaction returns the stored rows, one array per line: line number, line type,
		// amount and the header's pre-bill amount.
		ArrayList<Object[]> stored = TestServer.inTransaction("invoicesave", () -> {
			try (Statement stmt = Transaction.getConnection().createStatement()) {
				stmt.executeUpdate("insert into INVOICELINETYPE (INVOICELINETYPE_ID, TYPE, TAXTYPE) values (1, 1, 1)");
				stmt.executeUpdate("insert into INVOICELINETYPE (INVOICELINETYPE_ID, TYPE, TAXTYPE) values (18, 18, 0)");
				// the plant shows the tax lines first
				stmt.executeUpdate("insert into PLANTINVOICELINETYPE (PLANTINVOICELINETYPE_ID, PLANT_ID, INVOICELINETYPE_ID, SEQUENCENUMBER) values (501, 1, 18, 1)");
				stmt.executeUpdate("insert into PLANTINVOICELINETYPE (PLANTINVOICELINETYPE_ID, PLANT_ID, INVOICELINETYPE_ID, SEQUENCENUMBER) values (502, 1, 1, 2)");
				stmt.executeUpdate("insert into TAXGROUP (TAXGROUP_ID, CODE) values (601, 'HIGH')");
				// There are three rates for one group. The invoice's end date falls after the
				// second rate starts and before the third, so 21 applies, not 19 or 25.
				stmt.executeUpdate("insert into TAXGROUPRATE (TAXGROUPRATE_ID, TAXGROUP_ID, STARTDATE, RATE) values (701, 601, DATE '2020-01-01', 19)");
				stmt.executeUpdate("insert into TAXGROUPRATE (TAXGROUPRATE_ID, TAXGROUP_ID, STARTDATE, RATE) values (702, 601, DATE '2026-01-01', 21)");
				stmt.executeUpdate("insert into TAXGROUPRATE (TAXGROUPRATE_ID, TAXGROUP_ID, STARTDATE, RATE) values (703, 601, DATE '2027-01-01', 25)");
			}
			InvoiceFinalization generator = Main.getBean(InvoiceFinalization.class);
			// The delegates are initialized before the plant's line types are read, and both
			// happen before any line is created. The wash lines take their type from the array
			// that the second call fills, at index 1.
			generator.initializeDelegates();
			generator.retrievePlantInvoiceLineTypes(null);

			Customer customer = new Customer(7L);
			Currency currency = new Currency(1L);
			// Two invoice decimals round the tax: 21% of 150.10 is 31.521, stored as 31.52.
			currency.setInvoiceAmountDecimals(2);
			customer.setCurrency(currency);
			InvoiceHeader invoiceHeader = generator.createInvoiceHeader(customer, null, null, null, null, null, AppServer.getCurrentSession().getCurrentBusinessUnit(), 1,
					Date.valueOf("2026-03-01"), Date.valueOf("2026-03-31"), Date.valueOf("2026-04-01"), null, null, null);
			TaxGroup high = new TaxGroup(601L);
			high.setCode("HIGH");
			// Each wash line has quantity 1, the same amount as its price, and the HIGH group, so
			// the group's base is 100.0 + 50.10 = 150.10.
			for (double amount : new double[] { 100.0, 50.10 }) {
				InvoiceLineVarious washLine = generator.createVariousInvoiceLine(null, null, generator.invoiceLineTypes[1], invoiceHeader, "W", "Wash",
						1, amount, 0.0, amount, 0.0, 1L, null);
				washLine.setTaxGroup(high);
				invoiceHeader.getInvoiceLines().add(washLine);
			}
			// The tax lines are created from the lines already on the header. Lines added after
			// this call would not be taxed.
			generator.createTAXInvoiceLines(null, null, invoiceHeader);
			long invoiceHeaderID = generator.saveInvoiceHeader(null, null, null, invoiceHeader, "", false, false);

			ArrayList<Object[]> rows = new ArrayList<Object[]>();
			// The query is ordered by line number. Because the tax type has sequence 1, the tax
			// line comes first, numbered 1, followed by the wash lines at 2 and 3.
			try (Statement stmt = Transaction.getConnection().createStatement();
					ResultSet rs = stmt.executeQuery("select L.LINENUMBER, T.TYPE, L.AMOUNT, H.PREBILLAMOUNT from INVOICELINE L"
							+ " join INVOICELINETYPE T on T.INVOICELINETYPE_ID = L.INVOICELINETYPE_ID"
							+ " join INVOICEHEADER H on H.INVOICEHEADER_ID = L.INVOICEHEADER_ID where H.INVOICEHEADER_ID = " + invoiceHeaderID
							+ " order by L.LINENUMBER")) {
				while (rs.next()) {
					rows.add(new Object[] { rs.getInt(1), rs.getInt(2), rs.getDouble(3), rs.getDouble(4) });
				}
			}
			return rows;
		});

		assertEquals(3, stored.size());
		// 21% of 150.10, the rate from 1 January 2026, on line 1
		assertEquals(18, stored.get(0)[1]);
		assertEquals(31.52, (Double) stored.get(0)[2], 0.001);
		assertEquals(1, stored.get(1)[1]);
		assertEquals(2, stored.get(1)[0]);
		// The pre-bill total is 150.10 + 31.52 = 181.62. Every row carries it, so row 0 is enough
		// to check it.
		assertEquals(181.62, (Double) stored.get(0)[3], 0.001);
	}
}
