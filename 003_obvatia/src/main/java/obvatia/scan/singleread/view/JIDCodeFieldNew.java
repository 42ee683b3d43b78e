/*
 * A text field that takes ID codes typed by the user (Enter fires actionPerformed) or read by
 * devices of the shared SingleReadController, which calls multiReadScanPerformed. A device read is
 * dropped if it repeats the last code or comes after shutdown. Otherwise the field stops listening
 * and passes the code through a single-thread executor back to the event dispatch thread. callTask
 * runs the code through the scanningFilter chain, shows it, and hands a ScanEvent to the
 * ScanConsumer. When the restart conditions hold, scanTaskCompleted runs after the consumer to
 * reinitialize the controller and register this field again. initializeAndStartReading only starts
 * the controller; device reads reach this field only after startReading registers it as the
 * listener.
 */
package obvatia.scan.singleread.view;

import obvatia.bl.applicationaccess.UniqueIdConfiguration;
import obvatia.comm.BarCodeReader;
import obvatia.comm.MultiReadScanEvent;
import obvatia.forms.JABSSearchMenuItem;
import obvatia.forms.MainFrame;
import obvatia.scan.ABSScanSettings;
import obvatia.scan.ScanConsumer;
import obvatia.scan.ScanEvent;
import obvatia.scan.multiread.configuration.ClientConfigurationManager;
import obvatia.scan.multiread.configuration.ConfigurationFactory;
import obvatia.scan.multiread.devices.MultiReadDevice;
import obvatia.scan.multiread.events.DeviceConnectionStatusEvent;
import obvatia.scan.multiread.listeners.MultiReadScanListener;
import obvatia.scan.multiread.tagfilters.ScanningFilter;
import obvatia.scan.multiread.tagfilters.ScanningNoContainerFilter;
import obvatia.scan.multiread.tagfilters.ScanningOnlyContainerFilter;
import obvatia.scan.multiread.tagfilters.ScanningUniqueIDConfigurationsFilter;
import obvatia.scan.multiread.view.DeviceAddressScanPanel;
import obvatia.scan.singleread.SingleReadController;
import obvatia.swing.UpperCaseDocumentFilter;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.AbstractDocument;
import javax.swing.text.DocumentFilter;

/***
 * Tag Reading field that receives ID codes from the connected reader devices or from typed input.
 * 
 * Once the IDcode is scanned, the text field is updated with the ID Code received and the ScanConsumer is notified to
 * trigger new action, i.e.: Search on a Repository. Finally, the Reader is restarted when this operation is complete. 
 *
 */
@SuppressWarnings("restriction")
public class JIDCodeFieldNew extends JTextField implements ActionListener, MultiReadScanListener {

	/**
	 * Last code taken from a device; a read equal to it is ignored. It is assigned only in
	 * multiReadScanPerformed, and resetBarcodesScanned does not clear it.
	 */
	private String lastBarcodeScanned;
	/**
	 * A filter chain: each setter wraps the current filter in a new one, and clearFilter starts
	 * again from a base filter with no inner filter.
	 */
	private ScanningFilter scanningFilter;
	private ScanConsumer scanConsumer;
	private JPanel addressDevicePanel;
	/**
	 * When false, neither a rejected scan nor a consumed scan leads to scanTaskCompleted.
	 */
	private boolean startReadingAfterTaskCompleted = true;
	/**
	 * Last non-empty text passed to setText, already uppercased; clearing the field leaves it
	 * unchanged.
	 */
	private String lastScanIDCode;
	/**
	 * One-shot switch: when false, the next scanTaskCompleted skips startReading and sets it back
	 * to true.
	 */
	private boolean restartReadingAfterScanCompleted = true;
	/**
	 * Set by shutdown; while true, device reads and scanTaskCompleted do nothing.
	 * initializeAndStartReading clears it.
	 */
	private boolean scanFinished = false;

	public JIDCodeFieldNew() {
		this(true);
	}

	public JIDCodeFieldNew(boolean startReading) {

		setFont(ABSScanSettings.IDCODE_FONT);
		setPreferredSize(ABSScanSettings.IDCODE_DIMENSION);

		// Installs a new global configuration manager each time a field is constructed.
		ConfigurationFactory.setConfigurationManager(new ClientConfigurationManager());
		addActionListener(this);
		scanningFilter = new ScanningUniqueIDConfigurationsFilter(null);
		DocumentFilter filter = new UpperCaseDocumentFilter();
		((AbstractDocument) getDocument()).setDocumentFilter(filter);

		// With false, the controller is not initialized here, and a caller must run
		// initializeAndStartReading before devices are available.
		if (startReading)
			initializeAndStartReading();
	}

	public void setStartReadingAfterTaskCompleted(boolean startReadingAfterTaskCompleted) {
		this.startReadingAfterTaskCompleted = startReadingAfterTaskCompleted;
	}

	public void setScanFinished(boolean scanFinished) {
		this.scanFinished = scanFinished;
	}

	public boolean getStartReadingAfterTaskCompleted() {
		return startReadingAfterTaskCompleted;
	}

	public void initializeAndStartReading() {
	    
	    // Cleared first so that reads are accepted again after a shutdown.
	    scanFinished = false;
	    
		SingleReadController.getInstance().initializeController();
		SingleReadController.getInstance().startReading();

		// Rebuilds the device panel to match the devices the controller now reports.
		createAddressDevicePanel();

	}

	public void setUniqueIdConfigurations(List<UniqueIdConfiguration> uniqueIDConfigurations) {
		setUniqueIdConfigurations(uniqueIDConfigurations, false);
	}

	/**
	 * Wraps the existing filter rather than replacing it, so repeated calls stack filters; call
	 * clearFilter first to drop the earlier ones.
	 */
	public void setUniqueIdConfigurations(List<UniqueIdConfiguration> uniqueIDConfigurations, boolean fillLeftPad) {
	    
		ScanningUniqueIDConfigurationsFilter filter = new ScanningUniqueIDConfigurationsFilter(scanningFilter);
		filter.setUniqueIDConfigurations(uniqueIDConfigurations);
		filter.setFillLeftPad(fillLeftPad);
		scanningFilter = filter;
	}

	public void clearFilter() {
		scanningFilter = new ScanningUniqueIDConfigurationsFilter(null);
	}

	public void setScanConsumer(ScanConsumer scanConsumer) {
		this.scanConsumer = scanConsumer;
	}

	public void startReading() {
	    
	    // Clears the codes the controller has recorded, then registers this field as the listener.
	    resetBarcodesScanned();
		SingleReadController.getInstance().addScanListener(this);
		
	}

	public void stopReading() {
		SingleReadController.getInstance().removeScanListener();
	}

	public void shutdown() {
	    setScanFinished(true);
		SingleReadController.getInstance().shutdown(this);
	}

	@Override
	public void actionPerformed(ActionEvent e) {

		// Typed codes skip stopReading and are marked as not coming from a device; empty text is
		// ignored.
		String IDCode = getText();

		if (!IDCode.isEmpty()) {
			MultiReadScanEvent event = new MultiReadScanEvent(IDCode);
			callTaskOnEDT(event, false);
		}
	}

	private void processScannedIDCode(MultiReadScanEvent event) {
		
		// Stops listening first so that no further device reads arrive while the consumer handles
		// this code.
		stopReading();
		ExecutorService callScanConsumerService = null;	
		
		try {
			// A new single-thread executor runs this one task. shutdown lets the submitted task
			// finish and then releases the thread.
			callScanConsumerService = Executors.newSingleThreadExecutor();
			callScanConsumerService.execute(() -> {
				callTaskOnEDT(event, true);
			});
			
		} finally {
			if (callScanConsumerService != null) {
				callScanConsumerService.shutdown();
			}
		}
	}

	/**
	 * scanFromDevice is only forwarded to updateTextFieldWithNewBarcode.
	 */
	protected void callTaskOnEDT(MultiReadScanEvent event, Boolean scanFromDevice) {
		ABSUtil.executeOnEventDispatchThreadSilently(() -> {
			callTask(event, scanFromDevice);
		});
	}

	private void callTask(MultiReadScanEvent event, Boolean scanFromDevice) {

		// Call scanning filter to validate input
		MultiReadScanEvent newEvent = scanningFilter.getValidEvent(event);
		// Built before the validity check so that a rejected scan can also be passed to
		// scanTaskCompleted.
		ScanEvent scanEvent = new ScanEvent(newEvent.getBarcode(), newEvent.isValid(), newEvent.getMessage());
		
		// Only a rejection without a message stops here: the field and the consumer are left
		// untouched. A rejection with a message continues, is shown, and reaches the consumer.
		if (tagFilterIsNotValid(newEvent)) 
		{
			if (startReadingAfterTaskCompleted)
				scanTaskCompleted(scanEvent);

			return;
		}

		updateTextFieldWithNewBarcode(newEvent, scanFromDevice);
		selectAll();

		if (scanConsumer != null) {
			
		      JABSSearchMenuItem searchDlg = null;
	          
	          // Any failure while looking up the search dialog is swallowed, leaving null, which
	          // counts as no dialog being visible.
	          try {
	              searchDlg = MainFrame.getInstance().getABSMenuBar().getSearchDlg();
	          } catch(Exception e) {
	              
	          }
		          
			if (startReadingAfterTaskCompleted && !scanFinished && (searchDlg == null || !searchDlg.isVisible())) 
			{
				// scanTaskCompleted runs after the consumer has handled the event, so reading
				// restarts only once the action has finished.
				scanConsumer.andThen(this::scanTaskCompleted).accept(scanEvent);
			}
			else
			{
				// Here reading stays stopped until something calls scanTaskCompleted or
				// startReading.
				scanConsumer.accept(scanEvent);
			}
		}
		
	}

	/**
	 * Hook for subclasses; this version ignores scanFromDevice.
	 */
	protected void updateTextFieldWithNewBarcode(MultiReadScanEvent newEvent, Boolean scanFromDevice) {
		setText(newEvent.getBarcode());
	}

	public void scanTaskCompleted(ScanEvent event){
		
		if ( scanFinished ) {
		    return;
		}
		
		// Reinitializes the controller on every call that is not finished, even when the listener
		// is not registered again below.
		initializeAndStartReading();
		
		JABSSearchMenuItem searchDlg = null;
        
        try {
            searchDlg = MainFrame.getInstance().getABSMenuBar().getSearchDlg();
        } catch(Exception e) {
            
        }
		
        // The else branch also runs while the search dialog is visible, and it only resets the
        // one-shot flag.
        if (restartReadingAfterScanCompleted && !scanFinished && (searchDlg == null || !searchDlg.isVisible())){
            startReading();
        } else {
          restartReadingAfterScanCompleted = true;
        }
		
	}
		
	private boolean tagFilterIsNotValid(MultiReadScanEvent newEvent) {

		// For example, a filter result that is invalid and has a null message returns true.
		return (!newEvent.isValid() && newEvent.getMessage() == null);
	}

	@Override
	public void multiReadScanPerformed(MultiReadScanEvent event) {
		
		try {
			// The duplicate check comes before the scanFinished check. A repeat is dropped even if
			// it would have been refused anyway.
			if (event.getBarcode().equals(lastBarcodeScanned))
				return;
			
			if (scanFinished)
				return;
				
			lastBarcodeScanned = event.getBarcode();
			// Declares InvocationTargetException and InterruptedException, which are passed to
			// ExceptionHandler.
			ABSUtil.executeOnEventDispatchThread(() -> {
				processScannedIDCode(event);
			});
			
		} catch (InvocationTargetException | InterruptedException e) {
			ExceptionHandler.handle(e);
		}
	}

	@SuppressWarnings("serial")
	public JPanel getCOMDevicesPanel() {
		// Builds the panel on first use if the reader was never started.
		if (this.addressDevicePanel == null) createAddressDevicePanel();
		return this.addressDevicePanel;
	}
	
	public void resetBarcodesScanned() {
		SingleReadController.getInstance().clearBarcodeScanned();
	}

	private void createAddressDevicePanel() {
		// Reuses the same JPanel instance, so callers that kept it from getCOMDevicesPanel see the
		// refreshed device list.
		if (this.addressDevicePanel == null) {
			this.addressDevicePanel = new JPanel();
		} else {
			this.addressDevicePanel.removeAll();
		}

		this.addressDevicePanel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 0));
		this.addressDevicePanel.setOpaque(false);

		List<MultiReadDevice> connectedDevices = SingleReadController.getInstance().getDevices();
		connectedDevices.stream().map(device -> createAddressScanPanel(device)).forEach(this.addressDevicePanel::add);

		addressDevicePanel.updateUI();
	}

	private DeviceAddressScanPanel createAddressScanPanel(MultiReadDevice device) {
		DeviceAddressScanPanel addressScanPanel = new DeviceAddressScanPanel(device.getDeviceInfo(), false);
		device.addDeviceConnectionListener(addressScanPanel);
		device.addSensorStateListener(addressScanPanel);
		// Sends the current connection status once so the new panel shows the right state before
		// any event arrives.
		addressScanPanel.connectionStatusChanged(new DeviceConnectionStatusEvent(device.getReaderConnectionStatus()));

		return addressScanPanel;
	}

	public BarCodeReader getSortingSystemDevice() {
		// Asks the controller for the system device registered under the type code "SRT".
		return SingleReadController.getInstance().getSystemDeviceOfType("SRT");
	}

	public BarCodeReader getSerialPrinter() {
		// Asks the controller for the system device registered under the type code "PRN".
		return SingleReadController.getInstance().getSystemDeviceOfType("PRN");
	}

	public void setShouldValidateOnlyContainers() {
		scanningFilter = new ScanningOnlyContainerFilter(scanningFilter);
	}

	public void setShouldNotValidateContainers() {
		scanningFilter = new ScanningNoContainerFilter(scanningFilter);
	}

	public void setText(String t) {
		// Uppercases the text set by code as well, matching the document filter applied to typed
		// input; null is passed on unchanged.
		String text = t != null ? t.toUpperCase() : null;
		super.setText(text);

		if (text != null && !text.isEmpty())
			lastScanIDCode = text;
	}

	public String getLastScanIDCode() {
		return lastScanIDCode;
	}

	public void setRestartReadingAfterScanCompleted(boolean restartReadingAfterScanCompleted) {
		this.restartReadingAfterScanCompleted = restartReadingAfterScanCompleted;
	}
}
