/*
 * Presents one packing note for entry on two card screens: the header fields and the lines grid,
 * with a button row below them. mapObjectToScreen and mapScreenToObject copy the note to and from
 * the fields, and DeliveryDateField works out the route and stop for the delivery point. create,
 * store and load go through the delivery manager. The owning form drives the flow by calling
 * setMode, the enableControlsAfter methods, populateDeliveryNoteLinesTable and
 * actionGoToNextScreen. State carries over between those calls in tablePopulated, createdObjectID
 * and the static default department. Quantities entered in the grid go directly into the note's
 * own line objects held by the lines model.
 */
package obvatia.forms.delivery;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.TransportArticle;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.delivery.Route;
import obvatia.bl.plant.PlantDepartment;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.JIDCodeField;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSComboBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.button.JABSButton;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.table.AbstractTableModel;

/**
 * The delivery note entry screen's record: the note's header (number, customer, delivery date, packing department,
 * transport article, remark, free-of-charge reason) and, on the next screen, its lines, in which the delivered
 * quantities are entered. The note is read and stored through the delivery manager.
 */
public class JDeliveryNote extends JABSPresentationObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Card names that link showScreen to the panels added to screens.
	 */
	private static final String HEADER_SCREEN = "header";
	private static final String LINES_SCREEN = "lines";

	/** The packing department last chosen on this client, proposed for the next new note. */
	private static long defaultPlantDepartmentID;

	ABSResourceBundle res;
	JIDCodeField IDCodeFieldBagTag;
	JABSPackingNoteSearchField srfNumber;
	JABSCustomerSearchField srfCustomer;
	DeliveryDateField dfDeliveryDate;
	JABSComboBox cmbPlantDepartment;
	JABSComboBox cmbTransportArticle;
	JABSStringTextField txtRemark;
	JABSStringTextField txtReasonFreeOfCharge;
	JABSButton btnNextScreen;
	JABSButton btnNextNote;
	JToggleButton btnNegative;
	JTable tblLines;
	DeliveryNoteLinesTableModel linesModel;
	private JPanel screens;

	/** The id of the note this screen created last (-1 when it created none since). */
	long createdObjectID = -1;
	/**
	 * The free-of-charge reason the note was loaded with. While it is set,
	 * checkForReasonFreeOfCharge refuses an empty reason in add or modify mode.
	 */
	private String initialReasonCode;
	/**
	 * When true, showing an unsaved note leaves its fields as they are instead of calling
	 * fillDefaultValues.
	 */
	private boolean noDefault;
	/**
	 * True once linesModel holds the note's lines. mapObjectToScreen clears it, so a newly shown
	 * note has its lines read again.
	 */
	private boolean tablePopulated;
	private boolean showInstructionsScreen;
	/**
	 * Set by the form before a save that must number the note; create clears it once the server
	 * has assigned the number.
	 */
	private boolean generateNoteNumber;
	/**
	 * Raw list of the delivery variations collected for the note; restoreDelVarAdded replaces it
	 * with a new empty list.
	 */
	private ArrayList delVarAdded;

	protected void jbInit() {
		res = ABSResourceBundle.getBundle("DeliveryNote_Res");
		// -1 means no note has been created since the screen was built or since Add last began.
		createdObjectID = -1;
		delVarAdded = new ArrayList();
		setLayout(new BorderLayout());
		JPanel header = new JPanel(new GridBagLayout());
		srfNumber = new JABSPackingNoteSearchField();
		srfCustomer = new JABSCustomerSearchField();
		// Customer, delivery date and department are mandatory; the transport article may stay
		// empty.
		srfCustomer.setNotNull(true);
		dfDeliveryDate = new DeliveryDateField();
		dfDeliveryDate.setNotNull(true);
		cmbPlantDepartment = new JABSComboBox();
		cmbPlantDepartment.setNotNull(true);
		// The renderer shows each department as its code and description instead of the object's
		// toString.
		cmbPlantDepartment.setRenderer(new CodeRenderer());
		cmbTransportArticle = new JABSComboBox();
		cmbTransportArticle.setRenderer(new CodeRenderer());
		txtRemark = new JABSStringTextField(30);
		txtReasonFreeOfCharge = new JABSStringTextField(30);
		IDCodeFieldBagTag = new JIDCodeField();
		IDCodeFieldBagTag.setColumns(20);
		try {
			// Only departments of the plant of the session's business unit are offered.
			for (PlantDepartment department : ProxyAppServer.getInstance().getPlantMgr().getAllPlantDepartments(ABSSettings.getCurrentBusinessUnit().getPlant().getID())) {
				cmbPlantDepartment.addItem(department);
			}
			for (Object transportArticle : ProxyAppServer.getInstance().getDeliveryMgr().getAllTransportArticles()) {
				cmbTransportArticle.addItem(transportArticle);
			}
		} catch (Exception ex) {
			// A server error is only logged; the combos then hold whatever was added before it.
			ExceptionHandler.handleWithLogOnly(ex, res.getString("msgError"));
		}
		// Picking a customer also tells the date field, which drops its cached routes when the
		// customer changes.
		srfCustomer.addActionListener(e -> {
			dfDeliveryDate.setCustomer(srfCustomer.getSelectedCustomer());
			setSomethingChanged(true);
		});
		cmbPlantDepartment.addActionListener(e -> setSomethingChanged(true));
		cmbTransportArticle.addActionListener(e -> setSomethingChanged(true));
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(4, 4, 4, 4);
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		// Each addRow first increments gridy from its default RELATIVE value of -1, so the rows
		// run 0, 1, 2 and so on in call order.
		addRow(header, c, "lblNoteNumber", srfNumber);
		addRow(header, c, "lblCustomer", srfCustomer);
		addRow(header, c, "lblDeliveryDate", dfDeliveryDate);
		addRow(header, c, "lblPlantDepartment", cmbPlantDepartment);
		addRow(header, c, "lblTransportArticle", cmbTransportArticle);
		addRow(header, c, "lblRemark", txtRemark);
		addRow(header, c, "lblReasonFreeOfCharge", txtReasonFreeOfCharge);
		addRow(header, c, "lblBagTag", IDCodeFieldBagTag);

		// The lines grid starts empty; its rows come from populateDeliveryNoteLinesTable.
		linesModel = new DeliveryNoteLinesTableModel();
		tblLines = new JTable(linesModel);
		btnNegative = new JToggleButton(res.getString("btnNegative"));
		// The minus toggle takes no focus, so clicking it leaves the focus in the grid.
		btnNegative.setFocusable(false);
		JPanel lines = new JPanel(new BorderLayout());
		lines.add(new JScrollPane(tblLines), BorderLayout.CENTER);
		lines.add(btnNegative, BorderLayout.SOUTH);

		// CardLayout shows the header card first, because it is added first.
		screens = new JPanel(new CardLayout());
		screens.add(header, HEADER_SCREEN);
		screens.add(lines, LINES_SCREEN);
		btnNextScreen = new JABSButton(res.getString("btnNextScreen"));
		btnNextNote = new JABSButton(res.getString("btnNextNote"));
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(btnNextNote);
		buttons.add(btnNextScreen);
		add(screens, BorderLayout.CENTER);
		add(buttons, BorderLayout.SOUTH);
	}

	/**
	 * Puts a label in column 0 and its field in column 1 of a new row, and links the label to the
	 * field.
	 */
	private void addRow(JPanel panel, GridBagConstraints c, String label, Component field) {
		c.gridy++;
		c.gridx = 0;
		JLabel lbl = new JLabel(res.getString(label));
		lbl.setLabelFor(field);
		panel.add(lbl, c);
		c.gridx = 1;
		panel.add(field, c);
	}

	protected void mapObjectToScreen(PersistentObject po) {
		PackingNote note = (PackingNote) po;
		// Only a saved note (id above 0) appears in the number field; a new note leaves the field
		// empty.
		srfNumber.setPersistentObject(note.getID() > 0 ? note : null);
		Customer customer = note.getCustomer();
		// A customer reference with an id but no name is loaded in full so the search field can
		// show it. If loading fails, the partial customer is shown.
		if (customer != null && customer.getName() == null && customer.getID() > 0) {
			try {
				customer = (Customer) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(customer.getID(), Customer.class);
			} catch (Exception ex) {
				ExceptionHandler.handleWithLogOnly(ex, res.getString("msgError"));
			}
		}
		srfCustomer.setPersistentObject(customer);
		// The date field forgets the previous note's customer and delivery point before taking
		// this note's, which also drops the routes cached for the old note.
		dfDeliveryDate.resetCustomerDepartmentAndDistributionPoint();
		dfDeliveryDate.setCustomer(customer);
		// A missing delivery point is passed as 0, which makes getRouteAndStop return an empty
		// list.
		dfDeliveryDate.setDeliveryPoint(note.getDeliveryPoint() == null ? 0 : note.getDeliveryPoint().getID());
		if (note.getDeliveryDate() != null) {
			dfDeliveryDate.setDate(note.getDeliveryDate());
		} else {
			dfDeliveryDate.clearField();
		}
		select(cmbPlantDepartment, note.getPlantDepartment());
		select(cmbTransportArticle, note.getTransportArticle());
		txtRemark.setText(note.getRemark());
		txtReasonFreeOfCharge.setText(note.getFreeOfChargeReason());
		// Defaults go only into unsaved notes, and not while noDefault is set.
		if (note.getID() <= 0 && !noDefault) {
			fillDefaultValues();
		}
		// Lines are not shown here. The grid is emptied and tablePopulated is cleared, so
		// populateDeliveryNoteLinesTable reads the note's lines when the lines screen is needed.
		tablePopulated = false;
		linesModel.setLines(new ArrayList());
	}

	/** Selects the item with the id of the record (none without a record). */
	private static void select(JABSComboBox combo, PersistentObject po) {
		// Items are matched by id because the record passed may be a different instance, such as
		// the new PlantDepartment(id) from restoreDefaultSelections. With no match, or a null
		// record, nothing stays selected.
		combo.setSelectedIndex(-1);
		for (int i = 0; po != null && i < combo.getItemCount(); i++) {
			if (((PersistentObject) combo.getItemAt(i)).getID() == po.getID()) {
				combo.setSelectedIndex(i);
			}
		}
	}

	protected void mapScreenToObject(PersistentObject po) {
		PackingNote note = (PackingNote) po;
		note.setCustomer(srfCustomer.getSelectedCustomer());
		note.setDeliveryDate(dfDeliveryDate.getSQLDate());
		note.setPlantDepartment((PlantDepartment) cmbPlantDepartment.getSelectedItem());
		note.setTransportArticle((TransportArticle) cmbTransportArticle.getSelectedItem());
		note.setRemark(txtRemark.getText());
		// A blank reason is stored as null, and any other reason is stored trimmed, so " late "
		// becomes "late".
		note.setFreeOfChargeReason(txtReasonFreeOfCharge.getText().trim().length() == 0 ? null : txtReasonFreeOfCharge.getText().trim());
		// The route and stop are set only when the date field found one. Element 1 is the stop
		// number and element 2 the route id; element 0, the route number, is not read here.
		ArrayList<Object> routeAndStop = dfDeliveryDate.getRouteAndStop();
		if (!routeAndStop.isEmpty()) {
			note.setStopNumber(((Integer) routeAndStop.get(1)).intValue());
			note.setRoute(new Route(((Long) routeAndStop.get(2)).longValue()));
		}
		// The grid's list of lines is put on the note, including the quantities entered in it.
		note.setAllPackingNoteLines(linesModel.getLines());
	}

	protected PersistentObject newObject() {
		return new PackingNote();
	}

	/** The note with its lines. */
	public PersistentObject load(long id) throws Exception {
		return ProxyAppServer.getInstance().getDeliveryMgr().getPackingNote(id, true, false, false);
	}

	/** Creates the note in the process business unit of the session; the server gives it the next note number. */
	public void create() throws Exception {
		PackingNote note = (PackingNote) currentObject;
		// The note is created in the session's business unit with number 0; the number the server
		// gives it is then read back by reloading the note.
		note.setProcessBU(ABSSettings.getCurrentBusinessUnit());
		note.setNoteNumber(0);
		// The new id is kept in createdObjectID and also set on the note.
		createdObjectID = ProxyAppServer.getInstance().getDeliveryMgr().genericCreate(note);
		note.setID(createdObjectID);
		// Only the number and the status are copied from the reloaded note; the other fields of
		// the current object stay as entered.
		PackingNote created = ProxyAppServer.getInstance().getDeliveryMgr().getPackingNote(createdObjectID, false, false, false);
		note.setNoteNumber(created.getNoteNumber());
		note.setStatus(created.getStatus());
		// The number field then shows the new number.
		srfNumber.setPersistentObject(note);
		generateNoteNumber = false;
	}

	/** Stores the note and the delivered quantities of its lines. */
	public void store() throws Exception {
		PackingNote note = (PackingNote) currentObject;
		// The header and the lines go to the server in one call, with the lines taken from the
		// grid model.
		ProxyAppServer.getInstance().getDeliveryMgr().storeAllPackingNoteLinesAndProcessPackingNote(note, linesModel.getLines());
	}

	/** A free-of-charge note keeps its reason: the reason it was loaded with may not be emptied. */
	protected boolean validateObject() {
		return checkForReasonFreeOfCharge();
	}

	/** The fields follow the mode: the note number is looked up in mode 3, the other fields are entered in modes 1 and 2. */
	public void setMode(int mode) {
		super.setMode(mode);
		// Editing needs add or modify mode and full access; with any lesser access every field
		// stays read-only.
		boolean editing = (mode == MODE_ADD || mode == MODE_MODIFY) && getAccessLevel() == ACCESS_FULL;
		// The note number can be searched only while viewing.
		srfNumber.setEnabled(mode == MODE_VIEW);
		// The customer can be chosen only for a new note; in modify mode it is fixed.
		srfCustomer.setEnabled(editing && mode == MODE_ADD);
		dfDeliveryDate.setEnabled(editing);
		cmbPlantDepartment.setEnabled(editing);
		cmbTransportArticle.setEnabled(editing);
		txtRemark.setEnabled(editing);
		txtReasonFreeOfCharge.setEnabled(editing);
		btnNegative.setEnabled(editing);
		linesModel.setEditable(editing);
	}

	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// Reapplying the mode sets each field's enabled state again from the mode.
		setMode(getMode());
	}

	// ---------------------------------------------------------------- what the form asks

	/** The reason the note was loaded with (null when it is charged). */
	public void setInitialReasonCode(String reasonCode) {
		this.initialReasonCode = reasonCode;
	}

	/** While set, showing a note fills no default values. */
	public void setNoDefault(boolean noDefault) {
		this.noDefault = noDefault;
	}

	/** False when the lines shown are to be read again from the note (populateDeliveryNoteLinesTable). */
	public void setTablePopulated(boolean tablePopulated) {
		this.tablePopulated = tablePopulated;
	}

	/** Whether the lines show the packing instructions of each line. */
	public void setShowInstructionsScreen(boolean showInstructionsScreen) {
		this.showInstructionsScreen = showInstructionsScreen;
		// A structure change is fired because the column count depends on this flag: 5 columns
		// with instructions, 4 without.
		linesModel.fireTableStructureChanged();
	}

	/**
	 * The buttons that step on from a note: the lines once a note is shown, the next note once a note is shown and not
	 * open for change (the next note opens from the search mode only).
	 */
	public void enableDisableButtons(PackingNote pn) {
		btnNextScreen.setEnabled(pn != null);
		// A note shown with number 0, or any note while it is being modified, leaves the next-note
		// button off.
		btnNextNote.setEnabled(pn != null && pn.getNoteNumber() > 0 && getMode() != MODE_MODIFY);
	}

	/** The default values of a new note: the packing department last chosen (else the workstation's, else the default one) and today. */
	public void fillDefaultValues() {
		// A kept department comes first. Otherwise the workstation's department is used, and
		// failing that the first combo item marked as default.
		if (!restoreDefaultSelections()) {
			PlantDepartment department = ABSSettings.getWorkstationSettings() == null ? null : ABSSettings.getWorkstationSettings().getPlantDepartment();
			for (int i = 0; department == null && i < cmbPlantDepartment.getItemCount(); i++) {
				if (((PlantDepartment) cmbPlantDepartment.getItemAt(i)).isDefault()) {
					department = (PlantDepartment) cmbPlantDepartment.getItemAt(i);
				}
			}
			// When none of these applies, select clears the combo.
			select(cmbPlantDepartment, department);
		}
		// An already filled date is kept.
		if (!dfDeliveryDate.isFilled()) {
			dfDeliveryDate.setDate(new java.util.Date());
		}
	}

	/** Selects the packing department chosen last on this client (saveDefaultSelections keeps it); false when none is kept. */
	public boolean restoreDefaultSelections() {
		// A value of 0 or below means nothing has been kept yet. A kept id whose department is no
		// longer listed leaves the combo empty but still returns true.
		if (defaultPlantDepartmentID <= 0) {
			return false;
		}
		select(cmbPlantDepartment, new PlantDepartment(defaultPlantDepartmentID));
		return true;
	}

	/** Keeps the packing department chosen, for the next new note. */
	public void saveDefaultSelections() {
		// With no department chosen, the previously kept id stays.
		if (cmbPlantDepartment.getSelectedItem() != null) {
			defaultPlantDepartmentID = ((PlantDepartment) cmbPlantDepartment.getSelectedItem()).getID();
		}
	}

	/** Quantities are entered as delivered (positive) again. */
	public void initSignedField() {
		btnNegative.setSelected(false);
	}

	/** The number of the note shown (0 when none is). */
	public long getPackingNoteNumber() {
		return currentObject == null ? 0 : ((PackingNote) currentObject).getNoteNumber();
	}

	public void enableControlsAfterActionModify() {
		showScreen(HEADER_SCREEN);
		enableDisableButtons((PackingNote) currentObject);
	}

	public void enableControlsAfterActionAdd() {
		// Starting an add forgets the id of the note created before.
		createdObjectID = -1;
		showScreen(HEADER_SCREEN);
		fillDefaultValues();
		// The lines of the new note can be reached, but the next-note button stays off.
		btnNextScreen.setEnabled(true);
		btnNextNote.setEnabled(false);
	}

	public void enableControlsAfterSave() {
		showScreen(HEADER_SCREEN);
		// After a save, the chosen department becomes the default for the next new note.
		saveDefaultSelections();
		enableDisableButtons((PackingNote) currentObject);
	}

	public void enableControlsAfterCancel() {
		showScreen(HEADER_SCREEN);
		// After a cancel, only a saved note (id above 0) keeps its buttons; for an unsaved note
		// both are disabled.
		enableDisableButtons(currentObject != null && currentObject.getID() > 0 ? (PackingNote) currentObject : null);
	}

	/** Shows the lines of the note, read again from the note unless they are shown already. */
	public void populateDeliveryNoteLinesTable() {
		// In add or modify mode, lines already in the grid are kept so entered quantities are not
		// replaced; in view mode they are always read again.
		if (tablePopulated && getMode() != MODE_VIEW) {
			return;
		}
		PackingNote note = (PackingNote) currentObject;
		// The grid holds the note's own list, so quantities entered there change the note's lines
		// directly.
		linesModel.setLines(note == null || note.getAllPackingNoteLines() == null ? new ArrayList() : note.getAllPackingNoteLines());
		tablePopulated = true;
	}

	/** From the note's header to its lines. */
	public void actionGoToNextScreen() {
		showScreen(LINES_SCREEN);
		// Focus goes to the grid so quantities can be typed at once.
		tblLines.requestFocusInWindow();
	}

	private void showScreen(String screen) {
		((CardLayout) screens.getLayout()).show(screens, screen);
	}

	/** The delivery variations entered with the note, added to it once it is saved. */
	public ArrayList getDelVarAdded() {
		return delVarAdded;
	}

	public void restoreDelVarAdded() {
		// A new list is assigned instead of clearing the old one, so a list already returned by
		// getDelVarAdded keeps its items.
		delVarAdded = new ArrayList();
	}

	/** The id of the note shown. */
	public long getpnID() {
		return currentObject == null ? 0 : currentObject.getID();
	}

	/** False (and the user is told) when the note was loaded free of charge and its reason is now empty. */
	public boolean checkForReasonFreeOfCharge() {
		// For example, a note loaded with a reason whose reason is emptied and saved in modify
		// mode fails here, and the focus returns to the reason field. Notes loaded without a
		// reason always pass.
		if (initialReasonCode != null && (getMode() == MODE_ADD || getMode() == MODE_MODIFY)
				&& txtReasonFreeOfCharge.getText().trim().length() == 0) {
			JOptionPane.showMessageDialog(this, res.getString("msgReasonFreeOfCharge"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			txtReasonFreeOfCharge.requestFocusInWindow();
			return false;
		}
		return true;
	}

	/** True when nothing is delivered on the note shown. */
	public boolean checkNoteEmptyForExit() {
		// No note, or an unsaved one, counts as not empty.
		if (currentObject == null || currentObject.getID() <= 0) {
			return false;
		}
		ArrayList lines = ((PackingNote) currentObject).getAllPackingNoteLines();
		// The note's lines are checked, or the grid's lines when the note holds none. Any non-zero
		// quantity, negative ones included, makes the note not empty.
		for (Object line : lines == null ? linesModel.getLines() : lines) {
			if (((PackingNoteLine) line).getDeliveredAmount() != 0) {
				return false;
			}
		}
		return true;
	}

	/** Set before a save that must give the note its number (the next screen of a new note). */
	public void setGenerateNoteNumber(boolean generateNoteNumber) {
		this.generateNoteNumber = generateNoteNumber;
	}

	public boolean isGenerateNoteNumber() {
		return generateNoteNumber;
	}

	/**
	 * True when the workstation records weights on delivery notes but may not change them in the past, and the
	 * delivery date lies before today.
	 */
	public boolean isWorkstationNotAllowAddModifyWeigths(java.util.Date deliveryDate) {
		Workstation workstation = ABSSettings.getWorkstationSettings();
		// Changes are allowed when there is no workstation or no date, when the workstation does
		// not record weights, or when it may change past weights.
		if (workstation == null || deliveryDate == null || !workstation.isDelNoteRecordWeight() || workstation.isWeightChangePast()) {
			return false;
		}
		// Only a delivery date strictly before getTruncSysdate blocks changes.
		return deliveryDate.before(ABSUtil.getTruncSysdate());
	}

	public void openComports() throws Exception {
		IDCodeFieldBagTag.openComPorts();
	}

	public void closeComports() {
		IDCodeFieldBagTag.closeComPorts();
	}

	// ---------------------------------------------------------------- parts

	/** Shows a plant department or transport article by its code and description. */
	static class CodeRenderer extends DefaultListCellRenderer {

		private static final long serialVersionUID = 1L;

		/**
		 * Values of any other type, including null for no selection, show as empty text.
		 */
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			String text = "";
			if (value instanceof PlantDepartment) {
				// Code and description are joined with +, so a null part appears as the text null.
				text = ((PlantDepartment) value).getCode() + " " + ((PlantDepartment) value).getDescription();
			} else if (value instanceof TransportArticle) {
				text = ((TransportArticle) value).getCode() + " " + ((TransportArticle) value).getDescription();
			}
			return super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
		}
	}

	/**
	 * The delivery date of the note: for the customer's delivery point it finds the route and stop that serve it on
	 * the date, each date read once from the server (the delivery calendar cache).
	 */
	public static class DeliveryDateField extends JABSDateField {

		private static final long serialVersionUID = 1L;

		/**
		 * Keyed by date. Each entry holds the list the server returned, empty lists included, so a
		 * date is asked for once while the customer stays the same.
		 */
		private final Map<Date, ArrayList<Object>> deliveryCalendarCache = new HashMap<Date, ArrayList<Object>>();
		private Customer customer;
		private long deliveryPointID;

		/** Forgets the routes and stops read. */
		public void initializeDeliveryCalendarCache() {
			deliveryCalendarCache.clear();
		}

		/** Forgets the customer and delivery point the date is for. */
		public void resetCustomerDepartmentAndDistributionPoint() {
			customer = null;
			deliveryPointID = 0;
			deliveryCalendarCache.clear();
		}

		void setCustomer(Customer customer) {
			// The cache is dropped when either customer is null or their ids differ; setting the
			// same customer again keeps it.
			if (customer == null || this.customer == null || customer.getID() != this.customer.getID()) {
				deliveryCalendarCache.clear();
			}
			this.customer = customer;
		}

		void setDeliveryPoint(long deliveryPointID) {
			this.deliveryPointID = deliveryPointID;
		}

		/** The route number, stop number and route id that serve the delivery point on the date; empty when none does. */
		ArrayList<Object> getRouteAndStop() {
			Date date = getSQLDate();
			// Without a customer, a positive delivery point id or a date, no server call is made.
			if (customer == null || deliveryPointID <= 0 || date == null) {
				return new ArrayList<Object>();
			}
			ArrayList<Object> routeAndStop = deliveryCalendarCache.get(date);
			if (routeAndStop == null) {
				try {
					// The date goes to the server as epoch milliseconds.
					routeAndStop = ProxyAppServer.getInstance().getDeliveryMgr().getStopNumberAndRouteForDelDateCustDelPoint(date.getTime(), customer.getID(), deliveryPointID);
				} catch (Exception ex) {
					// A failed lookup is reported and returns an empty list without caching
					// anything, so the next call asks the server again.
					ExceptionHandler.handle(ex);
					return new ArrayList<Object>();
				}
				deliveryCalendarCache.put(date, routeAndStop);
			}
			// The cached list itself is returned, so all callers share the same instance.
			return routeAndStop;
		}
	}

	/** The note's lines: product, size, quantity to deliver, quantity delivered (entered) and the packing instructions. */
	class DeliveryNoteLinesTableModel extends AbstractTableModel {

		private static final long serialVersionUID = 1L;

		private final String[] columns = {"colProduct", "colSize", "colToBeDelivered", "colDelivered", "colInstructions"};
		private ArrayList lines = new ArrayList();
		private boolean editable;

		void setLines(ArrayList lines) {
			this.lines = lines;
			fireTableDataChanged();
		}

		ArrayList getLines() {
			return lines;
		}

		void setEditable(boolean editable) {
			this.editable = editable;
		}

		public int getRowCount() {
			return lines.size();
		}

		public int getColumnCount() {
			// The last column, the instructions, appears only while showInstructionsScreen is set:
			// 5 columns or 4.
			return showInstructionsScreen ? columns.length : columns.length - 1;
		}

		public String getColumnName(int col) {
			return res.getString(columns[col]);
		}

		public Class<?> getColumnClass(int col) {
			// Column 4, the instructions, holds text; every other column holds numbers.
			return col == 4 ? String.class : Long.class;
		}

		public boolean isCellEditable(int row, int col) {
			// Only the delivered column (3) can be edited, and only while setMode allows editing.
			return editable && col == 3;
		}

		public Object getValueAt(int row, int col) {
			PackingNoteLine line = (PackingNoteLine) lines.get(row);
			switch (col) {
			case 0:
				// Product and size are shown by their ids; a missing one gives an empty cell.
				return line.getProduct() == null ? null : Long.valueOf(line.getProduct().getID());
			case 1:
				return line.getSizeDefinition() == null ? null : Long.valueOf(line.getSizeDefinition().getID());
			case 2:
				return Long.valueOf(line.getToBeDeliveredAmount());
			case 3:
				return Long.valueOf(line.getDeliveredAmount());
			default:
				return line.getRemarkForPackingInstructions();
			}
		}

		/** The quantity entered is delivered, or taken back while the minus button is down. */
		public void setValueAt(Object value, int row, int col) {
			// An empty edit keeps the quantity as it was.
			if (value == null) {
				return;
			}
			// The typed sign is dropped and the minus toggle decides it: typing 5 or -5 stores 5,
			// or -5 while the toggle is down. intValue drops any fraction.
			int quantity = Math.abs(((Number) value).intValue());
			((PackingNoteLine) lines.get(row)).setDeliveredAmount(btnNegative.isSelected() ? -quantity : quantity);
			// Marks the record changed, so the edit counts as a change to the note.
			setSomethingChanged(true);
			fireTableCellUpdated(row, col);
		}
	}
}
