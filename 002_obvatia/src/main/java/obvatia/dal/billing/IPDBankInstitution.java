/*
 * Standalone query of bank institutions by selection criteria, returned as an untyped ArrayList.
 */
package obvatia.dal.billing;

import java.util.ArrayList;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

public interface IPDBankInstitution {

	ArrayList getCollectionForCombo(SelectionCriteria sc) throws ServerArchipelException;

}
