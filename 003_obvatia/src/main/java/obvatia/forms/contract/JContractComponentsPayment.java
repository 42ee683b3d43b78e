/*
 * Edits the payment part of a contract: payment terms, whether a finance charge applies and after
 * how many days or months, and where the charge is put. jbInit reads the server settings first,
 * because initialize uses the aging method to set the day field's range, step and unit label. The
 * same setting later decides, in mapScreenToObject and enableDisableFields, whether the saved day
 * count comes from the field or from the FINANCECHARGEDAYS setting. mapObjectToScreen and
 * mapScreenToObject copy values between the widgets and a ContractComponentPayment. load, create
 * and store go through the contract manager, and create gives the record the parent contract's id.
 */
package obvatia.forms.contract;

import obvatia.bl.PersistentObject;
import obvatia.bl.contract.ContractComponentPayment;
import obvatia.bl.contract.IContractFields;
import obvatia.bl.customer.PaymentTerms;
import obvatia.forms.customer.JCustomerInner;
import obvatia.forms.customer.PaymentTermsComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSCompliancyRBBtnGroup;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSCompliancyLabel;
import obvatia.swing.JABSCompliancySpinField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JAbsPresentationObjectForCompliency;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Special rules apply when the aging method setting ARAGINGMETHOD is 3. <BR>
 * This setting is filled into field (settingAragingMethod) in the method initSistemSettings_Modules()
 */
public class JContractComponentsPayment extends JAbsPresentationObjectForCompliency<ContractComponentPayment> {
    // res
    private ABSResourceBundle res;

    // presentation objects
    private JABSFaddingLabel flPaymentSettings;

    private JABSCompliancyLabel lblPaymentTerms;
    private PaymentTermsComboBox cmbPaymentTerms;

    private JABSCompliancyLabel lblFinancialCharge;
    private JABSCheckBox cbFinancialCharge;
    private JABSCompliancySpinField sfFinancialChargeDays;
    private JLabel lblFinancialChargeDays;

    private JABSCompliancyLabel lblPutOn;
    private ABSCompliancyRBBtnGroup rbPutOn;

    /**
     * Filled by initSistemSettings_Modules. Every branch on the aging method in this class reads
     * this field, so it must be set before initialize runs.
     */
    private int settingAragingMethod;
    /**
     * True when FINANCECHARGEDAYS is not reported as used by default; under aging method 3 this
     * locks the finance charge check box (see enableDisableFields).
     */
    private boolean fixedSettingFinanceChargeDays;
    /**
     * The day count saved instead of the spin value when the aging method is 3.
     */
    private int settingFinanceChargeDays;

    /** default constructor. */
    public JContractComponentsPayment() {
	super();
	setCurrentObject(new ContractComponentPayment());
    }

    /**
     * Constructor. sets current object to a new one.
     * 
     * @param featureLabelRefreshListener
     *            the data entry form.
     */
    public JContractComponentsPayment(final DataEntryFormIC featureLabelRefreshListener) {
	super(featureLabelRefreshListener);
	setCurrentObject(new ContractComponentPayment());
    }

    /**
     * Reads the aging method and finance charge days settings.
     */
    public void initSistemSettings_Modules() {
	settingAragingMethod = ProxyAppServer.getInstance().getIntegerSettingValue("ARAGINGMETHOD");
	fixedSettingFinanceChargeDays = !ProxyAppServer.getInstance().isSettingUsedAsDefault("FINANCECHARGEDAYS");
	settingFinanceChargeDays = ProxyAppServer.getInstance().getIntegerSettingValue("FINANCECHARGEDAYS");
    }

    /** {@inheritDoc} */
    @Override
    protected void jbInit() {
	// The bundle is loaded once and reused if jbInit runs again.
	if (res == null) {
	    res = ABSResourceBundle.getBundle("ContractComponents_Res");
	}
	// Settings come first because initialize reads settingAragingMethod to build the spin field
	// and its label; otherwise it would see the field's default of 0.
	initSistemSettings_Modules();
	initialize();
	ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
	// Grid rows count up from 1, and each row ends with line++ so the next component starts a new
	// row. The two put-on buttons take one row each.
	int line = 1;
	gridBagPanel.addFilledComponent(flPaymentSettings, line++, 1, 4, 1, 2);

	gridBagPanel.addComponent(lblPaymentTerms, line, 1);
	gridBagPanel.addComponent(cmbPaymentTerms, line++, 2);

	gridBagPanel.addComponent(lblFinancialCharge, line, 1);
	JPanel panelFinancialCharge = new JPanel(new FlowLayout(FlowLayout.LEFT));
	panelFinancialCharge.add(cbFinancialCharge);

	panelFinancialCharge.add(sfFinancialChargeDays);
	panelFinancialCharge.add(lblFinancialChargeDays);
	gridBagPanel.addComponent(panelFinancialCharge, line++, 2);

	gridBagPanel.addComponent(lblPutOn, line, 1);
	gridBagPanel.addComponent(rbPutOn.getRBButton(1), line++, 2);
	gridBagPanel.addComponent(rbPutOn.getRBButton(2), line++, 2);
	setLayout(new BorderLayout());
	add(gridBagPanel, BorderLayout.NORTH);
    }

    private void initialize() {
	flPaymentSettings = new JABSFaddingLabel();
	flPaymentSettings.setText(res.getString("flPaymentSettings"));
	flPaymentSettings.setName("flPaymentSettings");

	lblPaymentTerms = new JABSCompliancyLabel();
	lblPaymentTerms.setName("lblPaymentTerms");
	lblPaymentTerms.setText(res.getString("lblPaymentTerms"));
	cmbPaymentTerms = PaymentTermsComboBox.createComboBox();
	cmbPaymentTerms.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
	cmbPaymentTerms.setNotNull(false);
	cmbPaymentTerms.setName(IContractFields.FIELDS.cmbPaymentTerms.getName());
	lblPaymentTerms.setCompliancyLabelFor(cmbPaymentTerms);

	lblFinancialCharge = new JABSCompliancyLabel();
	lblFinancialCharge.setName("lblFinancialCharge");
	cbFinancialCharge = new JABSCheckBox();
	cbFinancialCharge.setText(res.getString("cbFinancialCharge_Text"));
	cbFinancialCharge.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);

	// Keeps the spin field in step with the check box. Unticking it, or a disabled box, disables
	// the field and sets it to 0. Ticking it enables the field, except under aging method 3, where
	// the field is disabled and zeroed because mapScreenToObject takes the day count from the
	// setting instead.
	cbFinancialCharge.addActionListener(new ActionListener() {
	    @Override
	    public void actionPerformed(final ActionEvent e) {
		if (cbFinancialCharge.isSelected() && cbFinancialCharge.isEnabled()) {
		    if (settingAragingMethod == 3) {
			sfFinancialChargeDays.setEnabled(false);
			sfFinancialChargeDays.setValue(0);

		    } else {
			sfFinancialChargeDays.setEnabled(true);
		    }
		} else {
		    sfFinancialChargeDays.setEnabled(false);
		    sfFinancialChargeDays.setIntValue(0);
		}
	    }
	});

	sfFinancialChargeDays = new JABSCompliancySpinField(IContractFields.FIELDS.sfFinancialChargeDays.getName());
	// Aging method 1 allows 0 to 999 in steps of 15; any other method allows 0 to 99 in steps of
	// 1. So a value of 120 fits only under method 1.
	sfFinancialChargeDays.setMinMaxValues(0,
		settingAragingMethod == 1 ? 999 : 99);
	sfFinancialChargeDays.setSpinStep(settingAragingMethod == 1 ? 15 : 1);
	lblFinancialChargeDays = new JLabel();

	// Methods 1 and 3 count in days; every other method uses the month label.
	lblFinancialChargeDays
		.setText(settingAragingMethod == 1
			|| settingAragingMethod == 3 ? res
			.getString("lblFinancialChargeDays_Text") : res
			.getString("lblFinancialChargeMonth_Text"));
	lblFinancialChargeDays.setLabelFor(sfFinancialChargeDays);
	lblFinancialCharge.setCompliancyLabelFor(sfFinancialChargeDays);

	lblPutOn = new JABSCompliancyLabel();
	lblPutOn.setName("lblPutOn");
	lblPutOn.setText(res.getString("lblPutOn_Text"));
	// The put-on choices come from the same button group that the customer form uses.
	rbPutOn = new JCustomerInner.PutOnRBBtnGroup().createABSRBBtnGroup(IContractFields.FIELDS.rbPutOn.getName());
	lblPutOn.setCompliancyLabelFor(rbPutOn);
    }

    /** {@inheritDoc} */
    @Override
    protected void mapObjectToScreen(final ContractComponentPayment ccp) {
	// A null record leaves the widgets unchanged.
	if (ccp == null) {
	    return;
	}
	cmbPaymentTerms.setSelectedItem(ccp.getPaymentTerms());
	// The check box has no stored value of its own: it is ticked when the stored day count is
	// above 0. So 0 days reads as no finance charge, and 30 days reads as ticked with 30 in the
	// field.
	cbFinancialCharge.setSelected(ccp.getFinanceChargeDays() > 0);
	sfFinancialChargeDays.setIntValue(ccp.getFinanceChargeDays());

	rbPutOn.setSelectedValue(ccp.getPutFinanceChargeOn());

	// The enable and visibility rules apply only when editing; in view mode the widgets keep their
	// state.
	if (getMode() != MODE_VIEW) {
	    enableDisableFields();
	}
    }

    /** {@inheritDoc} */
    @Override
    protected void mapScreenToObject(final ContractComponentPayment ccp) {
	if (ccp == null) {
	    return;
	}
	ccp.setPaymentTerms((PaymentTerms) cmbPaymentTerms.getSelectedItem());
	// Unticked saves 0 whatever the field shows. Under aging method 3 the saved count is the
	// FINANCECHARGEDAYS setting, raised to 1 when that is 0 so the charge still reads as on:
	// setting 0 saves 1, setting 30 saves 30. Otherwise the spin value is saved.
	if (!cbFinancialCharge.isSelected()) {
	    ccp.setFinanceChargeDays(0);
	} else if (settingAragingMethod == 3) {
	    ccp.setFinanceChargeDays(settingFinanceChargeDays == 0 ? 1
		    : settingFinanceChargeDays);
	} else {
	    ccp.setFinanceChargeDays(sfFinancialChargeDays.getIntValue());
	}
	ccp.setPutFinanceChargeOn(rbPutOn.getSelectedValue());
    }

    /** The payment component of the contract with this id (its id is the contract's). */
    @Override
    public PersistentObject load(final long id) throws Exception {
	return ProxyAppServer.getInstance().getContractMgr().genericLoad(id, ContractComponentPayment.class);
    }

    /**
     * Gives the new component the parent contract's id before creating it, so load can later find
     * it by that id. The parent must already have its id.
     */
    @Override
    public void create() throws Exception {
	getCurrentObject().setID(getParentObject().getID());
	ProxyAppServer.getInstance().getContractMgr().genericCreate(getCurrentObject());
    }

    /**
     * Updates the component that load or create produced.
     */
    @Override
    public void store() throws Exception {
	ProxyAppServer.getInstance().getContractMgr().genericUpdate(getCurrentObject());
    }

    /**
     * Under aging method 3 this hides the day field and its label and shows the alternative check
     * box text. The box can then be changed only when the setting is not fixed. Otherwise
     * everything is shown and the box is enabled. It then applies the same field enabling as the
     * check box listener, without resetting the value.
     */
    private void enableDisableFields() {
	if (settingAragingMethod == 3) {
	    cbFinancialCharge.setEnabled(!fixedSettingFinanceChargeDays);
	    cbFinancialCharge.setText(res.getString("cbFinancialCharge_Text2"));
	    sfFinancialChargeDays.setVisible(false);
	    lblFinancialChargeDays.setVisible(false);

	} else {
	    cbFinancialCharge.setEnabled(true);
	    cbFinancialCharge.setText(res.getString("cbFinancialCharge_Text"));
	    sfFinancialChargeDays.setVisible(true);
	    lblFinancialChargeDays.setVisible(true);
	}

	if (cbFinancialCharge.isSelected()) {
	    if (settingAragingMethod == 3) {
		sfFinancialChargeDays.setEnabled(false);
	    } else {
		sfFinancialChargeDays.setEnabled(true);
	    }
	} else {
	    sfFinancialChargeDays.setEnabled(false);
	}
	rbPutOn.setEnabled(true);
    }
}
