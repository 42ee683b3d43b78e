/*
 * Child-table model of a contract's purchase orders; getValueAtColumn maps one
 * ContractPurchaseOrder to a cell by column. It shares the ContractPOCustomer bundle and keys with
 * the customer view but has no start date, so the warning percentage and warning days sit at 5 and
 * 6.
 */
package obvatia.models.customer;

import obvatia.bl.IPOChild;
import obvatia.bl.contract.ContractPurchaseOrder;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Date;

/**
 * The purchase orders of a contract: number, description, expiration date, value, invoiced amount,
 * and the warning percentage and warning days that colour the expiration and amount columns.
 */
public class ContractPurchaseOrdersTableModel extends ABSPOChildTableModel {

	private static final long serialVersionUID = 1L;

	private static final String[] COLUMNS = {"colPONumber", "colPODescription", "colPOExpirationDate", "colPOValue",
			"colPOInvoicedAmount", "colPOWarningPercentage", "colPOWarningDays"};

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ContractPOCustomer_Res");

	public int getColumnCount() {
		return COLUMNS.length;
	}

	public String getColumnName(int col) {
		return res.getString(COLUMNS[col]);
	}

	/**
	 * Classes track getValueAtColumn: a date at 2, boxed doubles at 3 to 5 and an Integer at 6. A
	 * new column needs both switches changed.
	 */
	public Class<?> getColumnClass(int col) {
		switch (col) {
		case 2:
			return Date.class;
		case 3:
		case 4:
		case 5:
			return Double.class;
		case 6:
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
			return Double.valueOf(cpo.getValue());
		case 4:
			return Double.valueOf(cpo.getInvoicedAmount());
		case 5:
			return Double.valueOf(cpo.getWarningPercentage());
		case 6:
			return Integer.valueOf(cpo.getWarningDays());
		default:
			// Unknown columns give null.
			return null;
		}
	}
}
