package obvatia.dal.customer;

import java.util.ArrayList;
import obvatia.bl.customer.DefResidualValueScheme;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDDefResidualValueScheme extends IPersistenceDelegate<DefResidualValueScheme> {

	ArrayList<StandardDeliveryLine> loadAll(long customerID) throws ServerArchipelException;
	void storeAll(long contractID, ArrayList contracts) throws ServerArchipelException;

	/** The default residual-value scheme of the market segment and product group; 0 or less when there is none. */
	long getDefaultResidualValueID(long marketSegmentID, long productGroupID) throws ServerArchipelException;

	/** The default residual-value scheme of the market segment and product group; null when there is none. */
	DefResidualValueScheme getDefaultResidualValueScheme(long marketSegmentID, long productGroupID) throws ServerArchipelException;
}
