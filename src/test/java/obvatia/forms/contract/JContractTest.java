package obvatia.forms.contract;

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
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractCustomer;
import obvatia.bl.contract.ContractProduct;
import obvatia.bl.contract.ContractPurchaseOrder;
import obvatia.bl.contract.ContractProductOrderDelivery;
import obvatia.bl.customer.ContactPerson;
import obvatia.bl.customer.PaymentTerms;
import obvatia.dal.TransactionManager;
import obvatia.forms.ABSCompliancyTreeDialog;
import obvatia.forms.ScreenServer;
import obvatia.forms.customer.ContactPersonComboBox;
import obvatia.forms.customer.JGenericPriceList;
import obvatia.forms.customer.PaymentTermsComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCompliancyComment;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSOptionsComboBox;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JDataEntryDialog;
import obvatia.util.ABSResourceBundle;

/**
 * The contract screen, opened from the menu on a new contract, opens the saved contract that is
 * picked in its contract field's search for change: it shows its code and validity dates, offers its
 * price lists to the user whose group has price-list rights, and a changed end date is stored through
 * the contract manager.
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
				JDataEntryDialog dialog = (JDataEntryDialog) ScreenServer.open(JContract.class);
				JContract form = (JContract) dialog.getPresentationObject();
				form.srfContract.searchDialogClosed(form.srfContract.getPersistentObjectForCode("C720"));
				assertEquals(JABSPresentationObjectGeneric.MODE_MODIFY, dialog.getMode());
				shown[0] = form.srfContract.getText();
				shown[1] = String.valueOf(form.getContractEndDate());
				// the logged-in user's group has price-list rights: the contract's price lists may be added to
				assertTrue(((ContractPricelistTable) TestServer.field(form, "contractPriceListTable")).getAddButton().isEnabled());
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

	/** A contract with a term of notice of two months, opened and saved again, keeps its two months. */
	@Test
	void keepsAShortTermOfNoticeOnSave() throws Exception {
		ScreenServer.start();
		ScreenServer.execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME) values (7266, 7266, 'Notice owner')",
				"insert into CONTACTPERSON (CONTACTPERSON_ID, CUSTOMER_ID, NAME, ACTIVE) values (7266, 7266, 'Eva Lind', 1)",
				"insert into CONTRACT (CONTRACT_ID, CODE, DESCRIPTION, CATEGORY, CONTRACTTYPE_ID, CUSTOMER_LINK_ID, CONTACTPERSON_ID, STARTDATE, ENDDATE, SIGNDATE,"
				+ " TERMINATIONDATE, RENEGOTIATIONDATE, STARTDATEPRICEINCREASE, DURATION, TERMOFNOTICE, SYSTEMUSER_ID, TIMESTAMP) values (7266, 'C7266', 'Notice', 1, 1,"
				+ " 7266, 7266, DATE '2026-01-01', DATE '2026-12-31', DATE '2025-12-01', DATE '2027-12-31', DATE '2026-06-30', DATE '2026-07-01', 12, 2, 1, CURRENT_TIMESTAMP)");
		assumeFalse(GraphicsEnvironment.isHeadless(), "the screen needs a display (xvfb-run)");
		openAndSaveWithContactPerson("C7266", new ArrayList<Object>());
		assertEquals("2", TestServer.value("select TERMOFNOTICE from CONTRACT where CONTRACT_ID = 7266"));
	}

	/**
	 * A customer's contract saved with one of the customer's contact persons shows that person when it is opened again,
	 * among the customer's active contact persons to choose from, and is saved again without a warning.
	 */
	@Test
	void opensACustomersContractWithItsContactPerson() throws Exception {
		ScreenServer.start();
		ScreenServer.execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME) values (78500, 78500, 'Contact owner')",
				"insert into CONTACTPERSON (CONTACTPERSON_ID, CUSTOMER_ID, NAME, ACTIVE) values (78500, 78500, 'Anna Berg', 1)",
				"insert into CONTACTPERSON (CONTACTPERSON_ID, CUSTOMER_ID, NAME, ACTIVE) values (78501, 78500, 'Bo Holm', 1)",
				"insert into CONTRACT (CONTRACT_ID, CODE, DESCRIPTION, CATEGORY, CONTRACTTYPE_ID, CUSTOMER_LINK_ID, CONTACTPERSON_ID, STARTDATE, ENDDATE, SIGNDATE,"
				+ " TERMINATIONDATE, RENEGOTIATIONDATE, STARTDATEPRICEINCREASE, SYSTEMUSER_ID, TIMESTAMP) values (78500, 'C78500', 'Mats', 1, 1, 78500, 78500,"
				+ " DATE '2026-01-01', DATE '2026-12-31', DATE '2025-12-01', DATE '2027-12-31', DATE '2026-06-30', DATE '2026-07-01', 1, CURRENT_TIMESTAMP)");
		assumeFalse(GraphicsEnvironment.isHeadless(), "the screen needs a display (xvfb-run)");
		List<Object> messages = new ArrayList<Object>();
		Object[] shown = openAndSaveWithContactPerson("C78500", messages);
		assertEquals(List.of("Anna Berg", true, List.of("Anna Berg", "Bo Holm")), List.of(shown));
		assertEquals(List.of(), messages);
		assertEquals("1", TestServer.value("select count(*) from CONTRACT where CONTRACT_ID = 78500 and CONTACTPERSON_ID = 78500"));
	}

	/**
	 * A customer's contract saved with a contact person who is no longer active shows that person, as unavailable, beside
	 * the customer's active contact persons when it is opened again, and is saved again with the person after a warning.
	 */
	@Test
	void keepsACustomersContractsInactiveContactPerson() throws Exception {
		ScreenServer.start();
		ScreenServer.execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME) values (78510, 78510, 'Former contact owner')",
				"insert into CONTACTPERSON (CONTACTPERSON_ID, CUSTOMER_ID, NAME, ACTIVE) values (78510, 78510, 'Carl Dahl', 0)",
				"insert into CONTACTPERSON (CONTACTPERSON_ID, CUSTOMER_ID, NAME, ACTIVE) values (78511, 78510, 'Dora Ek', 1)",
				"insert into CONTRACT (CONTRACT_ID, CODE, DESCRIPTION, CATEGORY, CONTRACTTYPE_ID, CUSTOMER_LINK_ID, CONTACTPERSON_ID, STARTDATE, ENDDATE, SIGNDATE,"
				+ " TERMINATIONDATE, RENEGOTIATIONDATE, STARTDATEPRICEINCREASE, SYSTEMUSER_ID, TIMESTAMP) values (78510, 'C78510', 'Towels', 1, 1, 78510, 78510,"
				+ " DATE '2026-01-01', DATE '2026-12-31', DATE '2025-12-01', DATE '2027-12-31', DATE '2026-06-30', DATE '2026-07-01', 1, CURRENT_TIMESTAMP)");
		assumeFalse(GraphicsEnvironment.isHeadless(), "the screen needs a display (xvfb-run)");
		List<Object> messages = new ArrayList<Object>();
		Object[] shown = openAndSaveWithContactPerson("C78510", messages);
		assertEquals(List.of("Carl Dahl (unavailable)", true, List.of("Dora Ek", "Carl Dahl")), List.of(shown));
		assertEquals(List.of(ABSResourceBundle.getBundle("Contract_Res").getString("msgPersonInactive")), messages);
		assertEquals("1", TestServer.value("select count(*) from CONTRACT where CONTRACT_ID = 78510 and CONTACTPERSON_ID = 78510"));
	}

	/**
	 * Opens the contract of this code from the contract field of the contract screen and saves it: returns the contact
	 * person shown (marked when in the unavailable colour), whether the combo is enabled and the names it lists; the
	 * messages shown meanwhile are closed and added to messages.
	 */
	private static Object[] openAndSaveWithContactPerson(String code, List<Object> messages) throws Exception {
		Timer closeMessages = new Timer(300, event -> {
			for (Window window : Window.getWindows())
				if (window instanceof JDialog && window.isShowing() && ((JDialog) window).getContentPane().getComponent(0) instanceof JOptionPane) {
					messages.add(((JOptionPane) ((JDialog) window).getContentPane().getComponent(0)).getMessage());
					window.dispose();
				}
		});
		closeMessages.start();
		Object[] shown = new Object[3];
		try {
			SwingUtilities.invokeAndWait(() -> {
				try {
					JDataEntryDialog dialog = (JDataEntryDialog) ScreenServer.open(JContract.class);
					JContract form = (JContract) dialog.getPresentationObject();
					form.srfContract.searchDialogClosed(form.srfContract.getPersistentObjectForCode(code));
					ContactPersonComboBox persons = (ContactPersonComboBox) TestServer.field(form, "cmbContactPerson");
					JLabel shownPerson = (JLabel) persons.getRenderer().getListCellRendererComponent(new JList(), persons.getSelectedItem(), -1, false, false);
					shown[0] = shownPerson.getText() + (ABSSettings.COLOR_INACTIVE.equals(shownPerson.getBackground()) ? " (unavailable)" : "");
					shown[1] = persons.isEnabled();
					shown[2] = persons.getDataArray().stream().map(person -> ((ContactPerson) person).getName()).collect(Collectors.toList());
					assertTrue(dialog.saveCurrentRecord());
					dialog.dispose();
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			});
		} finally {
			closeMessages.stop();
		}
		return shown;
	}

	/**
	 * The contract's components dialog shows the contract's stored comment on invoices and payment terms, and its
	 * Save stores a changed comment. A product of the contract, opened from the products grid of that dialog, shows its
	 * ordering page with the stored ordering and delivery, and its miscellaneous page, which it has none of yet,
	 * as a new one: a flag changed on the one and a custom code entered on the other are stored with the product.
	 */
	@Test
	void opensAContractProductWithItsOrderingAndMiscellaneousPages() throws Exception {
		ScreenServer.start();
		ScreenServer.execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME) values (7260, 7260, 'Product owner')",
				"insert into CONTRACT (CONTRACT_ID, CODE, DESCRIPTION, CATEGORY, CONTRACTTYPE_ID, CUSTOMER_LINK_ID, STARTDATE, ENDDATE, SIGNDATE, TERMINATIONDATE, SYSTEMUSER_ID, TIMESTAMP)"
				+ " values (7260, 'C7260', 'Workwear', 1, 1, 7260, DATE '2026-01-01', DATE '2026-12-31', DATE '2025-12-01', DATE '2027-12-31', 1, CURRENT_TIMESTAMP)",
				"insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE) values (7260, 'JACKET7260', 1)",
				"insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (7260, 'L')",
				"insert into FINISHINGMETHOD (FINISHINGMETHOD_ID, CODE) values (7260, 'HANG')",
				"insert into CONTRACTPRODUCT (CONTRACTPRODUCT_ID, CONTRACT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, STARTDATE, ENDDATE)"
				+ " values (7260, 7260, 7260, 7260, 7260, DATE '2026-01-01', DATE '2026-12-31')",
				"insert into CONTRACTPRODUCTORDERDELIVERY (CONTRACTPRODUCT_ID, CODEUNIQUELY, COMPLIANCYRULE) values (7260, 1, 1)",
				"insert into CONTRACTBILLINGCOMMENTS (CONTRACTBILLINGCOMMENTS_ID, CONTRACT_ID, TYPE, DESCRIPTION, STARTDATE, ENDDATE)"
				+ " values (7260, 7260, 1, 'Order number on every invoice', DATE '2026-01-01', DATE '2026-12-31')",
				"insert into PAYMENTTERMS (PAYMENTTERMS_ID, CODE) values (7260, 'NET7260')",
				"insert into CONTRACTCOMPONENTPAYMENT (CONTRACTCOMPONENTPAYMENT_ID, PAYMENTTERMS_ID, FINANCECHARGEDAYS) values (7260, 7260, 30)");
		assumeFalse(GraphicsEnvironment.isHeadless(), "the screen needs a display (xvfb-run)");

		JContract[] contract = new JContract[1];
		JDataEntryDialog[] contractDialog = new JDataEntryDialog[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				contractDialog[0] = (JDataEntryDialog) ScreenServer.open(JContract.class);
				contract[0] = (JContract) contractDialog[0].getPresentationObject();
				contract[0].srfContract.searchDialogClosed(contract[0].srfContract.getPersistentObjectForCode("C7260"));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		// the contract's garments button, behind its contract management licence, opens the components dialog on the contract
		ABSCompliancyTreeDialog[] components = new ABSCompliancyTreeDialog[1];
		Object[] pages = new Object[2];
		SwingUtilities.invokeAndWait(() -> {
			components[0] = new ABSCompliancyTreeDialog(null, JABSPresentationObjectGeneric.ACCESS_FULL);
			components[0].setParentPresentationObject(contract[0]);
			components[0].setParentObject(contract[0].getCurrentObject());
			JABSCompliancyComment comment = find(find(components[0], JContractCommentsOnInvoice.class), JABSCompliancyComment.class);
			pages[0] = comment.getText();
			pages[1] = find(components[0], PaymentTermsComboBox.class).getSelectedItem();
			comment.setText("Cost centre on every invoice");
			assertTrue(components[0].actionSave());
			components[0].setDefaultOpenDialog(2);
			ContractProductsTable grid = find(components[0], ContractProductsTable.class);
			grid.getTable().setRowSelectionInterval(0, 0);
			grid.actionModify();
		});
		JDataEntryDialog productDialog = ScreenServer.shownDialog(JContractProduct.class);
		Object[] shown = new Object[2];
		SwingUtilities.invokeAndWait(() -> {
			JContractProduct product = (JContractProduct) productDialog.getPresentationObject();
			JContractProductOrdering ordering = find(product, JContractProductOrdering.class);
			JContractProductMiscellaneous miscellaneous = find(product, JContractProductMiscellaneous.class);
			shown[0] = Boolean.valueOf(((ContractProductOrderDelivery) ordering.getCurrentObject()).isCodeUniquely());
			shown[1] = Integer.valueOf(miscellaneous.getMode());
			AbstractButton codeUniquely = named(ordering, "cbCodeUniquely");
			codeUniquely.setSelected(false);
			ScreenServer.labelled(miscellaneous, ABSResourceBundle.getBundle("ContractComponents_Res").getString("lblCustomCode"), JABSStringTextField.class)
					.setText("K7260");
			assertTrue(productDialog.actionSave());
			productDialog.dispose();
			components[0].dispose();
			contractDialog[0].dispose();
		});
		assertEquals("Order number on every invoice", pages[0]);
		assertEquals(7260, ((PaymentTerms) pages[1]).getID());
		assertEquals("Cost centre on every invoice", TestServer.value("select DESCRIPTION from CONTRACTBILLINGCOMMENTS where CONTRACT_ID = 7260"));
		assertEquals("7260", TestServer.value("select PAYMENTTERMS_ID from CONTRACTCOMPONENTPAYMENT where CONTRACTCOMPONENTPAYMENT_ID = 7260"));
		assertEquals(Boolean.TRUE, shown[0]);
		assertEquals(JABSPresentationObjectGeneric.MODE_ADD, shown[1]);
		assertEquals("0", TestServer.value("select CODEUNIQUELY from CONTRACTPRODUCTORDERDELIVERY where CONTRACTPRODUCT_ID = 7260"));
		assertEquals("K7260", TestServer.value("select CUSTOMCODE from CONTRACTPRODUCTMISCELLANEOUS where CONTRACTPRODUCT_ID = 7260"));
	}

	/**
	 * The budget protection page of a contract product (with the budget protection module, which no licence here
	 * gives: the test begins behind that check) shows the product's stored protection, and a protection taken off
	 * on it is stored.
	 */
	@Test
	void opensAContractProductsBudgetProtection() throws Exception {
		ScreenServer.start();
		ScreenServer.execute("insert into CONTRACT (CONTRACT_ID, CODE, DESCRIPTION, CATEGORY, CONTRACTTYPE_ID, STARTDATE, ENDDATE, SYSTEMUSER_ID, TIMESTAMP)"
				+ " values (7261, 'C7261', 'Garments', 1, 1, DATE '2026-01-01', DATE '2026-12-31', 1, CURRENT_TIMESTAMP)",
				"insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE) values (7261, 'COAT7261', 2)",
				"insert into CONTRACTPRODUCT (CONTRACTPRODUCT_ID, CONTRACT_ID, PRODUCT_ID, STARTDATE, ENDDATE) values (7261, 7261, 7261, DATE '2026-01-01', DATE '2026-12-31')",
				"insert into CONTRACTPRODUCTBGPROTECTION (CONTRACTPRODUCT_ID, GARMENTLOSS, GARMENTREPAIR) values (7261, 'Y', 'N')");
		assumeFalse(GraphicsEnvironment.isHeadless(), "the screen needs a display (xvfb-run)");
		boolean[] loss = new boolean[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				ContractProduct product = (ContractProduct) ProxyAppServer.getInstance().getContractMgr().genericLoad(7261, ContractProduct.class);
				product.setContract((Contract) ProxyAppServer.getInstance().getContractMgr().genericLoad(7261, Contract.class));
				JContractProductBudgetProtection page = new JContractProductBudgetProtection();
				page.setAccessLevel(JABSPresentationObjectGeneric.ACCESS_FULL);
				page.setParentObject(product);
				page.setMode(JABSPresentationObjectGeneric.MODE_MODIFY);
				page.actionLoad(7261);
				BudgetProtectionContractControls protection = find(page, BudgetProtectionContractControls.class);
				loss[0] = protection.cbGarmentLossProtection.isSelected();
				protection.cbGarmentLossProtection.setSelected(false);
				assertTrue(page.actionSave());
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		assertTrue(loss[0]);
		assertEquals("N", TestServer.value("select GARMENTLOSS from CONTRACTPRODUCTBGPROTECTION where CONTRACTPRODUCT_ID = 7261"));
	}

	/**
	 * A contract that allows not agreed price lists and has no price list yet offers to connect one, also once its
	 * price list grid is read again (the user ticks "only active").
	 */
	@Test
	void aContractWithoutPriceListsOffersToConnectANotAgreedOne() throws Exception {
		ScreenServer.start();
		ScreenServer.execute("insert into CONTRACT (CONTRACT_ID, CODE, DESCRIPTION, CATEGORY, CONTRACTTYPE_ID, ALLOWNOTAGREEDPRICELISTS, STARTDATE, ENDDATE, SIGNDATE,"
				+ " TERMINATIONDATE, SYSTEMUSER_ID, TIMESTAMP) values (7265, 'C7265', 'Mops', 1, 1, 1, DATE '2026-01-01', DATE '2026-12-31', DATE '2025-12-01',"
				+ " DATE '2027-12-31', 1, CURRENT_TIMESTAMP)");
		assumeFalse(GraphicsEnvironment.isHeadless(), "the screen needs a display (xvfb-run)");
		SwingUtilities.invokeAndWait(() -> {
			try {
				JDataEntryDialog dialog = (JDataEntryDialog) ScreenServer.open(JContract.class);
				JContract form = (JContract) dialog.getPresentationObject();
				form.srfContract.searchDialogClosed(form.srfContract.getPersistentObjectForCode("C7265"));
				ContractPricelistTable priceLists = (ContractPricelistTable) TestServer.field(form, "contractPriceListTable");
				priceLists.cbOnlyShowActive.doClick();
				assertTrue(priceLists.btnAddPriceList.isEnabled());
				dialog.dispose();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
	}

	/**
	 * Without the EDIFAKT module (no licence gives it) the miscellaneous page of a contract product hides the EAN and NAN
	 * numbers: a custom code changed on it is stored, and the product's stored numbers stay as they were.
	 */
	@Test
	void theMiscellaneousPageKeepsTheStoredEanAndNanNumbersItDoesNotShow() throws Exception {
		ScreenServer.start();
		ScreenServer.execute("insert into CONTRACT (CONTRACT_ID, CODE, DESCRIPTION, CATEGORY, CONTRACTTYPE_ID, STARTDATE, ENDDATE, SYSTEMUSER_ID, TIMESTAMP)"
				+ " values (7264, 'C7264', 'Retail', 1, 1, DATE '2026-01-01', DATE '2026-12-31', 1, CURRENT_TIMESTAMP)",
				"insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE) values (7264, 'APRON7264', 1)",
				"insert into CONTRACTPRODUCT (CONTRACTPRODUCT_ID, CONTRACT_ID, PRODUCT_ID, STARTDATE, ENDDATE) values (7264, 7264, 7264, DATE '2026-01-01', DATE '2026-12-31')",
				"insert into CONTRACTPRODUCTMISCELLANEOUS (CONTRACTPRODUCT_ID, CUSTOMCODE, EANNUMBER, NANNUMBER) values (7264, 'K1', 12345, 8712345678901)");
		assumeFalse(GraphicsEnvironment.isHeadless(), "the screen needs a display (xvfb-run)");
		SwingUtilities.invokeAndWait(() -> {
			try {
				ContractProduct product = (ContractProduct) ProxyAppServer.getInstance().getContractMgr().genericLoad(7264, ContractProduct.class);
				product.setContract((Contract) ProxyAppServer.getInstance().getContractMgr().genericLoad(7264, Contract.class));
				JContractProductMiscellaneous page = new JContractProductMiscellaneous();
				page.setAccessLevel(JABSPresentationObjectGeneric.ACCESS_FULL);
				page.setParentObject(product);
				page.setMode(JABSPresentationObjectGeneric.MODE_MODIFY);
				page.actionLoad(7264);
				ScreenServer.labelled(page, ABSResourceBundle.getBundle("ContractComponents_Res").getString("lblCustomCode"), JABSStringTextField.class)
						.setText("K7264");
				assertTrue(page.actionSave());
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		assertEquals(List.of("K7264 12345 8712345678901"),
				TestServer.rows("select CUSTOMCODE, EANNUMBER, NANNUMBER from CONTRACTPRODUCTMISCELLANEOUS where CONTRACTPRODUCT_ID = 7264"));
	}

	/**
	 * A new price list entered in the contract's price list grid is linked to the contract as a price list of its kind,
	 * from the start date entered (the contract's start, unless another day is entered).
	 */
	@Test
	void addsANewPriceListOfItsKindToTheContract() throws Exception {
		ScreenServer.start();
		ScreenServer.execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME) values (7263, 7263, 'Price owner')",
				"insert into CONTRACT (CONTRACT_ID, CODE, DESCRIPTION, CATEGORY, CONTRACTTYPE_ID, CUSTOMER_LINK_ID, STARTDATE, ENDDATE, SIGNDATE, TERMINATIONDATE, SYSTEMUSER_ID, TIMESTAMP)"
				+ " values (7263, 'C7263', 'Sales', 1, 1, 7263, DATE '2026-01-01', DATE '2026-12-31', DATE '2025-12-01', DATE '2027-12-31', 1, CURRENT_TIMESTAMP)");
		assumeFalse(GraphicsEnvironment.isHeadless(), "the screen needs a display (xvfb-run)");
		JDataEntryDialog[] contractDialog = new JDataEntryDialog[1];
		ContractPricelistTable[] priceLists = new ContractPricelistTable[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				contractDialog[0] = (JDataEntryDialog) ScreenServer.open(JContract.class);
				JContract form = (JContract) contractDialog[0].getPresentationObject();
				form.srfContract.searchDialogClosed(form.srfContract.getPersistentObjectForCode("C7263"));
				priceLists[0] = (ContractPricelistTable) TestServer.field(form, "contractPriceListTable");
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		SwingUtilities.invokeLater(priceLists[0]::actionAdd);
		JDataEntryDialog listDialog = ScreenServer.shownDialog(JGenericPriceList.class);
		SwingUtilities.invokeAndWait(() -> {
			ABSResourceBundle res = ABSResourceBundle.getBundle("GeneralPriceList_Res");
			JGenericPriceList list = (JGenericPriceList) listDialog.getPresentationObject();
			ScreenServer.labelled(list, res.getString("lblCode"), JABSStringTextField.class).setText("SALES7263");
			ScreenServer.labelled(list, res.getString("lblPriceType"), JABSOptionsComboBox.class).setSelectedOption(4);
			assertTrue(listDialog.actionSave());
			listDialog.dispose();
			contractDialog[0].dispose();
		});
		assertEquals(List.of("4 2026-01-01"), TestServer.rows("select C.PRICETYPE, C.STARTDATE from CONTRACTPRICELIST C"
				+ " join GENERALPRICELIST G on G.GENERALPRICELIST_ID = C.GENERALPRICELIST_ID where C.CONTRACT_ID = 7263 and G.CODE = 'SALES7263'"));
	}

	private static <T> T find(Container c, Class<T> type) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child))
				return type.cast(child);
			if (child instanceof Container) {
				T found = find((Container) child, type);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	private static AbstractButton named(Container c, String name) {
		for (Component child : c.getComponents()) {
			if (child instanceof AbstractButton && name.equals(child.getName()))
				return (AbstractButton) child;
			if (child instanceof Container) {
				AbstractButton found = named((Container) child, name);
				if (found != null)
					return found;
			}
		}
		return null;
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
				// opened again, the order shows its customer and is saved again with its link as it was
				form.setMode(JABSPresentationObjectGeneric.MODE_MODIFY);
				form.actionLoad(stored[1]);
				assertEquals(87211, ((ContractCustomer) customers.getSelectedItem()).getID());
				assertTrue(form.actionSave());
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
}
