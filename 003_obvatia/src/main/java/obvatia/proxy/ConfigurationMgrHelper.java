/*
 * Builds the selection criteria for a unique id configuration query and sends them through the
 * configuration manager proxy of the ProxyAppServer the helper was created with.
 */
package obvatia.proxy;

import java.util.List;

import obvatia.bl.applicationaccess.UniqueIdConfiguration;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * The client's short-cuts to the configuration manager: the unique id configurations of a
 * business unit for one package type, asked of the server through ProxyAppServer.
 */
public class ConfigurationMgrHelper {

  private final ProxyAppServer proxy;

  /**
   * Package-private, so instances come from ProxyAppServer.getConfigurationMgrHelper.
   */
  ConfigurationMgrHelper(ProxyAppServer proxy) {
    this.proxy = proxy;
  }

  /** The unique id configurations of the business unit for the package type (1 garments). */
  @SuppressWarnings("unchecked")
  public List<UniqueIdConfiguration> getAllUniqueIdConfigurations(long businessUnitID, int packageType)
      throws ServerArchipelException {
    SelectionCriteria sc = new SelectionCriteria();
    sc.addCondition("packageType", 1, Integer.valueOf(packageType), 9);
    sc.addCondition("businessUnit", 1, Long.valueOf(businessUnitID), 9);
    return proxy.getConfigurationMgr().getAllUniqueIdConfigurations(sc);
  }
}
