/*
 * Shows the wash prices of one general price list in a grid and lets them be added, edited,
 * deleted and printed. The grid has a fixed table model and column set, and no sort criteria or
 * module check. The nested dialog's save clears the parent form's changed flag for a price list
 * opened from a contract. It then reloads the grid unless the parent form is duplicating a row.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.customer.GeneralWashPrice;
import obvatia.models.customer.GeneralWashPriceTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.AmountCellRenderer;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;

import java.util.ArrayList;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class GeneralWashPriceTable extends GeneralPriceTable{
   
    ABSResourceBundle res =
            ABSResourceBundle.getBundle("GeneralPriceList_Res");

    public GeneralWashPriceTable(JABSPresentationObject parentDataEntryForm) {
        // Only the superclass constructor runs, with false. Nothing here sets the sort order.
        super(parentDataEntryForm, false);
    }
        
    // populateOnOpen is ignored
    public GeneralWashPriceTable(JABSPresentationObject parentDataEntryForm, boolean populateOnOpen) {
        super(parentDataEntryForm, false);
    }     

    protected DataEntryFormIC createDataEntryDialog() throws Exception{
        return new GeneralWashPriceDialog(getAccessLevel(), tableModel);
    }

    public void deleteRecord(long id) throws Exception{
        ProxyAppServer.getInstance().getContractMgr().genericDelete(id, GeneralWashPrice.class);
    }

    protected IABSTableModel initTableModel() {
        return new GeneralWashPriceTableModel();
    }
   
    protected TableColumnModel initTableColumnModel() {
        // Model indexes 0, 1, 3, 5, 6, 7 and 10 get columns, so 2, 4, 8 and 9 are not shown
        // through this model. Index 1 is 200 pixels wide and the others are 75.
        TableColumnModel tcm = new DefaultTableColumnModel();
        tcm.addColumn(new TableColumn(0, 75));
        tcm.addColumn(new TableColumn(1, 200));
        tcm.addColumn(new TableColumn(3, 75));
	tcm.addColumn(new TableColumn(5, 75));
	tcm.addColumn(new TableColumn(6, 75));
	tcm.addColumn(new TableColumn(7, 75));
	tcm.addColumn(new TableColumn(10, 75));
	return tcm;
    }

    protected boolean hasProductGroupSelection(){
        return isVisibleProductGroup();
    }

    public class GeneralWashPriceDialog extends JDataEntryDialog {

        public GeneralWashPriceDialog(int accessLevel, IABSTableModel myModel) throws Exception {
            super(accessLevel, myModel, true);            
            setTitleForm(res.getString("titleGeneral_WASH_Price"));            
        }

        protected JABSPresentationObject createPresentationObject() {
            return new JGeneralWashPrice(this);
        }

        public boolean actionSave() {

            // Inside this method the boolean res hides the resource bundle field of the same name.
            boolean res = super.actionSave();
            // A failed save returns at once, skipping both the flag reset and the grid refresh.
            if (!res) return false;
            if (getParentPresentationObject() instanceof JGenericPriceList &&
                   ((JGenericPriceList)getParentPresentationObject()).isFromContract()){

                getParentPresentationObject().setSomethingChanged(false);
            }

            // The grid is reloaded after each successful save except when the parent form is in
            // duplicate mode.
            if (getParentPresentationObject().getMode() != JABSPresentationObjectGeneric.MODE_DUPLICATE) {
                actionRefreshGrid();
            }

            // This line is reached only after a successful save, so true matches the base result.
            return true;
        }
    }

    public ArrayList getHeaderForPrint() {
        ArrayList header = new ArrayList();
        GeneralPriceList gpl = (GeneralPriceList)getParentObject();
        header.add(new ABSPrintGridHeaderRow(res.getString("titleGeneral_Wash_Price"), gpl.getCode(), gpl.getDescription()));
        return header;
    }
    
    protected void configureTable() {
        acr = new AmountCellRenderer();
        // The amount renderer is attached to column index 6. In the other price tables it sits on
        // a different index, because each table's column set differs.
        table.setCellRenderer(6, acr);
    }
    
}
