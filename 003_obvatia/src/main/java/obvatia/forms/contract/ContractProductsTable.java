/*
 * Shows the products of one contract in a table panel, and lets the user open, edit, save and
 * terminate them through a nested data-entry dialog. Rows are loaded by getCollection, filtered on
 * the id of the contract set through setContract, so setContract must be called before the table
 * is populated or a dialog is opened. Selecting a row recomputes whether the delete button is
 * enabled from the product's start and end dates. The nested dialog saves through the
 * JContractProduct presentation object, then refreshes this panel.
 */
package obvatia.forms.contract;

import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractProduct;
import obvatia.models.customer.ContractProductsTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.awt.Dimension;
import java.awt.Point;
import java.sql.Date;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class ContractProductsTable extends JABSTablePanel implements ListSelectionListener {
    
    public ABSResourceBundle res = ABSResourceBundle.getBundle("ContractComponents_Res");
    /**
     * Holds the collection from the most recent getCollection call.
     */
    private ArrayList data;
    protected JCheckBox cbOnlyShowActive;
    CompliancyDelegate compliancyDelegate;
    /**
     * Used by getCollection for the contract_id filter and handed to the presentation object each
     * time the dialog opens.
     */
    private Contract contract;
    /**
     * Created on first use by createDataEntryDialog and reused afterwards, so every open shares
     * one dialog instance.
     */
    ContractProductDialog dlgContractProduct;

    public ContractProductsTable(JContractComponentsProducts _parentObject) {
        super(false, 39, true, true, true, true);
        // Rows come only from getCollection, which queries the contract manager directly.
        setNoRemoteDataContainer(true);
        this.setTitle(res.getString("titleProducts"));
        this.setAccessLevel(_parentObject.getAccessLevel());
        this.setParentPresentationObject(_parentObject);
        this.setDisplayCounterInStatusBar(false);
        // Each selection change runs valueChanged, which keeps the delete button in step with the
        // selected row.
        table.getSelectionModel().addListSelectionListener(this);
    }

    @Override
    protected TableColumnModel initTableColumnModel() {

        TableColumnModel tcm = new DefaultTableColumnModel();

        // Each TableColumn maps a model column index to a width of 75; model column 3 is left out,
        // so the view shows six columns.
        tcm.addColumn(new TableColumn(0, 75));
        tcm.addColumn(new TableColumn(1, 75));
        tcm.addColumn(new TableColumn(2, 75));
        tcm.addColumn(new TableColumn(4, 75));
        tcm.addColumn(new TableColumn(5, 75));
        tcm.addColumn(new TableColumn(6, 75));

        return tcm;
    }

    @Override
    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        if (dlgContractProduct == null) {
            dlgContractProduct = new ContractProductDialog(getAccessLevel(), tableModel);
        }
        return dlgContractProduct;
    }

    @Override
    protected IABSTableModel initTableModel() {
        return new ContractProductsTableModel();
    }

    @Override
    public Collection getCollection(SelectionCriteria conditions) throws Exception {
        if (conditions == null) {
            // A null criteria is replaced by the superclass's default one, so the contract filter
            // below always has an object to join.
            conditions = super.encapsulateIndexes(null);
        }
        // Precondition: getContract() must not be null here.
        conditions.addCondition("contract_id", SelectionCriteria.EQUAL, Long.valueOf(getContract().getID()), SelectionCriteria.AND);
        data = ProxyAppServer.getInstance().getContractMgr().genericGetAll(conditions, ContractProduct.class);

        return data;
    }

    @Override
    public void deleteRecord(long id) throws Exception {
        ProxyAppServer.getInstance().getContractMgr().terminateContractProduct(id);
    }

    @Override
    protected void actionsAfterDelete() {
        // Reloads with the same criteria so the terminated product's new state is shown before the
        // superclass's own post-delete handling.
        populate(getCurrentSelectionCriteria());
        super.actionsAfterDelete();
    }

    @Override
    protected void openDialog(int mode) throws Exception {
        this.dataEntryDialog = createDataEntryDialog();
        // The selected row becomes the dialog's parent object, so the dialog edits that
        // ContractProduct; the cast fails if the row holds another type.
        dataEntryDialog.setParentObject((ContractProduct) (getSelectedObject()));
        dataEntryDialog.setAccessLevel(getAccessLevel());
        dataEntryDialog.actionOpen(mode, this);
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        // The event is ignored, which lets refreshToolbar call this with null.
        refreshBtn();
    }

    @Override
    protected void refreshToolbar() {
        super.refreshToolbar();
        // Runs after the superclass has set the toolbar, so the date rule for the delete button
        // overrides whatever state it gave that button.
        valueChanged(null);
    }

    private void refreshBtn() {
        // The view row is converted to a model row so the right object is read while the table is
        // sorted.
        ContractProduct cp = (ContractProduct) this.tableModel.getObjectAt(table.convertViewRowToModelRow(table.getSelectedRow()));
        if (cp == null) {
            // With no object found, the delete button keeps its current state.
            return;
        }
        // Both dates are compared with today's date; delete is enabled only when compareSQLDates
        // returns a positive value for the start date and for the end date.
        btnDelete.setEnabled(ABSUtil.compareSQLDates(cp.getStartDate(), Date.valueOf(LocalDate.now())) > 0 && ABSUtil.compareSQLDates(cp.getEndDate(), Date.valueOf(LocalDate.now())) > 0);
    }

    public Contract getContract() {
        return contract;
    }

    public void setContract(Contract contract) {
        this.contract = contract;
    }

    public class ContractProductDialog extends JDataEntryDialog {

        public ContractProductDialog(int accessLevel, IABSTableModel myModel) throws Exception {
            super(accessLevel, myModel, false);
            this.setTitleForm(ContractProductsTable.this.res.getString("titleContractProduct"));
            pack();
        }

        @Override
        public synchronized boolean actionClose() {
            // The presentation object's pre-close check decides whether the dialog may close, but
            // the grid row is refreshed whichever way it answers.
            boolean ret = ((JContractProduct) absPresentationObject).actionsBeforeClosing();
            absPresentationObject.setExternalDataChanged(true);
            updateCurrentRecordGrid();
            if (ret) {
                if (isVisible()) {
                    ((JContractProduct) this.absPresentationObject).validateContractProductBilling();
                }
                // Billing is validated only for a visible dialog that passed the pre-close check;
                // a false return keeps the dialog open.
                return super.actionClose();
            } else {
                return false;
            }
        }

        @Override
        public boolean actionSave() {
            // The presentation object validates its own fields first; a false result leaves the
            // dialog open and nothing is written.
            if (((JContractProduct) absPresentationObject).actionSave()) {
                if (!absPresentationObject.canCloseChildDialogs()) {
                    return false;
                }
                // The record is unblocked before saveCurrentRecord writes it.
                actionRecordUnblock();

                if (saveCurrentRecord()) {
                    table.sort();
                    absPresentationObject.setExternalDataChanged(true);
                    updateCurrentRecordGrid();
                    table.repaint();
                    this.setVisible(false);
                    tablePanel.dialogClosed();

                    JFrame frame = tablePanel.getParentFrame();
                    if (frame != null) {
                        // Restoring an iconified frame with setState may move or resize it, so its
                        // location and size are captured first and put back afterwards.
                        if (frame.getState() == JFrame.ICONIFIED) {
                            Point p = frame.getLocation();
                            Dimension size = frame.getSize();
                            frame.setState(JFrame.NORMAL);
                            frame.setLocation(p);
                            frame.setSize(size);
                            frame.setVisible(true);
                        }
                    }
                    if (frame != null) {
                        frame.requestFocus();
                    }
                    table.requestFocus();
                    actionAfterSave();
                    // Reloads the outer panel so the saved product appears with current data.
                    ContractProductsTable.this.actionRefresh();
                    return true;
                } else {
                    return false; //dialog shouldn't close
                }
            } else {
                return false;
            }

        }

        @Override
        protected JContractProduct createPresentationObject() {
            return new JContractProduct();
        }

        @Override
        public synchronized boolean actionOpen(int mode, JABSTablePanel tablePanel, JABSPresentationObjectGeneric parentPresentationObject) {
            ((JContractProduct) absPresentationObject).setContract(contract);
            // The contract is handed to the presentation object before the superclass opens the
            // dialog, so it is set by the time the form is shown.
            return super.actionOpen(mode, tablePanel, parentPresentationObject);
        }
    }

}
