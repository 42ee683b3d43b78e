/*
 * A Swing panel for a contract's validity tab. It holds the sign, start, end, termination and
 * renegotiation dates, spinners for duration, notice and automatic extension, and combo boxes for
 * gain and loss reasons and competitors. The constructor reads system settings once. initialize
 * then creates the components, and jbInitTabValidity places them, so initialize must run first or
 * null fields are laid out. mapObjectToScreen and mapScreenToObject copy values between a Contract
 * and the fields, listeners keep the end date in step with the start date and duration, and
 * validateTabFields gates saving. The add, modify or view mode always comes from the parent
 * presentation object.
 */
package obvatia.forms.contract;

import obvatia.bl.contract.Competitor;
import obvatia.bl.contract.Contract;
import obvatia.bl.customer.GainLostReason;
import obvatia.bl.customer.MasterAgreement;
import obvatia.forms.customer.CompetitorComboBox;
import obvatia.forms.customer.GainLostReasonComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JABSSpinField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.LayoutManager;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ContractValidityPanel extends JPanel {

  //Tab Validity
  private JABSFaddingLabel flStartOfContract;
  private JLabel lblSignDate;
  private JABSDateField dfSignDate;
  private JLabel lblStartDate;
  private JABSDateField dfStartDate;
  private JLabel lblDuration;
  private JABSSpinField spDuration;
  private JLabel lblMonths;
  private JLabel lblGainReason;
  private GainLostReasonComboBox cmbGainReason;
  private JLabel lblGainCompetitor;
  private CompetitorComboBox cmbGainCompetitor;
  private JABSFaddingLabel flEndOfContract;
  private JLabel lblEndDate;
  private JABSDateField dfEndDate;
  private JLabel lblRenegotiationDate;
  private JABSDateField dfRenegotiationDate;
  private JLabel lblTermOfNotice;
  private JABSSpinField spTermOfNotice;
  private JLabel lblTerminationDate;
  private JABSDateField dfTerminationDate;
  private JLabel lblAutExtensionPeriod;
  private JABSSpinField spAutExtensionPeriod;
  private JLabel lblMonths2;
  private JLabel lblMonths3;
  private JABSCheckBox cbAutomaticAfter;
  private JLabel lblLostReason;
  private GainLostReasonComboBox cmbLostReason;
  private JLabel lblLostCompetitor;
  private CompetitorComboBox cmbLostCompetitor;

  /**
   * Serves two purposes: the default term of notice in add mode, and the period written into the
   * extension spinner when the automatic-extension box is ticked.
   */
  private static final int DEFAULT_TERM_NOTICE = 12; // by default one year in months

  /**
   * Zero months; writing it into the extension spinner makes that spinner's listener untick the
   * checkbox.
   */
  private static final int DEFAULT_EXTENSION = 0; // by default - no extension
  /**
   * Stays 0 if the setting cannot be read, because the exception is only logged.
   */
  private int defaultContractDuration ;
  /**
   * Decides in modify mode which of duration, notice and termination date are editable: 1, 2 or
   * any other value.
   */
  private int changeContractField;         // system setting ("CHGCONTRACTFIELD")
  /**
   * When false, the duration spinner is locked in add mode and after a reset, so the value from
   * the setting cannot be changed.
   */
  private boolean isDefaultSSdefaultContractDuration;  // whether "DEFAULTCONTRACTDURATION" is used as default
  private transient ABSResourceBundle res;
  private JABSPresentationObject parentPresentationObject;

  public ContractValidityPanel(LayoutManager layout, JABSPresentationObject parentPresentationObject) {
    super(layout);
    this.parentPresentationObject = parentPresentationObject;
    // Settings are read once per panel, so a setting changed later is only seen by panels created
    // afterwards.
    getSystemSetting();
  }

  /**
   * Uses two separate try blocks so that a failure reading one setting does not skip the other.
   * Failures are only logged, and the fields keep Java defaults of 0 and false.
   */
  protected void getSystemSetting() {
    try {
      changeContractField = ProxyAppServer.getInstance().getIntegerSettingValue("CHGCONTRACTFIELD");
    }
    catch (Exception e) {
      ExceptionHandler.handleWithLogOnly(e, e.getMessage());
    }
    try {
      defaultContractDuration = ProxyAppServer.getInstance().getIntegerSettingValue("DEFAULTCONTRACTDURATION");
      // Skipped if the line above throws, which leaves the flag false and the duration spinner
      // locked in add mode.
      isDefaultSSdefaultContractDuration=ProxyAppServer.getInstance().isSettingUsedAsDefault("DEFAULTCONTRACTDURATION");
    }
    catch (Exception e) {
      ExceptionHandler.handleWithLogOnly(e, e.getMessage());
    }
  }

  /**
   *  This method initializes the controls for tab Validity
   */
  public void jbInitTabValidity() {
    // Grid row counter. Only the last component placed in a row post-increments it, so the left
    // group (columns 1 to 5) and the right group (columns 6 and 7) share rows.
    int line = 1;

    ABSGridBagPanel tabPanel = new ABSGridBagPanel();
    // The NORTH constraint only has meaning if the layout passed to the constructor is a
    // BorderLayout.
    this.add(tabPanel, BorderLayout.NORTH);

    // Both fading headers sit on row 1. Only the second one advances the row.
    tabPanel.addFilledComponent(flStartOfContract, line, 1, 5, 1, 2);
    tabPanel.addFilledComponent(flEndOfContract, line++, 6, 4, 1, 2);
    tabPanel.addComponent(lblSignDate, line, 1);
    tabPanel.addComponent(dfSignDate, line, 2, 2, 1);
    tabPanel.addComponent(lblEndDate, line, 6);
    tabPanel.addComponent(dfEndDate, line++, 7);
    tabPanel.addComponent(lblStartDate, line, 1);
    tabPanel.addComponent(dfStartDate, line, 2, 2, 1);
    tabPanel.addComponent(lblRenegotiationDate, line, 6);
    tabPanel.addComponent(dfRenegotiationDate, line++, 7);
    tabPanel.addComponent(lblDuration, line, 1);
    tabPanel.addComponent(spDuration, line, 2);
    tabPanel.addComponent(lblMonths, line, 3);
    tabPanel.addComponent(lblTerminationDate, line, 6);
    tabPanel.addComponent(dfTerminationDate, line++, 7);
    tabPanel.addComponent(lblTermOfNotice, line, 1);
    tabPanel.addComponent(spTermOfNotice, line, 2);
    tabPanel.addComponent(lblMonths2, line, 3);
    tabPanel.addComponent(lblLostReason, line, 6);
    tabPanel.addComponent(cmbLostReason, line++, 7);
    tabPanel.addComponent(lblAutExtensionPeriod, line, 1);
    // The checkbox spans columns 2 and 3, so the extension spinner and its months label move to
    // columns 4 and 5.
    tabPanel.addComponent(cbAutomaticAfter, line, 2, 2, 1);
    tabPanel.addComponent(spAutExtensionPeriod, line, 4);
    tabPanel.addComponent(lblMonths3, line, 5);
    tabPanel.addComponent(lblLostCompetitor, line, 6);
    tabPanel.addComponent(cmbLostCompetitor, line++, 7);

    // The gain rows use only the left side, and their combos span five columns.
    tabPanel.addComponent(lblGainReason, line, 1);
    tabPanel.addComponent(cmbGainReason, line++, 2, 5, 1);
    tabPanel.addComponent(lblGainCompetitor, line, 1);
    tabPanel.addComponent(cmbGainCompetitor, line++, 2, 5, 1);
  }

  /**
   * fixInfoComBo must hold at least six entries: index 3 gives gain reasons, 4 competitors and 5
   * lost reasons. The resource bundle is loaded lazily, only on the first call.
   */
  protected void initialize(ArrayList<?> fixInfoComBo) {
    if (res == null) {
      res = ABSResourceBundle.getBundle("Contract_Res");
    }

    flStartOfContract = new JABSFaddingLabel();
    flStartOfContract.setText(res.getString("lblStartOfContract"));

    flEndOfContract = new JABSFaddingLabel();
    flEndOfContract.setText(res.getString("lblEndOfContract"));

    lblSignDate = new JLabel();
    lblSignDate.setText(res.getString("lblSignDate"));
    dfSignDate = new JABSDateField();
    dfSignDate.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
    lblSignDate.setLabelFor(dfSignDate);
    // Each date field gets its own listener instance, but the listener tells the fields apart by
    // event source, not by instance.
    dfSignDate.addPropertyChangeListener(new DateChangeListener());

    lblStartDate = new JLabel();
    lblStartDate.setText(res.getString("lblStartDate"));
    dfStartDate = new JABSDateField();
    dfStartDate.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
    lblStartDate.setLabelFor(dfStartDate);
    dfStartDate.addPropertyChangeListener(new DateChangeListener());

    lblEndDate = new JLabel();
    lblEndDate.setText(res.getString("lblEndDate"));
    dfEndDate = new JABSDateField();
    dfEndDate.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
    lblEndDate.setLabelFor(dfEndDate);
    dfEndDate.addPropertyChangeListener(new DateChangeListener());
    // Leaving the end date field snaps it to the last day of its month, so day 10 of a 30-day
    // month becomes day 30.
    dfEndDate.addFocusListener(new FocusAdapter() {
      public void focusLost(FocusEvent e) {
        super.focusLost(e);
        checkContractEndDate(true);
      }
    });

    lblRenegotiationDate = new JLabel(res.getString("lblRenegotiationDate"));
    dfRenegotiationDate = new JABSDateField();
    dfRenegotiationDate.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
    // No listener is attached here. The field's enabled state is driven by the termination-date
    // branch of DateChangeListener.
    lblRenegotiationDate.setLabelFor(dfRenegotiationDate);

    lblDuration = new JLabel();
    lblDuration.setText(res.getString("lblDuration"));
    spDuration = new JABSSpinField();
    // Duration is limited to 1 to 99 months.
    spDuration.setMinMaxValues(1, 99);
    spDuration.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
    // In add mode every spinner change rebuilds the end date: ABSUtil moves the start date forward
    // by the spinner's months, and the result is then moved to the last day of that month. Other
    // modes leave the end date alone.
    spDuration.addChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent e) {
        if (getMode() == JABSPresentationObjectGeneric.MODE_ADD) {
          dfEndDate.setDate(ABSUtil.getDateLastDayOfMonth(
              ABSUtil.getDatePlusMonths(dfStartDate.getSQLDate(), spDuration.getIntValue())));
        }
      }
    });
    lblDuration.setLabelFor(spDuration);

    lblMonths = new JLabel();
    lblMonths.setText(res.getString("lblMonths"));
    lblMonths2 = new JLabel();
    lblMonths2.setText(res.getString("lblMonths"));
    lblMonths3 = new JLabel();
    lblMonths3.setText(res.getString("lblMonths"));

    lblTermOfNotice = new JLabel();
    lblTermOfNotice.setText(res.getString("lblTermOfNotice"));
    spTermOfNotice = new JABSSpinField();
    // The upper limit follows the duration spinner's maximum of 99, not its current value.
    // validateTabFields enforces notice not exceeding duration.
    spTermOfNotice.setMinMaxValues(0, spDuration.getMaxValue());
    spTermOfNotice.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
    lblTermOfNotice.setLabelFor(spTermOfNotice);

    lblTerminationDate = new JLabel();
    lblTerminationDate.setText(res.getString("lblTerminationDate"));
    dfTerminationDate = new JABSDateField();
    dfTerminationDate.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
    lblTerminationDate.setLabelFor(dfTerminationDate);
    dfTerminationDate.addPropertyChangeListener(new DateChangeListener());

    lblAutExtensionPeriod = new JLabel();
    lblAutExtensionPeriod.setText(res.getString("lblAutExtensionPeriod"));
    spAutExtensionPeriod = new JABSSpinField();
    spAutExtensionPeriod.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
    lblAutExtensionPeriod.setLabelFor(spAutExtensionPeriod);
    cbAutomaticAfter = new JABSCheckBox(res.getString("cbAutomaticAfter"));
    // Ticking writes 12 months into the extension spinner and unticking writes 0. The spinner
    // listener then sets the box to the same state it already has.
    cbAutomaticAfter.addActionListener(event -> spAutExtensionPeriod.setIntValue( cbAutomaticAfter.isSelected() ? DEFAULT_TERM_NOTICE : DEFAULT_EXTENSION) );
    // The extension period may range from 0 to 999 months.
    spAutExtensionPeriod.setMinMaxValues(0, 999);
    spAutExtensionPeriod.addChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent e) {
        // Keeps the checkbox in step with the spinner: typing 6 ticks it, and 0 unticks it.
        cbAutomaticAfter.setSelected(spAutExtensionPeriod.getIntValue() > 0);
      }
    });

    lblGainReason = new JLabel();
    lblGainReason.setText(res.getString("lblGainReason"));
    // Raw casts; each entry is expected to be the list that the combo box factory accepts.
    cmbGainReason = GainLostReasonComboBox.createComboBox((ArrayList) fixInfoComBo.get(3));
    cmbGainReason.setPreferredSize(ABSGridBagPanel.LONG_3_FIELD);
    lblGainReason.setLabelFor(cmbGainReason);

    lblGainCompetitor = new JLabel();
    lblGainCompetitor.setText(res.getString("lblGainCompetitor"));
    cmbGainCompetitor = CompetitorComboBox.createComboBox((ArrayList) fixInfoComBo.get(4));
    cmbGainCompetitor.setPreferredSize(ABSGridBagPanel.LONG_3_FIELD);
    lblGainCompetitor.setLabelFor(cmbGainCompetitor);

    lblLostReason = new JLabel();
    lblLostReason.setText(res.getString("lblLostReason"));
    cmbLostReason = GainLostReasonComboBox.createComboBox((ArrayList) fixInfoComBo.get(5));
    cmbLostReason.setPreferredSize(ABSGridBagPanel.LONG_3_FIELD);
    lblLostReason.setLabelFor(cmbLostReason);

    lblLostCompetitor = new JLabel();
    lblLostCompetitor.setText(res.getString("lblLostCompetitor"));
    // The lost-competitor combo reuses the data array of the gain-competitor combo, so list index
    // 4 feeds both.
    cmbLostCompetitor = CompetitorComboBox.createComboBox(false);
    cmbLostCompetitor.setDataArray(cmbGainCompetitor.getDataArray());
    cmbLostCompetitor.setPreferredSize(ABSGridBagPanel.LONG_3_FIELD);
    lblLostCompetitor.setLabelFor(cmbLostCompetitor);
  }

  /**
   *  Map object to screen. (Map object values to screen components and
   *  enable or disable fields)
   */
  protected void mapObjectToScreen(Contract contract) {

    // Order matters because setting fields fires listeners. Setting the start date may make
    // DateChangeListener overwrite the end date, so the end date is set right after, and the
    // contract's value wins. In add mode the duration change on the next line recomputes it again
    // before the add-mode block sets it anyway.
    dfSignDate.setDate(contract.getSignDate());
    dfStartDate.setDate(contract.getStartDate());
    dfEndDate.setDate(contract.getEndDate());
    spDuration.setIntValue(contract.getDuration());
    spTermOfNotice.setIntValue(contract.getTermOfNotice());
    dfTerminationDate.setDate(contract.getTerminationDate());

    // Duration and notice are editable only outside modify and view mode. In modify mode the
    // setting block below overrides this.
    spDuration.setEnabled((getMode() != JABSPresentationObjectGeneric.MODE_MODIFY) && (getMode() != JABSPresentationObjectGeneric.MODE_VIEW));
    spTermOfNotice.setEnabled((getMode() != JABSPresentationObjectGeneric.MODE_MODIFY) && (getMode() != JABSPresentationObjectGeneric.MODE_VIEW));

    spAutExtensionPeriod.setIntValue(contract.getAutExtensionPeriod());
    // Derives the checkbox from the loaded period, so any period above zero ticks it.
    cbAutomaticAfter.setSelected(spAutExtensionPeriod.getIntValue() > 0);
    cmbGainReason.setSelectedItem(contract.getGainReason());
    cmbGainCompetitor.setSelectedItem(contract.getGainCompetitor());
    cmbLostReason.setSelectedItem(contract.getLostReason());
    cmbLostCompetitor.setSelectedItem(contract.getLostCompetitor());
    // The lost fields always start locked. enableTermination is the method that unlocks them.
    cmbLostReason.setEnabled( false);
    cmbLostCompetitor.setEnabled( false);
    dfRenegotiationDate.setDate(contract.getRenegotiationDate());

    // editability depends on the "CHGCONTRACTFIELD" setting
    if( getMode() == JABSPresentationObjectGeneric.MODE_MODIFY) 
    {
      // With setting 1, duration and notice are editable and termination is locked. With 2, all
      // three are editable. With any other value, none are.
      if( changeContractField == 1) {
        spDuration.setEnabled( true);
        spTermOfNotice.setEnabled( true);
        dfTerminationDate.setEnabled( false);
      }
      else if( changeContractField == 2) {
        spDuration.setEnabled( true);
        spTermOfNotice.setEnabled( true);
        dfTerminationDate.setEnabled( true);
      }
      else {
        spDuration.setEnabled( false);
        spTermOfNotice.setEnabled( false);
        dfTerminationDate.setEnabled( false);
      }
    }

    // default values
    if (getMode() == JABSPresentationObjectGeneric.MODE_ADD) {
      // Add-mode defaults: signed and started today, duration from the setting, twelve months'
      // notice, no extension, and an open termination date.
      dfSignDate.setDate(new Date(System.currentTimeMillis()));
      dfStartDate.setDate(dfSignDate.getSQLDate());
      spDuration.setIntValue(defaultContractDuration);
      if( !isDefaultSSdefaultContractDuration){
        spDuration.setEnabled(false);
      }
      spTermOfNotice.setIntValue(DEFAULT_TERM_NOTICE);

      dfTerminationDate.reinit(new Date(System.currentTimeMillis()));

      // ABSUtil's maximum date stands for "no termination". The start-date listener,
      // isTerminateable and the renegotiation enabling all test for it.
      dfTerminationDate.setDate(ABSUtil.getABSMaxDate());
      // Same rule as the duration listener: the start date moved forward by the duration, then the
      // last day of that month.
      dfEndDate.setDate(ABSUtil.getDateLastDayOfMonth(
                ABSUtil.getDatePlusMonths(dfStartDate.getSQLDate(), spDuration.getIntValue())));
      // Renegotiation defaults to three months before the computed end date.
      dfRenegotiationDate.setDate(ABSUtil.getDatePlusMonths(dfEndDate.getSQLDate(), - 3));
      spAutExtensionPeriod.setIntValue(DEFAULT_EXTENSION);

      // The end date is editable only while the termination date lies after today, which holds for
      // the maximum date just set.
      dfEndDate.setEnabled((getMode() == JABSPresentationObjectGeneric.MODE_ADD ||
                            getMode() == JABSPresentationObjectGeneric.MODE_MODIFY) &&
                           ABSUtil.compareSQLDates(dfTerminationDate.getSQLDate(),
                                                   new Date(System.currentTimeMillis())) > 0);
      // Renegotiation is editable only while no termination date is set, that is, while it equals
      // the maximum date.
      dfRenegotiationDate.setEnabled(ABSUtil.compareSQLDates(dfTerminationDate.getSQLDate(),
              ABSUtil.getABSMaxDate()) == 0 &&
          (getMode() == JABSPresentationObjectGeneric.MODE_ADD || getMode() == JABSPresentationObjectGeneric.MODE_MODIFY));
    }

  }

  /**
   *  Map screen to object. (Map screen components values to object)
   */
  protected void mapScreenToObject(Contract contract) {
    // The short casts are enough because the spinner limits are 99 and 999.
    contract.setSignDate(dfSignDate.getSQLDate());
    contract.setStartDate(dfStartDate.getSQLDate());
    contract.setEndDate(dfEndDate.getSQLDate());
    contract.setDuration((short)spDuration.getIntValue());
    contract.setTermOfNotice((short) spTermOfNotice.getIntValue());
    contract.setTerminationDate(dfTerminationDate.getSQLDate());
    contract.setAutExtensionPeriod((short)spAutExtensionPeriod.getIntValue());
    // The selected items must be GainLostReason and Competitor instances, or these casts throw
    // ClassCastException.
    contract.setGainReason((GainLostReason)cmbGainReason.getSelectedItem());
    contract.setGainCompetitor((Competitor)cmbGainCompetitor.getSelectedItem());
    contract.setLostReason((GainLostReason)cmbLostReason.getSelectedItem());
    contract.setLostCompetitor((Competitor)cmbLostCompetitor.getSelectedItem());
    contract.setRenegotiationDate(dfRenegotiationDate.getSQLDate());
  }

  /**
   *  Resets the fields to their default values.
   */
  public void refreshFieldValuesToDefault() {
    // Resets only sign, start, duration, notice and extension. End, termination and renegotiation
    // dates and the combos keep their values, though the start date change may make
    // DateChangeListener recompute the end date.
    dfSignDate.setDate( new Date( System.currentTimeMillis()));
    dfStartDate.setDate( dfSignDate.getSQLDate());
    spDuration.setIntValue(defaultContractDuration);
    if( !isDefaultSSdefaultContractDuration){
        spDuration.setEnabled(false);
      }
    spTermOfNotice.setIntValue(DEFAULT_TERM_NOTICE);
    spAutExtensionPeriod.setIntValue(DEFAULT_EXTENSION);
  }

  /***
   * Fills the fields from the given master agreement.
   */
   public void updateFields(MasterAgreement ma) {
        // The checkbox is set before the extension spinner. The spinner's change listener derives
        // the same state from the period, so the two stay consistent.
        dfSignDate.setDate( ma.getSignDate());
        dfStartDate.setDate( ma.getStartDate());
        spDuration.setValue(ma.getDuration());
        spTermOfNotice.setValue(ma.getTermOfNotice());
        cbAutomaticAfter.setSelected(ma.getAutExtensionPeriod() > 0);
        spAutExtensionPeriod.setValue(ma.getAutExtensionPeriod());
   }

  /**
   * Validates all Fields before saving them.
   * @return true if all fields are valid
   */
  public boolean validateTabFields() {
    // Checks run in order. The first failure shows an error and returns false, so later checks are
    // not run.
    if (spTermOfNotice.getIntValue() > spDuration.getIntValue()) {
      JOptionPane.showMessageDialog(this, res.getString("msgTermOfNoticeGTDuration"),
                                    res.getString("msgError"),
                                    JOptionPane.ERROR_MESSAGE);
      return false;
    }else if ("".equals(dfSignDate.getText())) {
      JOptionPane.showMessageDialog(this, res.getString("fillSignDate"),
                                   res.getString("msgError"),
                                   JOptionPane.ERROR_MESSAGE);
      return false;
    }else if ("".equals(dfStartDate.getText()) || dfStartDate.getDate().getTime() < dfSignDate.getDate().getTime()) {
      JOptionPane.showMessageDialog(this, res.getString("fillStartDateGreaterThanSignDate"),
                                   res.getString("msgError"),
                                   JOptionPane.ERROR_MESSAGE);
      return false;
    }else if (ABSUtil.compareSQLDates(dfTerminationDate.getSQLDate(), dfStartDate.getSQLDate()) < 1) {
      JOptionPane.showMessageDialog(this, res.getString("invalidTerminationDate"),
                                   res.getString("msgError"),
                                   JOptionPane.ERROR_MESSAGE);
      return false;
    }
    else if (getMode() == JABSPresentationObjectGeneric.MODE_ADD &&
             ABSUtil.compareSQLDates(dfStartDate.getSQLDate(),
                                            new Date(System.currentTimeMillis())) < 0 &&
             JOptionPane.showConfirmDialog(this,
                                           res.getString("msgQuestionEndDateLessThanToday"),
                                           res.getString("msgConfirm"),
                                           JOptionPane.YES_NO_OPTION,
                                           JOptionPane.QUESTION_MESSAGE) !=
             JOptionPane.YES_OPTION) {
      return false;
    }

    // only a warning, validation goes on
    if (ABSUtil.compareSQLDates(dfTerminationDate.getSQLDate(), dfEndDate.getSQLDate()) <
               0) {
      JOptionPane.showMessageDialog(this,
                                    res.getString("terminationDateBeforeEndDate"),
                                    res.getString("msgWarning"),
                                    JOptionPane.WARNING_MESSAGE);
    }

    // The renegotiation date must lie between the start and end dates, both ends included.
    if (!(ABSUtil.compareSQLDates(dfRenegotiationDate.getSQLDate(), dfStartDate.getSQLDate()) >= 0 &&
            ABSUtil.compareSQLDates(dfRenegotiationDate.getSQLDate(), dfEndDate.getSQLDate()) <= 0)) {
      JOptionPane.showMessageDialog(this, res.getString("msgInvalidRenegotiationDate"),
                                   res.getString("msgError"),
                                   JOptionPane.ERROR_MESSAGE);
      return false;
    }else if ("".equals(spDuration.getText())) {
      JOptionPane.showMessageDialog(this, res.getString("fillDuration"),
                                   res.getString("msgError"),
                                   JOptionPane.ERROR_MESSAGE);
      return false;
    }

    return true;
  }

  /**
   * Checks if endDate is last day of the month. If changeToLastDay equals
   * true, the method changes the EndDate to be last day of the month.
   * @return true if endDate was the last day of its month
   */
  public boolean checkContractEndDate(boolean changeToLastDay) {
    // A null end date is treated as ABSUtil's maximum date. The result compares only the day of
    // the month of the original date with that of its month's last date: day 15 of a 30-day month
    // returns false, and with changeToLastDay it becomes day 30.
    Calendar cSelectedDate = Calendar.getInstance();
    Calendar cMonthLastDate = Calendar.getInstance();
    Date endDate = dfEndDate.getSQLDate() == null? ABSUtil.getABSMaxDate() : dfEndDate.getSQLDate() ;
    cSelectedDate.setTime(endDate);
    cMonthLastDate.setTime(ABSUtil.getLastMonthDate(endDate));
    if (changeToLastDay) {
      // This overwrites the field even when it was empty, so an empty end date becomes the maximum
      // date's month-end.
      dfEndDate.setDate(new Date(cMonthLastDate.getTime().getTime()));
    }
    // Both calendars were filled before the field was changed, so the result describes the date as
    // it was before the change.
    return cSelectedDate.get(Calendar.DAY_OF_MONTH) == cMonthLastDate.get(Calendar.DAY_OF_MONTH);
  }

  /**
   * Reacts only to the "selectedItem" property. The sign and end date branches are empty.
   */
  private class DateChangeListener implements PropertyChangeListener{
    public void propertyChange(PropertyChangeEvent e){


      if(e.getSource() == dfStartDate && e.getPropertyName().equals("selectedItem")){
        // The end date is recomputed from the start date only while no termination is set. This
        // differs from the duration listener, which checks add mode instead.
        if(dfTerminationDate.getSQLDate() != null && ABSUtil.compareSQLDates( dfTerminationDate.getSQLDate() ,ABSUtil.getABSMaxDate() ) == 0){
          dfEndDate.setDate( ABSUtil.getDateLastDayOfMonth(
              ABSUtil.getDatePlusMonths(dfStartDate.getSQLDate(), spDuration.getIntValue())));
        }
      }
      if(e.getSource() == dfSignDate && e.getPropertyName().equals("selectedItem")){

      }
      if(e.getSource() == dfEndDate && e.getPropertyName().equals("selectedItem")){

      }

      if(e.getSource() == dfTerminationDate && e.getPropertyName().equals("selectedItem")){


        // Any termination date change locks the lost fields, so enableTermination must be called
        // after setting that date if they should stay editable.
        cmbLostReason.setEnabled( false);
        cmbLostCompetitor.setEnabled( false);
        // Renegotiation is editable only while the termination date is the maximum date and the
        // mode is add or modify.
        dfRenegotiationDate.setEnabled(ABSUtil.compareSQLDates(dfTerminationDate.getSQLDate(),
            ABSUtil.getABSMaxDate()) == 0 &&
            (getMode() == JABSPresentationObjectGeneric.MODE_ADD || getMode() == JABSPresentationObjectGeneric.MODE_MODIFY));
      }
    }
  }

  /**
   * The parent presentation object passed to the constructor must be non-null.
   */
  public int getMode() {
    return parentPresentationObject.getMode();
  }

  /**
   * Locks or unlocks the termination date together with the lost reason and lost competitor.
   */
  public void enableTermination( boolean enable) {
    dfTerminationDate.setEnabled( enable);
    cmbLostReason.setEnabled( enable);
    cmbLostCompetitor.setEnabled( enable);
  }

  /**
   * True while the termination date equals the maximum date, meaning no termination has been
   * entered yet.
   */
  public boolean isTerminateable(){
      return (dfTerminationDate.getSQLDate()!= null &&
              ABSUtil.compareSQLDates(dfTerminationDate.getSQLDate(),
                                      ABSUtil.getABSMaxDate()) == 0);
  }

  public void clearSpDuration(){
    // Sets the minimum of 1. In add mode the duration listener then recomputes the end date.
    spDuration.setIntValue( spDuration.getMinValue());
  }

  public JABSDateField getDfStartDate() {
    return dfStartDate;
  }

  /**
   * Replaces only the reference. The component already placed in the layout keeps its listeners,
   * and DateChangeListener compares event sources with this field.
   */
  public void setDfStartDate(JABSDateField dfStartDate) {
    this.dfStartDate = dfStartDate;
  }

  public JABSDateField getDfEndDate() {
    return dfEndDate;
  }

  public void setDfEndDate(JABSDateField dfEndDate) {
    this.dfEndDate = dfEndDate;
  }

  public JABSDateField getDfSignDate() {
    return dfSignDate;
  }

  public void setDfSignDate(JABSDateField dfSignDate) {
    this.dfSignDate = dfSignDate;
  }
}
