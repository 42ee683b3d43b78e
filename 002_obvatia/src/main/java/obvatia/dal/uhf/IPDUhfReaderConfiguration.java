/*
 * Offers only the common persistence operations, typed to UhfReaderConfiguration.
 */
package obvatia.dal.uhf;

import obvatia.bl.uhf.UhfReaderConfiguration;
import obvatia.dal.IPersistenceDelegate;

public interface IPDUhfReaderConfiguration extends IPersistenceDelegate<UhfReaderConfiguration> {


}
