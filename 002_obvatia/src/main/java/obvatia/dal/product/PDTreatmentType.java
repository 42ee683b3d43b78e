/*
 * Maps TREATMENTTYPE rows to TreatmentType objects. The PDTable base builds each object with
 * newRow, then fills or stores it through readColumns and bindColumns, whose column order must
 * match the names passed to the constructor. On top of that it offers a where-clause query sorted
 * by code, a combo list and a check for links in TREATMENTTYPEPERBU.
 */
package obvatia.dal.product;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.product.TreatmentType;
import obvatia.dal.PDTable;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/** The treatment types (TREATMENTTYPE); EXTERNAL 1 those that subcontractors give. */
@Repository
public class PDTreatmentType extends PDTable<TreatmentType> implements IPDTreatmentType {

	public PDTreatmentType() {
		super("TREATMENTTYPE", "CODE", "CODE", "DESCRIPTION", "EXTERNAL");
	}

	@Override
	protected TreatmentType newRow(long id) {
		return new TreatmentType(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, TreatmentType type) throws SQLException {
		type.setCode(rs.getString(index++));
		type.setStrDescription(rs.getString(index++));
		// Only 1 means external; 0, any other value and SQL NULL (which getInt reads as 0) all
		// give false, and bindColumns writes back only 1 or 0.
		type.setExternal(rs.getInt(index++) == 1);
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, TreatmentType type) throws SQLException {
		stmt.setString(index++, type.getCode());
		stmt.setString(index++, type.getStrDescription());
		stmt.setInt(index++, type.isExternal() ? 1 : 0);
		return index;
	}

	/** The treatment types of the where clause (on TREATMENTTYPE T), by code. */
	ArrayList<TreatmentType> rows(String where, Object... values) throws ServerArchipelException {
		// The where text must use the alias T and ? for its values; for example rows("T.EXTERNAL =
		// ?", 1) gives the external types sorted by code.
		return queryObjects(select + " T where " + where + " order by T.CODE", rs -> readRow(rs), values);
	}

	/** The treatment types that meet the criteria, by code, for a combo box. */
	public ArrayList getCollectionForCombo(SelectionCriteria sc) throws ServerArchipelException {
		return getCollection(sc);
	}

	public boolean isTreatmentTypeConnectedToBU(long treatmentTypeID) throws ServerArchipelException {
		// True as soon as one TREATMENTTYPEPERBU row names the type.
		return selectValue("select 1 from TREATMENTTYPEPERBU where TREATMENTTYPE_ID = ?", treatmentTypeID) != null;
	}
}
