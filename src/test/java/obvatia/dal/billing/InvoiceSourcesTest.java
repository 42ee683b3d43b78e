package obvatia.dal.billing;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.sql.Date;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.stereotype.Service;

import obvatia.bl.Main;
import obvatia.bl.applicationaccess.ApplicationAccessMgr;
import obvatia.bl.billing.ARTransaction;
import obvatia.bl.billing.CashApplication;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerActivities;
import obvatia.bl.customer.CustomerDownPayment;
import obvatia.bl.customer.CustomerDownPaymentInvLine;
import obvatia.bl.garment.GarmentSalesHistory;
import obvatia.bl.pwb.ClientDeliveryNoteLine;
import obvatia.bl.session.AppServer;
import obvatia.dal.AbsTransactional;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDCustomerActivities;
import obvatia.dal.customer.IPDCustomerDownPayment;
import obvatia.dal.customer.IPDCustomerDownPaymentInvLine;
import obvatia.dal.customer.IPDCustomerStockChargePrice;
import obvatia.dal.garment.IPDGarmentSalesHistory;
import obvatia.dal.delivery.IPDOnSiteInventoryAdjustment;
import obvatia.dal.garment.IPDSQStockCharge;
import obvatia.dal.pwb.IPDClientDeliveryNote;
import obvatia.dal.pwb.IPDClientDeliveryNoteLine;

/**
 * What the invoice runs read besides the deliveries: the sales, stock charges, prices and customer activities of a
 * customer, each row offered to one invoice only.
 */
class InvoiceSourcesTest {

	@Service
	@AbsTransactional(doCommit = true)
	public static class InvoiceSources {
		IPDGarmentSalesHistory pdGarmentSalesHistory;
		IPDSQStockCharge pdSQStockCharge;
		IPDCustomerStockChargePrice pdCustomerStockChargePrice;
		IPDCustomerActivities pdCustomerActivities;
		IPDCustomerDownPayment pdCustomerDownPayment;
		IPDCustomerDownPaymentInvLine pdCustomerDownPaymentInvLine;
		IPDCashApplication pdCashApplication;
		IPDClientDeliveryNote pdClientDeliveryNote;
		IPDClientDeliveryNoteLine pdClientDeliveryNoteLine;
		IPDOnSiteInventoryAdjustment pdOnSiteInventoryAdjustment;

		public void insert(String... rows) throws Exception {
			try (Statement stmt = Transaction.getConnection().createStatement()) {
				for (String row : rows) {
					stmt.executeUpdate(row);
				}
			}
		}

		public ArrayList salesToInvoice(long customerID, Date startDate, Date endDate) throws Exception {
			return pdGarmentSalesHistory.getLinesToInvoice(null, new Customer(customerID), startDate, endDate, false);
		}

		public void invoiceSales(ArrayList sales, long invoiceHeaderID) throws Exception {
			pdGarmentSalesHistory.setLinesToInvoiced(sales, new InvoiceHeader(invoiceHeaderID));
		}

		public Object[] stockCharges(long customerID, Date startDate, Date endDate) throws Exception {
			ArrayList lines = pdSQStockCharge.getLinesToInvoiceForCustomer(customerID, -1L, startDate, endDate);
			Hashtable quantityPerBU = pdSQStockCharge.getQuantityToInvoiceForCustomer(customerID, 1L);
			return new Object[] { lines, quantityPerBU, pdSQStockCharge.getQuantityToInvoice() };
		}

		public Double stockChargePrice(long customerID, Date date) throws Exception {
			return pdCustomerStockChargePrice.getActualPrice(customerID, date) == null ? null
					: pdCustomerStockChargePrice.getActualPrice(customerID, date).getPrice();
		}

		/** Charges the customer's down payments of the date on the invoice line, then reads what a later invoice credits. */
		public Object[] chargeDownPayments(long customerID, Date downPaymentDate, long invoiceLineID) throws Exception {
			ArrayList<CustomerDownPaymentInvLine> lines = new ArrayList<CustomerDownPaymentInvLine>();
			for (CustomerDownPayment downPayment : pdCustomerDownPayment.getCustomerDownPaymentsForInvoice(customerID, downPaymentDate)) {
				CustomerDownPaymentInvLine line = new CustomerDownPaymentInvLine();
				line.setCustomerDownPayment(downPayment);
				line.setInvoiceLine(new InvoiceLine(invoiceLineID));
				lines.add(line);
			}
			pdCustomerDownPaymentInvLine.setLinesToInvoiced(lines, true);
			return new Object[] { pdCustomerDownPayment.getCustomerDownPaymentsForInvoice(customerID, downPaymentDate),
					pdCustomerDownPaymentInvLine.getLinesToInvoice(customerID, downPaymentDate) };
		}

		public ArrayList creditDownPayments(ArrayList<CustomerDownPaymentInvLine> lines, long creditInvoiceLineID, long customerID, Date endDate) throws Exception {
			for (CustomerDownPaymentInvLine line : lines) {
				line.setCreditInvoiceLine(new InvoiceLine(creditInvoiceLineID));
			}
			pdCustomerDownPaymentInvLine.setLinesToInvoiced(lines, false);
			return pdCustomerDownPaymentInvLine.getLinesToInvoice(customerID, endDate);
		}

		/** Applies the amount of the credit to the debit as the billing service does: on the pair's application when there is one. */
		public double apply(long debitID, long creditID, double amount) throws Exception {
			CashApplication cashApplication = pdCashApplication.getExistingCashApplication(debitID, creditID);
			if (cashApplication == null) {
				cashApplication = new CashApplication();
				cashApplication.setDebitARTransaction(new ARTransaction(debitID));
				cashApplication.setCreditARTransaction(new ARTransaction(creditID));
				cashApplication.setAmount(amount);
				pdCashApplication.create(cashApplication);
			} else {
				cashApplication.setAmount(cashApplication.getAmount() + amount);
				pdCashApplication.store(cashApplication);
			}
			return pdCashApplication.getExistingCashApplication(debitID, creditID).getAmount();
		}

		/** The resident's notes and lines to invoice in March, then again after its lines are marked invoiced. */
		public int[] residentNotes(long customerID, long clientID, long invoiceLineID) throws Exception {
			Date startDate = Date.valueOf("2026-03-01");
			Date endDate = Date.valueOf("2026-03-31");
			ArrayList notes = pdClientDeliveryNote.getNotInvoicedClientDelNotes(-1L, customerID, clientID, startDate, endDate, 1, false);
			ArrayList lines = pdClientDeliveryNoteLine.getNotInvoicedLines(-1L, customerID, clientID, startDate, endDate, false, 1);
			for (Object line : lines) {
				((ClientDeliveryNoteLine) line).setInvoiceLine(new InvoiceLine(invoiceLineID));
			}
			pdClientDeliveryNoteLine.setLinesToInvoiced(lines);
			return new int[] { notes.size(), lines.size(), pdClientDeliveryNoteLine.getNotInvoicedLines(-1L, customerID, clientID, startDate, endDate, false, 1).size() };
		}

		public Object[] onSite(long plpcID, Date date, long customerID) throws Exception {
			ArrayList<Date> weekEnds = new ArrayList<Date>();
			weekEnds.add(date);
			return new Object[] { pdOnSiteInventoryAdjustment.getOnSiteInvQuantityPerPLPC(plpcID, date),
					pdOnSiteInventoryAdjustment.getOSIAtoInvoicePerCostCenter(customerID, 5L, 6L, 7L, weekEnds) };
		}

		public Object[] activities(long customerID, long invoiceBUID) throws Exception {
			return new Object[] { pdCustomerActivities.getAllActivitiesInvoicedByBU(customerID, invoiceBUID, null, -1L, -1L),
					pdCustomerActivities.getMaxCutOffDate(customerID) };
		}
	}

	@BeforeAll
	static void startServerContextAndLogIn() throws Exception {
		Main.startLog(System.getProperty("java.io.tmpdir") + "/obvatia-test-logs");
		Main.createContext("jdbc:h2:mem:invoicesources;MODE=Oracle;DB_CLOSE_DELAY=-1;NON_KEYWORDS=VALUE", "sa", "");
		AppServer.startNestedSession(AppServer.getInstance().openSession());
		Main.getBean(ApplicationAccessMgr.class).login("admin", "admin");
	}

	@AfterAll
	static void endSession() {
		AppServer.endNestedSession();
	}

	@Test
	void aSaleInThePeriodIsOfferedToOneInvoiceOnly() throws Exception {
		InvoiceSources sources = Main.getBean(InvoiceSources.class);
		sources.insert("insert into GARMENTSALESHISTORY (GARMENTSALESHISTORY_ID, CUSTOMER_ID, PRODUCT_ID, SALESDATE, QUANTITY, SALESPRICE, AMOUNT) values (1, 70, 5, DATE '2026-03-10', 2, 12.5, 25)",
				"insert into GARMENTSALESHISTORY (GARMENTSALESHISTORY_ID, CUSTOMER_ID, PRODUCT_ID, SALESDATE, QUANTITY, SALESPRICE, AMOUNT) values (2, 70, 5, DATE '2026-04-02', 1, 12.5, 12.5)");

		ArrayList sales = sources.salesToInvoice(70L, Date.valueOf("2026-03-01"), Date.valueOf("2026-03-31"));
		assertEquals(1, sales.size());
		GarmentSalesHistory sale = (GarmentSalesHistory) sales.get(0);
		assertEquals(2, sale.getQuantity());
		assertEquals(25.0, sale.getAmount(), 0.0001);

		sources.invoiceSales(sales, 900L);
		assertEquals(0, sources.salesToInvoice(70L, Date.valueOf("2026-03-01"), Date.valueOf("2026-03-31")).size());
	}

	@Test
	void stockChargesAreSummedPerWeekAndProcessBusinessUnit() throws Exception {
		InvoiceSources sources = Main.getBean(InvoiceSources.class);
		sources.insert("insert into SQSTOCKCHARGE (SQSTOCKCHARGE_ID, CUSTOMER_ID, BUSINESSUNIT_ID, PROCESSBU_ID, CHARGEDATE, QUANTITY) values (1, 71, 1, 1, DATE '2026-03-02', 4)",
				"insert into SQSTOCKCHARGE (SQSTOCKCHARGE_ID, CUSTOMER_ID, BUSINESSUNIT_ID, PROCESSBU_ID, CHARGEDATE, QUANTITY) values (2, 71, 1, 1, DATE '2026-03-04', 6)",
				"insert into SQSTOCKCHARGE (SQSTOCKCHARGE_ID, CUSTOMER_ID, BUSINESSUNIT_ID, PROCESSBU_ID, CHARGEDATE, QUANTITY) values (3, 71, 1, 1, DATE '2026-03-10', 5)");

		Object[] charges = sources.stockCharges(71L, Date.valueOf("2026-03-01"), Date.valueOf("2026-03-31"));
		ArrayList lines = (ArrayList) charges[0];
		assertEquals(2, lines.size());
		assertEquals(10.0, (Double) ((Object[]) lines.get(0))[3], 0.0001);
		assertEquals(5.0, (Double) ((Object[]) lines.get(1))[3], 0.0001);
		assertEquals(15.0, (Double) ((Hashtable) charges[1]).get(1L), 0.0001);
		assertEquals(15.0, (Double) charges[2], 0.0001);
	}

	@Test
	void thePriceInForceIsTheLatestThatStartedOnOrBeforeTheDate() throws Exception {
		InvoiceSources sources = Main.getBean(InvoiceSources.class);
		sources.insert("insert into CUSTOMERSTOCKCHARGEPRICE (CUSTOMERSTOCKCHARGEPRICE_ID, CUSTOMER_ID, STARTDATE, PRICE) values (1, 72, DATE '2026-01-01', 0.40)",
				"insert into CUSTOMERSTOCKCHARGEPRICE (CUSTOMERSTOCKCHARGEPRICE_ID, CUSTOMER_ID, STARTDATE, PRICE) values (2, 72, DATE '2026-03-01', 0.45)");

		assertEquals(0.40, sources.stockChargePrice(72L, Date.valueOf("2026-02-28")), 0.0001);
		assertEquals(0.45, sources.stockChargePrice(72L, Date.valueOf("2026-03-01")), 0.0001);
		assertNull(sources.stockChargePrice(72L, Date.valueOf("2025-12-31")));
	}

	@Test
	void theActivitiesThatABusinessUnitInvoicesCarryTheirCutOffDates() throws Exception {
		InvoiceSources sources = Main.getBean(InvoiceSources.class);
		sources.insert("insert into CUSTOMERACTIVITIES (CUSTOMERACTIVITIES_ID, CUSTOMER_ID, ACTIVITY_ID, INVOICEBUSINESSUNIT_ID, CUTOFFDATE) values (1, 73, 1, 1, DATE '2026-02-28')",
				"insert into CUSTOMERACTIVITIES (CUSTOMERACTIVITIES_ID, CUSTOMER_ID, ACTIVITY_ID, INVOICEBUSINESSUNIT_ID, CUTOFFDATE) values (2, 73, 2, 2, DATE '2026-03-31')");

		Object[] activities = sources.activities(73L, 1L);
		ArrayList invoicedByBU = (ArrayList) activities[0];
		assertEquals(1, invoicedByBU.size());
		assertEquals(Date.valueOf("2026-02-28"), ((CustomerActivities) invoicedByBU.get(0)).getCutOffDate());
		assertEquals(Date.valueOf("2026-03-31"), activities[1]);
	}

	@Test
	void aDownPaymentIsChargedOnceAndCreditedByALaterInvoice() throws Exception {
		InvoiceSources sources = Main.getBean(InvoiceSources.class);
		sources.insert("insert into CUSTOMERDOWNPAYMENT (CUSTOMERDOWNPAYMENT_ID, CUSTOMER_ID, DOWNPAYMENTDATE, AMOUNT) values (1, 74, DATE '2026-03-01', 300)",
				"insert into INVOICELINE (INVOICELINE_ID, INVOICEHEADER_ID, BILLEDQTY, PRICE, AMOUNT) values (801, 800, 1, 300, 300)");

		Object[] charged = sources.chargeDownPayments(74L, Date.valueOf("2026-03-01"), 801L);
		assertEquals(true, ((CustomerDownPayment) ((ArrayList) charged[0]).get(0)).isAlreadyInvoiced());
		ArrayList<CustomerDownPaymentInvLine> toCredit = (ArrayList<CustomerDownPaymentInvLine>) charged[1];
		assertEquals(1, toCredit.size());
		assertEquals(300.0, toCredit.get(0).getInvoiceLine().getAmount(), 0.0001);

		assertEquals(0, sources.creditDownPayments(toCredit, 802L, 74L, Date.valueOf("2026-03-31")).size());
	}

	@Test
	void aSecondPaymentOnTheSameInvoiceAddsToItsCashApplication() throws Exception {
		InvoiceSources sources = Main.getBean(InvoiceSources.class);
		assertEquals(40.0, sources.apply(910L, 911L, 40.0), 0.0001);
		assertEquals(65.0, sources.apply(910L, 911L, 25.0), 0.0001);
	}

	@Test
	void aResidentsNoteLinesOfThePeriodAreInvoicedOnce() throws Exception {
		InvoiceSources sources = Main.getBean(InvoiceSources.class);
		sources.insert("insert into CLIENTDELIVERYNOTE (CLIENTDELIVERYNOTE_ID, NOTENUMBER, CUSTOMER_ID, CLIENT_ID, DELIVERYDATE, INVOICELEVEL) values (1, 5001, 75, 7, DATE '2026-03-12', 1)",
				"insert into CLIENTDELIVERYNOTE (CLIENTDELIVERYNOTE_ID, NOTENUMBER, CUSTOMER_ID, CLIENT_ID, DELIVERYDATE, INVOICELEVEL) values (2, 5002, 75, 7, DATE '2026-04-01', 1)",
				"insert into CLIENTDELIVERYNOTELINE (CLIENTDELIVERYNOTELINE_ID, CLIENTDELIVERYNOTE_ID, PRODUCT_ID, QTYCOUNTEDOUT) values (1, 1, 5, 3)",
				"insert into CLIENTDELIVERYNOTELINE (CLIENTDELIVERYNOTELINE_ID, CLIENTDELIVERYNOTE_ID, PRODUCT_ID, QTYCOUNTEDOUT) values (2, 2, 5, 4)");

		assertArrayEquals(new int[] { 1, 1, 0 }, sources.residentNotes(75L, 7L, 803L));
	}

	@Test
	void theQuantityOnSiteIsTheLatestCountOfEachDistributionPointSummed() throws Exception {
		InvoiceSources sources = Main.getBean(InvoiceSources.class);
		sources.insert("insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID) values (960, 76, 5, 6, 7)",
				"insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, COSTCENTER_ID) values (961, 1, 30)",
				"insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, COSTCENTER_ID) values (962, 1, 31)",
				"insert into PRODUCTLISTPERDISTRIBPOINT (PRODUCTLISTPERDISTRIBPOINT_ID, PRODUCTLISTPERCUSTOMER_ID, DISTRIBUTIONPOINT_ID) values (1, 960, 961)",
				"insert into PRODUCTLISTPERDISTRIBPOINT (PRODUCTLISTPERDISTRIBPOINT_ID, PRODUCTLISTPERCUSTOMER_ID, DISTRIBUTIONPOINT_ID) values (2, 960, 962)",
				"insert into ONSITEINVENTORYADJUSTMENT (ONSITEINVENTORYADJUSTMENT_ID, PRODUCTLISTPERDISTRIBPOINT_ID, INVENTORYDATE, QUANTITY) values (1, 1, DATE '2026-03-01', 20)",
				"insert into ONSITEINVENTORYADJUSTMENT (ONSITEINVENTORYADJUSTMENT_ID, PRODUCTLISTPERDISTRIBPOINT_ID, INVENTORYDATE, QUANTITY) values (2, 1, DATE '2026-03-08', 18)",
				"insert into ONSITEINVENTORYADJUSTMENT (ONSITEINVENTORYADJUSTMENT_ID, PRODUCTLISTPERDISTRIBPOINT_ID, INVENTORYDATE, QUANTITY) values (3, 2, DATE '2026-03-02', 7)",
				"insert into ONSITEINVENTORYADJUSTMENT (ONSITEINVENTORYADJUSTMENT_ID, PRODUCTLISTPERDISTRIBPOINT_ID, INVENTORYDATE, QUANTITY) values (4, 2, DATE '2026-03-20', 9)");

		Object[] onSite = sources.onSite(960L, Date.valueOf("2026-03-10"), 76L);
		assertEquals(25, onSite[0]);
		ArrayList perCostCenter = (ArrayList) onSite[1];
		assertEquals(2, perCostCenter.size());
		assertEquals(18, ((Object[]) perCostCenter.get(0))[2]);
		assertEquals(7, ((Object[]) perCostCenter.get(1))[2]);
	}
}
