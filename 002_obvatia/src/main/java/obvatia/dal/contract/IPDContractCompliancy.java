package obvatia.dal.contract;

import obvatia.bl.contract.ContractCompliancy;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.HashMap;

/**
 * Persistence delegate for ContractCompliancy. Most lookups are keyed by a pair of ids: the
 * contract and the contract attribute.
 */
public interface IPDContractCompliancy extends IPersistenceDelegate<ContractCompliancy> {

    /**
     * Deletes a ContractCompliancy object from the database
     *
     * @param contractID          the ID of the contract that owns contract compliancy
     * @param contractAttributeID the ID of the contract atribute of the compliancy
     * @throws ServerArchipelException : if this method has a problem
     */
    void deleteContractCompliancyForContractIDAndContractAttributeID(long contractID, long contractAttributeID) throws ServerArchipelException;

    /**
     * This is the read counterpart of deleteContractCompliancyForContractIDAndContractAttributeID
     * and uses the same two-id key. A caller can load the entry before removing it.
     */
    ContractCompliancy getContractCompliancyForContractIDAndContractAttributeID(long contractID, long contractAttributeID) throws ServerArchipelException;

    /**
     * Updates the ContractCompliancy combinedWithID field on the database
     *
     * @param contractCompliancyID the ID of the contract compliancy
     * @param combinedWithID  the new value for the combinedWithID field
     * @param enforcedFlag    the enforced flag for the compliancy
     * @throws ServerArchipelException : if this method has a problem
     */
    void updateContractCompliancyForContractIDAndCombinedWithID(long contractCompliancyID, long combinedWithID, int enforcedFlag) throws ServerArchipelException;

    /**
     * Gets the combined with values for the products of the contract
     *
     * @param contractID
     * @return A hashmap with (ProductID:CombinedWithID)
     * @throws obvatia.exceptions.ServerArchipelException
     *          :if a problem occurs
     */
    HashMap<String, Integer> getComplianceRulesForContractAttribute(long contractID) throws ServerArchipelException;

    /**
     * Updates the compliancy rules for all of the products related with the compliancy passed by parameter
     *
     * @param contractID the ID of the contract for which the combined with needs to be updated
     * @param newValue   the new value of the combined with
     * @param tableName
     * @throws obvatia.exceptions.ServerArchipelException
     *          :if a problem occurred
     */
    void updateCompliancyRuleForAllContractProducts(long contractID, int newValue, String tableName) throws ServerArchipelException;

    /**
     * Gets the ContractComplianceID related to the params
     *
     * @param contractID    : the id of the contract in which the compliancy is valid
     * @param attributeCode
     * @return if all goes well, a RssID higher than 0, if not, 0 (or a negative rsID)
     * @throws obvatia.exceptions.ServerArchipelException
     *          :if a problem occurs
     */
    int getContractCompliancyForContractAttributeName(long contractID, String attributeCode) throws ServerArchipelException;

    /**
     * Checks if a compliancy is set in enforced mode for the common compliancyTypes of the PLPC
     *
     * @param plpcid the id of the plpc
     * @return true if exists at least one enforced compliancytype, false if not
     * @throws obvatia.exceptions.ServerArchipelException
     *          : if a problem occurs
     */
    boolean existsEnforcedCommonCompliancyForPLPC(long plpcid) throws ServerArchipelException;


    /**
     * Gets the ComplianceRules for the ProductGroups allocated in a contract
     *
     * @param contractID : the contract for which the compliance needs to be checked
     * @return A HashMap<ProductGroupID, ComplianceRule> = <contractAttributeID, CompliantRule> where the contractAttributeID stands where the combined
     *         with which contractAttributeID is compliant
     * @throws obvatia.exceptions.ServerArchipelException
     *          : if a problem ocurrs
     */
    HashMap<Integer, Integer> getCompliancyRulesForContractProductGroups(long contractID) throws ServerArchipelException;
}
