/*
 * Shows the rent prices of one general price list in a grid, with its table model, visible columns
 * and widths, an amount renderer, a print header and a server-side delete. Adding or editing a row
 * opens the nested dialog, whose save clears the parent form's changed flag when that form is a
 * price list opened from a contract. When the CHARGESPECIALSIZE module is active for the current
 * plant, construction also sets sort criteria on model columns 7 and 19.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.customer.GeneralRentPrice;
import obvatia.models.customer.GeneralRentPriceTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.AmountCellRenderer;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.util.ArrayList;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class GeneralRentPriceTable extends GeneralPriceTable{

    private transient ABSResourceBundle res =
            ABSResourceBundle.getBundle("GeneralPriceList_Res");

    public GeneralRentPriceTable(JABSPresentationObject parentDataEntryForm) {
        // Both constructors pass false to the superclass whatever the caller wants. The sort setup
        // comes after super(...) because it reads the inherited table.
        super(parentDataEntryForm, false);
        setSortingCriteria();
    }
        
    // populateOnOpen is ignored
    public GeneralRentPriceTable(JABSPresentationObject parentDataEntryForm, boolean populateOnOpen) {
        super(parentDataEntryForm, false);
        setSortingCriteria();
    }         

    protected DataEntryFormIC createDataEntryDialog() throws Exception{
        // Each call builds a new dialog bound to the current access level and this grid's table
        // model.
        return new GeneralRentPriceDialog(getAccessLevel(), tableModel);
    }

    public void deleteRecord(long id) throws Exception{
        // The entity class passed with the id selects which kind of price the contract manager's
        // generic delete removes.
        ProxyAppServer.getInstance().getContractMgr().genericDelete(id, GeneralRentPrice.class);
    }

    protected IABSTableModel initTableModel() {
        return new GeneralRentPriceTableModel();
    }
   
    protected TableColumnModel initTableColumnModel() {
        // Each TableColumn takes a model index and a width in pixels, and view order follows the
        // order of addColumn. Model indexes 2, 4, 10 and 11 get no column here.
        TableColumnModel tcm = new DefaultTableColumnModel();
        tcm.addColumn(new TableColumn(0, 75));
        tcm.addColumn(new TableColumn(1, 120));
        tcm.addColumn(new TableColumn(3, 75));
	tcm.addColumn(new TableColumn(5, 75));
	tcm.addColumn(new TableColumn(6, 75));
	tcm.addColumn(new TableColumn(7, 75));
	tcm.addColumn(new TableColumn(8, 75));
	tcm.addColumn(new TableColumn(9, 75));
	tcm.addColumn(new TableColumn(12, 75));
       
	return tcm;
    }

    protected boolean hasProductGroupSelection(){
        return isVisibleProductGroup();
    }

    public class GeneralRentPriceDialog extends JDataEntryDialog {

        public GeneralRentPriceDialog(int accessLevel, IABSTableModel myModel) throws Exception {
            super(accessLevel, myModel, true);            
            setTitleForm(res.getString("titleGeneral_RENT_Price"));
        }

        protected JABSPresentationObject createPresentationObject() {
            return new JGeneralRentPrice(this);
        }

        public boolean actionSave() {
            // The changed flag is cleared only after a successful save, and only for a
            // JGenericPriceList parent opened from a contract. The save result is returned
            // unchanged.
            boolean ok = super.actionSave();
            if (ok && getParentPresentationObject() instanceof JGenericPriceList
                    && ((JGenericPriceList) getParentPresentationObject()).isFromContract()) {

                getParentPresentationObject().setSomethingChanged(false);
            }
            return ok;
        }
    }

    public ArrayList getHeaderForPrint() {
        ArrayList header = new ArrayList();
        // Throws ClassCastException if the parent object is not a GeneralPriceList.
        GeneralPriceList gpl = (GeneralPriceList) getParentObject();
        header.add(new ABSPrintGridHeaderRow(res.getString("titleGeneral_Rent_Price"), gpl.getCode(), gpl.getDescription()));
        return header;
    }
    
    protected void configureTable() {
        acr = new AmountCellRenderer();
        table.setCellRenderer(8, acr);       
    }    
    
    private boolean hasChargeSpecialSize() {
        try {
            // Any failure in the lookup, including a missing business unit or plant, is logged
            // only and counts as the module being absent.
            return ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "CHARGESPECIALSIZE");            
        } catch(Exception ex) {
            ExceptionHandler.handleWithLogOnly(ex, "Cannot check module CHARGESPECIALSIZE");
            return false;
        }
    }   
    
    private void setSortingCriteria() {
        if (!hasChargeSpecialSize()) return;
        // A negative view index means the model column has no column in view, so it is skipped.
        // Model column 7 is in the set from initTableColumnModel, while 19 is not.
        int viewColumn = table.convertColumnIndexToView(7);
        if (viewColumn >= 0) table.updateSortCriterias(viewColumn, true, true);
        viewColumn = table.convertColumnIndexToView(19);
        if (viewColumn >= 0) table.updateSortCriterias(viewColumn, true, true);        
    }

}
