/*
 * Answers business-unit questions about quality test types by running filtered queries through
 * PDQualityTestType.rows, so every result is a full type ordered by code. The PersistenceDelegate
 * write, load and collection hooks all throw, so this class only reads through its own methods.
 */
package obvatia.dal.product;

import java.sql.PreparedStatement;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.product.QualityTestType;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * The quality test types that each business unit offers (QUALITYTESTTYPEPERBU: BUSINESSUNIT_ID, QUALITYTESTTYPE_ID);
 * the types themselves are PDQualityTestType's.
 */
@Repository
public class PDQualityTestTypePerBU extends PersistenceDelegate<QualityTestType> implements IPDQualityTestTypePerBU {

	private PDQualityTestType pdQualityTestType;

	@Override
	protected boolean isGenericDelegate() {
		return false;
	}

	/** The default quality test type, null when none is marked so. */
	public QualityTestType getDefaultQualityTestType() throws ServerArchipelException {
		ArrayList<QualityTestType> types = pdQualityTestType.rows("Q.ISDEFAULT = ?", 1);
		// When several types have ISDEFAULT 1, the one with the lowest code wins, because rows
		// orders by Q.CODE.
		return types.isEmpty() ? null : types.get(0);
	}

	public ArrayList loadAllQualityTestTypesPerBU(long buID) throws ServerArchipelException {
		// A business unit with no QUALITYTESTTYPEPERBU rows gets an empty list, not null.
		return pdQualityTestType.rows("Q.QUALITYTESTTYPE_ID in (select QUALITYTESTTYPE_ID from QUALITYTESTTYPEPERBU where BUSINESSUNIT_ID = ?)", buID);
	}

	@Override
	public long create(PreparedStatement stmt, QualityTestType po, long sysUserID) throws Exception {
		// Every generic delegate hook throws UnsupportedOperationException, so a generic create,
		// store, load or collection call on this class fails at once.
		throw new UnsupportedOperationException("PDQualityTestTypePerBU.create");
	}

	@Override
	public void store(PreparedStatement stmt, QualityTestType po, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDQualityTestTypePerBU.store");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, QualityTestType po) throws Exception {
		throw new UnsupportedOperationException("PDQualityTestTypePerBU.loadInfo");
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDQualityTestTypePerBU.getCollection");
	}
}
