/*
 * Persistence contract for CompliancyTemplate objects, adding nothing to the generic delegate.
 */
package obvatia.dal.contract;

import obvatia.bl.contract.CompliancyTemplate;
import obvatia.dal.IPersistenceDelegate;

public interface IPDCompliancyTemplate extends IPersistenceDelegate<CompliancyTemplate> {

}
