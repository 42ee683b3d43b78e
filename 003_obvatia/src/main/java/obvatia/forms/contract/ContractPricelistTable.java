/*
 * Shows, inside a contract form, the price lists linked to that contract, and lets the user add,
 * connect, end-date or remove, delete and disconnect them through the contract manager on
 * ProxyAppServer. Rows come from getCollection, which sends the "only show active" checkbox state
 * to the server, and from populate(ArrayList), which filters again on the client by end date.
 * Which extra buttons exist depends on two integer server settings read in
 * createActionsAndButtons. valueChanged sets every button's enabled state from the access level,
 * the rights passed to setPLAuth, the selected row, the contract status and the ratification
 * module. Until setPLAuth is called with true, the add, remove, modify, duplicate, disconnect and
 * delete-price-list buttons all stay disabled, because isAuthRightsPricelist starts false.
 */
package obvatia.forms.contract;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.UserGroup;
import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractPriceList;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.forms.customer.JConnectGeneralPriceList;
import obvatia.forms.customer.JDisconnectGeneralPriceList;
import obvatia.forms.customer.JGenericPriceList;
import obvatia.models.customer.ContractPricelistTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.button.JABSButton;
import obvatia.swing.button.JABSDeleteButton;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Collection;
import java.util.stream.Collectors;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class ContractPricelistTable extends JABSTablePanel implements ListSelectionListener {

    /**
     * Java runs this initializer only after the superclass constructor returns. Any override that
     * the superclass constructor calls would see res as null, which is why later methods check or
     * reload it.
     */
    ABSResourceBundle res = ABSResourceBundle.getBundle("Contract_Res");
    protected JABSButton btnAddPriceList;
    protected JABSButton btnRemove;
    protected JABSButton btnDeletePriceList;
    protected JABSButton btnDisconnectPriceList;
    private Action actionRemove;
    private DeletePriceListAction actionDeletePriceList;
    private DisconnectPriceListAction actionDisconnectPriceList;
    private ConnectPriceListDialog dialogConnect;
    private DisconnectPriceListDialog dialogDisconnect;
    /**
     * Holds the last list handed to populate(ArrayList), after the active-only filter has been
     * applied.
     */
    private ArrayList saveData;
    /**
     * Read once in the constructor. When true, JContractPriceList.create reloads the saved row to
     * compare its code. If the module query fails, the flag stays false.
     */
    private boolean hasMasterAccountManagementModule;
    private boolean isAuthRightsPricelist;
    /**
     * User group given by setPLAuth. A row is editable only when its own group is null or equal to
     * this one.
     */
    private UserGroup usergroup;
    protected JCheckBox cbOnlyShowActive;

    /**
     * Integer server settings. Only the value 1 creates the matching extra button. If reading the
     * settings fails, both stay 0 and neither extra button is built.
     */
    private int allowDeletePriceList;
    private int allowDisconnectPriceList;

    /**
     * Feeds isRatificationUserAllowed. If the module query fails, it stays false, so ratification
     * never blocks any button.
     */
    private boolean hasPriceRatification;


    /**
     * The module checks below each catch their own failure, so a broken module query only logs and
     * leaves its flag false instead of stopping the panel from being built.
     */
    public ContractPricelistTable(JABSPresentationObject parentDataEntryForm) {
        super(false, 107);

        setTitle(res.getString("titleContractPriceLists"));
        setAccessLevel(parentDataEntryForm.getAccessLevel());

        // It is to save the price list header although lines have not been saved yet
        setDelFromDatabase(false);
        setParentPresentationObject((JABSPresentationObjectGeneric)parentDataEntryForm);
        setDisplayCounterInStatusBar(false);

        // cbOnlyShowActive is assigned only in createAddToolPanel, so that method must already
        // have run by this point or this line fails. Every toggle reloads the table.
        cbOnlyShowActive.addItemListener(new MyItemListener());

        // Each change of row selection recomputes the button states in valueChanged.
        table.getSelectionModel().addListSelectionListener(this);

        try {
            this.hasMasterAccountManagementModule =
                ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
                                                       "MASTERACCOUNTMANAGEMENT");
        } catch (Exception e) {
            ExceptionHandler.handleWithLogOnly(e, "");
        }

        try {
            this.hasPriceRatification =
                ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
                                                       "PRICERATIFICATION");
        } catch (Exception e) {
            ExceptionHandler.handleWithLogOnly(e, "");
        }
    }

    /**
     * Call this before the table is used. valueChanged reads both values every time, and without
     * them most buttons stay disabled.
     */
    public void setPLAuth(boolean isAuthRightsPricelist,
                          UserGroup ug) {
        this.isAuthRightsPricelist = isAuthRightsPricelist;
        this.usergroup = ug;
    }

    @Override
    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        return new ContractPriceListDialog(getAccessLevel(), tableModel);
    }

    /**
     * After the base handling, this destroys the presentation object of the price-list dialog and
     * then asks the parent form to recheck its table against the contract's general price list.
     * The casts assume the parent is a JContract holding a Contract. Any failure here is only
     * logged.
     */
    @Override
    public void dialogClosed() {
        super.dialogClosed();

        if (getDataEntryFormIC() != null && getDataEntryFormIC() instanceof ContractPriceListDialog &&
            ((ContractPriceListDialog)getDataEntryFormIC()).getPresentationObject() != null) {

            ((ContractPriceListDialog)getDataEntryFormIC()).getPresentationObject().actionDestroy();
        }
        
        try{
            if(getParentPresentationObject() != null && getParentPresentationObject().getCurrentObject() != null){
                ((JContract)getParentPresentationObject()).checkPriceListTable(((Contract)getParentPresentationObject().getCurrentObject()).getContractGeneralPricelist());
            }
        } catch (Exception ex) {
            ExceptionHandler.handleWithLogOnly(ex, "");
        }
    }

    @Override
    protected TableColumnModel initTableColumnModel() {
        // Six columns bound to model indexes 0 to 5. The second column (index 1) is the widest at
        // 320, and the others are 75.
        TableColumnModel tcm = new DefaultTableColumnModel();
        tcm.addColumn(new TableColumn(0, 75));
        tcm.addColumn(new TableColumn(1, 320));
        tcm.addColumn(new TableColumn(2, 75));
        tcm.addColumn(new TableColumn(3, 75));
        tcm.addColumn(new TableColumn(4, 75));
        tcm.addColumn(new TableColumn(5, 75));

        return tcm;
    }

    @Override
    protected IABSTableModel initTableModel() {
        return new ContractPricelistTableModel();
    }

    /**
     * The checkbox state is appended to the criteria object passed in, or to a new one when null
     * is given. With no parent contract, there is nothing to query and null is returned.
     */
    @Override
    public Collection getCollection(SelectionCriteria conditions) throws Exception {
        if (conditions == null) {
            conditions = new SelectionCriteria();
        }

        conditions.addCondition("ActivePriceListCond", SelectionCriteria.EQUAL,
                                Boolean.valueOf(cbOnlyShowActive.isSelected()), SelectionCriteria.AND);

        if (getParentObject() != null) {
            return ProxyAppServer.getInstance().getContractMgr()
                                 .getContractPriceLists(conditions,
                                                        ((Contract)getParentObject()).getID());
        }

        return null;
    }

    @Override
    public void deleteRecord(long id) throws Exception {
        Contract contract = (Contract)getParentObject();
    }

    @Override
    public void populate() {
        super.populate(null);
    }

    /**
     * When the checkbox is off, the list passes through unchanged. When it is on, a row is kept
     * when compareSQLDates of its end date against today is zero or more; for example, an end date
     * of yesterday compares below zero and the row is dropped.
     */
    public void populate(ArrayList data) {
        // The active-only filter runs here on the client, after the server query, so the saved
        // data is always the filtered list; the cast to GeneralPriceList assumes every element is
        // one, and an element with no contract price list is kept.
        ABSPOChildTableModel poChildTM = (ABSPOChildTableModel)tableModel;
        if (cbOnlyShowActive.isSelected()) {
            data = (ArrayList) data.stream()
                                   .filter(d -> ((GeneralPriceList) d).getContractPriceList() == null ||
                                                ABSUtil.compareSQLDates(((GeneralPriceList) d).getContractPriceList().getEndDate(),
                                                                       new java.sql.Date(System.currentTimeMillis()))
                                             >= 0)
                                   .collect(Collectors.toList());
        }
        poChildTM.populate(data);
        saveData = data;
    }

    /**
     * Null-checks res because this hook may run before the field initializer has set it.
     */
    @Override
    protected void createAddToolPanel() {
        addToolPanel = new JPanel();
        if (res == null) {
            res = ABSResourceBundle.getBundle("Contract_Res");
        }
        cbOnlyShowActive = new JCheckBox(res.getString("lblOnly_Show_Active"));
        addToolPanel.add(cbOnlyShowActive);
    }

    /**
     * Reloads res unconditionally for the same reason. The delete and disconnect buttons appear
     * only if createActionsAndButtons has already created them, which in turn depends on the two
     * server settings.
     */
    @Override
    protected ArrayList getButtonsToolBarSpecial() {
        res = ABSResourceBundle.getBundle("Contract_Res");
        btnAddPriceList = new JABSButton(true);
        btnAddPriceList.setText(res.getString("btnAddGeneralPriceList_Text"));
        btnAddPriceList.setToolTipText(res.getString("btnAddGeneralPriceList_Text"));
        btnAddPriceList.setTABTraverseable(false);
        btnAddPriceList.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/addpricelist.gif"));
        btnAddPriceList.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                actionConnectPriceListToContract();
            }
        });

        ArrayList<JABSButton> listToolBar = new ArrayList<>();
        listToolBar.add(btnAddPriceList);
        if (btnDeletePriceList != null) {
            listToolBar.add(btnDeletePriceList);
        }
        if (btnDisconnectPriceList != null) {
            listToolBar.add(btnDisconnectPriceList);
        }
        return listToolBar;
    }

    /** Instanciate of actions & buttons related to the list  */
    protected void createActionsAndButtons() {
        // The base buttons are created first. The remove button built below is then added by
        // getButtonsToolBarStandard.
        super.createActionsAndButtons();

        if (res == null) {
            res = ABSResourceBundle.getBundle("Contract_Res");
        }
        
        try {
            // Both settings are read in one try block, so a failure on the first leaves the second
            // at its previous value, 0 by default.
            this.allowDeletePriceList = ProxyAppServer.getInstance().getIntegerSettingValue("ALLOWDELETEPRICELIST");
            this.allowDisconnectPriceList =
                ProxyAppServer.getInstance().getIntegerSettingValue("ALLOWDISCONNECTPRICELIST");
        } catch (Exception e) {
            ExceptionHandler.handleWithLogOnly(e, e.getMessage());
        }

        btnRemove = new JABSDeleteButton(true);
        actionRemove = new RemoveAction();
        linkActionToButton(actionRemove, btnRemove, KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0, false));
        
        // With deleting allowed, the remove button is relabelled as an end-date action and a
        // separate delete button is built. Otherwise the remove button keeps its remove label and
        // no delete button exists.
        if (allowDeletePriceList == 1) {
            btnRemove.setText(res.getString("btnEndDate_Text"));
            btnRemove.setToolTipText(res.getString("btnEndDate_Text"));
            
            btnDeletePriceList = new JABSDeleteButton(true);
            btnDeletePriceList.setText(res.getString("btnDeletePriceList_Text"));
            btnDeletePriceList.setToolTipText(res.getString("btnDeletePriceList_Text"));
            actionDeletePriceList = new DeletePriceListAction();
            // The same Delete keystroke is passed to linkActionToButton for the remove, delete and
            // disconnect actions.
            linkActionToButton(actionDeletePriceList, btnDeletePriceList, KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0, false));
        } else {
            btnRemove.setText(res.getString("btnRemove_Text"));
            btnRemove.setToolTipText(res.getString("btnRemove_Text"));
            btnDeletePriceList = null;
        }

        if (allowDisconnectPriceList == 1) {
            btnDisconnectPriceList = new JABSDeleteButton(true);
            btnDisconnectPriceList.setText(res.getString("btnDisconnectPriceList_Text"));
            btnDisconnectPriceList.setToolTipText(res.getString("btnDisconnectPriceList_Text"));
            actionDisconnectPriceList = new DisconnectPriceListAction();
            linkActionToButton(actionDisconnectPriceList, btnDisconnectPriceList, KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0, false));
        } else {
            btnDisconnectPriceList = null;
        }
    }

    /**
     * Thin Swing actions. Each one only forwards to the matching private handler below, so the
     * keyboard binding and the button share one code path.
     */
    public class RemoveAction extends AbstractAction {
        public void actionPerformed(ActionEvent e) {
            actionRemovePriceListToContract();
        }
    }
    
    public class DeletePriceListAction extends AbstractAction {
        public void actionPerformed(ActionEvent e) {
            actionDeletePriceListToContract();
        }
    }
    
    public class DisconnectPriceListAction extends AbstractAction {
        public void actionPerformed(ActionEvent e) {
            actionDisconnectPriceListToContract();
        }
    }

    /**
     * Each bit of currentConfig adds one button: 1 Add, 2 Modify, 0x80 Delete, 0x100 Refresh, 8
     * Duplicate. Remove is always added. For example, a value of 0x103 yields Add, Modify, Remove
     * and Refresh.
     */
    @Override
    protected ArrayList getButtonsToolBarStandard() {
        ArrayList<JABSButton> tbList = new ArrayList<JABSButton>();
        if ((currentConfig & 1) != 0) {
            tbList.add(btnAdd);
        }
        if ((currentConfig & 2) != 0) {
            tbList.add(btnModify);
        }
        tbList.add(btnRemove);
        if ((currentConfig & 0x80) != 0) {
            tbList.add(btnDelete);
        }
        if ((currentConfig & 0x100) != 0) {
            tbList.add(btnRefresh);
        }
        if ((currentConfig & 8) != 0) {
            tbList.add(btnDuplicate);
        }
        return tbList;
    }

    /**
     * The remove and end-date action works through the disconnect dialog opened in MODE_MODIFY.
     * The dialog is created once and reused, but its parent object and access level are refreshed
     * before every opening. The finally block restores the cursor even when opening fails.
     */
    private void actionRemovePriceListToContract(){
        try {
            this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            if(dialogDisconnect == null){
                dialogDisconnect = new DisconnectPriceListDialog(getAccessLevel(), tableModel);
            }
            dialogDisconnect.setParentObject(getParentObject());
            dialogDisconnect.setAccessLevel(getAccessLevel());
            dialogDisconnect.actionOpen(JABSPresentationObjectGeneric.MODE_MODIFY, this, getParentPresentationObject());
        } catch (Exception ex) {
            ExceptionHandler.handleWithDialog(ex, ex.toString(), this.getParentFrame());
        } finally {
            this.setCursor(Cursor.getDefaultCursor());
        }
    }
    
    /**
     * Opens the connect dialog in MODE_ADD. It is created lazily and kept until actionDestroy
     * disposes it.
     */
    private void actionConnectPriceListToContract(){
        try {
            this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            if(dialogConnect == null){
                dialogConnect = new ConnectPriceListDialog(getAccessLevel(), tableModel);
            }
            dialogConnect.setParentObject(getParentObject());
            dialogConnect.setAccessLevel(getAccessLevel());
            dialogConnect.actionOpen(JABSPresentationObjectGeneric.MODE_ADD, this, getParentPresentationObject());
        } catch (Exception ex) {
            ExceptionHandler.handleWithDialog(ex, ex.toString(), this.getParentFrame());
        } finally {
            this.setCursor(Cursor.getDefaultCursor());
        }
    }
    
    /**
     * Runs three server steps in order, and any failure is reported and ends the action. A price
     * list still used by customers is refused. If prices are defined in it, the user must answer
     * Yes to continue. Then the contract link and the general price list are deleted together by
     * their two IDs, and the table reloads with the current criteria. A row without a contract
     * price list does nothing. Every early return still passes through finally, so the cursor is
     * reset.
     */
    private void actionDeletePriceListToContract() {
        try {
            this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            int row = table.getSelectedRow();
            int modelRow = table.convertViewRowToModelRow(row);
            // No selected row converts to -1, so the action stops before reading the model.
            if (modelRow == -1) {
                return;
            }

            GeneralPriceList gpl = (GeneralPriceList)this.getTableModel().getObjectAt(modelRow);

            boolean pricelistIsInUse = false;
            if (gpl != null && gpl.getContractPriceList() != null) {
                try {
                    pricelistIsInUse =
                        ProxyAppServer.getInstance().getContractMgr()
                                      .isPriceListInUseByCustomers(gpl.getID(), gpl.getPriceType());
                } catch (Exception e) {
                    ExceptionHandler.handle(e);
                    return;
                }

                if (pricelistIsInUse) {
                    JOptionPane.showMessageDialog(this, res.getString("msgPricelistInUse"),
                                                  res.getString("msgError"),
                                                  JOptionPane.ERROR_MESSAGE);
                    return;
                }

                boolean arePricesDefinedInPriceList = false;
                try {
                    arePricesDefinedInPriceList =
                            ProxyAppServer.getInstance().getContractMgr()
                                          .arePricesDefinedForPriceList(gpl.getID(), gpl.getPriceType());
                } catch (Exception e) {
                    ExceptionHandler.handle(e);
                    return;
                }

                if (arePricesDefinedInPriceList &&
                    JOptionPane.YES_OPTION != JOptionPane.showConfirmDialog(this, res.getString("msgPricesDefinedInPriceList"),
                                                                            res.getString("msgWarning"),
                                                                            JOptionPane.YES_NO_OPTION)) {
                    return;
                }

                try {
                    ProxyAppServer.getInstance().getContractMgr()
                                  .deletePriceListFromContractAndGeneralPriceList(gpl.getContractPriceList().getID(),
                                                                                  gpl.getID());
                } catch (Exception e) {
                    ExceptionHandler.handle(e);
                    return;
                }

                SelectionCriteria sc = getCurrentSelectionCriteria();
                populate(sc);
            }
        } catch (Exception ex) {
            ExceptionHandler.handleWithDialog(ex, ex.toString(), this.getParentFrame());
        } finally {
            this.setCursor(Cursor.getDefaultCursor());
        }
    }
    
    /**
     * The confirmation is shown before the selection is checked, so answering Yes with no row
     * selected simply ends without a change.
     */
    private void actionDisconnectPriceListToContract(){
        int op = JOptionPane.showConfirmDialog(this, res.getString("msgDisconnectPriceList"),
                                               res.getString("msgWarning"), JOptionPane.YES_NO_OPTION);
        if(op != JOptionPane.YES_OPTION){
            return;
        }
        
        try {
            this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            int row = table.getSelectedRow();
            int modelRow = table.convertViewRowToModelRow(row);
            if (modelRow == -1) {
                return;
            }

            GeneralPriceList gpl = (GeneralPriceList)this.getTableModel().getObjectAt(modelRow);

            // The server call needs the general price list ID, the contract price list ID and the
            // price type. After it succeeds, the table reloads with the current criteria.
            if (gpl != null && gpl.getContractPriceList() != null) {
                ProxyAppServer.getInstance().getContractMgr()
                                      .disconnectPriceListFromContract(gpl.getID(),
                                                                       gpl.getContractPriceList().getID(),
                                                                       gpl.getPriceType());

                SelectionCriteria sc = getCurrentSelectionCriteria();
                populate(sc);
            }

        } catch (Exception e) {
            // The return here only leaves the method early; the finally block still restores the
            // cursor.
            ExceptionHandler.handle(e);
            return;
        } finally {
            this.setCursor(Cursor.getDefaultCursor());
        }
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        boolean isContractApproved = false;

        btnRemove.setEnabled(false);
        btnAddPriceList.setEnabled(false);
        if (getParentPresentationObject() != null) {
            Contract contract = (Contract)getParentPresentationObject().getObject();
            if (contract != null && contract.getStatus() != null) {
                // isContractApproved becomes true only when the status code string equals "20". A
                // missing contract or status leaves it false.
                isContractApproved = "20".equals(contract.getStatus().getCode());
            }
        }

        if (btnAdd != null) {
            btnAdd.setEnabled(getAccessLevel() == JABSPresentationObjectGeneric.ACCESS_FULL && isAuthRightsPricelist &&
                              (!isContractApproved || isRatificationUserAllowed()));
        }
        
        if (btnDisconnectPriceList != null) {
            btnDisconnectPriceList.setEnabled(false);
        }
        
        if (btnDeletePriceList != null) {
            btnDeletePriceList.setEnabled(false);
        }

        // The parent form counts as editable in any mode other than MODE_VIEW, add mode included.
        boolean parentInModify =
            getParentPresentationObject() != null && getParentPresentationObject().getMode() != JABSPresentationObjectGeneric.MODE_VIEW;

        if (btnAddPriceList != null) {
            boolean sel = false;
            // The connect button also needs the parent JContract to allow price lists that are not
            // agreed. With any other kind of parent it stays disabled.
            if (getParentPresentationObject() != null && getParentPresentationObject() instanceof JContract) {
                sel = ((JContract)getParentPresentationObject()).isAllowNotAgreedPriceListsSelected();
            }
            btnAddPriceList.setEnabled(sel && isAuthRightsPricelist &&
                                       getAccessLevel() == JABSPresentationObjectGeneric.ACCESS_FULL && parentInModify);
        }

        // Without full access or without rows, the method returns here. Remove, disconnect,
        // delete-price-list and connect keep their reset state, and Modify, Delete and Duplicate
        // keep whatever state they had.
        if (getAccessLevel() != JABSPresentationObjectGeneric.ACCESS_FULL || tableModel.getRowCount() == 0) {
            return;
        }

        int row = table.getSelectedRow();
        int modelRow = table.convertViewRowToModelRow(row);
        if (modelRow == -1) {
            return;
        }
        GeneralPriceList gpl = (GeneralPriceList)this.getTableModel().getObjectAt(modelRow);

        // A row is editable only with price-list rights and when its user group is unset or equal
        // to the group passed to setPLAuth.
        boolean editable =
            isAuthRightsPricelist && (gpl.getUserGroup() == null || gpl.getUserGroup().equals(usergroup));
        // Active means today lies between the contract price list's start and end dates, with both
        // ends counted. A row without a contract price list is never active.
        boolean isActive =
            gpl.getContractPriceList() != null &&
            ABSUtil.compareSQLDates(gpl.getContractPriceList().getEndDate(),
                                    new java.util.Date(System.currentTimeMillis())) >= 0 &&
            ABSUtil.compareSQLDates(gpl.getContractPriceList().getStartDate(),
                                    new java.util.Date(System.currentTimeMillis())) <= 0;

        // Rows with no contract price list cannot be removed, deleted, duplicated, modified or
        // disconnected.
        if (gpl.getContractPriceList() == null) {
            if (btnRemove != null) {
                btnRemove.setEnabled(false);
            }
            if (btnDelete != null) {
                btnDelete.setEnabled(false);
            }
            if (btnDuplicate != null) {
                btnDuplicate.setEnabled(false);
            }
            if (btnModify != null) {
                btnModify.setEnabled(false);
            }
            if (btnDisconnectPriceList != null) {
                btnDisconnectPriceList.setEnabled(false);
            }
        } else {
            if (btnRemove != null) {
                btnRemove.setEnabled(editable && getAccessLevel() == JABSPresentationObjectGeneric.ACCESS_FULL && parentInModify &&
                                     (!isContractApproved || isRatificationUserAllowed()));
            }
            if (btnDelete != null) {
                btnDelete.setEnabled(editable && getAccessLevel() == JABSPresentationObjectGeneric.ACCESS_FULL && parentInModify &&
                                     (!isContractApproved || isRatificationUserAllowed()));
            }
            if (btnDuplicate != null) {
                btnDuplicate.setEnabled(isAuthRightsPricelist &&
                                        getAccessLevel() == JABSPresentationObjectGeneric.ACCESS_FULL &&
                                        isActive && (!isContractApproved || isRatificationUserAllowed()));
            }
            if (btnModify != null) {
                btnModify.setEnabled(editable && getAccessLevel() == JABSPresentationObjectGeneric.ACCESS_FULL &&
                                     (!isContractApproved || isRatificationUserAllowed()));
            }
            if (btnDisconnectPriceList != null) {
                // Disconnecting additionally requires the contract price list to be agreed.
                btnDisconnectPriceList.setEnabled(gpl.getContractPriceList().isAgreed() && editable &&
                                                  getAccessLevel() == JABSPresentationObjectGeneric.ACCESS_FULL &&
                                                  parentInModify);
            }
        }
        // This sits outside the branch above, so it also enables for rows with no contract price
        // list; the delete action itself does nothing for such rows.
        if (btnDeletePriceList != null) {
            btnDeletePriceList.setEnabled(editable && getAccessLevel() == JABSPresentationObjectGeneric.ACCESS_FULL);
        }
    }

    /**
     * Returns true when the ratification module is absent. Otherwise it returns true only when the
     * user profile's ratification authorization is 0.
     */
    private boolean isRatificationUserAllowed() {
        return !hasPriceRatification ||
               ProxyAppServer.getInstance().getSysUserProfile().getRatificationAuthorization() == 0;
    }

    /**
     * Recomputes the button states right after the base toolbar refresh, because the base refresh
     * could otherwise leave buttons enabled against the rules in valueChanged.
     */
    @Override
    protected void refreshToolbar() {
        super.refreshToolbar();
        valueChanged(null);
    }

    /**
     * Dialog to connect an existing price list to the contract.
     */
    private class ConnectPriceListDialog extends JDataEntryDialog {

        private ABSResourceBundle res = ABSResourceBundle.getBundle("Contract_Res");

        public ConnectPriceListDialog(int accessLevel, IABSTableModel myModel) throws Exception {
            super(accessLevel, myModel, true, false);
            setTitleForm(res.getString("titleConnectPriceList"));
            setTitle(res.getString("titleContractPriceList"));
        }

        @Override
        protected JABSPresentationObject createPresentationObject() {
            return new JConnectGeneralPriceList();
        }

        /**
         * After a successful save, and only while the parent form is in MODE_ADD, this marks the
         * saved row's contract price list with flag 'V'. The check is for IPOChild, but the cast
         * is to GeneralPriceList, so the object is assumed to be both.
         */
        public boolean saveCurrentRecord() {
            boolean b = super.saveCurrentRecord();
            if (b && absPresentationObject != null && absPresentationObject.getParentPresObj() != null &&
                absPresentationObject.getParentPresObj().getMode() == JABSPresentationObjectGeneric.MODE_ADD) {
                PersistentObject po = absPresentationObject.getCurrentObject();
                if (po != null && po instanceof IPOChild) {
                    GeneralPriceList child = (GeneralPriceList)po;
                    child.getContractPriceList().setDbFlag('V');
                }
            }
            return b;
        }
    }
    
    /**
     * Diálogo que permite desconectar un pricelist del contrato..
     */
    private class DisconnectPriceListDialog extends JDataEntryDialog {

        private ABSResourceBundle res = ABSResourceBundle.getBundle("Contract_Res");

        public DisconnectPriceListDialog(int accessLevel, IABSTableModel myModel) throws Exception {
            super(accessLevel, myModel, true, false);
            setTitleForm(res.getString("titleConnectPriceList"));
            setTitle(res.getString("titleContractPriceList"));
            // The save button carries the remove label, because saving this dialog is how the
            // remove action takes effect.
            setbtnSaveText(res.getString("btnRemove_Text"));
        }

        @Override
        protected JABSPresentationObject createPresentationObject() {
            // load ignores the id it receives. It returns the table row at the dialog iterator's
            // current index, so the dialog edits the in-memory row instead of a fresh copy from
            // the server.
            return new JDisconnectGeneralPriceList(){
                @Override
                public PersistentObject load(long id) throws Exception {
                    return (PersistentObject)DisconnectPriceListDialog.this.tableModel.getObjectAt(DisconnectPriceListDialog.this.iterator.getCurrentIndex());
                }
            };
        }

        /**
         * The label is set again on every mode change, reloading res if it is still null.
         */
        @Override
        public void setMode(int dialogMode) {
            super.setMode(dialogMode);
            if (res == null)
                res = ABSResourceBundle.getBundle("Contract_Res");
            setTextLabel(res.getString("titleRemoveContractPriceList"));
        }

        /**
         * It forces always active because in Edit mode, it blocks this button.
         *
         * @param enabled boolean
         */
        public void enableSaveExitButtons(boolean enabled) {
                // The argument is ignored, so save and exit stay enabled in every mode.
                super.enableSaveExitButtons(true);
        }
    }
    
    public class ContractPriceListDialog extends JDataEntryDialog {

        private ABSResourceBundle res = ABSResourceBundle.getBundle("Contract_Res");

        public ContractPriceListDialog(int accessLevel, IABSTableModel myModel) throws Exception {
            super(accessLevel, myModel, true);
            setTitleForm(res.getString("titleContractPriceList"));
        }

        /**
         * Each presentation object starts from a new, empty ContractPriceList.
         */
        @Override
        protected JABSPresentationObject createPresentationObject() {
            ContractPriceList cpl = new ContractPriceList();
            return new JContractPriceList(cpl);
        }

    }
    
    public JABSButton getModifyButton() {
        return this.btnModify;
    }

    public JABSButton getDuplicateButton() {
        return this.btnDuplicate;
    }

    public JABSButton getAddButton() {
        return this.btnAdd;
    }

    public class JContractPriceList extends JGenericPriceList {

        public JContractPriceList(ContractPriceList cpl) {
            super(cpl);
            setVisibleProductGroup(false);
        }

        /**
         * Always true, so this form always runs in contract mode.
         */
        protected boolean isFromContract() {
           return true; 
        }

        /**
         * Before saving, the contract price list is tied to the parent contract and given an end
         * date. When the contract ends on the ABS max date, the max date value itself is used;
         * otherwise the contract's own end date is copied. For example, a contract ending on the
         * max date gives the price list that same end, not a copied value. The server returns the
         * new ID.
         */
        public void create() throws Exception {
            GeneralPriceList gpl = (GeneralPriceList)getCurrentObject();
            if (gpl.getContractPriceList() != null) {
                Contract contract = (Contract)getParentDataEntryForm().getParentObject();
                gpl.getContractPriceList().setContract(contract);
                if (ABSUtil.compareSQLDates(contract.getEndDate(), ABSUtil.getABSMaxDate()) == 0) {
                    gpl.getContractPriceList().setEndDate(ABSUtil.getABSMaxDate());
                } else {
                    gpl.getContractPriceList().setEndDate(contract.getEndDate());
                }
            }
            String initialCode = gpl.getCode();
            gpl.setID(ProxyAppServer.getInstance().getContractMgr().addGeneralAndContractPriceList(gpl));
            // With the master account module, the row is reloaded. If the server stored a
            // different code from the one entered, the user is warned and the code field shows the
            // stored code.
            if (hasMasterAccountManagementModule) {
                GeneralPriceList gplNew = (GeneralPriceList)ProxyAppServer.getInstance().getContractMgr().genericLoad(gpl.getID(), 
                                                                                                    GeneralPriceList.class);
                String savedCode = gplNew.getCode();
                if (!initialCode.equals(savedCode)) {
                    JOptionPane.showMessageDialog(this, ContractPricelistTable.this.res.getString("savedCode") +
                                                  " " + savedCode, ContractPricelistTable.this.res.getString("msgWarning"), JOptionPane.WARNING_MESSAGE);
                    txtCode.setText(savedCode);
                }
            }
        }
       
       /**
        * Loads by ID through the contract manager's generic loader as a GeneralPriceList.
        */
       public obvatia.bl.PersistentObject load(long id) throws Exception {
            return ProxyAppServer.getInstance().getContractMgr().genericLoad(id,GeneralPriceList.class);
        }

        /**
         * Accepts every code type.
         */
        public boolean checkCodeType() {
            return true;
        }

        /**
         * Only sets the row's flag to 'D'; no server call is made here.
         */
        public void remove() throws Exception {
            GeneralPriceList gpl = (GeneralPriceList)getCurrentObject();
            gpl.setDbFlag('D');
        }

        /**
         * Reattaches the parent contract before the combined update, as create does, because the
         * contract price list needs its contract when it is written.
         */
        public void store() throws Exception {
            GeneralPriceList gpl = (GeneralPriceList)getCurrentObject();
            if (gpl.getContractPriceList() != null) {
                Contract contract = (Contract)getParentDataEntryForm().getParentObject();
                gpl.getContractPriceList().setContract(contract);
            }
            ProxyAppServer.getInstance().getContractMgr().updateGeneralAndContractPriceList(gpl);
        }
        
        
    }
    
     /**
      * Adding is refused while the parent contract is itself still in MODE_ADD. Otherwise any
      * previous dialog is destroyed and a new one is built on every opening, so no state carries
      * over between openings.
      */
     protected void openDialog(int mode) throws Exception {
        if (mode == JABSPresentationObjectGeneric.MODE_ADD &&
            getParentPresentationObject() != null &&
            getParentPresentationObject().getMode() == JABSPresentationObjectGeneric.MODE_ADD) {
            JOptionPane.showMessageDialog(this, res.getString("msgContractShouldBeSavedFirst_PriceList"),
                                          res.getString("msgError"),
                                          JOptionPane.ERROR_MESSAGE);
            return;
        }
        if (dataEntryDialog != null) {
            dataEntryDialog.actionDestroy();
            dataEntryDialog = null;
        }
        dataEntryDialog = createDataEntryDialog();
        dataEntryDialog.setParentObject(getParentObject());
        dataEntryDialog.setAccessLevel(getAccessLevel());
        dataEntryDialog.actionOpen(mode, this,
                                   getParentPresentationObject());
   }
    
    /**
     * Fires for both checking and unchecking. The reload then passes the new checkbox state to
     * getCollection.
     */
    private class MyItemListener implements ItemListener {
        public void itemStateChanged(ItemEvent ie) {
            SelectionCriteria sc = getCurrentSelectionCriteria();
            populate(sc);
        }

    }

    @Override
    public boolean actionDestroy(boolean poolJPO) {
        if (dialogDisconnect != null) {
            dialogDisconnect.dispose();
            dialogDisconnect = null;
        }
        if (dialogConnect != null) {
            dialogConnect.dispose();
            dialogConnect = null;
        }
        return super.actionDestroy(poolJPO);
    }
}
