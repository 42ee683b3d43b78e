/*
 * Swing data-entry form for a plant record, made of a header, a tabbed set of general, table, PDF
 * export, scrutiny, logo and defaults panels, and the server calls that load, create, update and
 * delete the plant. jbInit builds the components, taking the PDF archiving flag from the business
 * unit's own plant and the scrutiny flag from the parent dialog's table model. mapObjectToScreen
 * first asks the server which modules the shown plant has, then fills fields and shows or hides
 * the controls that depend on them. mapScreenToObject reads the same flags back, so it writes only
 * what was shown. The logo tab keeps an internal image on the current plant, and create and store
 * send that image data along with the plant.
 */
package obvatia.forms.plant;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.Country;
import obvatia.bl.customer.FirstDeliveryScheme;
import obvatia.bl.customer.Language;
import obvatia.bl.plant.Plant;
import obvatia.bl.plant.PlantDepartment;
import obvatia.forms.GenericAddressPanel;
import obvatia.forms.GenericEmailAddressPanel;
import obvatia.forms.customer.CountryComboBox;
import obvatia.forms.customer.LanguageComboBox;
import obvatia.forms.garment.JABSScrollablePicture;
import obvatia.models.plant.PlantTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSFileChooserButton;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSOptionsComboBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.JABSTimeField;
import obvatia.swing.JABSTimeZoneComboBox;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.InternalImage;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.MediaTracker;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.io.File;
import java.sql.Time;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.UIManager;

public class JPlant extends JABSPresentationObject {
	
	/**
	 * Loaded at the start of jbInit from "Plant_Res". Every label, tab title and message reads it,
	 * so it must be set before any initialize method runs.
	 */
	ABSResourceBundle res;
	
	JLabel lblCode;
	JABSStringTextField txtCode;
	JLabel lblName;
	JABSStringTextField txtName;
	JABSCheckBox cbActive;
	
	GenericAddressPanel deliveryAddress;
	JLabel lblCountry;
	CountryComboBox cmbCountry;
	
	JLabel lblPhone;
	JABSStringTextField txtPhone;
	JLabel lblFax;
	JABSStringTextField txtFax;
	
	JLabel lblEmail;
	JLabel lblWebSite;
	JABSStringTextField txtWebSite;
	JLabel lblHeadOffice;
	/**
	 * Refreshed for the shown plant in mapObjectToScreen before its selection is set. The
	 * selection is written back as the head office and may be left empty, since it is not marked
	 * not-null.
	 */
	PlantComboBox cmbHeadOffice;
	JLabel lblLanguage;
	LanguageComboBox cmbLanguage;
	JLabel lblTimezone;
	JABSTimeZoneComboBox cmbTimezone;
	JABSCheckBox cbSubcontractor;
	JLabel lblProcessSchedulerDeadline;
	JABSTimeField txtProcessSchedulerDeadline;
	
	JTabbedPane tabbedPane;
	
	JPanel panelGeneral;
	
	/**
	 * Table tabs, each sized to the general panel and populated in mapObjectToScreen.
	 * plantPDFExportTable exists only when PDF archiving is on.
	 */
	PlantDepartmentTable plantDepartmentTable;
	DepotTable depotsTable;
	ServiceteamTable serviceTeamTable;
	PlantCompanyTable plantCompanyTable;
	DistrictPlantTable districtPlantTable;
	PlantPDFExportTable plantPDFExportTable;
	
	/**
	 * Created only when hasPDFArchiving is true. Each use is guarded by that flag, because
	 * otherwise it stays null.
	 */
	private JLabel lblKeywordFileFormat;
	private JABSOptionsComboBox cmbKeyword;
	
	//Panel Image
	JLabel lblLoadImage;
	private JABSFaddingLabel titleLogo;
	/**
	 * Disabled text field that holds the chosen image file name. The chooser button syncs it, and
	 * pressing Enter in it runs findImage.
	 */
	private JABSStringTextField txtImageName;
	private JABSScrollablePicture lblBackgroungImage;
	/**
	 * Absolute path of the last loaded image. It is also the chooser button's start location.
	 */
	private String imagePath;
	private File imageFile;
	private ABSFileChooserButton btnChooseImage;
	/**
	 * Name of the image last loaded by loadImage. findImage treats matching text as already
	 * loaded. resetImage sets it to "x", so a cleared field is not taken for the old image.
	 */
	private String oldValueImageName = "";
	
	//panel Non Business Days
	JButton btnNonBusinessDays;
	/**
	 * At most one non-business-days window is kept. Opening another disposes the previous one, and
	 * actionDestroy and canCloseChildDialogs close it with the form.
	 */
	PlantNonBusinessDaysForm nonBDForm;

	/**
	 * Subcontractor value as loaded, or 0 without the contract module. mapScreenToObject compares
	 * against it to set the changed flag that store warns about.
	 */
	private int oldSubcontractorValue = 0;
	
	/**
	 * Refreshed per displayed plant by initializeModules. It gates the subcontractor check box
	 * both when showing and when saving.
	 */
	private boolean hasContractPo;
	
	/**
	 * Set once in jbInit from the current business unit's plant, not from the displayed plant. It
	 * decides whether the PDF export tab and keyword combo exist at all.
	 */
	boolean hasPDFArchiving;

	/**
	 * Gates the Defaults tab and whether the default first delivery scheme is required and saved.
	 */
	private boolean hasRouteAssistantContract;
	
	/**
	 * Gates the process scheduler deadline field and whether its time is saved.
	 */
	private boolean hasCreditCardPortal;
	
	/**
	 * Ten scrutiny check boxes, or null when the scrutiny tab was not built. Ticking index 0
	 * disables and clears indices 1 to 9. store pushes index 0 to all of the plant's customers as
	 * their exclusion from scrutiny.
	 */
	JABSCheckBox[] cbChecks;
	
	/**
	 * State of cbChecks[0] right after the plant was shown. store compares it with the current
	 * state to decide whether customers need updating.
	 */
	boolean prevCustomerExcludedFromCustomer;
	
	private JABSFaddingLabel titleBagsCheck;
	private JABSFaddingLabel titleDVCheck;
	/**
	 * Plant last passed to mapObjectToScreen. enableAndSelectCbChecks restores its stored checks
	 * when index 0 is unticked.
	 */
	private Plant currentPlant;

	/**
	 * Integer system setting read in the constructor. The value 1 gives 30-character phone and fax
	 * fields, and any other value, including the fallback 0, gives 15.
	 */
	private int phoneFaxLength;

	private GlobalDeliveryNoteRemarksTable remarksTable;

	private transient GenericEmailAddressPanel emailAddressPanel;

	//default first delivery scheme
	private FirstDeliverySchemeComboBox cmbDefaultFirstDeliveryScheme;
	private JLabel lblDefaultFirstDeliveryScheme;
	private JABSFaddingLabel titlePlantDefaults;
	/**
	 * Tab position of the Defaults panel. It is remembered when the tab is removed, so it can be
	 * reinserted at the same place.
	 */
	private int indexOfTabDefaults;
	private JPanel panelDefaults;
	
	/**
	 * Builds the form without a controlling data-entry form.
	 */
	public JPlant() {
		this(null);
	}
	
	/**
	 * Starts from an empty Plant and fixes the preferred width at 550 while keeping the computed
	 * height. It then reads the phone and fax length setting.
	 */
	public JPlant(DataEntryFormIC dataEntryFormIC) {
		super(dataEntryFormIC);
		setCurrentObject(new Plant());
		setPreferredSize(new Dimension(550, (int)getPreferredSize().getHeight()) );
		initializeSystemSettings();
	}
	
	/**
	 * Before the plant is created on the server, ensures it has at least one department. If the
	 * list is null or empty, a default "-" department with db flag 'I' is attached to the plant.
	 */
	public void create() throws Exception {
		Plant po = (Plant)getCurrentObject();
		if (po.getAllPlantDepartments() == null || po.getAllPlantDepartments().isEmpty()) {
			PlantDepartment pd = new PlantDepartment();
			pd.setCode("-");
			pd.setDescription("-");
			pd.setDefault(true);
			pd.setDbFlag('I');
			pd.setPlant(po);
			po.addPlantDepartment(pd);
		}
		// The server returns the new ID, which is stored on the same object, and the logo data is
		// passed with it.
		po.setID(ProxyAppServer.getInstance().getPlantMgr().createPlant(po, ((Plant)getCurrentObject()).getImageData()));
        // Shown after every successful create, using the error icon style. An exception from
        // createPlant skips it.
        JOptionPane.showMessageDialog(this, res.getString("msgDon_forget_systemsettings"), res.getString("msgWarning"),  JOptionPane.ERROR_MESSAGE );
	}
	
	/**
	 * Loads the plant generically by ID, then fetches the logo image stored under the same ID and
	 * attaches its data to the plant.
	 */
	public PersistentObject load(long id) throws Exception {
		Plant plant = (Plant)ProxyAppServer.getInstance().getPlantMgr().genericLoad(id, Plant.class);
		InternalImage plantLogo = ProxyAppServer.getInstance().getAppServerMgr()
				.getImage(id);
		plant.setImage(plantLogo.getInternalImageData());
		return plant;
	}
	
	public void remove() throws Exception {
		ProxyAppServer.getInstance().getPlantMgr().genericDelete(getCurrentObject().getID(), Plant.class);
	}
	
	/**
	 * The subcontractor changed flag comes from mapScreenToObject. The warning text depends on
	 * whether the plant is now marked as a subcontractor (1) or not.
	 */
	public void store() throws Exception {
		if (((Plant)getCurrentObject()).isSubcontractorChanged()) {
			JOptionPane.showMessageDialog(this, 
					((Plant)getCurrentObject()).getSubcontractor() == 1 ? 
							res.getString("msgMarkedAsSubcontractor") : res.getString("msgSubcontractorRemoved"), 
							res.getString("msgWarning"),  JOptionPane.WARNING_MESSAGE );
		}
		ProxyAppServer.getInstance().getPlantMgr().updatePlant(getCurrentObject(),
				 ((Plant)getCurrentObject()).getImageData());
		
		// When the edited plant equals the session's business unit plant and its non-null timezone
		// differs, the session copy takes the new timezone, so the running client follows the
		// saved value.
		String plantTimezone = ((Plant)getCurrentObject()).getTimezone();
		String abssetingsTimezone = ABSSettings.getCurrentBusinessUnit().getPlant().getTimezone();
		
		Plant po2 = (Plant)getCurrentObject();
		if (po2.equals(ABSSettings.getCurrentBusinessUnit().getPlant())) {
			if (plantTimezone != null) {
				if (!plantTimezone.equals(abssetingsTimezone)) {
					//change for current plant
					ABSSettings.getCurrentBusinessUnit().getPlant().setTimezone(po2.getTimezone());
				}
			}
		}
		
		// The customer-wide update runs only when the scrutiny module is present and index 0
		// changed since loading. For example, loaded unticked and now ticked means every customer
		// of the plant is set as excluded.
		if (hasScrutiny(((Plant)getCurrentObject()).getCode())) {
			if(prevCustomerExcludedFromCustomer != cbChecks[0].isSelected()) {
				//get all plants customers and set Excluded from Scrutiny field
				ProxyAppServer.getInstance().getCustomerMgr().updateAllCustomersForCurrentPlant(getCurrentObject().getID(), cbChecks[0].isSelected());
			}
		}
		
	}
	
	/**
	 * Mode 2 puts focus on the name field. Every other mode puts it on the code field.
	 */
	public JComponent getFocusedComponent(int mode) {
		switch (mode) {
		case 2:
			return txtName;
		default:
			return txtCode;
		}
	}

	protected void mapScreenToObject(PersistentObject po)  {
		Plant plant = (Plant)po;
		plant.setCode(txtCode.getText());
		plant.setName(txtName.getText());
		plant.setActive(cbActive.isSelected());
		
		// Reuses the plant's address instance when it has one, otherwise a new Address. The panel
		// fills it and the result is attached to the plant.
		Address address = 
			plant.getAddress() != null ? plant.getAddress() : new Address();
		deliveryAddress.mapPanelToObject(address);
		plant.setAddress(address);
		plant.setCountry((Country)cmbCountry.getSelectedItem());
		plant.setPhoneNo(txtPhone.getText());
		plant.setFaxNo(txtFax.getText());
		plant.setEMail(emailAddressPanel.getEmailAddress());
		plant.setWebSite(txtWebSite.getText() );
		plant.setHeadOffice((Plant)cmbHeadOffice.getSelectedItem());
		plant.setLanguage((Language)cmbLanguage.getSelectedItem());
		plant.setTimezone((String)cmbTimezone.getSelectedItem());
		// Module-gated fields are written only when their controls were shown. The subcontractor
		// value becomes 1 or 0 and is flagged as changed against the loaded value.
		if (hasContractPo) {
			plant.setSubcontractor(cbSubcontractor.isSelected() ? 1 : 0);
			plant.setSubcontractorChanged(plant.getSubcontractor() != oldSubcontractorValue);
		}
		if (hasPDFArchiving) {
			plant.setPlantPDFExports(plantPDFExportTable.getTableModel().getDataArray());			
			plant.setKeywordFileFormat(cmbKeyword.getSelectedOption());
		}
		if (hasScrutiny(plant.getCode())) {
			if (cbChecks != null && cbChecks.length > 0) {
				// Builds a list of ten Integers, 1 for ticked and 0 for not, in check box order.
				// Ticking only index 0 gives [1,0,0,0,0,0,0,0,0,0].
				ArrayList scrutinyChecks = new ArrayList();
				for (int i = 0; i < 10; i++) {
					scrutinyChecks.add((cbChecks[i].isSelected() ? 1 : 0));
				}				
				plant.setPlantScrutinyChecks(scrutinyChecks);
			}
		}
		
		if (hasCreditCardPortal) {
			plant.setRbLimitTime(txtProcessSchedulerDeadline.getTime());
		}
		// A null selection leaves the plant's existing default first delivery scheme untouched.
		if(hasRouteAssistantContract && cmbDefaultFirstDeliveryScheme.getSelectedItem() != null) {
			plant.setDefaultFirstDeliveryScheme((FirstDeliveryScheme)cmbDefaultFirstDeliveryScheme.getSelectedItem());
		}
	}

	protected void mapObjectToScreen(PersistentObject po) {
		Plant plant = (Plant)po;
		// Module flags are refreshed for this plant first, because the visibility and field
		// choices below depend on them.
		currentPlant = plant;
		initializeModules(plant);
		txtCode.setText(plant.getCode() );
		txtName.setText(plant.getName() );
		cbActive.setSelected(plant.isActive() );
		Address address =
			plant.getAddress() != null ? plant.getAddress() : new Address();
		deliveryAddress.mapObjectToPanel(address);
		cmbCountry.setSelectedItem(plant.getCountry() );
		txtPhone.setText(plant.getPhoneNo() );
		txtFax.setText(plant.getFaxNo() );
		emailAddressPanel.setEmailAddress(plant.getEMail() );
		emailAddressPanel.enableBtnOpenEmailClient();
		txtWebSite.setText(plant.getWebSite() );
		cmbHeadOffice.refresh((Plant)po);
		cmbHeadOffice.setSelectedItem(plant.getHeadOffice() );
		cmbLanguage.setSelectedItem(plant.getLanguage() );
		cmbTimezone.setSelectedItem(plant.getTimezone());
		// Without the contract module the box is hidden and the baseline set to 0, so saving
		// cannot report a subcontractor change.
		if (hasContractPo) { 
			cbSubcontractor.setVisible(true);
			cbSubcontractor.setSelected(plant.getSubcontractor() == 1);
			oldSubcontractorValue = plant.getSubcontractor();
		} else {
			cbSubcontractor.setVisible(false);
			oldSubcontractorValue = 0;
		}
		if (hasPDFArchiving) {
			cmbKeyword.setSelectedOption(plant.getKeywordFileFormat());
		}

		// Reading indices 0 to 9 requires the stored list to hold at least ten entries. Without
		// stored checks, the boxes are cleared, and disabled when the plant lacks scrutiny.
		if (hasScrutiny(plant.getCode()) && plant.getPlantScrutinyChecks() != null
				&& !plant.getPlantScrutinyChecks().isEmpty()) {
			cbChecks[0].setEnabled(true);
			cbChecks[0].setSelected(((Integer)plant.getPlantScrutinyChecks().get(0)).intValue() == 1);
			
			for (int i = 1; i < 10; i++) {
				cbChecks[i].setEnabled(!cbChecks[0].isSelected());
				cbChecks[i].setSelected(((Integer)plant.getPlantScrutinyChecks().get(i)).intValue() == 1);
			}
			prevCustomerExcludedFromCustomer = cbChecks[0].isSelected();
		} else if (cbChecks != null && cbChecks.length > 0) {
			boolean scrutinyEnabled = hasScrutiny(plant.getCode());
			for (int i = 0; i < 10; i++) {
				cbChecks[i].setEnabled(scrutinyEnabled);
				cbChecks[i].setSelected(false);
			}
			prevCustomerExcludedFromCustomer = cbChecks[0].isSelected();
		}
		
		if (hasCreditCardPortal) {
			lblProcessSchedulerDeadline.setVisible(true);
			txtProcessSchedulerDeadline.setVisible(true);
			// With no stored deadline, the field is given a Time built from 0 milliseconds.
			if (plant.getRbLimitTime() != null) {
				txtProcessSchedulerDeadline.setTime(plant.getRbLimitTime() );
			} else {
				Time time = new Time(0);
				txtProcessSchedulerDeadline.setTime(time);
			}
		} else {
			lblProcessSchedulerDeadline.setVisible(false);
			txtProcessSchedulerDeadline.setVisible(false);
		}		
		plantDepartmentTable.populate(plant);
		districtPlantTable.populate(plant);
		depotsTable.populate(plant);
		serviceTeamTable.populate();
		if (hasPDFArchiving) {
			plantPDFExportTable.populate();
			cmbKeyword.setSelectedOption(plant.getKeywordFileFormat());
		}
		plantCompanyTable.populate(plant);
		remarksTable.populate();
		
		// In add mode the code stays editable and non-business days cannot be opened. For an
		// existing plant the code is locked and the button enabled.
		if (getMode() == MODE_ADD) {
			btnNonBusinessDays.setEnabled(false);
			txtCode.setEnabled(true);
		} else {
			btnNonBusinessDays.setEnabled(true);
			txtCode.setEnabled(false);
		}
		
		// JTabbedPane.insertTab removes the panel first if it is already a tab, so repeated loads
		// do not duplicate it. Removal remembers the index and is only done when the tab is found
		// after the first position.
		if (hasRouteAssistantContract) {
			tabbedPane.insertTab(res.getString("tabDefaults"), null, panelDefaults, null, indexOfTabDefaults);
			cmbDefaultFirstDeliveryScheme.setNotNull(true);
			cmbDefaultFirstDeliveryScheme.setSelectedItem(plant.getDefaultFirstDeliveryScheme());
		} else {
			if (tabbedPane.indexOfTab(res.getString("tabDefaults")) > 0) {
				indexOfTabDefaults = tabbedPane.indexOfTab(res.getString("tabDefaults"));
				tabbedPane.removeTabAt(indexOfTabDefaults);
			}
			cmbDefaultFirstDeliveryScheme.setNotNull(false);
		}
		
		// A plant without an image shows an empty icon. The file name field is cleared, so a later
		// findImage sees no pending file.
		ImageIcon imageicon = plant.getImage() != null ? plant.getImage().convertToIcon() : new ImageIcon();
		lblBackgroungImage.setIcon(imageicon);
		txtImageName.setText("");
	}	

	/**
	 * Each module is queried separately for the plant's code. A failed query is only logged and
	 * leaves its flag false, which hides that feature.
	 */
	private void initializeModules(Plant plant) {
        try {
        	hasContractPo = ProxyAppServer.getInstance().hasModule(plant.getCode(), "CONTRACTPO");	            				
      	} catch (Exception e) {
     		ExceptionHandler.handleWithLogOnly(e, "");
     		hasContractPo = false;
       	}
        try {
        	hasCreditCardPortal = ProxyAppServer.getInstance().hasModule(plant.getCode(), "CREDITCARDPORTAL");	            				
      	} catch (Exception e) {
     		ExceptionHandler.handleWithLogOnly(e, "");
     		hasCreditCardPortal = false;
       	}
        try {
        	hasRouteAssistantContract = ProxyAppServer.getInstance().hasModule(plant.getCode(), "ROUTEASSISTANTCONTRACT");	            				
      	} catch (Exception e) {
     		ExceptionHandler.handleWithLogOnly(e, "");
     		hasRouteAssistantContract = false;
       	}
	}
	
	/**
	 * Queries the server on every call. Failures go through ExceptionHandler.handle and count as
	 * no scrutiny. Callers invoke it several times per load and store.
	 */
	private boolean hasScrutiny(String plantCode) {
		boolean hasScrutiny = false;
		try {
			hasScrutiny = ProxyAppServer.getInstance().hasModule(plantCode, "SCRUTINY");
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
		return hasScrutiny;
	}
	
	/**
	 * Also disposes the non-business-days window, if one was opened.
	 */
	public void actionDestroy() {
		super.actionDestroy();
		if(nonBDForm != null) {
			nonBDForm.dispose();
		}
	}
	
	protected void jbInit() {
		// The bundle is loaded first, since every initialize step below reads its texts.
		res = ABSResourceBundle.getBundle("Plant_Res");
		
		boolean existsScrutinyModule = false;
		// The scrutiny tab is built only when the parent form is a plant dialog whose table model
		// reports a scrutiny module. Otherwise cbChecks stays null.
		if (getParentDataEntryForm() instanceof PlantTable.PlantDialog) {
			IABSTableModel tableModel = ((JDataEntryDialog)getParentDataEntryForm()).getTableModel();
			existsScrutinyModule = ((PlantTableModel)tableModel).existsScrutinyModule();
		}
		
		hasPDFArchiving = false;
		
        try {
        	// PDF archiving is checked against the session's business unit plant. A failure is
        	// reported and the flag stays false.
        	hasPDFArchiving = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "PDFARCHIVING");	            				
      	} catch (Exception e) {
     		ExceptionHandler.handle(e);
       	}
        
		ABSGridBagPanel panelHeader = initializePlantHeader();
		
		// Order matters here. The tables take the general panel's preferred size, and addTabs
		// creates tabbedPane, which the PDF, scrutiny, logo and defaults steps then append to.
		// Tabs therefore end as General, Departments, Service teams, Districts, Depots, Companies,
		// Remarks, then the optional and fixed extra tabs.
		ABSGridBagPanel panelGeneral = initializeGeneralTab();
		
		initializeTables(panelGeneral);
		
		addTabs(panelGeneral);
		
        initializePDFArchivingTab(panelGeneral);
		
        initializeScrutinyChecksTab(existsScrutinyModule);

		initializeLogoTab();
		
		initializeFirstDelScheme();
		
        setLayout(new BorderLayout() );
		// The header sits WEST inside a wrapper placed NORTH, so it keeps its preferred width at
		// the left while the tabs take the rest.
		JPanel panelDummy = new JPanel();
		panelDummy.setLayout(new BorderLayout() );
		panelDummy.add(panelHeader, BorderLayout.WEST);
		add(panelDummy, BorderLayout.NORTH);
		add(tabbedPane, BorderLayout.CENTER);
	}

	/**
	 * Every table gets the general panel's preferred size, so switching tabs does not resize the
	 * dialog.
	 */
	private void initializeTables(ABSGridBagPanel panelGeneral) {
		plantDepartmentTable =  new PlantDepartmentTable(this, res.getString("titleDepartments"));
		plantDepartmentTable.setPreferredSize(panelGeneral.getPreferredSize());
		
		depotsTable = new DepotTable(this, res.getString("titleDepots"));
		depotsTable.setPreferredSize(panelGeneral.getPreferredSize());
		
		districtPlantTable = new DistrictPlantTable(this); 
		districtPlantTable.setPreferredSize(panelGeneral.getPreferredSize());
		
		serviceTeamTable = new ServiceteamTable(this);
		serviceTeamTable.setPreferredSize(panelGeneral.getPreferredSize());
		
		plantCompanyTable = new PlantCompanyTable(this, res.getString("tabCompanies"));
		plantCompanyTable.setPreferredSize(panelGeneral.getPreferredSize());
		
		remarksTable = new GlobalDeliveryNoteRemarksTable(this, res.getString("tabRemarks"));
		remarksTable.setPreferredSize(panelGeneral.getPreferredSize());
	}

	private void initializePDFArchivingTab(ABSGridBagPanel panelGeneral) {
		if (hasPDFArchiving) {
        	ABSGridBagPanel panel = new ABSGridBagPanel();        	
        	
        	lblKeywordFileFormat = new JLabel();
        	lblKeywordFileFormat.setText(res.getString("lblKeywordFileFormat"));
        	cmbKeyword = new KeywordRBBtnGroup().createComboBox();
        	cmbKeyword.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
    		lblKeywordFileFormat.setLabelFor(cmbKeyword);
        	
    		plantPDFExportTable = new PlantPDFExportTable(this,  res.getString("titlePlantPDFExport"));
    		plantPDFExportTable.setPreferredSize(panelGeneral.getPreferredSize());
    		
    		// Choosing another keyword file format repopulates the PDF export table.
    		cmbKeyword.addActionListener(ev -> plantPDFExportTable.populate());
    		panel.addComponent(lblKeywordFileFormat, 1, 1);
    		panel.addComponent(cmbKeyword, 1, 2);
        	panel.addFilledComponent(plantPDFExportTable, 2, 1, 2, 1, 1);        	
    		tabbedPane.addTab(res.getString("tabPlantPDFExportTable"), panel);			
		}
	}

	private void initializeLogoTab() {
		ABSGridBagPanel panelLogo = new ABSGridBagPanel();		
		imagePath = "";
		titleLogo = new JABSFaddingLabel();
		titleLogo.setText(res.getString("tabLogo"));
		lblLoadImage = new JLabel();
		lblLoadImage.setText(res.getString("lblLoadImage") );
		txtImageName = new JABSStringTextField();
		lblLoadImage.setLabelFor(txtImageName);
		txtImageName.setEnabled(false);
		txtImageName.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		txtImageName.addActionListener(ev -> findImage());
		btnChooseImage = new JPlantImageChooserButton(this);
		
		btnChooseImage.setTitle(res.getString("btnChooseImage_Title"));
		// Both lower and upper case extensions are listed for the chooser filter. findImage
		// separately checks a lower-cased name against the same four types.
		ArrayList filters = new ArrayList();
		filters.add("gif");
		filters.add("GIF");
		filters.add("jpg");
		filters.add("JPG");
		filters.add("jpeg");
		filters.add("JPEG");
		filters.add("png");
		filters.add("PNG");
		btnChooseImage.setFilters(filters,res.getString("btnChooseImage_Filters"));
		
		// The focus listener and the synced text field tie the chooser to findImage. A chosen file
		// then arrives through the static loadImage helper.
		MyFocusAdapterChooserBtn faBtn = new MyFocusAdapterChooserBtn();

		btnChooseImage.setStartedLocation(imagePath);
		btnChooseImage.setSyncronizeTextField(txtImageName);
		btnChooseImage.addFocusListener(faBtn);
		
		lblBackgroungImage = new JABSScrollablePicture(null);
		

		panelLogo.addFilledComponent(titleLogo, 1, 1, 3, 1, 2);
		panelLogo.addComponent(lblLoadImage, 2, 1);
		panelLogo.addComponent(txtImageName, 2, 2, 1, 1);
		btnChooseImage.setPreferredSize(new Dimension(20, 20));
		panelLogo.addComponent(btnChooseImage, 2, 3, 1, 1);
		
		JScrollPane scrollPane = new JScrollPane(lblBackgroungImage);
		scrollPane.setPreferredSize(new Dimension(500,200));
		JPanel panelImage = new JPanel(new BorderLayout());
		panelImage.add(panelLogo, BorderLayout.NORTH);
		panelImage.add(scrollPane, BorderLayout.CENTER);
		tabbedPane.addTab(res.getString("tabLogo"), panelImage);
	}

	private void initializeScrutinyChecksTab(boolean existsScrutinyModule) {
		ABSGridBagPanel panelChecks;
        if (existsScrutinyModule) {
        	// Labels come from keys "check1" to "check10", and ticking index 0 toggles the rest.
        	cbChecks = new JABSCheckBox[10];        	
        	for (int i = 0; i < 10; i++) {
        		cbChecks[i] = new JABSCheckBox();        		
        		cbChecks[i].setText(res.getString("check" + (i + 1)));
        	}
        	cbChecks[0].addActionListener(ev -> enableAndSelectCbChecks());
			panelChecks = new ABSGridBagPanel();
    		titleBagsCheck = new JABSFaddingLabel();      	
    		titleBagsCheck.setText(res.getString("titleBagsCheck"));
    		titleDVCheck = new JABSFaddingLabel();      	
    		titleDVCheck.setText(res.getString("titleDVCheck"));
    		
			// Anchor 17 is GridBagConstraints.WEST. Index 0 and index 1 each sit above a section
			// title.
			panelChecks.addAnchoredComponent(cbChecks[0], 1, 1, 2, 1, 17 );
			panelChecks.addFilledComponent(titleBagsCheck, 2, 1, 4, 1, 2);
			
			panelChecks.addAnchoredComponent(cbChecks[1], 3, 1, 2, 1, 17 );
			panelChecks.addFilledComponent(titleDVCheck, 4, 1, 4, 1, 2);			

			// Rows 5 to 8 pair two boxes each. For i = 2 the row is 5, holding cbChecks[2] and
			// cbChecks[6], and for i = 5 the row is 8, holding cbChecks[5] and cbChecks[9].
			for (int i = 2; i < 6; i++) {
				panelChecks.addAnchoredComponent(cbChecks[i], i+3, 1, 2, 1, 17 );
				panelChecks.addComponent(cbChecks[i+4], i+3, 4);
			}
			
			JLabel dummyLabel = new JLabel();
            // Empty label in row 9 that takes up the remaining space, so the checks stay packed at
            // the top.
            panelChecks.addFilledComponent(dummyLabel, 9, 1, 2, 6, 1);
						
            JPanel dd = new JPanel();
            dd.setLayout(new BorderLayout());
            dd.add(panelChecks, BorderLayout.WEST, 0);
			tabbedPane.addTab(res.getString("tabScrutinyChecks"), dd);
		}
	}

	/**
	 * Ticking index 0 disables and clears indices 1 to 9. Unticking re-enables them.
	 */
	private void enableAndSelectCbChecks() {
	   	if (cbChecks[0].isSelected()) {
            for (int i =1; i < 10; i++) {
            	cbChecks[i].setEnabled(false);
            	cbChecks[i].setSelected(false);
            }
		} else {
            for (int i =1; i < 10; i++) {
            	cbChecks[i].setEnabled(true);
            	// Unticking restores the values of the loaded plant. A missing value leaves the
            	// check unticked.
            	cbChecks[i].setSelected(currentPlant.getPlantScrutinyChecks() != null
            			&& currentPlant.getPlantScrutinyChecks().size() > i
            			&& ((Integer)currentPlant.getPlantScrutinyChecks().get(i)).intValue() == 1);
            }
		}						
	}

	/**
	 * The Defaults tab is always added at build time and its index recorded. mapObjectToScreen
	 * later removes or reinserts it according to the route assistant contract module.
	 */
	private void initializeFirstDelScheme() {
		ABSGridBagPanel tabDefaults = new ABSGridBagPanel();
		
		titlePlantDefaults = new JABSFaddingLabel();
		titlePlantDefaults.setText(res.getString("titlePlantDefaults"));
		lblDefaultFirstDeliveryScheme = new JLabel();
		lblDefaultFirstDeliveryScheme.setText(res.getString("lblDefaultFirstDeliveryScheme"));
		cmbDefaultFirstDeliveryScheme = FirstDeliverySchemeComboBox.createComboBox();
		cmbDefaultFirstDeliveryScheme.refresh();
		cmbDefaultFirstDeliveryScheme.setNotNull(true);
		cmbDefaultFirstDeliveryScheme.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblDefaultFirstDeliveryScheme.setLabelFor(cmbDefaultFirstDeliveryScheme);
		tabDefaults.addFilledComponent(titlePlantDefaults, 1, 1, 3, 1, 2);
		tabDefaults.addComponent(lblDefaultFirstDeliveryScheme, 2, 1);
		tabDefaults.addComponent(cmbDefaultFirstDeliveryScheme, 2, 2, 1, 1);
		
        panelDefaults = new JPanel(new BorderLayout());
        panelDefaults.add(tabDefaults, BorderLayout.NORTH);
		tabbedPane.addTab(res.getString("tabDefaults"), panelDefaults);
		indexOfTabDefaults = tabbedPane.indexOfTab(res.getString("tabDefaults"));
	}
	
	private ABSGridBagPanel initializeGeneralTab() {
		ABSGridBagPanel panelGeneral = new ABSGridBagPanel();
		
		// The address panel is built with the business unit plant's country.
		deliveryAddress = new GenericAddressPanel(ABSSettings.getCurrentBusinessUnit().getPlant().getCountry());
		
		//next row
		lblCountry = new JLabel();
		lblCountry.setText(res.getString("lblCountry_Text"));
		cmbCountry = CountryComboBox.createComboBox();
		cmbCountry.setNotNull(true);
		cmbCountry.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		lblCountry.setLabelFor(cmbCountry);
		//next row
		lblPhone = new JLabel();
		lblPhone.setText(res.getString("lblPhone_Text"));
		txtPhone = new JABSStringTextField();
		txtPhone.setNoOfChars(phoneFaxLength == 1 ? 30 : 15);
		txtPhone.setPreferredSize(phoneFaxLength == 1 ? ABSGridBagPanel.MEDIUM_2_FIELD : ABSGridBagPanel.MEDIUM_FIELD);
		lblPhone.setLabelFor(txtPhone);
		//next row
		lblFax = new JLabel();
		lblFax.setText(res.getString("lblFax_Text"));
		txtFax = new JABSStringTextField();
		txtFax.setNoOfChars(phoneFaxLength == 1 ? 30 : 15);
		txtFax.setPreferredSize(phoneFaxLength == 1 ? ABSGridBagPanel.MEDIUM_2_FIELD : ABSGridBagPanel.MEDIUM_FIELD);
		lblFax.setLabelFor(txtFax);
		//next row
		lblEmail = new JLabel();
		lblEmail.setText(res.getString("lblEmail_Text"));
		emailAddressPanel = new GenericEmailAddressPanel();
		lblEmail.setLabelFor(emailAddressPanel.getTxtEmailAddress());
		//next row
		lblWebSite = new JLabel();
		lblWebSite.setText(res.getString("lblWebsite_Text"));
		txtWebSite = new JABSStringTextField();
		txtWebSite.setNoOfChars(40);
		txtWebSite.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblWebSite.setLabelFor(txtWebSite);
		//next row
		lblHeadOffice = new JLabel();
		lblHeadOffice.setText(res.getString("lblHeadOffice_Text"));
		cmbHeadOffice = PlantComboBox.createComboBox(true);
		cmbHeadOffice.setNotNull(false);
		cmbHeadOffice.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		lblHeadOffice.setLabelFor(cmbHeadOffice);
		//next row
        lblLanguage = new JLabel();
        lblLanguage.setText(res.getString("lblLanguage"));
        cmbLanguage = LanguageComboBox.createComboBox();
        cmbLanguage.setNotNull(true);
        cmbLanguage.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        lblLanguage.setLabelFor(cmbLanguage);
        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("translatedescription", 1, "Y", 9);
        // The language list is refreshed with one condition on "translatedescription" and the
        // value "Y".
        cmbLanguage.refresh(sc);
        //next row
        lblTimezone = new JLabel();
        lblTimezone.setText(res.getString("lblTimezone"));
        cmbTimezone = new JABSTimeZoneComboBox();
        cmbTimezone.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        // A timezone pick marks the form as changed.
        cmbTimezone.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				setSomethingChanged(true);
			}
		});
        lblTimezone.setLabelFor(cmbTimezone);
        //next row
        cbSubcontractor = new JABSCheckBox();
        cbSubcontractor.setText(res.getString("cbSubcontractor_Text"));
        //next row
        lblProcessSchedulerDeadline = new JLabel();
        lblProcessSchedulerDeadline.setText(res.getString("txtRBTimeLimit"));
        txtProcessSchedulerDeadline = new JABSTimeField();
        txtProcessSchedulerDeadline.setNotNull(false);
        txtProcessSchedulerDeadline.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        lblProcessSchedulerDeadline.setLabelFor(txtProcessSchedulerDeadline);
		//next row
        JLabel dummyField = new JLabel();
        dummyField.setPreferredSize(ABSGridBagPanel.DUMMY_FIELD);
		
		int idx = 1;        
		// The address panel lays out its rows from row 1 and returns the next free row. Each later
		// label and field share that row, and idx++ moves on after the field.
		idx = deliveryAddress.setComponentsOnPanel(panelGeneral, 1, 1, 4);
		panelGeneral.addComponent(lblCountry, idx, 1);
		panelGeneral.addFilledComponent(cmbCountry, idx++, 2, 3, 1, 2);
		panelGeneral.addComponent(lblPhone, idx, 1);
		panelGeneral.addComponent(txtPhone, idx++, 2);
		panelGeneral.addComponent(lblFax, idx, 1);
		panelGeneral.addComponent(txtFax, idx++, 2);
		panelGeneral.addComponent(lblEmail, idx, 1);
		emailAddressPanel.setComponentsOnPanel(panelGeneral, idx++, 2, 3, 2);
		panelGeneral.addComponent(lblWebSite, idx, 1);
		panelGeneral.addFilledComponent(txtWebSite, idx++, 2, 3, 1, 2);
		panelGeneral.addComponent(lblHeadOffice, idx, 1);
		panelGeneral.addFilledComponent(cmbHeadOffice, idx++, 2, 3, 1, 2);
		panelGeneral.addComponent(lblLanguage, idx, 1);
		panelGeneral.addComponent(cmbLanguage, idx++, 2);
		panelGeneral.addComponent(lblTimezone, idx, 1);
		panelGeneral.addComponent(cmbTimezone, idx++, 2);
		
		// A filler row separates the subcontractor box and deadline field from the contact fields.
		panelGeneral.addFilledComponent(dummyField, idx++, 1,  4, 2, 1);
		panelGeneral.addComponent(cbSubcontractor, idx++, 2);
		panelGeneral.addComponent(lblProcessSchedulerDeadline, idx, 1);
		panelGeneral.addComponent(txtProcessSchedulerDeadline, idx++, 2);	
		return panelGeneral;
	}

	private ABSGridBagPanel initializePlantHeader() {
		ABSGridBagPanel panelHeader = new ABSGridBagPanel();
		btnNonBusinessDays = new JButton();
		
		lblCode = new JLabel();
		lblCode.setText(res.getString("lblCode_Text") );
	    txtCode = new JABSStringTextField();
	    txtCode.setNotNull(true);
		// Plant codes are limited to 6 characters and names to 60, and both are required.
		txtCode.setNoOfChars(6);
	    txtCode.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
	    lblCode.setLabelFor(txtCode);
	    //next row
	    lblName = new JLabel();
	    lblName.setText(res.getString("lblName_Text") );
	    txtName = new JABSStringTextField();
	    txtName.setNotNull(true);
	    txtName.setNoOfChars(60);
	    txtName.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
	    lblName.setLabelFor(txtName);
	    //next row
	    cbActive = new JABSCheckBox();
	    cbActive.setText(res.getString("cbActive_Text") );
	    //next row
	    btnNonBusinessDays.setText(res.getString("lblGeneral_Non_Business_Days"));
	    // Each click disposes any open window and opens a new one for the current plant with the
	    // form's access level.
	    btnNonBusinessDays.addActionListener(new ActionListener(){ 
		    public void actionPerformed(ActionEvent e) {
		    	if(nonBDForm != null) {
					nonBDForm.dispose();
				}
				nonBDForm = 
					new PlantNonBusinessDaysForm(getAccessLevel(), (Plant)getObject());
		        nonBDForm.setVisible(true);
		    }
	    });
	    
	    panelHeader.addComponent(lblCode, 1, 1);
	    panelHeader.addComponent(txtCode, 1, 2);
	    panelHeader.addComponent(lblName, 2, 1);
	    panelHeader.addComponent(txtName, 2, 2);
	    panelHeader.addAnchoredComponent(cbActive, 2, 3, 13);
	    panelHeader.addComponent(btnNonBusinessDays,3,2);	    
		return panelHeader;
	}

	private void addTabs(ABSGridBagPanel panelGeneral) {
		tabbedPane = new JTabbedPane();
        tabbedPane.addTab(res.getString("tabGeneral"), panelGeneral);
		tabbedPane.addTab(res.getString("tabDepartments"), plantDepartmentTable);
		tabbedPane.addTab(res.getString("tabServiceTeams"), serviceTeamTable);
		tabbedPane.addTab(res.getString("tabDistricts"), districtPlantTable);
		tabbedPane.addTab(res.getString("tabDepots"), depotsTable);
		tabbedPane.addTab(res.getString("tabCompanies"), plantCompanyTable);
		tabbedPane.addTab(res.getString("tabRemarks"), remarksTable);
	}

	private void initializeSystemSettings() {
        try {
        	// A failure is only logged and falls back to 0, which gives the 15-character phone and
        	// fax fields.
        	phoneFaxLength = ProxyAppServer.getInstance().getIntegerSettingValue("PHONEFAXLENGTH");	            				
      	} catch (Exception e) {
     		ExceptionHandler.handleWithLogOnly(e, e.getMessage());
     		phoneFaxLength = 0;
       	}
	}

	private boolean findImage() {
		return findImage(false );
	}

	/**
	 * An empty field, or one showing the not-null placeholder, clears the plant's image and marks
	 * the form changed. forceExit stops after that check.
	 */
	private boolean findImage(boolean forceExit) {
		if (txtImageName == null || "".equals(txtImageName.getText())
				|| txtImageName.getText().equals(UIManager.getString("ABSDataEntryField.notNullText"))) {
			lblBackgroungImage.setIcon(null);
			Plant plant = (Plant) getCurrentObject();
			plant.clearImage();
			setSomethingChanged(true);
			return true;
		}

		if (forceExit) {
			return true;
		}
		
		// Text equal to the last loaded name means the image is already on the plant, so it is
		// only marked as changed.
		if (txtImageName.getText().equals(oldValueImageName)) {
			setSomethingChanged(true);
			return true;
		}

		// A missing file or an extension other than gif, jpg, jpeg or png shows an error, resets
		// the image and returns false.
		File f = new File(txtImageName.getText());
		if (!f.isFile()) {
			JOptionPane.showMessageDialog(this, res.getString("msgImage_file_not_found_"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			resetImage();
			return false;
		}
		
		if (!f.getName().toLowerCase().endsWith(".gif") 
				&& !f.getName().toLowerCase().endsWith(".jpg") 
				&& !f.getName().toLowerCase().endsWith(".jpeg") 
				&& !f.getName().toLowerCase().endsWith(".png")) {
			JOptionPane.showMessageDialog(this, res.getString("msgImage_type_not"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			resetImage();
			return false;
		}
		// The field is cut down to the bare file name before loading. So "logos/plant.png" becomes
		// "plant.png", which loadImage stores as the old value, and pressing Enter again takes the
		// unchanged branch.
		txtImageName.setText(f.getName());
		loadImage(f);
		
		setSomethingChanged(true);
		return true;
	}

	/**
	 * Records the name, file and absolute path, and points the chooser at that path. It then
	 * builds the plant's internal image from the file.
	 */
	private void loadImage(File thisFile) {
		oldValueImageName = txtImageName.getText();
		imageFile = thisFile;
		imagePath = thisFile.getAbsolutePath();
		btnChooseImage.setStartedLocation(imagePath);
		
		if (imageFile != null) {
			try {				
				((Plant) getCurrentObject()).buidInternalImageFromFile(imageFile);
			} catch (Exception ex) {
				ExceptionHandler.handle(ex);
			}
		}
		// A second load through ImageIcon checks the file is displayable. A MediaTracker status
		// other than COMPLETE shows an error and resets, which also clears the internal image
		// built above.
		ImageIcon ic = new ImageIcon(imagePath);

		if (ic.getImageLoadStatus() != MediaTracker.COMPLETE) {
			JOptionPane.showMessageDialog(this, res.getString("msgImage_could_not_be"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			resetImage();
		} else {
			lblBackgroungImage.setIcon(ic);
		}
	}

	/**
	 * Clears the field, the preview and the plant's image.
	 */
	private void resetImage() {
		txtImageName.setText("");
		lblBackgroungImage.setIcon(null);
		oldValueImageName = "x";
		Plant plant = (Plant) getCurrentObject();
		plant.clearImage();
	}

	/**
	 * The form can close only if the inherited check passes and any open non-business-days window
	 * agrees to close.
	 */
	public boolean canCloseChildDialogs() {
		boolean retValue = super.canCloseChildDialogs();
		if(retValue == false) {
			return false;
		}
		if(nonBDForm != null && nonBDForm.actionClose() == false) {
			return false;
		}
		return true;
	}
	
	/**
	 * The address panel's required fields are checked only after the inherited validation passes.
	 */
	protected boolean validateObject() {
		return super.validateObject() && deliveryAddress.checkNotNullFields();
	}

	// lets the file chooser button load the selected image into this form
	static void loadImage(JPlant plantForm, File file) {
		plantForm.loadImage(file);
	}
	
	/**
	 * When the chooser button gains focus and the field is not empty, findImage(true) runs. That
	 * clears the image only if the field shows the not-null placeholder, and otherwise returns at
	 * once.
	 */
	private class MyFocusAdapterChooserBtn extends FocusAdapter {
		
		public void focusGained(FocusEvent e) {
			if (e.getSource() == btnChooseImage) {
				if (!"".equals(txtImageName.getText())) {
					findImage(true);
				}
			}
		}
	}
	
	/**
	 * Option model for the keyword file format combo, with values 0, 1 and 2 each labelled from
	 * the bundle. The selected value is stored on the plant as its keyword file format.
	 */
	public static class KeywordRBBtnGroup extends ABSRBBtnGroupModel {
		private ABSResourceBundle res;

		public KeywordRBBtnGroup() {
			super();
			res = ABSResourceBundle.getBundle("Plant_Res");
			optionValues = new int[3];
			optionText = new String[3];
			optionValues[0] = 0	;
			optionText[0] = res.getString("lblNotApplicable");
			optionValues[1] = 1	;
			optionText[1] = res.getString("lblSaperion");
			optionValues[2] = 2	;
			optionText[2] = res.getString("lblD3");
		}
	}
}
