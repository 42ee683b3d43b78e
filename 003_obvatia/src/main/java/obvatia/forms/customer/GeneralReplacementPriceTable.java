/*
 * Shows the replacement prices of one general price list in a grid and lets them be added, edited,
 * deleted and printed. The table model and the sort order both depend on whether the
 * CHARGESPECIALSIZE module is active for the current plant, and each asks the server separately.
 * Without the module, or when the check fails, the shared GeneralPSPriceTableModel is used and no
 * sort criteria are set. Saving through the nested dialog clears the parent form's changed flag
 * when that form is a price list opened from a contract.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.customer.GeneralReplacementPrice;
import obvatia.models.customer.GeneralPSPriceTableModel;
import obvatia.models.customer.GeneralReplacementPriceTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.table.AmountCellRenderer;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.util.ArrayList;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class GeneralReplacementPriceTable extends GeneralPriceTable {
    
    private transient ABSResourceBundle res1 =
            ABSResourceBundle.getBundle("GeneralPriceList_Res");
    
    public GeneralReplacementPriceTable(JABSPresentationObject parentDataEntryForm) {
        super(parentDataEntryForm, false);
        setSortingCriteria();
    }
    
    public GeneralReplacementPriceTable(JABSPresentationObject parentDataEntryForm, boolean populateOnOpen) {
        // populateOnOpen is not used: false always goes to the superclass, and sorting is set only
        // once super(...) has returned.
        super(parentDataEntryForm, false);
        setSortingCriteria();
    }

    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        return new GeneralReplacementPriceDialog(getAccessLevel(), tableModel);
    }

    public void deleteRecord(long id) throws Exception {
        ProxyAppServer.getInstance().getContractMgr().genericDelete(id, GeneralReplacementPrice.class);
    }

    protected IABSTableModel initTableModel() {
        // The replacement-specific model needs the module. A failed check takes the
        // GeneralPSPriceTableModel branch, the same as a plain absence.
        if (hasChargeSpecialSize()) return new GeneralReplacementPriceTableModel();
        return new GeneralPSPriceTableModel();
    }

    protected TableColumnModel initTableColumnModel() {
        // Only model indexes 0, 1, 3, 4 and 5 get columns here. Index 1 is 200 pixels wide and the
        // rest are 75.
        TableColumnModel tcm = new DefaultTableColumnModel();
        tcm.addColumn(new TableColumn(0, 75));
        tcm.addColumn(new TableColumn(1, 200));
        tcm.addColumn(new TableColumn(3, 75));
        tcm.addColumn(new TableColumn(4, 75));
        tcm.addColumn(new TableColumn(5, 75));

        return tcm;

    }

    protected boolean hasProductGroupSelection() {
        return isVisibleProductGroup();
    }

    public class GeneralReplacementPriceDialog extends GeneralPSPriceDialog {

        public GeneralReplacementPriceDialog(int accessLevel, IABSTableModel myModel) throws Exception {
            super(accessLevel, myModel);
            setTitleForm(res1.getString("titleGeneral_REPLACEMENT"));
        }

        protected JABSPresentationObject createPresentationObject() {
            return new JGeneralReplacementPrice(this);
        }

        public boolean actionSave() {
            // Returns the base save result. The parent's changed flag is reset only when that save
            // succeeded and the parent is a JGenericPriceList opened from a contract.
            boolean ok = super.actionSave();
            if (ok && getParentPresentationObject() instanceof JGenericPriceList
                   && ((JGenericPriceList)getParentPresentationObject()).isFromContract()){

                getParentPresentationObject().setSomethingChanged(false);
           }
            return ok;
        }
    }

    public ArrayList getHeaderForPrint() {
        ArrayList header = new ArrayList();
        // Throws ClassCastException if the parent object is not a GeneralPriceList.
        GeneralPriceList gpl = (GeneralPriceList)getParentObject();
        header.add(new ABSPrintGridHeaderRow(res1.getString("titleGeneral_Replacement"), gpl.getCode(), gpl.getDescription()));
        return header;
    }
    
    protected void configureTable() {
        acr = new AmountCellRenderer();
        table.setCellRenderer(4, acr);       
    }
    
    private boolean hasChargeSpecialSize() {
        try {
            // Errors during the module check are logged only and count as no module.
            return ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "CHARGESPECIALSIZE");
        } catch (Exception ex) {
            ExceptionHandler.handleWithLogOnly(ex, "Cannot check module CHARGESPECIALSIZE");
            return false;
        }
    }
    
    private void setSortingCriteria() {
        if (!hasChargeSpecialSize()) return;
        // Model column 14 has no column in the set built by initTableColumnModel. When that set is
        // what the table shows, the negative-index guard skips the sort.
        int viewColumn = table.convertColumnIndexToView(14);
        if (viewColumn >= 0) table.updateSortCriterias(viewColumn, true, true);        
    }    
}
