/*
 * Table model for contract search results, one Contract per row: code, description, start date and
 * end date, headed from the Contract bundle.
 */
package obvatia.models.contract;

import obvatia.bl.contract.Contract;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Date;

/** The contracts found by the contract search: code, description, start date and end date. */
public class ContractTableModelForSearch extends ABSPOTableModel {

	private static final long serialVersionUID = 1L;

	private static final String[] COLUMNS = {"colCode", "colDescription", "colStartDate", "colEndDate"};

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("Contract_Res");

	public int getColumnCount() {
		return COLUMNS.length;
	}

	public String getColumnName(int col) {
		return res.getString(COLUMNS[col]);
	}

	public Class<?> getColumnClass(int col) {
		// Declared Date to match the values getValueAt returns for columns 2 and 3.
		return col >= 2 ? Date.class : String.class;
	}

	public Object getValueAt(int row, int col) {
		Contract contract = (Contract) getObjectAt(row);
		// An empty row gives null in every column.
		if (contract == null) {
			return null;
		}
		switch (col) {
		case 0:
			return contract.getCode();
		case 1:
			return contract.getDescription();
		case 2:
			return contract.getStartDate();
		// Any column from 3 on gives the end date.
		default:
			return contract.getEndDate();
		}
	}
}
