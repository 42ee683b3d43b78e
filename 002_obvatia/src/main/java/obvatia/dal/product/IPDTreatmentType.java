package obvatia.dal.product;

import java.util.ArrayList;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

public interface IPDTreatmentType {

	ArrayList getCollectionForCombo(SelectionCriteria p0) throws ServerArchipelException;
	boolean isTreatmentTypeConnectedToBU(long p0) throws ServerArchipelException;
}
