/*
 * Maps the rows that link a customer's product-list line and a reason code to a residual value
 * scheme, turning the three foreign-key columns into bare objects that carry only their ids.
 * readColumns and bindColumns walk the same three columns in the order passed to the base
 * constructor, so a column added there must be added to both. The lookup by line and reason code
 * reads only the scheme id and then hands it to the scheme table to fill in the rest.
 */
package obvatia.dal.customer;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.ResValSchemePerPLPCReasonCode;
import obvatia.bl.customer.ResidualValueScheme;
import obvatia.bl.garment.ReasonCode;
import obvatia.dal.PDTable;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/** The RESVALSCHEMEPERPLPCREASONCODE rows: the residual value scheme that a product-list line uses for a reason code. */
@Repository
public class PDResValSchemePerPLPCReasonCode extends PDTable<ResValSchemePerPLPCReasonCode> implements IPDResValSchemePerPLPCReasonCode {

	private IPDResidualValueScheme pdResidualValueScheme;

	public PDResValSchemePerPLPCReasonCode() {
		super("RESVALSCHEMEPERPLPCREASONCODE", "RESVALSCHEMEPERPLPCREASONCODE_ID", "PRODUCTLISTPERCUSTOMER_ID", "REASONCODE_ID", "RESIDUALVALUESCHEME_ID");
	}

	@Override
	protected ResValSchemePerPLPCReasonCode newRow(long id) {
		return new ResValSchemePerPLPCReasonCode(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, ResValSchemePerPLPCReasonCode scheme) throws SQLException {
		// getLong yields 0 for an SQL NULL, so the id > 0 test turns both NULL and 0 into a null
		// reference; a stored 12 becomes an object with id 12 and nothing else loaded.
		long id = rs.getLong(index++);
		scheme.setProductListPerCustomer(id > 0 ? new ProductListPerCustomer(id) : null);
		id = rs.getLong(index++);
		scheme.setReasonCode(id > 0 ? new ReasonCode(id) : null);
		id = rs.getLong(index++);
		scheme.setResidualValueScheme(id > 0 ? new ResidualValueScheme(id) : null);
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, ResValSchemePerPLPCReasonCode scheme) throws SQLException {
		setStoredID(stmt, index++, scheme.getProductListPerCustomer());
		setStoredID(stmt, index++, scheme.getReasonCode());
		setStoredID(stmt, index++, scheme.getResidualValueScheme());
		return index;
	}

	/** The product-list line's rows, one per reason code. */
	@Override
	public ArrayList loadAllResValSchemePerPLPCReasonCodes(long plpcID) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("PRODUCTLISTPERCUSTOMER_ID", SelectionCriteria.EQUAL, Long.valueOf(plpcID), SelectionCriteria.AND);
		return getCollection(sc);
	}

	/** The residual value scheme that the product-list line uses for the reason code, read in full; null when it names none. */
	@Override
	public ResidualValueScheme getResidualValSchemeForPLPCReasonCode(long plpcID, long reasonCodeID) throws ServerArchipelException {
		// The 0 after the SQL is the value taken when no row matches; it, like any other id not
		// above 0, ends in the null return below.
		long schemeID = selectLong("SELECT RESIDUALVALUESCHEME_ID FROM RESVALSCHEMEPERPLPCREASONCODE WHERE PRODUCTLISTPERCUSTOMER_ID = ? AND REASONCODE_ID = ?", 0,
				Long.valueOf(plpcID), Long.valueOf(reasonCodeID));
		if (schemeID <= 0) {
			return null;
		}
		ResidualValueScheme scheme = new ResidualValueScheme(schemeID);
		// The scheme table's own load fills it, so the caller gets the code, calculation weeks and
		// replacement price type rather than just the id.
		pdResidualValueScheme.load(scheme);
		return scheme;
	}
}
