/*
 * Tests of the form that links a customer to a contract for a period. Each test seeds a customer
 * and a contract, then fills the form's contract field and its start and end date fields, found by
 * their label text. It then either calls actionOk on a worker thread or types the contract code
 * with posted key events. The stored CONTRACTCUSTOMER rows are then checked, polling where the
 * link is expected. formWithContract builds the form on the event thread and sets the contract
 * object directly, without a search.
 */
package obvatia.forms.customer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.sql.Date;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.swing.SwingUtilities;

import obvatia.TestServer;
import obvatia.bl.contract.Contract;
import obvatia.bl.customer.Customer;
import obvatia.forms.ScreenServer;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSDateField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import org.junit.jupiter.api.Test;

/**
 * A contract added to a customer from the customer's screen (AddContractToCustomerForm, as JCustomer opens it): a
 * customer without an inactive date is active with an open end, so a period within the contract is taken and the
 * customer is linked to the contract for it. Its contract search offers the contracts under the customer's master
 * agreements.
 */
class AddContractToCustomerFormTest {

	@Test
	void aCustomerWithoutAnInactiveDateIsLinkedToTheContract() throws Exception {
		ScreenServer.start();
		// Contract 7350 sits under the customer's master agreement. Contract 7351 has the same
		// description but no master agreement, so only 7350 should be found.
		ScreenServer.execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME) values (7350, 7350, 'Open-ended customer')",
				"insert into CONTRACT (CONTRACT_ID, CODE, DESCRIPTION, CATEGORY, CONTRACTTYPE_ID, STARTDATE, ENDDATE) "
						+ "values (7350, 'C7350', 'Linen hire', 2, 1, DATE '2026-01-01', DATE '2027-12-31')",
				"insert into MASTERAGREEMENT (MASTERAGREEMENT_ID, CODE, CUSTOMER_ID) values (7350, 'MA7350', 7350)",
				"update CONTRACT set MASTERAGREEMENT_ID = 7350 where CONTRACT_ID = 7350",
				"insert into CONTRACT (CONTRACT_ID, CODE, DESCRIPTION, CATEGORY, CONTRACTTYPE_ID, STARTDATE, ENDDATE) "
						+ "values (7351, 'C7351', 'Linen hire', 2, 1, DATE '2026-01-01', DATE '2027-12-31')");
		// The period lies inside the contract's validity, and the customer row has no inactive
		// date.
		AddContractToCustomerForm form = formWithContract(7350, 7350, "2026-03-01", "2026-12-31");
		// the contract search offers the contracts under the customer's master agreements
		SelectionCriteria sc = ScreenServer.labelled(form, "Contract", JABSContractSearchField.class).createSelectionCriteriaFromFilters();
		sc.addCondition("description", SelectionCriteria.EQUAL, "Linen hire", SelectionCriteria.AND);
		List<?> found = ProxyAppServer.getInstance().getContractMgr().getAllContractsForSearchField(null, sc);
		assertEquals(List.of("C7350"), found.stream().map(c -> ((Contract) c).getCode()).collect(Collectors.toList()));
		// a refusal shows its message and waits: it would not return
		Future<Boolean> ok = Executors.newSingleThreadExecutor().submit(() -> form.actionOk());
		assertTrue(ok.get(20, TimeUnit.SECONDS));
		long end = System.currentTimeMillis() + 20000;
		// Polls until exactly one link row exists for this contract and customer, failing after 20
		// seconds.
		while (!"1".equals(TestServer.value("select count(*) from CONTRACTCUSTOMER where CONTRACT_ID = 7350 and CUSTOMER_LINK_ID = 7350")))
			assertTrue(System.currentTimeMillis() < end, "the customer was not linked to the contract");
		// The link starts on the start date entered in the form, not on the contract's start.
		// to_char gives yyyy-mm-dd text for the comparison.
		assertEquals("2026-03-01", TestServer.value("select to_char(STARTDATE, 'YYYY-MM-DD') from CONTRACTCUSTOMER where CONTRACT_ID = 7350"));
	}

	/** Enter after a contract's code typed in the field looks the contract up before it presses OK: the customer is linked to it at once. */
	@Test
	void enterAfterATypedContractCodeLinksTheCustomerToThatContract() throws Exception {
		ScreenServer.start();
		ScreenServer.execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME) values (96011, 96011, 'Quay kitchen')",
				"insert into CONTRACT (CONTRACT_ID, CODE, DESCRIPTION, CATEGORY, CONTRACTTYPE_ID, STARTDATE, ENDDATE) "
						+ "values (96011, 'C96011', 'Towel hire', 2, 1, DATE '2026-01-01', DATE '2027-12-31')");
		// The customer is loaded on the test thread before the form is built on the event thread.
		Customer customer = (Customer) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(96011, Customer.class);
		AddContractToCustomerForm[] form = new AddContractToCustomerForm[1];
		SwingUtilities.invokeAndWait(() -> {
			form[0] = new AddContractToCustomerForm(null, customer);
			ScreenServer.labelled(form[0], "Start date", JABSDateField.class).setDate(Date.valueOf("2026-03-01"));
			ScreenServer.labelled(form[0], "End date", JABSDateField.class).setDate(Date.valueOf("2026-12-31"));
		});
		// Shown with invokeLater so the test thread is not held if showing the form blocks.
		SwingUtilities.invokeLater(() -> form[0].setVisible(true));
		// Key events go to the search field's editor component, which is what receives typing.
		Component code = ScreenServer.labelled(form[0], "Contract", JABSContractSearchField.class).getEditor().getEditorComponent();
		// Asks for focus again every 100 ms until the editor owns it or 10 seconds pass.
		for (long end = System.currentTimeMillis() + 10000; !code.isFocusOwner() && System.currentTimeMillis() < end; Thread.sleep(100))
			SwingUtilities.invokeLater(code::requestFocus);
		EventQueue queue = Toolkit.getDefaultToolkit().getSystemEventQueue();
		// Each character is posted as a KEY_TYPED event on the system event queue with the editor
		// as its source, as typing would produce.
		for (char key : "C96011".toCharArray())
			queue.postEvent(new KeyEvent(code, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, key));
		// Only a KEY_PRESSED for Enter is posted. It makes the field look up the typed code before
		// the form goes on to OK.
		queue.postEvent(new KeyEvent(code, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n'));
		long end = System.currentTimeMillis() + 20000;
		while (!"1".equals(TestServer.value("select count(*) from CONTRACTCUSTOMER where CONTRACT_ID = 96011 and CUSTOMER_LINK_ID = 96011")))
			assertTrue(System.currentTimeMillis() < end, "the customer was not linked to the contract (\"Choose a contract.\" came first)");
	}

	/** A period that ends before it starts, both days within the contract, is refused with the end date's message: the customer is not linked. */
	@Test
	void aPeriodThatEndsBeforeItStartsIsRefused() throws Exception {
		ScreenServer.start();
		ScreenServer.execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME) values (96021, 96021, 'Canal bakery')",
				"insert into CONTRACT (CONTRACT_ID, CODE, DESCRIPTION, CATEGORY, CONTRACTTYPE_ID, STARTDATE, ENDDATE) "
						+ "values (96021, 'C96021', 'Apron hire', 2, 1, DATE '2026-01-01', DATE '2027-12-31')");
		// The start is later than the end, and both days fall within the contract.
		AddContractToCustomerForm form = formWithContract(96021, 96021, "2026-12-01", "2026-03-01");
		Future<Boolean> ok = Executors.newSingleThreadExecutor().submit(() -> form.actionOk());
		// ScreenServer.shownMessage returns the text of the message the form shows. It must be the
		// end-date message.
		assertEquals(ABSResourceBundle.getBundle("ContractCustomerAdd_Res").getString("msgEndDate"), ScreenServer.shownMessage());
		// After the message, actionOk answers false.
		assertFalse(ok.get(20, TimeUnit.SECONDS));
		// No link row exists for the contract after the refusal.
		assertEquals("0", TestServer.value("select count(*) from CONTRACTCUSTOMER where CONTRACT_ID = 96021"));
	}

	/** The form that adds a contract to the customer, with the contract chosen and the period's days entered. */
	private static AddContractToCustomerForm formWithContract(long customerID, long contractID, String start, String end) throws Exception {
		Customer customer = (Customer) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(customerID, Customer.class);
		AddContractToCustomerForm[] form = new AddContractToCustomerForm[1];
		SwingUtilities.invokeAndWait(() -> {
			form[0] = new AddContractToCustomerForm(null, customer);
			try {
				// Sets the loaded contract on the field directly, skipping the search dialog.
				ScreenServer.labelled(form[0], "Contract", JABSContractSearchField.class)
						.setPersistentObject(ProxyAppServer.getInstance().getContractMgr().genericLoad(contractID, Contract.class));
			} catch (Exception e) {
				// The Runnable cannot throw the checked exception from genericLoad, so it is
				// wrapped.
				throw new IllegalStateException(e);
			}
			// The date fields are found by their label text and filled as yyyy-mm-dd values.
			ScreenServer.labelled(form[0], "Start date", JABSDateField.class).setDate(Date.valueOf(start));
			ScreenServer.labelled(form[0], "End date", JABSDateField.class).setDate(Date.valueOf(end));
		});
		return form[0];
	}
}
