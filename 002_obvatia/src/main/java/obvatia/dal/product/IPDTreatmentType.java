/*
 * Declares a combo list by SelectionCriteria and a check whether a treatment type is connected to
 * a BU.
 */
package obvatia.dal.product;

import java.util.ArrayList;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

public interface IPDTreatmentType {

	ArrayList getCollectionForCombo(SelectionCriteria sc) throws ServerArchipelException;
	boolean isTreatmentTypeConnectedToBU(long treatmentTypeID) throws ServerArchipelException;
}
