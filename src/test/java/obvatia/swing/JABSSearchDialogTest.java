/*
 * Opens search dialogs, changes a grid column width and checks the width when the dialog opens
 * again. Every Swing access runs on the event thread. open queues the opening and then polls
 * Window.getWindows for the dialog that belongs to the given field. Preferences are flushed before
 * a reopen.
 */
package obvatia.swing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Window;
import java.util.prefs.Preferences;

import javax.swing.SwingUtilities;
import javax.swing.table.TableColumnModel;

import org.junit.jupiter.api.Test;

import obvatia.forms.ScreenServer;
import obvatia.forms.customer.JABSContractSearchField;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.plant.JABSEmployeeSearchField;

/**
 * A column width changed in a search dialog is kept (java.util.prefs, written through the XML parser on
 * the class path) and is there when the field's dialog opens again; the employee field's dialog, which
 * lays out its grid with the dialog's saved layout at hand, opens. The contract search and the customer search each
 * keep their own layout, whichever was closed last.
 */
class JABSSearchDialogTest {

	@Test
	void aChangedColumnWidthIsThereWhenTheDialogOpensAgain() throws Exception {
		ScreenServer.start();
		JABSSearchDialog first = open(new JABSContractSearchField());
		SwingUtilities.invokeAndWait(() -> {
			// Clearing the saved grid first means the width read later was stored by this test,
			// not left over from an earlier run.
			first.deleteSavedGridInfo();
			first.searchField.tblSearchResults.getColumnModel().getColumn(0).setWidth(177);
			// The layout is stored when the dialog closes, so the close must follow the width
			// change.
			first.close_Dialog(-1);
		});
		// flush writes the package's preferences node out before the dialog opens again.
		Preferences.userNodeForPackage(JABSSearchDialog.class).flush();

		JABSSearchDialog again = open(new JABSContractSearchField());
		SwingUtilities.invokeAndWait(() -> {
			assertEquals(177, again.searchField.tblSearchResults.getColumnModel().getColumn(0).getWidth());
			again.close_Dialog(-1);
		});
		// The employee dialog is only checked to open: open throws an AssertionError when it does
		// not.
		JABSSearchDialog employees = open(new JABSEmployeeSearchField("Contract"));
		SwingUtilities.invokeAndWait(() -> employees.close_Dialog(-1));
	}

	@Test
	void theContractAndTheCustomerSearchEachKeepTheirOwnLayout() throws Exception {
		ScreenServer.start();
		JABSSearchDialog contracts = open(new JABSContractSearchField());
		SwingUtilities.invokeAndWait(() -> {
			contracts.deleteSavedGridInfo();
			contracts.searchField.tblSearchResults.getColumnModel().getColumn(0).setWidth(166);
			contracts.close_Dialog(-1);
		});
		JABSSearchDialog customers = open(new JABSCustomerSearchField());
		SwingUtilities.invokeAndWait(() -> {
			customers.searchField.tblSearchResults.getColumnModel().getColumn(0).setWidth(133);
			customers.close_Dialog(-1);
		});
		Preferences.userNodeForPackage(JABSSearchDialog.class).flush();

		// Each search reopens with its own width and column count, though the customer dialog was
		// closed last.
		assertEquals("4 columns, the first 166 wide", layout(open(new JABSContractSearchField())));
		assertEquals("2 columns, the first 133 wide", layout(open(new JABSCustomerSearchField())));
	}

	/** The columns of the dialog's grid; the dialog is closed. */
	private static String layout(JABSSearchDialog dialog) throws Exception {
		// A one-element array carries the text out of the lambda.
		String[] shown = new String[1];
		SwingUtilities.invokeAndWait(() -> {
			TableColumnModel columns = dialog.searchField.tblSearchResults.getColumnModel();
			shown[0] = columns.getColumnCount() + " columns, the first " + columns.getColumn(0).getWidth() + " wide";
			dialog.close_Dialog(-1);
		});
		return shown[0];
	}

	private static JABSSearchDialog open(JABSSearchField field) throws Exception {
		// invokeLater does not wait for the opening, so this thread returns at once and can look
		// for the window.
		SwingUtilities.invokeLater(field::openSearchDialog);
		// Checks every 100 ms, 100 times (about 10 s). A match must be showing and hold this very
		// field, so open dialogs of other fields are skipped.
		for (int i = 0; i < 100; i++) {
			Thread.sleep(100);
			for (Window window : Window.getWindows()) {
				if (window instanceof JABSSearchDialog && window.isShowing()
						&& ((JABSSearchDialog) window).searchField == field) {
					return (JABSSearchDialog) window;
				}
			}
		}
		throw new AssertionError(field.getClass().getSimpleName() + "'s search dialog did not open");
	}
}
