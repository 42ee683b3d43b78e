package obvatia.dal.contract;

import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractPriceList;
import obvatia.bl.contract.ContractProduct;
import obvatia.bl.customer.GeneralSalesPrice;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.contract.DTOContractForContractProduct;
import obvatia.dto.contract.DTOCustomerContractCompliancy;
import obvatia.dto.contract.DTOProductCompliancyStatus;
import obvatia.dto.ra.RSContractProdChngDTO;
import obvatia.dto.ra.RSContractProdDTO;
import obvatia.dto.ra.RSContractProdDelFDTO;
import obvatia.dto.ra.RSContractProdInsPDTO;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Persistence delegate for ContractProduct. It covers extension and termination updates, RA report
 * queries, and compliancy status lookups by product and performing plant. Some of its documented
 * "not found" results are 0 rather than null, so callers must check for 0.
 */
public interface IPDContractProduct extends IPersistenceDelegate<ContractProduct> {

    /**
     * Updates the contract products for an extended contract, excluding the new contract. We manually update
     * the contract products
     * to reduce number of queries.
     *
     * @param extendedContract Contract DTO with the data of the old contract to extend.
     * @param contractEndDateLong
     * @param newEndDateLong
     * @throws ServerArchipelException if there was a database access error.
     */
    void updateContractProductsForExtendedContract(Contract extendedContract, long contractEndDateLong,long newEndDateLong) throws ServerArchipelException;

    /**
     * Updates the contract product end date for the terminated contract
     *
     * @param terminatedContract Contract DTO of the just terminated contract
     * @param newTerminationDateLong
     * @throws ServerArchipelException
     */
    void updateContractProductsForTerminatedContract(Contract terminatedContract, long newTerminationDateLong) throws ServerArchipelException;

    /**
     * Loads a DTOContractForContractProduct to access the data in the query
     *
     * @param contractProductID : contract product id
     * @return : If all goes fine return a DTO with the data needed
     * @throws ServerArchipelException: If something goes wrong
     */
    DTOContractForContractProduct getAllContractInfoForContractProduct(long contractProductID) throws ServerArchipelException;

    /**
     * Loads the ContractProducts for the contract and date received. If the product was invoiced in that period it will be added.
     *
     * @param contractId the contract id for the aavailablecontractsproducts
     * @param startDateLong
     * @param endDateLong
     * @return an arrayList with the DTOAvailableContractsProducts loaded
     * @throws obvatia.exceptions.ServerArchipelException
     *          : if a problem occurs
     */
    ArrayList<ContractProduct> getAvailableContractProducts(long contractId, long startDateLong, long endDateLong)
            throws ServerArchipelException;

    /**
     * Gets the contract products on system for the CopyPLPC feature, this collection is divided into Hashmaps for the handler to determinate if
     * the ContractProduct is already included or can or cannot be added
     *
     * @param contractID : the id of the contract whose products are copied
     * @param startDateLong
     * @param endDateLong
     * @param contractProductIDs
     * @return : if all goes well, a DTO with all the data loaded
     * @throws obvatia.exceptions.ServerArchipelException
     *          : if a problem occurs
     */
    HashMap<ContractProduct, ArrayList<ContractProduct>> getContractProductsForCopyPLPC(long contractID,
                                                                                        long startDateLong,
                                                                                        long endDateLong, ArrayList<Long> contractProductIDs) throws ServerArchipelException;

    /**
     * Gets all the to RA Reporting required data for the collection of contract products
     *
     * @param rsCPPProductGroupToSearch ID of the selected product group for the report.
     * @param snapshotTime              DateTime used to make decisions, the rest of the information is current.
     * @param processingPlantId         ID of the Performing Processing Plant to do the report (matches PP).
     * @param rsCustomerSearch          the ID of the selected customer in the search of the RA Report
     * @return Collection of Contract Product SDOs (all joins make a one to one mapping)
     * @throws ServerArchipelException
     */
    List<RSContractProdDTO> getAllRSContractProductsForRA(long rsCPPProductGroupToSearch, long processingPlantId, Date snapshotTime, long rsCustomerSearch) throws ServerArchipelException;

    /**
     * Loads the RSContractProdChngDTO's for the RsaContractProductChanges in the RA Report
     *
     * @param contractProductID
     * @param minRouteDate      : the first route date; the prices in force on it are loaded
     * @return a list with the DTO's retrieved
     * @throws obvatia.exceptions.ServerArchipelException
     *          : if a problem occurs
     */
    List<RSContractProdChngDTO> getAllRSContractProdChngForRA(long contractProductID, Date minRouteDate) throws ServerArchipelException;

    /**
     * Loads the RSContractProdDelFDTO's for the RsaContractProdDeleteOrFreeze in the RA Report
     *
     * @param contractProductID
     * @param minRouteDate      : the first route date; the prices in force on it are loaded
     * @return a list with the DTO's retrieved
     * @throws obvatia.exceptions.ServerArchipelException
     *          : if a problem occurs
     */
    List<RSContractProdDelFDTO> getAllRSContractProdDelForRA(long contractProductID, Date minRouteDate) throws ServerArchipelException;

    /**
     * Loads the RSContractProdInsPDTO's for a contractProduct for the RA Report
     *
     * @param rsContractProdDTO    : The contract product DTO for which you need the Insurance
     * @param minRouteDate         : the first route date
     * @param hasBudgetProtectionModule
     * @param hasImageCareModule
     * @return a list with the DTO's retrieved, or an empty list if not found any
     * @throws obvatia.exceptions.ServerArchipelException
     *          : if a problem occurs
     */
    List<RSContractProdInsPDTO> getRSContractProdInsuranceForBudgetProtection(RSContractProdDTO rsContractProdDTO, Date minRouteDate,
                                                                              boolean hasBudgetProtectionModule, boolean hasImageCareModule)
            throws ServerArchipelException;

    /**
     * Gets all the contract Product Compliancy for all non tracking components for the collection of plants specified.
     *
     * @param contractID
     * @param customerID
     * @return List of Contract Products of all billing non tracking components, each element is a SHO.
     * @throws ServerArchipelException If there was an exception.
     */
    List<DTOProductCompliancyStatus> getProductBillingCompliancyStatus(long contractID, long customerID) throws ServerArchipelException;

    /**
     * Get a collection of customers using a contract.
     *
     * @param contractId ID of the contract which we want to use to get customers.
     * @return A collection of customer objects associated with such contract.
     * @throws ServerArchipelException If a problem occurs.
     */
    List<DTOCustomerContractCompliancy> getAllCustomersWithContractProducts(long contractId) throws ServerArchipelException;


    /**
     * Gets the list of compliancy status for a given product and plant in terms of logistics compliancy.
     *
     * @param contractID
     * @param customerID
     * @return List of compliancy status for a given product and plant.
     * @throws ServerArchipelException If an exception occurs.
     */
    List<DTOProductCompliancyStatus> getProductLogisticsCompliancyStatus(long contractID, long customerID) throws ServerArchipelException;

    /**
     * Gets the list of compliancy status for a given product and plant in terms of miscellaneous compliancy.
     *
     * @param contractID
     * @param customerID
     * @return List of compliancy status for a given product and plant.
     * @throws ServerArchipelException If an exception occurs.
     */
    List<DTOProductCompliancyStatus> getProductMiscellaneousCompliancyStatus(long contractID, long customerID) throws ServerArchipelException;


    /**
     * Gets contract ID for the client of the contract product id provided.
     *
     * @param contractProductId ID of contract product used to retrieve customer.
     * @return ID of the contract if found, 0 otherwise.
     * @throws ServerArchipelException If an exception occurs.
     */
    long getContractIDForContractProduct(long contractProductId) throws ServerArchipelException;

    /**
     * Gets the collection of status of all contract products for a given product and plant.
     *
     * @param contractID
     * @param customerID
     * @return List of all contract products status found for such product and plant.
     */
    List<DTOProductCompliancyStatus> getAllContractProductsForCompliancyStatus(long contractID, long customerID) throws ServerArchipelException;


    /**
     * Gets the contract category (ID) of the given contract.
     *
     * @param contractId ID of the contract for which we want to get the category.
     * @return the ID of the category of the given contract. 0 if an error occurs.
     * @throws ServerArchipelException If an error occurs.
     */
    int getContractCategory(long contractId) throws ServerArchipelException;

    /**
     * IDs of the Customers using the Contract Product ID given, the customer is retrieved through the Customer-Plant Level.
     *
     * @param contractProductID ID of the contract product to use to retrieve contract IDs.
     * @return The collection of IDs of all customers using such contract product, if any, if an error occurs.
     * @throws ServerArchipelException If an error occurs.
     */
    List<DTOCustomerContractCompliancy> getCustomersUsingContractProduct(long contractProductID) throws ServerArchipelException;

    /**
     * Gets the list of contract products and detail information for all contract products linked to the BG Protection Component passed.
     *
     * @param contractID
     * @param customerID
     * @return List of contract products linked to the BGP.
     * @throws ServerArchipelException If an error occurs.
     */
    List<DTOProductCompliancyStatus> getProductBgProtectionComponentCompliancyStatus(long contractID, long customerID) throws ServerArchipelException;

    /**
     * Gets the list of contract products and detail information for all contract products linked to the Image Care Component passed.
     *
     * @param contractID
     * @param customerID
     * @return List of contract products linked to the BGP.
     * @throws ServerArchipelException If an error occurs.
     */
    List<DTOProductCompliancyStatus> getProductImageCareCompliancyStatus(long contractID, long customerID) throws ServerArchipelException;

    /**
     * Gets contract product ID for the product, size definition and finishing method passed and valid today for the customer also passed (between start and end date / or null end date values).
     *
     * @param customerID
     * @return ID of valid contract product for customer. if there is not one we have to create.
     * @throws ServerArchipelException If an exception occurs.
     */
    long getContractProductForPLPC(long customerID, long productID, long sizeDefinitionID, long finishingMethodID) throws ServerArchipelException;

    /**
     * Searches the contractPriceList using the contract product list the contract of it, the ontract product, and the date received
     * Also uses the priceTypeId to know what kind of price we want
     *
     * @param contractProduct  : the contract product for which we want to retrieve the price
     * @param correctPriceDate :the date for which the price has to be searched
     * @param priceTypeId      : the priceType for which the price has to be retrieved
     * @return : If all goes well, a not null contractPriceList with the data we need
     * @throws ServerArchipelException : if a problem occurs
     */
    ContractPriceList getContractPriceListForContractAndPriceType(ContractProduct contractProduct, Date correctPriceDate, long priceTypeId) throws
            ServerArchipelException;

    /**
     * Gets the General Sales Price for a specific contract product.
     *
     * @param contractProduct The contract product to be queried.
     * @param correctPriceDate The date to be used for querying.
     * @return The type of General Sales Price found or creates it.
     * @throws ServerArchipelException Is something goes wrong getting the general sales price.
     */
    GeneralSalesPrice getGeneralSalesPriceForContractProduct(ContractProduct contractProduct, Date correctPriceDate) throws ServerArchipelException;

    /**
     * updates the end date of all contract productc linked to a contract
     * @param contractProductID
     * @throws ServerArchipelException : if a problem occurs
     */
    void updateEndDate(long contractProductID) throws ServerArchipelException;
}
