/*
 * Shows the rows of one cleanroom batch in a table and drives the batch through outscan, pool
 * outscan, flag scan, completeness check, auto-complete and completion, each started by a
 * function-key button. The constructor stores the batch DTO, then initialize builds the components
 * and fills the table, and jbInit lays them out. Child dialogs are kept in fields, and most of
 * them replace a visible earlier instance when reopened; actionDestroy releases them all.
 * Completion generates delivery notes on a single-thread executor and marks the batch completed on
 * the server only after generation succeeds, then closes the dialog.
 */
package obvatia.forms.ors;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.ors.CleanroomBatch;
import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.dto.ors.DTOCleanroomBatch;
import obvatia.dto.ors.DTOCleanroomBatchDetails;
import obvatia.exceptions.ServerArchipelException;
import obvatia.forms.ABSSelectionDialog2;
import obvatia.forms.scan.CleanRoomBatchOutscanPoolDialog;
import obvatia.forms.scan.FlagScanDialog;
import obvatia.forms.scan.OutscanDialog;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.JScanButton;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.button.JABSButton;
import obvatia.swing.table.ABSTableSorter;
import obvatia.swing.table.TableModelConstraintException;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;
import obvatia.util.ProcessCancelledException;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Package-private static forwarders at the end of the class expose private actions and fields to
 * the button action classes and table subclasses.
 */
public class CleanroomBatchViewDetailsDialog extends ABSSelectionDialog2 {
	private ABSResourceBundle res = ABSResourceBundle.getBundle("CleanRoomBatchPacking_Res");
	private CleanroomBatchPackingDetailsTable contentsTable;

	/**
	 * Public and read throughout for the batch ID and number; autoComplete also changes its status
	 * locally.
	 */
	public DTOCleanroomBatch cleanRoomBatch;
	private JABSRedisplayField txtBatchNumber;
	private JLabel lblBatchNumber;
	protected OutscanDialog outScanDlg;
	protected CleanRoomBatchOutscanPoolDialog outscanPoolDlg;
	private JScanButton btnOutscanPool;
	private JScanButton btnScan;
	private JScanButton btnFlag;
	private JScanButton btnCompletenessCheck;
	private JScanButton btnAutoComplete;
	private JScanButton btnComplete;
	private SterilizationRunForAutocompleteCleanroomBatchDialog sterilizationRunDialog;
	private JGenerationProgress progressDlg;
	/**
	 * Becomes true only after the server accepted the completed status; a public setter lets other
	 * classes change it too.
	 */
	protected boolean batchStatusUpdated;
	private FlagScanDialog flagScanDlg;

	/**
	 * Exceptions from initialize or jbInit are handled here and not rethrown, so the dialog is
	 * still sized and centered even if building it failed part way.
	 */
	public CleanroomBatchViewDetailsDialog(Frame frame, DTOCleanroomBatch cleanRoomBatch) throws Exception {
		super(frame);
		this.cleanRoomBatch = cleanRoomBatch;
		// Called before any component is built, so an override runs while the dialog is still
		// empty.
		stopReadingInParentFrame();
		try {
			initialize();
			// jbInit adds the components that initialize created, so this order must stay.
			jbInit();
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
		setWindowSize();
		centerDialog();
	}

	/**
	 * override this method if there is reading before opening this dialog that
	 * should be stopped
	 */
	protected void stopReadingInParentFrame() {

	}

	/**
	 * The width follows the screen minus 100 pixels and the height is fixed, e.g. a
	 * 1920-pixel-wide screen gives a 1820 x 750 dialog.
	 */
	private void setWindowSize() {
		int width = (int) Toolkit.getDefaultToolkit().getScreenSize().getWidth();
		setSize(width - 100, 750);
	}

	@Override
	public void jbInit() throws Exception {
		super.jbInit();
		this.btnSave.setText(res.getString("btnSaveAndExit"));
		this.btnSave.setABSText();
		// Save starts disabled; completeBatch and actionCancel both prompt before going on
		// whenever Save is enabled.
		this.btnSave.setEnabled(false);
		this.btnCancel.setText(res.getString("btnExit"));
		this.btnCancel.setABSText();

		ABSGridBagPanel panel = new ABSGridBagPanel();
		setTitleDialog(res.getString("titleCleanRoomBatchDetails"));
		int lineNo = 1;
		panel.addComponent(lblBatchNumber, lineNo, 1);
		panel.addFilledComponent(txtBatchNumber, lineNo, 2);
		lineNo++;
		panel.addFilledComponent(contentsTable, lineNo, 1, 3, 1, 2);

		JPanel southToolBar = new JPanel();
		// A GridLayout with a nonzero row count ignores the column argument, so the six buttons
		// split one row equally with 3-pixel horizontal gaps.
		southToolBar.setLayout(new GridLayout(1, 7, 3, 1));
		southToolBar.add(btnOutscanPool);
		southToolBar.add(btnScan);
		southToolBar.add(btnFlag);
		southToolBar.add(btnCompletenessCheck);
		southToolBar.add(btnAutoComplete);
		southToolBar.add(btnComplete);
		getContentPane().add(panel, BorderLayout.CENTER);
		getContentPane().add(southToolBar, BorderLayout.SOUTH);
	}

	/**
	 * The table must exist before populateContentsTable and enablePoolOutscanButton, which read
	 * its data, and the buttons must exist before the enable calls. Each button gets a function
	 * key (F2, F4, F6, F7, F8, F10) and an action object holding this dialog.
	 */
	private void initialize() {
		lblBatchNumber = new JLabel(res.getString("lblBatchNumber"));
		txtBatchNumber = new JABSRedisplayField();
		txtBatchNumber.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		lblBatchNumber.setLabelFor(txtBatchNumber);
		txtBatchNumber.setText(String.valueOf(cleanRoomBatch.getBatchNumber()));
		contentsTable = new CleanroomBatchViewDetailsDialogContentsTable(this, cleanRoomBatch);
		btnOutscanPool = new JScanButton(KeyEvent.VK_F2, res.getString("btnOutscanPool"), new ScanPoolAction(this));
		btnOutscanPool.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/OutscanPool.gif"));
		btnScan = new JScanButton(KeyEvent.VK_F4, res.getString("btnOutscan"), new ScanAction(this));
		btnScan.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/inscan4.gif"));
		btnFlag = new JScanButton(KeyEvent.VK_F6, res.getString("btnFlag"), new FlagAction(this));
		btnFlag.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/flag.gif"));
		btnCompletenessCheck = new JScanButton(KeyEvent.VK_F7, res.getString("btnCompletenessCheck"), new CompletenessCheckAction(this));
		btnCompletenessCheck.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/soilcountentry.gif"));
		btnAutoComplete = new JScanButton(KeyEvent.VK_F8, res.getString("btnAutoComplete"), new AutoCompleteAction(this));
		btnAutoComplete.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/taskComplete.png"));
		btnComplete = new JScanButton(KeyEvent.VK_F10, res.getString("btnComplete"), new CompleteAction(this));
		btnComplete.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/newbatch.gif"));
		enableCompleteButton();
		populateContentsTable();
		enablePoolOutscanButton();
	}

	private void enablePoolOutscanButton() {
		btnOutscanPool.setEnabled(enableOutscanPoolButton());
	}

	/**
	 * True when at least one row has a customer-related value of 2 or more; an empty table gives
	 * false. actionPoolScan uses the same threshold to pick its distribution points.
	 */
	public boolean enableOutscanPoolButton() {
		List<DTOCleanroomBatchDetails> dataArray = contentsTable.getTableModel().getDataArray();
		return dataArray.stream().anyMatch(cleanroomBatchDetails -> cleanroomBatchDetails.getCustomerRelated() >= 2);
	}

	public void populateContentsTable() {
		// The condition limits the table to rows of this batch's ID before the table reloads
		// itself.
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("CLEANROOMBATCH_ID", 1, cleanRoomBatch.getID(), 10);
		contentsTable.populate(sc);
	}

	/**
	 * checks for previously opened out scan dialog during the same packing form.
	 * opens a new one if needed, and caches the packed id code in it.
	 * 
	 * @param idCode
	 *            the previously scanned packed id code
	 */
	public void openOutscanAfterIdCodeScannedInPackingForm(String idCode) {
		// actionScan closes any visible outscan dialog and builds a new one; if loading the batch
		// fails the field may be null, which the check below covers.
		actionScan();
		// we need to make sure that the Out Scan Dialog exists and it
		// is visible before trying setting the id-code that has been just packed
		if (outScanDlg != null && outScanDlg.isVisible()) {
			outScanDlg.setIdCode(idCode);
		}
	}

	@Override
	public boolean actionSave() {
		// The table writes its own changes first, then the superclass save runs.
		contentsTable.actionSave();
		return super.actionSave();
	}

	/**
	 * Reloads the batch from the server on every call. When opened directly, the selected row's
	 * distribution point is preselected if that row qualifies; when switched to from outscan, a
	 * point is preselected only if exactly one distinct point exists. Example: from outscan with
	 * two distinct points, dp stays null even with a row selected.
	 */
	private void actionPoolScan(boolean fromOutscan) {
		if (outscanPoolDlg != null && outscanPoolDlg.isVisible()) {
			outscanPoolDlg.setVisible(false);
			outscanPoolDlg.dispose();
		}
		try {
			CleanroomBatch cb = ProxyAppServer.getInstance().getOrsMgr().genericLoad(cleanRoomBatch.getID(),
					CleanroomBatch.class);

			// The table may be sorted, so the view row is converted to the model row before
			// indexing the model data.
			int selected = ((ABSTableSorter) contentsTable.getTable().getModel())
					.getModelRow(contentsTable.getTable().getSelectedRow());
			List<DTOCleanroomBatchDetails> dataArray = contentsTable.getTableModel().getDataArray();
			// Only rows with a customer-related value of 2 or more contribute, and distinct()
			// relies on DistributionPoint.equals to drop repeated points.
			List<DistributionPoint> distrPointList = dataArray.stream()
					.filter(cleanroomBatchDetails -> cleanroomBatchDetails.getCustomerRelated() >= 2)
					.map(cleanroomBatchDetails -> getDistributionPoint(cleanroomBatchDetails)).distinct()
					.collect(Collectors.toList());
			DistributionPoint dp = null;
			if ((!fromOutscan || distrPointList.size() == 1) && selected >= 0) {
				// With no selected row, dp stays null.
				DTOCleanroomBatchDetails cleanroomBatchDto = contentsTable.getTableModel().getObjectAt(selected);
				if (cleanroomBatchDto.getCustomerRelated() >= 2) {
					dp = getDistributionPoint(cleanroomBatchDto);
				}
			}
			outscanPoolDlg = new CleanroomBatchViewDetailsDialogOutscanPoolDialog(this, (Frame) this.getParent(), cb, dp,
					distrPointList);
			outscanPoolDlg.setLocationRelativeTo(this);
			outscanPoolDlg.setParentCleanroomBatchDlg(this);
		} catch (ServerArchipelException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a detached customer, department and distribution point from the IDs, numbers and
	 * names carried in the DTO, without a server call; each call returns new objects.
	 */
	public DistributionPoint getDistributionPoint(DTOCleanroomBatchDetails cleanroomBatchDto) {
		DistributionPoint dp = new DistributionPoint(cleanroomBatchDto.getConsPointID());
		Department department = new Department(cleanroomBatchDto.getDepartmentID());
		Customer customer = new Customer(cleanroomBatchDto.getCustomerID());
		customer.setNumber(cleanroomBatchDto.getCustomerNumber());
		customer.setName(cleanroomBatchDto.getCustomerName());
		department.setCustomer(customer);
		department.setNumber(cleanroomBatchDto.getDepartmentNo());
		department.setDescription(cleanroomBatchDto.getDepartmentName());
		dp.setDistributionPointNumber(cleanroomBatchDto.getConsPointNo());
		dp.setDescription(cleanroomBatchDto.getConsPointName());
		dp.setDepartment(department);
		return dp;
	}

	/**
	 * Enables Complete unconditionally, whatever the batch status or table content.
	 */
	public void enableCompleteButton() {
		btnComplete.setEnabled(true);
	}

	/**
	 * Returns early when Save is enabled and the user picks the second option (No); closing that
	 * prompt returns -1 and lets completion go on. In the second prompt only the first option,
	 * index 0 (YES_OPTION), starts generation.
	 */
	private void completeBatch() {
		if (btnSave.isEnabled()) {
			Object[] options = { res.getString("btnYes"), res.getString("btnNo") };
			if (1 == JOptionPane.showOptionDialog(this, res.getString("msgCleanCountsNotSaved"),
					res.getString("msgWarning"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options,
					options[1])) {
				return;
			}
		}

		String message = MessageFormat.format(res.getString("msgBatchIsCompleted"),
				String.valueOf(cleanRoomBatch.getBatchNumber()));
		Object[] options = { res.getString("btnCompleteBatch"), res.getString("btnNotCompleteBatch") };
		int selectedOption = JOptionPane.showOptionDialog(null, message, res.getString("msgTitleBatchComplete"),
				JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.DEFAULT_OPTION, null, options, options[0]);
		if (selectedOption == JOptionPane.YES_OPTION) {

			ExecutorService service = null;
			try {

				service = Executors.newSingleThreadScheduledExecutor();
				// Constructing the runnable happens on this thread, so the progress dialog is
				// shown and the callback thread started before the task is submitted.
				service.submit(new PackingNoteGenerationRunnable());

			} catch (Exception ex) {
				if (progressDlg != null) {
					progressDlg.dispose();
				}
				ex.printStackTrace();
				ExceptionHandler.handleWithLogOnly(ex, res.getString("msgError"));
			} finally {
				if (service != null) {
					// shutdown does not cancel the submitted task; it lets the worker thread end
					// once the task is done.
					service.shutdown();
				}
			}
		}
	}

	/**
	 * Listener methods are empty; the class exists to set up progress reporting in its constructor
	 * and run the generation in run.
	 */
	private class PackingNoteGenerationRunnable implements ABSProcessListener, Runnable {
		public PackingNoteGenerationRunnable() throws RemoteException {
			progressDlg = new JGenerationProgress(res.getString("titleGenerate_Delivery"), true, true, true);
			progressDlg.setSize(600, 300);
			progressDlg.setVisible(true);
			progressDlg.addABSProcessListener(this);
			progressDlg.setCreateFinishedThread(true);
			// The callback object is keyed by this runnable's hash code as a string.
			CallbackObject callbackObj = new CallbackObject(String.valueOf(this.hashCode()));
			progressDlg.setCallbackObject(callbackObj);
			CallbackThread callbackThread = new CallbackThread(progressDlg, callbackObj);
			// Started here so progress updates can be shown while the executor thread runs the
			// generation.
			callbackThread.start();
		}

		@Override
		public void run() {
			try {
				// Runs on the executor thread; the batch is set to completed only once generation
				// has succeeded; after a failure only the progress is closed.
				if (generateDeliveryNotes(progressDlg.getCallbackObject()) != null) {
					updateBatchToCompletedAndDisableCompleteButton();
				} else {
					progressDlg.dispose();
				}
			} catch (ProcessCancelledException pce) {
				ExceptionHandler.handleWithLogOnly(pce, "Error");
			} catch (Exception ex) {
				if (progressDlg != null) {
					progressDlg.dispose();
				}
				ExceptionHandler.handleWithDialog(ex, "Error");
			}
		}

		public void processStarted() {
		}

		@Override
		public void processFinished() {

		}

	}

	/**
	 * Reached from the executor thread after successful generation. On a server error the flag
	 * stays unchanged and the dialog stays open.
	 */
	private void updateBatchToCompletedAndDisableCompleteButton() {
		try {
			ProxyAppServer.getInstance().getOrsMgr().updateBatchStatusToCompleted(cleanRoomBatch.getID());
			batchStatusUpdated = true;
			actionsBeforeClosing();
			dispose();
		} catch (ServerArchipelException e) {
			ExceptionHandler.handle(e);
		}
	}

	/**
	 * The outscan dialog is subclassed so closing it refreshes this table while keeping counts
	 * typed in here.
	 */
	private void actionScan() {
		try {
			if (outScanDlg != null && outScanDlg.isVisible()) {
				outScanDlg.setVisible(false);
				outScanDlg.dispose();
				outScanDlg.actionDestroy();
				outScanDlg = null;
			}
			CleanroomBatch cb = ProxyAppServer.getInstance().getOrsMgr().genericLoad(cleanRoomBatch.getID(),
					CleanroomBatch.class);

			outScanDlg = new OutscanDialog((Frame) this.getParent(), cb) {
				@Override
				public boolean actionsBeforeClosing() {
					// Ports are closed before destroy is attempted; if destroy refuses, they are
					// reopened and false keeps the outscan dialog open.
					outScanForm.closeComports();
					if (!outScanForm.actionDestroy()) {
						try {
							outScanForm.openComports();
						} catch (Exception e) {
							ExceptionHandler.handle(e);
						}
						return false;
					}
					updateTableWithPreviousCounts();
					return true;
				}
				
				@Override
				public boolean actionCloseThis() {
					if(!outScanForm.actionDestroy()) {
						return false;
					}
					// Disposes before refreshing, unlike actionsBeforeClosing, which only
					// refreshes.
					dispose();
					updateTableWithPreviousCounts();
					return true;
				}
			};
			outScanDlg.setParentCleanroom(this);
			outScanDlg.setLocationRelativeTo(this);
			outScanDlg.restartReading();
		} catch (Exception ex) {
			ExceptionHandler.handleWithDialog(ex, "Error");
		}
	}

	/**
	 * Snapshots the row objects before populate() reloads from the server, then merges the earlier
	 * count-out values back into the reloaded rows.
	 */
	private void updateTableWithPreviousCounts() {
		int tableRows = contentsTable.getTableModel().getRowCount();
		List<DTOCleanroomBatchDetails> oldDtoCleanroomBatchDetailsTableContent = new ArrayList<>();
		for (int row = 0; row < tableRows; row++) {
			DTOCleanroomBatchDetails cleanroomBatchDetails = contentsTable.getTableModel().getObjectAt(row);
			oldDtoCleanroomBatchDetailsTableContent.add(cleanroomBatchDetails);
		}
		contentsTable.populate();
		updateBatchDetailsTableWithCachedCountOut(oldDtoCleanroomBatchDetailsTableContent);
	}

	/**
	 * Linear search with equalsRecord; the first match wins and null means the row is new.
	 */
	private DTOCleanroomBatchDetails getOldDtoCleanroomBatchDetailsTableContent(
			List<DTOCleanroomBatchDetails> oldDtoCleanroomBatchDetailsTableContent,
			DTOCleanroomBatchDetails currentCleanroomBatchDetails) {
		for (DTOCleanroomBatchDetails oldDtoCleanroomBatchDetailsTableContentRecord : oldDtoCleanroomBatchDetailsTableContent) {
			if (oldDtoCleanroomBatchDetailsTableContentRecord.equalsRecord(currentCleanroomBatchDetails)) {
				return oldDtoCleanroomBatchDetailsTableContentRecord;
			}
		}
		return null;
	}

	/**
	 * Rows without an earlier match keep their reloaded values. For a matched row the diff is
	 * recomputed as (countIn - cached countOut) + (scanIn - scanOut), e.g. countIn 10, cached 7,
	 * scanIn 3, scanOut 1 gives 3 + 2 = 5.
	 */
	private void updateBatchDetailsTableWithCachedCountOut(
			List<DTOCleanroomBatchDetails> oldDtoCleanroomBatchDetailsTableContent) {
		for (int row = 0; row < contentsTable.getTableModel().getRowCount(); row++) {
			DTOCleanroomBatchDetails currentCleanroomBatchDetails = contentsTable.getTableModel().getObjectAt(row);
			DTOCleanroomBatchDetails oldDtoCleanroomBatchDetailsTableContentRecord = getOldDtoCleanroomBatchDetailsTableContent(
					oldDtoCleanroomBatchDetailsTableContent, currentCleanroomBatchDetails);
			if (oldDtoCleanroomBatchDetailsTableContentRecord != null) {
				int cachedCountOut = oldDtoCleanroomBatchDetailsTableContentRecord.getCountOut();

				int newDiffCountOut = (currentCleanroomBatchDetails.getCountIn() - cachedCountOut)
						+ (currentCleanroomBatchDetails.getScanIn() - currentCleanroomBatchDetails.getScanOut());
				currentCleanroomBatchDetails.setCountOut(cachedCountOut);
				currentCleanroomBatchDetails.setDiff(newDiffCountOut);
				try {
					// A constraint failure is reported and the loop goes on with the next row.
					contentsTable.getTableModel().updateObject(row, currentCleanroomBatchDetails);
				} catch (TableModelConstraintException e) {
					ExceptionHandler.handle(e);
				}
			}
		}
	}

	/**
	 * Only after the user confirms, rows with a positive diff become candidates. If any of them
	 * need sterilization, both lists go to the sterilization dialog; otherwise the server updates
	 * them directly and the table reloads.
	 */
	private void autoComplete() {
		String message = res.getString("msgAutocomplete1") + " " + cleanRoomBatch.getBatchNumber() + " "
				+ res.getString("msgAutocomplete2");
		int response = JOptionPane.showConfirmDialog(this, message, res.getString("titleAutocomplete"),
				JOptionPane.YES_NO_OPTION);
		if (response == JOptionPane.YES_OPTION) {
			ArrayList<DTOCleanroomBatchDetails> cleanroomBatchList = contentsTable.getTableModel().getDataArray();
			ArrayList<DTOCleanroomBatchDetails> cleanroomBatchProductsToAutocomplete = cleanroomBatchList.stream()
					.filter(e -> e.getDiff() > 0).collect(Collectors.toCollection(ArrayList::new));
			ArrayList<DTOCleanroomBatchDetails> productsForAutocompleteWithSterilizationRequired = cleanroomBatchProductsToAutocomplete
					.stream().filter(e -> e.isSterilizationRequired()).collect(Collectors.toCollection(ArrayList::new));
			if (productsForAutocompleteWithSterilizationRequired != null
					&& !productsForAutocompleteWithSterilizationRequired.isEmpty()) {
				openSterilizationRun(productsForAutocompleteWithSterilizationRequired,
						cleanroomBatchProductsToAutocomplete);
				// actionNew runs once setVisible(true) in openSterilizationRun has returned.
				sterilizationRunDialog.actionNew();
			} else {
				try {
					ProxyAppServer.getInstance().getOrsMgr().updateCleanCountDeliveryForAutocomplete(
							cleanRoomBatch.getID(), cleanroomBatchProductsToAutocomplete);
					populateContentsTable();
					enablePoolOutscanButton();
				} catch (Exception e1) {
					ExceptionHandler.handleWithLogOnly(e1, "");
				}
			}
			// Runs after either branch, including when the server call in the else branch failed
			// and was only logged.
			cleanRoomBatch.setBatchStatus(8);
			enableCompleteButton();
		}
	}

	/**
	 * Any earlier sterilization dialog is disposed first. The anonymous subclass reloads the table
	 * and refreshes the pool button whenever the new dialog is disposed.
	 */
	private void openSterilizationRun(ArrayList<DTOCleanroomBatchDetails> productsForAutocompleteWithSterilizationRequired,
			ArrayList<DTOCleanroomBatchDetails> cleanroomBatchProductsToAutocomplete) {
		if (sterilizationRunDialog != null) {
			sterilizationRunDialog.dispose();
		}
		sterilizationRunDialog = new SterilizationRunForAutocompleteCleanroomBatchDialog(cleanRoomBatch.getID()) {
			@Override
			public void dispose() {
				super.dispose();
				populateContentsTable();
				enablePoolOutscanButton();
			}
		};
		sterilizationRunDialog.setProductsForAutocompleteWithSterilizationRequired(productsForAutocompleteWithSterilizationRequired);
		sterilizationRunDialog.setCleanroomBatchProductsToAutocomplete(cleanroomBatchProductsToAutocomplete);
		sterilizationRunDialog.setVisible(true);
	}

	/**
	 * On failure an error is shown and null returned, so the caller leaves the batch open.
	 */
	private List<PackingNote> generateDeliveryNotes(CallbackObject progress) {
		try {
			// Runs on the executor thread; the callback object carries progress for the dialog the
			// runnable created.
			return ProxyAppServer.getInstance().getDeliveryMgr().generateDeliveryNoteForCleanroomBatch(progress,
					cleanRoomBatch.getID(), this.cleanRoomBatch.getBatchNumber());
		} catch (Exception e) {
			ExceptionHandler.handle(e, res.getString("msgCannot_generate"));
			JOptionPane.showConfirmDialog(this, res.getString("msgPNNotGenerated"), res.getString("msgError"),
					JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
			return null;
		}
	}

	/**
	 * destroys references to objects so that they could be garbage collected
	 */
	public void actionDestroy() {
		if (progressDlg != null) {
			progressDlg.dispose();
		}
		if (sterilizationRunDialog != null) {
			sterilizationRunDialog.actionDestroy();
			sterilizationRunDialog.dispose();
		}
		if (outscanPoolDlg != null) {
			outscanPoolDlg.actionDestroy();
			outscanPoolDlg.dispose();
			outscanPoolDlg = null;
		}
		if (outScanDlg != null) {
			outScanDlg.actionDestroy();
			outScanDlg.dispose();
			outScanDlg = null;
		}
		if (contentsTable != null) {
			contentsTable.actionDestroy();
			contentsTable = null;
		}
		if (flagScanDlg != null) {
			flagScanDlg.actionDestroy();
			flagScanDlg.dispose();
			flagScanDlg = null;
		}
		if (btnOutscanPool != null) {
			btnOutscanPool.removeScanButtonListener();
			btnOutscanPool = null;
		}
		if (btnScan != null) {
			btnScan.removeScanButtonListener();
			btnScan = null;
		}
		if (btnCompletenessCheck != null) {
			btnCompletenessCheck.removeScanButtonListener();
			btnCompletenessCheck = null;
		}
		if (btnAutoComplete != null) {
			btnAutoComplete.removeScanButtonListener();
			btnAutoComplete = null;
		}
		if (btnComplete != null) {
			btnComplete.removeScanButtonListener();
			btnComplete = null;
		}
		if (btnFlag != null) {
			btnFlag.removeScanButtonListener();
			btnFlag = null;
		}
	}

	/**
	 * Closes whichever dialog is visible, then opens the other. The pool dialog is opened with
	 * fromOutscan true, limiting preselection, while actionScan is scheduled on the event dispatch
	 * thread.
	 */
	public void switchBetweenOutscanAndOutscanPoolDialog(boolean toOutscanPool) {
		if (toOutscanPool) {
			if (outScanDlg != null && outScanDlg.isVisible()) {
				outScanDlg.setVisible(false);
				outScanDlg.actionDestroy();
				outScanDlg.dispose();
				outScanDlg = null;
			}
			actionPoolScan(true);
		} else {
			if (outscanPoolDlg != null && outscanPoolDlg.isVisible()) {
				outscanPoolDlg.setVisible(false);
				outscanPoolDlg.actionDestroy();
				outscanPoolDlg.dispose();
				outscanPoolDlg = null;
			}
			ABSUtil.executeOnEventDispatchThreadSilently(() -> actionScan());
		}
	}

	@Override
	protected boolean actionCancel() {
		if(btnSave.isEnabled()) {
			int option = JOptionPane.showConfirmDialog(this, res.getString("msgUnsavedCounts"), res.getString("msgError"),
					JOptionPane.YES_NO_CANCEL_OPTION);
			if (option == JOptionPane.YES_OPTION ) {
				actionSave();
			} else if(option == JOptionPane.CANCEL_OPTION) {
				return false;	
			} 
		}
		actionsBeforeClosing();
		return super.actionCancel();
	}

	public void setBatchStatusUpdated(boolean batchStatusUpdated) {
		this.batchStatusUpdated = batchStatusUpdated;
	}

	/**
	 * Unlike the scan actions, builds the batch locally from its ID and number instead of loading
	 * it from the server.
	 */
	private void actionFlag() {
		try {
			if (flagScanDlg != null && flagScanDlg.isVisible()) {
				flagScanDlg.setVisible(false);
				flagScanDlg.dispose();
			}
			CleanroomBatch cb = new CleanroomBatch(cleanRoomBatch.getID());
			cb.setCleanRoomBatchNumber(cleanRoomBatch.getBatchNumber());
			flagScanDlg = new FlagScanDialog((Frame) this.getParent(), this, cb);
			flagScanDlg.setLocationRelativeTo(this);
		} catch (Exception ex) {
			ExceptionHandler.handleWithDialog(ex, ex.getMessage());
		}
	}

	// accessors used by the button actions and table/dialog subclasses
	static JABSButton getBtnSave(CleanroomBatchViewDetailsDialog dialog) {
		return dialog.btnSave;
	}

	/**
	 * Static, so each forwarder takes the dialog explicitly; package-private access limits callers
	 * to obvatia.forms.ors.
	 */
	static void actionScan(CleanroomBatchViewDetailsDialog dialog) {
		dialog.actionScan();
	}

	static void actionPoolScan(CleanroomBatchViewDetailsDialog dialog, boolean fromOutscan) {
		dialog.actionPoolScan(fromOutscan);
	}

	static void actionFlag(CleanroomBatchViewDetailsDialog dialog) {
		dialog.actionFlag();
	}

	static CleanroomBatchPackingDetailsTable getContentsTable(CleanroomBatchViewDetailsDialog dialog) {
		return dialog.contentsTable;
	}

	static void autoComplete(CleanroomBatchViewDetailsDialog dialog) {
		dialog.autoComplete();
	}

	static void completeBatch(CleanroomBatchViewDetailsDialog dialog) {
		dialog.completeBatch();
	}

}
