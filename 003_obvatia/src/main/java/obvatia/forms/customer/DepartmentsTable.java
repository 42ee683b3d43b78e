/*
 * Grid panel listing a customer's departments, with seven day columns (model indices 11 to 17)
 * that show check boxes. populate filters rows by customer and, optionally, by the active flag. It
 * also loads the customer's delivery days and a seven-slot Day array; the cell renderer uses both
 * to decide which day cells show a check box, and saveModifiedRows uses them to turn ticked cells
 * into Day objects. Adding, deleting and duplicating depend on access level and customer activity.
 * Deleting a bulk-delivery department is refused while bulk packing notes exist. The edit dialog
 * receives the selected row's day values through the shared daysT list.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Day;
import obvatia.bl.customer.Department;
import obvatia.models.customer.DepartmentTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.swing.table.NumberCellEditor;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public final class DepartmentsTable extends JABSTablePanel{

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("Department_Res");
	protected JCheckBox cbOnlyShowActive; 
	/**
	 * Delivery days of the current customer, gathered from both getDeliveryDaysPerCustomer calls
	 * (arguments 1 and 2). A day column shows a check box only if its Day is in this list.
	 */
	ArrayList customerDays ;
	/**
	 * All Day records in sorted order. Index k belongs to table column 11 + k. This array is
	 * loaded once and reused across customers.
	 */
	Day[] days = null;
	private Customer customer;
	/**
	 * Set while the active-only check box is being toggled back programmatically, so the second
	 * item event is ignored.
	 */
	boolean question = false;
	int rowSelected = -1;
	/**
	 * Day values of the row being edited, handed to the JDepartment presentation object.
	 */
	ArrayList daysT;
	
	
	public DepartmentsTable(JABSPresentationObject parentDataEntryForm){
		super(false, 111, false, true, true, true);
	 	this.setTitle(res.getString("titleDepartments"));
	 	this.setAccessLevel(parentDataEntryForm.getAccessLevel());
	 	this.setDelFromDatabase(true);
	 	this.setParentPresentationObject((JABSPresentationObjectGeneric)parentDataEntryForm);
	 	this.refreshToolbar();
	 	// Add stays disabled until a saved customer is loaded and refreshToolbar enables it.
	 	btnAdd.setEnabled(false);
	
	}
	
	 public boolean actionDestroy(){
    	 return this.actionDestroy(false);
     }
     
     /**
      * The server-side departments data container is released after the panel is destroyed. A
      * failure there is only logged and does not change the returned result.
      */
     public boolean actionDestroy(boolean poolJPO){
    	 boolean bOk = super.actionDestroy(poolJPO);
    	 try {
 			ProxyAppServer.getInstance().getCustomerMgr().destroyDepartmentsDataContainer();
 		} catch (Exception ex) {
 			ExceptionHandler.handleWithLogOnly(ex, "Error");
 		}
    	 return bOk;
     }
     
     /**
      * Returns true only when no bulk packing notes exist for the customer and department. If the
      * query throws, ok stays false, so the delete is refused.
      */
     private boolean checkBulkSetting(long custID, long departmentID){
    	 boolean ok = false;
    	 try {
			ok = !ProxyAppServer.getInstance().getDeliveryMgr().existsBulkPackingNotes(custID, departmentID);
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
    	 return ok;
     }


	@Override
	public void deleteRecord(long id) throws Exception {
		ProxyAppServer.getInstance().getCustomerMgr().deleteDepartment(id);
	}

	@Override
	public Collection getCollection(SelectionCriteria conditions) {
		try {
			remoteDataContainer = ProxyAppServer.getInstance().getCustomerMgr().getDepartmentsDataContainer(conditions);
			return ProxyAppServer.getInstance().getRows(remoteDataContainer.getUuid(),
					table.getVisibleColumnsSpecification(),
					table.getSortedColumnsSpecification(),
					ABSSettings.getChunkSizeRowLoad());
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
			return null;
		}
	}

	@Override
	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return new DepartmentDialog(this.getAccessLevel(), this.tableModel);
	}

	@Override
	protected IABSTableModel initTableModel() {
		return new DepartmentTableModel();
	}

	@Override
	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		// Values are model column indices. Index 8 is the occupancy column, and saveModifiedRows
		// reads it.
		tcm.addColumn(new TableColumn(0, 75));
		
		tcm.addColumn(new TableColumn(2, 200));
		
		tcm.addColumn(new TableColumn(3, 75));
		
		tcm.addColumn(new TableColumn(4, 100));
		
		tcm.addColumn(new TableColumn(8, 75));
		// delivery day columns
		tcm.addColumn(new TableColumn(11, 25));
		tcm.addColumn(new TableColumn(12, 25));
		tcm.addColumn(new TableColumn(13, 25));
		tcm.addColumn(new TableColumn(14, 25));
		tcm.addColumn(new TableColumn(15, 25));
		tcm.addColumn(new TableColumn(16, 25));
		tcm.addColumn(new TableColumn(17, 25));
		tcm.addColumn(new TableColumn(9, 30));
		
		
		return tcm;
	}
	
	/**
	 * res is transient, so it can be null here (for example after deserialization); the bundle is
	 * reloaded when needed.
	 */
	protected void createAddToolPanel() {
		if(res==null){
			res = ABSResourceBundle.getBundle("Department_Res");
		}
		
		addToolPanel = new JPanel();
		cbOnlyShowActive = new JCheckBox(res.getString("lblOnly_active"));

		cbOnlyShowActive.addItemListener(new MyItemListener());
		addToolPanel.add(cbOnlyShowActive);
		
	}
	
	/**
	 * A customer that is null or has an id of 0 or less clears the grid and disables Add.
	 * Otherwise the rows are filtered by customer_id, plus active = true while the check box is
	 * ticked.
	 */
	protected void populate(Customer customer) {
		this.customer = customer;
		if ((customer != null) && (customer.getID() > 0)) {
			long customerID = customer.getID();
			SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("customer_id",
					SelectionCriteria.EQUAL, new Long(customerID),
					SelectionCriteria.AND);
			if (cbOnlyShowActive.isSelected()) {
				sc.addCondition("active", SelectionCriteria.EQUAL,
						new Boolean(true), SelectionCriteria.AND);
			}
			
			this.populate(sc);
			this.refreshToolbar();
			this.customerDays = null;
			try {
				this.customerDays = ProxyAppServer.getInstance().getCustomerMgr().getDeliveryDaysPerCustomer(customer.getID(), 1);
				customerDays.addAll(ProxyAppServer.getInstance().getCustomerMgr().getDeliveryDaysPerCustomer(customer.getID(), 2)); 
				((DepartmentTableModel)tableModel).setCustomerDeliveryDays(customerDays);
			} catch (Exception ex) {
				ExceptionHandler.handle(ex);
			}
			if (days == null){
				try {
					ArrayList dbdays = ProxyAppServer.getInstance().getCustomerMgr().genericGetAll(null, Day.class);
					// Days are sorted so that slot k matches day column 11 + k. The array has
					// exactly seven slots, one for each day column.
					Collections.sort(dbdays);
					Iterator it = dbdays.iterator();
					int index = 0;
					days = new Day[7];
					while (it.hasNext()){
						days[index] = (Day)it.next();
						index++; 
					}
				} catch (Exception ex) {
					ExceptionHandler.handle(ex);
				}
			}
		}else{
			tableModel.removeAllRows();
			if(btnAdd!=null){
				btnAdd.setEnabled(false);
			}
		}
	}
	
	/**
	 * Delete, Add and Duplicate are enabled only when all of these hold: full access, a saved
	 * customer, the customer active now or from a future date, and the ERP setting that allows
	 * adding.
	 */
	protected void refreshToolbar() {
        super.refreshToolbar();
        Customer cust = (Customer) getParentObject();
        Date today = new Date(System.currentTimeMillis());
        boolean shouldButtonBeEnabled = (getAccessLevel() == JABSPresentationObjectGeneric.ACCESS_FULL) && (cust != null) && (cust.getID() > 0) && (cust.isActiveAlsoConsideringDates(today) || cust.isActiveAlsoConsideringFutureDate(today))  
        && ErpSettings.getInstance().isAllowingAdd();
        btnDelete.setEnabled(shouldButtonBeEnabled);
        btnAdd.setEnabled(shouldButtonBeEnabled);
        btnDuplicate.setEnabled(shouldButtonBeEnabled);
        // Receives true only for a saved customer that is not active when inactive dates are taken
        // into account; otherwise it receives false.
        this.adjustToolbarButtons((cust != null) && (cust.getID() > 0) ? !cust.isActiveAlsoConsideringInactiveDate(today):false);
    }
	
	protected void configureTable(){
		
		NumberCellEditor nce = NumberCellEditor.createNumberCellEditor(3);
		table.setCellEditor(8, nce);
		
		// delivery day columns show a check box only for the customer's delivery days
		for (int i = 11; i<18; i++){
			// j is a final copy of i for the anonymous renderer. For example, column 13 reads
			// days[2].
			final int j = i;
			table.setCellRenderer(i, new DefaultTableCellRenderer(){
					
				public Component getTableCellRendererComponent(JTable table, 
				          Object value, boolean isSelected, boolean hasFocus, 
				          int row, int column) {	
					// A null value renders blank. A day outside customerDays renders an empty
					// string. Otherwise a new check box shows the Boolean and takes the default
					// renderer's background, so selection highlighting stays visible.
					if (value!=null){
						if (customerDays.indexOf(days[j-11])>=0){
							JCheckBox check = new JCheckBox();
							check.setSelected(((Boolean)value).booleanValue());
							check.setHorizontalAlignment(SwingConstants.CENTER);
							check.setBackground(super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column).getBackground());
							return check;
						}else{
							return super.getTableCellRendererComponent(table, "",
							          isSelected, hasFocus, row, column);
						}
					}else{
						return super.getTableCellRendererComponent(table, null,
						          isSelected, hasFocus, row, column);
					}
				}
				
			});
		}
	}
	
	/**
	 * Each modified row is sent in its own updateDepartments call. The department is rebuilt from
	 * the row id, the occupancy in column 8 (null becomes 0) and the ticked day columns.
	 * Exceptions from the update propagate to the caller.
	 */
	public void saveModifiedRows() throws Exception {
		ArrayList modifiedRows = ((DepartmentTableModel)tableModel).getModifiedRows();
		Iterator it = modifiedRows.iterator();
		while (it.hasNext()){
			ArrayList<Department> departments = new ArrayList();
			int row = ((Integer)it.next()).intValue();
			long id = tableModel.getRowID(row);
			Department dep = new Department(id);
			Object value = tableModel.getValueAt(row, 8);
			if (value==null){
				value = new Integer(0);
			}
			dep.setOccupancy(((Integer)value).shortValue());
			dep.setCustomer(this.customer);
			ArrayList deliveryDays = new ArrayList();
			for (int i = 0; i<7;i++){
				try{
					if (((Boolean)tableModel.getValueAt(row, 11 + i)).booleanValue()){
						deliveryDays.add(days[i]);
					}
				}catch (NullPointerException e){
					try {
						Department department = (Department)ProxyAppServer.getInstance().getCustomerMgr().genericLoad(id, Department.class);
						if (department.getAllDeliveryDays() != null){
							if (department.getAllDeliveryDays().indexOf(days[i]) >= 0){
								deliveryDays.add(days[i]);
							}						
						}
					} catch (Exception e2) {
						ExceptionHandler.handle(e2);
					}
					
				}
			}
			dep.setAllDeliveryDays(deliveryDays);
			departments.add(dep);
			ProxyAppServer.getInstance().getCustomerMgr().updateDepartments(departments);
		}
	}
	
	@Override
	public void actionRefreshGrid(){
		// With no saved customer there is no grid to reload, so the refresh is skipped.
		if (this.customer!=null && this.customer.getID()>0){
			super.actionRefreshGrid();		
		}else{
			return;
		}
	}
	
	@Override
	protected boolean actionsBeforeDelete(Object obj) throws Exception {
		// The first element of the row object is the department id as a Long.
		ArrayList wi = (ArrayList)obj;
		long depID = ((Long)wi.get(0)).longValue();
		Department dep = (Department)ProxyAppServer.getInstance().getCustomerMgr().genericLoad(depID, Department.class);
		// For bulk-delivery departments, the delete is cancelled with an error message when
		// checkBulkSetting returns false. Otherwise the parent class decides.
		if (dep.isBulkDeliveries())	{
			boolean ok = this.checkBulkSetting(customer.getID(), dep.getID());
			if (!ok){
				JOptionPane.showMessageDialog(this, 
						res.getString("msgUseBulkDelivery") +
						" " + 
						res.getString("msgUseBulkDelivery2"),
						res.getString("Error"), 
						JOptionPane.ERROR_MESSAGE);
						return false;
			}
		}
		return super.actionsBeforeDelete(obj);
	}
	
	@Override
	protected boolean actionsBeforeDuplicate() throws Exception {
		
		return super.actionsBeforeDuplicate(); 
	}

	

	
	

	/**
	 * Returns the header content for print
	 */
	public ArrayList getHeaderForPrint(){
		ArrayList<ABSPrintGridHeaderRow> header = new ArrayList();
		// The list stays empty when no customer is loaded.
		if(customer!=null){
			header.add(new ABSPrintGridHeaderRow(
					res.getString("titleCustomer"),
					new Long(customer.getNumber()),
					customer.getName()));
		}
		return header;
	}
	
	@Override
	protected void openDialog(int mode) throws Exception {
		// The customer must be active and also active now or from a future date. This flag is
		// passed to openDialogReadOnly together with the mode.
		boolean custActive = customer!=null && customer.isActive() && 
		(customer.isActiveAlsoConsideringDates(new Date( System.currentTimeMillis() ) ) || customer.isActiveAlsoConsideringFutureDate(new Date( System.currentTimeMillis() )));
		rowSelected =table.getSelectedRow();
		daysT = new ArrayList(7);
		if (rowSelected>=0) {
			// The row object's elements 12 to 18 are read here. These indices are one higher than
			// the column indices 11 to 17 used in the table model. With no selected row, daysT
			// stays empty.
			for ( int i=12; i<19; i++ ) {
				daysT.add(((ArrayList)this.getTableModel().getObjectAt(rowSelected)).get(i));
			}
		}
		// An existing dialog gets the new days directly. A new dialog picks up daysT in
		// createPresentationObject.
		if (this.dataEntryDialog!=null) { 
				((JDepartment)((DepartmentDialog)this.dataEntryDialog).getPresentationObject()).setDays(daysT);
		}
		super.openDialogReadOnly(custActive, mode);
		
	}
	
private class MyItemListener implements ItemListener{
		
		/**
		 * Suppose the parent has unsaved changes. The first event shows the save-first message,
		 * sets question and clicks the box back; that click fires a second event, which only
		 * resets question. The box therefore reverts without repopulating. Without unsaved
		 * changes, the grid is repopulated for the parent customer.
		 */
		public void itemStateChanged(ItemEvent ie) {
			if(getParentPresentationObject()!=null &&
					getParentPresentationObject().isSomethingChanged()){
				if(!question){
					JOptionPane.showMessageDialog(getParentFrame(), res.getString("msgSaveFirst"));
					question = true;
					cbOnlyShowActive.doClick();
				}else{
					question = false;
				}
			}else if(getParentObject()!=null){
				populate((Customer) getParentObject());
			}
		}
		
	}

	private class DepartmentDialog extends JDataEntryDialog{
		
		public DepartmentDialog(int accessLevel,IABSTableModel tableModel)throws Exception{
			super(accessLevel, tableModel);
			this.setTitleForm(res.getString("titleDepartment"));
			this.pack();
			this.centerDialog();
		}
		
		
		//Returns the presentation object of this dialog
		@Override
		protected JABSPresentationObject createPresentationObject() {
			JDepartment dep = new JDepartment();
			dep.setDays(daysT);
			return dep;
		}
		
		/**
		 * After a successful save, the grid is reloaded to show the stored values.
		 */
		public boolean actionSave(){
			if(super.actionSave()){
				actionRefreshGrid();
				return true;
			}
			return false;
		}
		@Override
		protected void updatePresentationObject(int modelIndex) throws Exception {

			// daysT is rebuilt from the same row-object elements 12 to 18 before the parent class
			// fills in the other fields.
			daysT = new ArrayList(7);
			for ( int i=12; i<19; i++ ) {
				daysT.add( ((ArrayList)this.getTableModel().getObjectAt(modelIndex)).get(i));
			}
			((JDepartment)this.getPresentationObject()).setDays(daysT);
			super.updatePresentationObject(modelIndex);
		}		
		
	}
}
