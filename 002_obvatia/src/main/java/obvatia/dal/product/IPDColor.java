/*
 * Extends the generic persistence delegate for Color with three typed list queries: colours for
 * the web by language id, combo entries by SelectionCriteria, and colours per emblem kind and
 * customer.
 */
package obvatia.dal.product;

import java.util.ArrayList;
import obvatia.bl.product.Color;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

public interface IPDColor extends IPersistenceDelegate<Color> {

	ArrayList<Color> getAllColorsForWeb(long languageID) throws ServerArchipelException;
	ArrayList<Color> getCollectionForCombo(SelectionCriteria sc) throws ServerArchipelException;
	/** The colours of this kind (0 background, 1 text, 2 border) that the customer's emblems are made in. */
	ArrayList<Color> getCollectionForEmblemTypeAndCustomer(int colorKind, long customerID) throws ServerArchipelException;
}
