/*
 * A Swing data-entry form for one distribution point, whose parent object is a Department that
 * links it to a Customer. jbInit reads module flags and settings first, then initialize builds
 * only the components those flags allow, then lays them out as a header grid above a tabbed pane.
 * load fetches the record and resets the per-edit state, mapObjectToScreen fills the fields, and
 * mapScreenToObject copies them back. checkNotNullFields and validateObject run before store, and
 * store sends the inactivateSDL choice along with the object. Package-level static helpers give
 * the listener and dialog classes access to private fields and to the dialog answer.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerBudgetProtection;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistribPointBgProtection;
import obvatia.bl.customer.DistributionPoint;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSLegacyCodeTextField;
import obvatia.swing.JABSNumberTextField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSSpinField;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.JABSTextArea;
import obvatia.swing.JFlexComponent;
import obvatia.swing.button.JABSButton;
import obvatia.swing.button.JABSColorChooserButton;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

/**
 * Current object is a DistributionPoint and parent object is its Department. Many components exist
 * only when a module flag is set, so later code checks the same flags before it touches them.
 */
public class JDistributionPoint extends JABSPresentationObject
{
	// Labels and fields from the presentation class
	private ABSResourceBundle	res;
	private JLabel				lblCustomer;
	private JABSRedisplayField	txtCustomer;
	private JLabel			    lblDepartment;
	private JABSRedisplayField	txtDepartment;
	private JLabel				lblNumber;
	private JABSNumberTextField	txtNumber;
	private JLabel				lblLegacyCode;
	private JABSStringTextField	txtLegacyCode;
	private JLabel				lblDescription;
	private JABSStringTextField	txtDescription;
	private JLabel				lblCostCenter;
	private CostCenterComboBox	cmbCostCenter;
	private JABSCheckBox		cbActive;
	private JABSButton			btnBudgetProtection;
	private JABSCheckBox		cbProof;
	private JLabel				lblBarcode;
	private JABSStringTextField	txtBarcode;
	private JLabel				lblLastVisit;
	private JABSStringTextField	txtLastVisit;
	private JLabel				lblDeliveryPoint;
	private DeliveryPointComboBox	cmbDeliveryPoint;
	private JABSFaddingLabel	lblRemarksOnPackingNote;
	private JABSTextArea		txtRemarksOnPackingNote;
	private JLabel				lblEndDate1;
	private JABSDateField		txtEndDate1;
	private JABSFaddingLabel	lblRemarksOnDeliveryNote;
	private JABSTextArea		txtRemarksOnDeliveryNote;
	private JLabel				lblEndDate2;
	/**
	 * Set in retrieveSystemSettingsAndModules. If any of the four route flags is true, the
	 * driver-instruction components are created; only this flag and isModuleRouteAssistant add the
	 * barcode and last-visit rows.
	 */
	protected boolean				isModuleRouteAssistantEU = false;
	protected boolean				isModuleRouteAssistant = false;
	private JABSDateField		txtEndDate2;
	/**
	 * Value of the LEGACY_CODE setting: 1 leaves the legacy code field out of the layout, and 2
	 * shows it but keeps it disabled.
	 */
	private int		           	useLegacyCode;
	private JABSFaddingLabel	lblDriverInstruction;
	private JABSTextArea		txtDriverInstruction;
	private JScrollPane			scrollPaneDriver;
	private JTabbedPane			tabbedPane;
	private ABSGridBagPanel		packingNotePanel;
	private ABSGridBagPanel		deliveryNotePanel;
	private ABSGridBagPanel		driverInstructionsPanel;
	private ABSGridBagPanel		transportLabelPanel;
	private JScrollPane			scrollPanePN;
	private JScrollPane			scrollPaneDN;
	/**
	 * EXTENDEDREMARK setting: 0 limits both note remarks to 80 characters, and any other value
	 * allows 1000.
	 */
	private int					isExtendedRemark;
	private boolean				hasRouteAssistantPDS;
	private boolean 			hasRouteOpttics;
	private boolean				hasBudgetProtection;
	protected JLabel				lblColor;
	protected JABSStringTextField txtColor;
	protected JABSColorChooserButton btnColorChooser;
	/**
	 * Set by setSistemSettings_Modules. While it is false, the color, spinner and transport-label
	 * remark components are never created, and every shown use of them is inside a check of this
	 * flag.
	 */
	private boolean hasPRINTTRANSPORTLABELINADV;
	private JLabel				lblDefTransportLabels;
	private JLabel 				lblInternalEndDate;
	private JLabel 				lblExternalEndDate;
	private JABSSpinField			spTranspLabel;
	private JTabbedPane         tabbedTranspPane;
	private JABSTextArea        txtInternalRemark;
	private JABSTextArea        txtExternalRemark;
	private JABSDateField 		dfInternalEndDate;
	private JABSDateField 		dfExternalEndDate;
	/**
	 * Raw values of EXTENDEDINTREMTRANSPLABEL and EXTENDEDEXTREMTRANSPLABEL, turned into character
	 * limits by getCharNrFromSystemSetting.
	 */
	private int	 extentedIntRemTransLabel;
	private int	 extentedExtRemTransLabel;
	ABSGridBagPanel scrollIntPanel;
	ABSGridBagPanel scrollExtPanel;
	private JScrollPane scrollIntRemarkPanel;
	private JScrollPane scrollExtRemarkPanel;
	/**
	 * Active state as loaded. validateObject compares it with the checkbox to see whether this
	 * edit deactivates the point.
	 */
	private boolean active;
	/**
	 * Answer from the inactivation dialog, written through setResponse. load resets it to -1.
	 */
	private int response;
	/**
	 * Passed to the server by store. validateObject sets it to true only when the user picks the
	 * NO option in the inactivation dialog.
	 */
	private boolean inactivateSDL;
	private DistributionPointBudgetProtectionDialog dialogBudgetProtection;
	/**
	 * FLEXFIELDS module flag. jFlexComp is created only when it is true, and each use of jFlexComp
	 * checks it first.
	 */
	protected boolean				hasFlexFields;
	protected JFlexComponent jFlexComp;


	/**
	 * Starts with an empty DistributionPoint so the form has an object before anything is loaded.
	 * LEGACY_CODE is read here and read again in jbInit.
	 */
	public JDistributionPoint()
	{
		setCurrentObject(new DistributionPoint());
		useLegacyCode = ProxyAppServer.getInstance().getIntegerSettingValue("LEGACY_CODE");

	}

	/**
	 * Turns a transport-label remark setting into a maximum length: 0 gives 30, 1 gives 80, 2
	 * gives 1000. Any other value, for example 5, falls back to 30.
	 */
	private int getCharNrFromSystemSetting(int systemSetting) {

		switch (systemSetting)
		{
			case 0 :
				return 30;
			case 1:
				return 80;
			case 2 :
				return 1000;
			
			default :
				return 30; // The default value for no system setting
		}
	}
	
	/**
	 * Each lookup has its own try block, so one failure only logs and leaves that value at its
	 * default (false or 0) while the others still load. A missing setting stays 0, which means a
	 * 30-character remark.
	 */
	protected void setSistemSettings_Modules(){
		//System Setting and modules for Print Tranport labels
		hasPRINTTRANSPORTLABELINADV = false;
		try
		{
			hasPRINTTRANSPORTLABELINADV = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
					"PRINTTRANSPORTLABELSINADV");
		}
		catch (Exception e)
		{
			ExceptionHandler.handleWithLogOnly(e, e.getMessage());
		}
		extentedIntRemTransLabel = 0;

		try
		{
			// A setting that is not an Integer throws ClassCastException here; the catch below
			// logs it and the limit stays 0.
			Integer objVal = (Integer)ProxyAppServer.getInstance().getSettingValueNoMsg("EXTENDEDINTREMTRANSPLABEL");
			if (objVal != null)
			{
				extentedIntRemTransLabel = objVal.intValue();
			}
		}
		catch (Exception e)
		{
			ExceptionHandler.handleWithLogOnly(e, e.getMessage());
		}
		extentedExtRemTransLabel = 0;

		try
		{
			Integer objVal = (Integer)ProxyAppServer.getInstance().getSettingValueNoMsg("EXTENDEDEXTREMTRANSPLABEL");
			if (objVal != null)
			{
				extentedExtRemTransLabel = objVal.intValue();

			}
		}
		catch (Exception e)
		{
			ExceptionHandler.handleWithLogOnly(e, e.getMessage());
		}
	}

	/**
	 * The server adds the record and returns its new ID. Storing the ID on the object makes later
	 * updates refer to the same row.
	 */
	public void create() throws Exception
	{
		PersistentObject po = getCurrentObject();
		po.setID(ProxyAppServer.getInstance().getCustomerMgr().addDistributionPoint(po));
	}

	/**
	 * Besides loading, this resets the per-edit state. It snapshots the active flag, clears any
	 * earlier dialog answer to -1 and sets inactivateSDL to false, so a choice from a previous
	 * record does not carry over.
	 */
	public PersistentObject load(long id) throws Exception
	{
		DistributionPoint dip = (DistributionPoint)ProxyAppServer.getInstance().getCustomerMgr().genericLoad(id, DistributionPoint.class);
		active = dip.isActive();
		response = -1;
		inactivateSDL = false;
		return dip;
	}

	public void remove() throws Exception
	{
	}

	/**
	 * Saves the current object. inactivateSDL, decided in validateObject, tells the server whether
	 * to deactivate as well.
	 */
	public void store() throws Exception
	{
		ProxyAppServer.getInstance().getCustomerMgr().updateDistributionPointInactivateSDL((DistributionPoint)getCurrentObject(),
				inactivateSDL);
	}

	/**
	 * Copies the fields into the object and does nothing for a null object. The department is
	 * taken again from the parent object each time.
	 */
	protected void mapScreenToObject(PersistentObject po)
	{
		DistributionPoint dp = (DistributionPoint)po;
		if (dp == null)
		{
			return;
		}
		dp.setDepartment((Department)getParentObject());
		dp.setDistributionPointNumber(txtNumber.getValue());
		if (hasPRINTTRANSPORTLABELINADV)
		{
			// A chooser with no color is set to black first, so getHexadecimalColor has a color to
			// encode.
			if (btnColorChooser.getColor() == null)
			{
				btnColorChooser.setColor(Color.BLACK);
			}

			dp.setLabelColor(btnColorChooser.getHexadecimalColor());
			dp.setNoOfTransportLabels(spTranspLabel.getIntValue());
			dp.setInternalRemarkForTranspLabel(txtInternalRemark.getText());
			dp.setExternalRemarkForTranspLabel(txtExternalRemark.getText());
			dp.setTransLabInternalRemarkEndDate(dfInternalEndDate.getSQLDate());
			dp.setTransLabExternalRemarkEndDate(dfExternalEndDate.getSQLDate());
		}

		dp.setLegacyDistributionPointNumber(txtLegacyCode.getText());
		dp.setDescription(txtDescription.getText());
		dp.setCostCenter((CostCenter)cmbCostCenter.getSelectedItem());
		dp.setActive(cbActive.isSelected());

		dp.setDeliveryPoint((DeliveryPoint)cmbDeliveryPoint.getSelectedItem());
		dp.setRemarkOnPackingNote(txtRemarksOnPackingNote.getText());
		// An empty end date is stored as null, and getSQLDate is not called on it.
		if (txtEndDate1.getDate() != null)
			dp.setPackRemarkEndDate(txtEndDate1.getSQLDate());
		else
			dp.setPackRemarkEndDate(null);
		dp.setRemarkOnDeliveryNote(txtRemarksOnDeliveryNote.getText());
		if (txtEndDate2.getDate() != null)
			dp.setDeliverRemarkEndDate(txtEndDate2.getSQLDate());
		else
			dp.setDeliverRemarkEndDate(null);
		dp.setProofOfVisitBarcode(txtBarcode.getText());
		// The text area exists only under this module condition. Without it, the object's driver
		// instruction is left unchanged.
		if (isModuleRouteAssistantEU || hasRouteAssistantPDS || hasRouteOpttics || isModuleRouteAssistant)
			dp.setDriverInstruction(txtDriverInstruction.getText());
		
		// Flex fields copy their own values after the standard fields.
		if (hasFlexFields)
			jFlexComp.mapScreenToObject(dp);
	}

	/**
	 * Fills the form from the object. Customer and combo data come from the parent department, and
	 * the object supplies the rest. Enabled states depend on mode, access level and whether
	 * related text is present.
	 */
	protected void mapObjectToScreen(PersistentObject po)
	{
		// Every record opens on the first tab, the packing-note tab.
		tabbedPane.setSelectedIndex(0);

		// With LEGACY_CODE 2 the field is always read-only. Otherwise it can be edited only with
		// full access and outside view mode.
		if (useLegacyCode == 2)
			txtLegacyCode.setEnabled(false);
		else
			txtLegacyCode.setEnabled(getAccessLevel() == ACCESS_FULL && getMode() != MODE_VIEW);

		// The department or its customer may be missing. The customer field is then cleared and
		// both combos are refreshed with -1 instead of a customer ID.
		Department dep = (Department)getParentObject();
		Customer cust = null;
		if (dep != null)
			cust = dep.getCustomer();

		if (cust != null)
		{
			txtCustomer.setText(String.valueOf(cust.getNumber()), cust.getName(), cmbCostCenter);
			txtCustomer.setDisplayInactiveHighlighted(cust.isDisplayInactive());
			// The combos are refreshed with the customer ID before the object's cost center and
			// delivery point are selected further down.
			cmbCostCenter.refresh(cust.getID());
			cmbDeliveryPoint.refresh(cust.getID());
		}
		else
		{
			txtCustomer.clearField();
			cmbCostCenter.refresh(-1);
			cmbDeliveryPoint.refresh(-1);
		}

		if (dep != null)
			txtDepartment.setText(String.valueOf(dep.getNumber()), dep.getDescription(), cmbCostCenter);
		else
			txtDepartment.clearField();
		txtDepartment.setEnabled(false);

		DistributionPoint dp = (DistributionPoint)po;

		// Number 0 is shown as an empty field, not as "0".
		if (dp.getDistributionPointNumber() == 0)
			txtNumber.setText(null);
		else
			txtNumber.setValue(dp.getDistributionPointNumber());

		// With ERP integration, in MODE_ADD or mode 6 the number can be edited only when the ERP
		// customer integration setting is 1. In MODE_MODIFY it is locked, and other modes keep the
		// state set elsewhere.
		if (ErpSettings.getInstance().hasErpIntegrationModule())
		{
			if (getMode() == MODE_ADD || getMode() == 6)
			{
				txtNumber.setEnabled(ErpSettings.getInstance().getErpCustomerIntegrationSysSetting() == 1);
			}
			if (getMode() == MODE_MODIFY)
			{
				txtNumber.setEnabled(false);
			}
		}

		if (hasPRINTTRANSPORTLABELINADV)
		{
			// A new record takes the customer's label color, or black when there is no customer.
			// An existing record with a null color keeps whatever color the chooser already shows.
			if (getMode() == MODE_ADD)
			{

				if (cust != null)
				{
					btnColorChooser.setHexadecimalColor(cust.getLabelColor());
				}
				else
				{
					btnColorChooser.setColor(Color.black);
				}
			}
			else
			{
				if (dp.getLabelColor() != null)
				{
					btnColorChooser.setHexadecimalColor(dp.getLabelColor());
				}
			}

			// txtColor acts as a read-only color swatch: its background shows the chosen color.
			txtColor.setBackground(btnColorChooser.getColor());
			txtColor.setEditable(false);

			spTranspLabel.setIntValue(dp.getNoOfTransportLabels());

			txtInternalRemark.setText(dp.getInternalRemarkForTranspLabel());
			txtExternalRemark.setText(dp.getExternalRemarkForTranspLabel());
			dfInternalEndDate.setDate(dp.getTransLabInternalRemarkEndDate());
			dfExternalEndDate.setDate(dp.getTransLabExternalRemarkEndDate());

			// A transport-label end date can be edited only while its remark has text. An empty
			// string counts as no remark.
			dfInternalEndDate.setEnabled(!(txtInternalRemark.getText() == null || txtInternalRemark.getText().equals("")));
			dfExternalEndDate.setEnabled(!(txtExternalRemark.getText() == null || txtExternalRemark.getText().equals("")));

			tabbedTranspPane.setSelectedIndex(0);
		}

		txtLegacyCode.setText(dp.getLegacyDistributionPointNumber());
		txtDescription.setText(dp.getDescription());
		cmbCostCenter.setSelectedItem(dp.getCostCenter());
		cbActive.setSelected(dp.isActive());
		if (hasBudgetProtection)
		{
			// The button is enabled when a customer is known, and disabled when there is none.
			btnBudgetProtection.setEnabled(existsCustomerBudgetProtection(cust));
		}
		cmbDeliveryPoint.setSelectedItem(dp.getDeliveryPoint());
		txtRemarksOnPackingNote.setText(dp.getRemarkOnPackingNote());
		// A stored end date on or after the maximum date is treated as open-ended: the field is
		// reinitialised with the current date and then shown with the maximum date.
		if (dp.getPackRemarkEndDate() != null && dp.getPackRemarkEndDate().compareTo(ABSUtil.getABSMaxDate()) >= 0)
		{
			txtEndDate1.reinit(new java.sql.Date(System.currentTimeMillis()));
			txtEndDate1.setDate(ABSUtil.getABSMaxDate());
		}
		else
			txtEndDate1.setDate(dp.getPackRemarkEndDate());
		txtRemarksOnDeliveryNote.setText(dp.getRemarkOnDeliveryNote());
		if (dp.getDeliverRemarkEndDate() != null && dp.getDeliverRemarkEndDate().compareTo(ABSUtil.getABSMaxDate()) >= 0)
		{
			txtEndDate2.reinit(new java.sql.Date(System.currentTimeMillis()));
			txtEndDate2.setDate(ABSUtil.getABSMaxDate());
		}
		else
			txtEndDate2.setDate(dp.getDeliverRemarkEndDate());

		// The note end dates follow the same rule: editable only while the matching remark is
		// filled.
		txtEndDate1.setEnabled(txtRemarksOnPackingNote.isFilled());
		txtEndDate2.setEnabled(txtRemarksOnDeliveryNote.isFilled());
		String barCode = dp.getProofOfVisitBarcode();
		txtBarcode.setText(barCode);
		// The checkbox is ticked when a barcode exists. checkProofBarcode then enables and fills
		// the field, or disables and clears it.
		cbProof.setSelected(dp.getProofOfVisitBarcode() != null);
		checkProofBarcode(cbProof.isSelected(), barCode);
		if (isModuleRouteAssistantEU || hasRouteAssistantPDS || hasRouteOpttics || isModuleRouteAssistant)
		{
			txtDriverInstruction.setText(dp.getDriverInstruction());
			// The last visit is fetched from the server only in this module case, which is when
			// its field is on screen.
			txtLastVisit.setText(retrieveLastVisitDateTime());
		}
		if (hasBudgetProtection)
		{
			// The department is put on the object first, because setBudgetProtection reaches the
			// customer through it for new records.
			dp.setDepartment(dep);
			setBudgetProtection(dp);
		}
		if (hasFlexFields)
			jFlexComp.mapObjectToScreen(dp);
	}

	/**
	 * Makes no server lookup. It returns true for any non-null customer and false for null.
	 */
	private boolean existsCustomerBudgetProtection(Customer cust)
	{
		if (cust == null)
		{
			return false;
		}

		return true;
	}

	/**
	 * Disabled means the field is cleared. Enabled in add or modify mode means the given barcode
	 * is shown, or a new one is built when it is null. For example, customer 12, department 3 and
	 * number "5" give "1235". In other modes an enabled field keeps its text.
	 */
	private void checkProofBarcode(boolean enabled, String barCode)
	{
		txtBarcode.setEnabled(enabled);
		if (!enabled)
			txtBarcode.clearField();
		else if (getMode() == MODE_ADD || getMode() == MODE_MODIFY)
		{
			if (barCode == null)
			{
				Department d = (Department)getParentObject();
				if (d != null)
				{
					Customer c = d.getCustomer();
					// The empty string makes + join the two numbers as text instead of adding
					// them.
					barCode = c.getNumber() + "" + d.getNumber() + txtNumber.getText();
				}
			}
			txtBarcode.setText(barCode);
		}
	}

	/**
	 * Returns "" when there is no object, the object has no barcode, or the server returns null.
	 * If the call throws, the exception is handled and record is still "", so the result is "".
	 */
	public String retrieveLastVisitDateTime()
	{
		if (((DistributionPoint)getObject()==null)||((DistributionPoint)getObject()).getProofOfVisitBarcode() == null)
			return "";
		
		String record = "";
		try
		{
			record = ProxyAppServer.getInstance().getCustomerMgr().getLastVisitInformation(((DistributionPoint)getObject()).getID());
			if (record != null)
					return record;
			return "";
		}
		catch (Exception e)
		{
			ExceptionHandler.handle(e);
		}
		return record;
	}

	/**
	 * Here the components are initialized:
	 * -instantiated
	 * -some have values set
	 * -some have listeners added
	 */
	protected void initialize()
	{
		// the resources
		res = ABSResourceBundle.getBundle("Department_Res");
		// the labels and fields
		isExtendedRemark = 0;

		// If reading EXTENDEDREMARK fails, the default 0 stays, so remarks are limited to 80
		// characters.
		try
		{
			isExtendedRemark = ProxyAppServer.getInstance().getIntegerSettingValue("EXTENDEDREMARK");
		}
		catch (Exception e)
		{
			ExceptionHandler.handle(e);
		}

		lblCustomer = new JLabel();
		lblCustomer.setText(res.getString("lblCustomer_Text1"));

		txtCustomer = new JABSRedisplayField();
		txtCustomer.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
		lblCustomer.setLabelFor(txtCustomer);

		lblDepartment = new JLabel();
		lblDepartment.setText(res.getString("lblDepartment_Text"));

		txtDepartment = new JABSRedisplayField();
		txtDepartment.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
		lblDepartment.setLabelFor(txtDepartment);

		lblNumber = new JLabel();
		lblNumber.setText(res.getString("lblNumber_Text"));

		txtNumber = new JABSNumberTextField();
		// The number is required, positive and at most two characters.
		txtNumber.setNotNull(true);
		txtNumber.setNoOfChars(2);
		txtNumber.setPositive(true);
		txtNumber.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		lblNumber.setLabelFor(txtNumber);

		if (hasPRINTTRANSPORTLABELINADV)
		{
			// Sizes the color button to fill the space left beside txtColor. For instance, widths
			// of 100 and 60 would give a 38-pixel button.
			int width = (int)(ABSGridBagPanel.SHORT_FIELD.getWidth() - ABSGridBagPanel.SHORT_2_FIELD.getWidth() - 2);
			int heigth = (int)ABSGridBagPanel.SHORT_FIELD.getHeight();
			lblColor = new JLabel();
			lblColor.setText(res.getString("lblLabelColor"));

			txtColor = new JABSStringTextField();
			txtColor.setNoOfChars(6);
			txtColor.setPreferredSize(ABSGridBagPanel.SHORT_2_FIELD);
			txtColor.setText("");
			lblColor.setLabelFor(txtColor);

			btnColorChooser = new JABSColorChooserButton(false, Color.black, this);
			btnColorChooser.setPreferredSize(new Dimension(width, heigth));
			// The listener receives the form so it can reach the form's own fields.
			btnColorChooser.addChangeColorListener(new JDistributionPointColorListener(this));
		}

		lblLegacyCode = new JLabel();
		lblLegacyCode.setText(res.getString("lblLegacyCode_Text1"));

		// The label is passed to the legacy code field when it is built.
		txtLegacyCode = new JABSLegacyCodeTextField(lblLegacyCode);
		txtLegacyCode.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);

		lblDescription = new JLabel();
		lblDescription.setText(res.getString("lblDescription_Text"));

		txtDescription = new JABSStringTextField();
		txtDescription.setNotNull(true);
		txtDescription.setNoOfChars(30);
		txtDescription.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblDescription.setLabelFor(txtDescription);

		lblCostCenter = new JLabel();
		lblCostCenter.setText(res.getString("lblCostCenter_Text"));

		cmbCostCenter = CostCenterComboBox.createComboBox();

		cmbCostCenter.setNotNull(true);
		// The cost center is required. Its content is reloaded per customer in mapObjectToScreen.
		cmbCostCenter.setOptimiseCombo(false);
		lblCostCenter.setLabelFor(cmbCostCenter);

		cbActive = new JABSCheckBox();
		cbActive.setText(res.getString("cbActive_Text1"));

		btnBudgetProtection = new JABSButton();
		btnBudgetProtection.setText(res.getString("btnBudgetProtection"));
		// Opens the budget protection dialog. The button is only laid out when the
		// BUDGETPROTECTION module is on.
		btnBudgetProtection.addActionListener(e -> actionOpenDialogBudgetProtection());
		cbProof = new JABSCheckBox();
		cbProof.setText(res.getString("cbProof_Text"));
		// Ticking or unticking goes through checkProofBarcode, which is reached via the static
		// helper of the same name.
		cbProof.addActionListener(new JDistributionPointProofListener(this));

		lblBarcode = new JLabel();
		lblBarcode.setText(res.getString("lblBarcode_Text"));

		// The barcode is typed in uppercase.
		txtBarcode = new JABSStringTextField(12);
		txtBarcode.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		txtBarcode.setUppercase(true);
		
		lblLastVisit = new JLabel();
		lblLastVisit.setText(res.getString("lblLastVisit_Text"));

		txtLastVisit = new JABSStringTextField();
		txtLastVisit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		txtLastVisit.setNoOfChars(50);
		txtLastVisit.setEditable(false);
		
		lblDeliveryPoint = new JLabel();
		lblDeliveryPoint.setText(res.getString("lblDeliveryPoint_Text"));
		cmbDeliveryPoint = DeliveryPointComboBox.createComboBox();
		cmbDeliveryPoint.setNotNull(true);
		lblDeliveryPoint.setLabelFor(cmbDeliveryPoint);

		lblRemarksOnPackingNote = new JABSFaddingLabel();
		lblRemarksOnPackingNote.setText(res.getString("lblRemarksOnPackingNote_Text"));

		txtRemarksOnPackingNote = new JABSTextArea(50, 20);
		// The limit comes from isExtendedRemark, so EXTENDEDREMARK must be read above this line.
		txtRemarksOnPackingNote.setNoOfChars(isExtendedRemark == 0 ? 80 : 1000);
		txtRemarksOnPackingNote.setNotNull(false);
		txtRemarksOnPackingNote.setPreferredSize(new Dimension(200, 100));
		// The key listener turns the end-date field on or off as the remark is typed.
		txtRemarksOnPackingNote.addKeyListener(new JDistributionPointPackingNoteRemarkListener(this));
		scrollPanePN = new JScrollPane(txtRemarksOnPackingNote);
		scrollPanePN.setPreferredSize(new Dimension(200, 100));

		lblEndDate1 = new JLabel();
		lblEndDate1.setText(res.getString("lblEndDate1_Text"));

		txtEndDate1 = new JABSDateField();
		// The end date is required, but checkNotNullFields fills an empty one with the maximum
		// date before the required check runs.
		txtEndDate1.setEndDateField();
		txtEndDate1.setNotNull(true);
		lblEndDate1.setLabelFor(txtEndDate1);

		lblRemarksOnDeliveryNote = new JABSFaddingLabel();
		lblRemarksOnDeliveryNote.setText(res.getString("lblRemarksOnDeliveryNote_Text"));

		txtRemarksOnDeliveryNote = new JABSTextArea(50, 20);
		txtRemarksOnDeliveryNote.setNoOfChars(isExtendedRemark == 0 ? 80 : 1000);
		txtRemarksOnDeliveryNote.setNotNull(false);
		txtRemarksOnDeliveryNote.setPreferredSize(new Dimension(200, 100));
		txtRemarksOnDeliveryNote.addKeyListener(new JDistributionPointDeliveryNoteRemarkListener(this));
		scrollPaneDN = new JScrollPane(txtRemarksOnDeliveryNote);
		scrollPaneDN.setPreferredSize(new Dimension(200, 100));

		lblEndDate2 = new JLabel();
		lblEndDate2.setText(res.getString("lblEndDate1_Text"));

		txtEndDate2 = new JABSDateField();
		txtEndDate2.setEndDateField();
		txtEndDate2.setNotNull(true);
		lblEndDate2.setLabelFor(txtEndDate2);

		// The driver-instruction components are created only under the same module condition that
		// later guards every shown use of them.
		if (isModuleRouteAssistantEU || hasRouteAssistantPDS || hasRouteOpttics || isModuleRouteAssistant)
		{
			lblDriverInstruction = new JABSFaddingLabel();
			lblDriverInstruction.setText(res.getString("lblDriverInstruction"));
			txtDriverInstruction = new JABSTextArea(50, 20);

			txtDriverInstruction.setNoOfChars(1000);
			txtDriverInstruction.setNotNull(false);

			txtDriverInstruction.setPreferredSize(new Dimension(200, 100));
			scrollPaneDriver = new JScrollPane(txtDriverInstruction);
			scrollPaneDriver.setPreferredSize(new Dimension(200, 100));
		}

		if (hasPRINTTRANSPORTLABELINADV)
		{
			transportLabelPanel = new ABSGridBagPanel();

			lblDefTransportLabels = new JLabel();
			lblDefTransportLabels.setText(res.getString("lblDefTransportLabel"));
			spTranspLabel = new JABSSpinField();
			// The number of transport labels ranges from 0 to 999.
			spTranspLabel.setMinMaxValues(0, 999);
			spTranspLabel.setNotNull(true);

			txtInternalRemark = new JABSTextArea(50, 20);
			txtInternalRemark.setNoOfChars(getCharNrFromSystemSetting(extentedIntRemTransLabel)); // must be max length
			txtInternalRemark.setNotNull(false);
			txtInternalRemark.setPreferredSize(new Dimension(200, 100));
			// The key listener passes events on to disableDateFieldForTransportLabel with the
			// internal remark and date.
			txtInternalRemark.addKeyListener(new JDistributionPointInternalRemarkListener(this));

			txtExternalRemark = new JABSTextArea(50, 20);
			txtExternalRemark.setNoOfChars(getCharNrFromSystemSetting(extentedExtRemTransLabel));
			txtExternalRemark.setNotNull(false);
			txtExternalRemark.setPreferredSize(new Dimension(200, 100));
			// The external remark uses the same key handling with its own date field.
			txtExternalRemark.addKeyListener(new JDistributionPointExternalRemarkListener(this));

			lblInternalEndDate = new JLabel();
			lblInternalEndDate.setText(res.getString("lblEndDate"));
			dfInternalEndDate = new JABSDateField();
			lblInternalEndDate.setLabelFor(dfInternalEndDate);

			lblExternalEndDate = new JLabel();
			lblExternalEndDate.setText(res.getString("lblEndDate"));
			dfExternalEndDate = new JABSDateField();
			lblExternalEndDate.setLabelFor(dfExternalEndDate);

			tabbedTranspPane = new JTabbedPane();
			scrollIntPanel = new ABSGridBagPanel();
			scrollExtPanel = new ABSGridBagPanel();
			scrollIntRemarkPanel = new JScrollPane(txtInternalRemark);
			scrollIntRemarkPanel.setPreferredSize(new Dimension(200, 100));
			scrollExtRemarkPanel = new JScrollPane(txtExternalRemark);
			scrollExtRemarkPanel.setPreferredSize(new Dimension(200, 100));
		}

		// The tab order is packing note (index 0), delivery note, then the optional driver,
		// transport-label and flex tabs. mapObjectToScreen and disableAllAndSelTab select tabs by
		// these indexes.
		packingNotePanel = new ABSGridBagPanel();
		deliveryNotePanel = new ABSGridBagPanel();
		driverInstructionsPanel = new ABSGridBagPanel();

		tabbedPane = new JTabbedPane();

		tabbedPane.addTab(res.getString("tabPackingNote"), packingNotePanel);
		tabbedPane.addTab(res.getString("tabDeliveryNote"), deliveryNotePanel);
		if (isModuleRouteAssistantEU || hasRouteAssistantPDS || hasRouteOpttics || isModuleRouteAssistant)
			tabbedPane.addTab(res.getString("tabDriverInstructions"), driverInstructionsPanel);
		
		if (hasPRINTTRANSPORTLABELINADV){
			tabbedPane.addTab(res.getString("tabTransportLabel"), transportLabelPanel);
		}
		// jFlexComp is created here, so this call has to come before jFlexComp.initialize just
		// below.
		initializeTabFlexFields();
		if (hasFlexFields)
		{
			// A null flex panel means no flex tab is added.
			JPanel panelFlexComp = jFlexComp.initialize();
			if (panelFlexComp != null)
			{
				JPanel panel = new JPanel(new BorderLayout());
				panel.add(panelFlexComp, BorderLayout.NORTH);
				tabbedPane.addTab(res.getString("titleFlexFields"), panel);
			}
		}
	}

	/**
	 * Works out from the key just pressed whether the remark will be empty. Text of one character
	 * or less with Delete or Backspace disables the date, treating the remark as emptied. A valid
	 * non-delete key on a disabled date enables it before the text shows the new character.
	 */
	private void disableDateFieldForTransportLabel(JABSDateField dfDate, JABSTextArea textArea, KeyEvent e)
	{
		int code = e.getKeyCode();
		dfDate.setEnabled(!(textArea.getText() == null || textArea.getText().equals("")));
		boolean deleteKey = (code == KeyEvent.VK_DELETE) || (code == KeyEvent.VK_BACK_SPACE);
		if (deleteKey && textArea.getText() != null && textArea.getText().length() <= 1)
		{
			dfDate.setEnabled(false);
		}

		if (!deleteKey && textArea.isKeyValid(e) && !dfDate.isEnabled())
		{
			dfDate.setEnabled(true);
		}
	}

	/**
	 * Makes the header fields and the driver instruction read-only and switches to the given tab
	 * index. The note and transport-label fields are left as they are.
	 */
	public void disableAllAndSelTab(int tabNo)
	{
		txtCustomer.setEnabled(false);
		txtDepartment.setEnabled(false);
		txtNumber.setEnabled(false);
		txtLegacyCode.setEnabled(false);
		txtDescription.setEnabled(false);
		cmbCostCenter.setEnabled(false);
		cbActive.setEnabled(false);
		cbProof.setEnabled(false);
		txtBarcode.setEnabled(false);
		txtLastVisit.setEnabled(false);
		cmbDeliveryPoint.setEnabled(false);
		if (isModuleRouteAssistantEU || hasRouteAssistantPDS || hasRouteOpttics || isModuleRouteAssistant)
		{
			txtDriverInstruction.setEnabled(false);
			scrollPaneDriver.setEnabled(false);
		}
		tabbedPane.setSelectedIndex(tabNo);
	}

	/**
	 * Builds the layout of the form.
	 * In this case a GridBagLayout is used
	 */
	protected void jbInit()
	{
		// Order matters here. The module flags must be set before initialize, which decides from
		// them which components to create. Transport-label components also need
		// setSistemSettings_Modules to have run before this method.
		retrieveSystemSettingsAndModules();

		initialize();
		
		ABSGridBagPanel panel = new ABSGridBagPanel();
		panel.addComponent(lblCustomer, 1, 1);
		panel.addFilledComponent(txtCustomer, 1, 2, 5, 1, GridBagConstraints.HORIZONTAL);

		panel.addComponent(lblDepartment, 2, 1);
		panel.addFilledComponent(txtDepartment, 2, 2, 5, 1, GridBagConstraints.HORIZONTAL);

		panel.addComponent(lblNumber, 3, 1);
		panel.addFilledComponent(txtNumber, 3, 2);
		// idxLine is a column index. The second argument of addComponent is the row and the third
		// is the column. With the color controls in columns 3 to 5, the spacer moves to column 6,
		// the legacy label to 8 and the legacy field to 9. Without them these are 3, 5 and 6.
		int idxLine = 3;
		if (hasPRINTTRANSPORTLABELINADV)
		{
			panel.addComponent(lblColor, 3, 3);
			panel.addComponent(txtColor, 3, 4);
			panel.addComponent(btnColorChooser, 3, 5, 1, 1);
			idxLine = 6;
		}

		JLabel dummy = new JLabel();
		dummy.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		panel.addFilledComponent(dummy, 3, idxLine, 2, 1, GridBagConstraints.HORIZONTAL);

		// A LEGACY_CODE setting of 1 leaves the legacy code out of the layout.
		if (useLegacyCode != 1)
		{
			panel.addComponent(lblLegacyCode, 3, idxLine + 2);

			panel.addAnchoredComponent(txtLegacyCode, 3, idxLine + 3, GridBagConstraints.EAST);
		}

		panel.addComponent(lblDescription, 4, 1);
		panel.addFilledComponent(txtDescription, 4, 2, 5, 1, GridBagConstraints.HORIZONTAL);

		panel.addComponent(lblCostCenter, 5, 1);
		panel.addFilledComponent(cmbCostCenter, 5, 2, 5, 1, GridBagConstraints.HORIZONTAL);

		panel.addComponent(lblDeliveryPoint, 6, 1);
		panel.addFilledComponent(cmbDeliveryPoint, 6, 2, 5, 1, GridBagConstraints.HORIZONTAL);

		panel.addComponent(cbActive, 7, 2);
		if (hasBudgetProtection)
		{
			panel.addComponent(btnBudgetProtection, 7, 4);
		}
		
		// Proof barcode and last visit are laid out only for these two modules, not for the PDS or
		// optics flags, even though those flags do add the driver tab.
		if (isModuleRouteAssistantEU || isModuleRouteAssistant)
		{
			panel.addComponent(cbProof, 8, 2);
			panel.addComponent(lblBarcode, 8, 3);
			panel.addAnchoredComponent(txtBarcode, 8, 4, 2, 1, GridBagConstraints.WEST);
			panel.addComponent(lblLastVisit, 9, 2);
			panel.addFilledComponent(txtLastVisit, 9, 3, 6, 1,GridBagConstraints.HORIZONTAL);
		}
		// The internal and external remarks each get a sub-tab with their own end date, under the
		// spinner.
		if (hasPRINTTRANSPORTLABELINADV)
		{
			scrollIntPanel.addFilledComponent(scrollIntRemarkPanel, 1, 1, 6, 2, GridBagConstraints.BOTH);
			scrollIntPanel.addComponent(lblInternalEndDate, 3, 1);
			scrollIntPanel.addComponent(dfInternalEndDate, 3, 2);

			scrollExtPanel.addFilledComponent(scrollExtRemarkPanel, 1, 1, 6, 2, GridBagConstraints.BOTH);
			scrollExtPanel.addComponent(lblExternalEndDate, 3, 1);
			scrollExtPanel.addComponent(dfExternalEndDate, 3, 2);

			tabbedTranspPane.addTab(res.getString("lblInternalRemarks"), scrollIntPanel);
			tabbedTranspPane.addTab(res.getString("lblExtRemarks"), scrollExtPanel);

			transportLabelPanel.addComponent(lblDefTransportLabels, 1, 1);
			transportLabelPanel.addComponent(spTranspLabel, 1, 2);
			transportLabelPanel.addFilledComponent(tabbedTranspPane, 2, 1, 6, 2, GridBagConstraints.BOTH);
		}

		packingNotePanel.addFilledComponent(lblRemarksOnPackingNote, 1, 1, 6, 1, GridBagConstraints.HORIZONTAL);
		packingNotePanel.addFilledComponent(scrollPanePN, 2, 1, 6, 2, GridBagConstraints.BOTH);
		packingNotePanel.addComponent(lblEndDate1, 4, 1);
		packingNotePanel.addComponent(txtEndDate1, 4, 2);

		deliveryNotePanel.addFilledComponent(lblRemarksOnDeliveryNote, 1, 1, 6, 1, GridBagConstraints.HORIZONTAL);
		deliveryNotePanel.addFilledComponent(scrollPaneDN, 2, 1, 6, 2, GridBagConstraints.BOTH);
		deliveryNotePanel.addComponent(lblEndDate2, 4, 1);
		deliveryNotePanel.addComponent(txtEndDate2, 4, 2);

		if (isModuleRouteAssistantEU || hasRouteAssistantPDS || hasRouteOpttics || isModuleRouteAssistant)
		{
			driverInstructionsPanel.addFilledComponent(lblDriverInstruction, 1, 1, 6, 1, GridBagConstraints.HORIZONTAL);
			driverInstructionsPanel.addFilledComponent(scrollPaneDriver, 2, 1, 6, 2, GridBagConstraints.BOTH);
		}
		// The header grid sits at the top, and the tabs take the remaining space.
		setLayout(new BorderLayout());
		add(panel, BorderLayout.NORTH);
		add(tabbedPane, BorderLayout.CENTER);
	}

	/**
	 * Each module check has its own try block, so one failure leaves only that flag false.
	 * FLEXFIELDS failures go through the full handler instead of log-only and explicitly reset the
	 * flag. isModuleRouteAssistant is true when either ROUTEASSISTANT or ROUTEASSISTANTANDROID is
	 * present.
	 */
	private void retrieveSystemSettingsAndModules()
	{
		useLegacyCode = ProxyAppServer.getInstance().getIntegerSettingValue("LEGACY_CODE");
		isModuleRouteAssistantEU = false;
		try
		{
			isModuleRouteAssistantEU = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
					"ROUTEASSISTANTEU");
		}
		catch (Exception e)
		{
			ExceptionHandler.handleWithLogOnly(e, e.getMessage());
		}
		hasRouteAssistantPDS = false;
		try
		{
			hasRouteAssistantPDS = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
					"ROUTEASSISTANTPDS");
		}
		catch (Exception e)
		{
			ExceptionHandler.handleWithLogOnly(e, e.getMessage());
		}

		hasRouteOpttics = false;
		try
		{
			hasRouteOpttics = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
					"ROUTEOPTTCS");
		}
		catch (Exception e)
		{
			ExceptionHandler.handleWithLogOnly(e, e.getMessage());
		}

		hasBudgetProtection = false;
		try
		{
			hasBudgetProtection = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
					"BUDGETPROTECTION");
		}
		catch (Exception e)
		{
			ExceptionHandler.handleWithLogOnly(e, e.getMessage());
		}
		
		isModuleRouteAssistant = false;
		try
		{
			isModuleRouteAssistant = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
					"ROUTEASSISTANT")||ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
							"ROUTEASSISTANTANDROID");
		}
		catch (Exception e)
		{
			ExceptionHandler.handleWithLogOnly(e, e.getMessage());
		}
		hasFlexFields = false;
		try
		{
			hasFlexFields = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
					"FLEXFIELDS");
		}
		catch (Exception e)
		{
			ExceptionHandler.handle(e);
			hasFlexFields = false;
		}
	}

	/**
	 * Empty end dates are replaced by the maximum date before the standard required-field check,
	 * so leaving a remark date blank means no expiry instead of a validation error.
	 */
	protected boolean checkNotNullFields()
	{
		if (!txtEndDate1.isFilled())
			txtEndDate1.setDate(ABSUtil.getABSMaxDate());
		if (!txtEndDate2.isFilled())
			txtEndDate2.setDate(ABSUtil.getABSMaxDate());

		return super.checkNotNullFields();
	}

	/**
	 * Runs the standard checks, then asks about active SDLs when the point is being deactivated.
	 * It then checks flex fields, and also barcode uniqueness when a route assistant module is on.
	 */
	protected boolean validateObject()
	{
		if (!super.validateObject())
			return false;
		// Only a change from active at load to unchecked now triggers the question. If the SDL
		// lookup fails, it is treated as no active SDL.
		if (active && !cbActive.isSelected())
		{
			boolean activeSdl = false;
			try
			{
				activeSdl = ProxyAppServer.getInstance().getDeliveryMgr()
						.existsActiveSDLForDepartmentDistributionPoint(-1, ((DistributionPoint)getCurrentObject()).getID());
			}
			catch (Exception e)
			{
			}
			if (activeSdl)
			{
				new InactivateDistributionPointOptionPane(this, getParentFrame(), res.getString("msgInactivateDipSDL"),
						res.getString("titleInactivateDip"));
				// The dialog constructed above is expected to set response through setResponse
				// before this switch runs; load() resets it to -1, so a dialog closed without a
				// choice matches no case and validation continues with inactivateSDL left false.
				switch (response)
				{
					case JOptionPane.YES_OPTION : inactivateSDL = false;
						break;
					case JOptionPane.NO_OPTION : inactivateSDL = true;
						break;
					case JOptionPane.CANCEL_OPTION : return false;
				}
			}
		}

		// Without these modules the barcode is not checked, and only the flex fields can fail
		// validation.
		if (!(isModuleRouteAssistantEU || isModuleRouteAssistant))
		{
			if (hasFlexFields)
			{
				boolean isValidateObject = jFlexComp.validateObject();
				if (!isValidateObject)
					return false;
			}
			return true;
		}

		// Any exception in this block, including a missing department, ends with the method
		// returning false.
		try
		{
			Department d = (Department)getParentObject();
			Customer c = d.getCustomer();
			String barcode = txtBarcode.getText();
			DistributionPoint dp = (DistributionPoint)getCurrentObject();
			// The barcode must be unique within the customer. The point's own ID is passed as
			// well, and then flex validation must also pass.
			if (ProxyAppServer.getInstance().getCustomerMgr().isBarcodeUniquePerCustomer(c.getID(), barcode, dp.getID()) == true)
				return !hasFlexFields || jFlexComp.validateObject();
			else
			{
				JOptionPane.showMessageDialog(this, res.getString("msgExistsBarcode"), res.getString("Warning"), JOptionPane.WARNING_MESSAGE);
				return false;
			}
		}
		catch (Exception ex)
		{

		}

		return false;
	}

	/**
	 * Closes any dialog already open before building a new one, so only one budget protection
	 * dialog exists at a time.
	 */
	protected void actionOpenDialogBudgetProtection() {
		try
		{
			destroyDialogBudgetProtection();
			
			dialogBudgetProtection = new DistributionPointBudgetProtectionDialog(getAccessLevel(), this, (Frame) getParentDataEntryForm(), getMode());
			
			dialogBudgetProtection.setVisible(true);
			dialogBudgetProtection.requestFocus();
		}
		catch (Exception e)
		{
			ExceptionHandler.handle(e);
		}
	}
	
	/**
	 * Destroys and disposes the dialog, then drops the reference so the next call to
	 * actionOpenDialogBudgetProtection starts fresh.
	 */
	protected void destroyDialogBudgetProtection()
	{
		if (dialogBudgetProtection != null)
		{
			dialogBudgetProtection.actionDestroy();
			dialogBudgetProtection.dispose();
			dialogBudgetProtection = null;
		}
	}

	/**
	 * A saved point (ID > 0) loads its own protection by its ID. A new point gets one built from
	 * the customer's protection defaults, or null when the customer has none. A failure on a saved
	 * point is handled with a message, and on a new point it is only logged.
	 */
	protected void setBudgetProtection(DistributionPoint distributionPoint)
	{
		CustomerBudgetProtection customerBudgetProtection = null;
		DistribPointBgProtection distribPointBGProtection = null;
		if(distributionPoint.getID() > 0)
		{
			try
			{
				distribPointBGProtection = (DistribPointBgProtection)ProxyAppServer.getInstance().getCustomerMgr().genericLoad(
					distributionPoint.getID(), DistribPointBgProtection.class);
				// The department is attached after loading.
				distribPointBGProtection.setDepartment(distributionPoint.getDepartment());
				
				distributionPoint.setDistributionPointBgProtection(distribPointBGProtection);
			}
			catch (Exception e)
			{
				ExceptionHandler.handle(e);
			}
		}
		else
		{
			try
			{
				Department department = distributionPoint.getDepartment();	
				customerBudgetProtection = (CustomerBudgetProtection)ProxyAppServer.getInstance().getCustomerMgr().genericLoad(
				department.getCustomer().getID(), CustomerBudgetProtection.class);

				if (customerBudgetProtection != null)
				{				
					distribPointBGProtection = buildDipBudgetProtection(distributionPoint, customerBudgetProtection);
					distribPointBGProtection.setDepartment(department);
				}
				distributionPoint.setDistributionPointBgProtection(distribPointBGProtection);
			}
			catch (Exception e)
			{
				ExceptionHandler.handleWithLogOnly(e, e.getMessage());
			}
		}
	}
	
	/**
	 * Copies the customer's garment flags. Material maintenance is turned on when the customer's
	 * percentage is above zero, for example 0.0 gives false and 2.5 gives true.
	 */
	protected DistribPointBgProtection buildDipBudgetProtection(DistributionPoint dp, CustomerBudgetProtection customerBudgetProtection) 
	{
		DistribPointBgProtection distribPointBGProtection = null;

		distribPointBGProtection = new DistribPointBgProtection();
		distribPointBGProtection.setMaterialMaintenance(customerBudgetProtection.getMaterialMaintenacePercentage() > 0.0);
		distribPointBGProtection.setGarmentLoss(customerBudgetProtection.isGarmentLoss());
		distribPointBGProtection.setGarmentMaintenance(customerBudgetProtection.isGarmentMaintenance());
		distribPointBGProtection.setGarmentRepair(customerBudgetProtection.isGarmentRepair());
		distribPointBGProtection.setGarmentSetup(customerBudgetProtection.isGarmentSetup());

		return distribPointBGProtection;
	}

	protected void initializeTabFlexFields()
	{
		if (hasFlexFields) {
			// "Distributionpoint" is the key passed to JFlexComponent for this form's flex fields.
			jFlexComp = new JFlexComponent("Distributionpoint", this);
		}
	}

	/**
	 * The static helpers from here down let classes in this package reach private fields and
	 * methods, for example the key and checkbox listeners and the inactivation dialog.
	 */
	static JABSCheckBox getCbProof(JDistributionPoint form)
	{
		return form.cbProof;
	}

	static void checkProofBarcode(JDistributionPoint form, boolean enabled, String barCode)
	{
		form.checkProofBarcode(enabled, barCode);
	}

	static JABSTextArea getTxtRemarksOnPackingNote(JDistributionPoint form)
	{
		return form.txtRemarksOnPackingNote;
	}

	static JABSDateField getTxtEndDate1(JDistributionPoint form)
	{
		return form.txtEndDate1;
	}

	static JABSTextArea getTxtRemarksOnDeliveryNote(JDistributionPoint form)
	{
		return form.txtRemarksOnDeliveryNote;
	}

	static JABSDateField getTxtEndDate2(JDistributionPoint form)
	{
		return form.txtEndDate2;
	}

	static JABSDateField getDfInternalEndDate(JDistributionPoint form)
	{
		return form.dfInternalEndDate;
	}

	static JABSTextArea getTxtInternalRemark(JDistributionPoint form)
	{
		return form.txtInternalRemark;
	}

	static void disableDateFieldForTransportLabel(JDistributionPoint form, JABSDateField dfDate, JABSTextArea textArea, KeyEvent e)
	{
		form.disableDateFieldForTransportLabel(dfDate, textArea, e);
	}

	static JABSDateField getDfExternalEndDate(JDistributionPoint form)
	{
		return form.dfExternalEndDate;
	}

	static JABSTextArea getTxtExternalRemark(JDistributionPoint form)
	{
		return form.txtExternalRemark;
	}

	/**
	 * Called by the inactivation dialog to record the user's choice, which validateObject reads
	 * right after the dialog is built. It returns the same value.
	 */
	static int setResponse(JDistributionPoint form, int response)
	{
		form.response = response;
		return response;
	}

	static ABSResourceBundle getRes(JDistributionPoint form)
	{
		return form.res;
	}
}
