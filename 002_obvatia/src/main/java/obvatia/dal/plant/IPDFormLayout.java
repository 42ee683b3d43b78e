/*
 * One query driven by criteria, whose result comes back as string lists grouped by an integer form
 * layout type.
 */
package obvatia.dal.plant;

import java.util.ArrayList;
import java.util.HashMap;

import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/** The form layouts (invoice, statement ... forms) that the customer screen offers, by form layout type. */
public interface IPDFormLayout {

	HashMap<Integer, ArrayList<String>> getMapByFormLayoutType(SelectionCriteria sc) throws ServerArchipelException;
}
