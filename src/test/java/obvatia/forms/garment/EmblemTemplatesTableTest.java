/*
 * Drives the emblem template grid and its data entry dialog on the Swing event thread against the
 * shared screen-test server, after one customer, one template and one template line are inserted
 * directly. Search field, grid refresh, dialog and save are called in the order a user would reach
 * them, and the saved template is then read back through the garment manager.
 */
package obvatia.forms.garment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.bl.customer.Customer;
import obvatia.bl.garment.EmblemTemplate;
import obvatia.forms.ScreenServer;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JDataEntryDialog;

/**
 * The emblem templates grid shows the templates of the customer chosen in its search field; a template opens in
 * JEmblemTemplate with its lines, and a changed description is stored and read back from the server.
 */
class EmblemTemplatesTableTest {

	@BeforeAll
	static void startServerAndRows() throws Exception {
		ScreenServer.start();
		// Customer number 89201 is the number the test later loads the customer by for the search
		// field.
		ScreenServer.execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID) values (8921, 89201, 'Harbour crew', 1)",
				"insert into EMBLEMTEMPLATE (EMBLEMTEMPLATE_ID, CODE, CUSTOMER_ID, DESCRIPTION) values (8921, 'CREW', 8921, 'Crew')",
				"insert into EMBLEMTEMPLATELINE (EMBLEMTEMPLATELINE_ID, EMBLEMTEMPLATE_ID, CUSTOMER_ID, DESCRIPTION, QTYPERGARMENT) values (8921, 8921, 8921, 'Back print', 1)");
	}

	@Test
	void storesAChangedTemplateOfTheChosenCustomer() throws Exception {
		boolean[] saved = new boolean[1];
		SwingUtilities.invokeAndWait(() -> {
			// Checked exceptions are wrapped because the Runnable cannot throw them; invokeAndWait
			// then fails the test with the wrapped cause.
			try {
				EmblemTemplatesTable grid = new EmblemTemplatesTable();
				// no customer chosen yet: a refresh shows no templates
				assertEquals(0, grid.getCollection(null).size());
				Customer customer = ProxyAppServer.getInstance().getCustomerMgr().loadCustForSearchField(89201, false);
				// Acts as if the customer search dialog closed on this customer, which fills the
				// grid with its single template.
				grid.srfCustomer.searchDialogClosed(customer);
				assertEquals(1, grid.getTableModel().getRowCount());
				assertEquals("CREW", grid.getTableModel().getValueAt(0, 0));
				assertEquals("Code", grid.getTable().getColumnModel().getColumn(0).getHeaderValue());
				JDataEntryDialog dialog = (JDataEntryDialog) grid.createDataEntryDialog();
				// The dialog is put in modify mode, and its form then loads template 8921 with its
				// one line.
				dialog.setMode(JABSPresentationObjectGeneric.MODE_MODIFY);
				JEmblemTemplate form = (JEmblemTemplate) dialog.getPresentationObject();
				form.actionLoad(8921);
				assertEquals("Back print", form.linesTable.getTableModel().getValueAt(0, 0));
				form.txtDescription.setText("Crew emblems");
				// The save result is checked after the event-thread task, on the test thread.
				saved[0] = form.actionSave();
				dialog.dispose();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		assertTrue(saved[0]);
		EmblemTemplate template = ProxyAppServer.getInstance().getGarmentMgr().getEmblemTemplate(8921);
		assertEquals("Crew emblems", template.getDescription());
		// The read-back still carries the customer and the one inserted line.
		assertEquals("Harbour crew", template.getCustomer().getName());
		assertEquals(1, template.getAllEmblems().size());
	}
}
