/*
 * Default residual-value schemes per market segment and product group. A segment's whole list is
 * loaded and saved together, and the save acts on each entry by its I, U or D flag. A single
 * scheme can be looked up either as an id or as the object. Callers of the id lookup must test for
 * a value above zero, since no scheme gives zero or less, while the object lookup gives null
 * instead.
 */
package obvatia.dal.customer;

import java.util.ArrayList;
import obvatia.bl.customer.DefResidualValueScheme;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDDefResidualValueScheme extends IPersistenceDelegate<DefResidualValueScheme> {

	/** The default residual-value schemes of the market segment, by product group. */
	ArrayList<DefResidualValueScheme> loadAll(long marketSegmentID) throws ServerArchipelException;

	/** Saves the market segment's default residual-value schemes by their db flag: 'I' inserted, 'U' updated, 'D' removed. */
	void storeAll(long marketSegmentID, ArrayList defResidualValues) throws ServerArchipelException;

	/** The default residual-value scheme of the market segment and product group; 0 or less when there is none. */
	long getDefaultResidualValueID(long marketSegmentID, long productGroupID) throws ServerArchipelException;

	/** The default residual-value scheme of the market segment and product group; null when there is none. */
	DefResidualValueScheme getDefaultResidualValueScheme(long marketSegmentID, long productGroupID) throws ServerArchipelException;
}
