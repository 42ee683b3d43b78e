/*
 * Edits a general price list record through the JABSPresentationObject cycle. jbInit builds the
 * fields, mapObjectToScreen and mapScreenToObject copy values between the fields and the
 * GeneralPriceList, and load, create, store and remove go to the server's contract manager. Once
 * the record has an ID, showPriceTable puts the grid for its kind of price in the centre,
 * rebuilding it when another record is shown or a new one is created. The kind is fixed after the
 * first save, and budget protection is offered only when the current plant has that module.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractPriceList;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSOptionsComboBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Window;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * A general price list: its code, description, kind of price and whether it is active, with the grid
 * of its price lines for that kind (wash, rent, replacement, sales or budget protection prices). The
 * lines can be entered once the price list is saved. A contract's price list (JContractPriceList)
 * opens it with the contract price list it belongs to.
 */
public class JGenericPriceList extends JABSPresentationObject {

	/** The kinds of price whose lines the price list shows: wash, rent, replacement, sales, budget protection. */
	private static final int[] PRICE_TYPES = {1, 2, 3, 4, 8};

	protected transient ABSResourceBundle res;
	protected JABSStringTextField txtCode;
	protected JABSStringTextField txtDescription;
	protected JABSOptionsComboBox cmbPriceType;
	protected JABSCheckBox cbActive;
	/** The start of a contract's price list (shown for a contract's price list only). */
	protected JABSDateField dfStartDate;
	private GeneralPriceTable priceTable;
	private boolean visibleProductGroup = true;
	private boolean hasBudgetProtection;

	public JGenericPriceList() {
		super();
		setCurrentObject(new GeneralPriceList());
	}

	/** The price list of a contract price list. */
	public JGenericPriceList(ContractPriceList cpl) {
		super();
		GeneralPriceList gpl = new GeneralPriceList();
		gpl.setContractPriceList(cpl);
		setCurrentObject(gpl);
	}

	protected void jbInit() {
		res = ABSResourceBundle.getBundle("GeneralPriceList_Res");
		txtCode = new JABSStringTextField(20);
		txtCode.setNotNull(true);
		txtDescription = new JABSStringTextField(100);
		cmbPriceType = new JABSOptionsComboBox(new ABSRBBtnGroupModel() {
			{
				// Option values and their order follow PRICE_TYPES; each text comes from the
				// bundle key priceType plus the value, so 8 reads priceType8.
				optionValues = PRICE_TYPES;
				optionText = new String[PRICE_TYPES.length];
				for (int i = 0; i < PRICE_TYPES.length; i++) {
					optionText[i] = res.getString("priceType" + PRICE_TYPES[i]);
				}
			}
		});
		cmbPriceType.setNotNull(true);
		// budget protection prices belong to the BUDGETPROTECTION module
		hasBudgetProtection = false;
		try {
			// If the module check fails, the error is only logged and the budget protection option
			// stays hidden.
			hasBudgetProtection = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "BUDGETPROTECTION");
		} catch (Exception ex) {
			ExceptionHandler.handleWithLogOnly(ex, "Cannot check module BUDGETPROTECTION");
		}
		cmbPriceType.setOptionVisible(8, hasBudgetProtection);
		cbActive = new JABSCheckBox(res.getString("lblActive"));
		ABSGridBagPanel panel = new ABSGridBagPanel();
		// line rises after each field, so a label in column 1 shares its row with its field in
		// column 2.
		int line = 1;
		panel.addComponent(label("lblCode", txtCode), line, 1);
		txtCode.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		panel.addComponent(txtCode, line++, 2);
		panel.addComponent(label("lblDescription", txtDescription), line, 1);
		txtDescription.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		panel.addComponent(txtDescription, line++, 2);
		panel.addComponent(label("lblPriceType", cmbPriceType), line, 1);
		cmbPriceType.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		panel.addComponent(cmbPriceType, line++, 2);
		panel.addComponent(cbActive, line++, 2);
		// isFromContract is false in this class, so the start date field exists only where an
		// override returns true; that is why dfStartDate is null-checked later.
		if (isFromContract()) {
			dfStartDate = new JABSDateField();
			dfStartDate.setNotNull(true);
			panel.addComponent(label("lblStartDate", dfStartDate), line, 1);
			panel.addComponent(dfStartDate, line++, 2);
		}
		setLayout(new BorderLayout());
		add(panel, BorderLayout.NORTH);
	}

	private JLabel label(String key, java.awt.Component field) {
		JLabel label = new JLabel(res.getString(key));
		label.setLabelFor(field);
		return label;
	}

	protected void mapObjectToScreen(PersistentObject po) {
		GeneralPriceList gpl = (GeneralPriceList) po;
		txtCode.setText(gpl.getCode());
		txtDescription.setText(gpl.getDescription());
		if (gpl.getPriceType() > 0) {
			cmbPriceType.setSelectedOption(gpl.getPriceType());
		} else {
			cmbPriceType.setSelectedNullItem();
		}
		// A new price list (ID 0 or less) starts ticked as active; a stored one shows its own
		// flag.
		cbActive.setSelected(gpl.getID() <= 0 || gpl.isActive());
		// the kind of price is chosen once, when the price list is made
		cmbPriceType.setEnabled(gpl.getID() <= 0);
		if (dfStartDate != null && gpl.getContractPriceList() != null) {
			// a new price list of a contract starts with the contract, unless another day is entered
			Contract contract = getParentDataEntryForm() != null ? (Contract) getParentDataEntryForm().getParentObject() : null;
			// The contract price list's own start date wins; only when it has none and a contract
			// is found does the contract's start date fill in. With neither, the date stays null.
			dfStartDate.setDate(gpl.getContractPriceList().getStartDate() != null || contract == null ? gpl.getContractPriceList().getStartDate() : contract.getStartDate());
		}
		showPriceTable(gpl);
	}

	protected void mapScreenToObject(PersistentObject po) {
		GeneralPriceList gpl = (GeneralPriceList) po;
		gpl.setCode(txtCode.getText());
		gpl.setDescription(txtDescription.getText());
		gpl.setPriceType(cmbPriceType.getSelectedOption());
		gpl.setActive(cbActive.isSelected());
		// a contract's price list is of the kind of its general price list
		if (gpl.getContractPriceList() != null) {
			// The kind is narrowed to short for the contract price list.
			gpl.getContractPriceList().setPriceType((short) gpl.getPriceType());
			if (dfStartDate != null) {
				gpl.getContractPriceList().setStartDate(dfStartDate.getSQLDate());
			}
		}
	}

	/** A new price list; one of a contract gets a new contract price list too. */
	protected PersistentObject newObject() {
		GeneralPriceList gpl = new GeneralPriceList();
		// Keeps the form in contract mode: when the current record belongs to a contract price
		// list, the new one gets a fresh contract price list too.
		if (currentObject != null && ((GeneralPriceList) currentObject).getContractPriceList() != null) {
			gpl.setContractPriceList(new ContractPriceList());
		}
		return gpl;
	}

	/** Shows the grid of the price list's lines once it is saved, for its kind of price. */
	private void showPriceTable(GeneralPriceList gpl) {
		// The old grid is removed and destroyed first, so switching records never leaves two grids
		// in the centre.
		if (priceTable != null) {
			remove(priceTable);
			priceTable.actionDestroy();
			priceTable = null;
		}
		// An unsaved price list shows no grid; create assigns the ID and calls this again.
		if (gpl.getID() > 0) {
			priceTable = createPriceTable(gpl.getPriceType());
		}
		if (priceTable != null) {
			add(priceTable, BorderLayout.CENTER);
			priceTable.populate();
		}
		revalidate();
		Window window = SwingUtilities.getWindowAncestor(this);
		if (window != null) {
			// Packing lets the window resize to the grid just added or removed.
			window.pack();
		}
	}

	private GeneralPriceTable createPriceTable(int priceType) {
		switch (priceType) {
		case 1:
			return new GeneralWashPriceTable(this);
		case 2:
			return new GeneralRentPriceTable(this);
		case 3:
			return new GeneralReplacementPriceTable(this);
		case 4:
			return new GeneralSalesPriceTable(this);
		case 8:
			// Even a stored budget protection price list gets no grid when the module is missing.
			return hasBudgetProtection ? new GeneralBudgetProtectionPriceTable(this) : null;
		default:
			return null;
		}
	}

	/** The grid of the price lines (null until the price list is saved). */
	public GeneralPriceTable getPriceTable() {
		return priceTable;
	}

	/** Whether the price list was opened from a contract (its contract price list). */
	protected boolean isFromContract() {
		return false;
	}

	/** Whether the grids show the products' group and may choose the lines by it. */
	public boolean isVisibleProductGroup() {
		return visibleProductGroup;
	}

	public void setVisibleProductGroup(boolean visibleProductGroup) {
		this.visibleProductGroup = visibleProductGroup;
	}

	/** Whether no other general price list has the code that is entered. */
	public boolean checkCodeType() {
		try {
			SelectionCriteria sc = new SelectionCriteria();
			// Only the code is compared, not the kind of price.
			sc.addCondition("CODE", SelectionCriteria.EQUAL, txtCode.getText(), SelectionCriteria.AND);
			for (Object o : ProxyAppServer.getInstance().getContractMgr().genericGetAll(sc, GeneralPriceList.class)) {
				// Any record with this code and a different ID fails the check; the current record
				// matching itself passes.
				if (((GeneralPriceList) o).getID() != currentObject.getID()) {
					return false;
				}
			}
			return true;
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
			// A failed lookup counts as a clash, so validateObject refuses to save.
			return false;
		}
	}

	protected boolean validateObject() {
		if (!checkCodeType()) {
			JOptionPane.showMessageDialog(this, res.getString("msgCodeInUse"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}

	public PersistentObject load(long id) throws Exception {
		return ProxyAppServer.getInstance().getContractMgr().genericLoad(id, GeneralPriceList.class);
	}

	public void create() throws Exception {
		// The new ID must be set before showPriceTable, which shows the grid only for an ID above
		// 0.
		currentObject.setID(ProxyAppServer.getInstance().getContractMgr().genericCreate(currentObject));
		showPriceTable((GeneralPriceList) currentObject);
	}

	public void store() throws Exception {
		ProxyAppServer.getInstance().getContractMgr().genericUpdate(currentObject);
	}

	public void remove() throws Exception {
		ProxyAppServer.getInstance().getContractMgr().genericDelete(currentObject.getID(), GeneralPriceList.class);
	}
}
