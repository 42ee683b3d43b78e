/*
 * A Swing grid panel for entering per-product soil counts or soil ticket lines, with its own Save
 * and Cancel toolbar buttons. setSoilHeader loads a header's lines into the table model and clears
 * the dirty flag. Text edits set the flag through propertyChange, which enables Save/Cancel and
 * relabels Save. actionSave folds the typed amounts into each line's running totals, sends the
 * header to the billing manager for processing and reloads it; actionCancel undoes typed amounts
 * and reloads. Behaviour switches on forSoilTicket, the COUNTMODE setting and whether
 * getCleanroomBatch returns a batch.
 */
package obvatia.forms.billing;

import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.SoilCount;
import obvatia.bl.billing.SoilCountLine;
import obvatia.bl.billing.SoilHeader;
import obvatia.bl.billing.SoilLine;
import obvatia.bl.billing.SoilTicket;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.ors.CleanroomBatch;
import obvatia.dto.DTOCode;
import obvatia.dto.DTODouble;
import obvatia.exceptions.RecordChangedException;
import obvatia.forms.scan.SterilizationDateDialog;
import obvatia.models.billing.SoilTicketLinesTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JABSTable;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.SwingUtils;
import obvatia.swing.button.JABSButton;
import obvatia.swing.button.JABSCancelButton;
import obvatia.swing.button.JABSSaveButton;
import obvatia.swing.table.IABSTableModel;
import obvatia.swing.table.NumberCellEditor;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

@SuppressWarnings({"rawtypes", "unchecked"})
public class SoilTicketLinesTable extends JABSTablePanel implements PropertyChangeListener {

    // Resource bundle shared by labels and messages; in this class it is only assigned in
    // getButtonsToolBarSpecial, so that method must have run before the constructor reads it.
    private transient ABSResourceBundle res;
    private JABSButton btnCancel;
    private JABSButton btnSave;
    protected SoilHeader soilHeader;
    // Dirty flag for unsaved grid edits; kept in step with the enabled state of btnSave and
    // btnCancel by setSomethingChanged.
    private boolean somethingChanged;
    // True when editing a soil ticket, false when editing a soil count; most save, cancel and
    // labelling branches switch on it.
    boolean forSoilTicket = true;
    // Rows printed above the grid for a soil count; rebuilt by setHeaderToPrintInfo and returned
    // by getHeaderForPrint.
    ArrayList<ABSPrintGridHeaderRow> header = new ArrayList<>();
    private boolean isALLSOILPRODUCTSALLOWED;
    // Cleared on each load in setSoilHeader; it is not read in this class.
    boolean warningGiven;
    // Cached COUNTMODE setting, valid only once settingRead is true; the value 1 selects the
    // second count mode.
    private int countMode;
    private boolean settingRead =false;
    protected Color purpleColor = new Color(102, 0, 153);
    private boolean isBDE;
    private boolean hasInternalCalc;
    private boolean settingSoilCountLoss;
    private boolean hasModuleSoilCountLoss;
    private Date date;
    private DistributionPoint distributionPoint;
    // The single open sterilization date dialog, if any; it is disposed before a new one is made
    // and when the panel is destroyed.
    private SterilizationDateDialog sterilizationDateDialog;
    // Sterilization date passed to processCompleteSoilCount; it is never cleared here, so a date
    // set for an earlier save stays in effect for later ones.
    private Date sterilizationDate;

    public SoilTicketLinesTable(JABSPresentationObject parentDataEntryForm) {
        this(parentDataEntryForm, 32, true);
    }

    // The config value is passed through to the superclass, and forSoilTicket picks ticket or
    // count behaviour. Settings and module checks are read from the app server one at a time. A
    // failure in one check leaves only that flag false and does not stop the others.
    public SoilTicketLinesTable(JABSPresentationObject parentDataEntryForm, int config, boolean forSoilTicket) {
        super(false, config);
        setTitle(res.getString("titleProducts"));
        setAccessLevel(parentDataEntryForm.getAccessLevel());
        setDelFromDatabase(true);
        setParentPresentationObject((JABSPresentationObjectGeneric) parentDataEntryForm);
        somethingChanged = false;
        table.addPropertyChangeListener(this);
        ((SoilTicketLinesTableModel) tableModel).setParentPanel(this);
        this.forSoilTicket = forSoilTicket;
        try {
            // If this call throws, hasInternalCalc on the next line is never reached and stays
            // false as well.
            isALLSOILPRODUCTSALLOWED = ProxyAppServer.getInstance().getBooleanSettingValue("ALLSOILPRODUCTSALLOWED");
            hasInternalCalc = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "INTERNALCALC");
        } catch (Exception e) {
            ExceptionHandler.handle(e);
            isALLSOILPRODUCTSALLOWED = false;
        }

        isBDE = false;
        try {
            // Compares the company short name with the BDE customer code without regard to case;
            // on failure isBDE stays false and the error is only logged.
            isBDE = CustomerCode.BDE.getCode().equalsIgnoreCase(ProxyAppServer.getInstance().getCompanyShortName());
        } catch (Exception ex) {
            ExceptionHandler.handleWithLogOnly(ex, "");
        }

        try {
            settingSoilCountLoss = ProxyAppServer.getInstance().getBooleanSettingValue("SOILCOUNTLOSS");
        } catch (Exception e) {
            settingSoilCountLoss = false;
            ExceptionHandler.handleWithLogOnly(e, "");
        }

        try {
            hasModuleSoilCountLoss = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "SOILCOUNTLOSS");
        } catch (Exception ex) {
            hasModuleSoilCountLoss = false;
            ExceptionHandler.handleWithLogOnly(ex, "");
        }
        // The Add button is shown only when the ALLSOILPRODUCTSALLOWED setting is on. It starts
        // disabled until a header is loaded; see setSoilHeader and refreshToolbar.
        if (btnAdd != null) {
            btnAdd.setVisible(isALLSOILPRODUCTSALLOWED);
        }
        setEnabledAddButton(false);
    }

    public boolean isSomethingChanged() {
        return somethingChanged;
    }

    // Stores the dirty flag, enables or disables Save and Cancel with it, then picks the Save
    // label. Because of short-circuit evaluation, isNewCountMode2 is only queried when
    // forSoilTicket is false.
    public void setSomethingChanged(boolean somethingChanged) {
        this.somethingChanged = somethingChanged;
        btnSave.setEnabled(somethingChanged);
        btnCancel.setEnabled(somethingChanged);
        // Ticket mode takes the plain Save label unless the ticket is already processed and has
        // changes. Example: a processed SoilTicket with edits goes to the else branch and shows
        // "btnSave&Process".
        if (forSoilTicket && (!somethingChanged || !(soilHeader instanceof SoilTicket) || !((SoilTicket) soilHeader).isProcessed())) {
            // Inside this branch forSoilTicket is true, so this test is false and the label is
            // always "btnSave".
            if (!forSoilTicket && isNewCountMode2()) {
                btnSave.setText(res.getString("btnSave&Process2"));
            } else {
                btnSave.setText(res.getString("btnSave"));
            }
            // After setText, the toolbar text is reapplied when toolbar text display is switched
            // on.
            if (ABSSettings.isShowToolbarText()) {
                btnSave.setABSText();
            }
        } else {
            // Reached for every soil count and for a changed, processed ticket. A count in
            // COUNTMODE 1 gets "btnSave&Process2", and all other cases get "btnSave&Process".
            if (!forSoilTicket && isNewCountMode2()) {
                btnSave.setText(res.getString("btnSave&Process2"));
            } else {
                btnSave.setText(res.getString("btnSave&Process"));
            }
            if (ABSSettings.isShowToolbarText()) {
                btnSave.setABSText();
            }

        }
    }

    @Override
    public ArrayList getHeaderForPrint() {
        // Print header rows are returned only for a soil count; a ticket, or a count panel without
        // a SoilCount header, prints no header (null).
        if (forSoilTicket || !(soilHeader instanceof SoilCount)) {
            return null;
        } else {
            return header;
        }
    }

    // The list is replaced first, so any null customer, department or distribution point leaves an
    // empty print header instead of stale rows. Otherwise it holds four rows: date, customer,
    // department and consumption point, each with its number and text.
    public void setHeaderToPrintInfo(java.sql.Date date, Customer customer, Department dept, DistributionPoint dip) {
        header = new ArrayList<>();
        if (customer == null || dept == null || dip == null) {
            return;
        }
        header.add(new ABSPrintGridHeaderRow(res.getString("lblDate_Text"), (Object) date));

        header.add(new ABSPrintGridHeaderRow(res.getString("lblCustomer"), (Object) customer.getNumber(), (Object) customer.getName()));
        header.add(new ABSPrintGridHeaderRow(res.getString("lblDepartment_Text"), (Object) dept.getNumber(), (Object) dept.getDescription()));
        header.add(new ABSPrintGridHeaderRow(res.getString("lblConsumptionPoint_Text"), (Object) dip.getDistributionPointNumber(), (Object) dip.getDescription()));
    }

    @Override
    public void deleteRecord(long id) throws Exception {
        // do nothing. we use another call
    }

    @Override
    public Collection getCollection(SelectionCriteria conditions) {
        // do nothing.  we are not using this here
        return null;
    }

    @Override
    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        // do nothing.  We do not use this version
        return null;
    }

    // Fixed at false here; it goes to the grid model at construction and to getSoilCount on
    // cancel-reload.
    protected boolean isForSoilCountPerConsPoint() {
        return false;
    }

    @Override
    protected IABSTableModel initTableModel() {
        // Built with this panel, the per-consumption-point flag and the weight pair, which is null
        // in this class.
        return new SoilTicketLinesTableGridModel(this, isForSoilCountPerConsPoint(), getMaxAndCurrentWeight());
    }

    // Model columns 25-27 show only with a cleanroom batch, and columns 6-9 and 17-22 show only
    // without one. All other columns fall back to the superclass. Since getCleanroomBatch returns
    // null in this class, 25-27 stay hidden here.
    @Override
    public boolean isColumnSuposeToShow(int columnIndex) {
        if (columnIndex == 25
            || columnIndex == 26
            || columnIndex == 27) {
            return getCleanroomBatch() != null;

        } else if (Arrays.asList(new Integer[]{6, 7, 8, 9, 17, 18, 19, 20, 21, 22})
            .contains(columnIndex)) {
            return getCleanroomBatch() == null;

        } else {
            return super.isColumnSuposeToShow(columnIndex);
        }
    }

    // Reads COUNTMODE from the server once and caches it. settingRead is set even when the read
    // fails, so a failed read is not retried and countMode keeps its default 0, meaning "not mode
    // 2".
    protected boolean isNewCountMode2() {
        if(!settingRead){
        try {
            countMode = ProxyAppServer.getInstance().getIntegerSettingValue("COUNTMODE");
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
        }
        settingRead = true;
        return countMode == 1;
    }

    @Override
    protected TableColumnModel initTableColumnModel() {
        // Each TableColumn takes a model index and a preferred width. Cleanroom columns 25 and 26
        // come first only when a batch is present. Loss columns 8 and 9 need both the
        // SOILCOUNTLOSS module and the setting.
        TableColumnModel tcm = new DefaultTableColumnModel();
        if (getCleanroomBatch() != null) {
            tcm.addColumn(new TableColumn(25, 75));
            tcm.addColumn(new TableColumn(26, 75));
        }

        tcm.addColumn(new TableColumn(0, 75));
        tcm.addColumn(new TableColumn(1, 75));
        tcm.addColumn(new TableColumn(2, 65));
        tcm.addColumn(new TableColumn(3, 130));
        tcm.addColumn(new TableColumn(4, 70));
        tcm.addColumn(new TableColumn(5, 70));
        tcm.addColumn(new TableColumn(6, 70));
        tcm.addColumn(new TableColumn(7, 70));
        if (hasModuleSoilCountLoss && settingSoilCountLoss) {
            tcm.addColumn(new TableColumn(8, 70));
            tcm.addColumn(new TableColumn(9, 70));
        }
        return tcm;
    }

    @Override
    protected void configureTable() {
        // Three editors with identical settings, each capped at 99999, are attached to columns 4,
        // 6 and 8.
        NumberCellEditor nce4 = NumberCellEditor.createNumberCellEditor(6, false, null, Long.valueOf(99999), false);
        NumberCellEditor nce6 = NumberCellEditor.createNumberCellEditor(6, false, null, Long.valueOf(99999), false);
        NumberCellEditor nce8 = NumberCellEditor.createNumberCellEditor(6, false, null, Long.valueOf(99999), false);

        table.setCellEditor(4, nce4);
        table.setCellEditor(6, nce6);
        table.setCellEditor(8, nce8);
    }

    // Static so other classes can raise it. It shows the total count error when isCount is true,
    // otherwise the total abused error, using the SoilCountEntry_Res bundle.
    public static void showErrorMessage(Component comp, boolean isCount) {
        ABSResourceBundle res3 = ABSResourceBundle.getBundle("SoilCountEntry_Res");
        if (isCount) {
            JOptionPane.showMessageDialog(comp, res3.getString("msgTotal_count_amount"),
                    res3.getString("msgWarning"), JOptionPane.ERROR_MESSAGE);
        } else {
            JOptionPane.showMessageDialog(comp, res3.getString("msgTotal_abused_amount"),
                    res3.getString("msgWarning"), JOptionPane.ERROR_MESSAGE);
        }

    }

    // Returns true and shows an error when adding value would push a count line past its allowed
    // variation. A null value never exceeds; a non-Integer value fails on the cast. This only
    // applies when the line's plpc uses soil count method 0 and has a negative srcChargeRent.
    public static boolean exceededVariationAmount(Component comp, SoilLine soilLine, Object value) {
        if (null == value) {
            return false;
        }
        ABSResourceBundle res = ABSResourceBundle.getBundle("SoilCountEntry_Res");
        // -999 marks a count that was never entered and counts as 0. Example: keypad -999, counted
        // 5, countAbused 2, abused 0, value 3 gives quantity 10. With srcChargeRent -8, 10 + (-8)
        // = 2 > 0, so it is rejected.
        int quantity = (soilLine.getCountKeyPad() == -999 ? 0 : soilLine.getCountKeyPad())
                + (soilLine.getCounted() == -999 ? 0 : soilLine.getCounted())
                + soilLine.getCountAbused() + soilLine.getAbused() + ((Integer) value);
        if (soilLine instanceof SoilCountLine) {
            SoilCountLine soilCountLine = ((SoilCountLine) soilLine);
            if (soilCountLine.getPlpc() != null
                    && soilCountLine.getPlpc().getSoilCountMethod() == 0
                    && soilCountLine.getPlpc().getSrcChargeRent() < 0 && quantity + soilCountLine.getPlpc().getSrcChargeRent() > 0) {
                JOptionPane.showMessageDialog(comp, res.getString("msgTotal_count_of") + " " + quantity + " " + res.getString("for") + " "
                        + soilLine.getProduct().getCode() + res.getString("size") + " " + soilLine.getSizeDefinition().getCode() + " "
                        + res.getString("msgexceeds_var_amount") + " " + soilCountLine.getPlpc().getSrcChargeRent(), res.getString("msgWarning"), JOptionPane.ERROR_MESSAGE);
                return true;
            }
        }

        return false;
    }

    // Returns true only when the whole save completes. The finally block calls actionsAfterSave on
    // a JSoilCountEntry parent on every exit, including the early false returns and caught errors.
    protected boolean actionSave() {
        try {
            // Ends any cell edit in progress first, so the table model holds what is read below.
            cancelEditing();
            if (soilHeader == null) {
                return false;
            }
            // For per-consumption-point entry outside count mode 2, the parent's check of changed
            // record data can block the save. The message is logged with the current user and
            // time, then shown to the user.
            if (getParentPresentationObject() instanceof JSoilCountEntryPerConsPoint && !isNewCountMode2()) {
                String msgErrorSoilCountLineChangedRecordData = ((JSoilCountEntryPerConsPoint) getParentPresentationObject()).validateChangedRecordData();
                if (msgErrorSoilCountLineChangedRecordData != null) {
                    ExceptionHandler.addToLog("\n"
                            + String.format(res.getString("msgErrorOverridingSL"), ProxyAppServer.getInstance().getSysUserName(ProxyAppServer.getInstance().getCurrentSysUserID()), new Date(System.currentTimeMillis()))
                            + "\n" + msgErrorSoilCountLineChangedRecordData);
                    JOptionPane.showMessageDialog(this, res.getString("msgCannot_save_n") + "\n" + msgErrorSoilCountLineChangedRecordData + "\n" + res.getString("msgErrorReloadSL"),
                            res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                    return false;
                }
            }

            ArrayList<SoilLine> lines = new ArrayList<>();
            for (int i = 0; i < tableModel.getRowCount(); i++) {
                SoilLine stl = (SoilLine) tableModel.getObjectAt(i);
                // Folds the typed count into the running keypad total. -999 (none yet) takes
                // counted as it is. Otherwise counted is added when the line is special or counted
                // was entered. Example: keypad 4 and counted 3 give 7. Keypad 4 with counted -999
                // on a normal line stays 4.
                if (stl.getCountKeyPad() == -999) {
                    stl.setCountKeyPad(stl.getCounted());

                } else if (stl.isSpecialVal() || stl.getCounted() != -999) {
                    stl.setCountKeyPad(stl.getCountKeyPad() + stl.getCounted());
                }

                // Abused and loss totals work the same way: a -999 total is replaced by the typed
                // value, otherwise the typed value is added.
                if (stl.getCountAbused() == -999) {
                    stl.setCountAbused(stl.getAbused());
                } else {
                    stl.setCountAbused(stl.getCountAbused() + stl.getAbused());
                }
                if (stl.getCountLoss() == -999) {
                    stl.setCountLoss(stl.getLoss());
                } else {
                    stl.setCountLoss(stl.getCountLoss() + stl.getLoss());
                }
                // Lines whose checkUpdate reports a change are flagged 'U' for update.
                if(stl.checkUpdate()){
                    stl.setDbFlag('U');
                }
                // In count mode 2 on a count, counted, abused and loss are set to their typed
                // values after the totals above were formed.
                if (isNewCountMode2() && !forSoilTicket) {
                    stl.setCounted(stl.getCountedTyped());
                    stl.setAbused(stl.getAbusedTyped());
                    stl.setLoss(stl.getLossTyped());
                }
                // Outside mode 2, rejected, shortage and customer totals grow by their typed
                // amounts; in mode 2 they are left alone.
                if (!isNewCountMode2()) {
                    stl.setCountRejected(stl.getCountRejected() + stl.getRejectedTyped());
                    stl.setCountShortage(stl.getCountShortage() + stl.getShortageTyped());
                    stl.setCountCustomer(stl.getCountCustomer() + stl.getCustomerTyped());
                }
                lines.add(stl);
            }

            // The header's line list is replaced by the table rows in table order before
            // processing.
            soilHeader.setAllSoilLines(lines);
            if (forSoilTicket) {
                // A ticket is processed only from a JSoilCountEntry parent that has a route
                // control; count date is set to now first. A processing error is reported, but the
                // ticket is still reloaded from the server.
                if ((getParentPresentationObject() instanceof JSoilCountEntry) && (soilHeader instanceof SoilTicket)) {
                    soilHeader.setCountDate(new java.sql.Date(System.currentTimeMillis()));
                    RouteControl rc = ((JSoilCountEntry) getParentPresentationObject()).getRouteControl();
                    if (rc != null) {
                        ((SoilTicket) soilHeader).setRouteControl(rc);
                        try {
                            ProxyAppServer.getInstance().getBillingMgr().processCompleteSoilTicket(rc.getID(), (SoilTicket) soilHeader);
                        } catch (Exception ex) {
                            ExceptionHandler.handle(ex, res.getString("msgError_completing_soil"));
                        }

                        setSoilTicket((SoilTicket) ProxyAppServer.getInstance().getBillingMgr().genericLoad(soilHeader.getID(), SoilTicket.class));

                    }
                }
            } else {
                if (soilHeader instanceof SoilCount) {
                    boolean useBatchJob = false;
                    long cleanroomBatchID = -1;
                    String customerContainer = null;
                    if (getParentPresentationObject() instanceof JSoilCountEntryPerConsPoint) {
                        useBatchJob = ((JSoilCountEntryPerConsPoint) getParentPresentationObject()).isUsingBatchJob();
                        cleanroomBatchID = (getCleanroomBatch() != null) ? getCleanroomBatch().getID() : -1;
                        customerContainer = ((JSoilCountEntryPerConsPoint) getParentPresentationObject()).getCustomerContainer();
                        List<SoilLine> allSoilLines = soilHeader.getAllSoilLines();
                        // Only lines with counted > 0 are sent for the sterilization date check.
                        // distributionPoint must be set beforehand, since its department's
                        // customer is dereferenced here.
                        List<SoilLine> countedSoilLine = allSoilLines.stream().filter(line -> line.getCounted() > 0).collect(Collectors.toList());
                        // counted lines may need a sterilization date before the count can be processed
                        if (ProxyAppServer.getInstance().getOrsMgr().isSterilizationDateRequired(countedSoilLine, distributionPoint.getDepartment().getCustomer().getID())) {
                            Date sterilDate = ABSUtil.fromLongToDate(ProxyAppServer.getInstance().getOrsMgr().getSterilizationDateIfRequired(cleanroomBatchID, distributionPoint.getID()));

                            // The server date is used when it has one. Otherwise the check below
                            // needs sterilizationDate to have been filled through
                            // setSterilizationDate by the time the dialog call returns. If it is
                            // still null, the edits are reverted and the save fails.
                            if (sterilDate == null) { // ask the user for the sterilization date
                                actionSterilizationDateNeeded();
                            } else {
                                sterilizationDate = sterilDate;
                            }

                            if (sterilizationDate == null) {
                                actionCancel();
                                String message = res.getString("msgSterilizationDateIsRequired");
                                SwingUtils.showErrorDialogWithNoDefaultSelection(getParentFrame(), message,
                                        res.getString("msgError"));
                                return false;
                            }
                        }
                    }

                    try {
                        ProxyAppServer.getInstance().getBillingMgr().processCompleteSoilCount((SoilCount) soilHeader,
                                useBatchJob, true, cleanroomBatchID, customerContainer, ABSUtil.fromDateToLong(sterilizationDate));
                    } catch (RecordChangedException rcEx) {
                        throw rcEx;
                    } catch (Exception ex) {
                        ExceptionHandler.handleWithDialog(ex, res.getString("msgError_completing_soilc"));
                    }
                }

                // The washing process ID is -1 without a batch, for a repair batch, or when the
                // batch has no washing process. The reload then uses the plain getSoilCount or the
                // internal-calc variant, depending on the INTERNALCALC module.
                long washingProcessID = -1;
                boolean calledFromCleanroomBatch = false;
                if (getCleanroomBatch() != null) {
                    calledFromCleanroomBatch = true;
                    washingProcessID = (!getCleanroomBatch().isRepairBatch() && getCleanroomBatch().getWashingProcess() != null) ? getCleanroomBatch().getWashingProcess().getID() : -1;
                }

                if (!hasInternalCalc) {
                    setSoilHeader((SoilCount) ProxyAppServer.getInstance().getBillingMgr().getSoilCount(soilHeader.getID(), true, true, calledFromCleanroomBatch, washingProcessID, getCleanroomBatch() != null ? getCleanroomBatch().getID() : -1));
                } else {
                    setSoilHeader((SoilCount) ProxyAppServer.getInstance().getBillingMgr().getSoilCountAfterProcessingForInternalCalc(soilHeader, true, true, calledFromCleanroomBatch, washingProcessID, getCleanroomBatch() != null ? getCleanroomBatch().getID() : -1));
                }
            }
            // Clearing the dirty flag here also disables Save/Cancel and resets the Save label.
            setSomethingChanged(false);
            return true;
        } catch (RecordChangedException rce) {
            ExceptionHandler.handleWithDialog(rce,
                    res.getString("msgCannot_save_n") + "\n"
                    + res.getString("msgRecord_changed_by") + ProxyAppServer.getInstance().getSysUserName(rce.getPOUpdateInfo().getSystemUserID())
                    + res.getString("at") + rce.getPOUpdateInfo().getTimestamp(),
                    getParentFrame());
            return false;
        } catch (Exception e) {
            ExceptionHandler.handleWithDialog(e, res.getString("msgCannot_save_"));
            return false;
        } finally {
            if (getParentPresentationObject() instanceof JSoilCountEntry) {
                ((JSoilCountEntry) getParentPresentationObject()).actionsAfterSave();
            }
        }
    }

    // Replaces any open dialog with a new one. The new dialog gets this panel plus the customer,
    // department and consumption point codes of distributionPoint, which must be non-null.
    public void actionSterilizationDateNeeded() {
        if (sterilizationDateDialog != null) {
            sterilizationDateDialog.dispose();
        }
        sterilizationDateDialog = new SterilizationDateDialog(getParentFrame(), this,
                new DTOCode(distributionPoint.getDepartment().getCustomer().getNumber(), distributionPoint.getDepartment().getCustomer().getName()),
                new DTOCode(distributionPoint.getDepartment().getNumber(), distributionPoint.getDepartment().getDescription()),
                new DTOCode(distributionPoint.getDistributionPointNumber(), distributionPoint.getDescription())
        );
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Only a "text" property change from the table marks the grid dirty.
        if (evt.getPropertyName().equals("text")) {
            setSomethingChanged(true);
        }
    }

    // A ticket is reloaded from the server, and reload errors are shown in a dialog. A count in
    // mode 2 first has every typed amount subtracted from its running total. Each line that
    // changed is saved with genericUpdate, and then the count is reloaded.
    protected void actionCancel() {
        cancelEditing();
        if (forSoilTicket) {
            try {
                if (soilHeader != null) {
                    setSoilTicket((SoilTicket) ProxyAppServer.getInstance().getBillingMgr().genericLoad(soilHeader.getID(), SoilTicket.class));
                }
            } catch (Exception ex) {
                ExceptionHandler.handleWithDialog(ex, res.getString("msgCannot_reload_Soil"));
            }

        } else {
            if (isNewCountMode2()) {
                ArrayList<SoilLine> soilLines = soilHeader != null ? soilHeader.getAllSoilLines() : new ArrayList<>();
                Iterator<SoilLine> it = soilLines.iterator();
                SoilLine sl = null;
                boolean needUpdate = false;
                while (it.hasNext()) {
                    sl = it.next();
                    needUpdate = false;
                    // Undoes what a mode-2 save added. Example: keypad total 12 with countedTyped
                    // 5 becomes 7, and countedTyped goes back to 0. Abused, loss, shortage,
                    // rejected and customer are handled the same way.
                    if (sl.getCountedTyped() != 0) {
                        sl.setCountKeyPad(sl.getCountKeyPad() - sl.getCountedTyped());
                        sl.setCountedTyped(0);
                        needUpdate = true;
                    }
                    if (sl.getAbusedTyped() != 0) {
                        sl.setCountAbused(sl.getCountAbused() - sl.getAbusedTyped());
                        sl.setAbusedTyped(0);
                        needUpdate = true;
                    }
                    if (sl.getLossTyped() != 0) {
                        sl.setCountLoss(sl.getCountLoss() - sl.getLossTyped());
                        sl.setLossTyped(0);
                        needUpdate = true;
                    }
                    if (sl.getShortageTyped() != 0) {
                        sl.setCountShortage(sl.getCountShortage() - sl.getShortageTyped());
                        sl.setShortageTyped(0);
                        needUpdate = true;
                    }
                    if (sl.getRejectedTyped() != 0) {
                        sl.setCountRejected(sl.getCountRejected() - sl.getRejectedTyped());
                        sl.setRejectedTyped(0);
                        needUpdate = true;
                    }
                    if (sl.getCustomerTyped() != 0) {
                        sl.setCountCustomer(sl.getCountCustomer() - sl.getCustomerTyped());
                        sl.setCustomerTyped(0);
                        needUpdate = true;
                    }
                    // Only lines where at least one typed amount was non-zero are written back; a
                    // failure on one line is shown and the loop goes on.
                    if (needUpdate) {
                        try {
                            ProxyAppServer.getInstance().getBillingMgr().genericUpdate(sl);
                        } catch (Exception ex) {
                            ExceptionHandler.handleWithDialog(ex, res.getString("msgCannot_reload_Soilc"));
                        }
                    }
                }
            }
            try {
                long washingProcessID = -1;
                boolean calledFromCleanroomBatch = false;
                if (getCleanroomBatch() != null) {
                    calledFromCleanroomBatch = true;
                    // Same washing-process rule as in actionSave, written in the opposite sense:
                    // -1 for a repair batch or a batch without a washing process.
                    washingProcessID = (getCleanroomBatch().isRepairBatch() || getCleanroomBatch().getWashingProcess() == null) ? -1 : getCleanroomBatch().getWashingProcess().getID();
                }
                if (!hasInternalCalc) {
                    if (soilHeader != null) {
                        setSoilHeader((SoilCount) ProxyAppServer.getInstance().getBillingMgr().getSoilCount(soilHeader.getID(), true, isForSoilCountPerConsPoint(),
                                calledFromCleanroomBatch, washingProcessID, getCleanroomBatch() != null ? getCleanroomBatch().getID() : -1));
                    }
                } else {
                    setSoilHeader((SoilCount) ProxyAppServer.getInstance().getBillingMgr().getSoilCountAfterProcessingForInternalCalc(soilHeader, true, isForSoilCountPerConsPoint(),
                            calledFromCleanroomBatch, washingProcessID, getCleanroomBatch() != null ? getCleanroomBatch().getID() : -1));
                }
            } catch (Exception ex) {
                ExceptionHandler.handleWithDialog(ex, res.getString("msgCannot_reload_Soilc"));
            }
        }
    }

    @Override
    protected ArrayList getButtonsToolBarSpecial() {
        // res is assigned here, so every other use of res depends on this method having run.
        res = ABSResourceBundle.getBundle("SoilCountEntry_Res");
        ArrayList<JABSButton> listToolBar = new ArrayList<>();
        btnSave = new JABSSaveButton(true);
        // Count mode 2 on a count gets the "Save & Process 2" tooltip, and all other cases get the
        // plain save tooltip.
        if (!forSoilTicket && isNewCountMode2()) {
            btnSave.setToolTipText(res.getString("btnSave&Process2"));
        } else {
            btnSave.setToolTipText(res.getString("btnSave_ToolTipText"));
        }
        btnSave.setFocusPainted(false);
        btnSave.setTABTraverseable(false);
        btnSave.addActionListener(new SoilTicketLinesTableSaveListener(this));
        AbstractAction saveAction = new SoilTicketLinesTableSaveAction(this, "save");

        // F10 triggers save on key release while the window has focus. This works only if the
        // action's NAME equals the input-map key "save"; Escape and "cancel" below follow the same
        // rule.
        btnSave.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
                KeyStroke.getKeyStroke(KeyEvent.VK_F10, 0, true), "save");
        btnSave.getActionMap().put(saveAction.getValue(Action.NAME), saveAction);
        listToolBar.add(btnSave);

        btnCancel = new JABSCancelButton(true);
        btnCancel.setToolTipText(res.getString("btnCancel_ToolTipText"));
        btnCancel.setFocusPainted(false);
        btnCancel.setTABTraverseable(false);
        btnCancel.addActionListener(new SoilTicketLinesTableCancelListener(this));
        AbstractAction cancelAction = new SoilTicketLinesTableCancelAction(this, "cancel");
        btnCancel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
                KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true), "cancel");
        btnCancel.getActionMap().put(cancelAction.getValue(Action.NAME), cancelAction);
        listToolBar.add(btnCancel);
        return listToolBar;
    }

    @Override
    protected void refreshToolbar() {
        super.refreshToolbar();
        // Save and Cancel follow the dirty flag. Add is enabled only while a header is loaded.
        boolean enableBtn = isSomethingChanged();
        if (btnSave != null) {
            btnSave.setEnabled(enableBtn);
        }
        if (btnCancel != null) {
            btnCancel.setEnabled(enableBtn);
        }
        if (btnAdd != null) {
            setEnabledAddButton(soilHeader != null);
        }
    }

    public void setSoilTicket(SoilTicket soilTicket) {
        setSoilHeader(soilTicket);
    }

    // Shows the given header's lines. Null empties the grid and disables Add. Loading also resets
    // warningGiven and the dirty flag, even when the previous header had unsaved edits.
    public void setSoilHeader(SoilHeader soilHeader) {
        this.soilHeader = soilHeader;
        if (btnAdd != null) {
            setEnabledAddButton(soilHeader != null);
        }
        if (soilHeader == null) {
            tableModel.setDataArray(null);
            return;
        }

        if (getParentPresentationObject() instanceof JSoilCountEntryPerConsPoint) {
            JSoilCountEntryPerConsPoint soilCountParentForm = (JSoilCountEntryPerConsPoint) getParentPresentationObject();
            // For a per-consumption-point parent, the parent form stores a hash of the count's
            // record data as just loaded. This assumes the header is a SoilCount.
            soilCountParentForm.initialSclRecordHash = soilCountParentForm.buildSclRecordDataHash((SoilCount) soilHeader);
        }

        tableModel.setDataArray(soilHeader.getAllSoilLines());
        // Selects the first row, and also selects model column 4 if it is visible.
        // convertColumnIndexToView gives -1 for a hidden column, so the check avoids an invalid
        // selection.
        if (table.getModel().getRowCount() > 0) {
            table.setRowSelectionInterval(0, 0);
            if (table.convertColumnIndexToView(4) >= 0) {
                int viewCol = table.convertColumnIndexToView(4);
                table.setColumnSelectionInterval(viewCol, viewCol);
            }
            table.requestFocus();
        }
        warningGiven = false;
        setSomethingChanged(false);
    }

    public SoilHeader getSoilHeader() {
        return soilHeader;
    }

    @Override
    public void actionRefreshGrid() {
        // do nothing
    }

    @Override
    public boolean actionDestroy(boolean poolJPO) {
        // A dirty per-consumption-point panel may veto closing through the parent's
        // canChangeRecord(false). Otherwise any open sterilization dialog is disposed before the
        // superclass teardown.
        if (isSomethingChanged() && getParentPresentationObject() != null&& getParentPresentationObject() instanceof JSoilCountEntryPerConsPoint) {
            boolean b = (((JSoilCountEntryPerConsPoint) getParentPresentationObject()).canChangeRecord(false));
            if (!b) {
                return false;
            }

        }
        if(sterilizationDateDialog!=null)
            sterilizationDateDialog.dispose();
        return super.actionDestroy(poolJPO);
    }

    public boolean saveIfChanged() {
        // Cancel's enabled state stands in for the dirty flag, since setSomethingChanged and
        // refreshToolbar always set it together with Save. It returns true when there is nothing
        // to save.
        if (btnCancel.isEnabled()) {
            return actionSave();
        }
        return true;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public Date getDate() {
        return date;
    }

    public void setDistributionPoint(DistributionPoint distributionPoint) {
        this.distributionPoint = distributionPoint;
    }

    public DistributionPoint getDistributionPoint() {
        return distributionPoint;
    }

    // Marks count lines orange under the same plpc rule that exceededVariationAmount enforces:
    // soil count method 0 with negative srcChargeRent.
    private void changeColorForRelatedLoad(SoilLine sl, DefaultTableCellRenderer cr) {
        if (sl instanceof SoilCountLine) {
            SoilCountLine soilCountLine = ((SoilCountLine) sl);
            if (soilCountLine.getPlpc() != null && soilCountLine.getPlpc().getSoilCountMethod() == 0 && soilCountLine.getPlpc().getSrcChargeRent() < 0) {
                cr.setBackground(Color.ORANGE);
            }

        }
    }

    /**
     * populateGrid.
     */
    @Override
    public void populate(SelectionCriteria sc) {
        // The selection criteria are ignored. Only a per-consumption-point parent is asked to
        // repopulate, and other parents do nothing.
        if (getParentPresentationObject() instanceof JSoilCountEntryPerConsPoint) {
            ((JSoilCountEntryPerConsPoint) getParentPresentationObject()).populateGrid(true);
        }
    }

    // Returns null here, which hides the cleanroom columns and sends -1 batch and washing process
    // IDs to the server. An override that returns a batch switches those paths on.
    public CleanroomBatch getCleanroomBatch() {
        return null;
    }

    public DTODouble getMaxAndCurrentWeight() {
        return null;
    }

    public void setSterilizationDate(Date sterilizationDate) {
        this.sterilizationDate = sterilizationDate;
    }

    // These static package-level accessors let other classes in this package reach the given
    // panel's table, BDE flag, colouring, model and bundle without making them public.
    static JABSTable getTable(SoilTicketLinesTable form) {
        return form.table;
    }

    static boolean isBDE(SoilTicketLinesTable form) {
        return form.isBDE;
    }

    static void changeColorForRelatedLoad(SoilTicketLinesTable form, SoilLine sl, DefaultTableCellRenderer cr) {
        form.changeColorForRelatedLoad(sl, cr);
    }

    static IABSTableModel getTableModel(SoilTicketLinesTable form) {
        return form.tableModel;
    }

    static ABSResourceBundle getRes(SoilTicketLinesTable form) {
        return form.res;
    }

}
