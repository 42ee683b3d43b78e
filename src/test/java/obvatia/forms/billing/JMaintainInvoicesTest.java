/*
 * Builds JMaintainInvoices directly on the event thread, sets its show-from date and picks route
 * 9701, then reads what the invoices table and the invoice lines model hold. Three headers hang on
 * the route's control: 9701 with STATUS_ID 3, 9702 with STATUS_ID 2, and 9703 dated before the
 * show-from date. Exactly one row must remain, carrying 9701's bill-to name, and its single line
 * must load once it is selected.
 */
package obvatia.forms.billing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Date;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import obvatia.dto.DTOCode;
import obvatia.forms.ScreenServer;

/**
 * The invoice maintenance lists the printed (status 2) invoices of the route chosen from the date entered on, not
 * those of an earlier date or another status, and shows the lines of the invoice selected.
 */
class JMaintainInvoicesTest {

	@Test
	void showsTheRoutesPrintedInvoicesWithTheirLines() throws Exception {
		ScreenServer.start();
		ScreenServer.execute("insert into ROUTE (ROUTE_ID, ROUTENUMBER, DESCRIPTION) values (9701, 97, 'Harbour')",
				"insert into ROUTECONTROL (ROUTECONTROL_ID, ROUTE_ID, DRIVINGDATE) values (9701, 9701, date '2026-03-04')",
				"insert into INVOICEHEADER (INVOICEHEADER_ID, INVOICENUMBER, INVOICEDATE, DOCUMENTTYPE, STATUS_ID, BILLTOCUSTOMERNUMBER, BILLTOCUSTOMERNAME,"
						+ " PREBILLAMOUNT, ROUTECONTROL_ID, PAYTHISAMOUNT, CASHCOLLECTED) values (9701, 97011, date '2026-03-04', 1, 3, 97001, 'Harbour inn', 60, 9701, 60, 60)",
				"insert into INVOICEHEADER (INVOICEHEADER_ID, INVOICENUMBER, INVOICEDATE, DOCUMENTTYPE, STATUS_ID, ROUTECONTROL_ID)"
						+ " values (9702, 97012, date '2026-03-04', 1, 2, 9701)",
				"insert into INVOICEHEADER (INVOICEHEADER_ID, INVOICENUMBER, INVOICEDATE, DOCUMENTTYPE, STATUS_ID, ROUTECONTROL_ID)"
						+ " values (9703, 97013, date '2026-02-01', 1, 3, 9701)",
				"insert into INVOICELINE (INVOICELINE_ID, INVOICEHEADER_ID, LINENUMBER, LINEKIND, CODE, DESCRIPTION, AMOUNT)"
						+ " values (9701, 9701, 1, 'V', 'FUEL', 'Fuel surcharge', 60)");

		Object[] shown = new Object[5];
		SwingUtilities.invokeAndWait(() -> {
			JMaintainInvoices maintainInvoices = new JMaintainInvoices();
			maintainInvoices.dfShowFrom.setDate(Date.valueOf("2026-03-01"));
			// The route is found by its ID among the combo items, not by position, because the
			// combo holds every route the server returns.
			for (int i = 0; i < maintainInvoices.cmbRoute.getItemCount(); i++)
				if (maintainInvoices.cmbRoute.getItemAt(i).getID() == 9701)
					maintainInvoices.cmbRoute.setSelectedIndex(i);
			shown[0] = ((DTOCode) maintainInvoices.cmbRoute.getSelectedItem()).getStringValue();
			shown[1] = Integer.valueOf(maintainInvoices.invoicesTable.getTableModel().getRowCount());
			// Column 28 is expected to hold the bill-to customer name, and with one row left it
			// must be the name of invoice 9701.
			shown[2] = maintainInvoices.invoicesTable.getTableModel().getValueAt(0, 28);
			maintainInvoices.invoicesTable.getTable().setRowSelectionInterval(0, 0);
			// The lines are loaded by an explicit call after the first row is selected. The only
			// line is the FUEL line, whose description is expected in column 2.
			maintainInvoices.showLinesOfSelectedInvoice();
			shown[3] = Integer.valueOf(maintainInvoices.invoiceLineTableModel.getRowCount());
			shown[4] = maintainInvoices.invoiceLineTableModel.getValueAt(0, 2);
		});
		// The selected item's string value joins the route number and description with a space.
		assertEquals("97 Harbour", shown[0]);
		assertEquals(1, shown[1]);
		assertEquals("Harbour inn", shown[2]);
		assertEquals(1, shown[3]);
		assertEquals("Fuel surcharge", shown[4]);
	}
}
