/*
 * Shows the purchase orders of a contract customer, each row a ContractPurchaseOrder, with headers
 * from the ContractCustomerAdd_Res bundle.
 */
package obvatia.models.customer;

import obvatia.bl.contract.ContractPurchaseOrder;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Date;

/**
 * The purchase orders of a contract customer: number, start date, expiration date, value and
 * invoiced amount.
 */
public class PONumbersTableModel extends ABSPOTableModel {

	private static final long serialVersionUID = 1L;

	private static final String[] COLUMNS = {"colPONumber", "colPOStartDate", "colPOExpirationDate", "colPOValue", "colPOInvoicedAmount"};

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ContractCustomerAdd_Res");

	public int getColumnCount() {
		return COLUMNS.length;
	}

	public String getColumnName(int col) {
		return res.getString(COLUMNS[col]);
	}

	/**
	 * Dates for start and expiration, Double for value and invoiced amount; these must match the
	 * objects getValueAt returns.
	 */
	public Class<?> getColumnClass(int col) {
		switch (col) {
		case 1:
		case 2:
			return Date.class;
		case 3:
		case 4:
			return Double.class;
		default:
			return String.class;
		}
	}

	public Object getValueAt(int row, int col) {
		ContractPurchaseOrder cpo = (ContractPurchaseOrder) getObjectAt(row);
		// A row without an object shows empty cells instead of failing on the getters.
		if (cpo == null) {
			return null;
		}
		switch (col) {
		case 0:
			return cpo.getPurchaseOrderNumber();
		case 1:
			return cpo.getStartDate();
		case 2:
			return cpo.getExpirationDate();
		case 3:
			return Double.valueOf(cpo.getValue());
		case 4:
			return Double.valueOf(cpo.getInvoicedAmount());
		// Indexes past 4 also give null, so a wider column count would show empty cells.
		default:
			return null;
		}
	}
}
