/*
 * Looks up packing notes for a search field. The filter flags and the origin list set on the field
 * are turned into selection criteria, which both the typed-number lookup and the search dialog
 * use, and the server returns the matching PackingNote records. A typed number adds a noteNumber
 * condition, and the first match is shown. The dialog lists notes by number, customer and delivery
 * date in its own table model. Filters apply only to lookups made after they are set.
 */
package obvatia.forms.delivery;

import obvatia.bl.PersistentObject;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.plant.PlantDepartment;
import obvatia.callback.CallbackObject;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSExclusiveSearchField;
import obvatia.swing.JABSSearchDialog;
import obvatia.swing.JABSSearchField;
import obvatia.swing.JABSTable;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.swing.table.ABSTableSorter;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;

/**
 * Search field of a packing (delivery) note: a typed note number is looked up on the server within the field's
 * filters (the packing department, the notes still open, the origins); the search dialog finds notes by number or
 * customer.
 */
public class JABSPackingNoteSearchField extends JABSExclusiveSearchField {

	private static final long serialVersionUID = 1L;

	/** The status codes of a note that is still being packed (open or in progress). */
	private static final ArrayList<String> PRE_PACKING_STATUS_CODES = new ArrayList<String>(Arrays.asList("10", "20"));

	/**
	 * Messages and titles come from the DeliveryNote_Res bundle. Because the field is transient,
	 * deserialisation does not restore it.
	 */
	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("DeliveryNote_Res");

	private boolean filterForPackingDepartment;
	private boolean departmentOfWorkstation;
	private boolean filterForPrePackingNote;
	/**
	 * Origin codes to restrict the search to; an empty list adds no origin condition.
	 */
	private final ArrayList<Integer> origins = new ArrayList<Integer>();

	public JABSPackingNoteSearchField() {
		setErrorMessageNotFound(res.getString("msgDelivery_note_not1"));
		setTitle(res.getString("titleSearchNote"));
		setFaddingLabelText(getTitle());
		setInnerFaddingLabelText(res.getString("msgFound"));
		// Only digits are accepted, because a typed code is later parsed with Long.valueOf.
		setAllowOnlyDigits(true);
	}

	/**
	 * Only notes of the packing department: the workstation's department when departmentOfWorkstation, else the
	 * session's current one (no condition while there is none).
	 */
	public void setFilterForPackingDepartment(boolean filter, boolean departmentOfWorkstation) {
		this.filterForPackingDepartment = filter;
		this.departmentOfWorkstation = departmentOfWorkstation;
	}

	/** Only notes that are still being packed (status 10 or 20). */
	public void setFilterForPrePackingNote(boolean filter) {
		this.filterForPrePackingNote = filter;
	}

	/** Notes of every origin again. */
	public void resetOrigins() {
		origins.clear();
	}

	/** The criteria of the field's filters. */
	public SelectionCriteria createSelectionCriteriaFromFilters() {
		SelectionCriteria sc = super.createSelectionCriteriaFromFilters();
		// The department is read even when the department filter is off; it only matters when
		// filterForPackingDepartment is set.
		PlantDepartment department = departmentOfWorkstation ? ABSSettings.getWorkstationSettings().getPlantDepartment()
				: ABSSettings.getCurrentPlantDepartment();
		// When the filter is on but no department is known, no department condition is added, so
		// notes of every department match.
		if (filterForPackingDepartment && department != null) {
			sc.addCondition("plantDepartment", SelectionCriteria.EQUAL, Long.valueOf(department.getID()), SelectionCriteria.AND);
		}
		if (filterForPrePackingNote) {
			sc.addCondition("statusCode", SelectionCriteria.IN, PRE_PACKING_STATUS_CODES, SelectionCriteria.AND);
		}
		if (!origins.isEmpty()) {
			// A copy of origins is passed, so later changes to the list do not alter criteria
			// already built.
			sc.addCondition("origin", SelectionCriteria.IN, new ArrayList<Integer>(origins), SelectionCriteria.AND);
		}
		return sc;
	}

	@Override
	public PersistentObject getPersistentObjectForCode(String code) {
		// Null or blank input finds nothing and makes no server call.
		if (code == null || code.trim().length() == 0) {
			return null;
		}
		try {
			SelectionCriteria sc = createSelectionCriteriaFromFilters();
			// The trimmed code is parsed as a long, so " 42 " becomes 42. A number too large for a
			// long throws NumberFormatException, which the catch below reports as not found.
			sc.addCondition("noteNumber", SelectionCriteria.EQUAL, Long.valueOf(code.trim()), SelectionCriteria.AND);
			ArrayList notes = ProxyAppServer.getInstance().getDeliveryMgr().genericGetAll(sc, PackingNote.class);
			// When several notes match, only the first one returned is used.
			return notes == null || notes.isEmpty() ? null : (PersistentObject) notes.get(0);
		} catch (Exception ex) {
			// Any failure, from the server or from parsing, shows the not-found message and yields
			// null.
			ExceptionHandler.handleWithDialog(ex, getErrorMessageNotFound());
			return null;
		}
	}

	@Override
	public void setPersistentObject(PersistentObject po) {
		this.po = po;
		PackingNote note = (PackingNote) po;
		// A note numbered 0, or no note at all, shows an empty code; for example, note number 1205
		// shows "1205".
		setDisplayedCode(note == null || note.getNoteNumber() == 0 ? null : String.valueOf(note.getNoteNumber()));
		// Notes have no description here, so the description part is always cleared.
		setDisplayedDescription(null);
		((JABSSearchField.ABSSearchControlEditor) editor).setItemFocusLost();
	}

	@Override
	public void initTableModel() {
		tblSearchResultsModel = new PackingNoteTableModelForSearch();
	}

	/** The dialog searches by note number (0) or customer number (1). */
	@Override
	public void addRowsInListModel() {
		columnSelectionModel.addElement(res.getString("colNoteNumber"));
		columnSelectionModel.addElement(res.getString("colCustomer"));
	}

	@Override
	public String getPropertyNameForListIndex(int index) {
		// The indexes follow the order of addRowsInListModel: 0 is the note number and 1 the
		// customer number. Any other index throws.
		switch (index) {
		case 0:
			return "noteNumber";
		case 1:
			return "customerNumber";
		default:
			throw new IllegalArgumentException("packing note search column " + index);
		}
	}

	@Override
	public JABSSearchDialog createDialog() {
		// The field is disabled before its dialog is built.
		setEnabled(false);
		return new JABSSearchDialog(this, createDummyFrame());
	}

	@Override
	public void installDefaultforDialog() {
		// Three columns, each 100 wide, for model columns 0 to 2: number, customer and delivery
		// date.
		tableColumnModel = new DefaultTableColumnModel();
		tableColumnModel.addColumn(new TableColumn(0, 100));
		tableColumnModel.addColumn(new TableColumn(1, 100));
		tableColumnModel.addColumn(new TableColumn(2, 100));
		tblSearchResults = new JABSTable(tblSearchResultsModel, tableColumnModel);
		// The cast expects JABSTable to wrap the given model in an ABSTableSorter; with any other
		// model it throws ClassCastException.
		tableSorter = (ABSTableSorter) tblSearchResults.getModel();
	}

	/** The notes found (the dialog's criteria hold the field's filters) are put in the dialog's grid. */
	@Override
	public void addRowsInTableModelForCondition(CallbackObject callback, SelectionCriteria sc) throws Exception {
		// The server query runs with the criteria exactly as given, and this method adds no
		// conditions of its own.
		tblSearchResultsModel.populate(ProxyAppServer.getInstance().getDeliveryMgr().genericGetAll(sc, PackingNote.class));
	}

	/** The note shown (null when none is). */
	public PersistentObject getSelectedNote() {
		return po;
	}

	/** The notes found by the search: number, customer number and delivery date. */
	static class PackingNoteTableModelForSearch extends ABSPOTableModel {

		private static final long serialVersionUID = 1L;

		private static final String[] COLUMNS = {"colNoteNumber", "colCustomer", "colDeliveryDate"};

		private transient ABSResourceBundle res = ABSResourceBundle.getBundle("DeliveryNote_Res");

		public int getColumnCount() {
			return COLUMNS.length;
		}

		public String getColumnName(int col) {
			// Column titles are resource keys that are resolved each time a title is asked for.
			return res.getString(COLUMNS[col]);
		}

		public Object getValueAt(int row, int col) {
			PackingNote note = (PackingNote) getObjectAt(row);
			// A missing row object gives an empty cell instead of an exception.
			if (note == null) {
				return null;
			}
			switch (col) {
			case 0:
				return Long.valueOf(note.getNoteNumber());
			case 1:
				// A note without a customer shows an empty customer cell.
				return note.getCustomer() == null ? null : Long.valueOf(note.getCustomer().getNumber());
			// Every column past 1, which in practice means column 2, shows the delivery date.
			default:
				return note.getDeliveryDate();
			}
		}
	}
}
