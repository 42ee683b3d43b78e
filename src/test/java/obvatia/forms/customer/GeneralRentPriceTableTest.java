/*
 * Drives the price list screens on the screen tests' server. Rows for two products, a rent price
 * list and one price line are inserted first. The list grid is then shown in a frame and the list
 * opened for change, and the price grid inside the opened dialog is read. That grid's line dialog
 * changes the existing line and adds one for the other product. Swing work runs on the event
 * thread through invokeAndWait, with arrays carrying results out of the lambdas, and the asserts
 * on them and on the database run after the event thread has finished.
 */
package obvatia.forms.customer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.PersistentObject;
import obvatia.dal.TransactionManager;
import obvatia.forms.ScreenServer;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.ABSPOTableModel;

/**
 * A general rent price list opened from the grid of price lists (the menu's) against the screen tests'
 * server shows its price lines in the rent price grid; a price changed in the grid's line dialog, and a
 * line entered there, are stored through the contract manager.
 */
class GeneralRentPriceTableTest {

	@Test
	void showsTheLinesAndStoresAChangedPrice() throws Exception {
		ScreenServer.start();
		ScreenServer.execute("insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE) values (710, 'COAT', 1)",
				"insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE) values (711, 'APRON', 1)",
				"insert into GENERALPRICELIST (GENERALPRICELIST_ID, CODE, DESCRIPTION, PRICETYPE, ACTIVE) values (710, 'RENT710', 'Rent coats', 2, 'Y')",
				"insert into GENERALRENTPRICE (GENERALRENTPRICE_ID, GENERALPRICELIST_ID, PRODUCT_ID, STARTDATE, PRICE, TYPEOFRENT)"
						+ " values (710, 710, 710, DATE '2026-01-01', 1.25, 1)");

		GeneralPriceListsTable[] lists = new GeneralPriceListsTable[1];
		JFrame[] frame = new JFrame[1];
		SwingUtilities.invokeAndWait(() -> {
			frame[0] = new JFrame();
			lists[0] = new GeneralPriceListsTable();
			frame[0].add(lists[0]);
			frame[0].pack();
			frame[0].setVisible(true);
			// The grid's rows may be ordered differently from its model, so the model row of list
			// 710 is turned into a view row before it is selected.
			int row = lists[0].getTable().convertModelRowToViewRow(((ABSPOTableModel) lists[0].getTableModel()).getRowForID(710));
			lists[0].getTable().setRowSelectionInterval(row, row);
		});
		// Posted with invokeLater and not run inside invokeAndWait, because the modify action
		// opens a modal dialog that would hold the event thread until closed; shownDialog then
		// hands over the JGenericPriceList dialog once it is up.
		SwingUtilities.invokeLater(lists[0]::actionModify);
		JDataEntryDialog listDialog = ScreenServer.shownDialog(JGenericPriceList.class);
		Object[] shown = new Object[3];
		SwingUtilities.invokeAndWait(() -> {
			try {
				JGenericPriceList priceList = (JGenericPriceList) listDialog.getPresentationObject();
				GeneralPriceTable grid = priceList.getPriceTable();
				shown[0] = grid.getClass();
				shown[1] = Integer.valueOf(grid.getTableModel().getRowCount());
				shown[2] = grid.getTableModel().getValueAt(0, 0);
				JDataEntryDialog dialog = (JDataEntryDialog) ((GeneralRentPriceTable) grid).createDataEntryDialog();
				GeneralPriceTable.JGeneralPrice line = (GeneralPriceTable.JGeneralPrice) dialog.getPresentationObject();
				line.setParentPresentationObject(priceList);
				line.setMode(JABSPresentationObjectGeneric.MODE_MODIFY);
				line.setCurrentObject((PersistentObject) grid.getTableModel().getObjectAt(0));
				line.txtPrice.setValue(1.75);
				assertTrue(line.actionSave());
				// a line entered for another product
				line.setMode(JABSPresentationObjectGeneric.MODE_ADD);
				line.actionNew();
				line.cmbProduct.setSelectedItemByID(711);
				line.dtStartDate.setDate(Date.valueOf("2026-02-01"));
				line.txtPrice.setValue(2.5);
				assertTrue(line.actionSave());
				dialog.dispose();
				frame[0].dispose();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		assertEquals(GeneralRentPriceTable.class, shown[0]);
		assertEquals(1, shown[1]);
		assertEquals("COAT", shown[2]);
		// Read straight from the table: row 710 now holds 1.75 and still product 710, so the
		// modify changed the line in place instead of adding a row.
		try (Connection con = TransactionManager.getDataSource().getConnection();
				ResultSet rs = con.createStatement().executeQuery(
						"select PRICE, PRODUCT_ID from GENERALRENTPRICE where GENERALRENTPRICE_ID = 710")) {
			assertTrue(rs.next());
			assertEquals(1.75, rs.getDouble(1), 0.0001);
			assertEquals(710, rs.getLong(2));
		}
		// TestServer.value returns the selected column as text, so the new line's price is
		// compared as the string 2.5.
		assertEquals("2.5", TestServer.value("select PRICE from GENERALRENTPRICE where GENERALPRICELIST_ID = 710 and PRODUCT_ID = 711"));
	}
}
