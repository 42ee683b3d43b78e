/*
 * Declares the persistence contract for products: the product-specific operations a data-access
 * delegate must offer on top of what it inherits from IPersistenceDelegate bound to Product.
 * Callers pass plain long ids for customers, business units, products, sizes and languages, plus
 * filter flags, and get back raw ArrayLists, typed lists, arrays, DTOs or domain objects such as
 * BusinessUnit and Supplier. Many operations come in overload families that share a name and
 * differ only in parameter count, order, or the boolean versus Boolean and long types, so the
 * argument types at the call site decide which lookup runs. Each method declared here throws
 * ServerArchipelException, and the interface itself holds no state and imposes no call order.
 */
package obvatia.dal.product;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryDay;
import obvatia.bl.customer.Language;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.ors.ProductORPack;
import obvatia.bl.ors.TreatmentCheckScheme;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.BundleProduct;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductModificationGroup;
import obvatia.bl.product.Supplier;
import obvatia.callback.CallbackObject;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.DTOCode;
import obvatia.dto.DTOCodeDesc;
import obvatia.dto.customer.DTOPlpcEmblemTemplateInfo;
import obvatia.dto.ga.GAProductDTO;
import obvatia.dto.id.ItemDispenseProductDTO;
import obvatia.dto.la.LAProductDTO;
import obvatia.dto.ra.ProductDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ITableRowHelper;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;

import java.io.OutputStreamWriter;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.List;

/**
 * Binding the type parameter to Product makes the inherited delegate operations work on Product
 * instances. Many results here are raw ArrayLists, so this contract does not fix their element
 * type and callers must cast each element they read.
 */
public interface IPDProduct extends IPersistenceDelegate<Product> {

	String getDescription(long productId, long languageID) throws ServerArchipelException;

	/**
	 * After the two ids its parameters run boolean, boolean, ArrayList, while the other
	 * five-argument overload further down expects Boolean, ArrayList, boolean, so the position of
	 * the list argument alone decides which of the two is chosen.
	 */
	ArrayList getProductListPerCustomer(long customerId, long businessUnitId, boolean onlyActive, boolean checkInvoiceBU, ArrayList allowedTypesOfMerchandise) throws ServerArchipelException;

	/**
	 * The active filter is a Boolean object rather than a primitive, so null is a legal argument
	 * here, unlike the boolean onlyActive flag on the overload above.
	 */
	ArrayList getProductListPerCustomer(long customerId, long businessUnitId, Boolean active, ArrayList productGroupIdList, ArrayList supplierIdList, boolean includeDetails) throws ServerArchipelException;

	/**
	 * This overload differs from the previous one only in its last parameter, a String
	 * uniquePoolProducts instead of a boolean. Passing a literal picks the intended overload; a null
	 * literal there fails to compile because it matches both.
	 */
	ArrayList getProductListPerCustomer(long customerId, long businessUnitId, Boolean onlyActive, ArrayList allowedMerchandizeTypes, ArrayList allowedBillingMethods, String uniquePoolProducts) throws ServerArchipelException;

	/**
	 * This is the only eight-parameter overload of the name, and it filters on activity twice,
	 * once through the Boolean onlyActive and once through the primitive activeProducts, before
	 * the isCalledFromORS flag and the two business unit ids.
	 */
	ArrayList getProductListPerCustomer(long customerId, long businessUnitId, Boolean onlyActive, ArrayList allowedMerchandizeTypes, boolean activeProducts, boolean isCalledFromORS, long processingBuID, long internalBuID) throws ServerArchipelException;

	/**
	 * This overload is keyed by invoiceBusinessUnitID and a java.sql.Date (the delivery date), not by
	 * type-of-merchandise filters.
	 */
	ArrayList getProductListPerCustomer(long customerId, long businessUnitId, long invoiceBusinessUnitID, boolean onlyActive, boolean checkCleanCount, Date date) throws ServerArchipelException;

	/**
	 * Four getInvoiceBusinessUnit overloads form a chain in which each adds one trailing boolean
	 * (printableBU, then checkOnDefaultBU, then checkOnGroup). In this shortest form the product
	 * parameter is named product, but it is still a long id.
	 */
	BusinessUnit getInvoiceBusinessUnit(long customerId, long product) throws ServerArchipelException;

	BusinessUnit getInvoiceBusinessUnit(long customerId, long productId, boolean printableBU) throws ServerArchipelException;

	BusinessUnit getInvoiceBusinessUnit(long customerId, long productId, boolean printableBU, boolean checkOnDefaultBU) throws ServerArchipelException;

	/**
	 * This is the widest form of the chain, so a caller that needs checkOnGroup must also state
	 * printableBU and checkOnDefaultBU explicitly.
	 */
	BusinessUnit getInvoiceBusinessUnit(long customerId, long productId, boolean printableBU, boolean checkOnDefaultBU, boolean checkOnGroup) throws ServerArchipelException;

	/**
	 * Arguments run processing business unit, customer, product, whereas getInvoiceBusinessUnit
	 * and getProcessBusinessUnit start with the customer. Since all three are long, a swapped
	 * order still compiles.
	 */
	BusinessUnit getInternalProcessingBusinessUnitForProduct(long processBusinessUnitID, long customerID, long productID) throws ServerArchipelException;

	/**
	 * Two getCollection overloads exist: this one takes a fileLinkingId and an ITableRowHelper
	 * beside the criteria, while the later one takes only the criteria and a businessUnitID.
	 */
	ArrayList getCollection(SelectionCriteria selectCriteria, long fileLinkingId, ITableRowHelper itemHelper) throws ServerArchipelException;

	/**
	 * productType and orderByCondition are the search field's product type and sort order; the result
	 * is not paged.
	 */
	ArrayList getCollectionForSearchField(CallbackObject callbackObject, SelectionCriteria selectionCriteria, long processedBUID, long customerID, long invoicedBUID, long productGroupID, int productType, int orderByCondition, ArrayList allowedTypesOfMerchandize, ArrayList allowedSoilMethods, boolean alsoNotExisting) throws ServerArchipelException;

	ArrayList getCollection(SelectionCriteria selectCriteria, long businessUnitID) throws ServerArchipelException;

	ArrayList getAllProductsTurnoverGroups(SelectionCriteria selectCriteria) throws ServerArchipelException;

	/**
	 * The table is chosen at run time by a String argument rather than fixed by the method, and it
	 * comes with three long ids for product, finishing method and size definition.
	 */
	boolean checkForActiveLines(String table, long idProduct, long finishingMethodID, long sizeDefinitionID) throws ServerArchipelException;

	/**
	 * A further overload of this name takes an int billingMethod instead of includeInactive, and
	 * the two MinimalInfo variants below repeat the pair with and without the flag.
	 */
	ArrayList getMerchandiseGarmentsPerCustomer(long customerId, boolean includeInactive) throws ServerArchipelException;

	ArrayList getMerchandiseGarmentsPerCustomerMinimalInfo(long customerId) throws ServerArchipelException;

	ArrayList getMerchandiseGarmentsPerCustomerMinimalInfo(long customerId, boolean includeInactive) throws ServerArchipelException;

	/**
	 * It returns nothing, so whatever it gathers can reach the caller only through the passed
	 * Product or through side effects.
	 */
	void loadInfoForPrintQueue(Product product, Language language) throws ServerArchipelException;

	/**
	 * All overloads take the customer id first, but their boolean flags differ even though
	 * their names match.
	 */
	ArrayList getGarmentsAndNonGarmentsPerCustomer(long customerID, boolean poolItem, boolean codeUniquely, boolean onlyCleanCount) throws ServerArchipelException;

	/**
	 * This is the only overload of the name that combines show flags for garments and non-garments
	 * with product group and model ids, so its last two arguments are longs.
	 */
	ArrayList getGarmentsAndNonGarmentsPerCustomer(long customerId, boolean showGarments, boolean showNonGarments, long productGroupId, long productModelId) throws ServerArchipelException;

	/**
	 * Among the overloads of this name, only this seven-argument form takes business unit and
	 * distribution point ids and a java.sql.Date, and it has no poolItem flag.
	 */
	ArrayList getGarmentsAndNonGarmentsPerCustomer(long customerId, boolean codeUniquely, boolean onlyCleanCount, long processingBusinessUnitId, long internalBusinessUnitId, long distrPointId, Date date) throws ServerArchipelException;

	/**
	 * All four flags are boolean here, so with five arguments this form is picked over the
	 * show-flags overload only when the fourth and fifth arguments are booleans rather than longs.
	 */
	ArrayList getGarmentsAndNonGarmentsPerCustomer(long customerId, boolean poolItem, boolean codeUniquely, boolean onlyCleanCount, boolean onlyNonGarments) throws ServerArchipelException;

	Supplier getSupplierInfo(long productID) throws ServerArchipelException;

	/**
	 * This one-argument form leaves loadDetails unstated. Its typed result compiles when passed
	 * back to storeAllModificationGroups, which accepts a raw ArrayList.
	 */
	ArrayList<ProductModificationGroup> loadAllModificationGroups(long productId) throws ServerArchipelException;

	ArrayList<ProductModificationGroup> loadAllModificationGroups(long productId, boolean loadDetails) throws ServerArchipelException;

	long getParentProductId(long productId) throws ServerArchipelException;

	/**
	 * Each of these four yes/no checks takes only a product id, with no customer or business unit
	 * scope.
	 */
	boolean hasModels(long productId) throws ServerArchipelException;

	boolean existItemsInStock(long productId) throws ServerArchipelException;

	boolean existStandardLocations(long productId) throws ServerArchipelException;

	boolean isRecordPassiveStock(long productId) throws ServerArchipelException;

	/**
	 * billingMethod is an int code: only the garments that the customer's product list bills by
	 * that method are returned.
	 */
	ArrayList getMerchandiseGarmentsPerCustomer(long customerId, int billingMethod) throws ServerArchipelException;

	/**
	 * The EAN number is passed as a long, so any leading zeros of a printed code cannot be carried
	 * in this argument.
	 */
	boolean isEANNumberUnique(long productID, long eanNumber) throws ServerArchipelException;

	/**
	 * In this lookup the business unit id comes before the customer id, the reverse of most
	 * customer-based methods here.
	 */
	ArrayList getAllProductsPerCustomerForStock(long businessUnitID, long customerID, boolean onlyActive) throws ServerArchipelException;

	/**
	 * Both overloads of this name take a java.sql.Date deliveryDate, so a plain java.util.Date
	 * must be converted before the call. The second overload adds an isORPack flag.
	 */
	ArrayList getAllProductsPerDistributionPoint(long customerID, long distributionPointID, long departmentID, Date deliveryDate, boolean onlySER) throws ServerArchipelException;

	/**
	 * This is the same lookup as the previous overload, with an extra isORPack flag.
	 */
	ArrayList getAllProductsPerDistributionPoint(long customerID, long distributionPointID, long departmentID, Date deliveryDate, boolean onlySER, boolean isORPack) throws ServerArchipelException;

	int getFulfillmentGroup(long productId) throws ServerArchipelException;

	/**
	 * The list parameter is raw, so the compiler does not check that its elements are
	 * ProductModificationGroup objects.
	 */
	void storeAllModificationGroups(long productId, ArrayList productModificationGroups) throws ServerArchipelException;

	ArrayList getGarmentsForWEB(long customerId, long productModelId, long businessUnitId) throws ServerArchipelException;

	/**
	 * This lookup is keyed by a product model id. Its siblings at the end of the interface take
	 * contract-product and customer-product ids, and all three return the type of merchandise as
	 * an int.
	 */
	int getTypeOfMerchandise(long productModelId) throws ServerArchipelException;

	/**
	 * It returns a raw list and takes a String fromCode with an isOrderForm flag. The later
	 * getBundleProductsCollection methods return List<BundleProduct> and take a distinct flag
	 * instead.
	 */
	ArrayList getAllBundleProducts(long productId, long customerId, String fromCode, boolean isOrderForm) throws ServerArchipelException;

	/**
	 * Substitute products are looked up by product group and size, and substitute sizes below by
	 * product and size. Each takes its own stock-availability flag.
	 */
	ArrayList getAllSubstituteProducts(long productGroupID, long sizeID, boolean onlyStock) throws ServerArchipelException;

	ArrayList getAllSubstituteSizes(long productId, long sizeID, boolean onlyAvailableStock) throws ServerArchipelException;

	/**
	 * Both overloads return nothing, so the passed Product is their only channel for results. The
	 * three-argument form adds includeInactiveSuppliesPlpc, which this form leaves unstated.
	 */
	void loadProductDetails(Product customerProduct, boolean includeGlobalProductDetails) throws ServerArchipelException;

	void loadProductDetails(Product customerProduct, boolean includeGlobalProductDetails, boolean includeInactiveSuppliesPlpc) throws ServerArchipelException;

	long getNoOfCustGDefTaxChangedForProduct(long customerId, long productId) throws ServerArchipelException;

	/**
	 * Both PDA export queries take a fileLinkingId and a java.sql.Date updateDate. This one is
	 * scoped by business unit, while getAllFinMethodPLPCForPDAExport is scoped by product.
	 */
	ArrayList getAllProductListPerCustomerforPDAExport(long fileLinkingId, long businessUnitId, Date updateDate) throws ServerArchipelException;

	/**
	 * Its parameters match the six-argument getProductListPerCustomer that takes
	 * productGroupIdList and supplierIdList, except that the last one is a Boolean withMatrixSize,
	 * which can be null, instead of the primitive includeDetails.
	 */
	ArrayList getProductListPerCustomerInvBU(long customerId, long businessUnitId, Boolean active, ArrayList productGroupIdList, ArrayList supplierIdList, Boolean withMatrixSize) throws ServerArchipelException;

	String getLinkDescription(long productId, long customerId) throws ServerArchipelException;

	/**
	 * This two-argument form leaves onlyNonGarments unstated.
	 */
	ArrayList getGarmentsAndNonGarmentsForWorkOrder(long customerId, long distributionPointID) throws ServerArchipelException;

	ArrayList getGarmentsAndNonGarmentsForWorkOrder(long customerId, long distributionPointID, boolean onlyNonGarments) throws ServerArchipelException;

	BusinessUnit getProcessBusinessUnit(long customerId, long productId) throws ServerArchipelException;

	Product getInfoProduct(long productId) throws ServerArchipelException;

	TreatmentCheckScheme getTreatmentCheckScheme(long productId) throws ServerArchipelException;

	ArrayList getAllFinMethodPLPCForPDAExport(long fileLinkingId, long productId, Date updateDate) throws ServerArchipelException;

	long getMaxLegacyProductCode() throws ServerArchipelException;

	ArrayList getAllStockRoomProducts(long stockRoomID) throws ServerArchipelException;

	ArrayList getCollectionToExportForLeanLift(SelectionCriteria criteria) throws ServerArchipelException;

	/**
	 * It writes to a caller-supplied OutputStreamWriter and returns a long. Ranges come as min/max
	 * pairs for dates, product groups and products, with allProductGroups and allProducts flags
	 * placed right after the group and product bounds.
	 */
	long writeExportWeekly(OutputStreamWriter out, ProxyCallbackProgressListener listener, Date minDate, Date maxDate, String minProductGroup, String maxProductGroup, boolean allProductGroups, String minProduct, String maxProduct, boolean allProducts, long sizeStarID, String separator, String msgExportingProduct) throws ServerArchipelException;

	void createPgpcAndCustomerActivities(Product product, Customer customer) throws ServerArchipelException;

	ArrayList getProductsForProteusExport(String filterCodeFrom, String filterCodeTo, int exportUpdateNull, boolean isUpdate) throws ServerArchipelException;

	/**
	 * The two PreparedStatements are created by the caller and must still be open when this is
	 * called, because JDBC statements cannot be executed after they are closed.
	 */
	ArrayList getPricesPerProduct(PreparedStatement proteusQueryHirePrice, PreparedStatement proteusQuerySalePrice, long productId) throws ServerArchipelException;

	void updateExportDate(long productId) throws ServerArchipelException;

	ArrayList getProductsForExportToIndaut(long localBUId) throws ServerArchipelException;

	ArrayList getAllProductsMinimalInfo(SelectionCriteria criteria) throws ServerArchipelException;

	ArrayList getAllProductsPerProductGroupAndActivePLPC(long productGroupId, long customerId) throws ServerArchipelException;

	boolean existsFinMethodSize(long finMethodId, long sizeId) throws ServerArchipelException;

	void loadProductDefined(Product productTrg, long customerId) throws ServerArchipelException;

	ArrayList getAllProductsPerTreatmentCheckScheme(long treatmentCheckSchemeID, SelectionCriteria criteria) throws ServerArchipelException;

	/**
	 * customerSelection and productCategory are int codes whose allowed values are not defined by
	 * this interface. customerSelection also appears in the emblem-template lookup below.
	 */
	ArrayList refreshProductsForConversion(long customerID, int customerSelection, Date dateFrom, int productCategory) throws ServerArchipelException;

	List<DTOPlpcEmblemTemplateInfo> getAllEmblemTemplatesFromPlpcForProductConversion(long customerID, long productID, int customerSelection) throws ServerArchipelException;

	boolean isUniquePoolItem(long productId) throws ServerArchipelException;

	ArrayList<Product> getAllResidentialProductsForPwbWeb(long customerId, long languageID) throws ServerArchipelException;

	/**
	 * The lot number is a String, and truncateResults is a flag passed by the caller. The details
	 * lookup below adds a product code id, a size and an int searchType.
	 */
	ArrayList getCollectionForProductLotNumber(long productId, String lotNumber, boolean truncateResults, long businessUnitId) throws ServerArchipelException;

	ArrayList getCollectionForProductLotNumberDetails(long productId, long productCodeId, String productLotNumber, long sizeId, int searchType) throws ServerArchipelException;

	ArrayList<Product> getGarmentsForWeb(long customerId, long languageID) throws ServerArchipelException;

	ArrayList<Product> getResidentialItemsForWeb(long customerId, long languageID) throws ServerArchipelException;

	ArrayList dynamicGetCollection(SelectionCriteria criteria) throws ServerArchipelException;

	Product loadProdForSearchField(String productCode, boolean searchForNotExisting) throws ServerArchipelException;

	/**
	 * The first parameter here is a customer id, as in the customer-based overloads above that
	 * share the method's name.
	 */
	ArrayList getProductListPerCustomer(long customerID, long businessUnitId, Boolean onlyActive, ArrayList allowedMerchandizeTypes, boolean activeProducts) throws ServerArchipelException;

	int getPackingSequence(long productId) throws ServerArchipelException;

	/**
	 * It mixes Boolean objects (onlyActive, onlyActiveProducts), which accept null, with primitive
	 * booleans. The second parameter is named invoiceBusinessUnitID here, whereas the six-argument
	 * form names it businessUnitId.
	 */
	ArrayList getProductListPerCustomerInvBU(long customerId, long invoiceBusinessUnitID, Boolean onlyActive, ArrayList allowedTypesOfMerchandise, ArrayList allowedBillingMethods, Boolean onlyActiveProducts, boolean filterInternalProcessingCurrentBU, boolean checkInvoiceBU, boolean checkCleanCount, Date deliveryDate) throws ServerArchipelException;

	ArrayList getAllProductsForTouchScreenSearch(SelectionCriteria criteria) throws ServerArchipelException;

	Product loadProdSizesAndProdFM(Product product) throws ServerArchipelException;

	BusinessUnit getProcessingBUByProductGroup(long productId, long customerId) throws ServerArchipelException;

	Product getProductFabricInfo(long productId, long languageID) throws ServerArchipelException;

	QualityGrade getGetDefaultSalesGrade(long productID) throws ServerArchipelException;

	/**
	 * Customers are passed as an ArrayList<Long> together with a single languageID, the same shape
	 * as getAllProductsForWebReport below.
	 */
	ArrayList<Product> getAllProductsFromDeliveryHistory(ArrayList<Long> customerIDs, long languageID) throws ServerArchipelException;

	void updateTurnOverGroupsForProduct(Product product) throws ServerArchipelException;

	ArrayList<LAProductDTO> getProductDataForLA(long customerId, long productId) throws ServerArchipelException;

	ArrayList<GAProductDTO> getProductDataForGA(long customerId, long productID) throws ServerArchipelException;

	List<ProductDTO> getAllProductsForRA(List<Long> customerIDList, List<Long> rsContractsProdIds) throws ServerArchipelException;

	String getProductDescriptionForProduct(long productId) throws ServerArchipelException;

	Product getProductMinimalInfo(long productLongId) throws ServerArchipelException;

	ArrayList<Product> getAllProductsForWebReport(ArrayList<Long> customerIDs, long languageID) throws ServerArchipelException;

	LAProductDTO getProductForLACustomerProduct(long productLongCode) throws ServerArchipelException;

	/**
	 * It takes both a single productId and a productIdList of boxed Long ids, along with a
	 * customer id and a java.sql.Date.
	 */
	ArrayList<Product> getAllActiveProducts(long customerId, long productId, Date date, ArrayList<Long> productIdList) throws ServerArchipelException;

	boolean isAlternativeSizeReservation(long customerId) throws ServerArchipelException;

	List<Product> getAllProductsForProdSizeAggSupplProduct(long aggSupplierProductID) throws ServerArchipelException;

	int getPackingSequenceForDeliveryVariations(long productId) throws ServerArchipelException;

  /**
   * It takes from and into product/size id pairs plus a plant id. Every parameter except the two
   * flags is long, so swapping from and into ids still compiles, and the result is a String.
   */
  String convertProduct(long fromProductID,long fromSizeID,long intoProductID,long intoSizeID,long plantID,boolean includePriceLists,boolean testRun, long logProcessJobPartID) throws ServerArchipelException;

  int getORPackContentsAllowed(long productId) throws ServerArchipelException;

	List<Product> getAllProductsForProdSizeAggSupplModel(long supplierModelID) throws ServerArchipelException;

	List<Product> getAllProductsForProdSizeAggSupplProductSize(long aggSupplierProductSizeID) throws ServerArchipelException;

	Product loadPackType(Product product) throws ServerArchipelException;

	List<DTOCode> findAllProductsForProcessBuffer(long compilationOrder, long maxNumberOfRecords) throws ServerArchipelException;

	/**
	 * Product ids go in as List<Long> together with a single long filterCustomer, and the result
	 * is typed as ItemDispenseProductDTO.
	 */
	List<ItemDispenseProductDTO> getAllProducts(List<Long> productIds, long filterCustomer) throws ServerArchipelException;

	int getProductPackingGroup(long productId) throws ServerArchipelException;

	/**
	 * Both bundle collections take a String fromCode and a distinct flag. This one is keyed by
	 * product and the next by customer.
	 */
	List<BundleProduct> getBundleProductsCollection(long productId, String fromCode, boolean distinct) throws ServerArchipelException;

	List<BundleProduct> getBundleProductsCollectionForCustomer(long customerId, String fromCode, boolean distinct) throws ServerArchipelException;

	int getMaterialMaintenanceProtection(long productId) throws ServerArchipelException;

	void removeMaterialMaintenancePercentageOfProductLines(long productID) throws ServerArchipelException;

	boolean isProductScanCleanroomPair(long productID) throws ServerArchipelException;

    boolean hasRecordsToPrintingOrderFormReport(long reportParamRunID, long customerID, long distributionPointID) throws ServerArchipelException;

  /**
   * It returns only a long id for a String code, whereas loadProdForSearchField returns a whole
   * Product.
   */
  long getProductByCode(String matrixCode) throws ServerArchipelException;

    ArrayList getAllProductsPerCustomerForResidentialItems(long filterCustomerProductId) throws ServerArchipelException;

	void loadProductORPackCode(ProductORPack productORPack) throws ServerArchipelException;
    
  /**
   * Both fabric lookups take the same product id. This one returns the ids as a long array, the
   * next one returns DTOCodeDesc entries.
   */
  long[] getFabricIDsForProduct(long pId) throws ServerArchipelException;

  DTOCodeDesc[] getFabricsForProduct(long pId) throws ServerArchipelException;
  
  int getTypeOfMerchandiseForContractProduct(long contractProductID) throws ServerArchipelException;

  /**
   * The delivery days come back as a typed List<DeliveryDay> for a single customer id.
   */
  List<DeliveryDay> getLinenDeliveryDays(long customerId) throws ServerArchipelException;

  int getTypeOfMerchandiseForPLPC(long customerProductId) throws ServerArchipelException;

}
