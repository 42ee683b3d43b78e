package obvatia.forms.contract;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractProduct;
import obvatia.bl.contract.ContractPurchaseOrder;
import obvatia.dal.TransactionManager;
import obvatia.forms.ScreenServer;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSOptionsComboBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JDataEntryDialog;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

/**
 * The contract screen, opened from the menu on a new contract, opens the saved contract that is
 * picked in its contract field's search for change: it shows its code and validity dates, and a
 * changed end date is stored through the contract manager.
 */
class JContractTest {

	@Test
	void opensAContractAndSavesItsValidity() throws Exception {
		ScreenServer.start();
		ScreenServer.execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME) values (720, 720, 'Contract owner')",
				"insert into CONTRACT (CONTRACT_ID, CODE, DESCRIPTION, CATEGORY, CONTRACTTYPE_ID, CUSTOMER_LINK_ID, STARTDATE, ENDDATE, SIGNDATE, TERMINATIONDATE, SYSTEMUSER_ID, TIMESTAMP)"
				+ " values (720, 'C720', 'Linen hire', 1, 1, 720, DATE '2026-01-01', DATE '2026-12-31', DATE '2025-12-01', DATE '2027-12-31', 1, CURRENT_TIMESTAMP)");

		String[] shown = new String[2];
		assumeFalse(GraphicsEnvironment.isHeadless(), "the screen needs a display (xvfb-run)");
		SwingUtilities.invokeAndWait(() -> {
			try {
				JContract form = new JContract();
				JDataEntryDialog dialog = new JDataEntryDialog(JABSPresentationObjectGeneric.ACCESS_FULL, null, false, false) {
					private static final long serialVersionUID = 1L;

					protected JABSPresentationObject createPresentationObject() {
						return form;
					}
				};
				dialog.actionOpen(JABSPresentationObjectGeneric.MODE_ADD, null);
				form.srfContract.searchDialogClosed(form.srfContract.getPersistentObjectForCode("C720"));
				assertEquals(JABSPresentationObjectGeneric.MODE_MODIFY, dialog.getMode());
				shown[0] = form.srfContract.getText();
				shown[1] = String.valueOf(form.getContractEndDate());
				form.tabValidity.getDfEndDate().setDate(Date.valueOf("2027-06-30"));
				// the renegotiation date and the start of the price increases are not stored with a contract yet; the screen asks for them
				ABSResourceBundle res = ABSResourceBundle.getBundle("Contract_Res");
				labelled(form.tabValidity, res.getString("lblRenegotiationDate")).setDate(Date.valueOf("2026-06-30"));
				labelled(form, res.getString("lblStartDatePriceIncrease")).setDate(Date.valueOf("2026-07-01"));
				assertTrue(dialog.saveCurrentRecord());
				dialog.dispose();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		assertEquals("C720", shown[0]);
		assertEquals("2026-12-31", shown[1]);
		try (Connection con = TransactionManager.getDataSource().getConnection();
				ResultSet rs = con.createStatement().executeQuery("select ENDDATE, DESCRIPTION from CONTRACT where CONTRACT_ID = 720")) {
			assertTrue(rs.next());
			assertEquals(Date.valueOf("2027-06-30"), rs.getDate(1));
			assertEquals("Linen hire", rs.getString(2));
		}
	}

	private static JABSDateField labelled(Container c, String text) {
		for (Component child : c.getComponents()) {
			if (child instanceof JLabel && text.equals(((JLabel) child).getText()) && ((JLabel) child).getLabelFor() instanceof JABSDateField)
				return (JABSDateField) ((JLabel) child).getLabelFor();
			if (child instanceof Container) {
				JABSDateField f = labelled((Container) child, text);
				if (f != null)
					return f;
			}
		}
		return null;
	}

	/** A purchase order of one customer, entered in the contract's purchase order form, is linked to the contract customer chosen in its list. */
	@Test
	void linksAPurchaseOrderToTheContractCustomerChosen() throws Exception {
		ScreenServer.start();
		ScreenServer.execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME) values (8721, 8721, 'Harbour kitchen')",
				"insert into CONTRACT (CONTRACT_ID, CODE, DESCRIPTION, CATEGORY, CONTRACTTYPE_ID, CUSTOMER_LINK_ID, STARTDATE, ENDDATE, SIGNDATE, TERMINATIONDATE, SYSTEMUSER_ID, TIMESTAMP)"
				+ " values (8721, 'C8721', 'Kitchen hire', 1, 1, 8721, DATE '2026-01-01', DATE '2026-12-31', DATE '2025-12-01', DATE '2027-12-31', 1, CURRENT_TIMESTAMP)",
				"insert into CONTRACTCUSTOMER (CONTRACTCUSTOMER_ID, CONTRACT_ID, CUSTOMER_LINK_ID, STARTDATE, ENDDATE) values (87211, 8721, 8721, DATE '2026-01-01', DATE '2026-12-31')");
		long[] stored = new long[2];
		SwingUtilities.invokeAndWait(() -> {
			try {
				JContractPurchaseOrder form = new JContractPurchaseOrder(null);
				form.setParentObject(new Contract(8721));
				form.setMode(JABSPresentationObjectGeneric.MODE_ADD);
				form.init();
				ContractPurchaseOrder cpo = new ContractPurchaseOrder();
				cpo.setPurchaseOrderNumber("PO-8721");
				cpo.setStartDate(Date.valueOf("2026-02-01"));
				cpo.setExpirationDate(Date.valueOf("2026-11-30"));
				form.setCurrentObject(cpo);
				ContractCustomerComboBox customers = find(form, ContractCustomerComboBox.class);
				stored[0] = customers.getItemCount();
				customers.setSelectedItemByID(87211);
				assertTrue(form.actionSave());
				stored[1] = form.getCurrentObject().getID();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		assertEquals(1, stored[0]);
		try (Connection con = TransactionManager.getDataSource().getConnection();
				ResultSet rs = con.createStatement().executeQuery("select CONTRACTCUSTOMER_ID, STARTDATE from CONTRACTPOCUSTOMER where CONTRACTPURCHASEORDER_ID = " + stored[1])) {
			assertTrue(rs.next());
			assertEquals(87211, rs.getLong(1));
			assertEquals(Date.valueOf("2026-02-01"), rs.getDate(2));
		}
	}

	private static <T> T find(Container container, Class<T> type) {
		for (Component child : container.getComponents()) {
			if (type.isInstance(child))
				return type.cast(child);
			if (child instanceof Container && find((Container) child, type) != null)
				return find((Container) child, type);
		}
		return null;
	}

	/** A stored contract product opens its ordering and logistics: entered once under the contract product's id, then opened again for change. */
	@Test
	void opensTheOrderingOfAStoredContractProduct() throws Exception {
		ScreenServer.start();
		ScreenServer.execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME) values (8722, 8722, 'Parts owner')",
				"insert into CONTRACT (CONTRACT_ID, CODE, DESCRIPTION, CATEGORY, CONTRACTTYPE_ID, CUSTOMER_LINK_ID, STARTDATE, ENDDATE, SIGNDATE, TERMINATIONDATE, SYSTEMUSER_ID, TIMESTAMP)"
				+ " values (8722, 'C8722', 'Parts hire', 1, 1, 8722, DATE '2026-01-01', DATE '2026-12-31', DATE '2025-12-01', DATE '2027-12-31', 1, CURRENT_TIMESTAMP)",
				"insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE) values (87221, 'JACKET8722', 2)",
				"insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (87221, 'L')",
				"insert into CONTRACTPRODUCT (CONTRACTPRODUCT_ID, CONTRACT_ID, PRODUCT_ID, SIZEDEFINITION_ID, STARTDATE, ENDDATE) values (87221, 8722, 87221, 87221, DATE '2026-01-01', DATE '2026-12-31')");
		// the contract product as the contract's products grid reads it
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("contract_id", 1, Long.valueOf(8722), 9);
		ContractProduct cp = (ContractProduct) ProxyAppServer.getInstance().getContractMgr().genericGetAll(sc, ContractProduct.class).get(0);
		ABSResourceBundle res = ABSResourceBundle.getBundle("ContractComponents_Res");
		int[] shown = new int[4];
		for (int open = 0; open < 2; open++) {
			int at = open;
			SwingUtilities.invokeAndWait(() -> {
				try {
					JContractProduct form = new JContractProduct();
					form.setContract(new Contract(8722));
					form.setMode(JABSPresentationObjectGeneric.MODE_MODIFY);
					form.init();
					form.setCurrentObject(cp);
					button(form, res.getString("btnOrdering")).doClick();
					for (Window window : Window.getWindows()) {
						if (window instanceof JDataEntryDialog && window.isShowing()
								&& ((JDataEntryDialog) window).getPresentationObject() instanceof JContractProductOrdering) {
							// whether the items may return to stock: chosen on the first open, shown on the second
							JABSOptionsComboBox returnToStock = ScreenServer.labelled((Container) window, res.getString("lblAllowReturnToStock"), JABSOptionsComboBox.class);
							shown[2 * at] = ((JDataEntryDialog) window).getMode();
							shown[2 * at + 1] = returnToStock.getSelectedItem() == null ? -1 : returnToStock.getSelectedOption();
							returnToStock.setSelectedOption(2);
							assertTrue(((JDataEntryDialog) window).saveCurrentRecord());
							window.dispose();
						}
					}
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			});
		}
		assertArrayEquals(new int[] { JABSPresentationObjectGeneric.MODE_ADD, -1, JABSPresentationObjectGeneric.MODE_MODIFY, 2 }, shown);
		assertEquals("2", TestServer.value("select ALLOWRETURNTOSTOCK from CONTRACTPRODUCTORDERDELIVERY where CONTRACTPRODUCT_ID = 87221"));
	}

	private static AbstractButton button(Container container, String text) {
		for (Component child : container.getComponents()) {
			if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText()))
				return (AbstractButton) child;
			if (child instanceof Container && button((Container) child, text) != null)
				return button((Container) child, text);
		}
		return null;
	}
}
