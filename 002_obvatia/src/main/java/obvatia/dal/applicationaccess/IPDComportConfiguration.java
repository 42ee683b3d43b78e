package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.ComportConfiguration;
import obvatia.dal.IPDPOChild;

/**
 * The persistence delegate interface ({@link IPDPOChild}) for class {@link ComportConfiguration}, the
 * children of a workstation.
 */
public interface IPDComportConfiguration extends IPDPOChild<ComportConfiguration> {
}
