/*
 * Checks the settlement step that turns cash collected at a stop into AR shadow records. The
 * helper settle creates a debit AR transaction and stores route payments as apply-payment route
 * transactions. It then calls createPaymentTransForArTransShadow, all in one transaction. Each
 * test then reads the shadows back through HelperMgr.genericGetAll. The credit shadow is found by
 * the invoice's debtor ID as BILLTOCUSTOMER_LINK_ID. Its cash applications are found by that
 * shadow's ID. The two tests use different debtor, invoice and route control IDs, so their shadows
 * do not mix within the one session.
 */
package obvatia.bl.billing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Date;
import java.util.ArrayList;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.HelperMgr;
import obvatia.bl.Main;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.Debtor;
import obvatia.bl.delivery.Route;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dal.billing.IPDARTransaction;
import obvatia.dal.billing.IPDRouteTransaction;
import obvatia.dal.billing.PDRouteTransaction;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * The cash a driver collected at a stop goes into the AR shadow tables, with the payments
 * applied on the route to AR transactions that exist.
 */
class ProcessPaymentTransForArTransShadowTest {

	/** The settlement step of the invoice, in one transaction as the settlement's completion runs it. */
	private static long settle(InvoiceHeader invoice) throws Exception {
		return TestServer.inTransaction("BillingMgr", () -> {
			ARTransaction debit = new ARTransaction();
			debit.setDebitCredit("D");
			debit.setAmount(80);
			long debitID = Main.getBean(IPDARTransaction.class).create(debit);
			// A route payment of 30 applied to the debit just created.
			applyPayment(invoice, debitID, 30);
			applyPayment(invoice, 999999L, 40); // names no AR transaction: not applied
			// Passes the debit's ID and the invoice, whose route control and stop are the ones the
			// route payments were recorded on.
			Main.getBean(ProcessPaymentTransForArTransShadow.class).createPaymentTransForArTransShadow(null, false, debitID,
					new CustomerLink(), new CustomerLink(), new ARTransactionType(), 5L, invoice.getRouteControl(), null,
					new ARTransactionShadow(), invoice);
			return debitID;
		});
	}

	private static void applyPayment(InvoiceHeader invoice, long arTransactionID, double amount) throws ServerArchipelException {
		// A route payment is a route transaction of APPLY_PAYMENT_TYPE on the invoice's route
		// control and stop. numberValue1 carries the AR transaction it names and doubleValue1 its
		// amount.
		RouteTransaction rt = new RouteTransaction();
		rt.setRouteControl(invoice.getRouteControl());
		rt.setStop(invoice.getStop());
		rt.setRouteTransactionType(new RouteTransactionType(PDRouteTransaction.APPLY_PAYMENT_TYPE));
		rt.setNumberValue1(arTransactionID);
		rt.setDoubleValue1(amount);
		Main.getBean(IPDRouteTransaction.class).create(rt);
	}

	@BeforeAll
	static void startServerContextAndLogIn() throws Exception {
		TestServer.openSession("settlement");
	}

	@AfterAll
	static void endSession() {
		TestServer.endSession();
	}

	@Test
	void collectedCashBecomesACreditShadowAppliedToTheInvoiceAndToTheRoutePayments() throws Exception {
		RouteControl routeControl = new RouteControl(3L);
		routeControl.setRoute(new Route(4L));
		routeControl.setDrivingDate(Date.valueOf("2024-05-06"));
		InvoiceHeader invoice = new InvoiceHeader(10L);
		invoice.setInvoiceBusinessUnit(new BusinessUnit(1L));
		invoice.setDebtor(new Debtor(21L));
		invoice.setCustomer(new Customer(22L));
		invoice.setCurrency(new Currency(1L));
		invoice.setRouteControl(routeControl);
		invoice.setStop(new Stop(6L));
		// 100 collected against 80 to pay; the shadow takes the full 100 collected.
		invoice.setCashCollected(100);
		invoice.setPayThisAmount(80);

		long debitID = settle(invoice);

		HelperMgr mgr = Main.getBean(HelperMgr.class);
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("BILLTOCUSTOMER_LINK_ID", SelectionCriteria.EQUAL, Long.valueOf(21L), SelectionCriteria.AND);
		ArrayList<ARTransactionShadow> shadows = mgr.genericGetAll(sc, ARTransactionShadow.class);
		// Exactly one credit shadow for the debtor: the 100 collected, remit identification
		// "Settlement", payment type 0.
		assertEquals(1, shadows.size());
		assertEquals(100.0, shadows.get(0).getAmount());
		assertEquals("Settlement", shadows.get(0).getRemitIdentification());
		assertEquals(0, shadows.get(0).getPaymentType());
		assertEquals(4L, shadows.get(0).getRoute().getID());

		sc = new SelectionCriteria();
		sc.addCondition("CREDITARTRANSACTIONSHADOW_ID", SelectionCriteria.EQUAL, Long.valueOf(shadows.get(0).getID()), SelectionCriteria.AND);
		ArrayList<CashApplicationShadow> applied = mgr.genericGetAll(sc, CashApplicationShadow.class);
		// Two applications: the invoice's 80 and the route payment of 30. The 40 that names AR
		// transaction 999999 is not among them.
		assertEquals(2, applied.size());
		// the lower of what was to pay (80) and what was collected (100), then the route payment
		assertEquals(80.0, applied.get(0).getAmount());
		assertEquals(30.0, applied.get(1).getAmount());
		// The first application is made against the debit created in settle.
		assertEquals(debitID, applied.get(0).getDebitARTransaction().getID());
	}

	@Test
	void aRoutePaymentIsAppliedToTheARTransactionItNames() throws Exception {
		// Route control 13, invoice 11 and debtor 31 keep this test's rows apart from the first
		// test's.
		RouteControl routeControl = new RouteControl(13L);
		routeControl.setRoute(new Route(4L));
		routeControl.setDrivingDate(Date.valueOf("2024-05-13"));
		InvoiceHeader invoice = new InvoiceHeader(11L);
		invoice.setInvoiceBusinessUnit(new BusinessUnit(1L));
		invoice.setDebtor(new Debtor(31L));
		invoice.setCustomer(new Customer(32L));
		invoice.setCurrency(new Currency(1L));
		invoice.setRouteControl(routeControl);
		invoice.setStop(new Stop(16L));
		invoice.setCashCollected(100);
		invoice.setPayThisAmount(60);

		// the driver took 40 for an older invoice of the customer as well
		long olderID = TestServer.inTransaction("BillingMgr", () -> {
			ARTransaction older = new ARTransaction();
			older.setDebitCredit("D");
			older.setAmount(40);
			long id = Main.getBean(IPDARTransaction.class).create(older);
			ARTransaction debit = new ARTransaction();
			debit.setDebitCredit("D");
			debit.setAmount(60);
			long debitID = Main.getBean(IPDARTransaction.class).create(debit);
			applyPayment(invoice, id, 40);
			Main.getBean(ProcessPaymentTransForArTransShadow.class).createPaymentTransForArTransShadow(null, false, debitID,
					new CustomerLink(), new CustomerLink(), new ARTransactionType(), 5L, invoice.getRouteControl(), null,
					new ARTransactionShadow(), invoice);
			return id;
		});

		HelperMgr mgr = Main.getBean(HelperMgr.class);
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("BILLTOCUSTOMER_LINK_ID", SelectionCriteria.EQUAL, Long.valueOf(31L), SelectionCriteria.AND);
		// The first shadow of debtor 31 is the credit shadow this settlement created.
		ARTransactionShadow shadow = (ARTransactionShadow) mgr.genericGetAll(sc, ARTransactionShadow.class).get(0);
		sc = new SelectionCriteria();
		sc.addCondition("CREDITARTRANSACTIONSHADOW_ID", SelectionCriteria.EQUAL, Long.valueOf(shadow.getID()), SelectionCriteria.AND);
		ArrayList<CashApplicationShadow> applied = mgr.genericGetAll(sc, CashApplicationShadow.class);
		// The first application covers the invoice; the second is the 40 route payment.
		assertEquals(2, applied.size());
		assertEquals(40.0, applied.get(1).getAmount());
		// The route payment is applied to the AR transaction it named, not to the invoice's debit.
		assertEquals(olderID, applied.get(1).getDebitARTransaction().getID());
	}
}
