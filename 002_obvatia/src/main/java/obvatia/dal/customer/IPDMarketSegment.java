package obvatia.dal.customer;

import java.util.ArrayList;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

public interface IPDMarketSegment {

	ArrayList getCollection(SelectionCriteria p0) throws ServerArchipelException;
	ArrayList getCollectionForCombo(SelectionCriteria p0) throws ServerArchipelException;
}
