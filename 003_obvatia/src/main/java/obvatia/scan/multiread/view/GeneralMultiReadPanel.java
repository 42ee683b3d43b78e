package obvatia.scan.multiread.view;

import obvatia.bl.scan.IMultiReadBatchContents;
import obvatia.bl.scan.MultiReadDirectIssuePoolBatchContents;
import obvatia.comm.MultiReadScanEvent;
import obvatia.forms.scan.MultiReadBatchContentsTable;
import obvatia.forms.scan.MultiReadExceptionReasonIssueInfoTable;
import obvatia.forms.scan.MultiReadOutscanPoolBatchContentsTable;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.multiread.MultiReadController;
import obvatia.scan.multiread.MultiReadFixedParametersManager;
import obvatia.scan.multiread.MultiReadScanBatchManager;
import obvatia.scan.multiread.devices.AntennaStatus;
import obvatia.scan.multiread.devices.MultiReadDevice;
import obvatia.scan.multiread.events.AntennaStateEvent;
import obvatia.scan.multiread.events.DeviceConnectionStatusEvent;
import obvatia.scan.multiread.events.MultiReadValidationEvent;
import obvatia.scan.multiread.exceptions.ClientExceptionManager;
import obvatia.scan.multiread.exceptions.ExceptionHandlerFactory;
import obvatia.scan.multiread.exceptions.ExceptionManager;
import obvatia.scan.multiread.listeners.MultiReadAntennaStatusListener;
import obvatia.scan.multiread.listeners.MultiReadScanListener;
import obvatia.scan.multiread.listeners.MultiReadValidationListener;
import obvatia.scan.multiread.tasks.ValidationPercentageCalculator;
import obvatia.scan.multiread.view.contentdetailspanels.ContentDetailsPanel;
import obvatia.scan.multiread.view.events.GeneralMultiReadPanelActionEvent;
import obvatia.scan.multiread.view.factory.MultiReadInfoPanelFactory;
import obvatia.scan.multiread.view.factory.ProcessScanInfoPanelFactory;
import obvatia.scan.multiread.view.infopanel.GenericMultiReadInfoPanel;
import obvatia.scan.multiread.view.listeners.GeneralMultiReadPanelActionListener;
import obvatia.scan.multiread.view.processinfopanel.GenericProcessScanInfoPanel;
import obvatia.scan.multiread.view.scanbuttons.ScanButtonsDimensionsFactory;
import obvatia.scan.multiread.view.table.IMultiReadBatchContentsTable;
import obvatia.scan.multiread.view.table.IMultiReadExceptionReasonInfoTable;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.table.ABSTableSorter;
import obvatia.util.ABSStyleProperties;
import obvatia.util.ABSUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Super class for all panels on client, it extends <code>JPanel</code> and
 * implements <code>MultiReadValidationListener, MultiReadScanListener,
 * MultiReadAntennaStatusListener</code>
 */
public abstract class GeneralMultiReadPanel extends JPanel
		implements MultiReadValidationListener, MultiReadScanListener, MultiReadAntennaStatusListener {

	private MultiReadController multiReadController;

	/**
	 * The east panel from the panel
	 */
	protected JPanel eastPanel;

	/**
	 * The center panel of this panel
	 */
	protected JPanel centerPanel;

	/**
	 * The panel which have all addresss and devices screens from top of the panel
	 */
	private JPanel addressDevicePanel;

	/**
	 * The info panel which says info about scanned tag etc, it can have different
	 * types according to the screen it is displayed on
	 */
	protected GenericMultiReadInfoPanel multiReadInfoPanel;

	/**
	 * The process scan info panel which describes the percentage scanned, approved
	 * and rejected also it can change colors according to the status of the panel
	 */
	protected GenericProcessScanInfoPanel processScanInfoPanel;

	/**
	 * The batch contents details panel which contains info about the selected item
	 * from the table above it
	 */
	protected ContentDetailsPanel batchContentsDetailsPanel;

	/**
	 * The batch contents table which contains all the data about the scans
	 */
	protected IMultiReadBatchContentsTable batchContentsTable;

	/**
	 * The table which will contain the rejected reasons
	 */
	protected IMultiReadExceptionReasonInfoTable rejectionReasonsTable;

	/**
	 * The south panel of this panel
	 */
	protected JPanel southPanel;

	/**
	 * The type of the screen to be rendered at the client
	 */
	protected int screenType;

	/**
	 * Current antenna status to know whether it is reading, idle, failed etc
	 */
	protected AntennaStatus antennaStatus = AntennaStatus.IDLE;

	/**
	 * Used in order to know if the panel is already being shut down
	 */
	private boolean isShuttingDown;

	/**
	 * Keeps track of the virtual bundles added
	 */
	private int virtualAdded;

	/**
	 * Holds all the listeners of <code>GeneralMultiReadPanelActionListener</code>
	 * type
	 */
	private List<GeneralMultiReadPanelActionListener> panelActionListeners;

	/**
	 * This panel contains most of the GUI for the client screens, it has many
	 * abstract methods to be overriden by the subclasses since the implementations
	 * will differ between the different types of screens which will use this parent
	 * panel
	 * 
	 * @param screenType the screen type to be rendered on the client
	 */
	public GeneralMultiReadPanel(int screenType) {

		this.screenType = screenType;

		// Create a list for the action listeners
		this.panelActionListeners = new ArrayList<GeneralMultiReadPanelActionListener>();

		// Set a border layout so we can set the different panels on the predefined
		// positions
		setLayout(new BorderLayout());

		// Runs from the superclass constructor, before any subclass field initializers, so an
		// override can only rely on state set up here or in static members, not on its own
		// instance fields.
		loadConfigurations();

		// Initialize the center panel
		initCenterPanel();

		// Initialize the batch contents details panel
		initBatchContentsDetailsPanel();

		// Initialize the batch contents table
		initBatchContentTable();

		// Initialize the rejection reasons table
		initRejectionReasonTable();

		// Initialize the east panel
		initEastPanel();

		// Initialize the south panel which will contain the buttons
		initSouthPanel();
	}

	/**
	 * Same as the two-argument form, except that reading waits for a user event instead of
	 * starting right away.
	 */
	public void initializeMultiReadController(int screen) {
		initializeMultiReadController(screen, false);
	}

	/**
	 * Initialize the multiread controller which will contain the devices from the
	 * screen config file
	 * 
	 * @param screen                 The id of the screen in the configuration file
	 * @param startReadingAfterSetup set it to true if you want the reading to start
	 *                               immediately after setup, or false if you want
	 *                               it to wait for a user event
	 */
	public void initializeMultiReadController(int screen, boolean startReadingAfterSetup) {

		// Create the instance of multiRead controller which will contain all devices
		// from the multiread screen configuration
		multiReadController = new MultiReadController(screen, getExceptionManager());

		// Initialize the multiread controller
		multiReadController.initializeMultiReadController();

		// Create the panel to contain all screens which will represent the readers
		createAddressDevicePanel();

		// Add reader listener so we can update the status on the event panel
		addReaderStatusListeners();

		// Add listener for the validation so when the user scans, the batch contents
		// table will be updated
		addValidationListeners();

		// A listener for the scans if they happen, to update the scan info and the
		// percentage
		addScanListeners();

		// Add listener to know if the antenna status is idle
		addAntennaStatusListeners();

		// Populate the tables right away if the screen requires it
		if (shouldPopulateTableAtInitialization()) {
			populateTablesAtInitialization();
		}

		// If the parameter was set, it will start reading instantly
		if (startReadingAfterSetup) {
			// This runs after the tables are populated above, so the batch record from
			// populateTablesAtInitialization exists before scans arrive.
			getController().startReading();
		}

		// This sets a shared parameter that outlives this panel. shutdown clears all such
		// parameters.
		if (shouldDisplayVirtualBundles()) {
			// Set the virtual bundles value to true
			MultiReadFixedParametersManager.getInstance().setParamter("virtual", true);
		}
	}

	/**
	 * Populate the tables of the batch contents and the rejected tags at
	 * initialization without needing a trigger when the reading should start
	 */
	private void populateTablesAtInitialization() {
		// The new batch record has to exist before populate, so the table queries the fresh batch
		// rather than the previous one.
		MultiReadScanBatchManager.getInstance().createNewMultiReadScanBatchRecord();
		batchContentsTable.populate();
	}

	/**
	 * The exception manager to be used, it can be overriden in subclasses
	 * 
	 * @return The exception manager
	 */
	protected ExceptionManager getExceptionManager() {
		// Returns a new instance on every call. It is called once per controller, in
		// initializeMultiReadController.
		return new ClientExceptionManager();
	}

	/**
	 * Creates the panel which will contain all addressed panels, it contains the
	 * statistics of the connected devices
	 */
	private void createAddressDevicePanel() {
		addressDevicePanel = new JPanel();
		addressDevicePanel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 0));
		addressDevicePanel.setOpaque(false);

		// Get all the devices from the controller and create the panel for every device
		final List<MultiReadDevice> connectedDevices = multiReadController.getDevices();

		// Adds one panel per device in the order the controller returns them. With no devices the
		// panel stays empty.
		connectedDevices.stream().map(device -> createAddressScanPanel(device)).forEach(addressDevicePanel::add);
	}

	/**
	 * Add the panels representing the reader devices as listeners when the reader
	 * connection status changes
	 */
	private void addReaderStatusListeners() {
		// multiReadInfoPanel is created in the constructor through initEastPanel, so it is already
		// set by the time this runs.
		multiReadController.addReadingStatusListenersToAllDevices(multiReadInfoPanel);
	}

	/**
	 * Used to add the current panel as a multiread listener to know when the
	 * current tag is validated and the validation changes status
	 * 
	 */
	private void addValidationListeners() {
		multiReadController.getContainer().addMultiReadValidationListener(this);
	}

	/**
	 * Add this object as a scanlistener
	 */
	private void addScanListeners() {
		multiReadController.getContainer().addMultiReadScanListener(this);
	}

	/**
	 * Used to add the current panel to the map of antenna status listeners from the
	 * container in order to know the status of the antenna, if it's reading, idle,
	 * etc
	 */
	private void addAntennaStatusListeners() {
		getController().getContainer().addMultiReadAntennaStatusListener(this);
	}

	/**
	 * Creates an address device scan panel, it represents a read status panel for
	 * one of the devices in the multiread controller
	 * 
	 * @param device the device the panel represents
	 */
	private DeviceAddressScanPanel createAddressScanPanel(MultiReadDevice device) {

		DeviceAddressScanPanel addressScanPanel = new DeviceAddressScanPanel(device.getDeviceInfo(),
				isSensorControlled());

		// Listeners are attached first, then the current status is pushed once, so the panel shows
		// a state even if the device never raises another event.
		device.addDeviceConnectionListener(addressScanPanel);
		device.addSensorStateListener(addressScanPanel);
		// Show the current connection status of the device
		addressScanPanel
				.connectionStatusChanged(new DeviceConnectionStatusEvent(device.getReaderConnectionStatus()));

		return addressScanPanel;
	}

	/**
	 * Initialize the center panel
	 */
	private void initCenterPanel() {

		centerPanel = new JPanel(new BorderLayout());
		add(centerPanel);
	}

	/**
	 * This method initalize the east panel of the panel which contains the multiread
	 * info panel, process scan info panel and the rejection reasons panel, to be
	 * viewed in the top
	 */
	private void initEastPanel() {

		// Initialize the panel which will have the top right panel
		ABSGridBagPanel northEastPanel = new ABSGridBagPanel();

		// Create the multi read info panel, based on the screen type
		multiReadInfoPanel = MultiReadInfoPanelFactory.getMultiReadInfoPanel(screenType);

		// Create the process panel
		processScanInfoPanel = ProcessScanInfoPanelFactory.getProcessScanInfoPanel(screenType);

		// Add the multi read info panel
		northEastPanel.addFilledComponent(multiReadInfoPanel, 1, 1, 2);

		// Add the process scan info panel
		northEastPanel.addFilledComponent(processScanInfoPanel, 2, 1, 2);

		// Add the rejected items table, except for screen type 5
		if (rejectionReasonsTable instanceof JPanel && screenType != 5) {
			// Screen type 5 never shows the rejection table in this corner, even when it is a
			// JPanel.
			northEastPanel.addFilledComponent(((JPanel) rejectionReasonsTable), 3, 1);
		}

		// Initialize the panel which will be placed at the top of the east panel
		this.eastPanel = new JPanel(new BorderLayout());
		this.eastPanel.add(northEastPanel, BorderLayout.NORTH);

		// centerPanel was added with no constraint, which BorderLayout places in CENTER. This
		// panel goes to EAST.
		add(this.eastPanel, BorderLayout.EAST);
	}

	/**
	 * Initializes the south panel which will be used for most of the buttons in the
	 * bottom
	 */
	private void initSouthPanel() {
		// Add all the needed buttons to this panel..
		this.southPanel = new JPanel(new GridLayout(1, 10, 20, 0));

		add(this.southPanel, BorderLayout.SOUTH);
	}

	/**
	 * This method will be invoked by the containers when the validation of the
	 * MultiReadBundleContents will completely finish
	 * 
	 * @param event
	 */
	@Override
	public void multiReadBatchValidationFinished(MultiReadValidationEvent event) {
		try {

			// Both collections are taken on the notifying thread before switching to the event
			// dispatch thread, so the UI work uses the contents as they were at that moment. The
			// rejection collection is null when there is no rejection table.
			Collection<?> batchContent = batchContentsTable.getCollection(null);
			Collection<?> rejectContent = rejectionReasonsTable != null ? rejectionReasonsTable.getCollection(null)
					: null;

			// Any exception, including one thrown by the UI work, goes to the shared handler and
			// is not passed back to the notifier.
			ABSUtil.executeOnEventDispatchThread(() -> doAfterEachValidation(event, batchContent, rejectContent));

		} catch (Exception e) {
			ExceptionHandlerFactory.getFactory().handle(e);
		}
	}

	/**
	 * This method is called when the validation has finished, but we should also
	 * call the methods bellow to add the latest changed data to the rejection list
	 * and the batch contents list
	 * 
	 * @param event
	 * @param batchContentList
	 * @param rejectList
	 */
	protected void doAfterEachValidation(MultiReadValidationEvent event, Collection batchContentList,
			Collection rejectList) {

		// While idle, validation results are dropped and the tables are left as they are.
		// antennaStatus only changes in antennaStatusChanged.
		if (antennaStatus == AntennaStatus.IDLE) {
			return;
		}

		// Issue validations append to the existing rows and merge rejections by message. Other
		// validations replace both tables with the collections passed in.
		if (event.isIssueValidation()) {
			if (event.getAllValidated() != null) {

				// All items in the bundle
				List<IMultiReadBatchContents> allValidEvents = event.getAllValidated();

				// All invalid items from the bundle
				List<IMultiReadBatchContents> allInvalidEvents = event.getAllValidated().stream()
						.filter(e -> !((MultiReadDirectIssuePoolBatchContents) e).isValidatedOK())
						.collect(Collectors.toList());

				// Add all items to the list, to be displayed in the table
				((MultiReadBatchContentsTable) batchContentsTable).getTableModel().getDataArray()
						.addAll(allValidEvents);

				((ABSTableSorter) ((MultiReadBatchContentsTable) batchContentsTable).getTable().getModel())
						.reallocateIndexes();

				// Populate the model with all the items of its data list
				((MultiReadBatchContentsTable) batchContentsTable).getTableModel()
						.populate(((MultiReadBatchContentsTable) batchContentsTable).getTableModel().getDataArray());

				// Without a rejection table the merge below goes into a throwaway list, so no
				// counts are kept anywhere.
				List<MultiReadDirectIssuePoolBatchContents> alreadyExistingInvalidEvents = rejectionReasonsTable != null
						? ((MultiReadExceptionReasonIssueInfoTable) rejectionReasonsTable).getTableModel()
								.getDataArray()
						: new ArrayList<MultiReadDirectIssuePoolBatchContents>();

				// For every object we should increment the quantity if it exists otherwise set
				// the quantity
				for (IMultiReadBatchContents mrc : allInvalidEvents) {
					// Rejections are grouped by error message. For example, three invalid items
					// where two share a message give two rows, with quantities 2 and 1.
					boolean exists = false;
					for (MultiReadDirectIssuePoolBatchContents mrce : alreadyExistingInvalidEvents) {
						// Matching uses equals on the existing row's message. An item whose
						// message matches no row becomes a new row itself.
						if (mrce.getErrorMessage().equals(((MultiReadDirectIssuePoolBatchContents) mrc).getErrorMessage())) {
							mrce.setQuantity(mrce.getQuantity() + 1);
							exists = true;
							break;
						}
					}

					// The item object itself becomes the new row, so its quantity is overwritten
					// with 1.
					if (!exists) {
						((MultiReadDirectIssuePoolBatchContents) mrc).setQuantity(1);
						alreadyExistingInvalidEvents.add((MultiReadDirectIssuePoolBatchContents) mrc);
					}
				}

				// Indexes are reallocated before populate so the sorter's mapping covers the
				// enlarged list.
				if (rejectionReasonsTable != null) {

					((ABSTableSorter) ((MultiReadExceptionReasonIssueInfoTable) rejectionReasonsTable).getTable()
							.getModel()).reallocateIndexes();

					((MultiReadExceptionReasonIssueInfoTable) rejectionReasonsTable).getTableModel()
							.populate(alreadyExistingInvalidEvents);
				}
			}
		} else {
			// When it's not an issue validation update the two tables with the scanned
			// tags, set the batch contents in the model
			batchContentsTable.getTableModel().populate(batchContentList);

			// Set the rejection tags in the model
			if (rejectionReasonsTable != null) {
				// rejectList is the collection captured in multiReadBatchValidationFinished and
				// may be null only when there is no rejection table, which this check already
				// excludes.
				rejectionReasonsTable.getTableModel().populate(rejectList);
			}
		}
	}

	/**
	 * Triggered whenever the validation starts, here the virtual bundles should be
	 * recalculated in order to add them to the list also the percentage should be
	 * updated at this point
	 */
	@Override
	public void multiReadBatchValidationStarted() {

		try {
			// Runs the update on the event dispatch thread. Both checked exceptions from that
			// hand-off go to the shared handler.
			ABSUtil.executeOnEventDispatchThread(() -> doAtEachValidation());

		} catch (InvocationTargetException | InterruptedException e) {
			ExceptionHandlerFactory.getFactory().handle(e);
		}
	}

	/**
	 * This method is invoked when the validation starts and it should update
	 * possible virtual bundles and the percentage to be displayed
	 */
	protected void doAtEachValidation() {
		// While idle, neither the virtual bundles nor the percentage are refreshed.
		if (antennaStatus == AntennaStatus.IDLE) {
			return;
		}

		if (shouldDisplayVirtualBundles()) {
			updateVirtualBundles();
		}

		recalculatePercentage();
	}

	/**
	 * Updates the virtual bundles field on the client with the new value (based on
	 * multiple scanning)
	 */
	private void updateVirtualBundles() {
		try {
			// Uses the ID of the current batch record, so a record must already exist. Any failure
			// leaves the previous value on screen.
			virtualAdded = ProxyAppServer.getInstance().getScanMgr()
					.getVirtualNumberMultiRead(MultiReadScanBatchManager.getInstance().get().getID());

			multiReadInfoPanel.showVirtualBundlesValue(virtualAdded);

		} catch (Exception e) {
			ExceptionHandlerFactory.getFactory().handle(e);
		}
	}

	/**
	 * Get the typed instance of the multiread controller which will be used by
	 * other panels, classes which extends this one
	 * 
	 * @return The multiread controller of the panel
	 */
	public MultiReadController getController() {
		return multiReadController;
	}

	/**
	 * Gets the panel containing all the device address screens
	 * 
	 * @return The address device panel
	 */
	public JPanel getAddressDevicePanel() {
		return this.addressDevicePanel;
	}

	/**
	 * Shutdown all connections within this panel
	 */
	public void shutdown() {
		// Makes shutdown idempotent. A second call does nothing, and the flag is never reset.
		if (isShuttingDown) {
			return;
		}

		isShuttingDown = true;

		// The shared parameters are cleared before the devices are shut down.
		MultiReadFixedParametersManager.getInstance().clearParamters();

		multiReadController.shutdown();

		batchContentsTable.actionDestroy(false);

		if (rejectionReasonsTable != null) {
			rejectionReasonsTable.actionDestroy(false);
		}
	}

	/**
	 * Gets the multiread info panel implementation from the subclass
	 * 
	 * @return The info panel to be displayed
	 */
	protected GenericMultiReadInfoPanel getMultiReadInfoPanel() {
		return multiReadInfoPanel;
	}

	/**
	 * Get the process scan info panel created in the subclass
	 * 
	 * @return The process scan info panel created
	 */
	protected GenericProcessScanInfoPanel getProcessScanInfoPanel() {
		return this.processScanInfoPanel;
	}

	/**
	 * Clear the tables in order to set the batch contents of the tables to 0 and
	 * clear the scan batch
	 */
	protected void clearTables() {
		// Clear the contents
		batchContentsTable.clearTable();

		if (rejectionReasonsTable != null) {
			rejectionReasonsTable.clearTable();
		}

		// For outscan pool tables we should clear all the tags scanned
		if (batchContentsTable instanceof MultiReadOutscanPoolBatchContentsTable) {
			// Only outscan pool tables discard the collected tags. Other tables keep them, and
			// only a new batch record is started.
			MultiReadScanBatchManager.getInstance().clear();
		}

		// Create the new batch to know from where we should query and start
		// incrementing
		MultiReadScanBatchManager.getInstance().createNewMultiReadScanBatchRecord();

		// Populate the tables with the new batch
		batchContentsTable.populate();
	}

	/**
	 * Triggered upon a reading event of a tag from the scanners, here we should
	 * recalculate the percentage and validations
	 */
	@Override
	public void multiReadScanPerformed(MultiReadScanEvent event) {
		try {
			// Every tag read triggers a full percentage recalculation on the event dispatch
			// thread.
			ABSUtil.executeOnEventDispatchThread(() -> doForEachScan());
		} catch (InvocationTargetException | InterruptedException e) {
			ExceptionHandlerFactory.getFactory().handle(e);
		}
	}

	private void doForEachScan() {

		multiReadInfoPanel.doForEachScan();

		// Recalculate the percentage every time a new tag is scanned
		recalculatePercentage();
	}

	/**
	 * Sets the output of the devices for the reading status, unless the antenna is
	 * already reading
	 */
	private void changeStatusToReadingAndSetOutput() {

		if (antennaStatus != AntennaStatus.READING) {
			// The output is set only on a change into READING. antennaStatus still holds the
			// previous status here, because antennaStatusChanged updates it only after calling
			// this.
			getController().setOutput(Arrays.asList(2));
		}
	}

	/**
	 * Set the new percentages value after a tag has been scanned
	 */
	private void recalculatePercentage() {
		// Get the approved and rejected tags count in order to calculate the
		// percentage
		long approvedTags = this.batchContentsTable.getNoOfApprovedItems();
		// Without a rejection table no tags are counted as rejected.
		long rejectedTags = this.rejectionReasonsTable != null ? this.rejectionReasonsTable.getNoOfRejectedItems()
				: 0;

		long scannedTagsToBeDisplay = multiReadInfoPanel.getTotalScanned();

		// Display at least the number of approved and rejected tags
		if (scannedTagsToBeDisplay < (approvedTags + rejectedTags)) {
			// The displayed total is never below approved plus rejected. For example, a scanned
			// count of 5 with 4 approved and 3 rejected is shown as 7.
			scannedTagsToBeDisplay = (approvedTags + rejectedTags);
		}

		// Create the new instance of validation percentage calculator
		ValidationPercentageCalculator calculator = new ValidationPercentageCalculator(scannedTagsToBeDisplay,
				rejectedTags, approvedTags);

		// Get the validation percentage
		int percentage = calculator.getValidationPercentage();

		// Set also the scanned tags value
		multiReadInfoPanel.setNewValueToTheScannedTagsValueLabel((int) scannedTagsToBeDisplay);

		// Set percetage value
		processScanInfoPanel.setPercentageValue(percentage);

		// Set the approved and rejected value
		processScanInfoPanel.setApprovedValue(approvedTags);
		processScanInfoPanel.setRejectedValue(rejectedTags);

		// Change the color according to the percentage
		changeColorForValidationPanel(percentage);
	}

	/**
	 * Changes the color of the percentage panel according to the corresponding
	 * value of the validation ( percentage )
	 * 
	 * @param percentage The percentage of validation to be changed in the validation
	 *                   panel
	 */
	private void changeColorForValidationPanel(int percentage) {
		// At 100 percent or more the colour depends only on whether any item was rejected: red if
		// at least one was, green if none. Anything lower is yellow.
		if (percentage >= 100) {
			// Check if we have rejected tags and set the color to red in this case
			// Get the rejectedTgs from the rejectList
			long rejectedTags = rejectionReasonsTable != null ? rejectionReasonsTable.getNoOfRejectedItems() : 0;

			if (rejectedTags > 0) {
				processScanInfoPanel.setBackgroundColor(ABSStyleProperties.NEW_RED_COLOR);
				processScanInfoPanel.setLabelsForeground(Color.WHITE);
			} else {
				processScanInfoPanel.setBackgroundColor(ABSStyleProperties.NEW_GREEN_COLOR);
				processScanInfoPanel.setLabelsForeground(Color.WHITE);
			}
		} else {
			// Set the background color to yellow if it's less than 100%
			processScanInfoPanel.setBackgroundColor(ABSStyleProperties.NEW_YELLOW_COLOR);
			processScanInfoPanel.setLabelsForeground(Color.BLACK);
		}
	}

	/**
	 * The change of the status of the antenna is sent to the info panel, the
	 * device outputs are set for the done and reading statuses and the virtual
	 * bundles are cleared when it's idle
	 */
	@Override
	public void antennaStatusChanged(AntennaStateEvent antennaStatus) {
		// CUSTOM statuses only show a message and return before the stored status is updated, so
		// the previous status stays in effect.
		if (antennaStatus.getAntennaStatus() == AntennaStatus.CUSTOM) {
			doForCustomAntennaStatus(antennaStatus);
			return;
		}

		multiReadInfoPanel.antennaStatusChanged(antennaStatus.getAntennaStatus());

		if (antennaStatus.getAntennaStatus() == AntennaStatus.DONE) {
			// setOutputForDone and changeStatusToReadingAndSetOutput compare against the stored
			// previous status, so this assignment must stay last.
			setOutputForDone();
		}

		if (antennaStatus.getAntennaStatus() == AntennaStatus.READING) {
			changeStatusToReadingAndSetOutput();
		}

		if (antennaStatus.getAntennaStatus() == AntennaStatus.IDLE) {

			// The virtual bundle display is reset to 0 on idle. updateVirtualBundles does not run
			// while idle, because doAtEachValidation returns first.
			clearVirtualBundles();

		}

		this.antennaStatus = antennaStatus.getAntennaStatus();
	}

	/**
	 * Clears the virtual bundles from the multiread info panel
	 */
	private void clearVirtualBundles() {
		multiReadInfoPanel.showVirtualBundlesValue(0);
	}

	/**
	 * Displays the custom status message of the event on the info panel
	 * 
	 * @param antennaStatus
	 */
	private void doForCustomAntennaStatus(AntennaStateEvent antennaStatus) {
		multiReadInfoPanel.displayCustomStatusMessage(antennaStatus);
	}

	/**
	 * Set the output of the devices in case they did not change since the last time
	 * it changed we shouldnt re set them
	 */
	private void setOutputForDone() {

		// The output is set only on a change into DONE, so repeated DONE events do not set it
		// again.
		if (antennaStatus != AntennaStatus.DONE) {
			getController().setOutput(Arrays.asList(3));
		}
	}

	protected void enlargeButton(JButton button) {
		button.setMaximumSize(ScanButtonsDimensionsFactory.getScanButtonsDimension().getScanButtonsDimension());
		button.setPreferredSize(ScanButtonsDimensionsFactory.getScanButtonsDimension().getScanButtonsDimension());
		button.setFont(ScanButtonsDimensionsFactory.getScanButtonsDimension().getScanButtonsFont());
	}

	/**
	 * Gets the batch contents table of this panel
	 * 
	 * @return The batch contents table
	 */
	public IMultiReadBatchContentsTable getBatchContentsTable() {
		return batchContentsTable;
	}

	/**
	 * Add an array of buttons which will be added on the south panel
	 * 
	 * @param buttons The array of buttons to be added on the south panel
	 */
	public void addAdditionalButtons(List<JButton> buttons) {
		// Buttons are added in list order and sized after they are added. The grid has a fixed
		// single row, so its column count adjusts to the number of buttons.
		buttons.forEach((b) -> {
			southPanel.add(b);
			enlargeButton(b);
		});
	}

	/**
	 * Add a panel action listener to the current list of listeners
	 * 
	 * @param listener The listener to be added
	 */
	public void addPanelActionListener(GeneralMultiReadPanelActionListener listener) {
		panelActionListeners.add(listener);
	}

	/**
	 * Removes a listener from the list of panel action listeners
	 * 
	 * @param listener
	 */
	public void removePanelActionListener(GeneralMultiReadPanelActionListener listener) {
		panelActionListeners.remove(listener);
	}

	/**
	 * Notifies all a listener when an event was created on the action listener of
	 * the panel
	 * 
	 * @param event The action event that was created
	 */
	protected void notifyPanelActionListeners(GeneralMultiReadPanelActionEvent event) {
		// Listeners are notified in the order they were added, on the caller's thread. A listener
		// must not add or remove listeners during notification, since the list is iterated
		// directly.
		this.panelActionListeners.forEach((listener) -> {
			listener.generalPanelActionPerformed(event);
		});
	}

	/**
	 * Based on the screen type we should add or add only one panel to the view, it
	 * will be a table describing the approved items or the pool batch contents
	 */
	protected abstract void initBatchContentTable();

	/**
	 * Creates a batch content details panel to be added to the panel, only if it's
	 * a screen where it's enabled
	 */
	protected abstract void initBatchContentsDetailsPanel();

	/**
	 * Creates a rejection reason table depending on the screen type
	 */
	protected abstract void initRejectionReasonTable();

	/**
	 * To Check if the current panel of screen is a sensor controlled one
	 * 
	 * @return true if it is sensor based screen otherwise return false
	 */
	protected abstract boolean isSensorControlled();

	/**
	 * To know before populating all tables if the screen should do it at all
	 * 
	 * @return whether it's enabled to populate at initialization with empty tables
	 */
	protected abstract boolean shouldPopulateTableAtInitialization();

	/**
	 * In some cases we don't need to display the virtual bundles in any case, so
	 * also we should not requery every time for the virtual number of bundles added
	 * 
	 * @return true if we want to display or false if we don't want it be displayed,
	 *         depending on the screen
	 */
	protected abstract boolean shouldDisplayVirtualBundles();

	/**
	 * Called right before any initialization so The values for paramters ( outside
	 * of the ones retrieved from the properties ) can be set by any subclass of the
	 * parent view
	 */
	protected void loadConfigurations() {
		// None by default, to be overridden by subclasses
	}

	/**
	 * Gets the panel with the details of the contents of the batch scanned
	 * 
	 * @return the batch content details panel
	 */
	public ContentDetailsPanel getBatchContentsDetailsPanel() {
		return batchContentsDetailsPanel;
	}
}
