/*
 * Lists the invoice line sub-types in a grid set up only with modify and refresh, and opens one
 * sub-type in a dialog. getCollection reads the rows from the billing manager, while
 * initTableModel and initTableColumnModel shape the grid. createDataEntryDialog passes the grid's
 * tableModel to InvoiceLineSubTypeDialog. When a row is opened, the dialog first sets the row's
 * invoice line type, read again from the server, as its parent object. It then loads the sub-type
 * by the row's id into a JInvoiceLineSubType form.
 */
package obvatia.forms.billing;

import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import obvatia.bl.billing.InvoiceLineSubType;
import obvatia.bl.billing.InvoiceLineType;
import obvatia.models.billing.InvoiceLineSubTypeTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

/**
 * The invoice line sub-types that the program knows (their factory description and sub-type): a
 * sub-type's descriptions, tax group and turnover group are changed in JInvoiceLineSubType, under
 * its invoice line type.
 */
public class InvoiceLineSubTypesTable extends JABSTablePanel {

	private static final long serialVersionUID = 1L;

	/** The form of one sub-type: the sub-type is read with its descriptions, under its invoice line type. */
	public static class InvoiceLineSubTypeDialog extends JDataEntryDialog {

		private static final long serialVersionUID = 1L;

		/**
		 * The dialog shares the grid's table model, so the modelIndex given to
		 * updatePresentationObject points at the same rows the grid shows.
		 */
		public InvoiceLineSubTypeDialog(int accessLevel, IABSTableModel tableModel) throws Exception {
			super(accessLevel, tableModel);
		}

		protected JABSPresentationObject createPresentationObject() {
			return new JInvoiceLineSubType();
		}

		protected void updatePresentationObject(int modelIndex) throws Exception {
			InvoiceLineType type = ((InvoiceLineSubType) tableModel.getObjectAt(modelIndex)).getInvoiceLineType();
			// A sub-type without a type gets a null parent; otherwise the type is read again by
			// its ID instead of being taken from the row. It is set before actionLoad, so the form
			// has its parent when the sub-type loads.
			setParentObject(type == null ? null
					: ProxyAppServer.getInstance().getBillingMgr().genericLoad(type.getID(), InvoiceLineType.class));
			absPresentationObject.actionLoad(tableModel.getRowID(modelIndex));
		}
	}

	public InvoiceLineSubTypesTable() {
		super(true, CFG_MODIFY | CFG_REFRESH);
		setTitle(ABSResourceBundle.getBundle("InvoiceLineSubType_Res").getString("titleInvoiceLineSubTypes"));
	}

	public Collection getCollection(SelectionCriteria conditions) throws Exception {
		// Null conditions become an empty SelectionCriteria, so a call without conditions asks for
		// every sub-type.
		return ProxyAppServer.getInstance().getBillingMgr()
				.genericGetAll(conditions != null ? conditions : new SelectionCriteria(), InvoiceLineSubType.class);
	}

	/** The grid offers no delete (CFG_DELETE is not set): the sub-types are the program's own. */
	public void deleteRecord(long id) {
		// Any call throws UnsupportedOperationException, and nothing is removed.
		throw new UnsupportedOperationException("InvoiceLineSubTypesTable.deleteRecord: sub-types are not deleted here");
	}

	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return new InvoiceLineSubTypeDialog(getAccessLevel(), tableModel);
	}

	protected IABSTableModel initTableModel() {
		return new InvoiceLineSubTypeTableModel();
	}

	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		// Two columns in display order: model column 0 at 250 pixels, then model column 1 at 80.
		tcm.addColumn(new TableColumn(0, 250));
		tcm.addColumn(new TableColumn(1, 80));
		return tcm;
	}
}
