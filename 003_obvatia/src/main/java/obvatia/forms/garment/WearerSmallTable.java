/*
 * Table panel that lists rows for one customer and gives its base class no data-entry dialog.
 * getCollection asks the garment manager for a wearer-employments data container, then fetches
 * that container's rows by its uuid; each row is an ArrayList, and the four grid columns read its
 * elements 1 to 4. setCustomer stores the customer and repopulates the grid, and deleteRecord
 * passes the row id to the garment manager.
 */
package obvatia.forms.garment;

import obvatia.bl.customer.Customer;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JABSTablePanel;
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
 * The active wearers of a customer to pick one from: a row is the wearer's employment as the server's wearer
 * employments data container gives it (0 employment id, 1 wearer number, 2 name, 3 sequence number, 4 employee
 * number, 34 wearer id); the grid shows number, name, sequence and employee number.
 */
public class WearerSmallTable extends JABSTablePanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Resource keys of the grid headers, in display order; their count sets the column count.
	 */
	private static final String[] COLUMNS = { "colWearerNumber", "colName", "colSequenceNumber", "colEmployeeNumber" };

	private Customer customer;

	private boolean filterForPlantDepartment;

	public WearerSmallTable(JABSPresentationObject parentForm) {
		super(false, 0, false, false, false, true);
		setParentPresentationObject((JABSPresentationObjectGeneric) parentForm);
	}

	@Override
	protected IABSTableModel initTableModel() {
		return new ABSPOTableModel() {
			private static final long serialVersionUID = 1L;

			public int getColumnCount() {
				return COLUMNS.length;
			}

			public String getColumnName(int col) {
				return ABSResourceBundle.getBundle("WearerSmallTable_Res").getString(COLUMNS[col]);
			}

			public Object getValueAt(int row, int col) {
				ArrayList values = (ArrayList) getObjectAt(row);
				// Grid column 0 reads list element 1 and column 3 reads element 4; element 0 is
				// never shown. A missing row object gives null.
				return values == null ? null : values.get(col + 1);
			}
		};
	}

	@Override
	protected TableColumnModel initTableColumnModel() {
		DefaultTableColumnModel columns = new DefaultTableColumnModel();
		// Widths for model columns 0 to 3; these must stay in step with COLUMNS.
		columns.addColumn(new TableColumn(0, 75));
		columns.addColumn(new TableColumn(1, 200));
		columns.addColumn(new TableColumn(2, 50));
		columns.addColumn(new TableColumn(3, 100));
		return columns;
	}

	@Override
	protected DataEntryFormIC createDataEntryDialog() {
		return null;
	}

	/** The employments of the customer's active wearers (none without a customer). */
	@Override
	public Collection getCollection(SelectionCriteria conditions) throws Exception {
		// Without a customer no server call is made and the grid gets no rows.
		if (customer == null) {
			return new ArrayList();
		}
		// The container is kept in the inherited remoteDataContainer field, and a second call then
		// fetches its rows by its uuid.
		remoteDataContainer = ProxyAppServer.getInstance().getGarmentMgr().getWearerEmploymentsDataContainer(customer.getID(), true, conditions);
		return ProxyAppServer.getInstance().getRows(remoteDataContainer.getUuid(), null, null, 0);
	}

	/** Removes the employment of the row with its inventory, and its wearer when it has no other employment. */
	@Override
	public void deleteRecord(long id) throws Exception {
		ProxyAppServer.getInstance().getGarmentMgr().deleteWearerEmploymentAndWearer(id);
	}

	public Customer getCustomer() {
		return customer;
	}

	/** Shows the wearers of the customer (none for null). */
	public void setCustomer(Customer customer) {
		this.customer = customer;
		// Setting null also repopulates, which then yields no rows through getCollection.
		populate();
	}

	public void clearTable() {
		// Empties the model locally, without a server call; the customer stays set.
		tableModel.removeAllRows();
	}

	public void setFilterForPlantDepartment(boolean filterForPlantDepartment) {
		this.filterForPlantDepartment = filterForPlantDepartment;
	}
}
