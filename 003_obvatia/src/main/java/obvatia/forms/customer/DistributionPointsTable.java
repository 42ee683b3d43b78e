/*
 * Grid panel of the distribution points of the parent form's department, offering add, modify and
 * refresh. Rows come from the customer manager, filtered on the parent record's id. A row opens in
 * a JDistributionPoint inside a JDataEntryDialog that works over this grid's table model.
 * populateForDepartment is the call to make when the parent's record changes: it reads rows only
 * for a saved department and otherwise empties the grid.
 */
package obvatia.forms.customer;

import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import obvatia.bl.customer.DistributionPoint;
import obvatia.models.customer.DistributionPointTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

/**
 * The distribution points of the department shown in JDepartment: a distribution point is added and
 * changed in JDistributionPoint, under that department and its customer.
 */
public class DistributionPointsTable extends JABSTablePanel {

	private static final long serialVersionUID = 1L;

	public DistributionPointsTable(JABSPresentationObject parentDataEntryForm) {
		// The first argument is the populate-on-open flag, as GeneralPriceTable passes it; false
		// leaves the grid empty until populateForDepartment runs.
		super(false, CFG_ADD | CFG_MODIFY | CFG_REFRESH);
		setTitle(ABSResourceBundle.getBundle("Department_Res").getString("titleDistributionPoints"));
		// The grid takes over the access level of the parent form.
		setAccessLevel(parentDataEntryForm.getAccessLevel());
		setParentPresentationObject(parentDataEntryForm);
	}

	/** Distribution points are added to a saved department. */
	protected void refreshToolbar() {
		super.refreshToolbar();
		// Add stays on only if the base enabled it and the parent holds a record with an id above
		// 0; an unsaved department with id 0 turns it off.
		btnAdd.setEnabled(btnAdd.isEnabled() && getParentObject() != null && getParentObject().getID() > 0);
	}

	public Collection getCollection(SelectionCriteria conditions) throws Exception {
		// The caller's criteria are copied before the department condition is added, so the
		// condition goes on the copy and the caller's object is left unchanged.
		SelectionCriteria sc = conditions != null ? (SelectionCriteria) conditions.makeCopy() : new SelectionCriteria();
		// getParentObject() must not be null here; populateForDepartment calls populate only after
		// checking that.
		sc.addCondition("DEPARTMENT_ID", SelectionCriteria.EQUAL, Long.valueOf(getParentObject().getID()), SelectionCriteria.AND);
		return ProxyAppServer.getInstance().getCustomerMgr().genericGetAll(sc, DistributionPoint.class);
	}

	/** The grid offers no delete (CFG_DELETE is not set): a distribution point is made inactive in its form. */
	public void deleteRecord(long id) {
		throw new UnsupportedOperationException("DistributionPointsTable.deleteRecord: distribution points are made inactive instead");
	}

	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return new JDataEntryDialog(getAccessLevel(), tableModel) {
			private static final long serialVersionUID = 1L;

			protected JABSPresentationObject createPresentationObject() {
				return new JDistributionPoint();
			}

			protected void updatePresentationObject(int modelIndex) throws Exception {
				// Each row that is opened is loaded again by the id that the model holds for it,
				// so the form works on the record as stored.
				absPresentationObject.actionLoad(tableModel.getRowID(modelIndex));
			}
		};
	}

	protected IABSTableModel initTableModel() {
		return new DistributionPointTableModel();
	}

	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		// Widths 75, 250 and 50 for model columns 0, 1 and 2.
		tcm.addColumn(new TableColumn(0, 75));
		tcm.addColumn(new TableColumn(1, 250));
		tcm.addColumn(new TableColumn(2, 50));
		return tcm;
	}

	/** The department's distribution points, or none while the department is not saved. */
	public void populateForDepartment() {
		if (getParentObject() != null && getParentObject().getID() > 0) {
			populate();
		} else {
			// The rows are cleared and the toolbar refreshed, so add turns off through
			// refreshToolbar while the department is unsaved.
			tableModel.removeAllRows();
			refreshToolbar();
		}
	}
}
