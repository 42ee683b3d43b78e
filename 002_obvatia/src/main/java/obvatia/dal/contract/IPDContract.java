package obvatia.dal.contract;

import obvatia.bl.POUpdateInfo;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.contract.Contract;
import obvatia.callback.CallbackObject;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.ra.RSContractsDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

/**
 * Persistence delegate for Contract. Besides the usual load and save, it holds the batch updates
 * run at month end, on extension, on termination and on reactivation. Every method reports
 * database problems as ServerArchipelException.
 */
public interface IPDContract extends IPersistenceDelegate<Contract>
{
    /**
     * This returns a raw ArrayList, so the element type is not checked by the compiler. Callers
     * cast each element to whatever the search field expects.
     */
    ArrayList getCollectionForSearchField(CallbackObject callbackObjectForSearchField, SelectionCriteria selectionCriteria) throws ServerArchipelException;

    /**
     * Updates the prices of the contract products of a processing plant.
     *
     * @param plantProcess processing plant whose contract prices has to be updated.
     * @throws ServerArchipelException if there was a database access error.
     */
    void updateContractPrices(PlantProcess plantProcess) throws ServerArchipelException;

    /**
     * Updates the end date of all mayor and billing contracts that expired on the previous last day of the month
     * and have the extension flag set to Yes. This method has to be called when the last day of the month execution
     * is executed.
     *
     * @param processingPlant Processing plant whose contracts has to be updated.
     * @throws ServerArchipelException if there was a database access error.
     */
    void automaticExtendContracts(PlantProcess processingPlant) throws ServerArchipelException;

    /**
     * Searches all references to the contract received and copies their termination date to the contract.
     * Use this function when the reactivation of a contract is performed.
     *
     * @param contract original contract to be reactivated.
     * @throws ServerArchipelException if there is an error.
     */
    void terminateContractReferences(Contract contract) throws ServerArchipelException;

    /**
     * Loads all the employee data of the given persistent object.
     *
     * @param persistentObject : the persistent object
     * @throws ServerArchipelException : throws when connection problems detected
     */
    void loadEmployeeData(PersistentObject persistentObject) throws ServerArchipelException;


    /**
     * Loads a contract with the given Contract Number (not ID)
     *
     * @param contractNumber the ContractNumber of a Contract
     * @return a Contract
     * @throws ServerArchipelException if a problem occurs
     */
    Contract loadContractForSearchField(String contractNumber) throws ServerArchipelException;

    /**
     * Returns all the posible contracts to extend for a customer (with null extension months),
     * which they take are valid up to the date passed by parametre
     *
     * @param customerPlantId the ID of the customerPlant which extension needs to be know
     * @param date            the Date for the extension proces, usually the last day of the month
     * @return ArrayList with all the posible contracts to extend for a customer (with null extension months)
     * @throws ServerArchipelException if a problem occurs
     */
    ArrayList getContractsForCommissionExtension(long customerPlantId, Date date) throws ServerArchipelException;

    /**
     * Updates each contract contact customer, customer contact, or AR contact to the new person id. This is available when the
     * replace contact feature is available.
     *
     * @param oldPersonId The old Person ID to replace.
     * @param newPersonId The new Person ID that replaces the old Person ID.
     * @throws ServerArchipelException When a DB exception occurs.
     */
    void updateContractForReplacedPerson(long oldPersonId, long newPersonId) throws ServerArchipelException;

    /**
     * Check the ScheduledEndDate = oldDate exists in any contract
     *
     * @param masterAgreementID
     * @param oldScheduledEndDateLong
     * @return true if it exists contracts, false if not
     * @throws ServerArchipelException if a problem occurs
     */
    boolean existsContractsWithOldScheduledEndDate(long masterAgreementID, long oldScheduledEndDateLong) throws ServerArchipelException;


    /**
     * Check the Active ScheduledEndDate = oldDate exists in any contract
     *
     * @param masterAgreementID
     * @param oldScheduledEndDateLong
     * @return true if it exists contracts, false if not
     * @throws ServerArchipelException if a problem occurs
     */
    boolean existsActiveContractsWithOldScheduledEndDate(long masterAgreementID, long oldScheduledEndDateLong) throws ServerArchipelException;

    /**
     * Updates the scheduled end date of all the contracts of a processing plant that went violated.
     * This method has to be called when the last day of the month execution is executed.
     *
     * @param cusPlantId the ID of the CustomerPlant which contracts needs to be updated
     * @param oldDate    the current scheduled end date of the contracts
     * @param newDate    the new scheduled end date for the contracts
     * @throws ServerArchipelException if there was a database access error.
     */
    void updateContractsWithNewScheduledEndDate(long cusPlantId, Date oldDate, Date newDate) throws ServerArchipelException;

    /**
     * This returns contracts matching the given criteria for a master agreement. The list is typed
     * to Contract, unlike the raw lists elsewhere in this interface.
     */
    ArrayList<Contract> getCollectionForMasterAgreement(SelectionCriteria criteria) throws ServerArchipelException;

    /**
     * Updates the start date, duration and end date of the extended contract. We do this manually is necessary
     * to reduce number of queries.
     *
     * @param contractID Id of the extended contract.
     * @param startDateLong
     * @param newEndDateLong
     * @throws ServerArchipelException if there was a database access error.
     */
    void updateExtendedContract(long contractID, long startDateLong, int duration, long newEndDateLong) throws ServerArchipelException;

    /**
     * Updates the contract products and contract customer plants of terminated contract
     *
     * @param contractID
     * @param startDateLong
     * @param lostReasonID
     * @param lostCompetitorID
     * @param terminationDateLong
     * @throws ServerArchipelException if there was a database access error.
     */
    void updateTerminatedContract(long contractID, long startDateLong, long lostReasonID, long lostCompetitorID, long terminationDateLong) throws ServerArchipelException;

    /**
     * Loads a system and a maintenancegroup
     *
     * @param contractID
     * @param systemUserID
     * @return true if user exist in maintenance group
     * @throws ServerArchipelException if a problem occurs
     */
    boolean isSystemUserInMaintenanceGroup(long contractID, long systemUserID) throws ServerArchipelException;

    /**
     * Searches the customer active BILLING OR ALL INCLUSIVE contract Id for a customer
     *
     * @param customerID the id of the customer
     * @return the active BILLIG contractID or null if not found
     * @throws ServerArchipelException If a problem occurred
     */
    Contract getActiveBillingOrAllInclusiveContractIDForCustomer(long customerID) throws ServerArchipelException;


    /**
     * Updates the Include Components flag for all products included under this contract.
     *
     * @param contractId        The Contract Id that owns Contract Products.
     * @param allowNonContractProducts If true includes all ContractProducts that has null, else excludes those with null.
     * @throws ServerArchipelException
     */
    void updateContractForComponentsProducts(long contractId, boolean allowNonContractProducts) throws ServerArchipelException;

    /**
     * Gets the RA report elements for all the active contracts linked to the customer in the specific plant.
     *
     * @param customerIDList          The collection of IDs of selected customers (in search screen).
     * @param minRouteDate            DateTime used to make decisions, the rest of the information is current.
     * @param plantID                 ID of the plant.
     * @return Collection of SDOs (all joins make a one to one mapping)
     * @throws ServerArchipelException If an error occurred
     */
    List<RSContractsDTO> getAllRSContractsForRA(List<Long> customerIDList, Date minRouteDate, long plantID) throws ServerArchipelException;

    /**
     * Gets the RA report elements for all the active contracts linked to the customer in the plant.
     *
     * @param rsCustomerAddressSDOIds The collection of IDs of selected customers (in search screen).
     * @param snapshotTime            DateTime used to make decisions, the rest of the information is current.
     * @param processingPlantId       ID of the Performing Customer of the given contract line (if any).
     * @return Collection of SDOs (all joins make a one to one mapping)
     * @throws ServerArchipelException If an error occurred
     */
    List<RSContractsDTO> getRSContractsFromPlantForRA(List<Long> rsCustomerAddressSDOIds, Date snapshotTime, long processingPlantId) throws ServerArchipelException;

    /**
     * Gets the description of a contract related to ContractProduct
     *
     * @param contractProductID the id of the contractproduct
     * @return if all goes well, a string (description of the contract), if not a null string
     * @throws obvatia.exceptions.ServerArchipelException
     *          : if a problem occurs
     */
    String getContractDescriptionFromProductContractID(long contractProductID) throws ServerArchipelException;

    /**
     * Gets the description of a contract related to a PLPC
     *
     * @param productPlpcId :the id of the plpc
     * @return if all goes well, a string (description of the contract), if not a null string
     * @throws obvatia.exceptions.ServerArchipelException
     *          : if a problem occurs
     */
    String getContractDescriptionFromProductPLPC_ID(long productPlpcId) throws ServerArchipelException;

    /**
     * Gets the appropriate Editable Fields for Contract Adjustment (from a contract)
     *
     * @param contractId the id of the contract
     * @return if all goes well, a collection with the data to return, if not, a null collection
     * @throws obvatia.exceptions.ServerArchipelException
     *          : if a problem occurs
     */
    ArrayList<Boolean> getEditableValuesFromContractForContractAdjustmentOnRouteCheckIn(long contractId) throws ServerArchipelException;

    /**
     * Gets the appropriate Editable Fields for Contract Adjustment (from a plpc)
     *
     * @param plpcId the id of the plpc
     * @return if all goes well, a collection with the data to return, if not, a null collection
     * @throws obvatia.exceptions.ServerArchipelException
     *          : if a problem occurs
     */
    ArrayList<Boolean> getEditableValuesFromPLPCForContractAdjustmentOnRouteCheckIn(long plpcId) throws ServerArchipelException;

    /**
     * Gets the appropriate Editable Fields for Contract Adjustment (from a PLDP)
     *
     * @param pldpId the id of the pldp
     * @return if all goes well, a collection with the data to return, if not, a null collection
     * @throws obvatia.exceptions.ServerArchipelException
     *          : if a problem occurs
     */
    ArrayList<Boolean> getEditableValuesFromPLDPForContractAdjustmentOnRouteCheckIn(long pldpId) throws ServerArchipelException;

    /**
     * Validates if exists a comment in the contract related Invoice that has enforced flag in yes
     *
     * @param customerID
     * @return true if there is an enforced comment, if not, false
     * @throws ServerArchipelException if something goes wrong accessing the BBDD
     */
    boolean isInvoiceCommentFromContractAndIsEnforced(long customerID) throws ServerArchipelException;

    /**
     * Validates if exists a comment in the contract related Statement that has enforced flag in yes
     *
     * @param customerID
     * @return true if there is an enforced comment, if not, false
     * @throws ServerArchipelException if something goes wrong accessing the BBDD
     */
    boolean isStatementCommentFromContractAndIsEnforced(long customerID) throws ServerArchipelException;

    /** What a change of the contract must pass on to its purchase orders. */
    POUpdateInfo getPOUpdateInfo(long contractId) throws ServerArchipelException;
}
