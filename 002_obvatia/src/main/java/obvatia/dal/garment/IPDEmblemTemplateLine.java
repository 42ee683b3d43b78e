/*
 * Persistence contract for emblem template lines, with only the inherited operations.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.EmblemTemplateLine;
import obvatia.dal.IPersistenceDelegate;

public interface IPDEmblemTemplateLine extends IPersistenceDelegate<EmblemTemplateLine> {
}
