package obvatia.swing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Window;
import java.util.prefs.Preferences;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import obvatia.forms.ScreenServer;
import obvatia.forms.customer.JABSContractSearchField;
import obvatia.forms.plant.JABSEmployeeSearchField;

/**
 * A column width changed in a search dialog is kept (java.util.prefs, written through the XML parser on
 * the class path) and is there when the field's dialog opens again; the employee field's dialog, which
 * lays out its grid with the dialog's saved layout at hand, opens.
 */
class JABSSearchDialogTest {

	@Test
	void aChangedColumnWidthIsThereWhenTheDialogOpensAgain() throws Exception {
		ScreenServer.start();
		JABSSearchDialog first = open(new JABSContractSearchField());
		SwingUtilities.invokeAndWait(() -> {
			first.deleteSavedGridInfo();
			first.searchField.tblSearchResults.getColumnModel().getColumn(0).setWidth(177);
			first.close_Dialog(-1);
		});
		Preferences.userNodeForPackage(JABSSearchDialog.class).flush();

		JABSSearchDialog again = open(new JABSContractSearchField());
		SwingUtilities.invokeAndWait(() -> {
			assertEquals(177, again.searchField.tblSearchResults.getColumnModel().getColumn(0).getWidth());
			again.close_Dialog(-1);
		});
		JABSSearchDialog employees = open(new JABSEmployeeSearchField("Contract"));
		SwingUtilities.invokeAndWait(() -> employees.close_Dialog(-1));
	}

	private static JABSSearchDialog open(JABSSearchField field) throws Exception {
		SwingUtilities.invokeLater(field::openSearchDialog);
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
