package obvatia.dal.ors;

import obvatia.bl.ors.PackContentsAlternative;
import obvatia.dal.IPersistenceDelegate;

/**
 * The persistence delegate interface ({@link IPersistenceDelegate}) for class {@link PackContentsAlternative}.
 */
public interface IPDPackContentsAlternative extends IPersistenceDelegate<PackContentsAlternative> {
}
