/*
 * Table panel listing wearers found by the extended wearer search. Its rows come from the server,
 * using criteria built by the parent JExtendedWearerSearch form. Each selection change runs
 * refreshButtons. That method enables the work-orders button and switches the modify button
 * between modify mode and read-only details mode, based on the row's change permission and the
 * panel's access level. Opening the row dialog first refreshes it with the selected row's access
 * level and customer, and that customer is cached across openings. The work-orders dialog is kept
 * and reused for the same wearer, and rebuilt for another.
 */
package obvatia.forms.garment;

import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.ExtendedWearerSearch;
import obvatia.bl.garment.Wearer;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.button.JABSButton;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class ExtendedWearerSearchWearersTable extends JABSTablePanel implements ListSelectionListener {

	/**
	 * Field initializers run only after the superclass constructor returns. If that constructor
	 * calls getButtonsToolBarSpecial, res is still null there, which is why that method reloads
	 * it.
	 */
	ABSResourceBundle res = ABSResourceBundle.getBundle("ExtendedWearerSearchForm_Res");
	ABSResourceBundle resButtons = ABSResourceBundle.getBundle("Buttons_Res");

	/**
	 * Last customer loaded for the dialog. It is reused while selected rows share its customer ID.
	 */
	private Customer customer = null;
	
	private WorkOrdersDialog dialogShowWorkOrders;
	/**
	 * Has no initializer, so a value assigned during the superclass constructor is not overwritten
	 * afterwards.
	 */
	private JABSButton btnShowInsetOrders;


	public ExtendedWearerSearchWearersTable(JABSPresentationObject parentDataEntryForm) {
		super(false, 98, true, true);
		setParentPresentationObject((JABSPresentationObjectGeneric) parentDataEntryForm);
		setTitle(res.getString("titleWearersTable"));
		// Registers this panel so every selection change triggers refreshButtons.
		table.getSelectionModel().addListSelectionListener(this);
		
		// set some default sort criterias
		table.updateSortCriterias(1, true);
		table.updateSortCriterias(2, true);
		// Columns 1, 2 and 6 are added as criteria in that order, so column 1 has the highest
		// priority.
		table.updateSortCriterias(6, true);
		
		// make the sort criterias active
		table.sort();
	}

	@Override
	public Collection getCollection(SelectionCriteria conditions) throws Exception {

		JABSPresentationObject parentDataEntryForm = (JABSPresentationObject) getParentPresentationObject();
		// With no parent form there are no filters to read, so null is returned.
		if (parentDataEntryForm == null)
			return null;

		// Assumes the parent is a JExtendedWearerSearch. Any other parent type fails the cast.
		SelectionCriteria sc = ((JExtendedWearerSearch) parentDataEntryForm).createSelectionCriteriaFromFilters();  
		return ProxyAppServer.getInstance().getGarmentMgr().getAllWearersForExtendedSearch(sc, canChangeRecords());
	}


	/**
	 * Hook passed to the wearer query. Subclasses can override it; here it is always true.
	 */
	protected boolean canChangeRecords() {
		return true;
	}

	@Override
	public void deleteRecord(long id) throws Exception {
		// no delete
	}

	@Override
	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		// The dialog shares this panel's table model and is flagged as opened from the wearer
		// admin search.
		WearerDialog wd = new ExtendedWearerSearchWearersTableWearerDialog(this, getAccessLevel(), tableModel);
		wd.setWearerAdminSearchParent(true);
		return wd;
	}
	
	@Override
	protected IABSTableModel initTableModel() {
		return new ExtendedWearerSearchWearersTableModel(this);
	}
	
	@Override
	protected TableColumnModel initTableColumnModel() {
		// Model column 36 is shown between columns 4 and 5 at width 125. The other columns are 75
		// wide.
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0, 75));
		tcm.addColumn(new TableColumn(1, 75));
		tcm.addColumn(new TableColumn(2, 75));
		tcm.addColumn(new TableColumn(3, 75));
		tcm.addColumn(new TableColumn(4, 75));
		tcm.addColumn(new TableColumn(36, 125));
		tcm.addColumn(new TableColumn(5, 75));
		tcm.addColumn(new TableColumn(6, 75));
		tcm.addColumn(new TableColumn(7, 75));
		tcm.addColumn(new TableColumn(8, 75));
		return tcm;
	}
	

	@Override
	/**
	 * Enable or disable buttons when record is selected/deselected
	 * @see javax.swing.event.ListSelectionListener#valueChanged(javax.swing.event.ListSelectionEvent)
	 */
	public void valueChanged(ListSelectionEvent e) {
		refreshButtons();
	}

	public void refreshButtons() {
		
		boolean fullAccess = getAccessLevel() == JABSPresentationObjectGeneric.ACCESS_FULL;
		
		int selected = table.getSelectedRow();
		// With no selection, or an unmapped row, the buttons keep their previous state.
		if (selected < 0)
			return;

		int sel = table.convertViewRowToModelRow(selected);
		if (sel < 0)
			return;

		ExtendedWearerSearch ews = (ExtendedWearerSearch) tableModel.getObjectAt(sel);
		
		int rows = tableModel.getRowCount();
		boolean gridFilled = (rows != 0);

		
		// Enabled only when the selected wearer has at least one work order.
		btnShowInsetOrders.setEnabled(gridFilled && ews.getNoOfWorkOrdersPerWearer() > 0);
		btnModify.setEnabled(gridFilled);
		
		
		if (btnModify.isEnabled() ) {
			
			if ( resButtons == null )
				 resButtons = ABSResourceBundle.getBundle("Buttons_Res");
			
			// For example, with full access but a row whose change is not allowed, the button
			// becomes Details (F2) and an open dialog turns read-only.
			if( !ews.isChangeAllowed() || !fullAccess ){
				btnModify.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/find.gif"));
				btnModify.setText(resButtons.getString("btnDetails_Text"));
				btnModify.setToolTipText(resButtons.getString("btnDetails_ToolTipText") + " (F2)");
 
				if(ABSSettings.isShowToolbarText()) {
					btnModify.setABSText();
				}
				if (dataEntryDialog != null) {
					dataEntryDialog.setAccessLevel(JABSPresentationObjectGeneric.ACCESS_READ_ONLY);
				}
			}
			else {
				btnModify.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Modify.gif"));
				btnModify.setText(resButtons.getString("btnModify"));
				btnModify.setToolTipText(resButtons.getString("btnModify_ToolTipText"));
				if (ABSSettings.isShowToolbarText()) {
					btnModify.setABSText();
				}
				if (dataEntryDialog != null) {
					// Restores the panel's own access level on the dialog for changeable rows.
					dataEntryDialog.setAccessLevel(getAccessLevel());
				}

			}		
		}
	}	

	protected void refreshDataEntryDialog() {
		// -999 is a sentinel meaning "use the current view selection".
		refreshDataEntryDialog(-999);
	}
	
	protected void refreshDataEntryDialog(int modelIndex) {
		
		if (dataEntryDialog == null)
			return;

		int selected = table.getSelectedRow();
		int sel = modelIndex;
		if (modelIndex == -999)
			sel = table.convertViewRowToModelRow(selected);

		ExtendedWearerSearch ews = (ExtendedWearerSearch) tableModel.getObjectAt(sel);
		// Rows that forbid change get access level 1, and other rows get the panel's level.
		dataEntryDialog.setAccessLevel(ews.isChangeAllowed() ? getAccessLevel() : 1);
		// The customer is reloaded only when none is cached or the row belongs to another
		// customer. The currency is then fully loaded by ID. Both failures are printed and not
		// rethrown.
		if (customer == null || ews.getCustomerID() != customer.getID()) {
			try {
				customer = (Customer) ProxyAppServer.getInstance().getCustomerMgr().getCustomerInfo(ews.getCustomerID());
				try {
					customer.setCurrency((Currency) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(customer.getCurrency().getID(), Currency.class));
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		((WearerDialog) dataEntryDialog).setRedisplayField(customer);
	}


	@Override
	protected void openDialog(int mode) throws Exception {
		// Created lazily once and reused for later openings.
		if (dataEntryDialog == null)
			dataEntryDialog = createDataEntryDialog();

		dataEntryDialog.setParentObject(getParentObject());

		// Runs before actionOpen, so the dialog opens with the row's access level and customer
		// already set.
		refreshDataEntryDialog();		
		dataEntryDialog.actionOpen(mode, this, getParentPresentationObject());

		((WearerDialog) dataEntryDialog).enableEmploymentButtons();
	}
	
	@Override
	public void populateLastSelectionCriteriaFromDB() {
	}

	@Override
	public void populateLastSelectionCriteria() {	
	}

	@Override
	public void populate(SelectionCriteria sc) {
		super.populate(sc);
	}

	@Override
	public void populate() {
	}
	
	protected void actionShowWorkOrders() {
		
		int selected = table.getSelectedRow();
		if (selected < 0)
			return;

		int sel = table.convertViewRowToModelRow(selected);
		if (sel < 0)
			return;
		
		ExtendedWearerSearch ews = (ExtendedWearerSearch) tableModel.getObjectAt(sel);
		
		if (ews == null) {
			return;
		}
		
		// An open dialog whose wearer ID equals the row ID is just repopulated. Any other dialog
		// is destroyed and disposed before a new one is built.
		if (dialogShowWorkOrders != null && dialogShowWorkOrders.wearer.getID() == ews.getID() ) {
			dialogShowWorkOrders.repopulateTable();
		} else {
			if (dialogShowWorkOrders != null) {
				dialogShowWorkOrders.actionDestroy();
				dialogShowWorkOrders.dispose();
			}
			// The wearer and customer are built from the row's own fields, without loading them
			// from the server.
			Wearer wearer = new Wearer(ews.getWearerID());
			wearer.setWearerNumber(ews.getWearerNumber());
			wearer.setFullName(ews.getWearerFullName());
			wearer.setCustomer(new Customer(ews.getCustomerID()));
			wearer.getCustomer().setNumber(ews.getCustomerNumber());
			wearer.getCustomer().setName(ews.getCustomerName());
			dialogShowWorkOrders = new WorkOrdersDialog(getParentFrame(), (JABSPresentationObject) getParentPresentationObject(), wearer);
		}
		
		// Reapplied every time, because a reused dialog may last have shown a row with other
		// permissions.
		dialogShowWorkOrders.workOrdersTable.setAccessLevel(ews.isChangeAllowed() ? getAccessLevel() : 1);

		dialogShowWorkOrders.setVisible(true);
		dialogShowWorkOrders.requestFocus();
	}

	@Override
	protected ArrayList getButtonsToolBarSpecial() {
		ArrayList listToolBar = new ArrayList();
		
		if (res == null)
			res = ABSResourceBundle.getBundle("ExtendedWearerSearchForm_Res");
		
		btnShowInsetOrders = new JABSButton(true);
		btnShowInsetOrders.setText(res.getString("btnShowInsetOrders_Text"));
		btnShowInsetOrders.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/workorder4.gif"));

		ActionShowWorkOrders orders = new ActionShowWorkOrders(this, null);
		// F6 on key release anywhere in the focused window runs the same action as the button. The
		// action's class name serves as the key.
		getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F6, 0, true), orders.getClass().getName());
		getActionMap().put(orders.getClass().getName(), orders);
		btnShowInsetOrders.addActionListener(orders);
		// Stays disabled until refreshButtons sees a selected wearer with work orders.
		btnShowInsetOrders.setEnabled(false);
		listToolBar.add(btnShowInsetOrders);
		
		return listToolBar;
	}
	
	


}
