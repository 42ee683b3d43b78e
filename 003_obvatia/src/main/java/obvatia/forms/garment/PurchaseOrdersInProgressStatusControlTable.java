/*
 * Adds five action buttons below the purchase order status control table and enables them
 * according to the selected order. jbInit reads the POSTATUSCONTROLLAYOUT and AUTOMPROCINTPO
 * settings and whether the ADVANCEDPURCHASING module is present. Those values decide which orders
 * getCollection loads and which buttons refreshButtons enables. Receive and check-in use dialogs
 * that are built on first use and reused afterwards. Confirm sets confirmMode so the data entry
 * dialog becomes a ConfirmPurchaseOrderDialog, and dialogClosed refreshes the grid and clears the
 * flag. populate(stockroom) must supply a stockroom before getCollection returns any orders.
 */
package obvatia.forms.garment;

import obvatia.bl.garment.PurchaseOrderHeader;
import obvatia.bl.garment.StockRoom;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JABSTable;
import obvatia.swing.button.JABSButton;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JFrame;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

//table used for Purchase Orders Garment Status Control
public class PurchaseOrdersInProgressStatusControlTable extends PurchaseOrdersStatusControlTable {
	ABSResourceBundle res;
	JABSButton btnPrintPurchaseOrder;
	JABSButton btnReSendPurchaseOrder;	
	JABSButton btnConfirmPurchaseOrder;
	JABSButton btnReceivePurchaseOrder;
	JABSButton btnCheckInPurchaseOrder;
	/**
	 * Set by actionConfirmPurchaseOrder, read by createDataEntryDialog and cleared in
	 * dialogClosed.
	 */
	boolean confirmMode;
	//receive purchase orders
	ReceiveItemsFromPOForm receiveItemsForm;
	JFrame receiveItemsDialog;
	/**
	 * Falls back to 1 if the setting cannot be read. getCollection uses it to choose the condition
	 * on status code "10".
	 */
	int intPOSTATUSCONTROLLAYOUT;	
	/**
	 * Stays 0 if loading fails. At 0, orders of type 1 can still be confirmed.
	 */
	int automProcIntPOSetting;
	boolean hasAdvancedPurchasing;
	CheckInItemsFromPOForm checkInItemsForm;
	JFrame checkInDialog;
	PurchaseOrdersInProgressStatusControlTable tablePanel = this;

	@Override
	protected void jbInit() {
		// The base layout is built first, and this method then adds its button row at
		// BorderLayout.SOUTH.
		super.jbInit();
		try {
			intPOSTATUSCONTROLLAYOUT= ProxyAppServer.getInstance().getIntegerSettingValue("POSTATUSCONTROLLAYOUT");
		}catch (Exception e){
			intPOSTATUSCONTROLLAYOUT=1;
		}
		automProcIntPOSetting=0;
		try {
			// A failure here is reported through ExceptionHandler.handle rather than only logged,
			// and the value stays 0.
			automProcIntPOSetting = ProxyAppServer.getInstance().getIntegerSettingValue("AUTOMPROCINTPO");
		}catch (Exception ex){
			ExceptionHandler.handle(ex);
		}
		try {
			// The module is checked for the plant of the current business unit. When it is
			// present, getCollection stops filtering by stockroom and the receive button checks
			// stockroom ownership instead.
			hasAdvancedPurchasing = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),"ADVANCEDPURCHASING");			
		}catch (Exception ex){
			ExceptionHandler.handle(ex);
		}

		ABSGridBagPanel southPanel = new ABSGridBagPanel();
		res = ABSResourceBundle.getBundle("PurchaseOrder_Res");
		btnPrintPurchaseOrder = new JABSButton();
		btnPrintPurchaseOrder.setText(res.getString("btnPrintPurchaseOrder_Text"));
		btnPrintPurchaseOrder.addActionListener(new PurchaseOrdersInProgressStatusControlTablePrintListener(this));
		btnReSendPurchaseOrder = new JABSButton();
		btnReSendPurchaseOrder.setText(res.getString("btnReSendPurchaseOrder_Text"));
		btnReSendPurchaseOrder.addActionListener(new PurchaseOrdersInProgressStatusControlTableReSendListener(this));	
		btnConfirmPurchaseOrder= new JABSButton();
		btnConfirmPurchaseOrder.setText(res.getString("btnConfirmPurchaseOrder_Text"));
		btnConfirmPurchaseOrder.addActionListener(new PurchaseOrdersInProgressStatusControlTableConfirmListener(this));			
		btnReceivePurchaseOrder= new JABSButton();
		btnReceivePurchaseOrder.setText(res.getString("btnReceivePurchaseOrder_Text"));
		btnReceivePurchaseOrder.addActionListener(new PurchaseOrdersInProgressStatusControlTableReceiveListener(this));		
		btnCheckInPurchaseOrder = new JABSButton();
		btnCheckInPurchaseOrder.setText(res.getString("btnCheckIn_Text"));
		// Check-in is the only button wired with an inline listener, which calls
		// actionCheckInItemsPurchaseOrder directly.
		btnCheckInPurchaseOrder.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionCheckInItemsPurchaseOrder();
			}
		});

		// All five buttons share grid row 1 and occupy columns 1 to 5 from left to right.
		int row=1;
		southPanel.addComponent(btnPrintPurchaseOrder, row, 1, 1, 1,
				GridBagConstraints.WEST, GridBagConstraints.NONE, 0.2, 0.2);

		southPanel.addComponent(btnReSendPurchaseOrder,row, 2, 1, 1,
				GridBagConstraints.WEST, GridBagConstraints.NONE, 0.2, 0.2);
		southPanel.addComponent(btnConfirmPurchaseOrder,row, 3, 1, 1,
				GridBagConstraints.WEST, GridBagConstraints.NONE, 0.2, 0.2);
		southPanel.addComponent(btnReceivePurchaseOrder,row, 4, 1, 1,
				GridBagConstraints.WEST, GridBagConstraints.NONE, 0.2, 0.2);
		southPanel.addComponent(btnCheckInPurchaseOrder, row, 5, 1, 1,
				GridBagConstraints.WEST, GridBagConstraints.NONE, 0.2, 0.2);
		this.add(southPanel, BorderLayout.SOUTH);
	}

	public void actionPrintPurchaseOrder() {
		super.actionPrintPurchaseOrder(false, false, 1);
	}
	
	public void actionReSendPurchaseOrder() {
		super.actionPrintPurchaseOrder(true, true, 3);	
		try {
			// The button stays disabled until a later refreshButtons call, such as the one run
			// from tableChanged, enables it again.
			btnReSendPurchaseOrder.setEnabled(false);
			int[] selectedRows = table.getSelectedRows();
			ArrayList orders = new ArrayList();
			ArrayList ordersNew = new ArrayList();
			PurchaseOrderHeader po = null;
			// Splits the selection by status: code "10" goes to ordersNew and every other code
			// goes to orders. View rows are converted to model rows first so a sorted view still
			// maps to the right order.
			for (int i = 0; i < selectedRows.length; i++) {
				po = (PurchaseOrderHeader) tableModel.getObjectAt(table.convertViewRowToModelRow(selectedRows[i]));
				if(!po.getStatus().getCode().equals("10")){
					orders.add(po);
				}else{
					ordersNew.add(po);
				}					
			}
			//ResendThread pentru toate POS DIFERITE de new
			if(orders !=null && !orders.isEmpty()){
				// The resend thread refreshes the grid only when there are no new orders. For
				// example, with two sent orders and one new order, it gets false and the send-new
				// thread started next passes true.
				boolean refreshGridAtFinish = (ordersNew==null || ordersNew.size() <=0) ? true : false;
				SendPurchaseOrdersThread sendPurchaseOrdersThread = new PurchaseOrdersInProgressStatusControlTableResendThread(this,
						orders, true, refreshGridAtFinish, refreshGridAtFinish);
				sendPurchaseOrdersThread.start();
			}
			//Send thread for the purchase orders with status=NEW...
			if(ordersNew!=null && !ordersNew.isEmpty()){
				SendPurchaseOrdersThread sendPurchaseOrdersThread = new PurchaseOrdersInProgressStatusControlTableSendNewThread(this,
						ordersNew, false, true);
				sendPurchaseOrdersThread.start();
			}
		}catch(Exception e){
			// Any failure while splitting the selection or starting the threads is shown in a
			// dialog.
			ExceptionHandler.handleWithDialog(e, res.getString("Failed_to_resend"));
		}
	}

	protected TableColumnModel initTableColumnModel(){
		TableColumnModel tcm = new DefaultTableColumnModel();
		// The empty model created above is replaced by the base column model, and model column 28
		// is appended at width 100.
		tcm = super.initTableColumnModel();
		tcm.addColumn(new TableColumn(28, 100));
		return tcm;
	}	
	public void actionConfirmPurchaseOrder(){
		// The flag must be set before the modify action runs so that createDataEntryDialog builds
		// the confirm dialog. The action is called with a null event.
		confirmMode = true;
		actionModifyOrInquiry.actionPerformed(null);
	}
	public void actionReceivePurchaseOrder() {		
		PurchaseOrderHeader po = (PurchaseOrderHeader) tableModel.getObjectAt(table.convertViewRowToModelRow(table.getSelectedRow()));
		if (po == null) {
			return;
		}
		// The form and dialog are created once and reused on later clicks. The form keeps the
		// stockroom that was current when it was built.
		if (receiveItemsDialog == null) {
			receiveItemsForm = new ReceiveItemsFromPOForm(stockroom);
			receiveItemsDialog = new ReceiveDialog(this);
			((ReceiveDialog)receiveItemsDialog).addToTitle(receiveItemsForm.getCOMPanel());
		}
		receiveItemsForm.setPurchaseOrder(po);
		try{
			// Errors from opening the COM ports or validating are shown, but the dialog's
			// visibility is still decided below.
			receiveItemsForm.openComports();
			receiveItemsForm.validate();
		} catch (Exception ex) {
			ExceptionHandler.handleWithDialog(ex, "Error");
		}
		// The dialog appears only if the form's purchase order field holds an object after
		// setPurchaseOrder.
		receiveItemsDialog.setVisible(((JReceiveItemsPO)receiveItemsForm.getPresentationObject()).srfPurchaseOrder.getPersistentObject()!=null);
	}
	public void actionCheckInItemsPurchaseOrder(){
		PurchaseOrderHeader po = (PurchaseOrderHeader) tableModel.getObjectAt(table.convertViewRowToModelRow(table.getSelectedRow()));
		if (po == null) {
			return;
		}
		if (checkInDialog == null) {
			checkInItemsForm = new CheckInItemsFromPOForm();
			checkInDialog = new CheckInDialog(this);
		}
		// The stockroom combo is refilled and set to the current stockroom before the order is
		// set, so actionPurchaseOrderSelected sees both values. Its boolean result decides whether
		// the dialog is shown.
		checkInItemsForm.presentation.fillStockroomCmb();
		checkInItemsForm.presentation.cmbReceivingStockroom.setSelectedItem(stockroom);
		checkInItemsForm.presentation.srfPurchaseOrder.setPersistentObject(po);
		boolean showCheckInDialog = checkInItemsForm.presentation.actionPurchaseOrderSelected();
		checkInDialog.setVisible(showCheckInDialog);
	}
	public void tableChanged(final TableModelEvent e){
		super.tableChanged(e);
		// Button states are recomputed after every model change.
		refreshButtons();
	}
	public void refreshButtons() {
		super.refreshButtons();
		final boolean fullAccess = (getAccessLevel()==JABSPresentationObjectGeneric.ACCESS_FULL);
		int[] selectedRows = table.getSelectedRows();
		PurchaseOrderHeader firstSelectedPO=null;
		if(selectedRows.length>0){
			// Only the first selected order drives the confirm and receive buttons.
			firstSelectedPO=(PurchaseOrderHeader)tableModel.getObjectAt(table.convertViewRowToModelRow(selectedRows[0]));
		}
		// Print needs any selection, and resend also needs full access.
		btnPrintPurchaseOrder.setEnabled(table.getSelectedRowCount() > 0);
		btnReSendPurchaseOrder.setEnabled(fullAccess && table.getSelectedRowCount() > 0);
		//SetBtnConfirmPurchaseOrder
		refreshBtnConfirmPurchaseOrder(fullAccess,firstSelectedPO);
		//SetBtnReceivePurchaseOrder
		refreshBtnReceivePurchaseOrder(fullAccess,firstSelectedPO);
		// A check-in receives the order too, so it is offered when receiving is.
		btnCheckInPurchaseOrder.setEnabled(btnReceivePurchaseOrder.isEnabled());
		btnReSendPurchaseOrder.setText(getSendText());
	}
	//SetBtnConfirmPurchaseOrder
	private void refreshBtnConfirmPurchaseOrder(boolean fullAccess,PurchaseOrderHeader firstSelectedPO){
		// Confirm needs exactly one selected row, full access and a resolved order.
		if(firstSelectedPO == null || !fullAccess || table.getSelectedRowCount() != 1){
			btnConfirmPurchaseOrder.setEnabled(false);
			return;
		}		
		boolean isPOSent = firstSelectedPO.getStatus().getCode().equals("20");
		boolean isPOReceived = firstSelectedPO.getStatus().getCode().equals("30");
		boolean isPOConfirmed = firstSelectedPO.getStatus().getCode().equals("25");
		// Status 20, 25 or 30 qualifies. Type 0 orders can always be confirmed, and type 1 orders
		// only when AUTOMPROCINTPO is 0. For example, a type 1 order in status 20 with the setting
		// at 1 stays disabled.
		boolean isStatusCorrect = (isPOSent||isPOReceived||isPOConfirmed);
		//nu se poate confirma POS DIN INT...in cas in care e settingul activat
		btnConfirmPurchaseOrder.setEnabled(
				((firstSelectedPO.getPurchaseorderType()==0
				|| (firstSelectedPO.getPurchaseorderType()==1
				&& automProcIntPOSetting==0)))&&isStatusCorrect);
	}
	//SetBtnReceivePurchaseOrder,
	private void refreshBtnReceivePurchaseOrder(boolean fullAccess,PurchaseOrderHeader firstSelectedPO){
		if(firstSelectedPO == null || !fullAccess || table.getSelectedRowCount() != 1){
			btnReceivePurchaseOrder.setEnabled(false);
			return;
		}		
		boolean isPOReceived = firstSelectedPO.getStatus().getCode().equals("30");
		boolean isPOConfirmed = firstSelectedPO.getStatus().getCode().equals("25");
		// Receiving needs status 25 or 30.
		boolean enableBtnReceivePurchaseOrder =(isPOReceived||isPOConfirmed);
		if(hasAdvancedPurchasing){
			// With the module present, the order must belong to the current stockroom. When shipTo
			// is 1, the ship-to stockroom is compared, and otherwise the order's own stockroom is.
			// For example, shipTo 1 with a ship-to stockroom ID equal to the current one enables
			// the button.
			boolean createdByCurrentStockroom = firstSelectedPO.getShipTo()!=1 && firstSelectedPO.getStockRoom().getID()==stockroom.getID();
			boolean receivedByCurrentStockroom = firstSelectedPO.getShipTo()==1 && firstSelectedPO.getShipToStockroom().getID()==stockroom.getID();
			btnReceivePurchaseOrder.setEnabled( enableBtnReceivePurchaseOrder && (createdByCurrentStockroom || receivedByCurrentStockroom));	
		}else{
			btnReceivePurchaseOrder.setEnabled(enableBtnReceivePurchaseOrder);
		}

	}
	public Collection getCollection(SelectionCriteria sc) throws Exception {
		// Returns no orders until populate has set a stockroom.
		if (stockroom == null) return null;
		if (sc == null)	sc = new SelectionCriteria();
		// Orders are limited to the current stockroom only when the module is absent.
		if(!hasAdvancedPurchasing){
			sc.addConditionWithDeletePrevious("stockRoom", 1, stockroom.getID(), 9);
		}
		// The condition placed on status code "10" depends on the layout setting, and a separate
		// condition is placed on code "30".
		if((intPOSTATUSCONTROLLAYOUT==0)){
			sc.addConditionWithDeletePrevious("code",4,"10",9);
		}else{
			sc.addConditionWithDeletePrevious("code",3,"10",9);
		}
		sc.addConditionWithDeletePrevious("code",5,"30",9);
		return ProxyAppServer.getInstance().getGarmentMgr().genericGetAll(sc, PurchaseOrderHeader.class);
	}
	public void populate(StockRoom stockroom) {
		// Stores the stockroom and parent object, then reloads using the last selection criteria.
		this.stockroom = stockroom;	
		this.setParentObject(stockroom);		
		super.populateLastSelectionCriteria();
	}
	protected void openDialog(int mode) throws Exception {
		// Destroys and drops any earlier dialog before the base opens one, so a dialog built for
		// the other mode is not kept.
		if (dataEntryDialog != null){
			dataEntryDialog.actionDestroy();
			dataEntryDialog = null;
		}
		super.openDialog(mode);
	}	
	public void dialogOpened() {
		super.dialogOpened();
		// Stockroom selection is locked while a dialog is open and unlocked in dialogClosed. The
		// cast requires the parent form to be a PurchaseOrderStatusControlForm.
		if (parentPresentationObject != null) {
			((PurchaseOrderStatusControlForm) parentPresentationObject.getParentDataEntryForm()).setStockroomSelectionEnabled(false, 2);
		}
	}	
	public void actionRefreshGrid(){
		// Keeps the selected index across the refresh and clamps it to the new row count. For
		// example, row 7 with 5 rows left selects row 4, and an empty grid gives -1 with no
		// selection.
		int i = table.getSelectedRow();
		super.actionRefreshGrid();
		if	(i >= table.getRowCount()){
			i = table.getRowCount()-1;
		}
		if	(i >= 0 && i < table.getRowCount()){
			table.setRowSelectionInterval(i, i);
		}
	}
	public void dialogClosed() {
		super.dialogClosed();
		// Only a confirm dialog triggers a refresh, and the flag is cleared either way.
		if(confirmMode){
			actionRefreshGrid();
		}
		confirmMode = false;
		if (parentPresentationObject != null) {
			((PurchaseOrderStatusControlForm) parentPresentationObject.getParentDataEntryForm()).setStockroomSelectionEnabled(true, 2);
		}
	}

	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		if(confirmMode){
			return new ConfirmPurchaseOrderDialog(this, getAccessLevel(),tableModel);
		}else{
			return super.createDataEntryDialog();
		}	
	}

	public boolean actionDestroy() {
		return actionDestroy(false);
	}
	public boolean actionDestroy(boolean poolJPO) {
		// The receive dialog and form are released before the base teardown runs.
		if (receiveItemsDialog != null) {
			receiveItemsDialog.dispose();
		}
		if (receiveItemsForm != null) {
			receiveItemsForm.actionDestroy();
		}
		return super.actionDestroy(poolJPO);
	}

	/**
	 * Gives other code in this package access to the panel's table field.
	 */
	static JABSTable getTable(PurchaseOrdersInProgressStatusControlTable tablePanel) {
		return tablePanel.table;
	}
}
