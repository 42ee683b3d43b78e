/*
 * Shows a contract's purchase orders in a table panel, with a data entry dialog, a "replace PO
 * number" toolbar action and an "only active" filter checkbox. populateGrid loads the contract's
 * orders from the contract manager, stores them on the contract and hands them to populate, which
 * keeps the full list and shows a filtered copy when the checkbox is ticked. The isReplacePONumber
 * flag is shared state between the toolbar action and openDialog, which passes it to the reusable
 * dialog. Two cell renderers colour the expiration date and invoiced amount cells green, yellow or
 * red, reading hidden model columns 5 and 6 for their thresholds.
 */
package obvatia.forms.contract;

import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractPurchaseOrder;
import obvatia.bl.customer.Currency;
import obvatia.models.customer.ContractPurchaseOrdersTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JABSTable;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.button.JABSButton;
import obvatia.swing.button.JABSDuplicateButton;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.swing.table.ABSTableSorter;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStyleProperties;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.sql.Date;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.stream.Collectors;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.event.ListSelectionEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class ContractPurchaseOrdersTable extends JABSTablePanel{
    ABSResourceBundle res = ABSResourceBundle.getBundle("Contract_Res");
    
    protected JABSButton btnReplacePONumber;
    protected JCheckBox cbOnlyShowActive;
    
    /**
     * Last full list given to populate, never filtered by the checkbox; getCollection returns it
     * whatever criteria are passed.
     */
    private ArrayList data;
    
    private Action actionReplacePONumber;
    
    /** Boolean that indicates whether the replace PO number action was invoked */
    private boolean isReplacePONumber=false;
    
    public ContractPurchaseOrdersTable(JABSPresentationObject parentDataEntryForm) {
		// The parent must be a JABSPresentationObjectGeneric, or the cast in
		// setParentPresentationObject throws ClassCastException.
		super(false,111);
        setTitle(res.getString("titlePurchaseOrderNumbers"));
        setAccessLevel(parentDataEntryForm.getAccessLevel());
		setDelFromDatabase(true);
		setParentPresentationObject((JABSPresentationObjectGeneric) parentDataEntryForm);
        setDisplayCounterInStatusBar(false);
    }
    public Collection getCollection(SelectionCriteria conditions) throws Exception {
        return this.data;
    }
    public void deleteRecord(long id) throws Exception {
        // no deletion from the database while the parent form is in mode 1
        if (getParentPresentationObject() == null || getParentPresentationObject().getMode() != JABSPresentationObjectGeneric.MODE_ADD) {
            ProxyAppServer.getInstance().getContractMgr().deleteContractPurchaseOrder(id);
        }
    }
    protected IABSTableModel initTableModel() {
        return new ContractPurchaseOrdersTableModel();
    }
    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        return new ContractPurchaseOrdersDialog(getAccessLevel(),this.tableModel);
    }
    
    protected void openDialogFromExistingRow(int mode) throws Exception {
        // Ordinary modify and duplicate requests clear the flag, so the dialog opens in normal
        // mode; only actionReplacePONumberBtnPressed sets it true, and it calls the superclass
        // method directly to skip this reset.
        this.isReplacePONumber = false;
        super.openDialogFromExistingRow(mode);
    }
    
    protected void openDialog(int mode) throws Exception {
        // The dialog is created once and reused, so parent object and access level are pushed
        // again on every open because they may have changed since the last one.
        if (dataEntryDialog == null) {
            dataEntryDialog = createDataEntryDialog();
        }

        dataEntryDialog.setParentObject(getParentObject());
        dataEntryDialog.setAccessLevel(getAccessLevel());
        
        ((ContractPurchaseOrdersDialog)dataEntryDialog).setReplacePONumber(
                this.isReplacePONumber);

        dataEntryDialog.actionOpen(mode,this,this.getParentPresentationObject());
    }
    
    public class  ContractPurchaseOrdersDialog extends JDataEntryDialog {
        private ABSResourceBundle res = ABSResourceBundle.getBundle("Contract_Res");
        
        public ContractPurchaseOrdersDialog(int accessLevel,IABSTableModel myModel) throws Exception {
            super(accessLevel, myModel,true);
            setTitleForm(res.getString("titlePurchaseOrderNumbers"));
        }
        protected JABSPresentationObject createPresentationObject() {
            // The presentation object is bound to the outer table's data entry form, so
            // setReplacePONumber below always targets a JContractPurchaseOrder.
            return new JContractPurchaseOrder(ContractPurchaseOrdersTable.this.getDataEntryFormIC());
        }
        
        public void setReplacePONumber(boolean replacePONumber){
            ((JContractPurchaseOrder)this.getPresentationObject()).
                setReplacePONumber(replacePONumber);
        }
    }
    
    public void populate(ArrayList data) {
        ABSPOChildTableModel poChildTM = (ABSPOChildTableModel)this.tableModel;
        // cbOnlyShowActive must already exist, so createAddToolPanel has to run before the first
        // populate.
        this.data = data;
        if(this.cbOnlyShowActive.isSelected())
            data = (ArrayList) data.stream()
                            .filter(d -> ABSUtil.compareSQLDates(((ContractPurchaseOrder)d).getExpirationDate(), new Date(System.currentTimeMillis())) >= 0 && ((ContractPurchaseOrder)d).getValue() > ((ContractPurchaseOrder)d).getInvoicedAmount() && ((ContractPurchaseOrder)d).getCloseAction() == 1)
                            .collect(Collectors.toList());
        poChildTM.populate(data);
    }
    protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm = new DefaultTableColumnModel();
		// Only model columns 0 to 4 get view columns; columns 5 (warning percentage) and 6
		// (warning days) stay hidden but are read by the renderers.
		tcm.addColumn(new TableColumn(0, 75)); // number
		tcm.addColumn(new TableColumn(1, 320)); // description
        tcm.addColumn(new TableColumn(2, 75)); // expiration date
        tcm.addColumn(new TableColumn(3, 75)); // value
        tcm.addColumn(new TableColumn(4, 75)); // invoiced amount
        return tcm;
    }
    protected void createAddToolPanel() {
        this.addToolPanel = new JPanel();
        
        // The field initializer has not run yet if this method is called during the superclass
        // constructor, so the bundle is loaded here when still null.
        if(res == null) 
            res = ABSResourceBundle.getBundle("Contract_Res");

		cbOnlyShowActive = new JCheckBox(res.getString("cbOnlyActive"));
        cbOnlyShowActive.addItemListener(new MyItemListener());
        addToolPanel.add(cbOnlyShowActive);
    }
        
    private class MyItemListener implements ItemListener {
        public void itemStateChanged(ItemEvent ie) {
            // Fires on both ticking and unticking; without a parent contract there is nothing to
            // reload, and populateGrid would fail on the null contract.
            if(ContractPurchaseOrdersTable.this.getParentObject() != null) 
                ContractPurchaseOrdersTable.this.populateGrid();
        }
    }
    
    public void populateGrid() {
        Contract contract = (Contract)this.getParentObject();
        SelectionCriteria sc = new SelectionCriteria();
        // Only orders of the current contract are requested; the checkbox state also goes to the
        // server, and populate filters again on the client.
        sc.addCondition("CONTRACT_ID", SelectionCriteria.EQUAL, Long.valueOf(contract.getID()), SelectionCriteria.AND);
        
        try {
            contract.setContractPurchaseOrderList(ProxyAppServer.getInstance().getContractMgr().
                getAllContractPurchaseOrders(sc, this.cbOnlyShowActive.isSelected()));
            
            this.populate(contract.getContractPurchaseOrderList());
            
        } catch (Exception e) { 
            // A failed load is only logged, so the grid and the contract's list keep their
            // previous contents.
            ExceptionHandler.handleWithLogOnly(e, e.getMessage());
        }
    }        
        
    protected ArrayList getButtonsToolBarSpecial() {
        // Loaded unconditionally for the same reason as in createAddToolPanel: this may run before
        // field initializers.
        res = ABSResourceBundle.getBundle("Contract_Res");
        
        this.btnReplacePONumber = new JABSDuplicateButton(true);
        btnReplacePONumber.setText(res.getString("btnReplacePONumber_Text"));
        btnReplacePONumber.setToolTipText(res.getString("btnReplacePONumber_Text"));
        btnReplacePONumber.setTABTraverseable(false);
        btnReplacePONumber.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/replaceitem.gif"));
        
        this.actionReplacePONumber = new ReplacePONumberAction();
        // The last argument makes the F3 binding fire on key release, without modifiers.
        linkActionToButton(this.actionReplacePONumber,btnReplacePONumber,KeyStroke.getKeyStroke(KeyEvent.VK_F3,0,true));
        
        ArrayList listToolBar = new ArrayList();
        listToolBar.add(btnReplacePONumber);
        return listToolBar;
    }

    public class ReplacePONumberAction extends AbstractAction {
        public void actionPerformed(ActionEvent e) {
            actionReplacePONumberBtnPressed();
        }
    }
    
    public void actionReplacePONumberBtnPressed(){
        // Set before anything else so openDialog sees it when the dialog opens from the selected
        // row.
        this.isReplacePONumber = true;
        try {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            // When actionsBeforeDuplicate refuses, nothing is opened and the flag stays true until
            // the next openDialogFromExistingRow call resets it.
            if(!actionsBeforeDuplicate()){
		setCursor(Cursor.getDefaultCursor());
                return ;        
	    }
            super.openDialogFromExistingRow(4);
        }catch (Exception ex) {   
            ExceptionHandler.handleWithDialog(ex, ex.toString(),getParentFrame());
            return;
        }
        finally {
            // Restores the normal cursor on every path, including errors shown by the dialog
            // handler.
            setCursor(Cursor.getDefaultCursor());
        }
    }

    /**
     * Expose inherited toolbar buttons to callers outside the panel hierarchy.
     */
    public JABSButton getModifyButton(){
        return btnModify;
    }
    public JABSButton getDuplicateButton(){
        return btnDuplicate;
    }
    public JABSButton getAddButton(){
        return btnAdd;
    }
    protected void configureTable() {
        // Column 2 is the expiration date and column 4 the invoiced amount in the column model
        // above.
        this.table.setCellRenderer(2, new MyColorExpDateCellRenderer());

        this.table.setCellRenderer(4, new MyColorInvAmountCellRenderer());

    }
    
    private class MyColorInvAmountCellRenderer extends DefaultTableCellRenderer {

        public MyColorInvAmountCellRenderer() {
        }
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
            // Assumes the table is a JABSTable whose model is an ABSTableSorter; other types end
            // in the catch below without a colour change.
            JABSTable absTable = (JABSTable) table;
            try {
                
                ABSTableSorter tableSorter = ((ABSTableSorter)absTable.getModel());
                if (value == null) {
                    return super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, col);
                }
                int status = 0;
                double invoicedAmount = ((Double) value).doubleValue();
                // The PO value comes from column 3 and the warning percentage from hidden column 5
                // of the same row.
                double poValue = ((Double)tableSorter.getValueAt(row, 3)).doubleValue();
                double warnPercentage = ((Double)tableSorter.getValueAt(row, 5)).doubleValue();
                
                //here are the rules:
                //red:if invoiced amount >= value of the PO
                //yellow: if the amount invoiced/value >= pct entered in the PO (pct >0)
                //else green
                if (invoicedAmount >= poValue) {
                    status = 1;
                }
                else if ((invoicedAmount / poValue * 100) >= warnPercentage && warnPercentage > 0) {
                    status = 2;
                }
                switch (status) {
                    case 0:
                        this.setBackground(ABSStyleProperties.NEW_GREEN_COLOR);
                        break;
                    case 1:
                        this.setBackground(ABSStyleProperties.NEW_RED_COLOR);
                        break;
                    case 2:
                        this.setBackground(ABSStyleProperties.NEW_YELLOW_COLOR);
                        break;
                    default:
                        this.setBackground(Color.WHITE);
                        break;
                }
            } catch (Exception ex) {
                ExceptionHandler.handle(ex);
            }

            //here the format of the number
            int decimals = 2;
            try{
                // The decimal count comes from the default currency of the current business unit's
                // plant country, loaded on each cell render; any failure leaves 2 decimals.
                Currency currency = (Currency) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(
                    ABSSettings.getCurrentBusinessUnit().getPlant().getCountry().getDefaultCurrency().getID(), Currency.class);

                decimals = currency.getInvoiceAmountDecimals();
            }catch(Exception e){
                ExceptionHandler.handle(e);
            }
            Double amount = (Double) value;
            NumberFormat numberFormat = NumberFormat.getInstance();
            // Minimum and maximum are equal so amounts always show exactly that many decimals in
            // the default locale, e.g. 1234.5 with 2 decimals becomes 1,234.50 in an English
            // locale.
            numberFormat.setMaximumFractionDigits(decimals);
            numberFormat.setMinimumFractionDigits(decimals);

            return super.getTableCellRendererComponent(table, numberFormat.format(amount.doubleValue()), isSelected, hasFocus, row, col);
        }
    }    

    private class MyColorExpDateCellRenderer extends DefaultTableCellRenderer {
        public MyColorExpDateCellRenderer() {
        }
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
            // For a table that is not a JABSTable the colouring is skipped and the value is
            // rendered with the current background.
            JABSTable absTable = (table instanceof JABSTable) ? (JABSTable) table : null;
            if (absTable != null)
				try {
		
                ABSTableSorter  tableSorter = ((ABSTableSorter)absTable.getModel());
                
                if (value == null) {
                    return super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, col);
                }

                int status = 0;
                Date today = new Date(System.currentTimeMillis());
                // On or past the expiration date the cell is red.
                if (ABSUtil.compareSQLDates(today, (Date) value) >= 0) {
                    status = 1;

                }else if ((ABSUtil.compareSQLDates(ABSUtil.getDatePlusDays(today, ((Integer)tableSorter.getValueAt(row, 6)).intValue()), (Date) value) >= 0)) {
                    status = 2;
                }
                switch (status) {
                    case 0:
                        this.setBackground(ABSStyleProperties.NEW_GREEN_COLOR);
                        break;
                    case 1:
                        this.setBackground(ABSStyleProperties.NEW_RED_COLOR);
                        break;
                    case 2:
                        this.setBackground(ABSStyleProperties.NEW_YELLOW_COLOR);
                        break;
                    default:
                        this.setBackground(Color.WHITE);
                        break;
                }
            }
            catch (Exception ex) {
                ExceptionHandler.handle(ex);
            }
            return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
        }
    }    
    
    protected void refreshToolbar() {
        super.refreshToolbar();
        // Re-applies the replace button state after the superclass rebuilds the toolbar, since the
        // superclass refresh can change button states.
        valueChanged(null);
    }    
    
   
    public void valueChanged(ListSelectionEvent e) {
        // Disabled first so it stays off unless every condition below holds.
        btnReplacePONumber.setEnabled(false);
        if (
                !(getAccessLevel() != JABSPresentationObjectGeneric.ACCESS_FULL ||
                tableModel.getRowCount() == 0)
            ) {
            
            // The button is enabled only with full access, at least one row, and a parent form
            // that exists and is not in MODE_VIEW.
            boolean parentInModify = getParentPresentationObject() != null && getParentPresentationObject().getMode() != JABSPresentationObjectGeneric.MODE_VIEW;
            if(this.btnReplacePONumber != null)
                this.btnReplacePONumber.setEnabled(getAccessLevel() == JABSPresentationObjectGeneric.ACCESS_FULL && parentInModify);
        }
    }

}
