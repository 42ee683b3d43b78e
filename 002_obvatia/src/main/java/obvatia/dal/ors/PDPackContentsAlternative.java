/*
 * Answers one question for a pack line with a single count query: whether any
 * PACKCONTENTSALTERNATIVE row refers to its PACKCONTENTS_ID.
 */
package obvatia.dal.ors;

import java.sql.PreparedStatement;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.ors.PackContentsAlternative;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * The alternative products of a pack's line (PACKCONTENTSALTERNATIVE, by PACKCONTENTS_ID). Only whether a line has
 * any is asked: the calls on one row throw.
 */
@Repository
public class PDPackContentsAlternative extends PersistenceDelegate<PackContentsAlternative> implements IPDPackContentsAlternative {

	/**
	 * Counts every matching row rather than stopping at the first. A line with no alternatives, or
	 * an id that matches no line, gives 0 and so false; three alternatives give 3 and so true.
	 */
	public boolean existAlternativeProducts(long packContentsID) throws ServerArchipelException {
		return selectLong("select count(*) from PACKCONTENTSALTERNATIVE where PACKCONTENTS_ID = ?", 0, packContentsID) > 0;
	}

	@Override
	public long create(PreparedStatement stmt, PackContentsAlternative alternative, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDPackContentsAlternative.create");
	}

	@Override
	public void store(PreparedStatement stmt, PackContentsAlternative alternative, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDPackContentsAlternative.store");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PackContentsAlternative alternative) throws Exception {
		throw new UnsupportedOperationException("PDPackContentsAlternative.loadInfo");
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackContentsAlternative.getCollection");
	}
}
