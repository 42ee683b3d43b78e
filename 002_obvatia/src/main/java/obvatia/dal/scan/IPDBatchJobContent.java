/*
 * Declares batch job content persistence, adding nothing to IPersistenceDelegate.
 */
package obvatia.dal.scan;

import obvatia.bl.scan.BatchJobContent;
import obvatia.dal.IPersistenceDelegate;

public interface IPDBatchJobContent extends IPersistenceDelegate<BatchJobContent> {


}
