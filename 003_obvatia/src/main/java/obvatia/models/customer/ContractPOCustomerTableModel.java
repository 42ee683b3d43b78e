/*
 * Child-table model of a contract's purchase orders for the customer view; getValueAtColumn turns
 * one ContractPurchaseOrder into the cell of a column, in the order of COLUMNS. It matches
 * ContractPurchaseOrdersTableModel except for the start date at column 5, which moves the warning
 * columns to 6 and 7.
 */
package obvatia.models.customer;

import obvatia.bl.IPOChild;
import obvatia.bl.contract.ContractPurchaseOrder;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Date;

/**
 * The purchase orders of a contract as a customer of the contract sees them: number, description,
 * expiration date, value, invoiced amount, start date, and the warning percentage and warning days
 * that colour the expiration and amount columns.
 */
public class ContractPOCustomerTableModel extends ABSPOChildTableModel {

	private static final long serialVersionUID = 1L;

	private static final String[] COLUMNS = {"colPONumber", "colPODescription", "colPOExpirationDate", "colPOValue",
			"colPOInvoicedAmount", "colPOStartDate", "colPOWarningPercentage", "colPOWarningDays"};

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ContractPOCustomer_Res");

	public int getColumnCount() {
		return COLUMNS.length;
	}

	public String getColumnName(int col) {
		return res.getString(COLUMNS[col]);
	}

	/**
	 * Each class must match what getValueAtColumn returns for that column: dates at 2 and 5, boxed
	 * doubles at 3, 4 and 6, and an Integer at 7.
	 */
	public Class<?> getColumnClass(int col) {
		switch (col) {
		case 2:
		case 5:
			return Date.class;
		case 3:
		case 4:
		case 6:
			return Double.class;
		case 7:
			return Integer.class;
		default:
			return String.class;
		}
	}

	public Object getValueAtColumn(IPOChild poChild, int col) {
		ContractPurchaseOrder cpo = (ContractPurchaseOrder) poChild;
		switch (col) {
		case 0:
			return cpo.getPurchaseOrderNumber();
		case 1:
			return cpo.getDescription();
		case 2:
			return cpo.getExpirationDate();
		case 3:
			// Primitive amounts are boxed to fit the declared Double class.
			return Double.valueOf(cpo.getValue());
		case 4:
			return Double.valueOf(cpo.getInvoicedAmount());
		case 5:
			return cpo.getStartDate();
		case 6:
			return Double.valueOf(cpo.getWarningPercentage());
		case 7:
			return Integer.valueOf(cpo.getWarningDays());
		default:
			return null;
		}
	}
}
