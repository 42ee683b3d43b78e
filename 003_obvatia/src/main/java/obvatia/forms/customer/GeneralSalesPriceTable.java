/*
 * Shows the sales prices of one general price list in a grid and lets them be added, edited,
 * deleted and printed. The CHARGESPECIALSIZE module for the current plant chooses between the
 * sales-specific and the shared table model, and also decides whether sort criteria are set on
 * model column 14. Before a delete, a price of volume 1 or less on a list with trade must pass a
 * server check, otherwise the delete is vetoed with an error message. Saving through the nested
 * dialog clears the parent form's changed flag when that form is a price list opened from a
 * contract.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.customer.GeneralSalesPrice;
import obvatia.models.customer.GeneralPSPriceTableModel;
import obvatia.models.customer.GeneralSalesPriceTableModel;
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

import javax.swing.JOptionPane;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class GeneralSalesPriceTable extends GeneralPriceTable{

    private transient ABSResourceBundle res1 =
            ABSResourceBundle.getBundle("GeneralPriceList_Res");

    public GeneralSalesPriceTable(JABSPresentationObject parentDataEntryForm) {
        // Sorting is set after super(...) returns because it reads the inherited table. Both
        // constructors pass false to the superclass.
        super(parentDataEntryForm, false);
        setSortingCriteria();
    }
        
    // populateOnOpen is ignored
    public GeneralSalesPriceTable(JABSPresentationObject parentDataEntryForm, boolean populateOnOpen) {
        super(parentDataEntryForm, false);
        setSortingCriteria();
    }         

    protected DataEntryFormIC createDataEntryDialog() throws Exception{
        return new GeneralSalesPriceDialog(getAccessLevel(), tableModel);
    }

    public void deleteRecord(long id) throws Exception{
        ProxyAppServer.getInstance().getContractMgr().genericDelete(id, GeneralSalesPrice.class);
    }

    protected IABSTableModel initTableModel() {
        // A failed module check is logged and falls back to GeneralPSPriceTableModel, the same as
        // when the module is absent.
        if (hasChargeSpecialSize()) return new GeneralSalesPriceTableModel();
        else return new GeneralPSPriceTableModel();
    }
   
    protected TableColumnModel initTableColumnModel() {
        // Only model indexes 0, 1, 3, 4 and 5 get columns, in that view order. Index 1 is 200
        // pixels wide and the rest are 75.
        TableColumnModel tcm = new DefaultTableColumnModel();
        tcm.addColumn(new TableColumn(0, 75));
        tcm.addColumn(new TableColumn(1, 200));
        tcm.addColumn(new TableColumn(3, 75));
	tcm.addColumn(new TableColumn(4, 75));
	tcm.addColumn(new TableColumn(5, 75));
        
	return tcm;
    }

    protected boolean hasProductGroupSelection(){
        return isVisibleProductGroup();
    }

    public class GeneralSalesPriceDialog extends GeneralPSPriceDialog {

        public GeneralSalesPriceDialog(int accessLevel, IABSTableModel myModel) throws Exception {
            super(accessLevel, myModel);
            setTitleForm(res1.getString("titleGeneral_SALES_Price"));
        }

        protected JABSPresentationObject createPresentationObject() {
            return new JGeneralSalesPrice(this);
        }
        
        public boolean actionSave() {
            // The flag reset depends on a successful save and a contract-opened JGenericPriceList
            // parent. The base result is returned as is.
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
        header.add(new ABSPrintGridHeaderRow(res1.getString("titleGeneral_Sales_Price"), gpl.getCode(), gpl.getDescription()));
        return header;
    }

    protected void configureTable() {
        acr = new AmountCellRenderer();
        table.setCellRenderer(4, acr);
    }
    
    protected boolean actionsBeforeDelete(Object obj) throws Exception {
        // Cell editing is cancelled before any check, even when the delete is later vetoed.
        cancelEditing();
        GeneralSalesPrice gsp = (GeneralSalesPrice) obj;
        GeneralPriceList gpl = (GeneralPriceList)getParentObject();
        // Only low-volume prices on a trade list need the server check. Volume 3 returns true at
        // once, while volume 1 or 0 with hasTrade set goes on to the server.
        if (gsp.getVolume() > 1 || !hasTrade) return true;
        try {
            // Passes the product, the size definition, the price list, this price's own id and the
            // constant 5. A false answer shows an error dialog and vetoes the delete.
            boolean ok = ProxyAppServer.getInstance().getContractMgr().isPriceForVolume1(gsp.getProduct().getID(),
                    gsp.getSizeDefinition().getID(), gpl.getID(), gsp.getID(), 5);
            if (!ok) JOptionPane.showMessageDialog(this, res.getString("noPriceForVolume1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return ok;
        } catch(Exception ex) {
            // A server failure is reported through ExceptionHandler.handle and vetoes the delete
            // rather than allowing it.
            ExceptionHandler.handle(ex);
            return false;              
        }
    }   
        
    private boolean hasChargeSpecialSize() {
        try {
            return ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "CHARGESPECIALSIZE");            
        } catch(Exception ex) {
            // Logged only, so the failure shows up as the lighter model and no sorting, with no
            // dialog.
            ExceptionHandler.handleWithLogOnly(ex, "Cannot check module CHARGESPECIALSIZE");
            return false;
        }
    }   

    private void setSortingCriteria() {
        if (!hasChargeSpecialSize()) return;
        // A negative view index means model column 14 is not in view, and the sort is skipped.
        int viewColumn = table.convertColumnIndexToView(14);
        if (viewColumn >= 0) table.updateSortCriterias(viewColumn, true, true);
    }    
     
}
