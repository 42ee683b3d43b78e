/*
 * Runs a stack-check screen that reads tags continuously. Validation events from the reader
 * controller fill a validated list and an exceptions list. A scheduled display task copies these
 * lists into the contents and exceptions tables, the process info panel and the confirm buttons.
 * Sensor events start and stop reading, filtered by an optional debounce delay, and switch
 * conveyor outputs off. Confirms, sensor lows and each validation hand the current list to one
 * shared purge task, which runs on a single-threaded scheduler. When the auto stack-check module
 * and an external interface are configured, a thread connected to a host and port delivers
 * requests; a timed task answers them after a read timeout, and a watchdog restarts the connection
 * when messages stop arriving.
 */
package obvatia.scan.multiread.view;

import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.scan.MultiReadStackCheckStackContents;
import obvatia.bl.scan.WilgengroepInterfaceRequest;
import obvatia.bl.uhf.StackCheckProperties;
import obvatia.bl.uhf.WorkstationUHFReader;
import obvatia.comm.MultiReadScanEvent;
import obvatia.forms.scan.JStackConfirmationButton;
import obvatia.forms.scan.MultiReadStackCheckContentsTable;
import obvatia.forms.scan.MultiReadStackCheckExceptionsTable;
import obvatia.forms.scan.MultiReadStackCheckGroupedContentsTable;
import obvatia.forms.scan.ToneControllerMultiReadStackCheck;
import obvatia.forms.scan.WilgengroepInterfaceThread;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.multiread.MultiReadFixedParametersManager;
import obvatia.scan.multiread.StackCheckConveyorBeltController;
import obvatia.scan.multiread.StackCheckMultiReadTagContainer;
import obvatia.scan.multiread.configuration.ConfigurationFactory;
import obvatia.scan.multiread.devices.hf.TCPMultiReadDevice;
import obvatia.scan.multiread.events.AntennaStateEvent;
import obvatia.scan.multiread.events.MultiReadValidationEvent;
import obvatia.scan.multiread.events.SensorStateEvent;
import obvatia.scan.multiread.exceptions.ExceptionHandlerFactory;
import obvatia.scan.multiread.listeners.DeviceSensorStateListener;
import obvatia.scan.multiread.listeners.MultiReadScanAgainListener;
import obvatia.scan.multiread.tasks.PurgeStackCheckMultiReadTask;
import obvatia.scan.multiread.view.contentdetailspanels.StackCheckContentDetailsPanel;
import obvatia.scan.multiread.view.processinfopanel.ProcessScanInfoStackCheckPanel;
import obvatia.scan.multiread.view.scanbuttons.StackCheckScanButtonsPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSOptionPanel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

import org.apache.log4j.Logger;

/**
 * Extends the continuous reading panel and also listens to device sensor states and to repeated
 * scans of tags already seen.
 */
@SuppressWarnings("serial")
public class ContinuousStackCheckReadingMultiReadPanel extends ContinuousReadingMultiReadPanel
														implements DeviceSensorStateListener, MultiReadScanAgainListener {
	
	private ABSResourceBundle res = ABSResourceBundle.getBundle("MultiReadStackCheck_Res");
	
	private Logger logger = Logger.getLogger(this.getClass());
	
	private StackCheckScanButtonsPanel stackCheckScanButtonsPanel;
	
	private JStackConfirmationButton btnStackConfirmation;
	private JStackConfirmationButton btnConfirmationForConveyor;
	
	/**
	 * Chooses between two display modes. When true, one contents table accumulates items and drops
	 * those whose timestamp ages out. When false, a grouped contents table and an exceptions table
	 * are used, and each validation replaces the list. The casts in the count and list getters
	 * below depend on this same flag.
	 */
	private boolean refreshUponRemovedItems;
	
	/**
	 * Used both as the period of the display task and as part of the age window in
	 * populateContentsAndExceptionsTables.
	 */
	private int gridRefreshRateMilliseconds;
	
	/**
	 * Time of the sensor high that last started reading, passed to the purge task. It is volatile
	 * because the sensor callback writes it and other threads read it.
	 */
	private volatile long systimeHigh;

	/**
	 * Only set while a conveyor controller exists. While true, further sensor highs do not start
	 * reading again.
	 */
	private boolean sensorScanInProgress; // conveyor belt
	private boolean createBundles;
	private boolean confirmValidStacks;
	private boolean findPackYN;
	
	/**
	 * Holds the stack validity last acted on, so the accept button and buzzers change only when
	 * validity flips.
	 */
	private boolean isBtnStackConfirmationEnabled;
	
	private boolean hasAutoStackCheckInterface;
	private boolean hasWilgengroepInterface;
	private boolean hasJensenInterface;


	private StackCheckConveyorBeltController conveyorBeltController; // conveyor belt
	
	/**
	 * True from the sensor high that started reading until the next sensor low. While true, the
	 * conveyor confirm button is not enabled.
	 */
	private boolean antennaAlreadyStarted; 
	/**
	 * Guards the single watcher loop started from sensorFlickered; shutdown clears it so the loop
	 * ends.
	 */
	private boolean executorStarted; 
	private boolean forceEvent; // set when the last sensor event is re-sent after the flicker delay
	/**
	 * Debounce state: a waiting flag is set while a thread sleeps through the delay for that edge,
	 * and the matching flickered flag records that the opposite edge arrived during the wait.
	 */
	private boolean isWaitingLow; 
	private boolean flickeredLow; 
	private boolean isWaitingHigh; 
	private boolean flickeredHigh;

	/**
	 * In accumulating mode this grows with each validation; in grouped mode it holds only the
	 * latest event's items. clearScreen swaps in a new list, and readers such as the display task
	 * work on a copy.
	 */
	private List<MultiReadStackCheckStackContents> validatedList = new ArrayList<MultiReadStackCheckStackContents>();
	/**
	 * Replaced on every validation event; a null exception list from the event becomes an empty
	 * list.
	 */
	private List<MultiReadStackCheckStackContents> exceptionsList = new ArrayList<MultiReadStackCheckStackContents>();

	/**
	 * Debounce delay in milliseconds; zero or less turns sensorFlickered off entirely.
	 */
	private int delayForInputSensor;
	/**
	 * The last sensor event received, and below it the last one accepted by the debounce. Both
	 * start as low events.
	 */
	private SensorStateEvent lastEvent;
	private SensorStateEvent lastEventOk;
	
	private StackCheckProperties stackCheckProperties;
	
	private ScheduledExecutorService service; // runs the purge task and starts/stops the reader
	private ScheduledExecutorService displayService; // handles the displayed items
	private ScheduledExecutorService sendWMessageExecutorService; // used only in case of timeouts to the WILGENGROEP interface
	private ScheduledExecutorService wilgenGroepReconnectExecutorService;
	private ExecutorService wilgenInterfaceService;
	private PurgeStackCheckMultiReadTask purgeTask;
	private WilgengroepInterfaceThread wilgenInterfaceThread;
	
	private ExecutorService sensorFlickerExecutor;
	private WilgengroepInterfaceRequest wilgengroepInterfaceRequest;
	
	private String wilgengroepHost;
	private int wilgengroepPort;
	private int conveyorIdentifier;
	/**
	 * Time of the last message recorded through setWigengroepLastMessageTime. Zero means no
	 * message yet, which keeps the watchdog from reconnecting.
	 */
	private long wigengroepLastMessageTime;
	private int readTagsTimeoutForWInterface;
	/**
	 * The first flag arms the timeout reply. The second records that the timeout reply went out,
	 * so a later normal reply is not sent as well.
	 */
	private boolean sendMessageTimeoutForWInterface;
	private boolean messageTimeoutSentToWInterface;
	
	private boolean pedFunctionality;
	
	private int currentStackCheckMode;
	private int prevStackCheckMode;
	private int prevStackCheckNumberValue;
	/**
	 * Read straight from configuration when the field is initialised, not in loadConfigurations.
	 */
	private boolean autoReleaseNoButton = ConfigurationFactory.getConfigurationManager().getStackCheckProperties().isAutoReleaseNoButton();
	
	/**
	 * The buttons panel must exist before the display task starts, because updateDisplay and
	 * getExpectedNumberOfTags use it. The executors are started last.
	 */
	public ContinuousStackCheckReadingMultiReadPanel(int screenType) {
		super(screenType);
		initStackCheckScanButtonsPanel();
		initStackCheckApproveButtonPanel();
		startTaskExecutors();
	}

	private void startTaskExecutors() {
		lastEvent = new SensorStateEvent(0, false, 0, -1, false, -1);
		lastEventOk = new SensorStateEvent(0, false, 0, -1, false, -1);
		service = Executors.newSingleThreadScheduledExecutor();
		sensorFlickerExecutor = Executors.newSingleThreadExecutor();
		displayService = Executors.newSingleThreadScheduledExecutor();
		purgeTask = new PurgeStackCheckMultiReadTask();
		// The purge task runs every second on the same single thread that executes the start and
		// stop reading calls, so a purge run and a reader command never overlap.
		service.scheduleAtFixedRate(purgeTask, 0, 1000, TimeUnit.MILLISECONDS);
		// ScheduledExecutorService rejects a period of zero or less, so the configured refresh
		// rate must already be loaded and positive at this point.
		displayService.scheduleAtFixedRate(() -> updateDisplay(), 0, gridRefreshRateMilliseconds, TimeUnit.MILLISECONDS);
		
		// Starts the interface only when both hasAutoStackCheckInterface and
		// hasWilgengroepInterface were set during configuration loading.
		startWilgenOrJensenIfPresent();
	}
	
	@Override
	protected void loadConfigurations() {
		stackCheckProperties = ConfigurationFactory.getConfigurationManager().getStackCheckProperties();
		refreshUponRemovedItems = stackCheckProperties.isRefreshUponRemovedItems();
		gridRefreshRateMilliseconds = stackCheckProperties.getGridRefreshRateMilliseconds();
		createBundles = stackCheckProperties.isCreateBundles();
		confirmValidStacks = stackCheckProperties.isConfirmValidStacks();
		findPackYN = stackCheckProperties.isFindPackYN();
		
		loadWilgenOrJensenConfig();
		
		calculateIfItIsPedFunctionality();
		
		// If the module lookup throws, the error is handled and the flag stays false, so the
		// interface executors are not started.
		try {
			hasAutoStackCheckInterface = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "AUTOSTACKCHECKINTERFACE");
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
		
		delayForInputSensor = stackCheckProperties.getDelayForInputSensor();
	}

	/**
	 * When the Jensen flag is set, it forces hasWilgengroepInterface to true and replaces host,
	 * port and read timeout with the Jensen values, so the rest of the class works with one set of
	 * fields. The conveyor identifier comes from the Jensen setting in both cases.
	 */
	private void loadWilgenOrJensenConfig() {
		hasWilgengroepInterface = stackCheckProperties.isWilgengroepInterface();
		hasJensenInterface = stackCheckProperties.isJensenInterface();
		
		wilgengroepHost = stackCheckProperties.getWilgengroepHost();
		wilgengroepPort = stackCheckProperties.getWilgengroepPort();
		conveyorIdentifier = stackCheckProperties.getJensenConveyorIdentifier();
		readTagsTimeoutForWInterface = stackCheckProperties.getWilgengroepReadTagsTimeout();
		if(hasJensenInterface) {
			hasWilgengroepInterface = true;
			wilgengroepHost = stackCheckProperties.getJensenHost();
			wilgengroepPort = stackCheckProperties.getJensenPort();
			readTagsTimeoutForWInterface = stackCheckProperties.getJensenReadTagsTimeout();
			conveyorIdentifier = stackCheckProperties.getJensenConveyorIdentifier();
		}
	}
	
	/**
	 * A conveyor belt is assumed when any of the four output triggers is positive; for example,
	 * triggers 0, 2, 0, 0 give true.
	 */
	private boolean shouldUseConveyorBelt() {
		int outputATrigger = stackCheckProperties.getOutputATrigger();
		int outputBTrigger = stackCheckProperties.getOutputBTrigger();
		int outputCTrigger = stackCheckProperties.getOutputCTrigger();
		int outputDTrigger = stackCheckProperties.getOutputDTrigger();
		
		return outputATrigger > 0 || outputBTrigger > 0 || outputCTrigger > 0 || outputDTrigger > 0;
	}

	/**
	 * After the base setup, this registers for scan-again events and adds a TCP device when the
	 * workstation is set up for it. It then attaches this panel as sensor listener to every
	 * device, switches output 3 off, and creates the conveyor controller if outputs are
	 * configured.
	 */
	@Override
	public void initializeMultiReadController(int screen, boolean startReading) { 
		super.initializeMultiReadController(screen, startReading);
		//register this panel for scan-again events
		getController().getContainer().addMultiReadScanAgainListener(this);
		Workstation ws = ABSSettings.getWorkstationSettings();
		// Needs a positive port, a non-blank IP address and socket protocol 7. The device is added
		// before the next step attaches sensor listeners to all devices.
		if (ws.getPortNumber() > 0 && ws.getIPAddress() != null && ws.getIPAddress().trim().length() > 0 && ws.getSocketProtocol() == 7) {
			// WILGENGROEP DEVICE
			getController().addDevices(new TCPMultiReadDevice());
		}

		getController().addDeviceSensorStateListenersToAllDevices(this);
		//switch off output 3
		getController().setOutput(Arrays.asList(3), false);
		if (shouldUseConveyorBelt()) {
			conveyorBeltController = new StackCheckConveyorBeltController(this);
		}
	}
	
	//adds either the contents table or, depending on configuration, a split pane with
	//the grouped contents table and the exceptions table
	@Override
	protected void initBatchContentTable() {
		
		// The table types created here are the ones the casts in getNoOfItemsFromTables,
		// getNoOfItemsInMainPanel and getValidatedListFromTable expect.
		if (refreshUponRemovedItems) {
			batchContentsTable = new MultiReadStackCheckContentsTable();
			centerPanel.add((JPanel) batchContentsTable, BorderLayout.CENTER);
		} else {
			batchContentsTable = new MultiReadStackCheckGroupedContentsTable();
			rejectionReasonsTable = new MultiReadStackCheckExceptionsTable();
			centerPanel.add(createSplitPaneForCenterContent(), BorderLayout.CENTER);
		}
	}
	
	/**
	 * Stops the interface thread first, then the display task. Clearing executorStarted ends the
	 * watcher loop, and shutdownNow interrupts it if it is sleeping. The purge and reader service
	 * stops last.
	 */
	@Override
	public void shutdown() {
		super.shutdown();
		stopWilgenGroepInterfaceThread(); 
		displayService.shutdown();
		executorStarted = false;
		sensorFlickerExecutor.shutdownNow();
		serviceShutDown();
	}
	
	/**
	 * Waits at most 50 ms for queued tasks to finish; if interrupted while waiting, it forces the
	 * executor to stop.
	 */
	public void serviceShutDown() {
		if (service != null) {
			service.shutdown();
			try {
				service.awaitTermination(50, TimeUnit.MILLISECONDS);
			} catch (InterruptedException e) {
				service.shutdownNow();
			}
		}
	}
	
	@Override
	// the rejection reason is going to be initialized in initBatchContentTable() from the split pane otherwise it is null
	// and this method was triggered from super()
	protected void initRejectionReasonTable() { 
	}
	
	/**
	 * The button selected on this panel supplies the expected tag count, except in stack mode 2.
	 */
	private void initStackCheckScanButtonsPanel() {
		stackCheckScanButtonsPanel = new StackCheckScanButtonsPanel();
		centerPanel.add(stackCheckScanButtonsPanel, BorderLayout.SOUTH);
	}
	
	private void initStackCheckApproveButtonPanel() {
		// The two confirm buttons never both appear. The conveyor button needs a conveyor and PED.
		// The accept button needs the module, bundle creation and confirmation, and not the
		// conveyor-and-PED case. Both can be absent, hence the null checks elsewhere.
		boolean isAccesptButtonForConveyorBeltVisible = shouldUseConveyorBelt() && isPEDfunctionality();
		
		if (hasModuleUHFCOMPLETEBUNDLEOUTSCAN && stackCheckProperties.isCreateBundles() && stackCheckProperties.isConfirmValidStacks() && !isAccesptButtonForConveyorBeltVisible) {
			btnStackConfirmation = new JStackConfirmationButton(res.getString("btnAccept"));
			btnStackConfirmation.setFont(new Font("Arial", Font.BOLD, 33));
			btnStackConfirmation.setEnabled(false);
			btnStackConfirmation.setPreferredSize(new Dimension(330,85));
			btnStackConfirmation.addActionListener(ev -> confirmStackAction());
		
			eastPanel.add(btnStackConfirmation,BorderLayout.SOUTH);
		}

		if (isAccesptButtonForConveyorBeltVisible) {
			btnConfirmationForConveyor = new JStackConfirmationButton(res.getString("btnConfirm"));
			btnConfirmationForConveyor.setFont(new Font("Arial", Font.BOLD, 33));
			btnConfirmationForConveyor.setEnabled(false);
			btnConfirmationForConveyor.setPreferredSize(new Dimension(330,85));
			btnConfirmationForConveyor.addActionListener(ev -> confirmStackForConveyorAction());

			eastPanel.add(btnConfirmationForConveyor,BorderLayout.SOUTH);
		}
	}


	/**
	 * The purge task receives the table contents before clearScreen empties the screen, and
	 * stopReading is queued on the purge service. The second updatePurgeTask call passes the table
	 * list as it stands after clearing, and because it passes false it sets the purge task's
	 * confirm flag to false.
	 */
	private void confirmStackForConveyorAction() { // conveyor belt
		updatePurgeTask(getValidatedListFromTable(), false);
		purgeTask.setConfirmStackCheck(true);
		service.execute(() -> getController().stopReading());
		clearScreen();
		updatePurgeTask(getValidatedListFromTable(), false);
		
		enableConfirmationForConveyorBtn(false);
		// The controller is present here because this button is only created when
		// shouldUseConveyorBelt holds.
		conveyorBeltController.closeAllOpenValves();
		purgeTask.setValvesAreAlreadyOpened(false);
		refreshCurrentStackCheckModeAndValueWhenPrevNo();
		//here we decide between push button and sensor confirmation
		if(!isSensorControlled()) {
			// In push-button mode nothing else restarts reading after a confirm, so it is queued
			// here.
			service.execute(() -> getController().startReading());
		}
	}
	
	/**
	 * Places the split divider at 40 % of the screen height; for example, a 1080-pixel screen
	 * gives Math.round(432.0) = 432.
	 */
	private int calculateDividerLocation() {
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

        double height = screenSize.getHeight();

        return (int) Math.round(0.4 * height);
	}
	
	private JSplitPane createSplitPaneForCenterContent() {
		// The casts rely on the grouped and exceptions tables created in the non-refresh branch of
		// initBatchContentTable.
		JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, (JPanel) batchContentsTable, (JPanel) rejectionReasonsTable);
		splitPane.setOneTouchExpandable(true);
		splitPane.setDividerLocation(calculateDividerLocation());
		splitPane.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.DARK_GRAY)); 
		return splitPane;
	}
	
	/**
	 * Runs on the display thread. Because && binds tighter than ||, a pending interface request
	 * alone forces a refresh. Otherwise the tables refresh when the conveyor confirm button is
	 * absent or disabled and either the mode is not accumulating, confirmation is off, or the
	 * purge task reports the batch deleted. For example, with accumulating mode, confirmation on,
	 * batch not deleted and no request, the tables stay frozen.
	 */
	private void updateDisplay() {
		if ((!refreshUponRemovedItems || !confirmValidStacks || (confirmValidStacks && purgeTask.isBatchDeleted())) && (btnConfirmationForConveyor == null || !btnConfirmationForConveyor.isEnabled()) || wilgengroepInterfaceRequest != null) { 
			List<MultiReadStackCheckStackContents> validatedListFormTable = populateContentsAndExceptionsTables();
			updateProcessScanInfoPanel(validatedListFormTable);
			if (btnStackConfirmation != null) {
				enableDisableStackConfirmationButton();
			}
			updateUI();
		}

		// conveyor belt
		if (isManualErrorStackConformation() && !purgeTask.isConfirmStackCheck() && btnConfirmationForConveyor != null && getValidatedListFromTable().size() > 0 && !antennaAlreadyStarted) {
			enableConfirmationForConveyorBtn(true);
			updateUI();
		} 
		
		//here we decide between push button and sensor confirmation
		if(!isSensorControlled()) {
			// In push-button mode the stack-size buttons are usable only while both tables are
			// empty.
			stackCheckScanButtonsPanel.enableAllStackSizeButtons((getNoOfItemsFromTables() == 0));
			updateUI();
		}
	}
	
	// conveyor belt
	public void enableConfirmationForConveyorBtn(boolean enable)  {
		stackCheckScanButtonsPanel.enableAllStackSizeButtons(!enable);
		btnConfirmationForConveyor.setEnabled(enable);
	}
	
	/**
	 * In grouped mode the result is the row count of the contents table plus the exceptions table.
	 */
	public int getNoOfItemsFromTables() {
		if (refreshUponRemovedItems) return ((MultiReadStackCheckContentsTable) batchContentsTable).getTableModel().getDataArray().size();
		else return (((MultiReadStackCheckGroupedContentsTable) batchContentsTable).getTableModel().getDataArray().size() + 
				((MultiReadStackCheckExceptionsTable) rejectionReasonsTable).getTableModel().getDataArray().size());
	}
	
	// conveyor belt
	public boolean isManualErrorStackConformation() {
		return (purgeTask.isStackSizeNotCorrect() || purgeTask.isHasRejectedReason());
	}

	/**
	 * In accumulating mode the new items are appended to the field. In grouped mode
	 * getUpdatedValidatedList clears the field first, so it ends up holding this event's items
	 * only. Passing false to updatePurgeTask also clears any pending confirmation.
	 */
	@Override
	protected void doAfterEachValidation(MultiReadValidationEvent event, Collection batchContentList, Collection rejectList) {
				
		List<MultiReadStackCheckStackContents> validatedList = event.getAllValidated();
		List<MultiReadStackCheckStackContents> updatedValidatedList = getUpdatedValidatedList(validatedList);

		this.validatedList.addAll(updatedValidatedList);
		// The cast assumes the event hands out its exceptions as an ArrayList.
		List<MultiReadStackCheckStackContents> exceptionsList = event.getAllExceptions() != null ? (ArrayList<MultiReadStackCheckStackContents>)event.getAllExceptions() : new ArrayList<MultiReadStackCheckStackContents>();
		this.exceptionsList = exceptionsList;
		
		// In grouped mode the scanned label shows the info panel's running total; in accumulating
		// mode updateProcessScanInfoPanel sets it to the row count instead.
		if (!refreshUponRemovedItems)
			getMultiReadInfoPanel().setNewValueToTheScannedTagsValueLabel(getMultiReadInfoPanel().getTotalScanned());
            
		//once this has been updated we can call the purge task
		updatePurgeTask(this.validatedList, false);
	}
	
	/**
	 * A repeated scan refreshes timestamps so the item stays inside the display window. It passes
	 * true so a confirmation already in progress is kept.
	 */
	@Override
	public void multiReadScanPerformedAgain(MultiReadScanEvent event) {
		updateTimestampOfValidated(event.getBarcode());
		updatePurgeTask(validatedList, true);
	}

	/**
	 * In accumulating mode only entries whose ID code matches, ignoring case, are refreshed. In
	 * grouped mode every entry is refreshed, since the list is one stack.
	 */
	private void updateTimestampOfValidated(String IDCode) {
		for (MultiReadStackCheckStackContents item : validatedList) {
            if (refreshUponRemovedItems) {
            	if (item.getIDCode().equalsIgnoreCase(IDCode)) {
            		item.setTimestamp(System.currentTimeMillis());
				}
            } else {
            	item.setTimestamp(System.currentTimeMillis());
            }
		}
	}
	
	/**
	 * The condition (a || b) && (c || d) reduces to isBtnStackConfirmationEnabled != isStackValid,
	 * so the outputs change only on a transition. For example, previously invalid and now valid
	 * with missing quantity 0 and findPackYN false: the button is enabled and the OK buzzer turns
	 * on.
	 */
	private void enableDisableStackConfirmationButton() {
		if (hasModuleUHFCOMPLETEBUNDLEOUTSCAN && createBundles && confirmValidStacks && !isPEDfunctionality()) {
			boolean isStackValid = ((ProcessScanInfoStackCheckPanel) processScanInfoPanel).isStackValid() && getNoOfItemsInMainPanel() > 0;
			
			if((!isBtnStackConfirmationEnabled || !isStackValid) && (isBtnStackConfirmationEnabled || isStackValid)){
				btnStackConfirmation.setEnabled(isStackValid && !findPackYN);
				enableSoundError(false);
				enableSoundOK(isStackValid && !findPackYN && ((ProcessScanInfoStackCheckPanel) processScanInfoPanel).getMissingQuantity() <= 0);
				isBtnStackConfirmationEnabled = isStackValid;
			}
			
		}
	}
	
	
	/**
	 * Each call re-hands the shared purge task its whole context: the list, the expected count,
	 * the sensor time, this panel, the conveyor controller and the current interface request.
	 * Unless called from a scan-again, it also clears the confirm flag.
	 */
	private void updatePurgeTask(List<MultiReadStackCheckStackContents> validatedList, boolean isCalledFromScanAgain) {
		purgeTask.setValidatedList(validatedList);
		purgeTask.setExpectedNumberOfTags(getExpectedNumberOfTags(validatedList));
		purgeTask.setSysTimeFromSensor(systimeHigh);
		purgeTask.setStackCheckMultiReadPanel(this);
		
		
		if (!isCalledFromScanAgain) {
			purgeTask.setConfirmStackCheck(false);
		}
		
		purgeTask.setConveyorBeltController(conveyorBeltController);
		purgeTask.setWilgengroepMessageRequest(wilgengroepInterfaceRequest);
	}
	
	/**
	 * The confirm flag is set after updatePurgeTask, because that call resets it to false.
	 */
	private void confirmStackAction() {
		disableStackConfirmationButton();
		
		updatePurgeTask(getValidatedListFromTable(), false);
		purgeTask.setConfirmStackCheck(true);
	    refreshCurrentStackCheckModeAndValueWhenPrevNo();
	}

	public void disableStackConfirmationButton(){
		if(btnStackConfirmation != null) btnStackConfirmation.setEnabled(false);

		enableSoundError(false);
		enableSoundOK(false);
	}
	
	/**
	 * Works on a copy without nulls, because validatedList is appended to and replaced by other
	 * callbacks. Accumulating mode keeps items inside the age window and hides an exception entry
	 * when its ID appears more than once; for example, ID A stored once valid and once with
	 * exception 5 shows only the valid row. Grouped mode keeps items with a positive product ID
	 * and gives the exceptions table a copy.
	 */
	private ArrayList<MultiReadStackCheckStackContents> populateContentsAndExceptionsTables() {
		ArrayList<MultiReadStackCheckStackContents> tableList = new ArrayList<MultiReadStackCheckStackContents>();
		long sysdate = System.currentTimeMillis();
		List<MultiReadStackCheckStackContents> currentItems = new ArrayList<MultiReadStackCheckStackContents>(validatedList);
		currentItems.removeIf(i -> i == null);
		
		for (MultiReadStackCheckStackContents item : currentItems) {
			if (refreshUponRemovedItems) {
				// Window example: with a refresh rate of 500 ms at time 10000, only items stamped
				// after 8500 are shown.
				if(item.getTimestamp() > (sysdate - gridRefreshRateMilliseconds - 1000)) {
					int no = 0;
					for (MultiReadStackCheckStackContents x : currentItems) {
						if(x.getIDCode().equals(item.getIDCode())) {
							no ++;
						}
					}
					if(!(no > 1 && item.getMultiReadExceptionID() > 0)) {
						tableList.add(item); //when the validation of the same element has produced both exception and valid, hide the exception
					}
				}
				
			} else {
				if (item.getProductID() > 0) tableList.add(item);
			}
		}
		if (refreshUponRemovedItems) {
			((MultiReadStackCheckContentsTable) batchContentsTable).getTableModel().setDataArray(tableList);
		} else {
			((MultiReadStackCheckGroupedContentsTable) batchContentsTable).getTableModel().setDataArray(tableList);
			((MultiReadStackCheckExceptionsTable) rejectionReasonsTable).getTableModel().setDataArray(new ArrayList<MultiReadStackCheckStackContents>(exceptionsList));
		}
		
		return tableList;
	}
	
	/**
	 * Stamps each kept item with the current time and returns them; null or empty input returns an
	 * empty list and changes nothing else. Accumulating mode skips items already collected,
	 * compared with equals. The pack label takes its values from the last item kept.
	 */
	private ArrayList<MultiReadStackCheckStackContents> getUpdatedValidatedList(List<MultiReadStackCheckStackContents> validatedList) {
		ArrayList<MultiReadStackCheckStackContents> updatedValidatedList = new ArrayList<MultiReadStackCheckStackContents>();
		
		if (validatedList != null && validatedList.size() > 0) {
			boolean pack = false;
			String stackPackDescription = "";
			boolean identified = false;
			int stackQty = 0;
			
			// Clearing here, before the caller's addAll, is what leaves the field holding only
			// this event's items in grouped mode.
			if (!refreshUponRemovedItems) this.validatedList.clear();
			
			for (MultiReadStackCheckStackContents item : validatedList) {
				if((refreshUponRemovedItems && !updatedValidatedList.contains(item)) || !refreshUponRemovedItems) {
					item.setTimestamp(System.currentTimeMillis());
					updatedValidatedList.add(item);
					
					pack = item.isPack();
					stackPackDescription = item.getPackStackDescription();
					identified = item.isProductIdentified();
					stackQty = item.getStackSize();
				}
				
				// After each incoming item, every collected item takes that item's stack size and
				// pack flag, so all entries end with the last item's values. Only entries equal to
				// it also take its other-products quantity.
				if(refreshUponRemovedItems){
					updatedValidatedList.forEach(e -> {
						e.setStackSize(item.getStackSize());
						e.setPack(item.isPack());

						if(e.equals(item)){
							e.setOtherProductsQuantity(item.getOtherProductsQuantity());
						}
					});
				}
			}
			((StackCheckContentDetailsPanel)(Object)batchContentsDetailsPanel).setPackStackLabel(pack, stackPackDescription, identified, stackQty);
		}
		
		return updatedValidatedList;
	}
	
	/**
	 * The validated count adds exceptions with no product ID, which have no row on screen; for
	 * example, 8 rows plus 2 such exceptions gives 10.
	 */
	private void updateProcessScanInfoPanel(List<MultiReadStackCheckStackContents> validatedList) {
		ProcessScanInfoStackCheckPanel panel = (ProcessScanInfoStackCheckPanel) processScanInfoPanel;
		
		int count = (int) exceptionsList.stream().filter(i -> i.getProductID() <= 0).count(); // for invalid and other filters that are not on the screen
		panel.setValidatedValue(getNoOfItemsInMainPanel() + count);
		
		panel.setExpectedNumberOfTags(getExpectedNumberOfTags(validatedList));
		panel.setNoOfItemsInMainPanel(getNoOfItemsInMainPanel());
		panel.setExceptionsList(exceptionsList);
		panel.setValidatedList(validatedList);
		panel.refreshLabels();
		
		if (refreshUponRemovedItems) getMultiReadInfoPanel().setNewValueToTheScannedTagsValueLabel(getNoOfItemsInMainPanel());
	}
	
	public int getNoOfItemsInMainPanel() {
		if (refreshUponRemovedItems) return ((MultiReadStackCheckContentsTable) batchContentsTable).getNoOfItemsInMainTable();
		else return ((MultiReadStackCheckGroupedContentsTable) batchContentsTable).getNoOfItemsInMainTable();
	}
	
	/**
	 * The counter update runs on the Swing event thread. Interruption or an exception thrown there
	 * goes to the exception handler factory instead of propagating to the device.
	 */
	@Override
	public void multiReadScanPerformed(MultiReadScanEvent event) {
		try {
			ABSUtil.executeOnEventDispatchThread(() -> doForEachScan());
		} catch (InvocationTargetException | InterruptedException e) {
		    ExceptionHandlerFactory.getFactory().handle(e);
		}
	}
	
	private void doForEachScan() {
		getMultiReadInfoPanel().doForEachScan();
		if (!refreshUponRemovedItems) getMultiReadInfoPanel().setNewValueToTheScannedTagsValueLabel(getMultiReadInfoPanel().getTotalScanned());
	}
	
	/**
	 * In stack mode 2 with a non-empty list, the first item's stack size is used; otherwise the
	 * selected button's count. For example, mode 2 with a first item of stack size 12 gives 12.
	 * The "stackmode" parameter must be present, since unboxing a null Integer throws.
	 */
	private int getExpectedNumberOfTags(List<MultiReadStackCheckStackContents> tableList) {
		
		int currentStackCheckMode = (Integer) MultiReadFixedParametersManager.getInstance().getParams().get("stackmode");
		int expectedNumberOfTags = 0;
		
		if (currentStackCheckMode == 2 && tableList != null && tableList.size() > 0) {
			expectedNumberOfTags = tableList.get(0).getStackSize();
		} else {
				expectedNumberOfTags = stackCheckScanButtonsPanel.getExpectedNumberOfTags();
		}

		return expectedNumberOfTags;
	}

	/**
	 * Events from the reader are dropped while the purge task waits for a manual error
	 * confirmation and the button is enabled, or when the debounce rejects them. Port mapping
	 * applies only when the start/stop sensor value is 2. Configuration 1 starts on port 1 and
	 * stops on port 2, configuration 2 is the reverse, and configuration 3 uses port 1 for both.
	 * Other sources act on port 1 only.
	 */
	@Override
	public void sensorStateChanged(SensorStateEvent event) {

		int port = event.getPortBasedOnConfiguration();
		
		logger.debug("Trigger input on port " + event.getPortBasedOnConfiguration() + ": " + event.isHigh());

		if (event.isFromRFIDdevice()) { // from reader
			
			// PED needs a positive output trigger, which also makes shouldUseConveyorBelt true, so
			// the conveyor button exists whenever this flag can be true.
			boolean ignoreSensorInputWhileWaitingForManualErrorStackConfirmation = isPEDfunctionality() && purgeTask.isValvesAreAlreadyOpened() && isManualErrorStackConformation();
			
			if ((ignoreSensorInputWhileWaitingForManualErrorStackConfirmation && btnConfirmationForConveyor.isEnabled()) 
					|| sensorFlickered(port, event)) {

				logger.debug("Sensor on port " + port + " flickered.");
				return;
			} 
			// sensor returns 2 if the sensor type is configured to be used for this functionality
			if (event.getStartStopSensor() == 2) {
				if ((event.getSensorConfiguration() == 1 && port == 1) ||
					(event.getSensorConfiguration() == 2 && port == 2) ||
					(event.getSensorConfiguration() == 3 && port == 1)) {

					// Each handler checks the level itself, so calling both for the same port acts
					// only on the matching edge.
					processIfEventIsHigh(event);
				} 
				
				if ((event.getSensorConfiguration() == 1 && port == 2) ||
					(event.getSensorConfiguration() == 2 && port == 1) ||
					(event.getSensorConfiguration() == 3 && port == 1)) {

					processIfEventIsLow(event);

				}
			}
		} else {
			if (port == 1) {
				processIfEventIsHigh(event);
				processIfEventIsLow(event);
			}
		}
		// Reached only by events that were not dropped above; acts only on the configured confirm
		// port going high.
		confirmValidStacks(event, port);
	}
		
	/**
	 * Watcher loop on the flicker executor, polling every 100 ms. When the last event received is
	 * older than the delay and its level differs from the last accepted one, it is re-sent to
	 * every device's listeners with forceEvent set, so the debounce accepts it without waiting
	 * again. This recovers an edge that was dropped because the opposite edge arrived during its
	 * wait and no later event followed.
	 */
	private void notifyIfSomethingChangedBetweenEvents() {
		while (executorStarted) {
			long timeElapsedFromLastEvent = System.currentTimeMillis() - lastEvent.getTime();
			try {
				if (timeElapsedFromLastEvent > delayForInputSensor) {
					if (lastEvent.isHigh() ^ lastEventOk.isHigh()) {
						forceEvent = true;
						getController().getDevices().forEach(d -> d.notifySensorStateListeners(lastEvent));
					}
				}
				Thread.sleep(100L);
			} catch (InterruptedException ex) {
				ex.printStackTrace();
				return;
			}
		}
	}
	
	// delay for flickering sensors
	private boolean sensorFlickered(int port, SensorStateEvent event) {

		// The purge flags and the PED screen clear follow the raw event before any debounce
		// decision, and the watcher is started once. The calling thread then sleeps for the delay;
		// returning true drops the event. Example with a 200 ms delay: a low at t=0 sleeps until
		// 200, a high at 80 marks the low as flickered and is dropped, and at 200 the low is
		// dropped as well.
		if (delayForInputSensor > 0) {
			purgeTask.setSensorLow(!event.isHigh()); 
			purgeTask.setValvesAreAlreadyOpened(event.isHigh()); 
			if(isPEDfunctionality() && event.isHigh()) {
				clearScreen();
				purgeTask.setValidatedList(null);
			}
			
			if (!executorStarted) {
				executorStarted = true;
				sensorFlickerExecutor.execute(() -> notifyIfSomethingChangedBetweenEvents());
			}
			
			// Stored before the checks, so the watcher always compares the newest event, accepted
			// or not.
			lastEvent = event;
			if (!forceEvent) {
				
				if (isWaitingLow && event.isHigh()) {
					flickeredLow = true;
					return true;
				}
				
				if (isWaitingHigh && event.isHigh() == false) {
					flickeredHigh = true;
					return true;
				}
				
				// A second event of the same level that arrives while one is already waiting is
				// dropped right away.
				if (event.isHigh() == false) {
					
					try {
						if (isWaitingLow)
							return true;
							
						isWaitingLow = true;
						Thread.sleep(delayForInputSensor);
						isWaitingLow = false;
						if (flickeredLow) {
							flickeredLow = false;
							return true;
						}
						
					} catch (InterruptedException ex) {
					}
				} else {
					// On a rising edge the conveyor outputs are switched off before the wait, not
					// after it.
					switchOffAllOutputs();//conv belt safety feature - for flickering
					try {
						
						if (isWaitingHigh)
							return true;
							
						isWaitingHigh = true;
						Thread.sleep(delayForInputSensor);
						isWaitingHigh = false;
						
						if (flickeredHigh) {
							flickeredHigh = false;
							return true;
						}
						
					} catch (InterruptedException ex) {

					}
				}
			}
			// Reached by forced events and by events that survived their wait; only these become
			// the accepted reference.
			forceEvent = false;
			lastEventOk = event;
		}
		
		return false;
	}

	/**
	 * Ends a sensor scan: queues stopReading, clears the scan flags, marks the sensor low and
	 * re-enables the stack-size buttons.
	 */
	private void processIfEventIsLow(SensorStateEvent event) {
		if (event.isHigh() == false) {
			purgeTask.setValvesAreAlreadyOpened(false); 
			service.execute(() -> getController().stopReading());
			
			if(conveyorBeltController != null) {
				setSensorScanInProgress(false);
			}
			
			antennaAlreadyStarted = false;
			purgeTask.setSensorLow(true); 
			// Queued after stopReading on the single-threaded service, so this extra purge run
			// happens after reading has stopped.
			service.execute(purgeTask);
			stackCheckScanButtonsPanel.enableAllStackSizeButtons(true);
		}
	}

	/**
	 * Starts reading at most once per high and low cycle; antennaAlreadyStarted and
	 * sensorScanInProgress block repeats. The high time is stored so the next updatePurgeTask
	 * passes it on.
	 */
	private void processIfEventIsHigh(SensorStateEvent event) {
		if (event.isHigh()) {
			stackCheckScanButtonsPanel.enableAllStackSizeButtons(false);
			if(isPEDfunctionality()) {
				clearScreen();
				purgeTask.setValidatedList(null);
			}
			switchOffAllOutputs();

			if (!antennaAlreadyStarted && !sensorScanInProgress) { // conveyor belt
				clearScreen();
				
				service.execute(() -> getController().startReading());
				if(conveyorBeltController != null) {
					setSensorScanInProgress(true);
				}
				systimeHigh = System.currentTimeMillis();
				antennaAlreadyStarted = true;
			}
			purgeTask.setSensorLow(false);
		}
	}

	// conveyor belt
	private void switchOffAllOutputs(){
		// Switches all four conveyor outputs off and clears the valve flag; without a controller
		// nothing happens.
		if(conveyorBeltController != null){
			conveyorBeltController.triggerOutput(1, false, System.currentTimeMillis(), System.currentTimeMillis(), false);
			conveyorBeltController.triggerOutput(2, false, System.currentTimeMillis(), System.currentTimeMillis(), false);
			conveyorBeltController.triggerOutput(3, false, System.currentTimeMillis(), System.currentTimeMillis(), false);
			conveyorBeltController.triggerOutput(4, false, System.currentTimeMillis(), System.currentTimeMillis(), false);

			purgeTask.setValvesAreAlreadyOpened(false);
		}
	}
	
	
	// Stack Confirmation
	private void confirmValidStacks(SensorStateEvent event, int port) {
		
		// btnStackConfirmation exists here, because the module, bundle, confirmation and non-PED
		// conditions checked above are enough for initStackCheckApproveButtonPanel to create it.
		// An invalid stack sounds the error and shows a modal dialog that blocks this sensor
		// callback until it is closed. The OK sound then follows whether confirmation was
		// accepted.
		if (confirmValidStacks && hasModuleUHFCOMPLETEBUNDLEOUTSCAN && stackCheckProperties.isCreateBundles() && stackCheckProperties.getInputConfirmPortNumber() == port && event.isHigh() 
				&& getNoOfItemsInMainPanel() > 0 && !isPEDfunctionality()) {
			
			if (btnStackConfirmation.isEnabled()) confirmStackAction();
			else {
				enableSoundError(true);
				JABSOptionPanel.showMessageDialogModal(null, null, res.getString("msgStackNotValid"), res.getString("Error"),
						0);
				enableSoundError(false);
			}
			
			enableSoundOK(purgeTask.isConfirmStackCheck());
		}
	}
	
	// enable sound OK
	public void enableSoundOK(boolean enable)  {
		// A buzzer port from 1 to 4 drives the device output; any other value falls back to the
		// tone controller.
		int outputPortNumberOkBuzzer = stackCheckProperties.getOutputPortNumberOkBuzzer();
		if (outputPortNumberOkBuzzer > 0 && outputPortNumberOkBuzzer <= 4) {
			ArrayList<Integer> GPOPorts = new ArrayList<Integer>();
			GPOPorts.add(outputPortNumberOkBuzzer);
			getController().setOutput(GPOPorts, enable);
			logger.debug("Trigger output ok buzzer on port " + outputPortNumberOkBuzzer + ": " + enable);
		} else {
			logger.debug("Trigger ok sound: " + enable);
			ToneControllerMultiReadStackCheck.getInstance().triggerOkSound(enable);
		}
	}
	// enable sound ERROR
	public void enableSoundError(boolean enable)  {
		// Same port rule as the OK sound: 1 to 4 drives an output, otherwise the tone controller
		// is used.
		int outputPortNumberErrorBuzzer = stackCheckProperties.getOutputPortNumberErrorBuzzer();
		if (outputPortNumberErrorBuzzer > 0 && outputPortNumberErrorBuzzer <= 4) {
			ArrayList<Integer> GPOPorts = new ArrayList<Integer>();
			GPOPorts.add(outputPortNumberErrorBuzzer);
			getController().setOutput(GPOPorts, enable);
			logger.debug("Trigger output error buzzer on port " + outputPortNumberErrorBuzzer + ": " + enable);
		} else {
			logger.debug("Trigger error sound: " + enable);
			ToneControllerMultiReadStackCheck.getInstance().triggerErrorSound(enable);
		}
	}
	
	/**
	 * Returns whatever list the active contents table model hands out; the exceptions table is not
	 * included.
	 */
	private ArrayList<MultiReadStackCheckStackContents> getValidatedListFromTable() {
		ArrayList<MultiReadStackCheckStackContents> validatedList;
		
		if (refreshUponRemovedItems) validatedList = ((MultiReadStackCheckContentsTable) batchContentsTable).getTableModel().getDataArray();
		else validatedList = ((MultiReadStackCheckGroupedContentsTable) batchContentsTable).getTableModel().getDataArray();
		
		return validatedList;
	}
	
	public void setSensorScanInProgress(boolean sensorScanInProgress) {
		this.sensorScanInProgress = sensorScanInProgress;
	}

	/**
	 * Assigns new lists rather than clearing the old ones, so copies already taken by the display
	 * task are unaffected. Both confirm buttons end up disabled.
	 */
	public void clearScreen() {
		clearTables();
		validatedList = new ArrayList<MultiReadStackCheckStackContents> ();
		exceptionsList = new ArrayList<MultiReadStackCheckStackContents> ();
		getMultiReadInfoPanel().clearPanel();
		getProcessScanInfoPanel().clearPanel();
		((StackCheckContentDetailsPanel)(Object)batchContentsDetailsPanel).clearScreen();
		
		if (btnStackConfirmation != null) btnStackConfirmation.setEnabled(false);
		if(btnConfirmationForConveyor != null) btnConfirmationForConveyor.setEnabled(false);
	}
	
	/**
	 * Sensor control means reader 1 has a nonzero start/stop setting; a missing reader
	 * configuration counts as push-button mode.
	 */
	@Override
	protected boolean isSensorControlled() {
		WorkstationUHFReader readerUHF = ABSSettings.getUhfReaderConfiguration(1);
		int readerStatStopControl = 0;
		if (readerUHF != null) {
			readerStatStopControl = readerUHF.getUhfReaderConfiguration().getReaderStartStopControl();
		}
		return readerStatStopControl != 0;
	}
	
	@Override
	public void antennaStatusChanged(AntennaStateEvent antennaStatus) {
		multiReadInfoPanel.antennaStatusChanged(antennaStatus.getAntennaStatus());
	}
	
	public boolean isPEDfunctionality() {
		return pedFunctionality;
	}
	
	//doesn't take into account when switched off timers
	private void calculateIfItIsPedFunctionality() {
		// PED holds when at least one output has a positive trigger, pulse high time -1, delay
		// start 1 and a delay of at least 0. For example, output B with 2, -1, 1, 0 qualifies.
		int outputATrigger = stackCheckProperties.getOutputATrigger();
		int outputBTrigger = stackCheckProperties.getOutputBTrigger();
		int outputCTrigger = stackCheckProperties.getOutputCTrigger();
		int outputDTrigger = stackCheckProperties.getOutputDTrigger();
		int outputAPulseHighTime = stackCheckProperties.getOutputAPulseHighTime();
		int outputBPulseHighTime = stackCheckProperties.getOutputBPulseHighTime();
		int outputCPulseHighTime = stackCheckProperties.getOutputCPulseHighTime();
		int outputDPulseHighTime = stackCheckProperties.getOutputDPulseHighTime();
		int outputADelayStart = stackCheckProperties.getOutputADelayStart();
		int outputBDelayStart = stackCheckProperties.getOutputBDelayStart();
		int outputCDelayStart = stackCheckProperties.getOutputCDelayStart();
		int outputDDelayStart = stackCheckProperties.getOutputDDelayStart();
		
		int outputADelay = stackCheckProperties.getOutputADelay();
		int outputBDelay = stackCheckProperties.getOutputBDelay();
		int outputCDelay = stackCheckProperties.getOutputCDelay();
		int outputDDelay = stackCheckProperties.getOutputDDelay();
		
		pedFunctionality = (outputATrigger > 0 && outputAPulseHighTime == -1 && outputADelayStart == 1 && outputADelay >= 0 
				|| outputBTrigger > 0 && outputBPulseHighTime == -1 && outputBDelayStart == 1&& outputBDelay >= 0 
				|| outputCTrigger > 0 && outputCPulseHighTime == -1 && outputCDelayStart == 1&& outputCDelay >= 0
				|| outputDTrigger > 0 && outputDPulseHighTime == -1 && outputDDelayStart == 1&& outputDDelay >= 0);
	}
	
	// WILGENGROEP INTERFACE
	
	private void startWilgenOrJensenIfPresent() {
		// The watchdog first runs one second after start and then every 20 seconds.
		if (hasAutoStackCheckInterface && hasWilgengroepInterface) {
			sendWMessageExecutorService = Executors.newSingleThreadScheduledExecutor();
			wilgenGroepReconnectExecutorService = Executors.newSingleThreadScheduledExecutor();
			startReadingWilgengroepInterface();
			wilgenGroepReconnectExecutorService.scheduleAtFixedRate(this::checkIfNeededToReconnectToWilgenGroepAndReconnectIfNeeded, 
					1000, 20000L, TimeUnit.MILLISECONDS);
		}
	}

	/**
	 * Creates a fresh executor and thread each time, so any previous one must be stopped first, as
	 * the watchdog does.
	 */
	private void startReadingWilgengroepInterface() {
		wilgenInterfaceService = Executors.newSingleThreadExecutor();
		wilgenInterfaceThread = new WilgengroepInterfaceThread(this, wilgengroepHost, wilgengroepPort);
		wilgenInterfaceService.submit(wilgenInterfaceThread);
	}

	/**
	 * Example: last message at 100000 and a check at 125000 give 25000 > 20000, so the connection
	 * restarts. Stopping also shuts down this watchdog's executor and the reply scheduler, so new
	 * ones are created; the new watchdog first runs after 20 s and a timeout reply is scheduled.
	 * The last message time is not reset here, so restarts repeat every 20 s until a new message
	 * time is recorded.
	 */
	private void checkIfNeededToReconnectToWilgenGroepAndReconnectIfNeeded() {
		if (wigengroepLastMessageTime != 0 && System.currentTimeMillis() - wigengroepLastMessageTime > 20000L) {
			try {
				stopWilgenGroepInterfaceThread();
				wilgenGroepReconnectExecutorService = Executors.newSingleThreadScheduledExecutor();
				wilgenGroepReconnectExecutorService.scheduleAtFixedRate(this::checkIfNeededToReconnectToWilgenGroepAndReconnectIfNeeded, 
						20000L, 20000L, TimeUnit.MILLISECONDS);
				startReadingWilgengroepInterface();
				sendWMessageExecutorService = Executors.newSingleThreadScheduledExecutor();
				sendWMessageExecutorService.schedule(() -> {sendMessageAfterTimeoutRead();}, readTagsTimeoutForWInterface, TimeUnit.MILLISECONDS);
			} catch (Exception e) {
				ExceptionHandler.handle(e);
			}
		}
	}
	
	public void setWigengroepLastMessageTime(long wigengroepLastMessageTime) {
		this.wigengroepLastMessageTime = wigengroepLastMessageTime;
	}
	
	/**
	 * Acts only once the interface has been started; the reply and watchdog executors are created
	 * together with it, so they are shut down here too.
	 */
	private void stopWilgenGroepInterfaceThread() {		
		if (wilgenInterfaceService != null) {
			wilgenInterfaceThread.stopThread();
			wilgenInterfaceService.shutdown();
			try {
				wilgenInterfaceService.awaitTermination(50, TimeUnit.MILLISECONDS);
			} catch (InterruptedException e) {
				wilgenInterfaceService.shutdownNow();
			}
			sendWMessageExecutorService.shutdown();
			wilgenGroepReconnectExecutorService.shutdown();
		}
	}
	
	/**
	 * The interface thread must exist, so this is only valid once the interface has started. After
	 * updating the labels, the pending request is cleared in this panel, in the purge task and in
	 * the tag container.
	 */
	public void sendMessageToWInterface(int stackCorrectness) {
		// the message is not sent again once the timeout message has already been sent
		if(!messageTimeoutSentToWInterface) wilgenInterfaceThread.sendMessage(wilgengroepInterfaceRequest, stackCorrectness); 
		((ProcessScanInfoStackCheckPanel)getProcessScanInfoPanel()).
				setWilgengroepInterfaceRequest(wilgengroepInterfaceRequest);
		((ProcessScanInfoStackCheckPanel)getProcessScanInfoPanel()).setWInterfaceLabels(stackCorrectness);
		
		wilgengroepInterfaceRequest = null;
		purgeTask.setWilgengroepMessageRequest(null);
		((StackCheckMultiReadTagContainer)getController().getContainer()).wilgengroepMessageReceived(null);
	}
	
	/**
	 * Requests for another conveyor identifier are ignored. An accepted request re-arms the
	 * timeout, clears the sent marker and schedules the timeout reply after the configured read
	 * timeout; label value -1 shows that no answer has been given yet.
	 */
	public void setWilgengroepInterfaceRequest(WilgengroepInterfaceRequest wilgengroepInterfaceRequest) {
		if (wilgengroepInterfaceRequest.getConveyorBeltID() == conveyorIdentifier) {
			this.wilgengroepInterfaceRequest = wilgengroepInterfaceRequest;
			messageTimeoutSentToWInterface = false;
			
			sendMessageTimeoutForWInterface = true;
			((StackCheckMultiReadTagContainer)getController().getContainer()).
						wilgengroepMessageReceived(wilgengroepInterfaceRequest);
			sendWMessageExecutorService.schedule(() -> {sendMessageAfterTimeoutRead();}, readTagsTimeoutForWInterface, TimeUnit.MILLISECONDS);
			((ProcessScanInfoStackCheckPanel)getProcessScanInfoPanel()).
					setWilgengroepInterfaceRequest(wilgengroepInterfaceRequest);
			((ProcessScanInfoStackCheckPanel)getProcessScanInfoPanel()).setWInterfaceLabels(-1);
		}
	}
	
	/**
	 * When armed: a valid stack answers 2 and the validity flag is reset. Otherwise it answers 1
	 * when the request has no RFID and zero items, and 0 in every other case. It relies on the
	 * request still being pending. The sent marker is set after the reply, which clears the
	 * request.
	 */
	private void sendMessageAfterTimeoutRead() {
		if (sendMessageTimeoutForWInterface) {
			if(((ProcessScanInfoStackCheckPanel)getProcessScanInfoPanel()).isStackValid()) {
				sendMessageToWInterface(2);
				((ProcessScanInfoStackCheckPanel)getProcessScanInfoPanel()).setStackValid(false);
			} else {
				sendMessageToWInterface((!wilgengroepInterfaceRequest.hasRFID() && wilgengroepInterfaceRequest.getNoOfItems() == 0) ? 
						1 : 0);
			}
			messageTimeoutSentToWInterface = true;
		}
	}
	
	/**
	 * Switches outputs 1 to 4 off together; any failure is handled rather than thrown.
	 */
	public void setLightsOffWilgengroep() {
		try {
			ArrayList<Integer> GPOPorts = new ArrayList<Integer>();
			GPOPorts.addAll(Arrays.asList(1, 2, 3, 4));
			getController().setOutput(GPOPorts, false);
		} catch (Exception ie) {
			ExceptionHandler.handle(ie);
		}
	}
	
	/**
	 * Correctness values 0, 1 and 2 select outputs 1, 2 and 3; any other value leaves the port
	 * list empty.
	 */
	public void setLightsOnWilgengroep(int stackCorrectness) {
		try{
			ArrayList<Integer> GPOPorts = new ArrayList<Integer>();
			
			switch (stackCorrectness) {
			case 0:
				GPOPorts.add(1);
				break;
			case 1:
				GPOPorts.add(2);
				break;
			case 2:
				GPOPorts.add(3);
				break;
			default:
				break;
			}
			GPOPorts.addAll(GPOPorts);
			getController().setOutput(GPOPorts, false);
		} catch (Exception ie) {
			ExceptionHandler.handle(ie);
		}
		
	}

	public boolean hasJensenInterface() {
		return hasJensenInterface;
	}

	/**
	 * The flag set here is what sendMessageAfterTimeoutRead checks before answering on a timeout.
	 */
	public void setSendMessageTimeoutForWInterface(boolean sendMessageTimeoutForWInterface) {
		this.sendMessageTimeoutForWInterface = sendMessageTimeoutForWInterface;
	}
	
	//reactivates the previous stack mode button when the current mode is 1
	public void refreshCurrentStackCheckModeAndValueWhenPrevNo(){
		// Does nothing unless auto-release is configured. In mode 1 the "prevstackmode" and
		// "prevstacksize" parameters must be present as Integers; a previous mode of 0 means there
		// is nothing to reactivate.
		if(!autoReleaseNoButton) return;

		currentStackCheckMode = (Integer) MultiReadFixedParametersManager.getInstance().getParams().get("stackmode");
		if(currentStackCheckMode == 1) {
			prevStackCheckMode = (Integer)MultiReadFixedParametersManager.getInstance().getParams().get("prevstackmode");
			prevStackCheckNumberValue = (Integer)MultiReadFixedParametersManager.getInstance().getParams().get("prevstacksize");
		} else {
			prevStackCheckMode = 0;
		}

		if(currentStackCheckMode == 1 && prevStackCheckMode != 0){
			stackCheckScanButtonsPanel.activatePrevButton(prevStackCheckMode, prevStackCheckNumberValue);
		}
	}
	
	public void resetCounterForReadItems() {
		multiReadInfoPanel.resetCounterForReadItems();
	}
	
	public StackCheckConveyorBeltController getConveyorBeltController() {
		return conveyorBeltController;
	}
	
}
