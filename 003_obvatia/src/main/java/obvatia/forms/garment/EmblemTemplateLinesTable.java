/*
 * A grid of the lines of the template that the parent form JEmblemTemplate holds. Rows are read
 * from the garment manager by the EMBLEMTEMPLATE_ID of that template. Add and modify open a
 * JDataEntryDialog holding a JEmblem, and delete removes the line on the server straight away. As
 * long as the template has no object or an ID of 0 or less, populate shows no rows and
 * refreshToolbar keeps Add disabled, so no line can be created for a template that is not yet
 * stored.
 */
package obvatia.forms.garment;

import obvatia.bl.garment.EmblemTemplateLine;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * The lines of the emblem template shown in JEmblemTemplate: each line is added and changed in JEmblem, whose parent
 * is the template of the form, and deleted at once on the server.
 */
public class EmblemTemplateLinesTable extends JABSTablePanel {

	private static final long serialVersionUID = 1L;

	/**
	 * These resource keys are in the order of the getValueAt cases and of the three widths in
	 * initTableColumnModel.
	 */
	private static final String[] COLUMNS = { "colDescription", "colQtyGarment", "colEmblemType" };

	/** A line per row: its description, its number per garment and its emblem type. */
	static class EmblemTemplateLineTableModel extends ABSPOTableModel {

		private static final long serialVersionUID = 1L;

		private final transient ABSResourceBundle res = ABSResourceBundle.getBundle("EmblemTemplate_Res");

		public int getColumnCount() {
			return COLUMNS.length;
		}

		public String getColumnName(int col) {
			return res.getString(COLUMNS[col]);
		}

		public Object getValueAt(int row, int col) {
			EmblemTemplateLine line = (EmblemTemplateLine) getObjectAt(row);
			switch (col) {
			case 0:
				return line.getDescription();
			case 1:
				return Integer.valueOf(line.getQtyPerGarment());
			// Column 2, and any other index, returns the emblem type.
			default:
				return Integer.valueOf(line.getEmblemType());
			}
		}
	}

	public EmblemTemplateLinesTable(JEmblemTemplate templateForm) {
		super(false, CFG_ADD | CFG_MODIFY | CFG_DELETE | CFG_REFRESH);
		setParentPresentationObject(templateForm);
		// A deleted row is removed at once through deleteRecord, not when the template is saved.
		setDelFromDatabase(true);
		setTitle(ABSResourceBundle.getBundle("EmblemTemplate_Res").getString("titleEmblemTemplateLines"));
	}

	/** Shows the lines of the template of the form; a template not yet created has none. */
	public void populate() {
		// An ID of 0 or less means the template is not stored yet. Querying with it in
		// getCollection makes no sense, so an empty list is shown without a server call.
		if (getParentObject() == null || getParentObject().getID() <= 0) {
			tableModel.populate(new ArrayList());
			// No refresh action runs on this branch, so the toolbar is brought up to date here.
			refreshToolbar();
		} else {
			actionRefresh();
		}
	}

	/** Lines are added to a template once it is created. */
	protected void refreshToolbar() {
		super.refreshToolbar();
		// The base state is set first, then Add is switched off again when there is no stored
		// template to attach lines to.
		if (getParentObject() == null || getParentObject().getID() <= 0)
			btnAdd.setEnabled(false);
	}

	public Collection getCollection(SelectionCriteria conditions) throws Exception {
		// The template condition is added to a copy of the caller's criteria, or to new criteria
		// when null is passed. This needs a parent object, which populate checks before it
		// refreshes.
		SelectionCriteria sc = conditions != null ? (SelectionCriteria) conditions.makeCopy() : new SelectionCriteria();
		sc.addCondition("EMBLEMTEMPLATE_ID", SelectionCriteria.EQUAL, Long.valueOf(getParentObject().getID()), SelectionCriteria.AND);
		return ProxyAppServer.getInstance().getGarmentMgr().genericGetAll(sc, EmblemTemplateLine.class);
	}

	public void deleteRecord(long id) throws Exception {
		ProxyAppServer.getInstance().getGarmentMgr().genericDelete(id, EmblemTemplateLine.class);
	}

	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return new JDataEntryDialog(getAccessLevel(), tableModel) {
			private static final long serialVersionUID = 1L;

			protected JABSPresentationObject createPresentationObject() {
				return new JEmblem();
			}

			/** The line is read from the server with its price. */
			protected void updatePresentationObject(int modelIndex) throws Exception {
				// Duplicate mode starts from the grid's row. Every other mode reloads the line by
				// its row ID, so the form shows what the server holds.
				if (getMode() == JEmblem.MODE_DUPLICATE)
					super.updatePresentationObject(modelIndex);
				else
					absPresentationObject.actionLoad(tableModel.getRowID(modelIndex));
			}
		};
	}

	protected IABSTableModel initTableModel() {
		return new EmblemTemplateLineTableModel();
	}

	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		// Widths in pixels: 250 for the description, 80 for the quantity and 80 for the emblem
		// type.
		tcm.addColumn(new TableColumn(0, 250));
		tcm.addColumn(new TableColumn(1, 80));
		tcm.addColumn(new TableColumn(2, 80));
		return tcm;
	}
}
