/*
 * Persistence contract for emblem templates, adding getUnique, which answers a long for a given
 * template.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.EmblemTemplate;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDEmblemTemplate extends IPersistenceDelegate<EmblemTemplate> {

	long getUnique(EmblemTemplate emblemTemplate) throws ServerArchipelException;
}
