package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.LabelPrinter;
import obvatia.dal.IPersistenceDelegate;

/**
 * The persistence delegate interface ({@link IPersistenceDelegate}) for class {@link LabelPrinter}.
 */
public interface IPDLabelPrinter extends IPersistenceDelegate<LabelPrinter> {
}
