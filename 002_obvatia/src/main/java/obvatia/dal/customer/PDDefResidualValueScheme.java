/*
 * Maps DEFRESIDUALVALUESCHEME onto DefResidualValueScheme objects through the generic table base,
 * sorted by product group. loadAll reads the rows of one market segment, and storeAll writes an
 * edited list back under that segment according to each row's db flag. The two lookups read the
 * single row for a segment and product group; the id variant turns a missing row or a missing
 * scheme into -1.
 */
package obvatia.dal.customer;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.DefResidualValueScheme;
import obvatia.bl.customer.ResidualValueScheme;
import obvatia.bl.product.ProductGroup;
import obvatia.dal.DbUtils;
import obvatia.dal.PDTable;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * The default residual-value schemes (DEFRESIDUALVALUESCHEME): per market segment and product group the scheme
 * that a customer's new product list line gets, and whether it is only a default (USEASDEFAULT) that a scheme
 * asked for replaces.
 */
@Repository
public class PDDefResidualValueScheme extends PDTable<DefResidualValueScheme> implements IPDDefResidualValueScheme {

	public PDDefResidualValueScheme() {
		super("DEFRESIDUALVALUESCHEME", "PRODUCTGROUP_ID", "MARKETSEGMENT_ID", "PRODUCTGROUP_ID", "RESIDUALVALUESCHEME_ID", "USEASDEFAULT");
	}

	@Override
	protected DefResidualValueScheme newRow(long id) {
		return new DefResidualValueScheme(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, DefResidualValueScheme scheme) throws SQLException {
		scheme.setMarketSegment(new PersistentObject(rs.getLong(index++)));
		scheme.setProductGroup(new ProductGroup(rs.getLong(index++)));
		// getLong gives 0 for a NULL column, so wasNull tells a missing scheme from a real id and
		// leaves the scheme null.
		long residualValueSchemeID = rs.getLong(index++);
		scheme.setResidualValueScheme(rs.wasNull() ? null : new ResidualValueScheme(residualValueSchemeID));
		// Only the exact string "Y" means true; "N", any other value and NULL all read as false.
		scheme.setUseAsDefault("Y".equals(rs.getString(index++)));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, DefResidualValueScheme scheme) throws SQLException {
		setID(stmt, index++, scheme.getMarketSegment());
		setID(stmt, index++, scheme.getProductGroup());
		setID(stmt, index++, scheme.getResidualValueScheme());
		stmt.setString(index++, scheme.isUseAsDefault() ? "Y" : "N");
		return index;
	}

	public ArrayList<DefResidualValueScheme> loadAll(long marketSegmentID) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("MARKETSEGMENT_ID", SelectionCriteria.EQUAL, Long.valueOf(marketSegmentID), SelectionCriteria.AND);
		return getCollection(sc);
	}

	public void storeAll(long marketSegmentID, ArrayList defResidualValues) throws ServerArchipelException {
		for (Object element : defResidualValues) {
			DefResidualValueScheme scheme = (DefResidualValueScheme) element;
			// The segment is set on every row before saving, so rows are written under the segment
			// passed in, whatever segment they held before.
			scheme.setMarketSegment(new PersistentObject(marketSegmentID));
			switch (scheme.getDbFlag()) {
			case 'I':
				createInfo(scheme);
				break;
			case 'U':
				storeInfo(scheme);
				break;
			case 'D':
				remove(scheme);
				break;
			// Rows with any other flag, such as unchanged ones, are not written.
			default:
				break;
			}
		}
	}

	public long getDefaultResidualValueID(long marketSegmentID, long productGroupID) throws ServerArchipelException {
		DefResidualValueScheme scheme = getDefaultResidualValueScheme(marketSegmentID, productGroupID);
		// -1 stands for none, both when the segment and product group have no row and when the row
		// has no scheme.
		return scheme == null || scheme.getResidualValueScheme() == null ? -1 : scheme.getResidualValueScheme().getID();
	}

	public DefResidualValueScheme getDefaultResidualValueScheme(long marketSegmentID, long productGroupID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The base select is narrowed to the segment and product group, and only the first row
			// read is returned.
			stmt = Transaction.getConnection().prepareStatement(select + " where MARKETSEGMENT_ID = ? and PRODUCTGROUP_ID = ?");
			stmt.setLong(1, marketSegmentID);
			stmt.setLong(2, productGroupID);
			rs = stmt.executeQuery();
			return rs.next() ? readRow(rs) : null;
		} catch (SQLException e) {
			// If the handler returns, the caller gets null, the same as when there is no row.
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
}
