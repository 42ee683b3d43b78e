/*
 * Edits a list of prices as a detail table and leaves creating, saving and deleting rows, and
 * testing them for overlap, to the owning JGenericPriceField. Start dates must lie within the
 * active period of the parent object set by setParentPO. The constructor first checks whether
 * price ratification is available and loads the current user profile. For ratification users on
 * certain price types, selection changes and toolbar refreshes then restrict the add and delete
 * buttons according to the user's ratification authorization. validateChanges runs validateRows,
 * so a subclass override of that method also governs saving.
 */
package obvatia.forms.contract;

import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.customer.CustomerSpecialChargePrice;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.IPriceParent;
import obvatia.forms.customer.JGenericPriceField;
import obvatia.models.customer.GenericPriceTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSDetailTablePanel;
import obvatia.swing.table.AmountCellRenderer;
import obvatia.swing.table.DateCellEditor;
import obvatia.swing.table.IABSTableModel;
import obvatia.swing.table.RealCellEditor;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.sql.Date;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * This class implements the form that contains a price table with ratification support.
 * This form is intended to be used on any object having a prices list.
 */
public class GenericPriceTable extends JABSDetailTablePanel {

	/**
	 * Assigned only in createAddToolPanel; every validation message reads its texts from it.
	 */
	protected transient ABSResourceBundle res;

	/**
	 * Owner of the price list; it supplies new rows, saving, deletion and the pairwise overlap
	 * test.
	 */
	protected JGenericPriceField field;
	/**
	 * Renderer for the price column; it is replaced each time configureTable or setNoOfDecimals
	 * runs.
	 */
	protected AmountCellRenderer acr;
	/**
	 * Gives the active period that start dates must fall within; it must be set through
	 * setParentPO before validateRow or validateRows meets a row with a start date.
	 */
	protected IPriceParent parentPO;
	/**
	 * Created in createAddToolPanel; setOnlyActive and isOnlyActive assume that has already run.
	 */
	protected JCheckBox cbOnlyShowActive;
	
	/**
	 * Set to false when the module lookup throws, which makes every user a non-ratification user.
	 */
	public boolean hasPriceRatification;
	/**
	 * Copy of field.type taken at construction; it selects the price types to which the
	 * ratification rules apply.
	 */
	protected int priceType;
	
	public GenericPriceTable(JDialog dialog, JGenericPriceField field) {
		super(dialog, field.type);
		this.field = field;
		priceType = field.type;
		
		table.setNextRowOnEnter(true);
		// Must come before the isRatificationUser check below, because that check reads
		// hasPriceRatification and currentUser, which are set here.
		initializeModules();
		
		if (isRatificationUser()
				&& (priceType == 2
						|| priceType == 1
						|| priceType == 3
						|| priceType == 4
						|| priceType == 5
						|| priceType == 104
						|| priceType == 105
						|| priceType == 1000)) {
			table.getSelectionModel().addListSelectionListener(new GenericPriceTableSelectionListener(this));
		}
	}
	
	private void initializeModules() {
		try {
			hasPriceRatification = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "PRICERATIFICATION");
		}
		catch(Exception ex) {
			hasPriceRatification = false;
		}
		
		try {
			// A failure is passed to ExceptionHandler and leaves currentUser unchanged;
			// isRatificationUser and refreshToolbar both require it to be non-null.
			currentUser = (SysUserProfile)ProxyAppServer.getInstance().getApplicationAccessMgr().genericLoad( ProxyAppServer.getInstance().getCurrentSysUserID(), SysUserProfile.class);
		}
		catch (Exception e) {
			ExceptionHandler.handle(e);
		}
	}
	
	public void actionSelectionChanged() {
		// The selection is given in view order, which can differ from model order after sorting,
		// so it is converted before the price object is read.
		int row = table.convertViewRowToModelRow(table.getSelectedRow());
		GenericPrice gp = (GenericPrice) getTableModel().getObjectAt(row);
		if (gp == null)
			return;
		
		if (isRatificationUser()) {
			Date today = new Date(System.currentTimeMillis());	
			// Authorization 1 or 3 allows deleting only prices whose start date compareSQLDates
			// puts on or after today, so a price that started yesterday cannot be deleted.
			// Authorization 2 disables both add and delete, and any other value leaves the buttons
			// as they are.
			switch (currentUser.getRatificationAuthorization()) {
			case 1:
			case 3:
				btnDelete.setEnabled(ABSUtil.compareSQLDates(gp.getStartDate(), today) >= 0);
				break;
			case 2:
				btnAdd.setEnabled(false);
				btnDelete.setEnabled(false);
			}
		}
	}
	
	@Override
	protected void refreshToolbar() {
		// The base refresh runs first so that the disabling below overrides whatever state it set;
		// otherwise a refresh could re-enable buttons that an authorization-2 user must not use.
		super.refreshToolbar();
		
		if (hasPriceRatification && currentUser != null 
				&& currentUser.getRatificationAuthorization() == 2
				&& (priceType == 2
						|| priceType == 1
						|| priceType == 3
						|| priceType == 4
						|| priceType == 5
						|| priceType == 104
						|| priceType == 105
						|| priceType == 1000)) {
			btnAdd.setEnabled(false);
			btnDelete.setEnabled(false);
		}
	}
	
	/**
	 * Builds the only-active check box and assigns res, which later messages need; subclasses
	 * replace this method to attach their own listener.
	 */
	protected void createAddToolPanel() {
		res = ABSResourceBundle.getBundle("Prices_Res");
		addToolPanel = new JPanel();
		cbOnlyShowActive = new JCheckBox(res.getString("lblOnly_active"));
		
		cbOnlyShowActive.addItemListener(new GenericPriceTableOnlyActiveListener(this));
		
		addToolPanel.add(cbOnlyShowActive);
	}
	
	public void setParentPO(IPriceParent parentPO) {
		this.parentPO = parentPO;
	}
	
	public void sortOnDate() {
		// Column 0 holds the start date: configureTable gives it the date editor, and the
		// validations report a missing start date there.
		table.addSortCriteria(0, false, false);
		table.sort();
	}
	
	public void setNoOfDecimals(int noOfDecimals) {
		// Replaces the 2-decimal price editor and renderer that configureTable installs; running
		// configureTable again afterwards would bring back 2 decimals.
		RealCellEditor nce = RealCellEditor.createRealCellEditor(10, noOfDecimals);
		table.setCellEditor(1, nce);
		
		acr = new AmountCellRenderer();
		acr.setFractionDigits(noOfDecimals);
		table.setCellRenderer(1, acr);		
	}
	
	/**
	 * Validates the given row and checks all rows for overlapping validity periods.
	 */
	protected boolean validateRow(int viewR) {
		int modelR = table.convertViewRowToModelRow(viewR);
		GenericPrice pr = (GenericPrice) tableModel.getObjectAt(modelR);
			
		// Negative prices are allowed only for CustomerSpecialChargePrice rows.
		if (pr.getPrice() < 0 && !(pr instanceof CustomerSpecialChargePrice)) {
			JOptionPane.showMessageDialog(parentFrame, 
					res.getString("Price_should_be"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		// The period check runs only when the start date and both parent dates are set; a start
		// date before the parent's active date, or after its inactive date, fails.
		if (pr.getStartDate() != null && parentPO.getDateActive() != null
			&& parentPO.getDateInactive() != null
			&& (ABSUtil.compareSQLDates(parentPO.getDateActive(),pr.getStartDate())> 0
					|| ABSUtil.compareSQLDates(parentPO.getDateInactive(),pr.getStartDate())< 0)) {
			JOptionPane.showMessageDialog(parentFrame, 
					res.getString("StartDate_should_be_in") + " " + ABSUtil.getDefaultDateFormat().format(parentPO.getDateActive()) 
					+ "-" + ABSUtil.getDefaultDateFormat().format(parentPO.getDateInactive()),
					res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
		}
		
		// A missing start date is checked only after the period test, which ignores null dates,
		// and is reported at the view position of model column 0.
		if (pr.getStartDate() == null) {
			handleMustBeFilledError(viewR, table.convertColumnIndexToView(0));
			return false;
		}
		
		int rowCount = tableModel.getRowCount();
		// Each pair is visited once, with the later view row q against the earlier viewRow; rows
		// flagged 'X' are skipped when they would be the earlier row of a pair.
		for (int viewRow = 0; viewRow < rowCount; viewRow++) {
			int currentRow = table.convertViewRowToModelRow(viewRow);
			GenericPrice rowI = (GenericPrice) tableModel.getObjectAt(currentRow);
			if (rowI.getDbFlag() == 'X')
				continue;
			
			for (int q = viewRow + 1; q < rowCount; q++) {
				int otherRow = table.convertViewRowToModelRow(q);
				GenericPrice rowJ = (GenericPrice) tableModel.getObjectAt(otherRow);
				// checkOverlap returns false when the two rows clash; the later row is then
				// selected and the message names the earlier row, counting from 1. If view rows 0
				// and 2 clash, row 2 is selected and the message reports row 1.
				if (!field.checkOverlap(rowI, rowJ)) {
					table.setRowSelectionInterval(q, q);
					table.setColumnSelectionInterval(0, 0);
					JOptionPane.showMessageDialog(parentFrame, res.getString("This_row_overlaps_row")+ (viewRow + 1), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
					return false;
				}
			}
		}
		
		return true;
	}
	
	/**
	 * Validates the price, start date and overlapping validity periods of all rows at once.
	 */
	protected boolean validateRows() {
		int rowCount = tableModel.getRowCount();
		// The first pass checks price sign and period only for rows not flagged 'X', so these
		// errors are reported before any missing start date.
		for (int viewRow = 0; viewRow < rowCount; viewRow++) {
			int currentRow = table.convertViewRowToModelRow(viewRow);
			GenericPrice rowI = (GenericPrice) tableModel.getObjectAt(currentRow);
			if (rowI.getDbFlag() == 'X')
				continue;
			
			if (rowI.getPrice() < 0 && !(rowI instanceof CustomerSpecialChargePrice)) {
				JOptionPane.showMessageDialog(parentFrame, 
						res.getString("Price_should_be"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			
			if (rowI.getStartDate() != null && parentPO.getDateActive() != null
				&& parentPO.getDateInactive() != null
				&& (ABSUtil.compareSQLDates(parentPO.getDateActive(), rowI.getStartDate()) > 0
						|| ABSUtil.compareSQLDates(parentPO.getDateInactive(), rowI.getStartDate()) < 0)) {
				JOptionPane.showMessageDialog(parentFrame, 
						res.getString("StartDate_should_be_in") + " " + ABSUtil.getDefaultDateFormat().format(parentPO.getDateActive()) 
						+ "-" + ABSUtil.getDefaultDateFormat().format(parentPO.getDateInactive()),
						res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		// Unlike the other two passes, this start-date pass also covers rows flagged 'X'.
		for (int viewRow = 0; viewRow < rowCount; viewRow++) {
			int currentRow = table.convertViewRowToModelRow(viewRow);
			GenericPrice rowI = (GenericPrice) tableModel.getObjectAt(currentRow);
			
			if (rowI.getStartDate() == null) {
				handleMustBeFilledError(viewRow, table.convertColumnIndexToView(0));
				return false;
			}
		}
		
		// The same pairwise overlap scan as in validateRow, but it runs only after every row has a
		// start date.
		for (int viewRow = 0; viewRow < rowCount; viewRow++) {
			int currentRow = table.convertViewRowToModelRow(viewRow);
			GenericPrice rowI = (GenericPrice) tableModel.getObjectAt(currentRow);
			if (rowI.getDbFlag() == 'X')
				continue;
			
			for (int q = viewRow + 1; q < rowCount; q++) {
				int otherRow = table.convertViewRowToModelRow(q);
				GenericPrice rowJ = (GenericPrice) tableModel.getObjectAt(otherRow);
				if (!field.checkOverlap(rowI, rowJ)) {
					table.setRowSelectionInterval(q, q);
					table.setColumnSelectionInterval(0, 0);
					JOptionPane.showMessageDialog(parentFrame, res.getString("This_row_overlaps_row")+ (viewRow + 1), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
					return false;
				}
			}
		}
		
		return true;
	}
	
	protected Object createNewRow() {
		return field.createPriceObject();
	}
	
	public TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		
		tcm.addColumn(new TableColumn(0, 100));
		tcm.addColumn(new TableColumn(1, 115));
		tcm.addColumn(new TableColumn(2, 135));
		tcm.addColumn(new TableColumn(3, 150));
		tcm.addColumn(new TableColumn(4, 135));
		tcm.addColumn(new TableColumn(5, 150));
		tcm.addColumn(new TableColumn(6, 130));
		tcm.addColumn(new TableColumn(7, 135));
		tcm.addColumn(new TableColumn(8, 210));
		tcm.addColumn(new TableColumn(9, 150));
		
		return tcm;
	}

	public IABSTableModel initTableModel(int priceType) {
		return new GenericPriceTableModel(priceType);
	}
		
	public void saveChanges() throws Exception {
		// All model rows go to the field in a single call; the table itself persists nothing.
		field.saveChanges(tableModel.getDataArray());
	}

	@SuppressWarnings("unused")
	public void cancelChanges() throws Exception {
		// Only marks the field for refresh; no table rows are reverted here.
		field.shouldRefresh = true;
	}

	public void deleteRow(int modelIndex) throws Exception {
		// The field is told first, while modelIndex still points at this price; after removeRow
		// the index would refer to another row or to none.
		field.deletePrice((GenericPrice) tableModel.getObjectAt(modelIndex));
		tableModel.removeRow(modelIndex);
	}
	
	public void configureTable() {
		// With this JTable client property set to false, an open edit is not ended when the table
		// loses focus.
		table.putClientProperty("terminateEditOnFocusLost", false);
		
		DateCellEditor dateEditor = new DateCellEditor(new JABSDateField());   
		table.setCellEditor(0, dateEditor);	
		
		RealCellEditor nce = RealCellEditor.createRealCellEditor(10, 2);
		// Column 1 gets the RealCellEditor that startEditing later casts to, with 2 decimals until
		// setNoOfDecimals changes it; model columns 0 and 6 get date editors.
		table.setCellEditor(1, nce);
		acr = new AmountCellRenderer();
		table.setCellRenderer(1, acr);	

		DateCellEditor ratificationDateEditor = new DateCellEditor(new JABSDateField());
		table.setCellEditor(6, ratificationDateEditor);
	}

	/**
	 * Starts editing the price cell of the selected row.
	 */
	public void startEditing() {
		int selectedRow = table.getSelectedRow();
		
		// convertColumnIndexToView returns -1 when the price column is not shown, and in that case
		// nothing is edited.
		int column = table.convertColumnIndexToView(1);
		if (column != -1) {
			table.setColumnSelectionInterval(column - 1, column - 1);
			table.setColumnSelectionInterval(column, column);
			table.editCellAt(selectedRow, column);
			// The cast holds because configureTable and setNoOfDecimals both install a
			// RealCellEditor on column 1.
			RealCellEditor rce = (RealCellEditor)table.getCellEditor(selectedRow, column);
			JTextField jtf = (JTextField) rce.getComponent();
			// Giving the editor focus and selecting all its text means typing replaces the current
			// price at once.
			jtf.requestFocusInWindow();
			jtf.selectAll();
		}
	}
	
	public void setOnlyActive(boolean bOnlyActive) {
		cbOnlyShowActive.setSelected(bOnlyActive);
	}
	
	public boolean isRatificationUser() {
		// A failed lookup in initializeModules, or an authorization of 0, makes this false.
		return hasPriceRatification && currentUser != null
				&& currentUser.getRatificationAuthorization() != 0;
	}
	
	/**
	 * Tells whether the table model shows the given column.
	 * @param columnIndex -column index
	 */
	public boolean isColumnSuposeToShow(int columnIndex){
		return tableModel.isColumnSuposeToShow(columnIndex);
	}

	/** Whether only the current and later prices are shown. */
	public boolean isOnlyActive() {
		return cbOnlyShowActive.isSelected();
	}

	/** Checks every row before the prices are kept. */
	public boolean validateChanges() {
		// Because validateRows can be overridden, a subclass such as the contract sales table adds
		// its volume-1 rule here without changing this method.
		return validateRows();
	}
}
