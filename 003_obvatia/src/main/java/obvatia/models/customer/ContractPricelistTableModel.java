/*
 * Child-table model of a contract's price lists. Each child is a GeneralPriceList, whose own code,
 * description and price type fill columns 0 to 2, while the dates and the agreed flag come from
 * its ContractPriceList.
 */
package obvatia.models.customer;

import obvatia.bl.IPOChild;
import obvatia.bl.contract.ContractPriceList;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Date;

/**
 * The price lists of a contract: code, description, kind of price, start and end date of the contract
 * price list, and whether it is agreed.
 */
public class ContractPricelistTableModel extends ABSPOChildTableModel {

	private static final long serialVersionUID = 1L;

	private static final String[] COLUMNS = {"colCode", "colDescription", "colPriceType", "colStartDate", "colEndDate",
			"colAgreed"};

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("Contract_Res");
	/**
	 * Separate bundle for the price type labels, read with the key priceType plus the type, so
	 * type 2 reads priceType2.
	 */
	private transient ABSResourceBundle priceListRes = ABSResourceBundle.getBundle("GeneralPriceList_Res");

	public int getColumnCount() {
		return COLUMNS.length;
	}

	public String getColumnName(int col) {
		return res.getString(COLUMNS[col]);
	}

	public Class<?> getColumnClass(int col) {
		switch (col) {
		case 3:
		case 4:
			return Date.class;
		case 5:
			return Boolean.class;
		default:
			return String.class;
		}
	}

	public Object getValueAtColumn(IPOChild poChild, int col) {
		GeneralPriceList gpl = (GeneralPriceList) poChild;
		ContractPriceList cpl = gpl.getContractPriceList();
		switch (col) {
		case 0:
			return gpl.getCode();
		case 1:
			return gpl.getDescription();
		case 2:
			return priceListRes.getString("priceType" + gpl.getPriceType());
		case 3:
			// Without a ContractPriceList, the date and agreed cells are null.
			return cpl == null ? null : cpl.getStartDate();
		case 4:
			return cpl == null ? null : cpl.getEndDate();
		default:
			// The default serves column 5, boxed to match its Boolean class.
			return cpl == null ? null : Boolean.valueOf(cpl.isAgreed());
		}
	}
}
