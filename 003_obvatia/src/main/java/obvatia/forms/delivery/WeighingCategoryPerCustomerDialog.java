/*
 * A non-modal dialog that shows a customer's weighing-category assignments for the session's
 * current business unit in a read-only, three-column table. The constructor loads the assignments
 * once from the contract manager. The anonymous table model reads the list field on every call.
 * When actionDestroy replaces that field with an empty list, the table therefore shows no rows the
 * next time it repaints.
 */
package obvatia.forms.delivery;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.WeighingCategoryPerCustomer;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.util.ArrayList;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * The weighing categories of the delivery note's customer in the session's business unit (F4 in the delivery note
 * form): code and the period each is active.
 */
public class WeighingCategoryPerCustomerDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * These are resource keys, not headers: getColumnName looks each one up in the bundle, and the
	 * array length sets the column count.
	 */
	private static final String[] COLUMNS = {"colWeighingCategory", "colDateActive", "colDateInactive"};

	private final ABSResourceBundle res = ABSResourceBundle.getBundle("DeliveryNote_Res");
	private ArrayList weighingCategories = new ArrayList();

	public WeighingCategoryPerCustomerDialog(Frame owner, Customer customer, JDeliveryNote deliveryNote) {
		super(owner, false);
		setTitle(res.getString("titleWeighingCategories") + " " + customer.getNumber());
		try {
			// If the load fails, the error is reported and the list stays empty, so the dialog
			// opens with no rows.
			weighingCategories = ProxyAppServer.getInstance().getContractMgr().getAllWeighingCategoryPerCustomersByBU(customer.getID(),
					ABSSettings.getCurrentBusinessUnit().getID(), false, false);
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
		JTable table = new JTable(new AbstractTableModel() {
			private static final long serialVersionUID = 1L;

			public int getRowCount() {
				return weighingCategories.size();
			}

			public int getColumnCount() {
				return COLUMNS.length;
			}

			public String getColumnName(int col) {
				return res.getString(COLUMNS[col]);
			}

			public Object getValueAt(int row, int col) {
				WeighingCategoryPerCustomer wcpc = (WeighingCategoryPerCustomer) weighingCategories.get(row);
				switch (col) {
				case 0:
					// An assignment with no category shows an empty cell instead of throwing.
					return wcpc.getWeighingCategory() == null ? null : wcpc.getWeighingCategory().getCode();
				case 1:
					return wcpc.getDateActive();
				// Column 2, and any column index past 1, shows the inactive date.
				default:
					return wcpc.getDateInactive();
				}
			}
		});
		getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
		setSize(400, 300);
		// Centred on the delivery note form rather than on the owner frame.
		setLocationRelativeTo(deliveryNote);
	}

	/** Lets go of the categories shown. */
	public void actionDestroy() {
		weighingCategories = new ArrayList();
	}
}
