/*
 * Persistence contract for label layouts, adding a read of the layouts that match a list of types.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.LabelLayout;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

public interface IPDLabelLayout extends IPersistenceDelegate<LabelLayout> {

	ArrayList getCollectionPerTypes(ArrayList types) throws ServerArchipelException;
}
