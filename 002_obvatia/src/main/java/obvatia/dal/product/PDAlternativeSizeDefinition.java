package obvatia.dal.product;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.SizeType;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * The sizes that may stand in for a size (ALTERNATIVESIZEDEFINITION: SIZEDEFINITION_ID, ALTERNATIVESIZE_ID), and the
 * finished sizes (SIZEDEFINITION.UNFINISHEDLENGTH 0) of a size's size type. The sizes themselves are PDSizeDefinition's.
 */
@Repository
public class PDAlternativeSizeDefinition extends PersistenceDelegate<SizeDefinition> implements IPDAlternativeSizeDefinition {

	private static final String SIZES = "select S.SIZEDEFINITION_ID, S.CODE, S.DESCRIPTION, S.SIZETYPE_ID from SIZEDEFINITION S where ";
	private static final String ALTERNATIVE = " S.SIZEDEFINITION_ID in (select ALTERNATIVESIZE_ID from ALTERNATIVESIZEDEFINITION where SIZEDEFINITION_ID = ?)";

	@Override
	protected boolean isGenericDelegate() {
		return false;
	}

	/** The sizes of the where clause (on SIZEDEFINITION S), by their sequence and code. */
	private ArrayList<SizeDefinition> sizes(String where, Object... values) throws ServerArchipelException {
		ArrayList<SizeDefinition> sizes = new ArrayList<SizeDefinition>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = prepare(SIZES + where + " order by S.SEQUENCENUMBER, S.CODE", values);
			rs = stmt.executeQuery();
			while (rs.next()) {
				SizeDefinition size = new SizeDefinition(rs.getLong(1));
				size.setCode(rs.getString(2));
				size.setStrDescription(rs.getString(3));
				size.setSizeType(new SizeType(rs.getLong(4)));
				size.setDbFlag('X');
				sizes.add(size);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return sizes;
	}

	/** The alternatives of the size that the product has. */
	public ArrayList getAllAlternativeSizesForProductSize(long sizeDefID, long productID) throws ServerArchipelException {
		return sizes(ALTERNATIVE + " and S.SIZEDEFINITION_ID in (select SIZEDEFINITION_ID from PRODUCTSIZE where PRODUCT_ID = ?)", sizeDefID, productID);
	}

	/** The finished sizes of the size's size type; filterOnAlternativeSize: only those that are alternatives of the size. */
	public ArrayList getAllFinishedSizeDefinitions(long sizeDefID, boolean filterOnAlternativeSize) throws ServerArchipelException {
		String where = "S.UNFINISHEDLENGTH = 0 and S.SIZETYPE_ID = (select SIZETYPE_ID from SIZEDEFINITION where SIZEDEFINITION_ID = ?)";
		if (filterOnAlternativeSize) {
			return sizes(where + " and" + ALTERNATIVE, sizeDefID, sizeDefID);
		}
		return sizes(where, sizeDefID);
	}

	public boolean isAlternativeForSize(long sizeDefID, long alternativeSizeToCheck) throws ServerArchipelException {
		return selectValue("select 1 from ALTERNATIVESIZEDEFINITION where SIZEDEFINITION_ID = ? and ALTERNATIVESIZE_ID = ?", sizeDefID,
				alternativeSizeToCheck) != null;
	}

	@Override
	public long create(PreparedStatement stmt, SizeDefinition po, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDAlternativeSizeDefinition.create");
	}

	@Override
	public void store(PreparedStatement stmt, SizeDefinition po, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDAlternativeSizeDefinition.store");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, SizeDefinition po) throws Exception {
		throw new UnsupportedOperationException("PDAlternativeSizeDefinition.loadInfo");
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDAlternativeSizeDefinition.getCollection");
	}
}
