/*
 * Maps GENERALDISCOUNTLIST rows to GeneralDiscountList objects through PDCodeTable, which calls
 * readColumns and bindColumns for the code and for the DESCRIPTION and DISCOUNTTYPE columns named
 * in the constructor. The ratification of the lists' discount lines is passed to
 * PDGeneralPriceList's static helpers together with DISCOUNT_TABLES, which picks each line's table
 * by its price type.
 */
package obvatia.dal.customer;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.GeneralDiscountList;
import obvatia.dal.PDCodeTable;
import obvatia.dto.customer.DTOPriceRatification;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/** The GENERALDISCOUNTLIST rows: the general discount lists, with their discount lines of each price type. */
@Repository
public class PDGeneralDiscountList extends PDCodeTable<GeneralDiscountList> implements IPDGeneralDiscountList {

	/** The tables of the product discounts of the general discount lists, by price type (wash, rent). */
	static final Map<Integer, String> DISCOUNT_TABLES = Map.of(1, "GENERALWASHDISCOUNT", 2, "GENERALRENTDISCOUNT");

	public PDGeneralDiscountList() {
		super("GENERALDISCOUNTLIST", "DESCRIPTION", "DISCOUNTTYPE");
	}

	@Override
	protected GeneralDiscountList newRow(long id) {
		return new GeneralDiscountList(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, GeneralDiscountList list) throws SQLException {
		// Code, description and type are read in the same order bindColumns binds them.
		list.setCode(rs.getString(index++));
		list.setDescription(rs.getString(index++));
		list.setDiscountType(rs.getInt(index++));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, GeneralDiscountList list) throws SQLException {
		stmt.setString(index++, list.getCode());
		stmt.setString(index++, list.getDescription());
		stmt.setInt(index++, list.getDiscountType());
		return index;
	}

	/** The general discount lists of the contract (its wash and its rent discount list) that the criteria select, by code. */
	@Override
	public ArrayList loadBothDiscountlists(SelectionCriteria selectionCriteria, long contractID) throws ServerArchipelException {
		// The contract id is passed for the single placeholder of the fixed condition.
		return selectRows("GENERALDISCOUNTLIST_ID IN (SELECT GENERALDISCOUNTLIST_ID FROM CONTRACTDISCOUNTLIST WHERE CONTRACT_ID = ?)", selectionCriteria, " ORDER BY CODE",
				contractID);
	}

	/** Ratifies the general discounts: each is marked ratified by this user now. */
	@Override
	public void confirmRatification(List<DTOPriceRatification> prices) throws ServerArchipelException {
		// Each DTO's price type, 1 or 2, picks GENERALWASHDISCOUNT or GENERALRENTDISCOUNT through
		// DISCOUNT_TABLES.
		PDGeneralPriceList.ratify(DISCOUNT_TABLES, prices, getSysUserID());
	}

	/** Deletes the general discounts that the ratification refused. */
	@Override
	public void deleteForRatification(List<DTOPriceRatification> prices) throws ServerArchipelException {
		// Only rows that still have no ratification user are deleted, because removeUnratified
		// checks RATIFICATIONUSER_ID IS NULL.
		PDGeneralPriceList.removeUnratified(DISCOUNT_TABLES, prices);
	}

	/** The discounts of the general discount list (generalPriceListID) of the price type that are not ratified yet, by product, size and start. */
	@Override
	public List<DTOPriceRatification> getGeneralDiscountsForRatificationDialog(int priceType, long generalPriceListID) throws ServerArchipelException {
		String table = DISCOUNT_TABLES.get(Integer.valueOf(priceType));
		if (table == null) {
			return new ArrayList<DTOPriceRatification>();
		}
		// The seven columns follow the order in which unratified reads them: the discount takes
		// the place of a price, and the id passed as generalPriceListID is matched against
		// GENERALDISCOUNTLIST_ID. Example: type 2 selects P.GENERALRENTDISCOUNT_ID from
		// GENERALRENTDISCOUNT.
		return PDGeneralPriceList.unratified(priceType, "SELECT P." + table + "_ID, P.PRODUCT_ID, PR.CODE, P.SIZEDEFINITION_ID, S.CODE, P.STARTDATE, P.DISCOUNT FROM "
				+ table + " P LEFT JOIN PRODUCT PR ON PR.PRODUCT_ID = P.PRODUCT_ID LEFT JOIN SIZEDEFINITION S ON S.SIZEDEFINITION_ID = P.SIZEDEFINITION_ID"
				+ " WHERE P.RATIFICATIONUSER_ID IS NULL AND P.GENERALDISCOUNTLIST_ID = ? ORDER BY PR.CODE, S.CODE, P.STARTDATE", Long.valueOf(generalPriceListID));
	}
}
