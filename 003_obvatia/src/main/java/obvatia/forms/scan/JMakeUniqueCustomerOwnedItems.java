/*
 * A Swing form that links a chosen customer, wearer and product to a customer-owned garment,
 * either by assigning a scanned ID code or by having the server generate new items and then
 * previewing their labels. Choosing a customer runs actionAfterSelectingCustomer. It reloads the
 * customer, checks garment-batch sorting against the parent's scan mode, fills the wearer and
 * product tables and decides whether generation is offered. A scan goes through the ID code
 * field's listener, which sets scanOk and colours the panel until the timer resets it. F10 then
 * runs processAssign(false) and F8 runs processAssign(true). The "generate outscan" checkbox is
 * written to a properties file on each click and read back by setGenerateOutscan when no parent
 * panel is set.
 */
package obvatia.forms.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.LabelPrinter;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerActivities;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.GarmentBatch;
import obvatia.bl.garment.LabelLayout;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.scan.ScanException;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.forms.MainFrame;
import obvatia.forms.applicationaccess.PrintLabelPreviewDialog;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.garment.WearerSmallTable;
import obvatia.forms.product.PlpcSmallTable;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.ABSScanSettings;
import obvatia.scan.IScanListener;
import obvatia.scan.JIDCodeField;
import obvatia.scan.JIDCodeLabel;
import obvatia.scan.ScanEvent;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSNumberTextField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.button.JABSButton;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Properties;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.Timer;

/**
 * The form is also the ActionListener of its own timer, so actionPerformed here only resets the
 * scan feedback colour.
 */
public class JMakeUniqueCustomerOwnedItems extends JABSPresentationObject implements
ActionListener {

    /**
     * Bundle for this form's labels and messages.
     */
    ABSResourceBundle res;

    /**
     * Server message bundle, used for the garment-batch messages and for matching exception text
     * in doValidateIDCode.
     */
    ABSResourceBundle res1;	
        
    LabelLayout oldLabelLayout = null;
    
    boolean show;
    
    /* --- Window controlers --- */
    protected JLabel lblCustomer;

    protected JABSCustomerSearchField srfCustomer;

    protected WearerSmallTable wearerTable;

    protected PlpcSmallTable plpcTable;

    protected JPanel IDCodePanel;

    protected JIDCodeLabel lblScanIDCode;

    protected JIDCodeField txtIDCode;

    protected JABSButton btnAssign;
    
    protected JABSButton btnGenerate;

    /**
     * Unique ID configurations with generateIDCodes "N" for the current business unit, handed to
     * the ID code field; null when loading failed.
     */
    protected ArrayList configurations;

    protected Customer customer;

    /**
     * Background colour the ID code panel returns to once the scan colour has been shown.
     */
    protected java.awt.Color savColor;

    /**
     * Delay in milliseconds for the feedback timer, read from the SCANMESSAGETIME setting.
     */
    private int scanMessageTime;

    /**
     * Fires into this form's actionPerformed, which stops it and restores the panel background.
     */
    protected Timer timer;

    /**
     * When this is an InScanForm it supplies the scan mode and current garment batch and is
     * notified after each assignment; when null the outscan checkbox is shown and restored from
     * file.
     */
    protected JPanel parentPanel;
    
    /**
     * True when the plant has the BATCHJOB module; only then does the plant department filter
     * reach the customer search.
     */
    boolean useBatchJob;
    
    /**
     * Read in loadSystemSettingsAndModules. When isCOGSELECTSIZEFM is set, processAssign sends the
     * product's size definition and finishing method and checks the wearer's inventory first.
     * fromOutscanSortBatch is passed to the server unchanged.
     */
    boolean fromOutscanSortBatch, isCOGALLOWEDONLYPLPC, isCOGSELECTSIZEFM;
    
    /**
     * Sent to the server as a long on every make-unique call; set to the creation time unless
     * setInscanDate replaces it.
     */
    private java.sql.Date m_inscanDate;

    /**
     * Set only by setNoIncanOutscanAction and passed to the server with each item.
     */
    private boolean noAction;

    /**
     * Result of the last scan event; assignment stays disabled while it is false.
     */
    private boolean scanOk;

    private boolean filterForPlantDepartment = false;
    
    private JABSCheckBox cbGenerateOutscan;
    
    /**
     * Appended to the user config folder path by getMakeUniqueFileName.
     */
    private String makeUniqueFileName = "makeUniqueCustomerOwnedItems.properties";
    
    /**
     * True only when the plant has INTERNALCALC and the database uses overall unique garment IDs;
     * it narrows the customer search and may switch the business unit used for generation
     * configurations.
     */
    private boolean hasInternalCalcAndOverallUniqueID;
    
    /**
     * Business unit passed to every make-unique call; set from outside through setProcessingBU.
     */
    private BusinessUnit processingBU;

    /**
     * How many items one generate run creates: capped at 99, required, and starting at "1".
     */
    private JABSNumberTextField txtGenerateLabels;

    /**
     * Kept as a field so the preview dialog can detach it from the generate button and attach it
     * again.
     */
    private Action actionGenerate;

    private Action actionAssign;

    /**
     * Generate and the label preview both require this; it stays false if the lookup fails.
     */
    private boolean isPrinterDefinedPerWorkStation;
	
    public JMakeUniqueCustomerOwnedItems() {
        super();
        // IDCodePanel is only assigned in jbInit, so this read depends on the panel having been
        // built before this line.
        savColor = IDCodePanel.getBackground();
        try {
            scanMessageTime = ProxyAppServer.getInstance()
            .getIntegerSettingValue("SCANMESSAGETIME");
        } catch (Exception ex) {
            ExceptionHandler.handleWithLogOnly(ex, "Error");
            // Fallback delay when the setting cannot be read.
            scanMessageTime = 800;
        }
        // The timer's events go to this form's actionPerformed.
        timer = new Timer(scanMessageTime, this);
        
    	loadSystemSettingsAndModules();
    	
    	// Inscan date defaults to now until setInscanDate is called.
    	m_inscanDate = new java.sql.Date(System.currentTimeMillis());
    	noAction = false;
    	scanOk = false;
    }

    /**
     * Each setting falls back to false when it cannot be read, so a missing setting disables that
     * behaviour.
     */
    protected void loadSystemSettingsAndModules(){
    	try {
    		isCOGALLOWEDONLYPLPC = ProxyAppServer.getInstance().getBooleanSettingValue("COGALLOWEDONLYPLPC");
    	} catch (Exception ex) {
    		ExceptionHandler.handleWithLogOnly(ex, "Error");
    		isCOGALLOWEDONLYPLPC = false;
    	}
    	
    	try {
    		isCOGSELECTSIZEFM = ProxyAppServer.getInstance().getBooleanSettingValue("COGSELECTSIZEFM");
    	} catch (Exception ex) {
    		ExceptionHandler.handleWithLogOnly(ex, "Error");
    		isCOGSELECTSIZEFM = false;
    	}
    }
    
    /**
     * Port errors are only logged, so the form stays usable without a scanner.
     */
    public void openComPorts() {
        try {
            txtIDCode.openComPorts();
        } catch (Exception e) {
            ExceptionHandler.handleWithLogOnly(e, "Error");
        }
    }

    public void closeComPorts() {
        try {
            txtIDCode.closeComPorts();
        } catch (Exception e) {
            ExceptionHandler.handleWithLogOnly(e, "Error");
        }
    }

    /**
     * The persistence hooks are empty: this form saves nothing itself, and each item is created by
     * a server call in processAssign.
     */
    public void create() throws Exception {
    }

    public void remove() throws Exception {
    }

    public void store() throws Exception {
    }

    protected void mapObjectToScreen(PersistentObject po) {
    }

    protected void mapScreenToObject(PersistentObject po) {
    }

    /**
     * Enables the search field, shows the customer in it and runs the same flow as a selection
     * made by the user.
     */
    public void setCustomer(Customer cust) {
        customer = cust;
        srfCustomer.setEnabled(true);
        srfCustomer.setPersistentObject(cust);
        actionAfterSelectingCustomer();
    }

    /**
     * Ports are closed before the base class tears the form down.
     */
    public void actionDestroy() {
        closeComPorts();
        super.actionDestroy();
    }

    /**
     * Builds all components through initialize, then places them on a grid. With lineNo the tables
     * land on rows 2 and 4, the scan row on 6 and the checkbox on 7.
     */
    protected void jbInit() {
        initialize();

        ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
        int lineNo = 1;

        JPanel upPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        upPanel.add(lblCustomer);
        upPanel.add(srfCustomer);

        gridBagPanel.addComponent(upPanel, lineNo, 1);
        lineNo++;
        gridBagPanel.addFilledComponent(wearerTable, lineNo, 1, 4, 2, 1);
        
        lineNo++;
        lineNo++;
        gridBagPanel.addFilledComponent(plpcTable, lineNo, 1, 4, 2, 1);	    
        lineNo++;
        lineNo++;

        JPanel innerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        innerPanel.setOpaque(false);
        innerPanel.add(lblScanIDCode);
        innerPanel.add(txtIDCode);
        // The panel whose background the scan listener and the timer recolour.
        IDCodePanel = new JPanel();
        IDCodePanel.setLayout(new BorderLayout());
        IDCodePanel.add(innerPanel, BorderLayout.WEST);
        
        gridBagPanel.addComponent(IDCodePanel, lineNo, 1);
        
        gridBagPanel.addComponent(btnAssign, lineNo, 2);	    
        // The generate count and button share the scan row in columns 3 and 4.
        if (btnGenerate != null){
        	gridBagPanel.addComponent(txtGenerateLabels, lineNo, 3);
        	gridBagPanel.addComponent(btnGenerate, lineNo, 4);	    	
        }	    
        lineNo++;
        gridBagPanel.addFilledComponent(cbGenerateOutscan, lineNo, 2);
        
        this.setLayout(new BorderLayout());
        this.add(gridBagPanel, BorderLayout.CENTER);

    }
    
    /*
     * Restores the stored "generate outscan" selection when the form has no parent panel.
     */
    public void setGenerateOutscan(){
    	if (parentPanel == null){
    		// A missing or unreadable file leaves the checkbox cleared.
    		if (!loadSelections()){
    			cbGenerateOutscan.setSelected(false);
    		}	    		
    	}
    }
    
    /**
     * Creates and wires every component and loads module flags, printer availability and ID code
     * configurations. jbInit must call it before laying anything out.
     */
    protected void initialize() {
        res = ABSResourceBundle.getBundle("MakeUniqueCustomerOwnedItems_Res");
        res1 = ABSResourceBundle.getBundle("ServerMessages_Res");

        try {
        	// On failure both module flags stay false and the error is shown.
        	useBatchJob = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "BATCHJOB");
            hasInternalCalcAndOverallUniqueID =
            	ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "INTERNALCALC") && 
            	ProxyAppServer.getInstance().getAppServerMgr().isDatabaseSettingsOverAllUniqueGarmentID();
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
        
        try {
            isPrinterDefinedPerWorkStation = ProxyAppServer.getInstance().getApplicationAccessHelperMgr()
            		.isAnyPrinterDefinedPerWorkStation(
                            ABSSettings.getWorkstationSettings().getID());
        } catch (Exception e) {
            ExceptionHandler.handleWithLogOnly(e, e.getMessage());
        }
        
        lblCustomer = new JLabel();
        lblCustomer.setText(res.getString("lblCustomer_Text"));
        srfCustomer = new JABSCustomerSearchField();
        srfCustomer.setPreferredSize(ABSGridBagPanel.LONG_3_FIELD);
        srfCustomer.setFilterForBusinessUnit(true);
        // With internal calculation, the search is also limited to customers whose activities are
        // processed internally by the current business unit.
        if(hasInternalCalcAndOverallUniqueID){
        	srfCustomer.setFilterCustomerActivitiesInternalProcessingCurrentBU(true);
        }
        lblCustomer.setLabelFor(srfCustomer);
        srfCustomer.getAccessibleContext().setAccessibleName(
                lblCustomer.getText());
        // Picking a customer in the field reloads the tables through actionAfterSelectingCustomer.
        srfCustomer.addActionListener(new MyActionListener());

        wearerTable = new WearerSmallTable(this);
        wearerTable.setTitle(res.getString("titleChooseWearer"));
        wearerTable.setPreferredSize(new Dimension(500, 200));

        // --- on tab on employees, goes to product;-----
        wearerTable.getTable().getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
                KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0, false), "");
        // Tab from the wearer table moves focus to the product table.
        wearerTable.getTable().addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_TAB)
                    plpcTable.getTable().requestFocus();
            }
        });

        plpcTable = new PlpcSmallTable(this);
        plpcTable.setTitle(res.getString("titleChooseProduct"));
        plpcTable.setPreferredSize(new Dimension(500, 200));
        plpcTable.setParentPresentationObject(this);

        // ---- this code adds key listener on table----
        plpcTable.getTable().getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
                KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0, false), "");
        // Tab from the product table moves to the ID code field, giving the order customer,
        // wearer, product, scan.
        plpcTable.getTable().addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_TAB)
                    txtIDCode.requestFocus();
            }
        });

        lblScanIDCode = new JIDCodeLabel();
        lblScanIDCode.setText(res.getString("txtScan_ID_Code"));
        txtIDCode = new JIDCodeField();
        // Errors are reported by this form's scan listener instead of the field itself.
        txtIDCode.setShowErrorMsg(false);
        txtIDCode.setPreferredSize(ABSScanSettings.IDCODE_DIMENSION_1);

        // Only configurations for the current business unit with primaryID "Y" and generateIDCodes
        // "N" can be scanned; the generate counterpart asks for "Y".
        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("packageType", 1, Integer.valueOf(1), 9);
        sc.addCondition("businessUnit", 1, Long.valueOf(
                ABSSettings.getCurrentBusinessUnit().getID()), 9);
        sc.addCondition("primaryID", 1, "Y", 9);	    
        sc.addCondition("generateIDCodes", 1, "N", 9);	    
        try {
            configurations = ProxyAppServer.getInstance()
            .getConfigurationMgr().getAllUniqueIdConfigurations(sc);
        } catch (Exception e) {
            ExceptionHandler.handleWithDialog(e, res
                    .getString("msgFailed_to_retrieveUI"));
            // A null list is still handed to the field.
            configurations = null;
        }
        txtIDCode.setUniqueIdConfigurations(configurations);

        // ---------------------------------------------
        txtIDCode.addScanListener(new IScanListener() {
            public void scanPerformed(ScanEvent event) {
                try {
                    // Reset first so a failed event can never leave an earlier success in place.
                    scanOk = false;

                    // The field is read-only while the result is handled, so its text cannot
                    // change during the error dialog.
                    txtIDCode.setEditable(false);
                    if (event.isScanOk()) {
                        // On success, focus moves to the assign button, ready for F10.
                        btnAssign.grabFocus();
                        scanOk = true;
                        IDCodePanel.setBackground(ABSScanSettings.COLOR_OK);
                    } else {
                        IDCodePanel.setBackground(ABSScanSettings.COLOR_ERROR);
                        txtIDCode.grabFocus();
                        JOptionPane.showMessageDialog(txtIDCode.getRootPane(),
                                event.getErrorMessage(), res
                                .getString("msgError"),
                                JOptionPane.ERROR_MESSAGE);
                        txtIDCode.grabFocus();
                        // A bad code is cleared so the next scan starts empty.
                        txtIDCode.setText("");
                        scanOk = false;
                    }
                    txtIDCode.setEditable(true);
                    // Recomputes both buttons from the new scanOk and current table selections.
                    enableAssignBtn();
                    // The colour stays for scanMessageTime milliseconds; the timer's event then
                    // restores savColor.
                    timer.start();
                } finally {
                    // If an exception came before the timer started, the colour is reset at once
                    // instead.
                    if (!timer.isRunning())
                        IDCodePanel.setBackground(savColor);
                }
            }
        });

        btnAssign = new JABSButton("F10-" + res.getString("btnAssign"));
        btnAssign.setFont(ABSScanSettings.IDCODE_FONT);
        btnAssign.setIcon(ABSIconProvider.getInstance().getImageIcon(
        "/obvatia/icons/Ok.gif"));
        actionAssign = new AbstractAction() {
        	public void actionPerformed(ActionEvent e) {
        		processAssign(false);    		
        	}
        };
        btnAssign.setMargin(new Insets(5,5,5,5));
        // The action's class name is the key linking the F10 release stroke to the action; the
        // same action also handles clicks.
        String actionName =	actionAssign.getClass().getName();
        btnAssign.getInputMap(WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F10,0, true),
        		actionName);
        btnAssign.getActionMap().put(actionName,
        		actionAssign);
        btnAssign.addActionListener(actionAssign);
        
        // Generation is offered only if the current business unit has configurations with
        // generateIDCodes "Y"; actionAfterSelectingCustomer recomputes this per customer.
        boolean generate = false;
        ArrayList generateConfigurations = getGenerateIDCodeConfigurationCollection(ABSSettings.
        	getCurrentBusinessUnit().getID()); 
        generate = (generateConfigurations != null && generateConfigurations.size() > 0);
        
        btnGenerate = new JABSButton("F8-" + res.getString("btnGenerate"));
        btnGenerate.setFont(ABSScanSettings.IDCODE_FONT);
        btnGenerate.setIcon(ABSIconProvider.getInstance().getImageIcon(
            "/obvatia/icons/printlabel.gif"));
        actionGenerate = new AbstractAction() {
        	public void actionPerformed(ActionEvent e) {
        		processAssign(true);
        	}
        };
        // F8 release runs the generate action the same way F10 runs assign.
        String generateActionName = actionGenerate.getClass().getName();
        btnGenerate.getInputMap(WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F8,0, true),
                generateActionName);
        btnGenerate.getActionMap().put(generateActionName,
        			actionGenerate);
        btnGenerate.addActionListener(actionGenerate);
        btnGenerate.setMargin(new Insets(5,5,5,5));
        btnGenerate.setVisible(generate);
        
        cbGenerateOutscan = new JABSCheckBox();
        cbGenerateOutscan.setText(res.getString("cbGenerateOutscan_Text"));
        cbGenerateOutscan.setSelected(false);
        // Every toggle is saved at once, so the next form without a parent starts with the same
        // choice.
        cbGenerateOutscan.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				saveSelections();
			}
        });
        
        txtGenerateLabels = new JABSNumberTextField();
        txtGenerateLabels.setNotNull(true);
        txtGenerateLabels.setPreferredSize(ABSScanSettings.TODO_DIMENSION_1);
        // Caps a single generate run at 99 items.
        txtGenerateLabels.setMaxValue(99L);
        txtGenerateLabels.setFont(ABSScanSettings.IDCODE_FONT);
        txtGenerateLabels.setText("1");
    }

	/**
	 * Same filter as the scan configurations but with generateIDCodes "Y". After a failure dialog
	 * it returns null, and callers treat null and empty alike as "no generation".
	 */
	private ArrayList getGenerateIDCodeConfigurationCollection(
			long businessUnitID) {
		SelectionCriteria generateCriteria = new SelectionCriteria();
        generateCriteria.addCondition("packageType", 1, 
            	Integer.valueOf(1), 9);
        generateCriteria.addCondition("businessUnit", 1, 
            	Long.valueOf(businessUnitID), 9);
        generateCriteria.addCondition("primaryID", 1, "Y", 9);	    
        generateCriteria.addCondition("generateIDCodes", 1, "Y", 9);	    
        ArrayList generateConfigurations = null;
        try {
			generateConfigurations = 
			    ProxyAppServer.getInstance().getConfigurationMgr()
			    .getAllUniqueIdConfigurations(generateCriteria);
		} catch (Exception e) {
			ExceptionHandler.handleWithDialog(e, res
                    .getString("msgFailed_to_retrieveUI"));
		}
		return generateConfigurations;
	}
    
    public void setInscanDate(java.sql.Date inscanDate){
    	m_inscanDate = inscanDate;
    }
    
    private String getMakeUniqueFileName() {
    	// The file name is appended directly, with no separator added.
    	return MainFrame.getFolders().getUserConfigFolder() + makeUniqueFileName;
    }
	
	/**
	 * Writes GenerateOutscan as "1" or "0". A failed write is only printed, so the choice is lost
	 * silently, and close errors are logged.
	 */
	private void saveSelections() {
		Properties props = new Properties();
		String selectedValue;
    	if (cbGenerateOutscan.isSelected()){
    		selectedValue = "1";
    	} else {
    		selectedValue = "0";
    	}
    	props.setProperty("GenerateOutscan", selectedValue);
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(getMakeUniqueFileName());
			props.store(fos, null);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
				fos = null;
				props = null;
			} catch (IOException ioe) {
				ExceptionHandler.handleWithLogOnly(ioe, "Error");
			}
			
		}
	}

	/**
	 * Returns false when the file is missing or unreadable, leaving the checkbox to the caller. A
	 * file without the key reads as "0", which is unchecked.
	 */
	private boolean loadSelections() {
		File f = new File(getMakeUniqueFileName());
		// A directory with that name counts as missing.
		boolean exists = f.isFile()&&f.exists();
		f = null;
    	if(!exists) return false;	    	
		Properties props = new Properties();
		FileInputStream inputStream = null;
		try {
			inputStream = new FileInputStream(getMakeUniqueFileName());
			props.load(inputStream);
		} catch (Exception e) {
			return false;
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
				inputStream = null;
			} catch (IOException ioe) {
				ExceptionHandler.handleWithLogOnly(ioe, "Error");
			}			
		}
		cbGenerateOutscan.setSelected("1".equals(props.getProperty("GenerateOutscan", "0")));
		return true;
	}
    
    /**
     * Checks in order: wearer, product, then (assign only) the scanned code, then wearer
     * inventory. It returns false at the first failure after a message. Assign sends one item with
     * the scanned code; generate asks the server for qty items with an empty code. On success the
     * parent InScanForm is updated and the field cleared.
     */
    protected boolean processAssign(boolean generate) {
		try {
			ArrayList wearerRow = (ArrayList) wearerTable.getSelectedObject();
			long wearerEmploymentID = -1; 
			long wearerID = -1;
			if (wearerRow != null){
				// In the wearer row list, index 34 holds the wearer ID and index 0 the employment
				// ID.
				wearerID = ((Long)wearerRow.get(34)).longValue();
			}
			if (wearerRow != null){
				wearerEmploymentID = ((Long)wearerRow.get(0)).longValue();
			}
			// An employment ID below 1 counts as no wearer selected.
			if (wearerRow == null || wearerEmploymentID < 1){
				JOptionPane.showMessageDialog(this,
						res.getString("msgWearerMustBeSelected"),
						res.getString("msgError"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
			// The selected view row is mapped to the model row so a sorted table still yields the
			// product the user sees.
			int row = plpcTable.getTable().convertViewRowToModelRow(
					plpcTable.getTable().getSelectedRow());
			ProductListPerCustomer plpc = (ProductListPerCustomer) plpcTable
														.getTableModel().getObjectAt(row);
			if (plpc == null) {
				JOptionPane.showMessageDialog(this, res
						.getString("msgProductMustBeS"), res
						.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}					    				
			// Assign needs both the field's scan result and a fresh server check that the code is
			// not already in use; generate skips both.
			if (!generate && !(txtIDCode.isScanOk() && 
					doValidateIDCode(new ScanEvent(txtIDCode.getText(), true, null)))) {
				return false;
			}
			
			
			// -1 is sent for size and finishing method when COGSELECTSIZEFM is off.
			long sizeDefID = -1;
			long fmID = -1;
			if(isCOGSELECTSIZEFM){
				sizeDefID = plpc.getSizeDefinition().getID();
				fmID = plpc.getFinishingMethod().getID();
					
				String finCode = 
					ProxyAppServer.getInstance().getGarmentMgr()
										.existsWearerInventoryWithDifferentFinishMethod(customer.getID(), wearerID, wearerEmploymentID,
											plpc.getProduct().getID(), sizeDefID, fmID);
				// A non-null result means the wearer already holds this product with a different
				// finishing method, so nothing is created.
				if (finCode != null){
					JOptionPane
					.showMessageDialog(
							this,
							res.getString("msgErrorWearerInv"),
							res.getString("msgError"),
							JOptionPane.ERROR_MESSAGE);
					return false;
				}
			}			
			boolean onlyOutScan = cbGenerateOutscan.isSelected();
			UniqueItemNonPool uniqueItem;
			if (!generate) { // ako ne e generate, disejbli go toa dugme
				// Assign stays disabled after this call until enableAssignBtn runs again, for
				// example after the next scan.
				btnAssign.setEnabled(false);
			}
			LabelPrinter labelPrinter = null;
			LabelLayout labelLayout = customer.getCodeLabelLayout();
			// Parsed in both modes; non-numeric text throws here and ends in the generic error
			// dialog.
			int qty = Integer.parseInt(txtGenerateLabels.getText());
		    if(!generate){
			    // -1 is sent as the batch ID when there is no current garment batch.
			    uniqueItem = ProxyAppServer.getInstance().getGarmentMgr()
			    .makeUniqueCustomerOwnedItem(customer.getID(), 
			    		wearerEmploymentID, 
			    		plpc.getProduct().getID(),
			    		sizeDefID,
			    		fmID,
			    		(generate? "" : txtIDCode.getText()),
			    		fromOutscanSortBatch,
			    		ABSUtil.fromDateToLong(m_inscanDate), noAction, onlyOutScan, processingBU, 
			    		(getCurrentGarmentBatch() != null ? getCurrentGarmentBatch().getID() : -1L));	
				if (uniqueItem == null) {
		        	JOptionPane.showMessageDialog(this, res.getString("msgIDCodeAssigNot"),
		            res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
		        	if (!generate){
		        		txtIDCode.requestFocus();
		        	}
			        return false;
			    }				
				// A single-label preview opens only when the customer has a code label layout and
				// a printer is defined for this workstation.
				if (customer.getCodeLabelLayout() != null
						&& isPrinterDefinedPerWorkStation) { 
				    	new PrintLabelPreviewDialog(getParentFrame(), uniqueItem, 
				        1, labelPrinter, labelLayout, 1, null, true, false) { 
				    		public void dispose(){			    			
				                super.dispose();			                
				            }
				    	};
				}
		    } else {
		    	ArrayList uniqueItems = new ArrayList();
		    	// Each pass asks for one new item; null results are skipped, so qty 3 with one
		    	// null gives two labels.
		    	for (int i = 0; i < qty; i++){
					uniqueItem = ProxyAppServer.getInstance().getGarmentMgr()
					.makeUniqueCustomerOwnedItem(customer.getID(), 
					    		wearerEmploymentID, 
					    		plpc.getProduct().getID(),
					    		sizeDefID,
					    		fmID,
					    		(generate? "" : txtIDCode.getText()),
					    		fromOutscanSortBatch,
					    		ABSUtil.fromDateToLong(m_inscanDate), 
					    		noAction, 
					    		onlyOutScan,
					    		processingBU, 
					    		(getCurrentGarmentBatch() != null ? getCurrentGarmentBatch().getID() : -1L));	
					if (uniqueItem != null) {
						uniqueItems.add(uniqueItem);
					}
		    	}
		    	// Without a label layout or workstation printer, the items are still created but
		    	// no preview or error follows.
		    	if (customer.getCodeLabelLayout() != null
						&& isPrinterDefinedPerWorkStation) {
					if (uniqueItems == null || uniqueItems.size() <= 0){
						 JOptionPane.showMessageDialog(this, res.getString("msgIDCodeAssigNot"),
						            res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			        	if (!generate){
			        		txtIDCode.requestFocus();
			        	}
				        return false; 
					}
					// While the preview is open the button is disabled and detached from its
					// action; the dialog's dispose reattaches both.
					btnGenerate.setEnabled(false);
					btnGenerate.removeActionListener(actionGenerate);
			    	new PrintLabelPreviewDialog(getParentFrame(), uniqueItems,
			    		1, labelPrinter, labelLayout, 1,
			    		true, false) { 
			    		public void dispose() {
			    			btnGenerate.setEnabled(true);
			    			btnGenerate.addActionListener(actionGenerate);
			    			super.dispose();
			    		}
			    	};
				}
		    }
		} catch (ScanException e) {
			JOptionPane.showMessageDialog(this,
					e.getMessage(),
					res.getString("msgError"),
					JOptionPane.ERROR_MESSAGE);
			return false;
		} catch (Exception e) {
			ExceptionHandler.handleWithDialog(e, "", getParentFrame());
			return false;
		}
		// Focus returns to the field only in assign mode, ready for the next scan.
		if (!generate){
			txtIDCode.requestFocus();
		}
		if (parentPanel instanceof InScanForm){
			((InScanForm)parentPanel).updateFieldsAfterScanCOG();
		}
		txtIDCode.setText("");
		return true;
    }
    
    /**
     * After this call, every created item is sent with noAction true.
     */
    public void setNoIncanOutscanAction() {
        noAction = true;
    }

    public JPanel getCOMDevicesPanel() {
        return txtIDCode.getCOMDevicesPanel();
    }

    /**
     * A customer whose customerRelated is 0 is rejected and the form is cleared back to no
     * customer.
     */
    protected void checkCustomerRelated() {
        if (customer != null && customer.getCustomerRelated() == 0) {
            JOptionPane.showMessageDialog(this,
                    res.getString("msg_Customer_is_not_COG"), res
                    .getString("msgError"),
                    JOptionPane.ERROR_MESSAGE);
            srfCustomer.setPersistentObject(null);
            wearerTable.clearTable();
            wearerTable.setCustomer(null);
            plpcTable.clearTable();
            plpcTable.setCustomer(null);
            customer = null;
            return;
        }
    }

    // Checks that the customer's garment batch sorting matches the scan mode
    protected boolean checkCustomerHasGarmentBatch() {
    	
    	// Mode 2 requires batch sorting and every other mode forbids it. Without an InScanForm
    	// parent the mode is -1, so a customer with sorting set is rejected and the form cleared.
    	if (getScanMode() == 2 && customer != null && customer.getGarmentBatchSorting() == 0) {	    
	    	JOptionPane.showMessageDialog(this, res1
	                .getString("msgCustomerNotSetForGarmentBatchSorting"), res
	                .getString("msgError"),
	                JOptionPane.ERROR_MESSAGE);
	        srfCustomer.setPersistentObject(null);
	        wearerTable.clearTable();
	        wearerTable.setCustomer(null);
	        plpcTable.clearTable();
	        plpcTable.setCustomer(null);
	        customer = null;
	        return false;
    	}
    	
    	if (getScanMode() != 2 && customer != null && customer.getGarmentBatchSorting() != 0) {	    
	    	JOptionPane.showMessageDialog(this, res1
	                .getString("msgCustomerSetForGarmentBatchSorting"),
	                res.getString("msgError"),
	                JOptionPane.ERROR_MESSAGE);
	        srfCustomer.setPersistentObject(null);
	        wearerTable.clearTable();
	        wearerTable.setCustomer(null);
	        plpcTable.clearTable();
	        plpcTable.setCustomer(null);
	        customer = null;
	        return false;
    	}
    	
		return true;
	}
    
    /**
     * Reloads the customer from the server. If that fails, the selected object is kept as it is.
     */
    protected void actionAfterSelectingCustomer() {
    	
    	if (customer == null) return;
    	
    	try {
            customer = (Customer) ProxyAppServer.getInstance()
                    .getCustomerMgr().getCustomerInfo(customer.getID());
        } catch (Exception ex) {
            ExceptionHandler.handleWithLogOnly(ex, "");
        }
        
        // On a mismatch the customer is already null, so nothing else is updated.
        if (!checkCustomerHasGarmentBatch())return;
        
        // Tables are reloaded only when the customer actually changed, which keeps the current
        // selections otherwise.
        if (wearerTable.getCustomer() == null
                || !wearerTable.getCustomer().equals(customer)) {
            wearerTable.setCustomer(customer);
        }
        
        if (plpcTable.getCustomer() == null
                || !plpcTable.getCustomer().equals(customer)) {
            plpcTable.setCustomer(customer);
        }

        enableAssignBtn();
        
        // Generation configurations normally come from the current business unit. With internal
        // calculation and a customer whose default unit is another one, they come from the process
        // unit of an activity processed internally by the current unit. The last matching activity
        // wins, and the current unit stays when none matches.
        long generationBU = ABSSettings.getCurrentBusinessUnit().getID();
        if (hasInternalCalcAndOverallUniqueID
        		&& customer.getDefaultBU() != null && customer.getDefaultBU().getID() != ABSSettings.
						getCurrentBusinessUnit().getID()) {
			// use the processing business unit of the activity processed internally by the current business unit
        	ArrayList custActivities = null;
			try {
				custActivities = ProxyAppServer.getInstance()
						.getCustomerMgr().getAllCustomerActivitiesExtraInfo(customer.getID());
			} catch (Exception e) {
				ExceptionHandler.handle(e);
			}
        	long processingBU = -1;
			for(Object activity:custActivities){
        		if(((CustomerActivities)activity).getInternalProcessingBU()!=null && ((CustomerActivities)activity).getInternalProcessingBU().getID() == ABSSettings.
        						getCurrentBusinessUnit().getID()){
        			processingBU = ((CustomerActivities)activity).getProcessBusinessUnit().getID();
        		}
        	}
			if(processingBU>0){
				generationBU = processingBU;
			}
		}

        // Generate controls are hidden when the chosen unit has no generating configuration.
        ArrayList configurations = getGenerateIDCodeConfigurationCollection(generationBU);
        btnGenerate.setVisible(configurations != null && configurations.size() > 0);
        txtGenerateLabels.setVisible(configurations != null && configurations.size() > 0);
    }
    
    protected void enableAssignBtn(){	
    	// Assign needs a wearer, a product, non-blank scanned text and a successful last scan.
    	btnAssign.setEnabled((wearerTable.getSelectedObject() != null) && (plpcTable.getSelectedObject() != null) &&
            txtIDCode.getText() != null && !txtIDCode.getText().trim().equals("") && scanOk);
    	if (btnGenerate != null){
    		// Generate needs a wearer, a product, a workstation printer and a customer label
    		// layout; customer must be set because its layout is read here.
    		btnGenerate.setEnabled(wearerTable.getSelectedObject() != null
        			&& plpcTable.getSelectedObject() != null
        				&& isPrinterDefinedPerWorkStation
        					&& customer.getCodeLabelLayout() != null); 
    	}
    }
    
    /**
     * Returns true only when the scan is ok and the server finds no item with this code in the
     * current business unit. An exception whose message equals msgUINotFoundInDB also counts as
     * valid; other errors are shown and return false.
     */
    protected boolean doValidateIDCode(ScanEvent e) {
        try {
            if (!e.isScanOk()) return false;
            
            if (ProxyAppServer.getInstance().getScanMgr().existsUniqueItem(
                    ABSSettings.getCurrentBusinessUnit().getID(),
                    e.getIDCode(), false)) {
                JOptionPane.showMessageDialog(this, res
                        .getString("msgID_Code_already"), res
                        .getString("msgError1"),
                        JOptionPane.ERROR_MESSAGE);
                return false;
            } else {
                return true;
            }
        } catch (Exception ex) {
            if (!ex.getMessage().equals(res1.getString("msgUINotFoundInDB")))
                ExceptionHandler.handleWithDialog(ex, res
                        .getString("msgError1"));
            else
                return true;
        }
        return false;
    }
    
    /**
     * The outscan checkbox is offered only when there is no parent panel, and its stored value is
     * restored at that point.
     */
    public void setParentPanel(JPanel parentPanel){
    	this.parentPanel = parentPanel;
    	cbGenerateOutscan.setVisible(parentPanel == null);
    	setGenerateOutscan();
    }
    
    /**
     * Swing timers repeat by default, so the timer is stopped after its first tick before the
     * colour is reset.
     */
    public synchronized void actionPerformed(ActionEvent e) {
        if (e.getSource() == timer) {            
            if (timer.isRunning())
                timer.stop();
            IDCodePanel.setBackground(savColor);
        }
    }
    
    /**
     * Takes the customer from the search field and runs the shared selection flow.
     */
    private class MyActionListener extends AbstractAction {
        public void actionPerformed(ActionEvent e) {
            customer = srfCustomer.getSelectedCustomer();
            actionAfterSelectingCustomer();
        }
    }

	/**
	 * The wearer table is always filtered. Customers are limited to the current plant department
	 * only when the filter is on, BATCHJOB is present and a department is set.
	 */
	public void setFilterForPlantDepartment(boolean filterForPlantDepartment) {
		this.filterForPlantDepartment = filterForPlantDepartment;
		wearerTable.setFilterForPlantDepartment(filterForPlantDepartment);
		if (filterForPlantDepartment && useBatchJob && ABSSettings.getCurrentPlantDepartment() != null) {
			SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("plantdepartment_id", 1, Long.valueOf(ABSSettings.getCurrentPlantDepartment().getID()),
					9);
			srfCustomer.setAdditionalSelectionCriteria(sc);
		} 
	}
	
	/**
	 * Reads the wearer ID from index 34 of the selected row; -1 when the row yields nothing.
	 */
	public long getSelectedWearerId() {
		int selectedRow = wearerTable.getTable().getSelectedRow();
		ArrayList employment = (ArrayList) wearerTable.getTableModel().getObjectAt(selectedRow);
		if (employment != null){
			return ((Long)employment.get(34)).longValue();
		}
		return -1;
	}
	
	/**
	 * Same as getSelectedWearerId but from index 0, the employment ID.
	 */
	public long getSelectedWearerEmploymentId() {
		int selectedRow = wearerTable.getTable().getSelectedRow();
		ArrayList employment = (ArrayList) wearerTable.getTableModel().getObjectAt(selectedRow);
		if (employment != null){
			return ((Long)employment.get(0)).longValue();
		}
		return -1;
	}
	
	public void setFromOutscanSortBatch(){
		fromOutscanSortBatch = true;
	}	
	
	/**
	 * -1 means no InScanForm parent; checkCustomerHasGarmentBatch treats it like any mode other
	 * than 2.
	 */
	public int getScanMode(){
		if (parentPanel instanceof InScanForm){
			return ((InScanForm)parentPanel).getBatchMode();
		}
		return -1;
	}
	
	/**
	 * Null without an InScanForm parent, which makes processAssign send -1 as the batch ID.
	 */
	public GarmentBatch getCurrentGarmentBatch(){
		if (parentPanel instanceof InScanForm){
			return ((InScanForm)parentPanel).getCurrentGarmentBatch();
		}
		return null;
	}

	/**
	 * Lets a parent force the generate button's visibility; a later customer selection recomputes
	 * it.
	 */
	public void setGenerateVisible(boolean visible){
		btnGenerate.setVisible(visible);
	}
	
	/**
	 * Passed as is to every make-unique call.
	 */
	public void setProcessingBU(BusinessUnit bu) {
		this.processingBU = bu;
	}
	
}
