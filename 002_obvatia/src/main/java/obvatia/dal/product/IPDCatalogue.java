/*
 * Declares one lookup: the products of a catalogue, by its id.
 */
package obvatia.dal.product;

import java.util.ArrayList;
import obvatia.exceptions.ServerArchipelException;

public interface IPDCatalogue {

	ArrayList getAllProductsByCatalogue(long catalogueID) throws ServerArchipelException;
}
