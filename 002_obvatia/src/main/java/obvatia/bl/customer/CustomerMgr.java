/*
 * Customer-side business layer: a Spring service whose methods mostly forward to data-access
 * objects held in transient fields, converting long dates with ABSUtil and passing sentinels such
 * as -1 along the way. Methods that write carry @AbsTransactional(doCommit = true), while
 * updateCustomer and enforceCustomerPrepChargePrices call their steps through self(this) so that
 * each step keeps its own settings. addCustomer, addDepartment and updateCustomerInformation build
 * or refresh whole groups of dependent records in a fixed order. Long jobs wrap the callback in a
 * ProxyCallbackProgressListener, start it first and end it in finally. Module flags and settings
 * read from AppServer switch features on or off.
 */
package obvatia.bl.customer;

import obvatia.bl.billing.BillingService;
import obvatia.bl.contract.ContractService;
import obvatia.bl.GenericManager;
import obvatia.bl.PersistentObject;
import obvatia.bl.session.AppServer;
import obvatia.dal.AbsTransactional;
import obvatia.dal.applicationaccess.IPDSysUserProfile;
import obvatia.dal.applicationaccess.IPDWebUserDialog;
import obvatia.dal.billing.IPDCustomerInvoiceAppendix;
import obvatia.dal.billing.IPDCustomerSpecialCharge;
import obvatia.dal.billing.IPDInvoiceFrequency;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.billing.IPDInvoiceJobSchedule;
import obvatia.dal.billing.IPDStates;
import obvatia.dal.billing.IPDStop;
import obvatia.dal.contract.IPDCompliancyTemplate;
import obvatia.dal.contract.IPDCompliancyTemplateLine;
import obvatia.dal.contract.IPDContract;
import obvatia.dal.contract.IPDContractAttribute;
import obvatia.dal.contract.IPDContractBillingComments;
import obvatia.dal.contract.IPDContractCompliancy;
import obvatia.dal.contract.IPDContractCustomer;
import obvatia.dal.contract.IPDContractDiscountList;
import obvatia.dal.contract.IPDContractPOCustomer;
import obvatia.dal.contract.IPDContractPriceList;
import obvatia.dal.contract.IPDContractProduct;
import obvatia.dal.contract.IPDContractProductBilling;
import obvatia.dal.contract.IPDContractProductMiscellaneous;
import obvatia.dal.contract.IPDContractPurchaseOrder;
import obvatia.dal.contract.IPDContractPurchaseOrderLine;
import obvatia.dal.contract.IPDContractsPerCustomer;
import obvatia.dal.customer.IPDAcquisitionCode;
import obvatia.dal.customer.IPDAddress;
import obvatia.dal.customer.IPDBudget;
import obvatia.dal.customer.IPDChain;
import obvatia.dal.customer.IPDCluster;
import obvatia.dal.customer.IPDCommunicationMethod;
import obvatia.dal.customer.IPDContactPerson;
import obvatia.dal.customer.IPDCostCenter;
import obvatia.dal.customer.IPDCostCenterGroup;
import obvatia.dal.customer.IPDCostCenterSpecialCharge;
import obvatia.dal.customer.IPDCountry;
import obvatia.dal.customer.IPDCurrency;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDCustomerActivities;
import obvatia.dal.customer.IPDCustomerBillingInfo;
import obvatia.dal.customer.IPDCustomerBudgetDefInvoiceLineType;
import obvatia.dal.customer.IPDCustomerBudgetDefinition;
import obvatia.dal.customer.IPDCustomerCoverPageInfo;
import obvatia.dal.customer.IPDCustomerDeliveryScheme;
import obvatia.dal.customer.IPDCustomerEDIInfo;
import obvatia.dal.customer.IPDCustomerEfficiencycheck;
import obvatia.dal.customer.IPDCustomerInterface;
import obvatia.dal.customer.IPDCustomerInternetOptions;
import obvatia.dal.customer.IPDCustomerInvoiceBudget;
import obvatia.dal.customer.IPDCustomerLockerManagement;
import obvatia.dal.customer.IPDCustomerMonth;
import obvatia.dal.customer.IPDCustomerPrepCharge;
import obvatia.dal.customer.IPDCustomerRanking;
import obvatia.dal.customer.IPDCustomerRentPrice;
import obvatia.dal.customer.IPDCustomerSurveyType;
import obvatia.dal.customer.IPDCustomerTransportArticle;
import obvatia.dal.customer.IPDCustomersPerCluster;
import obvatia.dal.customer.IPDDay;
import obvatia.dal.customer.IPDDefResidualValueScheme;
import obvatia.dal.customer.IPDDeliveryPoint;
import obvatia.dal.customer.IPDDepartment;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.customer.IPDGeneralPriceList;
import obvatia.dal.customer.IPDImp_ContractPO;
import obvatia.dal.customer.IPDImp_ContractPOInvLineType;
import obvatia.dal.customer.IPDLanguage;
import obvatia.dal.customer.IPDMarketSegment;
import obvatia.dal.customer.IPDMasterAgreement;
import obvatia.dal.customer.IPDMunicipality;
import obvatia.dal.customer.IPDNationalAccount;
import obvatia.dal.customer.IPDNoBudgetDepartment;
import obvatia.dal.customer.IPDNonBusinessDay;
import obvatia.dal.customer.IPDPLPCDistribPointNoBudget;
import obvatia.dal.customer.IPDPatientDay;
import obvatia.dal.customer.IPDPaymentTerms;
import obvatia.dal.customer.IPDPeriod;
import obvatia.dal.customer.IPDPhoneFaxDefinition;
import obvatia.dal.customer.IPDPostalCode;
import obvatia.dal.customer.IPDPostalCodeDefinition;
import obvatia.dal.customer.IPDPredefinedContactNotes;
import obvatia.dal.customer.IPDPriceIndexHistory;
import obvatia.dal.customer.IPDPriceListPerCustomer;
import obvatia.dal.customer.IPDPriceListPerMarketSegment;
import obvatia.dal.customer.IPDProductConvWrInventory;
import obvatia.dal.customer.IPDProductGroupPerCustomer;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.IPDProductListPerDistributionPoint;
import obvatia.dal.customer.IPDSalesArea;
import obvatia.dal.customer.IPDStandardDelivery;
import obvatia.dal.customer.IPDStandardDeliveryLine;
import obvatia.dal.customer.IPDSurveyScore;
import obvatia.dal.customer.IPDTargetUsagePerBudgetUnit;
import obvatia.dal.customer.IPDTemporaryDeliveryStop;
import obvatia.dal.customer.IPDWEBUser;
import obvatia.dal.customer.IPDWEBUserCustomer;
import obvatia.dal.customer.IPDWasteSite;
import obvatia.dal.customer.IPDWeighingCategoryPerCustomer;
import obvatia.dal.delivery.IPDRouteStop;
import obvatia.dal.garment.IPDBudget2;
import obvatia.dal.garment.IPDCustomerBudgetUnit;
import obvatia.dal.garment.IPDCustomerGarmentDispenser;
import obvatia.dal.garment.IPDGDTransaction;
import obvatia.dal.garment.IPDLabelLayout;
import obvatia.dal.garment.IPDQualityGrade;
import obvatia.dal.garment.IPDReasonCode;
import obvatia.dal.garment.IPDWearer;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.plant.IPDFormLayout;
import obvatia.dal.product.IPDMISTurnoverSegment;
import obvatia.dal.pwb.IPDCustomerClientDelNoteRemark;
import obvatia.dal.pwb.IPDDepartmentRoom;
import obvatia.exceptions.ServerArchipelException;
import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;
import obvatia.bl.Main;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.erp.ErpUtils;
import obvatia.callback.CallbackObject;
import obvatia.dal.AbsPropagation;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.UniqueConstrainedException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;
import java.sql.Date;
import java.util.Iterator;
import obvatia.bl.ServerMgr;
import obvatia.bl.billing.InvoiceGenerator;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.invgen.InvoiceGeneratorFromInArrearToInAdvance;
import obvatia.bl.invgen.InvoiceGeneratorPeriodical;
import obvatia.dto.contract.DTOCustomerContractCompliancy;
import obvatia.dto.invgen.InvoiceParametersForGlobalUseDTO;
import obvatia.dto.invgen.InvoiceParametersForPeriodicalInvoiceDTO;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.WarningException;
import obvatia.util.ProcessCancelledException;
import java.io.IOException;
import java.util.List;
import obvatia.dal.customer.CustomerTablePDHelper;
import obvatia.dto.DTOCode;
import obvatia.dto.DTONumber;
import obvatia.dto.customer.DTOAddress;
import obvatia.dto.customer.DTOMasterAccount;
import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.billing.Stop;
import obvatia.bl.garment.Wearer;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.product.Activity;
import obvatia.cache.CacheManager;
import java.util.Collections;
import obvatia.bl.applicationaccess.AbsLogProcessJob;
import obvatia.bl.applicationaccess.ContextAbsLogProcessJobCreation;
import obvatia.bl.applicationaccess.LogProcessJob;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.pwb.DepartmentRoom;
import obvatia.dto.util.DTORemoteDataContainerInfo;
import obvatia.util.ITableRowHelper;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.RemoteDataContainer;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.delivery.Route;
import obvatia.exceptions.RecordChangedException;
import obvatia.bl.billing.ExportToProteus;
import obvatia.bl.contract.ContractPurchaseOrder;
import obvatia.bl.plant.Plant;
import obvatia.util.ABSResourceBundle;
import obvatia.bl.HelperService;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.pwb.DepartmentRoomWeb;
import obvatia.bl.scan.ScanAndCount;
import obvatia.dal.customer.InvoiceClusterTablePDHelper;
import obvatia.dal.customer.PDCustomer;
import obvatia.dal.customer.PayByCustomerTablePDHelper;
import obvatia.dto.delivery.DTOGenerateDeliveryNote;
import obvatia.bl.contract.ContractPurchaseOrderLine;
import obvatia.bl.garment.Budget2;
import obvatia.bl.garment.ReasonCode;
import obvatia.dto.DTOCodeDesc;
import obvatia.dto.delivery.DTORoute;
import java.util.Locale;
import obvatia.bl.PersistentObjectDesc;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.contract.CompliancyTemplate;
import obvatia.bl.contract.CompliancyTemplateLine;
import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractAttribute;
import obvatia.bl.garment.CustomerBudgetUnit;
import obvatia.dto.customer.DTOBudgetProductsPerConsPoint;
import obvatia.bl.contract.ContractBillingComments;
import obvatia.bl.contract.ContractComponentBgProtection;
import obvatia.bl.contract.ContractCustomer;
import obvatia.bl.contract.ContractPOCustomer;
import obvatia.bl.contract.ContractPriceList;
import obvatia.bl.contract.ContractProduct;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.HashMap;

/**
 * CustomerMgr
 * 
 * This class deals with everything related to customer information. This does
 * not only include Customer / Distribution point data and residential grades,
 * but also addresses, countries and powerbase specific data, ...
 * 
 */
@Service
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
@AbsTransactional
public class CustomerMgr extends GenericManager implements ICustomerMgr {

	/**
	 * Data-access and service collaborators. Each one is read below but never assigned in this
	 * class, so every method depends on it being populated before it runs. transient keeps them
	 * out of Java serialization of the bean.
	 */
	private transient IPDLanguage pdLanguage;
	/**
	 * Service used for cut-off dates, distribution points, invoice frequency updates, mail
	 * sending, target usages and the invoice-per-activity switch.
	 */
	private transient CustomerService customerService;
	/**
	 * Read only in updateCustomerInformation, to record lost business.
	 */
	private transient ContractService contractService;
	/**
	 * Supplies the table default for TRANSPORTARTICLE and the default plant department for a plant
	 * and locale.
	 */
	private transient HelperService helperService;
	/**
	 * Read only to fill the bank institution slot in getFixedInfoForCombosInCustomerScreen.
	 */
	private transient BillingService billingService;
	private transient IPDDay pdDay;
	private transient IPDMarketSegment pdMarketSegment;
	private transient IPDSalesArea pdSalesArea;
	private transient IPDCommunicationMethod pdCommunicationMethod;
	private transient IPDAddress pdAddress;
	private transient IPDBudget pdBudget;
	private transient IPDCountry pdCountry;
	private transient IPDCurrency pdCurrency;
	/**
	 * Customer data access, the collaborator that most methods here forward to.
	 */
	private transient IPDCustomer pdCustomer;
	private transient IPDCostCenter pdCostCenter;
	private transient IPDCostCenterGroup pdCostCenterGroup;
	private transient IPDContactPerson pdContactPerson;
	private transient IPDDeliveryPoint pdDeliveryPoint;
	private transient IPDDistributionPoint pdDistributionPoint;
	private transient IPDDepartment pdDepartment;
	private transient IPDNonBusinessDay pdNonBusinessDay;
	private transient IPDCustomerActivities pdCustomerActivities;
	private transient IPDStandardDelivery pdStandardDelivery;
	private transient IPDStandardDeliveryLine pdStandardDeliveryLine;
	private transient IPDPaymentTerms pdPaymentTerms;
	private transient IPDCustomerBillingInfo pdCustomerBillingInfo;
	private transient IPDPriceListPerMarketSegment pdPriceListPerMarketSegment;
	private transient IPDPriceListPerCustomer pdPriceListPerCustomer;
	private transient IPDDefResidualValueScheme pdDefResidualValueScheme;
	private transient IPDCustomerDeliveryScheme pdCustomerDeliveryScheme;
	private transient IPDContractsPerCustomer pdContractsPerCustomer;
	private transient IPDCluster pdCluster;
	private transient IPDCustomerInvoiceAppendix pdCustomerInvoiceAppendix;
	private transient IPDChain pdChain;
	private transient IPDCustomerGarmentDispenser pdCustomerGarmentDispenser;
	private transient IPDGDTransaction pdGDTransaction;
	private transient IPDPatientDay pdPatientDay;
	/**
	 * Web users: loading, sessions, log-off, customer selection, and linked departments and
	 * delivery points.
	 */
	private transient IPDWEBUser pdWEBUser;
	private transient IPDWEBUserCustomer pdWEBUserCustomer;
	private transient IPDCustomerCoverPageInfo pdCustomerCoverPageInfo;
	private transient IPDCustomerEDIInfo pdCustomerEDIInfo;
	private transient IPDCustomerLockerManagement pdCustomerLockerManagement;
	private transient IPDCustomerMonth pdCustomerMonth;
	private transient IPDCustomerSurveyType pdCustomerSurveyType;
	private transient IPDSurveyScore pdSurveyScore;
	private transient IPDDepartmentRoom pdDepartmentRoom;
	private transient IPDCustomerClientDelNoteRemark pdCustomerClientDelNoteRemark;
	private transient IPDNationalAccount pdNationalAccount;
	private transient IPDCustomerInterface pdCustomerInterface;
	private transient IPDAcquisitionCode pdAcquisitionCode;
	private transient IPDWasteSite pdWasteSite;
	private transient IPDMunicipality pdMunicipality;
	private transient IPDCustomerRanking pdCustomerRanking;
	private transient IPDProductConvWrInventory pdProductConvWrInventory;
	private transient IPDContractPurchaseOrderLine pdContractPurchaseOrderLine;
	/**
	 * Wearer lookups by login, e-mail, ID or admin number, plus password and e-mail changes and
	 * the transparency overview.
	 */
	private transient IPDWearer pdWearer;
	private transient IPDProductListPerCustomer pdProductListPerCustomer;
	private transient IPDContractPurchaseOrder pdContractPurchaseOrder;
	private transient IPDPriceIndexHistory pdPriceIndexHistory;
	private transient IPDPostalCode pdPostalCode;
	/**
	 * Invoice headers: pay-by updates, in-advance invoices to be credited, and direct invoices on
	 * a non-business day.
	 */
	private transient IPDInvoiceHeader pdInvoiceheader;
	private transient IPDPhoneFaxDefinition pdPhoneFaxDefinition;
	private transient IPDPostalCodeDefinition pdPostalCodeDefinition;
	private transient IPDCustomersPerCluster pdCustomersPerCluster;
	private transient IPDInvoiceFrequency pdInvoiceFrequency;
	private transient IPDInvoiceJobSchedule pdInvoiceJobSchedule;
	private transient IPDBusinessUnit pdBusinessUnit;
	private transient IPDFormLayout pdFormLayout;
	private transient IPDLabelLayout pdLabelLayout;
	private transient IPDMISTurnoverSegment pdMISTurnoverSegment;
	private transient IPDStates pdStates;
	private transient IPDQualityGrade pdQualityGrade;
	private transient IPDPredefinedContactNotes pdPredefinedContactNotes;
	private transient IPDCustomerSpecialCharge pdCustomerSpecialCharge;
	private transient IPDWeighingCategoryPerCustomer pdWeighingCategoryPerCustomer;
	private transient IPDProductGroupPerCustomer pdProductGroupPerCustomer;
	/**
	 * Used only by the date-field variant that loads delivery schemes.
	 */
	private transient IPDRouteStop pdRouteStop;
	private transient IPDCustomerInternetOptions pdCustomerInternetOptions;
	private transient IPDImp_ContractPOInvLineType pdImp_ContractPOInvLineType;
	private transient IPDImp_ContractPO pdImp_ContractPO;
	private transient IPDContractCustomer pdContractCustomer;
	/**
	 * Stops: created for a service start date in addCustomer and createStopForCustomer, and
	 * removed in deleteStopsForCustomer.
	 */
	private transient IPDStop pdStop;
	private transient IPDTemporaryDeliveryStop pdTemporaryDeliveryStop;
	private transient IPDCustomerTransportArticle pdCustomerTransportArticle;
	private transient IPDNoBudgetDepartment pdNoBudgetDepartment;
	private transient IPDCustomerInvoiceBudget pdCustomerInvoiceBudget;
	private transient IPDCustomerBudgetDefinition pdCustomerBudgetDefinition;
	private transient IPDCustomerBudgetUnit pdCustomerBudgetUnit;
	private transient IPDWebUserDialog pdWebUserDialog;
	private transient IPDReasonCode pdReasonCode;
	private transient IPDCustomerBudgetDefInvoiceLineType pdCustomerBudgetDefInvoiceLineType;
	private transient IPDProductListPerDistributionPoint pdProductListPerDistributionPoint;
	private transient IPDCostCenterSpecialCharge pdCostCenterSpecialCharge;
	private transient IPDBudget2 pdBudget2;
	private transient IPDCustomerEfficiencycheck pdCustomerEfficiencyCheck;
	private transient IPDTargetUsagePerBudgetUnit pdTargetUsagePerBudgetUnit;
	private transient IPDSysUserProfile pdSysUserProfile;
	private transient IPDPLPCDistribPointNoBudget pdPLPCDistribPointNoBudget;
	private transient IPDMasterAgreement pdMasterAgreement;
	private transient IPDContract pdContract;
	private transient IPDCompliancyTemplateLine pdCompliancyTemplateLine;
	private transient IPDCompliancyTemplate pdCompliancyTemplate;
	private transient IPDContractAttribute pdContractAttribute;
	private transient IPDContractPriceList pdContractPriceList;
	private transient IPDPeriod pdPeriod;
	private transient IPDContractPOCustomer pdContractPOCustomer;
	private transient IPDGeneralPriceList pdGeneralPriceList;
	private transient IPDCustomerRentPrice pdCustomerRentPrice;
	private transient IPDContractBillingComments pdContractBillingComments;
	private transient IPDCustomerPrepCharge pdCustomerPrepCharge;
	private transient IPDContractCompliancy pdContractCompliancy;
	private transient IPDContractProduct pdContractProduct;
	private transient IPDContractDiscountList pdContractDiscountList;
	private transient IPDContractProductMiscellaneous pdContractProductMiscellaneous;
	private transient IPDContractProductBilling pdContractProductBilling;

	public Language getLanguageForCustomer(long custID) throws ServerArchipelException {
		return pdLanguage.getLanguageForCustomer(custID);
	}

	public ArrayList<Day> getAllDaysFullInfo() throws ServerArchipelException {
		return pdDay.getAllDaysFullInfo();
	}

	public String getCommunicationMethodCodeForPrintingOrderForms(long custID) throws ServerArchipelException {
		return pdCommunicationMethod.getCommunicationMethodCodeForPrintingOrderForms(custID);
	}

	/**
	 * The no-argument form passes -1L where the overload below passes a real country ID; how -1L
	 * is interpreted is left to the data layer.
	 */
	public Country getTaxableCountry() throws ServerArchipelException {
		return pdCountry.getTaxableCountry(-1L);
	}

	public Country getTaxableCountry(long countryID) throws ServerArchipelException {
		return pdCountry.getTaxableCountry(countryID);
	}

	@Override
	public boolean isCustomerProcessedByBusinessUnit(long customerID, long businessUnitID) throws ServerArchipelException {
		return pdCustomer.isCustomerProcessedByBusinessUnit(customerID, businessUnitID);
	}

	/**
	 * The processed and invoiced flags choose which relation to the business unit is checked; both
	 * are passed through unchanged.
	 */
	@Override
	public boolean isCustomerProcessedOrInvoicedByBU(long customerID, long businessUnitID, boolean processed, boolean invoiced)
			throws ServerArchipelException {
		return pdCustomer.isCustomerProcessedOrInvoicedByBU(customerID, businessUnitID, processed, invoiced);
	}

	@Override
	public boolean isCustomerProcessedOrInvoicedByBUPerUserGroup(long customerID, long businessUnitID) throws ServerArchipelException {
		return pdCustomer.isCustomerProcessedOrInvoicedByBUPerUserGroup(customerID, businessUnitID);
	}

	/**
	 * Short form that always asks for the full load, including addresses, grades and the default
	 * business unit.
	 */
	@Override
	public PersistentObject getCustomerInfo(long id) throws ServerArchipelException {
		return getCustomerInfo(id, true);
	}

	/**
	 * Builds a Customer around the given ID and fills it in layers. loadInfo gives the base
	 * record. With fullInfo set, it then adds the invoice address, the debtor's invoice contact
	 * person, residential settings (module PWBBASIS), the master account's product restriction,
	 * the grades and the default business unit code. With fullInfo false, only the base record
	 * comes back.
	 */
	@Override
	public PersistentObject getCustomerInfo(long customerID, boolean fullInfo) throws ServerArchipelException {
		Customer result = new Customer();

		// Get customer information
		result.setID(customerID);
		// loadInfo reads by the ID set just above, so the ID must be set before this call.
		pdCustomer.loadInfo(result);

		if (fullInfo) {

			// Get Address
			if (result.getInvoiceAddress() != null) {
				// Only an address object that loadInfo linked is filled; a customer without an
				// invoice address keeps null.
				pdAddress.loadInfo(result.getInvoiceAddress());
			}

			// Get Invoice Contact Person
			result.getDebtor().setCustomerBillingInfo(new CustomerBillingInfo(result.getDebtor().getID()));
			// A new CustomerBillingInfo keyed on the debtor ID replaces whatever the debtor
			// carried, so afterwards it holds only the invoice contact person. getDebtor() must
			// not be null here.
			result.getDebtor().getCustomerBillingInfo().setContactPerson(pdContactPerson.getInvoiceContactPerson(result.getDebtor().getID()));
			// Determine whether DP is linked to PWB or not to avoid loading
			// residential grades & specs if integration with Powerbase is off:
			boolean loadResidentialGradesPowerBase = AppServer.getInstance().hasModule("PWBBASIS");
			if (loadResidentialGradesPowerBase) {
				pdCustomer.loadCustomerResidentialSettings(result);
			}
			// Determine whether products restrictions are active on the master account or not:

			if (!result.isOwnMasterAccount()) {
				// The restriction flag comes from the master account's own record; a customer that
				// is its own master account skips this lookup. getMasterAccount() must not be null
				// in this branch.
				result.getMasterAccount().setRestrictOnMAProducts(pdCustomer.isRestrictOnMAProducts(result.getMasterAccount().getID()));
			}

			// Load customers grades:
			pdCustomer.loadCustomerGrades(result);

			// Load default business unit code
			result.setDefaultBU(pdBusinessUnit.getBusinessUnitCodeAndDesc(result.getDefaultBU().getID()));

		}
		return result;
	}

    /**
     * Creates a customer and its dependent records in one committed unit, in this order: the
     * retried customer insert, ERP status, cover page, default delivery point, cost center,
     * department, distribution point and standard delivery, price lists, delivery schemes, contact
     * persons, contracts, appendixes, survey types, remarks, special charges, EDI info and a
     * service-start stop. Returns the new ID, or 0 when no insert attempt succeeded; in that case
     * nothing after the insert loop runs.
     */
    @AbsTransactional(doCommit = true)
    public long addCustomer(CallbackObject pl, Customer customer, ArrayList deliveryPoints, ArrayList contactPersons, ArrayList contracts,
                        ArrayList invoiceAppendixes, CustomerCoverPageInfo coverPage, ArrayList surveyTypes, ArrayList clientDelNoteRemarks, CustomerEDIInfo customerEdiInfo,
                        long lServiceStartDate, ArrayList specialCharges)
            throws ServerArchipelException {
        // The service start date arrives as a long and is turned into java.sql.Date; it is used
        // only at the end, for the stop.
        Date serviceStartDate = ABSUtil.fromLongToDate(lServiceStartDate);
        long id = 0;
        boolean hasCRM = false;
        try {
            // A failure reading the module goes to the handler, and hasCRM stays false when the
            // handler returns.
            hasCRM = AppServer.getInstance().hasModule("CRMINTERFACE");
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        }

        boolean hasErpIntegration = false;
        try {
            // Same pattern for ERPINTEGRATION. The flag decides below whether defaults are created
            // and whether the ERP transfer status is updated.
            hasErpIntegration = AppServer.getInstance().hasModule("ERPINTEGRATION");
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        }

        // Defaults may be added unless the customer came in through ERP: always without
        // ERPINTEGRATION, and with it only when transferId <= 0. Example: ERPINTEGRATION on and
        // transferId 17 gives false, so no default delivery point, cost center, department,
        // distribution point or standard delivery is created.
        boolean allowAddDefaultDepartmentForNewCustomer = !hasErpIntegration || (hasErpIntegration && customer.getTransferId() <= 0);
        // saveNr counts the failed insert attempts; saveTrue marks the first success.
        int saveNr = 0;
        boolean saveTrue = false;
        // One insert attempt by default; 10 only when CRMINTERFACE is on and defaults are allowed.
        // Example: CRM on with transferId 0 gives up to 10 attempts, each one after the first with
        // a freshly chosen number.
        int maxSaveNr = 1;

        if (hasCRM && allowAddDefaultDepartmentForNewCustomer) {
            maxSaveNr = 10;
        }

        ContactPerson saveCP = null;
        // The billing contact person is held aside in saveCP and cleared before the insert. After
        // the contact persons are stored, further down, it is reloaded, flagged as invoice contact
        // person and saved.
        if (customer.getCustomerBillingInfo() != null && customer.getCustomerBillingInfo().getContactPerson() != null) {
            saveCP = customer.getCustomerBillingInfo().getContactPerson();
            customer.getCustomerBillingInfo().setContactPerson(null);
        }

        // With the BUDGETPROTECTION module and a protection object, garment insurance is set
        // before the insert. A protection flagged 'D' gives the fixed value 11111; anything else
        // gives the value computed by BudgetProtectionHelper.
        if (hasBudgetProtection() && customer.getCustomerBudgetProtection() != null) {
            CustomerBudgetProtection customerBGProtection = customer.getCustomerBudgetProtection();
            if (customerBGProtection.getDbFlag() == 'D') {
                customer.setGarmentInsurance(11111);
            } else {
                customer.setGarmentInsurance(Main.getBean(BudgetProtectionHelper.class).calculateCustomerGarmentInsuranceForBudgetProtection(customerBGProtection));
            }
        }

        // on a duplicate customer number, retry with the first free number (up to maxSaveNr attempts)
        while (saveNr < maxSaveNr && !saveTrue) {
            try {
                // create returns the new ID, and saveTrue ends the loop after the first success.
                id = pdCustomer.create(customer);
                saveTrue = true;
            } catch (UniqueConstrainedException ex) {
                // Each UniqueConstrainedException uses up one attempt.
                saveNr++;
                // The failed attempt is rolled back before another number is tried, so the next
                // create does not build on its work.
                Transaction.rollback();
                // While attempts remain, the customer takes the first free CRM number. A debtor
                // that held the old customer number follows, so the two stay equal. Example:
                // number 500 clashes and the debtor is also 500, so both move to the free number;
                // a debtor numbered 300 is left alone.
                if (saveNr != maxSaveNr) {
                    long prevNumber = customer.getNumber();
                    customer.setNumber(pdCustomer.getFirstFreeCustomerNumberCRM());
                    if (customer.getDebtor() != null && customer.getDebtor().getNumber() == prevNumber) {
                        customer.getDebtor().setNumber(customer.getNumber());
                    }

                } else {
                    // The last failing attempt goes to the handler instead of choosing another
                    // number.
                    ExceptionHandlerServer.handle(ex);
                }
            }
        }

        // Without a successful insert the method returns 0 here, and nothing else is written.
        if (!saveTrue) {
            return id;
        }
        // The ID is put on the customer so that later steps reading customer.getID() (cost center
        // address, transport article, price lists, contact persons, special price list) refer to
        // the new row.
        customer.setID(id);
        // A customer that came from ERP gets its transfer record updated with code 3;
        // addCostCenter, addDeliveryPoint and addDepartment use 2, 4 and 5.
        if (hasErpIntegration && customer.getTransferId() > 0) {
            ErpUtils erpUtils = Main.getBean(ErpUtils.class);
            erpUtils.updateSuccessfullyTransferredObject(customer.getTransferId(), 3);
        }
        // Cover page info is optional; when given, it is keyed by the new customer ID.
        if (coverPage != null) {
            coverPage.setCustomerID(id);
            pdCustomerCoverPageInfo.create(coverPage);
        }

        // When defaults are allowed and no delivery point was given, one with code "1" and
        // description "-" is created at the visit address. It is appended to the list, which is
        // created if needed, so that storeAll and the distribution point below can use it.
        if (allowAddDefaultDepartmentForNewCustomer && (deliveryPoints == null || deliveryPoints.size() == 0)) {
            DeliveryPoint deliveryp = new DeliveryPoint();
            deliveryp.setCode("1");
            deliveryp.setDescription("-");
            deliveryp.setCustomer(customer);
            deliveryp.setDeliveryAddress(customer.getVisitAddress());
            pdDeliveryPoint.create(deliveryp);
            if (deliveryPoints == null) {
                deliveryPoints = new ArrayList();
            }

            deliveryPoints.add(deliveryp);

        }
        // All delivery points are stored under the new ID; with defaults disallowed, the list may
        // still be null or empty here.
        pdDeliveryPoint.storeAll(id, deliveryPoints);
        ArrayList days = new ArrayList();
        // The department is delivered on the customer's linen and garment delivery days; they are
        // copied into a list of its own, so that the customer's lists stay as they are.
        if (customer.getLinenDeliveryDays() != null) {
            // Linen days come first, then garment days; a day present in both lists appears twice.
            days.addAll(customer.getLinenDeliveryDays());
        }
        if (customer.getGarmentDeliveryDays() != null) {
            days.addAll(customer.getGarmentDeliveryDays());
        }

        // Default chain for a new customer: cost center "1", department 1, distribution point 1
        // and one standard delivery, each linked to the one before it.
        if (allowAddDefaultDepartmentForNewCustomer) {
            CostCenter cc = new CostCenter();
            cc.setCode("1");
            cc.setDescription("-");
            cc.setCustomer(customer);
            // With splitInvoices 2 the cost center gets an invoice address, taken in this order:
            // the customer's stored billing address when the customer has an invoice address; else
            // the address on its billing info; else the stored billing address of its debtor when
            // it is not its own debtor. The chosen address is then loaded in full.
            if (customer.getSplitInvoices() == 2) {
                if (customer.getInvoiceAddress() != null) {
                    cc.setInvoiceAddress(pdCustomerBillingInfo.getInvoiceAddress(Transaction.getConnection(), customer.getID()));
                } else if (customer.getCustomerBillingInfo() != null) {
                    cc.setInvoiceAddress(customer.getCustomerBillingInfo().getInvoiceAddress());
                } else if (!customer.isOwnDebtor()) {
                    cc.setInvoiceAddress(pdCustomerBillingInfo.getInvoiceAddress(Transaction.getConnection(), customer.getDebtor().getID()));
                }
                pdAddress.loadInfo(cc.getInvoiceAddress());
            }

            // The cost center is created before the department so that the department can point to
            // it.
            pdCostCenter.create(cc);
            // With splitInvoices 4, cost centers without a group are linked to one after creation,
            // and that includes the one just made.
            if (customer.getSplitInvoices() == 4) {
                pdCostCenter.connectUnlinkedCostCentersToCostCenterGroup(customer.getID());
            }
            Department dep = new Department();
            dep.setCustomer(customer);
            dep.setNumber(1L);
            dep.setDescription("-");
            dep.setCostCenter(cc);
            // The standard pack amount follows the customer's bundle setting, and occupancy starts
            // at 100.
            dep.setStandardPackAmount(customer.isUsesBundles());
            dep.setOccupancy((short) 100);
            dep.setActive(true);
            dep.setDelNoteToEmail(false);
            dep.setDistributionPoints(null);
            // The department gets the combined linen and garment day list gathered above.
            dep.setAllDeliveryDays(days);
            dep.setBulkDeliveries(false);
            pdDepartment.create(dep);

            // Distribution point 1 of department 1, sharing the department's cost center.
            DistributionPoint dp = new DistributionPoint();
            dp.setDepartment(dep);
            dp.setDistributionPointNumber(1L);
            dp.setDescription("-");
            dp.setActive(true);
            // Both remark end dates are set to the latest date ABSUtil provides.
            dp.setPackRemarkEndDate(ABSUtil.getABSMaxDate());
            dp.setDeliverRemarkEndDate(ABSUtil.getABSMaxDate());
            // In this block the list always has a first entry: either the default one appended
            // above or the first one the caller passed.
            dp.setDeliveryPoint((DeliveryPoint) deliveryPoints.get(0));
            dp.setCostCenter(dep.getCostCenter());

            // The customer's budget protection is copied to the distribution point. Material
            // maintenance is on whenever its percentage is above 0, e.g. 0.5 gives true and 0
            // gives false.
            if (hasBudgetProtection() && customer.getCustomerBudgetProtection() != null) {
                CustomerBudgetProtection customerBGProtecton = customer.getCustomerBudgetProtection();
                DistribPointBgProtection dbgp = new DistribPointBgProtection();
                dbgp.setMaterialMaintenance(customerBGProtecton.getMaterialMaintenacePercentage() > 0);
                dbgp.setGarmentSetup(customerBGProtecton.isGarmentSetup());
                dbgp.setGarmentMaintenance(customerBGProtecton.isGarmentMaintenance());
                dbgp.setGarmentLoss(customerBGProtecton.isGarmentLoss());
                dbgp.setGarmentRepair(customerBGProtecton.isGarmentRepair());
                dp.setDistributionPointBgProtection(dbgp);
            }

            pdDistributionPoint.create(dp);

            StandardDelivery sd = new StandardDelivery();
            sd.setDistributionPoint(dp);
            // The standard delivery is created without a plant department.
            sd.setPlantDepartment(null);

            // The table default for TRANSPORTARTICLE in the session locale gives an ID, and the
            // customer's default transport article is looked up against it.
            TransportArticle defaultTransportArticle = pdCustomerTransportArticle.getDefaultCustomerTransportArticle(
                    customer.getID(), new TransportArticle(helperService.getDefaultForTable("TRANSPORTARTICLE", getSession().getLocale())).getID());

            sd.setTransportArticle(defaultTransportArticle);

            // Sequence number 1 and one transport article; the sterile, clean-return and zero-line
            // options start off.
            sd.setSequenceNumber((byte) 1);
            sd.setDeliverSterile(false);
            sd.setCleanReturn(false);
            sd.setGeneratingZeroLines(false);
            sd.setNumberOfTransportArticles((byte) 1);
            // Shortage and over-delivery correction follow the customer's own settings.
            sd.setCorrectShortages(customer.isCorrectShortages());
            sd.setCorrectOverDeliveries(customer.isCorrectOverDeliveries());
            // Linen reduction comes from the customer's reduce factor: 0 or less is kept, 4 or 6
            // give 2, and any other positive factor gives 1. Example: factor 6 gives 2, factor 3
            // gives 1, factor 0 stays 0. addDistributionPoint and addDepartment use the same
            // mapping.
            int linenReduction = customer.getLinenReduceFactor();
            if (linenReduction > 0) {
                linenReduction = (customer.getLinenReduceFactor() == 4
                        || customer.getLinenReduceFactor() == 6) ?
                        2 : 1;
            }
            sd.setLinenReduction(linenReduction);

            pdStandardDelivery.create(sd);
        }

        // The setting defaults to false when it cannot be read; the error is only logged.
        boolean settingAllowCustomerSpecificPrice = false;
        try {
            settingAllowCustomerSpecificPrice = AppServer.getBooleanSettingValue("ALLOWCUSTSPECIFICPRICE");
        } catch (Exception e) {
            ExceptionHandlerServer.handleWithLogOnly(e, "Error getting SS BILLINGTAB");
        }

        // With useMasterAccount 3 and a master account that passes its price lists on, every
        // PriceListPerCustomer of the master account is re-pointed at the new customer and created
        // as a copy. getMasterAccount() must not be null when useMasterAccount is 3.
        if (customer.getUseMasterAccount() == 3 && pdCustomer.isMasterAccountInheritPriceList(customer.getMasterAccount().getID())) {
            SelectionCriteria sc = new SelectionCriteria();
            sc.addCondition("customer_id", SelectionCriteria.EQUAL, Long.valueOf(customer.getMasterAccount().getID()), SelectionCriteria.AND);
            // The selection matches the master account's customer_id only.
            ArrayList pricelists = pdPriceListPerCustomer.getCollection(sc);
            if (pricelists != null) {
                for (Iterator it = pricelists.iterator(); it.hasNext(); ) {
                    PriceListPerCustomer plpc = (PriceListPerCustomer) it.next();
                    // Only the customer changes; the other fields of each master record, including
                    // its dates, are kept.
                    plpc.setCustomer(customer);
                    pdPriceListPerCustomer.create(plpc);
                }
            }
        } else {

            //create corresponding PriceListPerCustomer record to predefined PriceListPerMarketSegment record
            ArrayList allPriceListsPerMarketSegment = pdPriceListPerMarketSegment.loadAll(customer.getMarketSegment().getID());
            // Otherwise the customer's price lists are built from its market segment's lists; the
            // market segment must not be null, and a null result creates no price lists.
            if (allPriceListsPerMarketSegment != null) {
                // existsSpecialCharges needs all three: special charges given, no master account,
                // and ALLOWCUSTSPECIFICPRICE on.
                boolean existsSpecialCharges = false;
                if (specialCharges != null && specialCharges.size() > 0 && customer.getMasterAccount() == null && settingAllowCustomerSpecificPrice) {
                    existsSpecialCharges = true;
                }

                for (Iterator it = allPriceListsPerMarketSegment.iterator(); it.hasNext(); ) {
                    PriceListPerMarketSegment plpms = (PriceListPerMarketSegment) it.next();

                    // Only lists in the customer's currency are copied. Example: segment lists EUR
                    // type 1, EUR type 10 and USD type 1; a EUR customer with special charges gets
                    // only EUR type 1, and without special charges gets both EUR lists.
                    if (plpms.getCurrency().equals(customer.getCurrency())) {
                        //with customer-specific special charges, price type 10 is skipped
                        if (!existsSpecialCharges || (plpms.getPriceType() != 10)) {
                            PriceListPerCustomer plpc = new PriceListPerCustomer();
                            plpc.setCustomer(customer);
                            plpc.setPriceType(plpms.getPriceType());
                            plpc.setGeneralPriceList(plpms.getGeneralPriceList());
                            // Each copy takes the customer's active and inactive dates, while
                            // type, general price list and priority come from the segment list.
                            plpc.setDateActive(customer.getDateActive());
                            plpc.setDateInactive(customer.getDateInactive());
                            plpc.setPriority(plpms.getPriority());
                            pdPriceListPerCustomer.create(plpc);
                        }
                    }
                }
            }
        }

        // Each weekly delivery scheme is expanded into one CustomerDeliveryScheme per day.
        if (customer.getAllDeliverySchemes() != null) {
            for (Iterator it = customer.getAllDeliverySchemes().iterator(); it.hasNext(); ) {
                CustomerDeliverySchemePerWeek cdsw = (CustomerDeliverySchemePerWeek) it.next();
                // The weekly scheme's ID goes on every per-day record, together with the new
                // customer ID.
                long ds_id = cdsw.getID();

                ArrayList days_d = cdsw.getAllDays();
                ArrayList deliverySchemes = new ArrayList();
                if (days_d != null) {
                    for (Iterator it2 = days_d.iterator(); it2.hasNext(); ) {
                        Day day = (Day) it2.next();
                        CustomerDeliveryScheme cds = new CustomerDeliveryScheme(ds_id);
                        cds.setCustomerID(id);
                        cds.setDay(day);
                        // A route stop is given to a day only when its route drives on that day
                        // and the stop is not flagged 'D'; each stop taken is flagged 'I' before
                        // storing. Example: stops on Monday, Wednesday, and a Monday stop flagged
                        // 'D' give Monday one stop and Wednesday one.
                        if (cdsw.getAllRoutes() != null) {
                            Iterator it3 = cdsw.getAllRoutes().iterator();
                            ArrayList routes = new ArrayList();
                            while (it3.hasNext()) {
                                RouteStop rs = (RouteStop) it3.next();
                                if (rs.getRoute().getDrivingDay().getID() == day.getID() && rs.getDbFlag() != 'D') {
                                    rs.setDbFlag('I');
                                    routes.add(rs);
                                }
                            }
                            cds.setAllRoutes(routes);
                        }
                        deliverySchemes.add(cds);
                    }
                }
                // The flag true and the customer's active date go with each scheme;
                // storeCustomerDeliverySchemes further down passes false instead.
                pdCustomerDeliveryScheme.storeCustomerDeliverySchemes(id, ds_id, deliverySchemes, true, customer.getDateActive());
            }
        }

        // Contact persons are stored only now, after the customer row exists.
        pdContactPerson.storeAll(id, contactPersons);
        // saveCP is reloaded by its ID, so it must already exist in the database. An error in that
        // load or store goes to the handler, and the loop below still runs.
        if (saveCP != null) {
            try {
                pdContactPerson.loadInfo(saveCP);
                saveCP.setInvoiceContactPerson(true);
                pdContactPerson.store(saveCP);
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
            // Every other contact person of the customer still flagged as invoice contact is
            // switched off, so saveCP remains the only one.
            ArrayList data = pdContactPerson.getInfoCollection(customer.getID(), -1L);
            if (data != null) {
                for (Iterator it = data.iterator(); it.hasNext(); ) {
                    ContactPerson contactP = (ContactPerson) it.next();
                    if (contactP.isInvoiceContactPerson() && contactP.getID() != saveCP.getID()) {
                        contactP.setCustomer(new Customer(customer.getID()));
                        contactP.setInvoiceContactPerson(false);
                        pdContactPerson.store(contactP);
                    }
                }
            }
        }

        // Contracts go to pdContractsPerCustomer unless MASTERACCOUNTMANAGEMENT is on and
        // contractUsage is not 0; in that case pdContractCustomer stores them.
        boolean useMasterAccountMan = false;
        try {
            useMasterAccountMan = AppServer.getInstance().hasModule("MASTERACCOUNTMANAGEMENT");
        } catch (Exception e) {
            ExceptionHandlerServer.handleWithLogOnly(e, "Error");
        }
        if (!useMasterAccountMan) {
            pdContractsPerCustomer.storeAll(id, contracts);
        } else {
            //addition of Contracts
            if (customer.getContractUsage() == 0) {
                pdContractsPerCustomer.storeAll(id, contracts);
            } else {
                pdContractCustomer.storeAll(id, contracts);
            }
        }
        // Appendixes, survey types and delivery-note remarks are stored as given, under the new
        // ID.
        pdCustomerInvoiceAppendix.storeCustomerInvoiceAppendix(id, invoiceAppendixes);
        pdCustomerSurveyType.storeAll(id, surveyTypes);
        pdCustomerClientDelNoteRemark.storeAll(id, clientDelNoteRemarks);

        // Special charges are stored first. The special price list follows only when charges are
        // present, useMasterAccount is not 3, there is no master account and
        // ALLOWCUSTSPECIFICPRICE is on.
        pdCustomerSpecialCharge.storeCustomerSpecialCharge(id, specialCharges);
        if (specialCharges != null && specialCharges.size() > 0 && customer.getUseMasterAccount() != 3 &&
                customer.getMasterAccount() == null && settingAllowCustomerSpecificPrice) {

            pdCustomer.addCustomerSpecialPriceList(customer.getID());

        }

        // A COG price list is created only when customer.addCogPrice() is true.
        if (customer.addCogPrice()) {
            pdCustomer.createCogPriceListPerCustomer(customer.getID());
        }

        customer.setID(id);

        // EDI info is optional and, like the cover page, keyed by the new ID.
        if (customerEdiInfo != null) {
            customerEdiInfo.setCustomerID(id);
            pdCustomerEDIInfo.create(customerEdiInfo);
        }

        //if there is a Service Start Date, then add entry for this in stops
        if (serviceStartDate != null && pl != null) {
            // The stop also needs a callback object; without one, no stop is created even when a
            // start date is given.
            pdStop.createStopForCustomer(pl, id, serviceStartDate, customer.getNumber());
        }
        return id;
    }

    /**
     * True when the BUDGETPROTECTION module is present. On an error the handler runs, and false is
     * returned if the handler does not throw. The module is asked again on every call; addCustomer
     * calls this up to twice.
     */
    public boolean hasBudgetProtection() throws ServerArchipelException {
        boolean hasBudgetProtection = false;
        try {
            hasBudgetProtection = AppServer.getInstance().hasModule("BUDGETPROTECTION");
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        }
        return hasBudgetProtection;
    }

    /**
     * Runs the update in two steps through self(this), so each step runs under its own annotation.
     * updateCustomerInformation stores the customer data with its own commit, and then
     * createCorrectionInvoiceAfterUpdatingCustomer handles a cut-off change with a commit of its
     * own.
     */
    @AbsTransactional(propagation = AbsPropagation.SUPPORTS)
    public void updateCustomer(Customer customer, boolean updateInvFrequencyForCustomerActivities,
                               boolean deleteGDTransactions, boolean updateArTransactions, boolean paymentTermChanged,
                               String calledFromDialog, boolean contactPersonChanged, boolean updatePLPDforPlannedData) throws ServerArchipelException {
        ((CustomerMgr)self(this)).updateCustomerInformation(customer,
                updateInvFrequencyForCustomerActivities, deleteGDTransactions, updateArTransactions, paymentTermChanged,
                contactPersonChanged, updatePLPDforPlannedData);

        ((CustomerMgr)self(this)).createCorrectionInvoiceAfterUpdatingCustomer(customer, calledFromDialog);
    }

    /**
     * @see ICustomerMgr
     */
    @AbsTransactional(doCommit = true)
    public void updateCustomerInformation(Customer customer, boolean updateInvFrequencyForCustomerActivities,
                                          boolean deleteGDTransactions, boolean updateArTransactions,
                                          boolean paymentTermChanged, boolean contactPersonChanged, boolean updatePLPDforPlannedData) throws ServerArchipelException {

        // Budget protection carries the customer ID before the helper's pre-store actions run, and
        // those run before the customer row is stored.
        if(hasBudgetProtection() && customer.getCustomerBudgetProtection()!=null) {
            customer.getCustomerBudgetProtection().setID(customer.getID());
            Main.getBean(BudgetProtectionHelper.class).actionsBeforeStoreCustomer(customer);
        }

        // The customer row is stored before any of the dependent updates below.
        pdCustomer.store(customer);
        
        if (deleteGDTransactions) {
        	//Delete the garment transactions and the garment dispensers of the customer
            pdGDTransaction.deleteAllGDTransactions(customer.getID());
            try {
                 pdCustomerGarmentDispenser.remove(customer.getID());
            } catch (NoDataFoundException e) {
                //A garment customer may have no dispensers, continue without problem
            }
        }
        
                        
         // Lost business is recorded through the contract service, with every value taken from the
         // LostBusiness object, including its own callback object.
         if (customer.getLostBusiness()!=null) {
        	 LostBusiness lb = customer.getLostBusiness();
             contractService.recordLostBusiness(lb.getCallbackObject(), customer, lb.getLostCompleteCustomer(), lb.getActivity(), lb.getLinactiveDate(), lb.getLostReason(),
                     lb.getCompetitor(), lb.getMarkAllWearersAsInactive(), lb.getLflagStartDate());	 
 	}
         
        // 1 = linen, 2 = garment delivery days
        if(customer.isAddedNewLinenDeliveryDay()){
			// Each flag triggers a copy of the customer's delivery days of that type into its
			// product list entries; days that were not newly added trigger nothing.
			pdProductListPerCustomer.copyProductDeliveryDaysFromCustomer(customer.getID(), 1);
        }
        if(customer.isAddedNewGarmentDeliveryDay()){
        	pdProductListPerCustomer.copyProductDeliveryDaysFromCustomer(customer.getID(), 2);//This method should be called only if new garment delivery days are added
        }
        
		//The invoice frequency of customer activities must be updated if the invoice frequency of the customer has changed. 
        if(updateInvFrequencyForCustomerActivities) {
            customerService.updateInvoiceFrequencyInCustomerActivities(customer);
        }

        // The pay-by ID is -1 when there is no billing info or no pay-by customer; otherwise it is
        // the pay-by customer's ID. Example: billing info with pay-by 42 gives 42, and no billing
        // info gives -1.
        if(updateArTransactions) {
            long payByCustomer = customer.getCustomerBillingInfo() == null ? -1 : customer.getCustomerBillingInfo().getPayByCustomer()==null ? -1 : customer.getCustomerBillingInfo().getPayByCustomer().getID();
            pdInvoiceheader.updateInvoicesForPayByCustomer(customer.getID(), payByCustomer);
        }

        // Needs a stored customer (ID not -1) and a payment term with a real ID.
        // getCustomerBillingInfo() and its payment terms must not be null when paymentTermChanged
        // is true.
        if(paymentTermChanged && customer.getID() != -1 && customer.getCustomerBillingInfo().getPaymentTerms().getID() != -1) {
            pdCustomerBillingInfo.updatePaymentTermForTheCustomerPaidBy(customer.getID(),customer.getCustomerBillingInfo().getPaymentTerms().getID());            
        }
        // The invoice contact person ID is -1 when the billing info or its contact person is
        // missing.
        if(contactPersonChanged)
        	pdContactPerson.updateInvoiceContactPerson(customer.getCustomerBillingInfo() != null && customer.getCustomerBillingInfo().getContactPerson() != null ? customer.getCustomerBillingInfo().getContactPerson().getID() : -1,customer.getID()); 
        
        //Refresh the planned data of the standard deliveries and distribution point product lists
        if(updatePLPDforPlannedData) {
            // Standard deliveries are refreshed first, then the product lists per distribution
            // point, both by customer ID.
            pdStandardDelivery.updateSDForPlannedData(customer.getID());
            pdProductListPerDistributionPoint.updatePLPDForPlannedDataByCustomer(customer.getID());
        }

    }

    /**
     * @see ICustomerMgr
     */
    @AbsTransactional(doCommit = true)
    public void createCorrectionInvoiceAfterUpdatingCustomer(Customer customer,String calledFromDialog) throws WarningException {
		
		// exit if customer's cut-off date has not changed
		if (customer.getNewCutOffDate() == null) 
		    return;

		// Chooses how invoices are corrected after a cut-off change. Without invoice per activity,
		// a periodical correction runs; with it, earlier in-advance invoices are credited.
		// REDESIGN_EU picks the DTO-based methods in this class, and any other value picks the
		// older InvoiceGenerator methods.
		try {
			// A missing property counts as YES; any value other than YES, ignoring case, selects
			// the older path.
			String propertyRedesign = ServerMgr.getRefreshedPropertiesFile().getProperty("REDESIGN_EU", "YES");
					try{		   
						if (!customerService.hasInvoicePerActivity()) { //If (HTS + 1:1)-- otherwise (HTS + 1:Many-1:Many) 
									
								if ("YES".equalsIgnoreCase(propertyRedesign)) {
									createCorrectionInvoice_New(customer,calledFromDialog);
								} else {
									Main.getBean(InvoiceGenerator.class).createCorrectionInvoice( customer,calledFromDialog, true);
								}
							}else {
								if ("YES".equalsIgnoreCase(propertyRedesign)) {
									createCreditCorrectionInvoicesHTS_New(customer,calledFromDialog);
								} else {
									Main.getBean(InvoiceGenerator.class).createCreditCorrectionInvoicesHTS( customer,calledFromDialog);
								}
							}
					}catch(ProcessCancelledException t){
						//Correction invoice creation was cancelled, nothing to do
						
					} catch( IOException ex ) {
						// An IOException from the invoice creation goes to the handler inside;
						// only what leaves the inner block reaches the outer catch.
						ExceptionHandlerServer.handle( ex );
					}

		} catch( ServerArchipelException | IOException ex ) {
			// Any remaining ServerArchipelException or IOException becomes a WarningException with
			// msgCorrInvNotCreated as both arguments, so callers see one warning whatever failed.
			throw new WarningException(getResourceBundle().getString("msgCorrInvNotCreated"), getResourceBundle().getString("msgCorrInvNotCreated")); 
		}
    }
                
    /**
     * Builds the parameters for a periodical correction run limited to this one customer and hands
     * them to generatePeriodicalInvoice. The run uses the customer's new cut-off date and invoice
     * frequency and the session's current business unit.
     */
    public void createCorrectionInvoice_New(Customer customer, String calledFromDialog) throws ServerArchipelException {

		InvoiceParametersForPeriodicalInvoiceDTO dto = new InvoiceParametersForPeriodicalInvoiceDTO();
		// The correction flag and the in-advance-to-in-arrear direction are both set; every
		// from/to date and the cluster stay null.
		dto.setCalledFromCreateCorrectionInvoice(true);
		dto.setFromInAdvanceToInArrear(true);
		dto.setCutOffDate(customer.getNewCutOffDate());
		// The invoice date is today, taken from the current system time.
		dto.setInvoiceDate(new Date(System.currentTimeMillis()));
		dto.setFromDate(null);
		dto.setToDate(null);
		dto.setCluster(null);
		dto.setInvoiceFrequency(customer.getInvoiceFrequency());
		dto.setFromDateInAdvance(null);
		dto.setToDateInAdvance(null);
		dto.setOnlySales(false);
		// PWB customers and clients are included with PWB selection 2 and all clients, while both
		// client number bounds stay 0.
		dto.setPwbCustomers(true);
		dto.setPwbSelection(2);
		dto.setPwbClients(true);
		dto.setMinClientNo(0);
		dto.setMaxClientNo(0);
		// Equal min and max numbers restrict the run to one customer, e.g. number 1234 gives the
		// range 1234 to 1234.
		dto.setMinCustomerNo(customer.getNumber());	
		dto.setMaxCustomerNo(customer.getNumber());	
		dto.setAllClients(true);
		// The invoicing business unit is the session's current one, not the customer's default.
		dto.setInvoiceBU(getSession().getCurrentBusinessUnit());
		// The processing file name is fixed; createCreditCorrectionInvoicesHTS_New uses the same
		// one.
		dto.setProcessingFileName("GenerateTestInvoices");
		generatePeriodicalInvoice(dto);
	}
    
    /**
     * Always returns null, whatever doGenerate produced, so callers cannot get the generated
     * invoices from here.
     */
    public ArrayList generatePeriodicalInvoice(InvoiceParametersForPeriodicalInvoiceDTO dto) throws ServerArchipelException {
		InvoiceGeneratorPeriodical invoiceGenerator = Main.getBean(InvoiceGeneratorPeriodical.class);
		invoiceGenerator.doGenerate(null, dto);//call invoice creation without a process dialog
		return null;
    }

    /**
     * Credits earlier in-advance invoices for the customer. They are read from the invoice headers
     * and passed, with the dialog code and the fixed processing file name, to the
     * arrear-to-advance generator.
     */
    public void createCreditCorrectionInvoicesHTS_New(Customer customer, String calledFromDialog) throws ServerArchipelException {
		InvoiceGeneratorFromInArrearToInAdvance invoiceGeneratorArrearAdvance = Main.getBean(InvoiceGeneratorFromInArrearToInAdvance.class);
		
		InvoiceParametersForGlobalUseDTO invoiceParametersForGlobalUseDTO = new InvoiceParametersForGlobalUseDTO();
		// The list is passed on as returned; no null or empty check happens here.
		ArrayList<InvoiceHeader> invoicesInAdvToBeCredited = pdInvoiceheader.getPrevInvoicesInAdvToBeCredited(customer.getID());
		
		invoiceParametersForGlobalUseDTO.setDialogcode(calledFromDialog);
		invoiceParametersForGlobalUseDTO.setProcessingFileName("GenerateTestInvoices");
		invoiceGeneratorArrearAdvance.doGenerate(invoicesInAdvToBeCredited, invoiceParametersForGlobalUseDTO);
    }

    /**
     * @see ICustomerMgr
     */
    @AbsTransactional(doCommit = true)
    public void deleteCustomer(long id) throws ServerArchipelException {
        // The type of outstanding work order blocks the deletion
        switch (pdCustomer.getOutstandingWOTypePerCustomer(id)) {
            // Outstanding work order types 1, 2 and 3 each abort with their own message before
            // anything is removed. Any other value falls through to default and removes the
            // customer.
            case 1:
                throw new ServerArchipelException(getResourceBundle().getString("msgDeleteCustomerSN"));
            case 2:
                throw new ServerArchipelException(getResourceBundle().getString("msgDeleteCustomerSDO"));
            case 3:
                throw new ServerArchipelException(getResourceBundle().getString("msgDeleteCustomerMO"));
            default:
                pdCustomer.remove(id);
        }
    }

    /**
     * Errors are logged and null is returned, so callers must handle null as well as an empty
     * list.
     */
    public List<DTOCustomerContractCompliancy> getAllCustomersForContract(long contractID) throws ServerArchipelException {
        try {
            return pdContractCustomer.getCustomerContractCompliancyList(contractID);
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "Error");
            return null;
        }        
    }    

    //DataSet retrieval
    public ArrayList getAllWCustomers(SelectionCriteria sc, boolean haveSoilWCateg, boolean haveCleanWCateg) throws ServerArchipelException {
        // Weighing-category search with no callback object; the two switches before the weighing
        // flags are both false.
        return pdCustomer.getCollectionForSearchField(null, sc, false, false, haveSoilWCateg, haveCleanWCateg);
    }

   /**
    * Gathers more than forty module flags and settings, most of them read in their own try so that
    * one failing lookup only leaves its default. It builds a CustomerDetailsTableRowHelper from
    * them and runs the customer details query. Two marker conditions in the criteria switch the
    * helper into dashboard or limited-access mode.
    */
   public ArrayList getCustomerDetailsDataContainer(SelectionCriteria sc) throws ServerArchipelException {
      // BILLINGTAB defaults to 0 when it cannot be read.
      int ssBILLINGTAB=0;
      try {
         ssBILLINGTAB=AppServer.getIntSettingValue("BILLINGTAB");
      }catch(Exception e){
         ExceptionHandlerServer.handleWithLogOnly(e,"Error getting SS BILLINGTAB");
      }
      boolean hasKNT=false;
      try {
         hasKNT= AppServer.getInstance().hasModule("KNT");
      }catch(Exception ex) {
         ExceptionHandlerServer.handleWithLogOnly(ex,"Error");
      }
      boolean hasEDIFaktLGR=false;
      try {
         hasEDIFaktLGR= AppServer.getInstance().hasModule("EDIFAKTLGR");
      }catch(Exception e) {
         ExceptionHandlerServer.handleWithLogOnly(e,"Error");
      }
      boolean hasMISInterface=false;
      try {
         hasMISInterface= AppServer.getInstance().hasModule("MISINTERFACE");
      }catch(Exception e) {
         ExceptionHandlerServer.handleWithLogOnly(e,"Error");
      }
      boolean hasROUTEASSISTANT=false;
      try {
         // True when either route assistant module is present.
         hasROUTEASSISTANT = AppServer.getInstance().hasOneOfModules("ROUTEASSISTANT","ROUTEASSISTANTANDROID");
      }catch(Exception e) {
         ExceptionHandlerServer.handleWithLogOnly(e,"Error");
      }
      boolean hasROUTEASSISTANTEU=false;
      try {
         hasROUTEASSISTANTEU= AppServer.getInstance().hasModule("ROUTEASSISTANTEU");
      }catch(Exception e) {
         ExceptionHandlerServer.handleWithLogOnly(e,e.getMessage());
      }
      boolean hasDEPOSITSTOCK=false;
      try {
         hasDEPOSITSTOCK= AppServer.getInstance().hasModule("DEPOSITSTOCK");
      }catch(Exception e) {
         ExceptionHandlerServer.handleWithLogOnly(e,"Error");
      }
      boolean hasRENTONSTOCK=false;
      try {
         // RENTONSTOCK is read here but goes into the constructor later than its neighbours, right
         // after hasCRMCustomerNumberExtraColumn.
         hasRENTONSTOCK = AppServer.getInstance().hasModule("RENTONSTOCK");
      }catch(Exception e) {
         ExceptionHandlerServer.handleWithLogOnly(e,"Error");
      }
      boolean hasSORTINGSYSTEMDVT=false;
      try {
         // True only when the SORTINGSYSTEM module value equals DVT; a null value raises an
         // exception, and the catch leaves false.
         hasSORTINGSYSTEMDVT= AppServer.getInstance().getModuleValue("SORTINGSYSTEM").equals("DVT");
      }catch(Exception e) {
         ExceptionHandlerServer.handleWithLogOnly(e,"Error");
      }
      boolean hasMicross=false;
      try {
         hasMicross= AppServer.getInstance().hasModule("MICROSS");
      }catch(Exception e) {
         ExceptionHandlerServer.handleWithLogOnly(e,"Error");
      }
      boolean hasPOS=false;
      try {
         hasPOS= AppServer.getInstance().hasModule("POINTOFSALE");
      }catch(Exception e) {
         ExceptionHandlerServer.handleWithLogOnly(e,"Error");
      }
      boolean hasL_OPT=false;
      try {
         hasL_OPT= AppServer.getInstance().hasModule("LOADOPTIMIZER");
      }catch(Exception e) {
         ExceptionHandlerServer.handleWithLogOnly(e,"Error");
      }
      boolean hasBJ=false;
      try {
         hasBJ = AppServer.getInstance().hasModule("BATCHJOB");
      }catch(Exception e) {
         ExceptionHandlerServer.handleWithLogOnly(e,"Error");
      }
      boolean hasKNT_C=false;
      try {
         // Needs both KNT and KNTCOMPLETENESS.
         hasKNT_C= AppServer.getInstance().hasModule("KNT") && AppServer.getInstance().hasModule("KNTCOMPLETENESS");
      }catch(Exception e) {
         ExceptionHandlerServer.handleWithLogOnly(e,"Error");
      }
      boolean hasEXTENDEDCODEUNIQUECOG=false;
      try {
         hasEXTENDEDCODEUNIQUECOG= AppServer.getInstance().hasModule("EXTENDEDCODEUNIQUECOG");
      }catch(Exception e) {
         ExceptionHandlerServer.handleWithLogOnly(e,"Error");
      }
      boolean hasWEARERGARMENTSBUDGET=false;
      try {
         hasWEARERGARMENTSBUDGET= AppServer.getInstance().hasModule("WEARERGARMENTSBUDGET");
      }catch(Exception e) {
         ExceptionHandlerServer.handleWithLogOnly(e,"Error");
      }
      boolean hasMAG=false;
      try {
         hasMAG = AppServer.getInstance().hasModule("MAG");
      }catch(Exception ex){
         ExceptionHandlerServer.handleWithLogOnly(ex,"Error");
      }
      boolean isMAL=false;
      try {
         // Compares the database code, not a module.
         isMAL = AppServer.getInstance().getDatabaseCode().equals("MAL");
      }catch(Exception e) {
         ExceptionHandlerServer.handleWithLogOnly(e,"Error");
      }
      // These two reads have no try around them, so a failure here leaves the method with an
      // exception.
      boolean hasInvoicePerActivity=customerService.hasInvoicePerActivity();
      boolean hasMinInvoiceAmntToBeReached = AppServer.getBooleanSettingValue("MININVOICEAMNTTOBEREACHED");
      boolean hasImageCare=false;
      try {
         hasImageCare= AppServer.getInstance().hasModule("IMAGECARE");
      }catch(Exception e) {
         ExceptionHandlerServer.handleWithLogOnly(e,e.getMessage());
      }
      boolean hasZIPSALESEMPLOYEE=false;
      try {
         hasZIPSALESEMPLOYEE= AppServer.getInstance().hasModule("ZIPSALESEMPLOYEE");
      }catch(Exception e) {
         ExceptionHandlerServer.handleWithLogOnly(e,e.getMessage());
      }
      boolean hasEXPORTDELNOTEINFO=false;
      try {
         hasEXPORTDELNOTEINFO= AppServer.getInstance().hasModule("EXPORTDELNOTEINFO");
      }catch(Exception e) {
         ExceptionHandlerServer.handleWithLogOnly(e,e.getMessage());
      }
      boolean hasPRINTTRANSPORTLABELSINADV=false;
      try {
         hasPRINTTRANSPORTLABELSINADV = AppServer.getInstance().hasModule("PRINTTRANSPORTLABELSINADV");
      }catch(Exception e){
         ExceptionHandlerServer.handleWithLogOnly(e,e.getMessage());
      }
      boolean hasCRMCustomerNumberExtraColumn=false;
      try {
         // The CRM customer number column is shown for setting values 1 or 2 together with the
         // SALESFORCE module. Example: 2 with SALESFORCE gives true, 1 without it gives false, and
         // 0 gives false either way.
         int ssSHOWCRMCUSTOMERNO = AppServer.getIntSettingValue("SHOWCRMCUSTOMERNO");
         hasCRMCustomerNumberExtraColumn = (ssSHOWCRMCUSTOMERNO == 1 || ssSHOWCRMCUSTOMERNO == 2);
         boolean hasSALESFORCE = AppServer.getInstance().hasModule("SALESFORCE");
         hasCRMCustomerNumberExtraColumn = hasCRMCustomerNumberExtraColumn && hasSALESFORCE;
      }catch(Exception e) {
         ExceptionHandlerServer.handleWithLogOnly(e,e.getMessage());
      }
      boolean hasKnt=false;
      try {
         hasKnt=AppServer.getInstance().hasModule("KNT");
      }catch(Exception e){
         ExceptionHandlerServer.handleWithLogOnly(e,"");
      }
      boolean hasBDE = false;
      try {
         hasBDE=AppServer.getInstance().hasModule("BDE");
      }catch(Exception e) {
         ExceptionHandlerServer.handleWithLogOnly(e,"Error");
      }
      // From here on, several lookups simply fall back to false on failure without logging
      // anything.
      boolean hasInternalCalc = false;
      try {
         hasInternalCalc=AppServer.getInstance().hasModule("INTERNALCALC");
      }catch(Exception e) {
         hasInternalCalc=false;
      }

      boolean hasTRADE=false;
      try {
         hasTRADE=AppServer.getInstance().hasModule("TRADE");
      }catch(Exception e) {
         hasTRADE=false;
      }

      boolean hasORS=false;
      try {
         hasORS=AppServer.getInstance().hasModule("ORS");
      }catch(Exception e) {
         hasORS=false;
      }

      boolean hasBKLINTERNET=false;
      try {
         hasBKLINTERNET=AppServer.getInstance().hasModule("BKLINTERNET");
      }catch(Exception e) {
         hasBKLINTERNET=false;
      }
      boolean hasWEARERWEB=false;
      try {
         hasWEARERWEB=AppServer.getInstance().hasModule("WEARERWEB");
      }catch(Exception e) {
         hasWEARERWEB=false;
      }
      boolean hasCUSTOMERBONUS=false;
      try {
         hasCUSTOMERBONUS=AppServer.getInstance().hasModule("CUSTOMERBONUS");
      }catch(Exception e) {
         hasCUSTOMERBONUS=false;
      }
      boolean hasBKLINTERMAINORDERS=false;
      try {
         hasBKLINTERMAINORDERS=AppServer.getInstance().hasModule("BKLINTERNETMAINORDERS");
      }catch(Exception e){
         ExceptionHandlerServer.handleWithLogOnly(e,"");
      }
      // ACTIVATEMAINORDER defaults to 0 and ALLOWCUSTLOCKERSHARING below to -1 when they cannot be
      // read.
      int ssACTIVATEMAINORDER=0;
      try {
         ssACTIVATEMAINORDER = AppServer.getIntSettingValue("ACTIVATEMAINORDER");
      }catch(Exception e) {
         ExceptionHandlerServer.handleWithLogOnly(e,e.getMessage());
      }
      int ssALLOWCUSTLOCKERSHARING=-1;
      try {
         ssALLOWCUSTLOCKERSHARING = AppServer.getIntSettingValue("ALLOWCUSTLOCKERSHARING");
      }catch(Exception e) {
         ExceptionHandlerServer.handleWithLogOnly(e,"");
      }
      boolean hasEDIFAKTUS=false;
      try {
         hasEDIFAKTUS=AppServer.getInstance().hasModule("EDIFAKTUS");
      }catch(Exception e) {
         hasEDIFAKTUS=false;
      }
      boolean hasContractPO=false;
      try {
         hasContractPO=AppServer.getInstance().hasModule("CONTRACTPO");
      }catch(Exception e) {
         hasContractPO=false;
      }
      boolean hasShipmentCheckScan=false;
      try {
         hasShipmentCheckScan=AppServer.getInstance().hasModule("SHIPMENTCHECKSCAN");
      }catch(Exception e) {
         hasShipmentCheckScan=false;
      }
      // marker conditions only select the row helper mode and are removed before the query

      SelectionCriteria.ConditionObject co=null;
      // Both modes start off and are switched on only by a matching condition; a null criteria
      // object skips both checks.
      boolean isForDashBoard=false;
      if(sc!=null){
         co=sc.getConditionForField("RowHelperForDashBoard");
         if(co!=null){
            isForDashBoard=true;
            sc.removeCondition(co);
         }
      }
      boolean hasLimitedUserGroupAccess=false;
      if(sc!=null){
         co=sc.getConditionForField("RowHelperForCustomerLimitedAccess");
         if(co!=null){
            hasLimitedUserGroupAccess=true;
            sc.removeCondition(co);
         }
      }
      boolean isAMM = false;
      try {
         isAMM = AppServer.getInstance().getDatabaseCode().equals("AMM");
      }catch(Exception e) {
         ExceptionHandlerServer.handleWithLogOnly(e,"Error");
      }
      boolean hasRENTBASEDONRETURNWEEKS=false;
      try {
         hasRENTBASEDONRETURNWEEKS=AppServer.getInstance().hasModule("RENTBASEDONRETURNWEEKS");
      }catch(Exception e) {
         hasRENTBASEDONRETURNWEEKS=false;
      }
      // Unlike most flags above, failures for these three go to handle rather than
      // handleWithLogOnly.
      boolean hasWebPlannedData=false;
      try {
         hasWebPlannedData=AppServer.getInstance().hasModule("WEBPLANNEDDATA");
      }catch(Exception e) {
         ExceptionHandlerServer.handle(e);
      }
      boolean hasWS_FullPaymentOnDelivery=false;
      try {
         hasWS_FullPaymentOnDelivery=AppServer.getInstance().hasModule("WS_FULLPAYMENTONDELIVERY");
      }catch(Exception e) {
         ExceptionHandlerServer.handle(e);
      }
         boolean hasCustomGarmentCharge=false;
      try {
         hasCustomGarmentCharge=AppServer.getInstance().hasModule("CUSTOMGARMENTCHARGE");
      }catch(Exception e) {
         ExceptionHandlerServer.handle(e);
      }
      // All arguments are positional and nearly all boolean, so the order must match the
      // constructor exactly or flags silently change places. The literal true after
      // hasRENTBASEDONRETURNWEEKS is fixed, and hasBudgetProtection() asks its module once more
      // here.
      CustomerDetailsTableRowHelper customerDetailsTableRowHelper =
            new CustomerDetailsTableRowHelper(
                  AppServer.getInstance(),
                  ssBILLINGTAB,
                  hasKNT,
                  hasEDIFaktLGR,
                  hasMISInterface,
                  hasROUTEASSISTANT,
                  hasROUTEASSISTANTEU,
                  hasDEPOSITSTOCK,
                  hasSORTINGSYSTEMDVT,
                  hasMicross,
                  hasPOS,
                  hasL_OPT,
                  hasBJ,
                  hasKNT_C,
                  hasEXTENDEDCODEUNIQUECOG,
                  hasWEARERGARMENTSBUDGET,
                  hasMAG,
                  isMAL,
                  hasMinInvoiceAmntToBeReached,
                  hasInvoicePerActivity,
                  hasImageCare,
                  hasZIPSALESEMPLOYEE,
                  hasEXPORTDELNOTEINFO,
                  hasPRINTTRANSPORTLABELSINADV,
                  hasCRMCustomerNumberExtraColumn,
                  hasRENTONSTOCK,
                  hasKnt,
                  hasBDE,
                  hasInternalCalc,
                  hasTRADE,
                  hasBKLINTERNET,
                  hasWEARERWEB,
                  hasCUSTOMERBONUS,
                  hasBKLINTERMAINORDERS,
                  ssACTIVATEMAINORDER,
                  isAMM,
                  ssALLOWCUSTLOCKERSHARING,
                  hasRENTBASEDONRETURNWEEKS,
                  true,
                  hasORS,
                  hasEDIFAKTUS,
                  hasShipmentCheckScan,
                  hasWebPlannedData,
                  hasContractPO,
                  hasWS_FullPaymentOnDelivery,
                  hasCustomGarmentCharge,
                  hasBudgetProtection());
      if(isForDashBoard) {
         // Dashboard mode is set on the helper before the optional index reset below.
         customerDetailsTableRowHelper.setIsForDashboard(isForDashBoard);
      }
      // In dashboard or limited-access mode, the helper's indexes are reset and a placeholder
      // customer made of -1 IDs, empty strings and false flags is mapped once with true, before
      // any real row is read.
      if(isForDashBoard || hasLimitedUserGroupAccess){
         DTOCode dtoCode=new DTOCode(-1L,"","");
         DTOMasterAccount dtoMasterAccount=new DTOMasterAccount(-1L,-1L,-1,-1);
         DTOAddress dtoAddress=new DTOAddress("","","","","");
         customerDetailsTableRowHelper.resetIndexes();
         Customer dummyCustomer = new Customer(-1L,-1L,"","","","","",null,null,false,"","","","",false,
               dtoMasterAccount,dtoCode,dtoMasterAccount,-1,dtoCode,dtoCode,dtoCode,dtoCode,dtoCode,
               dtoAddress,false,false,dtoCode,false,dtoCode,false,-1,dtoCode,null,Boolean.valueOf(false));

         customerDetailsTableRowHelper.mapObjectToRow(dummyCustomer, true);
      }
      // Only part of the flags reaches the data layer directly; the rest act through the row
      // helper.
      return getDetailsCollectionForTable(customerDetailsTableRowHelper, sc,hasInvoicePerActivity, isMAL,
                                          hasMinInvoiceAmntToBeReached, hasZIPSALESEMPLOYEE, hasEXPORTDELNOTEINFO,
                                          hasPRINTTRANSPORTLABELSINADV, hasInternalCalc, hasTRADE, isAMM, hasEDIFAKTUS, hasContractPO);
   }

   @AbsTransactional (propagation = AbsPropagation.SUPPORTS)
   public ArrayList getDetailsCollectionForTable(CustomerDetailsTableRowHelper customerDetailsTableRowHelper, SelectionCriteria sc,
                                                 boolean hasInvoicePerActivity, boolean isMAL, boolean hasMinInvoiceAmntToBeReached,
                                                 boolean hasZIPSALESEMPLOYEE, boolean hasEXPORTDELNOTEINFO,
                                                 boolean hasPRINTTRANSPORTLABELSINADV, boolean hasInternalCalc,
                                                 boolean hasTRADE, boolean isAMM, boolean hasEDIFaktUS, boolean hasContractPO) throws ServerArchipelException {
      // The table helper is taken from Main.getBean on each call and gets the row helper set
      // before the query; the query also needs the current session.
      CustomerTablePDHelper pdCustomerTableHelper = Main.getBean(CustomerTablePDHelper.class);
      pdCustomerTableHelper.setRowHelper(customerDetailsTableRowHelper);

      return pdCustomerTableHelper.dynamicGetCollection(getSession(), sc,
                                                        hasInvoicePerActivity, isMAL, hasMinInvoiceAmntToBeReached,
                                                        hasZIPSALESEMPLOYEE, hasEXPORTDELNOTEINFO,
                                                        hasPRINTTRANSPORTLABELSINADV, hasInternalCalc, hasTRADE, isAMM, hasEDIFaktUS, hasContractPO);
   }

   /**
    * Lowest and highest invoice customers for a business unit and invoice frequency; the
    * consolidated forms below add two more switches that go straight to the data layer.
    */
   public Customer getMinInvCustomer(long invoice_businessunitid, long invoicefrequencyid) throws ServerArchipelException {
      return pdCustomer.getMinInvCustomer(invoice_businessunitid, invoicefrequencyid);
   }

   public Customer getMaxInvCustomer(long invoice_businessunitid, long invoicefrequencyid) throws ServerArchipelException {
      return pdCustomer.getMaxInvCustomer(invoice_businessunitid, invoicefrequencyid);
   }

   public Customer getMaxInvConsolidatedCustomer(long invoice_businessunitid, long invoicefrequencyid) throws ServerArchipelException {
      return pdCustomer.getMaxInvConsolidatedCustomer(invoice_businessunitid, invoicefrequencyid);
   }

   public Customer getMinInvConsolidatedCustomer(long invoice_businessunitid, long invoicefrequencyid,
                                                 boolean ignoreIfClusterOrNot,
                                                 boolean invoicebusinessunitIDZero) throws ServerArchipelException {
      return pdCustomer.getMinInvConsolidatedCustomer(invoice_businessunitid, invoicefrequencyid, ignoreIfClusterOrNot, invoicebusinessunitIDZero);
   }

   public Customer getMaxInvConsolidatedCustomer(long invoice_businessunitid, long invoicefrequencyid,
                                                 boolean ignoreIfClusterOrNot,
                                                 boolean invoicebusinessunitIDZero) throws ServerArchipelException {
      return pdCustomer.getMaxInvConsolidatedCustomer(invoice_businessunitid, invoicefrequencyid, ignoreIfClusterOrNot, invoicebusinessunitIDZero);
   }

   public DTONumber getCustomerForCrmNumber(long currentcustomerID, String crmcustomerno) throws ServerArchipelException {
      return pdCustomer.getCustomerForCrmNumber(currentcustomerID, crmcustomerno);
   }

   /**
    * Three overloads each for the minimum and maximum customer: with selection criteria, with
    * criteria plus insurance types, or with an only-active switch. All of them pass their
    * arguments unchanged.
    */
   public PersistentObject getMinCustomer(boolean filterUseProcessingUnit, boolean filterUseInvoicingUnit, long selectedBusinessUnitId, boolean isDefaultBussinessUnit,
                                          SelectionCriteria selectionCriteria) throws ServerArchipelException {
      return pdCustomer.getMinCustomer(filterUseProcessingUnit, filterUseInvoicingUnit, selectedBusinessUnitId, isDefaultBussinessUnit, selectionCriteria);
   }

   public PersistentObject getMinCustomer(boolean filterUseProcessingUnit, boolean filterUseInvoicingUnit, long selectedBusinessUnitId, boolean isDefaultBussinessUnit,
                                          SelectionCriteria selectionCriteria, ArrayList insuranceTypes) throws ServerArchipelException {
      return pdCustomer.getMinCustomer(filterUseProcessingUnit, filterUseInvoicingUnit, selectedBusinessUnitId, isDefaultBussinessUnit, selectionCriteria, insuranceTypes);
   }
   public PersistentObject getMinCustomer(boolean filterUseProcessingUnit, boolean filterUseInvoicingUnit, long selectedBusinessUnitId, boolean isDefaultBussinessUnit,
                                          boolean onlyActiveCustomers) throws ServerArchipelException {
      return pdCustomer.getMinCustomer(filterUseProcessingUnit, filterUseInvoicingUnit, selectedBusinessUnitId, isDefaultBussinessUnit, onlyActiveCustomers);
   }

   public PersistentObject getMaxCustomer(boolean filterUseProcessingUnit, boolean filterUseInvoicingUnit, long selectedBusinessUnitId, boolean isDefaultBussinessUnit,
                                          SelectionCriteria selectionCriteria) throws ServerArchipelException {
      return pdCustomer.getMaxCustomer(filterUseProcessingUnit, filterUseInvoicingUnit, selectedBusinessUnitId, isDefaultBussinessUnit, selectionCriteria);
   }

   public PersistentObject getMaxCustomer(boolean filterUseProcessingUnit, boolean filterUseInvoicingUnit, long selectedBusinessUnitId, boolean isDefaultBussinessUnit,
                                          SelectionCriteria selectionCriteria, ArrayList insuranceTypes) throws ServerArchipelException {
      return pdCustomer.getMaxCustomer(filterUseProcessingUnit, filterUseInvoicingUnit, selectedBusinessUnitId, isDefaultBussinessUnit, selectionCriteria, insuranceTypes);
   }

   public PersistentObject getMaxCustomer(boolean filterUseProcessingUnit, boolean filterUseInvoicingUnit, long selectedBusinessUnitId, boolean isDefaultBussinessUnit,
                                          boolean onlyActiveCustomers) throws ServerArchipelException {
      return pdCustomer.getMaxCustomer(filterUseProcessingUnit, filterUseInvoicingUnit, selectedBusinessUnitId, isDefaultBussinessUnit, onlyActiveCustomers);
   }

   public PersistentObject getMinDebtor(boolean filterUseProcessingUnit, boolean filterUseInvoicingUnit, long selectedBusinessUnitId) throws ServerArchipelException {
      return pdCustomer.getMinDebtor(filterUseProcessingUnit, filterUseInvoicingUnit, selectedBusinessUnitId);
   }

   public PersistentObject getMaxDebtor(boolean filterUseProcessingUnit, boolean filterUseInvoicingUnit, long selectedBusinessUnitId) throws ServerArchipelException {
      return pdCustomer.getMaxDebtor(filterUseProcessingUnit, filterUseInvoicingUnit, selectedBusinessUnitId);
   }

   public boolean checkForDefaultPassword(String webpassword) throws ServerArchipelException {
      return pdWearer.checkForDefaultPassword(webpassword);
   }

   public long getWebUserByWearer(long wearerID) throws ServerArchipelException {
      return pdWearer.getWebUserByWearer(wearerID);
   }

	/*
	 * Implementation of ICustomerMgr interface
	 * ----------------------------------------
	 */
	public Wearer getWearerByLoginInfo(String email,String password)
	throws ServerArchipelException {
		return pdWearer.getWearerByLoginInfo(email,password);
	}
	
	public ArrayList<Activity> getAllCustomerActivitiesForWEB(ArrayList<Long> customerIds)
	throws ServerArchipelException {
		return pdCustomerActivities.getAllCustomerActivitiesForWeb(customerIds);
	}
	/**
	 * Shortest search form: the visible columns default to the empty string.
	 */
	public ArrayList getAllCustomersForSearchField(CallbackObject pl,SelectionCriteria sc,boolean justDebtors,boolean alsoNotExisting)
	throws ServerArchipelException {
		return getAllCustomersForSearchField(pl,sc,justDebtors,alsoNotExisting,"");
	}

	public ArrayList getAllCustomersForSearchField(CallbackObject pl,SelectionCriteria sc,boolean justDebtors,boolean alsoNotExisting, String visibleColumns)
		throws ServerArchipelException {
		return pdCustomer.getCollectionForSearchField(pl,sc,justDebtors,alsoNotExisting,visibleColumns);
	}

	public ArrayList getAllCustomersForSearchField(CallbackObject pl,SelectionCriteria sc,boolean justDebtors,boolean alsoNotExisting, String visibleColumns, ArrayList allowedGarmentInsurances)
	throws ServerArchipelException {
		return pdCustomer.getCollectionForSearchField(pl,sc,justDebtors,alsoNotExisting,visibleColumns,allowedGarmentInsurances);
	}

	/**
	 * With justDebtors set and an extra customer given, that customer is inserted at index 0 ahead
	 * of the results, e.g. results [A, B] become [X, A, B]. The search must return a list, not
	 * null, for the insert to work.
	 */
	public ArrayList getCustomerSRCData(CallbackObject pl,SelectionCriteria sc,boolean justDebtors,boolean alsoNotExisting, Customer extraCustomer, ArrayList allowedGarmentInsurances) 
	throws ServerArchipelException {
		ArrayList foundCustomers = getAllCustomersForSearchField(pl,sc,justDebtors,alsoNotExisting,"",allowedGarmentInsurances);
		if (justDebtors && extraCustomer != null) {
			foundCustomers.add(0,extraCustomer);
		}

		return foundCustomers; 		
	}

	public ArrayList getAllPayByCustomersForSearchField (CallbackObject pl, SelectionCriteria sc) 
	throws ServerArchipelException {
		return pdCustomer.getAllPayByCustomersForSearchField(pl,sc);
	}
	
	/**
	 * typeOfDelDay picks which kind of delivery days is read and is passed as is.
	 */
	public ArrayList getDeliveryDaysPerCustomer(long customerID, int typeOfDelDay)  
		throws ServerArchipelException { 
		return pdCustomer.getAllDeliveryDays(customerID,typeOfDelDay);
	}

	public ArrayList getSchemeDeliveryDaysOnCustomer(long customerID) throws ServerArchipelException { 
		return pdCustomer.getSchemeDeliveryDaysOnCustomer(customerID);
	}
	
	public boolean isCustomerDeliveredOnDate(long customerID,long date) throws ServerArchipelException { 
		return customerService.isCustomerDeliveredOnDate(customerID,date);
	}

	public long getNoCustomersUsingGarmentDispenser() throws ServerArchipelException { 
		return pdCustomer.getNoCustomersUsingGarmentDispenser();
	}

	public long getProcessBUForProduct (long customerID, long productID) throws ServerArchipelException { 
   	return pdCustomerActivities.getProcessBUForProduct(customerID,productID);
	}
	
	/**
	 * A positive PWB product ID uses the per-product lookup, as getProcessBUForProduct does; 0 or
	 * less uses the customer-level PWB lookup. Example: ID 17 asks for product 17, while ID -1
	 * asks for the customer's PWB processing unit.
	 */
	public long getProcessBUForPWBProduct (long customerID, long pwbProductID) throws ServerArchipelException { 
	   long buID = -1l;
	   if (pwbProductID > 0) {
		   buID = pdCustomerActivities.getProcessBUForProduct(customerID,pwbProductID);
	   } else {
		   buID = pdCustomerActivities.getProcessBUForPWBProduct(customerID);
	   }
	   return buID;
	}
	
	/**
	 * A cut-off date may change unless an activity invoiced by the business unit already has its
	 * final invoice. No such activities gives true. The first activity with a final invoice gives
	 * false, e.g. with three activities where the second has one, false is returned without
	 * looking at the third.
	 */
	public boolean canChangeCutOffDate(long customerID,long invoiceBU) throws ServerArchipelException { 
		ArrayList al = pdCustomerActivities.getAllActivitiesInvoicedByBU(customerID,invoiceBU);
		if ((al == null) || (al.size() == 0)) return true;
		Iterator it = al.iterator();
		CustomerActivities ca;
		while (it.hasNext()) {
			ca = (CustomerActivities)it.next();
			if (ca.isFinalInvoiceCreated()) return false;
		}
		return true;
	}
	
	/**
	 * Defaults orderByCutOffDate to false.
	 */
	public long getCutOffDate(long customerID,long invoiceBU,Boolean separateInvoice,
			InvoiceFrequency invoiceFrequency,boolean invoicePerActivity) throws ServerArchipelException {
		return getCutOffDate(customerID, invoiceBU, separateInvoice, invoiceFrequency,invoicePerActivity, false);
	}

	public long getCutOffDate(long customerID,long invoiceBU,Boolean separateInvoice,
			InvoiceFrequency invoiceFrequency,boolean invoicePerActivity, boolean orderByCutOffDate) 
	throws ServerArchipelException {
		return customerService.getCutOffDate(customerID, invoiceBU, separateInvoice, 
				invoiceFrequency,invoicePerActivity, orderByCutOffDate);  
	}

	/**
	 * The three IDs form the key: customer, activity and processing business unit are set on an
	 * empty object, and load fills in the rest.
	 */
	public PersistentObject getCustomerActivities(long id, long activity_id, long prBU_id) 
		throws ServerArchipelException {
		CustomerActivities ob = new CustomerActivities();
		ob.setCustomer(new Customer(id));
		ob.setActivity(new Activity(activity_id));
		ob.setProcessBusinessUnit(new BusinessUnit(prBU_id));
		
		pdCustomerActivities.load(ob);
		return ob;
	}

	@AbsTransactional(doCommit=true)
	public long addCustomerActivities(CustomerActivities obj) throws ServerArchipelException {
		return pdCustomerActivities.create(obj);
	}

	@AbsTransactional(doCommit=true)
	public void updateCustomerActivities(CustomerActivities obj) throws ServerArchipelException {
		pdCustomerActivities.store(obj);
	}
	
	public boolean isAnyWeighingCategoryDefinedForCustomer(long customerId, long processingBuID,long internalBuID) throws ServerArchipelException {
		return pdWeighingCategoryPerCustomer.isAnyWeighingCategoryDefinedForCustomer(customerId,processingBuID,internalBuID);
	}
	
	/**
	 * With checkPGandWC, deleting the last activity row of a customer and activity is refused
	 * while product groups or weighing categories exist for that pair. Only a single matching row
	 * triggers the check: with rows for two business units, one remains, so no check runs. The
	 * same criteria object serves all three lookups.
	 */
	@AbsTransactional(doCommit=true)
	public void deleteCustomerActivities(long id, long activity_id,long invoiceBU_id,boolean checkPGandWC) throws ServerArchipelException {
		if (checkPGandWC) {
			// Object caching is switched on for the checks that follow.
			Transaction.startCaching(CacheManager.OBJECTS);
			SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("customer_id",SelectionCriteria.EQUAL,Long.valueOf(id),SelectionCriteria.AND);
			sc.addCondition("activity_id",SelectionCriteria.EQUAL,Long.valueOf(activity_id),SelectionCriteria.AND);
			
			ArrayList customerActivities = pdCustomerActivities.getCollection(sc);
			// The collection must not be null here; its size decides whether the related-record
			// checks run at all.
			if (customerActivities.size() == 1) {
				ArrayList relatedRecords = pdProductGroupPerCustomer.getCollection(sc);
				if ((relatedRecords != null) && (relatedRecords.size() > 0)) {
					throw new ServerArchipelException(getResourceBundle().getString("msgRelatedProductGroups"));
				} else {
					relatedRecords = pdWeighingCategoryPerCustomer.getCollection(sc);
					if ((relatedRecords != null) && (relatedRecords.size() > 0)) {
						throw new ServerArchipelException(getResourceBundle().getString("msgRelatedWeighingCategories"));	
					}
				}
			}	
		} 
		
		// The removal also uses the invoice business unit ID, which the checks above do not look
		// at.
		pdCustomerActivities.removeCustomerActivities(id, activity_id, invoiceBU_id);
	}

	/**
	 * Object caching is started before the collection is read.
	 */
	public ArrayList getAllCustomerActivitiess(SelectionCriteria sc) throws ServerArchipelException {
		Transaction.startCaching(CacheManager.OBJECTS);
		return pdCustomerActivities.getCollection(sc);
	}
	
	public ArrayList getAllCustomerActivitiess(long customerID) throws ServerArchipelException {
		return pdCustomerActivities.getAllCustomerActivities(customerID);
	}

	public ArrayList getAllCustomerActivities(long customerID, long currentBUID) throws ServerArchipelException {
		return pdCustomerActivities.getAllCustomerActivities(customerID, currentBUID);
	}
	
	public CustomerActivities getFirstCustomerActivities(long customerID) throws ServerArchipelException {
		return pdCustomerActivities.getFirstCustomerActivities(customerID);
	}
	
	/**
	 * The created ID is put on the cost center. One that came from ERP (transferId > 0) gets its
	 * transfer marked with code 2.
	 */
	@AbsTransactional(doCommit=true)
	public long addCostCenter(PersistentObject obj) throws ServerArchipelException {
		
		long id = -1;
		CostCenter cc = (CostCenter)obj;
		id = pdCostCenter.create(cc);
		cc.setID(id);
		if (cc.getTransferId() > 0) {
			ErpUtils erpUtils = Main.getBean(ErpUtils.class);
			erpUtils.updateSuccessfullyTransferredObject(cc.getTransferId(), 2);			
		}
		
		
		return id;
	}
	
	
	/**
	 * Same pattern as addCostCenter, with ERP code 4.
	 */
	@AbsTransactional(doCommit=true)
	public long addDeliveryPoint(PersistentObject obj) throws ServerArchipelException {
		long id = -1;
		DeliveryPoint deliveryPoint = (DeliveryPoint)obj;
		id = pdDeliveryPoint.create(deliveryPoint);
		deliveryPoint.setID(id);
		if (deliveryPoint.getTransferId() > 0) {
			ErpUtils erpUtils = Main.getBean(ErpUtils.class);
			erpUtils.updateSuccessfullyTransferredObject(deliveryPoint.getTransferId(), 4);			
		}
		return id;
	}

	/**
	 * The data layer's order is reversed in place before returning, so the last row it gives comes
	 * first; the list must not be null.
	 */
	public ArrayList<CostCenter> getAllCostCentersPerCustomer(long customerID) throws ServerArchipelException
	{
		ArrayList<CostCenter> res = pdCostCenter.getInfoCollection(customerID);
		Collections.reverse(res);
		return res;
	}

	/**
	 * No reversal here, unlike the per-customer forms around it.
	 */
	public ArrayList<CostCenter> getAllCostCentersPerCustomerAndCostCenterGroup(long customerID, long costCenterGroupID) throws ServerArchipelException
	{
		return pdCostCenter.getAllCostCentersPerCustomerAndCostCenterGroup(customerID,costCenterGroupID);
	}

	/**
	 * Cost center groups come back in data-layer order.
	 */
	public ArrayList<CostCenterGroup> getAllCostCenterGroupsPerCustomer(long customerID) throws ServerArchipelException
	{
		return pdCostCenterGroup.getInfoCollection(customerID);
	}
	
	
	/**
	 * Same reversal for the form with additional info, with -1L passed as the group filter.
	 */
	public ArrayList getAllCostCentersPerCustomer(long customerID, boolean additionalInfo) throws ServerArchipelException
	{
		ArrayList<CostCenter> res = pdCostCenter.getInfoCollection(customerID, additionalInfo,-1L);
		Collections.reverse(res);
		return res;
	}

	/**
	 * Passes -1L as the second argument, with the active-only switch last.
	 */
	public ArrayList getAllContactPersonsPerCustomer(long customerID, boolean showActiveOnly) throws ServerArchipelException
	{
		return pdContactPerson.getInfoCollection(customerID, -1L, showActiveOnly);
	}

	public ContactPerson getInvoiceContactPerson(long customerID) throws ServerArchipelException
	{
		return pdContactPerson.getInvoiceContactPerson(customerID);
	}
	
	/**
	 * Passes withoutRouteStops false to the three-argument form.
	 */
	public ArrayList getAllDeliveryPointsPerCustomer(long customerID, String activeYN) throws ServerArchipelException
	{
		return getAllDeliveryPointsPerCustomer(customerID,activeYN,false);
	}
	public ArrayList<DeliveryPoint> getAllDeliveryPointsPerCustomer(long customerID, String activeYN,boolean withoutRouteStops) throws ServerArchipelException
	{
		return pdDeliveryPoint.getInfoCollection(customerID, activeYN,withoutRouteStops);
	}
	
	public ArrayList<DeliveryPoint>  getAllDeliveryPointsPerCustomerForMainCustomerDeliveryPoints(long customerId,SelectionCriteria sc) throws ServerArchipelException
	{
		return getAllDeliveryPointsPerCustomerForMainCustomerDeliveryPoints(customerId,sc,false);
	}
	public ArrayList<DeliveryPoint>  getAllDeliveryPointsPerCustomerForMainCustomerDeliveryPoints(long customerId,SelectionCriteria sc,boolean withoutRouteStops) throws ServerArchipelException
	{
		return pdDeliveryPoint.getCollectionForMainCustomerDeliveryPoints(customerId,sc);
	}
	
	/**
	 * Loads the delivery point by ID, then adds its main-customer info to the same object.
	 */
	public DeliveryPoint loadDeliveryPointInfoInclMainCustomer(long deliveryPointId) throws ServerArchipelException {
		DeliveryPoint ret = null;
		ret = new DeliveryPoint(deliveryPointId);
		pdDeliveryPoint.load(ret);
		pdDeliveryPoint.loadMainCustomerInfo(ret);
		return ret;
	}
	
	public int getNoDistrPointsPerCustomer(long customerID) throws ServerArchipelException
	{
		return pdDistributionPoint.getNoDistrPointsPerCustomer(customerID);
	}
	
	public int getNoDistrPointsPerCustomer(long customerID,boolean isDistrPointsActive) throws ServerArchipelException
	{
		return pdDistributionPoint.getNoDistrPointsPerCustomer(customerID,isDistrPointsActive);
	}

	/**
	 * The forms without a date pass -999L as the delivery date to the service.
	 */
	public ArrayList getAllDistributionPointsPerCustomer(long customerID) throws ServerArchipelException
	{
		return getAllDistributionPointsPerCustomer(customerID,false);
	}
	
	public ArrayList getAllDistributionPointsPerCustomer(long customerID, boolean onlyActive) 
	throws ServerArchipelException
	{
		return customerService.getAllDistributionPointsPerCustomer(customerID,onlyActive,-999L);
	}
	
	public ArrayList<DistributionPoint> getAllDistributionPointsPerCustomer(long customerID, boolean onlyActive,long deliveryDate) 
	throws ServerArchipelException
	{
		return customerService.getAllDistributionPointsPerCustomer(customerID,onlyActive,deliveryDate);
	}

	/**
	 * Takes customer and department numbers, not IDs.
	 */
	public ArrayList<DistributionPoint> getAllLinkDistributionPointsPerDepartment(long customerNumber,long departmentNumber) 
			throws ServerArchipelException
	{
		return pdDistributionPoint.getAllLinkDistributionPointsForDepartment(customerNumber,departmentNumber);
	}
	
	/**
	 * Extra info is loaded by default; the next overload then adds fromSalesOrder false.
	 */
	public ArrayList<DistributionPoint> getAllDistributionPointsPerDepartment(long departmentID, boolean onlyActive) 
	throws ServerArchipelException
	{
		return getAllDistributionPointsPerDepartment(departmentID,onlyActive,true);
	}

	public ArrayList<DistributionPoint> getAllDistributionPointsPerDepartment(long departmentID, boolean onlyActive, boolean loadExtraInfo) 
	throws ServerArchipelException
	{
		return getAllDistributionPointsPerDepartment(departmentID,onlyActive,loadExtraInfo,false);
	}
	
	/**
	 * onlyActive, loadExtraInfo and fromSalesOrder go straight through to the data layer.
	 */
	public ArrayList<DistributionPoint> getAllDistributionPointsPerDepartment(long departmentID, boolean onlyActive, boolean loadExtraInfo, boolean fromSalesOrder) 
	throws ServerArchipelException
	{
		return pdDistributionPoint.loadAll(departmentID, onlyActive, loadExtraInfo,fromSalesOrder);
	}

	public ArrayList<DistributionPoint> getDistributionPointsForMultipleDepartments(ArrayList<Long> departmentIDs,boolean onlyActive)
	throws ServerArchipelException
	{
		// The third argument is always true here.
		return pdDistributionPoint.getDistributionPointsforMultipleDepartments(departmentIDs, onlyActive,true);
	}
	
	/**
	 * Loads the distribution point's department and its customer, then derives what the service
	 * needs for the standard delivery: the customer's default transport article, the linen
	 * reduction (4 or 6 give 2, other positive factors 1, otherwise kept) and the default plant
	 * department of the session plant.
	 */
	@AbsTransactional(doCommit=true)
	public long addDistributionPoint(PersistentObject obj) throws ServerArchipelException {
		DistributionPoint dip = (DistributionPoint)obj;
		// Both loads fill objects already attached to the distribution point, so it must carry a
		// department with a customer.
		pdDepartment.loadInfo(dip.getDepartment());
		pdCustomer.loadInfo(dip.getDepartment().getCustomer());
		TransportArticle defaultTransportArticle = pdCustomerTransportArticle.getDefaultCustomerTransportArticle(dip.getDepartment().getCustomer().getID(),
				new TransportArticle(helperService.getDefaultForTable("TRANSPORTARTICLE",getSession().getLocale())).getID());
		int linenReduction = dip.getDepartment().getCustomer().getLinenReduceFactor();
		if (linenReduction > 0)
			linenReduction = (dip.getDepartment().getCustomer().getLinenReduceFactor() == 4 || dip.getDepartment().getCustomer().getLinenReduceFactor() == 6) ? 2 : 1;
			
		return customerService.addDistributionPoint(obj,dip.getDepartment().getCustomer().isCorrectShortages(),dip.getDepartment().getCustomer().isCorrectOverDeliveries(),
				new PlantDepartment((helperService.getDefaultPlantDepartmentID(getSession().getCurrentBusinessUnit().getPlant(),getSession().getLocale()))),defaultTransportArticle,linenReduction);
	} 
	
	public long getNextAvailableDistributionPointNumber(long departmentID) throws ServerArchipelException
	{
		return pdDistributionPoint.getNextAvailableDistributionPointNumber(departmentID);
	}
	
	/**
	 * Both dates are converted from long before the check; parentObjType chooses the level that is
	 * looked at.
	 */
	public boolean hasDeliveriesForNonBusinessDays(int parentObjType, long parentId,long startDateL,long endDateL) throws ServerArchipelException {
		Date startDate = ABSUtil.fromLongToDate(startDateL);
		Date endDate = ABSUtil.fromLongToDate(endDateL);
		return pdNonBusinessDay.hasDeliveriesForNonBusinessDays(parentObjType, parentId, startDate, endDate);
	}
	public boolean isNonBusinessDayForPlant(long plantId,long dateL) throws ServerArchipelException {
		Date date = ABSUtil.fromLongToDate(dateL);
		// level 1: plant
		return pdNonBusinessDay.isNonBusinessDay(1, plantId, date);
	}
	/**
	 * Returns the ID of the first stop whose customer has a non-business day on the date, or -1
	 * when none does. The loop stops once a positive ID is found, e.g. for stops 11, 12 and 13
	 * where 12's customer is closed, 12 is returned without checking 13. stops must not be null.
	 */
	public long getCustomerWithNonBusinessDay(ArrayList stops,long dateL) throws ServerArchipelException {
		Date date = ABSUtil.fromLongToDate(dateL);
		long ret = -1;
		Iterator it = stops.iterator();
		while (it.hasNext() && ret <= 0) {
			Stop s = (Stop)it.next();
			// level 2: customer
			boolean b = pdNonBusinessDay.isNonBusinessDay(2, s.getCustomer().getID(), date);
			if (b) ret = s.getID();//return the stop.
		}
		return ret;
	}
	
	/**
	 * Shortest form: no sorting on description.
	 */
	public ArrayList<DistributionPoint> getAllActiveDistrPointsForCust(long customerID, long webUserID)
	throws ServerArchipelException {
		return getAllActiveDistrPointsForCust(customerID,webUserID,false);
	}
	
	public ArrayList<DistributionPoint> getAllActiveDistrPointsForCust(long customerID, long webUserID, boolean sortOnDescription)
	throws ServerArchipelException {
		
 		// without departments linked to the web user, do not filter on the web user
 		ArrayList<Department> result = pdWEBUser.getAllDepartmentsForWEBUserAndCustomer(webUserID, customerID);
 		
 		if ((result == null) || (result.size() == 0)) webUserID = -1;
 		return pdDistributionPoint.getAllActiveDistrPointsForCust(customerID, webUserID,false,sortOnDescription);
	}

	public ArrayList<DistributionPoint> getAllActiveDistrPointsForCust(long customerID, long webUserID, boolean sortOnDescription, boolean stockRelevant)
			throws ServerArchipelException {
				
		 		// without departments linked to the web user, do not filter on the web user
		 		ArrayList<Department> result = pdWEBUser.getAllDepartmentsForWEBUserAndCustomer(webUserID, customerID);
		 		
		 		if ((result == null) || (result.size() == 0)) webUserID = -1;
		 		return pdDistributionPoint.getAllActiveDistrPointsForCust(customerID, webUserID,false,sortOnDescription, stockRelevant);
			}
	

	@AbsTransactional(doCommit=true)
	public void updateOccupancy(long depID, short occupancy) throws ServerArchipelException {
		pdDepartment.updateOccupancy(depID,occupancy);
	}
	
	/*<function addDepartment>
	<param>Department dep</param>
	<return>long</return>
	<comment>adds a new department with distribution points</comment>
	<link>IPDDepartment.create, addDistributionPoint, IPDDepartmentRoom.storeAll</link>	
</function>*/
	@AbsTransactional(doCommit = true)
	public long addDepartment(Department dep) throws ServerArchipelException
	{
		// Creates the department without its distribution points, then creates those through
		// customerService with defaults taken from the customer. It stores the department rooms,
		// updates an ERP transfer and adds the department to the open departments container.
		long id = -1;
		ArrayList dpoints = dep.getDistributionPoints();
		// The list is taken off the department before create, so the department row is written
		// without it; the points are created one by one afterwards.
		dep.setDistributionPoints(null);		
		
		id = pdDepartment.create(dep);
		
		//***** create all distribution points *****************************		
		pdCustomer.loadInfo(dep.getCustomer());
		//get linkage for distribution points
		PlantDepartment pd = new PlantDepartment(
			helperService.getDefaultPlantDepartmentID(
				getSession().getCurrentBusinessUnit().getPlant(), getSession().getLocale()));
		//get linkage to linens for distribution points
		TransportArticle ta = new TransportArticle(
			helperService.getDefaultForTable("TRANSPORTARTICLE", getSession().getLocale()));
		// The customer's default transport article is looked up against the table default for
		// TRANSPORTARTICLE.
		TransportArticle defaultTransportArticle = pdCustomerTransportArticle.getDefaultCustomerTransportArticle(dep.getCustomer().getID(), ta.getID());
		// get linkage for houses and locations
		ArrayList al = pdDeliveryPoint.loadAll(dep.getCustomer().getID());
		// A customer without delivery points stops the method here with a message naming the
		// customer number.
		if (al==null || al.size()==0) throw new ServerArchipelException(getResourceBundle().getString("msgThere_are_no_delivery")+" "+dep.getCustomer().getNumber(),"");
		boolean hasErpIntegration = AppServer.getInstance().hasModule("ERPINTEGRATION");
		// Same rule as in addCustomer: always without ERPINTEGRATION, and with it only when the
		// department's transferId is 0 or less.
		boolean allowAddDefaultDepartmentForNewCustomer = (!hasErpIntegration || (hasErpIntegration && dep.getTransferId() <= 0)); 
		// Same linen reduction mapping as addCustomer: 4 or 6 give 2, other positive factors give
		// 1.
		int linenReduction = dep.getCustomer().getLinenReduceFactor();
		if (linenReduction > 0)
		{
			linenReduction = (dep.getCustomer().getLinenReduceFactor() == 4 
				|| dep.getCustomer().getLinenReduceFactor() == 6) ? 2 : 1;
		}
		// A default distribution point 1 is made only when defaults are allowed and none was
		// given; it uses the customer's first delivery point and a description from the resource
		// bundle. An ERP department (transferId > 0) with no points gets none.
		if (allowAddDefaultDepartmentForNewCustomer && (dpoints==null || dpoints.size()==0)) 
		{
			DistributionPoint dip = new DistributionPoint();
			dip.setDepartment(dep);
			dip.setDistributionPointNumber(1);
			dip.setCostCenter(dep.getCostCenter());
			dip.setActive(true);
			dip.setDeliverRemarkEndDate(ABSUtil.getABSMaxDate());
			dip.setDeliveryPoint((DeliveryPoint)al.get(0));
			dip.getDeliveryPoint().setCustomer(dep.getCustomer());
			dip.setDescription(getResourceBundle().getString("msgdip_Description"));
			dip.setLegacyDistributionPointNumber("");
			dip.setPackRemarkEndDate(ABSUtil.getABSMaxDate());
			customerService.addDistributionPoint(
				dip, 
				dep.getCustomer().isCorrectShortages(), 
				dep.getCustomer().isCorrectOverDeliveries(),
				pd,
				defaultTransportArticle,
				linenReduction);
		}
		else if (dpoints != null)
		{
			// Given points are created as passed; any without a delivery point gets the customer's
			// first one.
			Iterator it = dpoints.iterator();
			while (it.hasNext())				
			{
				DistributionPoint dip = (DistributionPoint)it.next();
				if (dip.getDeliveryPoint() == null)
				{
					dip.setDeliveryPoint((DeliveryPoint)al.get(0));
					dip.getDeliveryPoint().setCustomer(dep.getCustomer());
				}
				dip.setDepartment(dep);
				customerService.addDistributionPoint(
					dip, 
					dep.getCustomer().isCorrectShortages(), 
					dep.getCustomer().isCorrectOverDeliveries(),
					pd,
					defaultTransportArticle,
					linenReduction);
			}
		}
		// Rooms are pointed at this department before storing; a null room list is still passed to
		// storeAll.
		if (dep.getAllDepartmentRooms() != null)
			for (Object dro: dep.getAllDepartmentRooms())
			{
				DepartmentRoom dr = (DepartmentRoom)dro;
				dr.setDepartment(dep);
			}
		pdDepartmentRoom.storeAll(dep.getID(), dep.getAllDepartmentRooms());
		//******************************************************************
		
		if (dep.getTransferId() > 0) //the dep was transfered from an external system
		{
			// update the status of the transferred object
			ErpUtils erpUtils = Main.getBean(ErpUtils.class);
			erpUtils.updateSuccessfullyTransferredObject(dep.getTransferId(), 5);
		}
		
		// The new department is added to the container registered as departmentsDataContainer;
		// deleteDepartment and updateDepartment keep the same container in step.
		AppServer.addObjectInRemoteDataContainer("departmentsDataContainer", dep);
		
		return id;
	}
	
	/*<function deleteDepartment>
	<param>long id</param>
	<comment>deletes a department</comment>
	<link>IPDDepartment.remove</link>	
</function>*/
	
	@AbsTransactional(doCommit = true)
	public void deleteDepartment(long id) throws ServerArchipelException
	{			
		pdDepartment.remove(id); 
		
		AppServer.deleteObjectInRemoteDataContainer("departmentsDataContainer", id); 
	}

	
	/*<function getAllDepartmentsPerCustomer>
	<param>long customerID, boolean onlyActive</param>
	<return>ArrayList</return>
	<comment>gets collection of departments per customer</comment>
	<link>IPDDepartment.getInfoCollection</link>	
</function>*/
	public ArrayList<Department> getAllDepartmentsPerCustomer(long customerID, boolean onlyActive) throws ServerArchipelException
	{
		return pdDepartment.getInfoCollection(customerID, onlyActive);
	}
	
	
		
	/*<function getAllDepartmentsPerCustomer>
	<param>long customerID, boolean onlyActive, long plantDepartmentID</param>
	<return>ArrayList</return>
	<comment>gets collection of departments per customer</comment>
	<link>IPDDepartment.getInfoCollection</link>
</function>*/
	public ArrayList<Department> getAllDepartmentsPerCustomer(long customerID, boolean onlyActive, long plantDepartmentID) 
		throws ServerArchipelException
	{		
		return pdDepartment.getInfoCollection(customerID, onlyActive, plantDepartmentID);		
	}
		
	
	/*<function getAllDepartmentsPerCustomerPerPlantDep>
	<param>long customerID, boolean onlyActive, long plantDepartmentID</param>
	<return>ArrayList</return>
	<comment>retrieves the collection of departments of a customer for a plant department</comment>
	<link>IPDDepartment.getCollectionPerPlantDep</link>		
</function>*/
	public ArrayList<Department> getAllDepartmentsPerCustomerPerPlantDep(long customerID, boolean onlyActive, long plantDepartmentID) 
		throws ServerArchipelException
	{
		return pdDepartment.getCollectionPerPlantDep(customerID, onlyActive, plantDepartmentID);
	}
	
	
	/*<function getDepartmentsDataContainer>
	<param>SelectionCriteria sc</param>
	<comment>gets the collection of departments according to the selection criteria</comment>
	<link>IPDDepartment.getCollection</link>	
</function>*/
	public DTORemoteDataContainerInfo getDepartmentsDataContainer(SelectionCriteria sc) throws ServerArchipelException
	{
		// Builds and registers the departments container. The module flags BATCHJOB and AMTSORT
		// and all Day rows go into the row helper, the collection comes from the criteria, and the
		// container is registered under the name used by add, update and delete.
		boolean useBatchJob = false;
		try
		{
			useBatchJob = AppServer.getInstance().hasModule("BATCHJOB");
		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handleWithLogOnly(e, "Error");
		}
		
		boolean useAMTSort = false;
		try
		{
			useAMTSort = AppServer.getInstance().hasModule("AMTSORT");
		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handleWithLogOnly(e, "Error");
		}
		
		ArrayList dbDays = customerService.genericGetAll(null, Day.class);
			
		ITableRowHelper tableRowHelper = new DepartmentsTableRowHelper(AppServer.getInstance(), dbDays,
				useBatchJob, useAMTSort);
		
		//get the collection
		RemoteDataContainer departmentsDataContainer = new RemoteDataContainer(pdDepartment.getCollection(sc), tableRowHelper);
		AppServer.registerRemoteDataContainer("departmentsDataContainer",departmentsDataContainer);
		// The caller receives the DTO info for the registered name, not the rows themselves.
		return departmentsDataContainer.getDTORemoteDataContainerInfo("departmentsDataContainer");
	}
	
	
	/*<function destroyDepartmentsDataContainer>
	<comment>destroyes the remote data container for departments</comment>
</function>*/
	@AbsTransactional(propagation = AbsPropagation.SUPPORTS)
	public void destroyDepartmentsDataContainer() 
	{
		// Removes the container registered under the same name.
		AppServer.destroyRemoteDataContainer("departmentsDataContainer");
	}
	
	
	/*<function storeAllNonBusinessDays>
	<param>ArrayList list</param>
	<comment>updates the collection of non-business days</comment>
	<link>IPDNonBusinessDay.storeAllNonBusinessDays</link>
</function>*/

	@AbsTransactional( doCommit = true)
	public void storeAllNonBusinessDays(ArrayList list) throws ServerArchipelException
	{		
		pdNonBusinessDay.storeAllNonBusinessDays(list);
	}
	
	
	/*<function getAllCustomerNonBusinessDays>
	<param>long customerID, int year</param>
	<return>ArrayList</return>
	<comment>gets the collection of all non-business days per customer</comment>
	<link>IPDNonBusinessDay.getCustomerCollection</link>	
</function>*/
	public ArrayList getAllCustomerNonBusinessDays(long customerID, int year) throws ServerArchipelException
	{
		return pdNonBusinessDay.getCustomerCollection(customerID, year);
	}



	
	/*<function getAllDepartmentNonBusinessDays>
	<param>long customerID, long departmentID, int year</param>
	<return>ArrayList</return>
	<comment>gets the collection of all non-business days per department</comment>
	<link>IPDNonBusinessDay.getDepartmentCollection</link>	
</function>*/
	public ArrayList getAllDepartmentNonBusinessDays(long customerID, long departmentID, int year) throws ServerArchipelException
	{
		return pdNonBusinessDay.getDepartmentCollection(customerID, departmentID, year);
	}

	
	
	/*<function getAllPlantNonBusinessDays>
	<param>long plantID, int year</param>
	<return>ArrayList</return>
	<comment>gets the collection of all non-business days per plant</comment>
	<link>IPDNonBusinessDay.getPlantCollection</link>	
</function>*/
	public ArrayList getAllPlantNonBusinessDays(long plantID, int year) throws ServerArchipelException
	{
		return pdNonBusinessDay.getPlantCollection(plantID, year);
	}
	

	/*<function updateDefResidualValueScheme>
	<param>DefResidualValueScheme obj</param>	
	<comment>creates or updates a residual value scheme default</comment>
	<link>IPDDefResidualValueScheme.store</link>	
	</function>*/
	
	@AbsTransactional( doCommit = true)
	public void updateDefResidualValueScheme(DefResidualValueScheme obj) throws ServerArchipelException
	{
		pdDefResidualValueScheme.store(obj);
	}

	
	
	/*<function updateAllDefResidualValueSchemes>
	<param>long marketSegmentID, ArrayList defResidualValues</param>
	<comment>stores the default residual value schemes for a certain market segment and reloads them</comment>
	<link>IPDDefResidualValueScheme.storeAll, IPDDefResidualValueScheme.loadAll</link>	
	</function>*/
	
	@AbsTransactional( doCommit = true)
	public void updateAllDefResidualValueSchemes(long marketSegmentID, ArrayList defResidualValues) throws ServerArchipelException
	{
		pdDefResidualValueScheme.storeAll(marketSegmentID, defResidualValues);
		defResidualValues = pdDefResidualValueScheme.loadAll(marketSegmentID);
	}


            

	
	/*<function getInfoCustomerForWorkOrder>
	<param>Customer customer</param>
	<return>PersistentObject</return>
	<comment>gets customer infos for the customer combo from the WorkOrder details form</comment>
	<link>IPDCustomer.getInfoCustomerForWorkOrder</link>
</function>*/
	
	public PersistentObject getInfoCustomerForWorkOrder(Customer customer) throws ServerArchipelException
	{
		return pdCustomer.getInfoCustomerForWorkOrder(customer);
	}

	
	
	/*<function getCustomerRelatedInfo>
	<param>long id</param>
	<return>Customer</return>
	<comment>gets customer related infos</comment>
	<link>IPDCustomer.getCustomerRelatedInfo</link>	
</function>*/
	public Customer getCustomerRelatedInfo(long id) throws ServerArchipelException
	{
		return pdCustomer.getCustomerRelatedInfo(id);		
	}	
	
	
	/*<function getAllCustomerDeliverySchemes>
	<param>long customerID</param>
	<return>ArrayList</return>
	<comment>retrieves the delivery schemes for a customer</comment>
	<link>IPDCustomerDeliveryScheme.loadAllInfo</link>
</function>*/
	public ArrayList getAllCustomerDeliverySchemes(long customerID) throws ServerArchipelException
	{  				
		return pdCustomerDeliveryScheme.loadAllInfo(customerID);
	}
	
	
	/*<function getAllCustomerDeliverySchemes>
	<param>long customerID, boolean loadRouteStops, long deliveryDate</param>
	<return>ArrayList</return>
	<comment>retrieves the delivery schemes for a customer</comment>
	<link>IPDCustomerDeliveryScheme.loadAllInfo</link>
</function>*/
	public ArrayList getAllCustomerDeliverySchemes(long customerID, boolean loadRouteStops, long deliveryDate) throws ServerArchipelException
	{  				
		// The delivery date arrives as a long and is converted before the lookup.
		return pdCustomerDeliveryScheme.loadAllInfo(customerID, loadRouteStops, ABSUtil.fromLongToDate(deliveryDate));
	}
		
		
	/*<function getCustomerDeliverySchemes>
	<param>long customerID</param>
	<return>ArrayList</return>
	<comment>loads the delivery schemes for the customer</comment>
	<link>IPDCustomerDeliveryScheme.loadAll</link>
</function>*/
	public ArrayList getCustomerDeliverySchemes(long customerID) throws ServerArchipelException
	{  				
		return pdCustomerDeliveryScheme.loadAll(customerID);
	}
	
	
	/*<function getCustomerAndDeliverySchemes>
	<param>long customerID</param>
	<return>Customer</return>
	<comment>loads the customer with its delivery schemes</comment>
	<link>IPDCustomer.loadInfo, IPDCustomerDeliveryScheme.loadAll</link>
</function>*/
	public Customer  getCustomerAndDeliverySchemes(long customerID) throws ServerArchipelException
	{  				
		// Returns null for an ID of 0 or less without touching the database. Otherwise it loads
		// the customer, its delivery scheme lines and its garment delivery days (type 2).
		if (customerID <= 0)
			return null;
		Customer cust = new Customer(customerID);
		pdCustomer.loadInfo(cust);
		ArrayList linesPerDelScheme = pdCustomerDeliveryScheme.loadAll(customerID, false, -1);
		if (cust != null) 
		{
			cust.setAllDeliverySchemes(linesPerDelScheme);
			// set the garment delivery days
			cust.setGarmentDeliveryDays(pdCustomer.loadDeliveryDays(cust.getID(), 2));	
		}
		return cust;
	}
	
	/**
	 * Loads the customer with its delivery schemes for a date field.
	 * 
	 * @param parentID the customer id
	 * @return the customer, or null for an id that is not positive
	 */
	public Customer  getCustomerAndDeliverySchemesForDateField(long parentID) throws ServerArchipelException
	{  				
		if (parentID <= 0)
			return null;
		Customer cust = new Customer(parentID);
		pdCustomer.loadInfo(cust);
		// Unlike the method above, the lines come from the route stop data access, and garment
		// days are not loaded.
		ArrayList linesPerDelScheme = pdRouteStop.getCustomerAndDeliverySchemesForDateField(parentID);
		if (cust != null) 
			cust.setAllDeliverySchemes(linesPerDelScheme);	
		return cust;
	}
	
	
	
	/*<function storeCustomerDeliverySchemes>
	<param>long customerID, long deliverySchemeID, ArrayList deliverySchemes, ArrayList deliveryDays, long customerDateActive</param>
	<return>boolean</return>
	<comment>saves a delivery scheme</comment>
	<link>IPDCustomerDeliveryScheme.storeCustomerDeliverySchemes, IPDCustomerDeliveryScheme.storeDeliveryDays</link>
</function>*/
	@AbsTransactional( doCommit = true)
	public boolean storeCustomerDeliverySchemes(long customerID, long deliverySchemeID, ArrayList deliverySchemes, 
			ArrayList deliveryDays, long customerDateActive)throws ServerArchipelException
	{
		boolean isNewRSCreated = false;
		
		// Stores the scheme lines with false as the fourth argument (addCustomer passes true) and
		// the active date converted from long, then stores the delivery days with type 1. The
		// returned flag comes from the first call only.
		isNewRSCreated = pdCustomerDeliveryScheme.storeCustomerDeliverySchemes(customerID, deliverySchemeID, 
				deliverySchemes, false, ABSUtil.fromLongToDate(customerDateActive));
		pdCustomerDeliveryScheme.storeDeliveryDays(customerID, deliverySchemeID, 1, deliveryDays);
		
		return isNewRSCreated;
		
	}
	
	
	
	
	/*<function getCustomerDeliverySchemePerWeek>
	<param>long customerID, long deliverySchemeID</param>
	<return>CustomerDeliverySchemePerWeek</return>
	<comment>gets the customer delivery scheme per week collection</comment>
	<link>IPDCustomerDeliveryScheme.getCustomerDeliverySchemePerWeek</link>
</function>*/
	public CustomerDeliverySchemePerWeek getCustomerDeliverySchemePerWeek(long customerID, long deliverySchemeID) throws ServerArchipelException
	{  				
		return pdCustomerDeliveryScheme.getCustomerDeliverySchemePerWeek(customerID, deliverySchemeID);
	}	
	
	
	/*<function getCustomerDeliverySchemeForDay>
	<param>long customerID, int dayID, boolean activeOnly</param>
	<return>ArrayList</return>
	<comment>gets the customer delivery scheme collection</comment>
	<link>IPDCustomerDeliveryScheme.getCustomerDeliverySchemeForDay</link>
</function>*/
	public ArrayList getCustomerDeliverySchemeForDay(long customerID, int dayID, boolean activeOnly) throws ServerArchipelException
	{
		return pdCustomerDeliveryScheme.getCustomerDeliverySchemeForDay(customerID, dayID, activeOnly);
	}
	
	
	/*<function getMaxFreqCustomerDeliverySchemeForDay>
	<param>long customerID, int dayID</param>
	<return>DeliveryScheme</return>
	<comment>gets the customer delivery scheme with maximum frequency for a specific day</comment>
	<link>IPDCustomerDeliveryScheme.getMaxFreqCustomerDeliverySchemeForDay</link>
</function>*/
	public DeliveryScheme getMaxFreqCustomerDeliverySchemeForDay(long customerID, int dayID) throws ServerArchipelException
	{
		return pdCustomerDeliveryScheme.getMaxFreqCustomerDeliverySchemeForDay(customerID, dayID);
	}
	
	
	
	/*<function getClustersForPlant>
	<param>long plantID</param>
	<return>ArrayList</return>
	<comment>gets all clusters for a plant</comment>
	<link>IPDCluster.getClustersForPlant</link>
</function>*/
	public ArrayList getClustersForPlant(long plantID) throws ServerArchipelException
	{
		return pdCluster.getClustersForPlant(plantID);
	}
	
		
	/*<function loadAllCustomerInvoiceAppendixes>
	<param>long customerID</param>
	<return>ArrayList</return>
	<comment>gets all customer invoice appendixes</comment>
	<link>IPDCustomerInvoiceAppendix.loadAll</link>
</function>*/
	public ArrayList loadAllCustomerInvoiceAppendixes(long customerID ) throws ServerArchipelException
	{
		return pdCustomerInvoiceAppendix.loadAll(customerID);
	}
	
		
	/*<function storeAllCustomerInvoiceAppendixes>
	<param>long customerID, ArrayList appendixes</param>
	<return>void</return>
	<comment>saves the list of appendixes for a specified customer</comment>
	<link>IPDCustomerInvoiceAppendix.storeCustomerInvoiceAppendix</link>
</function>*/
	@AbsTransactional( doCommit = true)
	public void storeAllCustomerInvoiceAppendixes(long customerID, ArrayList appendixes) throws ServerArchipelException
	{
		pdCustomerInvoiceAppendix.storeCustomerInvoiceAppendix(customerID, appendixes);
	}
	
	
	/*<function deleteCustomerInvoiceAppendix>
	<param>long customerID, long invoiceAppendixID</param>
	<return>void</return>
	<comment>deletes the specified appendix for a customer</comment>
	<link>IPDCustomerInvoiceAppendix.removeCustomerInvoiceAppendix</link>
</function>*/
	@AbsTransactional( doCommit = true)
	public void deleteCustomerInvoiceAppendix(long customerID, long invoiceAppendixID) throws ServerArchipelException
	{
		pdCustomerInvoiceAppendix.removeCustomerInvoiceAppendix(customerID, invoiceAppendixID);
	}
	
	
	/*<function getCustomerCurrency>
	<param>long customer_id</param>
	<return>Currency</return>
	<comment>gets customer currency</comment>
	<link>IPDCustomer.getCustomerCurrency</link>
</function>*/
	public Currency getCustomerCurrency(long customer_id ) throws ServerArchipelException
	{
		return pdCustomer.getCustomerCurrency(customer_id);
	}
	
	public boolean existsCustomersForDebtor(long debtor_id, boolean onlyActiveDeliveryCust) throws ServerArchipelException
	{
		// Passes -999 as the inactive date.
		return existsCustomersForDebtor(debtor_id, onlyActiveDeliveryCust, -999);
	}
	
	/*<function existsCustomersForDebtor>
	<param>long debtor_id, boolean onlyActiveDeliveryCust, long dateInactive</param>
	<return>boolean</return>
	<comment>checks if customers exist for a debtor</comment>
	<link>IPDCustomer.existsCustomersForDebtor</link>
</function>*/
	public boolean existsCustomersForDebtor(long debtor_id, boolean onlyActiveDeliveryCust, long dateInactive) throws ServerArchipelException
	{
		return pdCustomer.existsCustomersForDebtor(debtor_id, onlyActiveDeliveryCust, ABSUtil.fromLongToDate(dateInactive));
	}
	
	
/*<function updatePrices>
	<param>
	<parameter name="pl" type="CallbackObject">Procesbar listener</parameter>
	<parameter name="businessUnitID" type="long">business unit</parameter>
	<parameter name="updateGeneralPriceList" type="boolean">  - update the general price list codes</parameter>
	<parameter name="priceUpdateListType" type="int">  option for the general price list update</parameter>
	<parameter name="allPriceIndexCode" type="boolean">  all the price index code</parameter>
	<parameter name="fromPriceIndexCode" type="String">  all the price index code from</parameter>
	<parameter name="toPriceIndexCode" type="String">  all the price index code to</parameter>
	<parameter name="allPriceList" type="boolean">  all price list</parameter>
	<parameter name="fromPriceCode" type="String">  price code from</parameter>
	<parameter name="toPriceCode" type="String">  price code to</parameter>
	<parameter name="allMarketSegments" type="boolean">  all market segments</parameter>
	<parameter name="fromMarketSegmentCode" type="String">  market segment code from</parameter>
	<parameter name="toMarketSegmentCode" type="String">  market segment code to</parameter>
	<parameter name="allChains" type="boolean">  chains</parameter>
	<parameter name="fromChainCode" type="String">  from chain code</parameter>
	<parameter name="toChainCode" type="String">  to chain code</parameter>
	<parameter name="allCustomers" type="boolean">  all customer code </parameter>
	<parameter name="minCustomerNumber" type="long">  min customer code</parameter>
	<parameter name="maxCustomerNumber" type="long">  max customer code</parameter>
	<parameter name="allProductGroups" type="boolean">  all product groups</parameter>
	<parameter name="allProducts" type="boolean">  all products</parameter>
	<parameter name="allSizes" type="boolean">  all sizes</parameter>
	<parameter name="allFinishingMethods" type="boolean">  all finishing methods</parameter>
	<parameter name="allWeighingCategories" type="boolean">  all weighing categories</parameter>
	<parameter name="allRepairTypes" type="boolean">  all repair types</parameter>
	<parameter name="allChanges" type="boolean">  all changes</parameter>
	<parameter name="allSpecialCharges" type="boolean">  all special charges</parameter>
	<parameter name="allWearerFunction" type="boolean">  all wearer function</parameter>
	<parameter name="fromProductGroupCode" type="String">  product group code from</parameter>
	<parameter name="toProductGroupCode" type="String">  product group code to</parameter>
	<parameter name="fromProductCode" type="String">  product code from</parameter>
	<parameter name="toProductCode" type="String">  product code to</parameter>
	<parameter name="fromSizeCode" type="String">  size code from</parameter>
	<parameter name="toSizeCode" type="String">  size code to</parameter>
	<parameter name="fromFinishingMethodCode" type="String">  finishing methode code from</parameter>
	<parameter name="toFinishingMethodCode" type="String">  finishing methode code to</parameter>
	<parameter name="fromWeighingCategoryCode" type="String">  weighing category code from</parameter>
	<parameter name="toWeighingCategoryCode" type="String">  weighing category code to</parameter>
	<parameter name="fromChanges" type="long">  change code from</parameter>
	<parameter name="toChanges" type="long">  change code to</parameter>
	<parameter name="fromFrequency" type="long">  frequence from</parameter>
	<parameter name="toFrequency" type="long">  frequence to</parameter>
	<parameter name="fromRepairType" type="String">  repear type from</parameter>
	<parameter name="toRepairType" type="String">  repear type to</parameter>
	<parameter name="fromSpecialChargeCode" type="String">  special charge code from</parameter>
	<parameter name="toSpecialChargeCode" type="String">  special charge code to</parameter>
	<parameter name="fromWearerFunctionCode" type="String">  wearer function code from</parameter>
	<parameter name="toWearerFunctionCode" type="String">  wearer function code to</parameter>
	<parameter name="updateFixedRepairPrice" type="boolean">  update fixed repair price</parameter>
	<parameter name="updatePerMinutePrice" type="boolean">  update per minute price</parameter>
	<parameter name="applyPercentage" type="boolean">  apply percentage</parameter>
	<parameter name="percentage" type="double">  percentage</parameter>
	<parameter name="applyFixedAmount" type="boolean">  apply fixed mount</parameter>
	<parameter name="fixedAmount" type="double">  fixed amount</parameter>
	<parameter name="applyCurrency" type="boolean">  apply currency</parameter>
	<parameter name="currencyID" type="long">  currency ID</parameter>
	<parameter name="lstartDate" type="long">  start date</parameter>
	<parameter name="skipProduct" type="boolean">  </parameter>
	<parameter name="excludeAniversary" type="boolean">  </parameter>
	<parameter name="includeInactive" type="boolean">  include inactive</parameter>
	<parameter name="canCommit" type="boolean">  can commit, otherwise the changes are rolled back</parameter>	
	<parameter name="dialogCode" type="String">  dialog code for the process job log</parameter>
  </param>
	<return>void</return>
	<comment>updates the prices</comment>
	<link>PriceUpdates.updatePrices</link>
</function>*/	
	public void updatePrices(CallbackObject pl, long businessUnitID, boolean updateGeneralPriceList, int priceUpdateListType, 
			boolean allPriceIndexCode, String fromPriceIndexCode, String toPriceIndexCode, 
			boolean allPriceList, String fromPriceCode, String toPriceCode, 
			boolean allMarketSegments, String fromMarketSegmentCode, String toMarketSegmentCode, 
			boolean allChains, String fromChainCode, String toChainCode, 
			boolean allCustomers, long minCustomerNumber, long maxCustomerNumber,
			boolean allProductGroups, boolean allProducts, boolean allSizes, boolean allFinishingMethods, boolean allWeighingCategories, 
			boolean allRepairTypes, boolean allChanges, boolean allSpecialCharges, boolean allWearerFunction, 
			String fromProductGroupCode,  String toProductGroupCode,  String fromProductCode,  String toProductCode,  
			String fromSizeCode,  String toSizeCode,  String fromFinishingMethodCode,  String toFinishingMethodCode,  
			String fromWeighingCategoryCode,  String toWeighingCategoryCode,  long fromChanges,  long toChanges,  
			long fromFrequency,  long toFrequency,  String fromRepairType,  String toRepairType,  
			String fromSpecialChargeCode,  String toSpecialChargeCode,  String fromWearerFunctionCode,  String toWearerFunctionCode,  
			boolean updateFixedRepairPrice, boolean updatePerMinutePrice, boolean applyPercentage, double percentage, 
			boolean applyFixedAmount, double fixedAmount, boolean applyCurrency, long currencyID, long lstartDate,
			boolean skipProduct, boolean excludeAniversary, boolean includeInactive, boolean canCommit,
			String dialogCode, 
			boolean allBudgetProtectionComponents, int fromBudgetProtectionComponent, int toBudgetProtectionComponent) throws ServerArchipelException
	{
		// Runs a price update. An optional progress listener wraps the callback, a log process job
		// is created for log destinations other than -1 and 1, PriceUpdates does the work, and a
		// run with canCommit false is rolled back. Errors are only logged, and the listener is
		// ended in every case.
		Date startDate = ABSUtil.fromLongToDate(lstartDate);
		// wrap the callback object in a progress listener
		ProxyCallbackProgressListener proxyPL = null; 
		if (pl != null)
			proxyPL = new ProxyCallbackProgressListener(pl);
		
		long absLogProcessJobID = -1;
		
		try
		{
			if (proxyPL != null) 
				proxyPL.startProcess();

			// create a process job log for log destinations other than 1
			int settingLogDestination = ScheduledProcessLogFile.getSettingLogDestination(getSession().getCurrentBusinessUnit().getPlant());
			// Example: destination 2 creates a job and passes its ID, while -1 or 1 leave the ID
			// at -1. A job object that comes back null also leaves -1.
			if(settingLogDestination  > -1 && settingLogDestination  != 1)
			{
				LogProcessJob logProcessJob = Main.getBean(LogProcessJob.class);
				ContextAbsLogProcessJobCreation contextAbsLogprocess = new ContextAbsLogProcessJobCreation(dialogCode) ;
				AbsLogProcessJob absLogProcessJob = logProcessJob.createAbsLogProcessJobObject(contextAbsLogprocess);
				
				if(absLogProcessJob != null){
					absLogProcessJobID = absLogProcessJob.getID();
				}
			}
			
			PriceUpdates priceUpdates = Main.getBean(PriceUpdates.class);
			priceUpdates.updatePrices(proxyPL, 
					settingLogDestination, absLogProcessJobID,
					businessUnitID, updateGeneralPriceList, priceUpdateListType, 
					allPriceIndexCode, fromPriceIndexCode, toPriceIndexCode, 
					allPriceList, fromPriceCode, toPriceCode, 
					allMarketSegments, fromMarketSegmentCode, toMarketSegmentCode, 
					allChains, fromChainCode, toChainCode, allCustomers, minCustomerNumber, maxCustomerNumber,
					allProductGroups, allProducts, allSizes, allFinishingMethods, allWeighingCategories, 
					allRepairTypes, allChanges, allSpecialCharges, allWearerFunction, 
					fromProductGroupCode,  toProductGroupCode,  fromProductCode,  toProductCode,  
					fromSizeCode,  toSizeCode,  fromFinishingMethodCode,  toFinishingMethodCode,  
					fromWeighingCategoryCode,  toWeighingCategoryCode,  
					fromChanges,  toChanges,  
					fromFrequency,  toFrequency,  
					fromRepairType,  toRepairType,  
					fromSpecialChargeCode,  toSpecialChargeCode,  
					fromWearerFunctionCode,  toWearerFunctionCode,  
					updateFixedRepairPrice, updatePerMinutePrice, 
					applyPercentage, percentage, 
					applyFixedAmount, fixedAmount, 
					applyCurrency, currencyID, startDate,
					skipProduct, excludeAniversary, includeInactive, canCommit,
					allBudgetProtectionComponents, fromBudgetProtectionComponent, toBudgetProtectionComponent);
		
			// With canCommit false, the changes PriceUpdates made are rolled back here, after it
			// returns; canCommit is passed to PriceUpdates as well.
			if(!canCommit) { 
				Transaction.rollback();
			} 
		    
		}
		catch (Exception e)
		{
			// Any failure is logged and swallowed, so the caller gets no exception.
			ExceptionHandlerServer.handleWithLogOnly(e, "Update prices"); 
		}
		finally
		{			
			// endProcess gets the session and runs after success, failure or rollback alike.
			if (proxyPL != null) proxyPL.endProcess(getSession()); 
		}

	}



	/*<function updateCustomerRelated>
	<param>long customer_id, int value</param>
	<comment>changes the value of the customerRelated flag</comment>
	<link>IPDCustomer.updateCustomerRelated</link>
</function>*/
	@AbsTransactional(doCommit=true)
	public void updateCustomerRelated(long customer_id, int value) throws ServerArchipelException
	{
		pdCustomer.updateCustomerRelated(customer_id, value);  
	}
	
	
	/*<function getCustomerRelatedValue>
	<param>long id</param>
	<return>int</return>
	<comment>gets the value of the customerRelated flag</comment>
	<link>IPDCustomer.getCustomerRelatedValue</link>
</function>*/

	public int getCustomerRelatedValue(long id) throws ServerArchipelException
	{
		return pdCustomer.getCustomerRelatedValue(id);  
	}

  /**
   * Occupancy is saved first for each department; then its day list is built and stored. Example:
   * linen Mon, Wed, garment Wed, Fri and department days Mon store Wed, Fri.
   */
  @AbsTransactional(doCommit = true)
  public void updateDepartments(ArrayList<Department> departments) throws ServerArchipelException {
    Iterator it2 = departments.iterator();
    while (it2.hasNext()) {
      Department dep = (Department) it2.next();
      pdDepartment.updateOccupancy(dep.getID(), dep.getOccupancy());
      // the customer's delivery days that the department does not have, without duplicates
      ArrayList resultDeliveryDays = pdCustomer.getAllDeliveryDays(dep.getCustomer().getID(), 1);
      // Type 1 days are read first and type 2 days appended; the first list must not be null for
      // addAll.
      resultDeliveryDays.addAll(pdCustomer.getAllDeliveryDays(dep.getCustomer().getID(), 2));
      if (resultDeliveryDays != null && dep.getAllDeliveryDays() != null) {
        Iterator it = resultDeliveryDays.iterator();
        while (it.hasNext()) {
          Day day = (Day) it.next();
          // Removal uses Day.equals through contains and runs only when the department has a day
          // list; with none, all of the customer's days pass on.
          if (dep.getAllDeliveryDays().contains(day)) {
            it.remove();
          }
        }
      }
      if (resultDeliveryDays != null) {
        Iterator it = resultDeliveryDays.iterator();
        ArrayList depDD = new ArrayList();
        while (it.hasNext()) {
          Day day = (Day) it.next();
          // Duplicates are dropped keeping the first occurrence, so linen order comes before
          // garment order.
          if (!depDD.contains(day)) {
            depDD.add(day);
          }
        }
        resultDeliveryDays = depDD;
      }
      pdDepartment.storeDeliveryDays(dep.getID(), resultDeliveryDays);
    }
  }

  public ArrayList getCustomersToPrintOrderForm(RouteControl rc) throws ServerArchipelException {
    return pdCustomer.getCustomersToPrintOrderForm(rc);
  }

  public boolean isCustomerCommMethodOrder(ArrayList customerIDs) throws ServerArchipelException {
    return pdCustomer.isCustomerCommMethodOrder(customerIDs);
  }

  /**
   * The delivery date is converted; every range bound and the language and plant IDs pass through
   * unchanged.
   */
  public ArrayList getCustomersToPrintOrderForm(long ldeliveryDate, int selectionType, String minDepotCode, String maxDepotCode, long minRouteNr,
      long maxRouteNr, long minCustomerNr, long maxCustomerNr, String minCommMeth, String maxCommMeth, long languageID, long plantID)
      throws ServerArchipelException {
    Date deliveryDate = ABSUtil.fromLongToDate(ldeliveryDate);
    return pdCustomer.getCustomersToPrintOrderForm(deliveryDate, selectionType, minDepotCode, maxDepotCode, minRouteNr, maxRouteNr, minCustomerNr,
        maxCustomerNr, minCommMeth, maxCommMeth, languageID, plantID);
  }

  public ArrayList getCollectionForCombo(SelectionCriteria sc) throws ServerArchipelException {
    return pdCustomer.getCollectionForCombo(sc);
  }

  @AbsTransactional(doCommit = true)
  public void updateCostCenterDeleteOldAddress(CostCenter obj, long prevAddressID) throws ServerArchipelException {
    pdCostCenter.store(obj);
    if (!pdCostCenter.existsCostCenterWithAddress(prevAddressID) && !pdCustomer.existsCustomerWithAddress(prevAddressID)
        && !pdCostCenter.existsCostCenterWithAddress(prevAddressID)) {
      pdAddress.remove(prevAddressID);
    }
  }

  public PersistentObject getCustomerMinimalInfo(long id) throws ServerArchipelException {
    return pdCustomer.getCustomerMinimalInfo(id);
  }

  public ArrayList getAllMonthlyPatientDaysPerYearCustomer(int year, long customerID, long webUserID, boolean adjust) throws ServerArchipelException {
    // The budget-control-without-reallocation flag is asked from the service on each call and
    // passed along with the selection.
    boolean hasBudgetControlNoReallocate = customerService.hasBudgetControlModuleNoReallocate();
    return pdPatientDay.getAllMonthlyPatientDaysPerYearCustomer(year, customerID, webUserID, hasBudgetControlNoReallocate, adjust);
  }

  public ArrayList getAllWeeklyPatientDaysPerYearCustomer(int year, long customerID, int fromWeek, int toWeek, long webUserID, boolean adjust)
      throws ServerArchipelException {
    boolean hasBudgetControlNoReallocate = customerService.hasBudgetControlModuleNoReallocate();
    return pdPatientDay.getAllWeeklyPatientDaysPerYearCustomer(year, customerID, fromWeek, toWeek, webUserID, hasBudgetControlNoReallocate, adjust);
  }

  @AbsTransactional(doCommit = true)
  public void updatePatientDays(ArrayList lines, long customerID, int year) throws ServerArchipelException {
    // A RecordChangedException is rethrown as a new one with the same update info; other
    // exceptions pass through unchanged.
    try {
      pdPatientDay.updatePatientDays(lines);
    } catch (RecordChangedException ex) {
      throw new RecordChangedException(ex.getPOUpdateInfo());
    }
    // With a real customer ID (not -1), the budget-not-relevant patient info is refreshed for that
    // year after the update.
    if (customerID != -1) {
      pdPatientDay.updateBudgetNotRelevantPatientInfoForCustomer(customerID, year);
    }
  }

  @AbsTransactional(doCommit = true)
  public void updatePatientDaysWeb(ArrayList lines) throws ServerArchipelException {
    // Passes -1 and 0, so the refresh step is skipped.
    updatePatientDaysWeb(lines, -1, 0);
  }

  @AbsTransactional(doCommit = true)
  public void updatePatientDaysWeb(ArrayList lines, long customerID, int year) throws ServerArchipelException {
    try {
      pdPatientDay.updatePatientDaysWeb(lines);
    } catch (RecordChangedException ex) {
      throw new RecordChangedException(ex.getPOUpdateInfo());
    }
    if (customerID != -1) {
      pdPatientDay.updateBudgetNotRelevantPatientInfoForCustomer(customerID, year);
    }
  }

  public int getNoOfPatientDays(long webUserID, long customerID, int minYear, int maxYear, int fromMonth, int toMonth, long fromDepNo, long toDepNo,
      boolean adjusted, long[] departmentsList) throws ServerArchipelException {
    return pdPatientDay.getNoOfPatientDays(webUserID, customerID, minYear, maxYear, fromMonth, toMonth, fromDepNo, toDepNo, adjusted, departmentsList);
  }

  /**
   * Start and end dates are converted from long; every code range passes through unchanged.
   */
  public ArrayList getNoOfPatientDaysPerCostCentre(long webUserID, long customerID, int year, int fromMonth, int toMonth, long fromDepNo, long toDepNo,
      boolean adjusted, boolean allProducts, String minPrCode, String maxPrCode, boolean allSizes, String minSzCode, String maxSzCode,
      boolean allFinMeths, String minFmCode, String maxFmCode, boolean allProductGroupss, String minPrGrCode, String maxPrGrCode, boolean allActivities,
      String minAcCode, String maxAcCode, long startDate, long endDate) throws ServerArchipelException {
    return pdPatientDay.getNoOfPatientDaysPerCostCentre(webUserID, customerID, year, fromMonth, toMonth, fromDepNo, toDepNo, adjusted, allProducts,
        minPrCode, maxPrCode, allSizes, minSzCode, maxSzCode, allFinMeths, minFmCode, maxFmCode, allProductGroupss, minPrGrCode, maxPrGrCode,
        allActivities, minAcCode, maxAcCode, ABSUtil.fromLongToDate(startDate), ABSUtil.fromLongToDate(endDate));
  }

  public ArrayList getNoOfPatientDaysPerCostCentreNewWeb(long webUserID, long customerID, int minYear, int maxYear, int fromMonth, int toMonth,
                                                         long[] departmentsList) throws ServerArchipelException {
    return pdPatientDay.getNoOfPatientDaysPerCostCentreNewWeb(webUserID, customerID, minYear, maxYear, fromMonth, toMonth, departmentsList);
  }

  public PersistentObject getCustomerCoverPageInfo(long id) throws ServerArchipelException {
    // Returns the stored cover page when one exists; otherwise a new object holding only the
    // customer ID and DB flag 'I'. Never returns null.
    CustomerCoverPageInfo obj = new CustomerCoverPageInfo();
    obj.setCustomerID(id);
    if (pdCustomerCoverPageInfo.existsCustomerCoverPageInfo(id)) {
      pdCustomerCoverPageInfo.load(obj);
    } else {
      obj.setDBFlag('I');
    }
    return obj;
  }

  @AbsTransactional(doCommit = true)
  public void deleteCustomerCoverPageInfo(long id) throws ServerArchipelException {
    // Deleting a cover page that does not exist does nothing.
    if (pdCustomerCoverPageInfo.existsCustomerCoverPageInfo(id)) {
      pdCustomerCoverPageInfo.remove(id);
    }
  }

  /**
   * Same pattern as the cover page: loaded when present, otherwise a new object flagged 'I'.
   */
  public PersistentObject getCustomerEDIInfo(long id) throws ServerArchipelException {
    CustomerEDIInfo obj = new CustomerEDIInfo();
    obj.setCustomerID(id);
    if (pdCustomerEDIInfo.existsCustomerEDIInfo(id)) {
      pdCustomerEDIInfo.load(obj);
    } else {
      obj.setDBFlag('I');
    }
    return obj;
  }

  public ArrayList getAllWEBUserCustomers(long webUserID) throws ServerArchipelException {
    return pdWEBUserCustomer.loadAll(webUserID);
  }

  @AbsTransactional(doCommit = true)
  public void deleteWEBUserDepartment(long webUserCustomerID, long departmentID) throws ServerArchipelException {
    pdWEBUserCustomer.removeDepartment(webUserCustomerID, departmentID);
  }

  @AbsTransactional(doCommit = true)
  public void deleteAllWEBUserDepartments(long webUserCustomerID) throws ServerArchipelException {
    pdWEBUserCustomer.removeAllDepartments(webUserCustomerID);
  }

  public boolean hasWEBUserDepartments(long webUserID, long customerID) throws ServerArchipelException {
    return pdWEBUserCustomer.hasWEBUserDepartments(webUserID, customerID);
  }

  /**
   * Returns 1 when no wearer has the address or the address is null. Otherwise it sends the
   * wearer's stored password to the address together with its web user and returns the service's
   * code.
   */
  public int wearerForgotPassword(String emailAddress) throws ServerArchipelException {
    int ret = -7;
    Wearer wearer = getWearerByEmail(emailAddress);
    if (wearer != null) {
      // The web user is found through the wearer and loaded before the mail is sent.
      WEBUser wu = new WEBUser(pdWearer.getWebUserByWearer(wearer.getID()));
      pdWEBUser.loadInfo(wu);
      if (wu != null && emailAddress != null) {
        ret = 2;
        String password = wearer.getPassword();
        ret = customerService.sendEmail(emailAddress, password, wu);
      } else {
        ret = 1;
      }
    } else {
      ret = 1;
    }

    return ret;
  }

  /**
   * NoDataFoundException means no wearer has the address, and gives null.
   */
  public Wearer getWearerByEmail(String email) throws ServerArchipelException {
    Wearer wearer = null;
    try {
      wearer = pdWearer.getWearerByEmail(email);
    } catch (NoDataFoundException e) {
      return null;
    }
    return wearer;
  }

  /**
   * The service's return code is dropped here, unlike in wearerForgotPassword.
   */
  public void sendEmail(String emailAddress, String password, WEBUser wu) throws ServerArchipelException {
    customerService.sendEmail(emailAddress, password, wu);
  }

  @AbsTransactional(doCommit = true)
  public int changeEmailAddress(long webUserID, String oldEmail, String newEmail, long wearerID) throws ServerArchipelException {
    int ret = -7;
    WEBUser wu = new WEBUser(webUserID);
    pdWEBUser.loadInfo(wu);
    Wearer wearer = new Wearer(wearerID);
    if (wearerID > 0) {
      try {
        // A wearer that cannot be found goes to the handler.
        pdWearer.loadInfo(wearer);
      } catch (NoDataFoundException ndfe) {
        ExceptionHandlerServer.handle(ndfe);
      }
    }
    if (wearerID == -1) {
      ret = wu.validateEmail(oldEmail, newEmail);
    } else {
      ret = wearer.validateEmail(oldEmail, newEmail);
    }
    if (ret == 0) {
      ret = -8;
      if (wearerID == -1) {
        pdWEBUser.changeEmailAddress(webUserID, newEmail);
      } else {
        pdWearer.changeWearerEmail(wearerID, newEmail);
      }
      ret = 0;
    }
    return ret;
  }

  @AbsTransactional(doCommit = true)
  public void changeWearerPassword(long wearerId, String newPassword) throws ServerArchipelException {
    pdWearer.changeWearerPassword(wearerId, newPassword);
  }

  public boolean existsInvoiceCoverPageInfo(long invoiceID) throws ServerArchipelException {
    return pdCustomerCoverPageInfo.existsInvoiceCoverPageInfo(invoiceID);
  }

  public PersistentObject getCustomerLockerManagement(long id) throws ServerArchipelException {
    // Returns null when no locker management exists for the ID; false is passed as the second load
    // argument.
    try {
      CustomerLockerManagement obj = new CustomerLockerManagement();
      obj.setID(id);
      pdCustomerLockerManagement.loadInfo(obj, false);
      return obj;
    } catch (NoDataFoundException e) {
      return null;
    }
  }

  public long getBulkDeliveryDepartment(long customerID) throws ServerArchipelException {
    return pdCustomer.getBulkDeliveryDepartment(customerID);
  }

  public ArrayList getAllActiveActivitiesPerCustomer(long customerID, long languageID) throws ServerArchipelException {
    return pdCustomerActivities.getAllActiveActivitiesPerCustomer(customerID, languageID);
  }

  public ArrayList getAllCustomerActivitiesExtraInfo(long customerID) throws ServerArchipelException {
    return pdCustomerActivities.getAllCustomerActivitiesExtraInfo(customerID);
  }

  public ArrayList getAllCustomerActivitiesExtraInfo(long customerID, long activityID, boolean checkDefaultBU) throws ServerArchipelException {
    return pdCustomerActivities.getAllCustomerActivitiesExtraInfo(customerID, activityID, checkDefaultBU);
  }

  @AbsTransactional(doCommit = true)
  public void updateMonthsPerYear(long customerID, ArrayList months) throws ServerArchipelException {
    pdCustomerMonth.updateMonthsPerYear(customerID, months);
  }

  /**
   * Ensures the year has its months: with fewer than 12 stored, createMonthsPerYear runs, the list
   * is read again, and the write is committed. Example: 0 rows creates them and returns the new
   * list; 12 rows are simply read twice.
   */
  @AbsTransactional(doCommit = true)
  public ArrayList getMonthsPerYear(long customerID, int year) throws ServerArchipelException {
    ArrayList result = pdCustomerMonth.getMonthsPerYear(customerID, year);
    if (result == null || result.size() < 12) {
      pdCustomerMonth.createMonthsPerYear(customerID, year);
    }
    return pdCustomerMonth.getMonthsPerYear(customerID, year);
  }

  /**
   * True only with at least 12 month rows for the year; no rows or 11 rows give false.
   */
  public boolean areCustomerMonthsDefined(long customerID, int year) throws ServerArchipelException {
    ArrayList result = pdCustomerMonth.getMonthsPerYear(customerID, year);
    if (result == null || result.size() < 12) {
      return false;
    }
    return true;
  }

  public boolean areMonthsDefinedforCustomer(long customerID) throws ServerArchipelException {
    return pdCustomerMonth.areMonthsDefinedforCustomer(customerID);
  }

  public ArrayList<BudgetPerYearCustomer> getAllWeeklyBudgetsPerYearCustomer(int year, long customerID, int fromWeek, int toWeek, long webUserID)
      throws ServerArchipelException {
    return pdBudget.getAllWeeklyBudgetsPerYearCustomer(year, customerID, fromWeek, toWeek, webUserID);
  }

  /**
   * isPeriod switches from monthly budgets to budgets per period.
   */
  public ArrayList<BudgetPerYearCustomer> getAllMonthlyBudgetsPerYearCustomer(int year, long customerID, long webUserID, boolean isPeriod)
      throws ServerArchipelException {
    if (isPeriod) {
      return pdBudget.getAllBudgetsPerPeriodCustomer(year, customerID, webUserID);
    }
    return pdBudget.getAllMonthlyBudgetsPerYearCustomer(year, customerID, webUserID);
  }

  public ArrayList<CustomerBudgetDefinition> getAllCustomerInvoiceBudgetsPerYear(SelectionCriteria sc) throws ServerArchipelException {
    return pdCustomerInvoiceBudget.loadAllCustomerInvoiceBudgets(sc);
  }

  /**
   * Null or empty input does nothing. Definitions without invoice budgets are skipped, and the
   * rest store their budgets under the definition ID.
   */
  @AbsTransactional(doCommit = true)
  public void saveCustomerInvoiceBudgets(ArrayList<CustomerBudgetDefinition> definitions) throws ServerArchipelException {
    if (definitions == null || definitions.isEmpty()) {
      return;
    }
    for (CustomerBudgetDefinition definition : definitions) {
      if (definition.getAllCustomerInvoiceBudgets() != null && !definition.getAllCustomerInvoiceBudgets().isEmpty()) {
        pdCustomerInvoiceBudget.storeAll(definition.getID(), definition.getAllCustomerInvoiceBudgets());
      }
    }
  }

  @AbsTransactional(doCommit = true)
  public void updateBudgets(ArrayList lines, long webUserId) throws ServerArchipelException {
    pdBudget.updateBudgets(lines, webUserId);
  }

  @AbsTransactional(doCommit = true)
  public void cleanUpWEBSessions(boolean newWebApp) throws ServerArchipelException {
    pdWEBUser.cleanUpWEBSessions(newWebApp);
  }

  @AbsTransactional(doCommit = true)
  public void cleanUpWEBSession(String sessionID, boolean newWebApp) throws ServerArchipelException {
    pdWEBUser.cleanUpWEBSession(sessionID, newWebApp);
  }

  @AbsTransactional(doCommit = true)
  public void webUserLoggedOff(long webUserId) throws ServerArchipelException {
    // false records the log-off for the web user.
    pdWEBUser.updateWebUserForLogInLogOff(webUserId, false);
  }

  @AbsTransactional(doCommit = true)
  public void webUserCustomerSelected(long webUserSessionId, long customerId) throws ServerArchipelException {
    pdWEBUser.webUserCustomerSelected(webUserSessionId, customerId);
  }

  public long getFirstFreeCustomerNumber() throws ServerArchipelException {
    return pdCustomer.getFirstFreeCustomerNumber();
  }

  /**
   * Searches only within custMin to custMax, e.g. 1000 and 1999 look for a free number in that
   * block.
   */
  public long getFirstFreeCustomerNumber(long custMin, long custMax) throws ServerArchipelException {
    return pdCustomer.getFirstFreeCustomerNumber(custMin, custMax);
  }

  public long getMaxCustomerNumber() throws ServerArchipelException {
    return pdCustomer.getMaxCustomerNumber();
  }

  public ArrayList existsCustomersForMasterAccount(long masterAccountID) throws ServerArchipelException {
    return pdCustomer.existsCustomersForMasterAccount(masterAccountID);
  }

  /**
   * TransferCustomerProcedures is set up with false and run; a true result is committed here, and
   * the commit depends only on that result.
   */
  public boolean transferCustomer(CallbackObject pl, Customer customer, BusinessUnit fromBU, BusinessUnit toBU, PlantDepartment plantDep,
      boolean isProcessBU, boolean testRun) throws ServerArchipelException {
    TransferCustomerProcedures transferCustomerProcedures = Main.getBean(TransferCustomerProcedures.class);
    transferCustomerProcedures.initialize(false);
    boolean transferSuccesfull = transferCustomerProcedures.transferCustomer(pl, customer, fromBU, toBU, plantDep, isProcessBU, testRun);
    if (transferSuccesfull) {
      Transaction.commit();
    }
    return transferSuccesfull;
  }

  /**
   * Commits only a successful run that is not a test run; a test run's changes are left
   * uncommitted here.
   */
  public boolean transferRoute(CallbackObject pl, Route route, BusinessUnit fromBU, BusinessUnit toBU, boolean testRun, boolean isProcessBU)
      throws ServerArchipelException {
    TransferCustomerProcedures transferCustomerProcedures = Main.getBean(TransferCustomerProcedures.class);
    transferCustomerProcedures.initialize(false);
    boolean transferSuccesfull = transferCustomerProcedures.transferRoute(pl, route, fromBU, toBU, testRun, isProcessBU);
    if (transferSuccesfull && !testRun) {
      Transaction.commit();
    }
    return transferSuccesfull;
  }

  public void inactivateCustomers(CallbackObject pl, long minCustomer, long maxCustomer, SelectionCriteria sc, boolean testRun) throws ServerArchipelException {
    // Set up with true, unlike the two transfers above; any exception goes to the handler.
    try {
      TransferCustomerProcedures transferCustomerProcedures = Main.getBean(TransferCustomerProcedures.class);
      transferCustomerProcedures.initialize(true);
      transferCustomerProcedures.inactivateCustomers(pl, minCustomer, maxCustomer, sc, testRun);
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    }
  }

	/**
	 * Get all customer surv types for a customer
	 *
	 * @param customerID Id of a customer to get all customerSurveyTypes for
	 * @return list of all survey types of the customer
	 * @throws ServerArchipelException Thrown In Case Of Exception
	 */
	public ArrayList getAllCustomerSurveyTypes(long customerID) throws ServerArchipelException
	{
		return pdCustomerSurveyType.loadAll(customerID);
	}

	/**
	 * Get contact person for a customer and surv type
	 *
	 * @param custID Id of a customer
	 * @param surveyTypeID Id of a surv type
	 * @return contact person object
	 * @throws ServerArchipelException Thrown In Case Of Exception
	 */
	public PersistentObject getContactPerson(long custID, long surveyTypeID) throws ServerArchipelException
	{
		return pdCustomerSurveyType.getContactPerson(custID, surveyTypeID);
	}

	/**
	 * Update the date of a CustomerSurveyType given by a customer and a surv type
	 *
	 * @param custID Id of a customer
	 * @param surveyTypeID Id of a surv type
	 * @param ldate New date
	 * @throws ServerArchipelException Thrown In Case Of Exception
	 */
	@AbsTransactional(doCommit = true)
	public void updateCustomerSurveyTypeDate(long custID, long surveyTypeID, long ldate) throws ServerArchipelException
	{
		Date date = ABSUtil.fromLongToDate(ldate);
		pdCustomerSurveyType.updateCustomerSurveyTypeDate(custID, surveyTypeID, date);
	}

	/**
	 * Get all surv scores for a set of parameters
	 *
	 * @param ldate Date as parameter
	 * @param custID Id of Customer As Parameter
	 * @param surveyTypeID Id of SurveyType As Parameter
	 * @param contactPersonID Id of contact person
	 * @param hasSurveyContactPers Flag for surv contact person
	 * @param surveyContactPers String constraint for surv conatct person
	 * @return List of all surv scores for a set of parameters
	 * @throws ServerArchipelException Thrown In Case Of Exception
	 */
	public ArrayList getAllSurveyScores(long ldate, long custID, long surveyTypeID, long contactPersonID, boolean hasSurveyContactPers, String surveyContactPers) throws ServerArchipelException
	{
		Date date = ABSUtil.fromLongToDate(ldate);
		return pdSurveyScore.getAllSurveyScores(date, custID, surveyTypeID, contactPersonID, hasSurveyContactPers, surveyContactPers);
	}

	/**
	 * Get a random survey contact person for a set of parameters
	 *
	 * @param custID Id of a customer
	 * @return List of randomly chosen survey contact persons for a id of customer
	 * @throws ServerArchipelException Thrown In Case Of Exception
	 */
	public ArrayList getRandomSurveyContactPerson(long custID) throws ServerArchipelException
	{
		return pdSurveyScore.getRandomSurveyContactPerson(custID);
	}

	/**
	 * Get the first department id for a given Customer
	 *
	 * @param custId Id of customer to get first department id for
	 * @return the first department id for a given Customer id
	 * @throws ServerArchipelException Thrown In Case Of Exception
	 */
	public long getFirstDepartmentIdForCustomer(long custId) throws ServerArchipelException
	{
		return pdDepartment.getFirstDepartmentIdForCustomer(custId);
	}

	/**
	 * Get the first distributionPoint id for a given Department
	 *
	 * @param departmentId Id of department to get first distributionpoint for
	 * @return the first distributionPoint for a given Department Id
	 * @throws ServerArchipelException Thrown In Case Of Exception
	 */
	public long getFirstDistribPointIdForDepartment(long departmentId) throws ServerArchipelException
	{
		return pdDepartment.getFirstDistribPointIdForDepartment(departmentId);
	}

	/**
	 * Change the value of the chainAndNationalAccount flag for a given CustomerInterface
	 *
	 * @param custInterface custInterface to change flag of
	 * @param plant Plant as parameter
	 * @param cust Customer as parameter
	 * @throws ServerArchipelException Thrown In Case Of Exception
	 */
	@AbsTransactional(doCommit = true)
	public void changeChainAndNationalAccount(CustomerInterface custInterface, Plant plant, Customer cust) throws ServerArchipelException
	{
		pdCustomerInterface.changeChainAndNationalAccount(custInterface, plant, cust);
	}

	/**
	 * Add chain and national account for a given CustomerInterface
	 *
	 * @param custInterface custInterface to add chain and national account for
	 * @throws ServerArchipelException Thrown In Case Of Exception
	 */
	@AbsTransactional(doCommit = true)
	public void addChainAndNationalAccount(CustomerInterface custInterface) throws ServerArchipelException
	{
		pdCustomerInterface.AddChainAndNationalAccount(custInterface);
	}

	/**
	 * Load maximum of legacy numbers for customers
	 *
	 * @return maximum value of customer legacy number
	 * @throws ServerArchipelException Thrown In Case Of Exception
	 */
	public long getMaxLegacyCustomerNumber() throws ServerArchipelException
	{
		return pdCustomer.getMaxLegacyCustomerNumber();
	}

	/**
	 * check if master account inherit price list
	 *
	 * @param custID Id of customer
	 * @return true if master account inherit price list. Otherwise false.
	 * @throws ServerArchipelException Thrown In Case Of Exception
	 */
	public boolean isMasterAccountInheritPriceList(long custID) throws ServerArchipelException
	{
		return pdCustomer.isMasterAccountInheritPriceList(custID);
	}

	/**
	 * 1st step for recording of a lost customer: calculates residual values and creates invoices.
	 * Errors are swallowed and null is returned.
	 *
	 * @param pl Callback progress log
	 * @param sc SelectionCriteria passed as parameter
	 * @return SelectionCriteria with additional business logic params
	 * @throws ServerArchipelException Thrown In Case Of Exception
	 */
	public SelectionCriteria recordLostCustomer_calcResValAndCreateInvoice(CallbackObject pl, SelectionCriteria sc) throws ServerArchipelException
	{
		SelectionCriteria scReturn = null;

		try{
			RecordLostCustomerProcedures recordLostCustomerProcedures = Main.getBean(RecordLostCustomerProcedures.class);

			scReturn = recordLostCustomerProcedures.recordLostCustomer_calcResValAndCreateInvoice(pl, sc);

			// The commit is reached only when the procedure returns normally; after an exception,
			// scReturn stays null and nothing is committed here.
			Transaction.commit();
		}
		catch (Exception e) {

		}

		return scReturn;
	}

	/**
	 * 2nd step for recording of a lost customer: finalizes the invoice and rags the garments.
	 * Errors are swallowed and null is returned.
	 *
	 * @param pl Callback progress log
	 * @param sc SelectionCriteria with additional business logic params
	 * @return Created or modified invoice header
	 * @throws ServerArchipelException Thrown In Case Of Exception
	 */
	public InvoiceHeader recordLostCust_FinalizeInvAndRagGarments(CallbackObject pl, SelectionCriteria sc) throws ServerArchipelException
	{
		try
		{
			RecordLostCustomerProcedures recordLostCustomerProcedures = Main.getBean(RecordLostCustomerProcedures.class);

			InvoiceHeader ih = recordLostCustomerProcedures.recordLostCust_FinalizeInvAndRagGarments(pl, sc);

			// Same as step 1: commit after a normal return, and null after an exception.
			Transaction.commit();
			return ih;
		}
		catch (Exception ex)
		{
		}

		return null;
	}

	/**
 	 * Print ascii order form for a given list of RouteControls
 	 *
	 * @param routeControls list of routecontrols to print ASCII order form for
	 * @throws ServerArchipelException Thrown In Case Of Exception
	 */
	public void printASCIIOrderForm(ArrayList routeControls) throws ServerArchipelException
	{
		String companyName = AppServer.getInstance().getCompanyShortName();

		// Prints only when the company short name matches CustomerCode.NAF's code, ignoring case;
		// for every other company the call does nothing.
		if(CustomerCode.NAF.getCode().equalsIgnoreCase(companyName))
			Main.getBean(PrintASCIIOrderForm.class).printOrderFormReportsForRouteControls(routeControls);
	}

	/**
 	 * Print ascii order form for a given RouteControls
 	 *
	 * @param rc order form related to this route control
	 * @param stops stops related to the given route control
	 * @throws ServerArchipelException Thrown In Case Of Exception
	 */
	public void printASCIIOrderForm(RouteControl rc, ArrayList stops) throws ServerArchipelException
	{
		String companyName = AppServer.getInstance().getCompanyShortName();

		// Same company check as the list form above.
		if(CustomerCode.NAF.getCode().equalsIgnoreCase(companyName))
			Main.getBean(PrintASCIIOrderForm.class).printOrderFormReportsForRouteControlAndStops(rc,stops);
	}

	/**
 	 * Print xml order form for a given list of RouteControls
 	 *
	 * @param routeControls Print order forms for these route controls
	 * @param printerLocation where the orderforms should be printed
	 * @throws ServerArchipelException Thrown In Case Of Exception
	 */
	public void printXMLOrderForm(ArrayList routeControls, String printerLocation) throws ServerArchipelException
	{
		String companyName = AppServer.getInstance().getCompanyShortName();

		// Same company check; other companies export nothing.
		if(CustomerCode.NAF.getCode().equalsIgnoreCase(companyName))
			Main.getBean(PrintXMLOrderForm.class).exportOrderFormReportsToXML(routeControls,printerLocation);
	}

	/**
 	 * Print xml order form for a given RouteControl and its selected stops
 	 *
	 * @param rc route control related to the stops
	 * @param printerLocation where the orderforms should be printed
	 * @param stopIDs selected stops
	 * @return true if there was data to export, false otherwise
	 * @throws ServerArchipelException Thrown In Case Of Exception
	 */
	public boolean printXMLOrderForm(RouteControl rc, String printerLocation, ArrayList stopIDs) throws ServerArchipelException
	{
		boolean hasDataToExport = false;
		String companyName = AppServer.getInstance().getCompanyShortName();

		// For other companies nothing is exported and false is returned.
		if(CustomerCode.NAF.getCode().equalsIgnoreCase(companyName))
			hasDataToExport = Main.getBean(PrintXMLOrderForm.class).exportOrderFormReportsToXML(rc,printerLocation,stopIDs);

		return hasDataToExport;
	}

	/**
 	 * Get delivery points for printing container stickers in advance
 	 *
	 * @param custoemrID customer id
	 * @param deliverypointID delivery point id
	 * @param stopID stop id
	 * @param distributionPointID distribution point related to the stop
	 * @param departmentId department related to the stop
	 * @param afterStickerPrint if after sticker print
	 * @return ArrayList of DeliveryPoints for Container Sticker In Advance
	 * @throws ServerArchipelException Thrown In Case Of Exception
	 */
	public ArrayList getDeliveryPointsForContainerStickerInAdvance(long custoemrID, long deliverypointID, long stopID, long distributionPointID, long departmentId, boolean afterStickerPrint) throws ServerArchipelException
	{
		return pdDeliveryPoint.getDeliveryPointsForContainerStickerInAdvance(custoemrID, deliverypointID, stopID, distributionPointID, departmentId, afterStickerPrint);
	}

	/**
 	 * get the invoice business unit for the activities and weighting category
 	 *
	 * @param customerID customerID
	 * @param weighingCategoryID weighingCategoryID
	 * @return invoiceable business unit
	 * @throws ServerArchipelException Thrown In Case Of Exception
	 */
	public long getInvoiceBUForWeighingCategory(long customerID, long weighingCategoryID) throws ServerArchipelException
	{
	   return pdCustomerActivities.getInvoiceBUForWeighingCategory(customerID, weighingCategoryID);
	}
	
	/**
 	 * Fetch InternalBusiness Unit For Weighing Category
 	 *
 	 * @param processingBusinessUnitId Processing business unit id to get invoice business unit for
 	 * @param customerID customer id to get invoice id for
 	 * @param weighingCategoryID weighing category to get invoice bu for
 	 * @return the internal Business Unit For Weighing Category
 	 * @throws ServerArchipelException Thrown In Case Of Exception
 	 */
 	public long getInternalBUForWeighingCategory(long processingBusinessUnitId, long customerID, long weighingCategoryID) throws ServerArchipelException
    {
		return pdCustomerActivities.getInternalBUForWeighingCategory(processingBusinessUnitId, customerID, weighingCategoryID);
	}

	/**
 	 * get the invoice business unit for the activities and linen category(activity)
 	 *
 	 * @param customerID customerID
 	 * @param activityID activityID
 	 * @return invoiceable business unit
 	 * @throws ServerArchipelException Thrown In Case Of Exception
 	 */
	public long getInvoiceBUForActivity(long customerID, long activityID) throws ServerArchipelException
	{
	   return pdCustomerActivities.getInvoiceBUForActivity(customerID, activityID);
	}

	/**
	 * get combo for pay by per BU not only the main BU
	 *
	 * @param customerID customerID
	 * @param sendPayByList is sendPayByList enabled
	 * @param minBUCode minBUCode
	 * @param maxBUCode maxBUCode
	 * @return list of pay by customers for combo per BU not only the main BU
	 * @throws ServerArchipelException Thrown In Case Of Exception
	 */
	public ArrayList getAllPayByCustomersForComboPerBU(long customerID,boolean sendPayByList, String minBUCode, String maxBUCode) throws ServerArchipelException
	{
	   return pdCustomerBillingInfo.getAllPayByCustomersForComboPerBU(customerID,sendPayByList, minBUCode, maxBUCode);
	}

	/**
	 * get DistributionPoint for ProofOfVisitBarcode
 	 *
 	 * @param barcode barcode that should be used.
 	 * @param onlyActive only for active distributionPoint
 	 * @return DistributionPoint for proofOfVisitBarcode
 	 * @throws ServerArchipelException Thrown In Case Of Exception
 	 */
	public DistributionPoint getDistributionPointForProofOfVisitBarcode(String barcode, boolean onlyActive) throws ServerArchipelException
	{
	   return pdDistributionPoint.getDistributionPointForProofOfVisitBarcode(barcode, onlyActive);
	}

	/**
	 * is Barcode Unique Per Customer
 	 *
	 * @param customerID customer id
	 * @param barcode barcode
	 * @param distributionpointID distribution point id
	 * @return true if Barcode Unique Per Customer false otherwise
	 * @throws ServerArchipelException Thrown In Case Of Exception
	 */
	public boolean isBarcodeUniquePerCustomer(long customerID, String barcode, long distributionpointID) throws ServerArchipelException
	{
	   return pdDepartment.isBarcodeUniquePerCustomer(customerID, barcode, distributionpointID);
	}

	/**
	 * Check whether the customer is a garment customer
	 *
	 * @param customerID customerID
	 * @return true if is garment customer false otherwise
	 * @throws ServerArchipelException Thrown In Case Of Exception
	 */
	public boolean isGarmentCust(long customerID) throws ServerArchipelException
	{
	   return pdCustomer.isGarmentCust(customerID);
	}

	/**
	 * Get customer information for EDIFAKTOIO
	 *
	 * @param id customer id
	 * @param imExType Type of customerExportToImport
	 * @return result of the lookup
	 * @throws ServerArchipelException Thrown In Case Of Exception
	 */
	public int getCustForEDIFAKTOIO(long id, int imExType) throws ServerArchipelException
	{
		return pdCustomer.getCustForEDIFAKTOIO(id,imExType);
	}

	/**
	 * Get Transparency Overview for a given parameter
	 *
	 * @param customerNumber Customer number for a given transparency overview
	 * @param custType customer type passed to the overview
	 * @param overviewType what kind of transparency overview we want to have (1 contact person, 2 cost center,
	 *        3 delivery point, 4 department, 5 product, 6 wearer)
	 * @return Transparency Overview list For A Given Parameter, null for an unknown overview type
	 * @throws ServerArchipelException Thrown In Case Of Exception
	 */
	public ArrayList getTransparencyOverview(long customerNumber, int custType, int overviewType) throws ServerArchipelException
	{
		if(overviewType == 1)
		{
			return pdContactPerson.getContactPersonOverview(customerNumber,custType);
		}

		else if(overviewType == 2)
		{
			return pdCostCenter.getCostCenterOverview(customerNumber,custType);
		}

		else if(overviewType == 3)
		{
			return pdDeliveryPoint.getDeliveryPointOverview(customerNumber,custType);
		}

		else if(overviewType == 4)
		{
			return pdDepartment.getDepartmentOverview(customerNumber,custType);
		}

		else if(overviewType == 5)
		{
			return pdProductListPerCustomer.getProductOverview(customerNumber,custType);
		}

		else if(overviewType == 6)
		{
			return pdWearer.getWearerOverview(customerNumber,custType);
		}

		return null;
	}

	/**
	 * Check which transparency overviews exist for the given customer
	 *
	 * @param customerNumber Filter for this customer number
	 * @param overviewType customer type passed to the overviews
	 * @return one flag character per overview (contact person, cost center, delivery point, department,
	 *         product, wearer), "1" if it exists and "0" otherwise, e.g. "010100"
	 * @throws ServerArchipelException Thrown In Case Of Exception
	 */
	 public String existsTransparencyOverview(long customerNumber,int overviewType) throws ServerArchipelException
	 {
		// One character is appended per check in a fixed order, contact person first and wearer
		// last, so a new check appended at the end lengthens the string without shifting earlier
		// positions.
		String res = null;
		boolean b = pdContactPerson.existsContactPersonOverview(customerNumber, overviewType);
		if(b)
		{
			res="1";
		}
		else {
			res="0";
		}

		b = pdCostCenter.existsCostCenterOverview(customerNumber, overviewType);
		if(b)
		{
			res+="1";
		}
		else {
			res+="0";
		}

		b = pdDeliveryPoint.existsDeliveryPointOverview(customerNumber, overviewType);
		if(b)
		{
			res+="1";
		}
		else {
			res+="0";
		}

		b = pdDepartment.existsDepartmentOverview(customerNumber, overviewType);
		if(b)
		{
			res+="1";
		}
		else {
			res+="0";
		}

		b = pdProductListPerCustomer.existsProductOverview(customerNumber, overviewType);
		if(b)
		{
			res+="1";
		}
		else {
			res+="0";
		}

		b = pdWearer.existsWearerOverview(customerNumber, overviewType);
		if(b)
		{
			res+="1";
		}
		else {
			res+="0";
		}

	 	return res;
	 }

	 /**
	 * Get overview information about a customer, including number and name of its debtor,
	 * master account and (with the BDE module) common customer
	 *
	 * @param id customer id
	 * @return customerOverviewInfo
	 * @throws ServerArchipelException Thrown In Case Of Exception
     */
	 public PersistentObject getCustomerOverviewInfo(long id) throws ServerArchipelException
	 {
		 // Loads the customer and fills in the number and name of its debtor, its master account
		 // and, with module BDE, its common customer, each from a minimal lookup.
		 Customer customer = new Customer();
		 customer.setID(id);
		 pdCustomer.loadInfo(customer);

		 if (customer.getDebtor() != null) {
			 Customer debtor = pdCustomer.getCustomerMinimalInfo(customer.getDebtor().getID());
			 customer.getDebtor().setNumber(debtor.getNumber());
			 customer.getDebtor().setName(debtor.getName());
		 }
		 // With useMasterAccount 1 or no master account, the master account is cleared to null.
		 if (customer.getUseMasterAccount() == 1 || customer.getMasterAccount() == null) {
			 customer.setMasterAccount(null);
		 }else{
			 // A customer that is its own master account copies its own number and name, without
			 // an extra lookup.
			 if (customer.getID() == customer.getMasterAccount().getID()) {
				 customer.getMasterAccount().setNumber(customer.getNumber());
				 customer.getMasterAccount().setName(customer.getName());
			 }else{
				 Customer macc = pdCustomer.getCustomerMinimalInfo(customer.getMasterAccount().getID());
				 customer.getMasterAccount().setNumber(macc.getNumber());
				 customer.getMasterAccount().setName(macc.getName());
			 }
		 }

		 boolean hasBDE = false;
		 try{
			 // A failing module check counts as no BDE.
			 hasBDE = AppServer.getInstance().hasModule("BDE");
		 }catch(Exception ex){
			 hasBDE = false;
		 }
		 if(hasBDE && customer.getCommonCustomer()!=null){
			 Customer commonCustomer = pdCustomer.getCustomerMinimalInfo(customer.getCommonCustomer().getID());
			 customer.getCommonCustomer().setNumber(commonCustomer.getNumber());
			 customer.getCommonCustomer().setName(commonCustomer.getName());
		 }
		 
		 return customer;

	 }

	 /**
	 * Delete price index history
	 *
	 * @param priceIndexHistory price index history to be deleted
	 * @throws ServerArchipelException Thrown In Case Of Exception
     */
	 @AbsTransactional(doCommit = true)
	 public void deletePriceIndexHistory(PriceIndexHistory priceIndexHistory) throws ServerArchipelException
	 {
		 pdPriceIndexHistory.remove(priceIndexHistory);
	 }

	 /**
	 * Get Number Of Customers Connected To Pay By
	 *
	 * @param customerID Id of a cutomer
	 * @return Number Of Customers to be payed for a given Customers
	 * @throws ServerArchipelException Thrown In Case Of Exception
     */
	 public int getNumberOfCustomersConnectedToPayBy(long customerID) throws ServerArchipelException
	 {
		 return pdCustomer.getNumberOfCustomersConnectedToPayBy(customerID);
	 }

	 /**
	 * IS WEB User of a customer is default delivered BU
	 *
	 * @param customerID Id of a cutomer
	 * @param plantID Id of a plant
	 * @return true or false
	 * @throws ServerArchipelException Thrown In Case Of Exception
     */
	 public boolean isWebUserCustDefaultInvoicedProcessedbyBU(long customerID, long plantID) throws ServerArchipelException
	 {
		 return pdWEBUserCustomer.isWebUserCustDefaultInvoicedProcessedbyBU(customerID, plantID);
	 }

    /**
     * Get customer info for his active state
     *
     * @param customerID Customer Id identifying a customer
     * @return PersistentObject as a customer Info
     * @throws ServerArchipelException Thrown In Case Of Exception
     */
	public PersistentObject getCustomerInfoForActive(long customerID) throws ServerArchipelException
	{
		return pdCustomer.getCustomerInfoForActive(customerID);
	}

	/**
     * Get last visit information for a given distribution point no.
     *
     * @param distributionPointNo Id of distrbution point
     * @return Last Visit information For Distr Point
     * @throws ServerArchipelException Thrown In Case Of Exception
     */
	public String getLastVisitInformation(long distributionPointNo) throws ServerArchipelException
	{
		return pdDepartment.getLastVisitInformation(distributionPointNo);
	}

	/**
     * Get Postal Code for a given postal code and country id
     *
     * @param postalCode Postal code
     * @param countryID Id of a country
     * @return Postal Code
     * @throws ServerArchipelException Thrown In Case Of Exception
     */
	public ArrayList getPostalCode(String postalCode, long countryID) throws ServerArchipelException
	{
		return pdPostalCode.getPostalCode(postalCode, countryID);
	}

	/**
     * Get Default Phone FaxDefinition
     *
     * @param id Id
     * @return list of default phone fax definitions
     * @throws ServerArchipelException Thrown In Case Of Exception
     */
	public ArrayList getDefaultPhoneFaxDefinition(long id) throws ServerArchipelException
	{
		return pdPhoneFaxDefinition.getDefaultPhoneFaxDefinition(id);
	}

	/**
     * Get Default Definition for particual country
     *
     * @param countryID country id
     * @return Default Definition for particual country
     * @throws ServerArchipelException Thrown In Case Of Exception
     */
	public long getDefIDPerCountry(long countryID) throws ServerArchipelException
	{
		return pdPostalCodeDefinition.getDefIDPerCountry(countryID);
	}

	/**
     * Get Default Definition for particual Phone Fax
     *
     * @param countryID country id
     * @return Default Definition for particual Phone Fax
     * @throws ServerArchipelException Thrown In Case Of Exception
     */
	public long getPhoneFaxDefID(long countryID) throws ServerArchipelException
	{
		return pdPhoneFaxDefinition.getPhoneFaxDefID(countryID);
	}
	
	/*
	 * 	checks the given location against the plpc of the processing BU for the given dates,
	 *  first without and then with the cpl flag set
	 */

	public boolean existsPlpcOrCplLocation(long plpcID, long customerID, long productID, String location, boolean uniqueLocation, 
			long ldate1, long ldate2) throws ServerArchipelException 
	{
		// Finds the processing business unit for the customer's product, then checks the location
		// with the last switch false and, only if that finds nothing, with true. Example: a
		// location found only by the second check still returns true.
		Date date1 = ABSUtil.fromLongToDate(ldate1);//from
		Date date2 = ABSUtil.fromLongToDate(ldate2);//to
		boolean b = false;

		//find the processed_BU for the given cpl customer/product
		long processBuId = pdCustomerActivities.getProcessBUForProduct(customerID, productID);
		
		b = pdProductListPerCustomer.existsPlpcLocation(plpcID, processBuId, location, uniqueLocation, false, date1, date2);
	
		if(!b)
			b = pdProductListPerCustomer.existsPlpcLocation(plpcID, processBuId, location, uniqueLocation, true, date1, date2);
		
		return b;
	}

	/**
	 * exports customers and departments to Proteus
	 * @param pl Callback progress log
	 * @param minCustomerNo lowest customer number to export
	 * @param maxCustomerNo highest customer number to export
	 * @param expCust export customers
	 * @param expDept export departments
	 * @param selectedValue selected export option
	 * @throws ServerArchipelException Thrown In Case Of Exception
	 */
	public void exportToProteus(CallbackObject pl, long minCustomerNo, long maxCustomerNo, boolean expCust, boolean expDept, int selectedValue) throws ServerArchipelException
	{
		// The listener is built even for a null callback. Cancellation ends quietly, other errors
		// are logged and set as the listener's error message, and endProcess always runs.
		ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(pl);
		try
		{
			proxyPL.startProcess();

			ExportToProteus exportProteus = Main.getBean(ExportToProteus.class);
			exportProteus.exportCustomersDepartments(proxyPL, expCust, expDept, minCustomerNo, maxCustomerNo, selectedValue);

		}
		catch (ProcessCancelledException e)
		{
		}
		catch (Exception ex)
		{
			ExceptionHandlerServer.handleWithLogOnly(ex, "");
			proxyPL.setErrorMessage(ex.getMessage());
		}
		finally
		{
			proxyPL.endProcess(getSession());
		}
	}

	/**
	 * is customer suppress print delivery note
	 *
	 * @param customerID customer id
	 * @return true if customer is suppress delivery note false otherwise
	 * @throws ServerArchipelException Thrown In Case Of Exception
	 */
	public boolean isCustomerSuppressPrintDelNote(long customerID) throws ServerArchipelException
	{
	   return pdCustomer.isCustomerSuppressPrintDelNote(customerID);
	}
	
	/**
	 * Runs the CPL renewal for the given selection, reporting progress to the callback
	 *
	 * @throws ServerArchipelException Thrown In Case Of Exception
	 */
	@AbsTransactional(doCommit = true)
	public void cplRenewal(CallbackObject progress , long lfromDate, long ltoDate, long minCustomerNo, 
			long maxCustomerNo, String minProduct, String maxProduct , long frequency, String minCluster, 
			String maxCluster, boolean testRun)  throws ServerArchipelException{

		// Same listener pattern as exportToProteus, inside a method marked doCommit.
		ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(progress);
		try
		{
			proxyPL.startProcess();

			CPLRenewal renewal = Main.getBean(CPLRenewal.class);
			renewal.processRenewal(proxyPL, lfromDate, ltoDate, minCustomerNo, maxCustomerNo, minProduct, maxProduct, 
					frequency, minCluster, maxCluster, testRun );

		}
		catch (ProcessCancelledException e)
		{
		}
		catch (Exception ex)
		{
			ExceptionHandlerServer.handleWithLogOnly(ex, "");
			proxyPL.setErrorMessage(ex.getMessage());
		}
		finally
		{
			proxyPL.endProcess(getSession());
		}
	}
	
	/**
	 * return last cut off date
	 *
	 * @param customerID customerID
	 * @param checkOnBU check on business unit
	 * @return last cut off date as long
	 * @throws ServerArchipelException Thrown In Case Of Exception
	 */
	public long getLastCutOffDate(long customerID, boolean checkOnBU) throws ServerArchipelException
	{
		// The date from the activities is returned to the caller as a long.
		return ABSUtil.fromDateToLong(pdCustomerActivities.getLastCutOffDate(customerID, checkOnBU));
	}

	/**
	 * return maximum cut off date
	 *
	 * @param customerID customerID
	 * @return return maximum cut off date long type
	 * @throws ServerArchipelException Thrown In Case Of Exception
	 */
	public long getMaxCutOffDate(long customerID) throws ServerArchipelException
	{
		Date date = pdCustomerActivities.getMaxCutOffDate(customerID);
		return ABSUtil.fromDateToLong(date);
	}

	/**
	 * Get Only the customer for a given customer number and search this field and return only the searchFields
	 *
	 * @param customerNumber Id of customer as parameter
	 * @param searchForNotExisting flag for searching
	 * @return loadCustForSearchField Customer
	 * @throws ServerArchipelException Thrown In Case Of Exception
	 */
	public Customer loadCustForSearchField(long customerNumber, boolean searchForNotExisting) throws ServerArchipelException
	{
		return pdCustomer.loadCustForSearchField(customerNumber, searchForNotExisting);
	}

	/**
	 * Check for a given set of parameters if a customer is accessible for a given user group
	 *
	 * @param customerID customerID No
	 * @param userGroupID user groupID No
	 * @param checkInvoiced flag for invoice
	 * @param checkProcessed Flag for processed path
	 * @return boolean type that shows if we have something like a access for a given customer and usergroup
	 * @throws ServerArchipelException Thrown In Case Of Exception
	 */
	public boolean isCustomerAccesibleForUserGroup(long customerID, long userGroupID, boolean checkInvoiced, boolean checkProcessed) throws ServerArchipelException
	{
		return pdCustomer.isCustomerAccesibleForUserGroup(customerID, userGroupID, checkInvoiced, checkProcessed);
	}
	
	/**
	 * Return Contract ArrayList generated from a list of Contract PurchaseOrders for name
	 *
	 * @param customerId customer id
	 * @param sc SelectionCriteria
	 * @return Contract ArrayList generated from a list of Contract PurchaseOrders for name
	 * @throws ServerArchipelException Thrown In Case Of Exception
	 */
	public ArrayList<ContractPurchaseOrder> getAllContractPurchaseOrdersForCombo(long customerId, SelectionCriteria sc) throws ServerArchipelException {
		return pdContractPurchaseOrder.getAllContractPurchaseOrdersForCombo(customerId, sc);
	}
	
	/**
	 * returns the entries of the customer's product list with missing prices of the given type
	 *  
	 * @param customerID customer id
	 * @param priceType price type to check
	 * @param referenceDateL reference date as long
	 * @return list of entries with missing prices
	 * @throws ServerArchipelException Thrown In Case Of Exception
	 */
	public ArrayList getCollectionForMissingPrices(long customerID, int priceType, long referenceDateL) throws ServerArchipelException 
	{
		Date referenceDate = ABSUtil.fromLongToDate(referenceDateL);
		return pdProductListPerCustomer.getCollectionForMissingPrices(customerID, priceType, referenceDate);
	}

	/**
	 * Check whether a product list entry with automatic sales switched on exists for the customer
	 *
	 * @param customerID customer id
	 * @return true if such an entry exists, false otherwise
	 * @throws ServerArchipelException Thrown In Case Of Exception
	 */
    public boolean existsPLPCForCustWithAutomaticSalesON(long customerID) throws ServerArchipelException
	{
		return pdCustomer.existsPLPCForCustWithAutomaticSalesON(customerID);
	}
	
    /**
     * Get the distribution points for a customer and delivery point
     *
     * @param customerID customer id
     * @param delivPointID delivery point id
     * @param onlyActive only active distribution points
     * @param bLoadMore load additional data
     * @return list of distribution points
     * @throws ServerArchipelException Thrown In Case Of Exception
     */

    public ArrayList getDistributionPointForCustomerDelivPoint(long customerID, long delivPointID, boolean onlyActive, boolean bLoadMore) throws ServerArchipelException
    {
    	return pdDistributionPoint.getDistributionPointForCustomerDelivPoint(customerID, delivPointID,  onlyActive, bLoadMore);
    } 
    
    /**
     * Get all distribution points for a customer and department
     *
     * @param customerID customer id
     * @param departmentId department id
     * @return list of distribution points
     * @throws ServerArchipelException Thrown In Case Of Exception
     */
    public ArrayList getDistributionPointsForCustomerAndDepartment(long customerID, long departmentId) throws ServerArchipelException{
    	return pdDistributionPoint.getAllDistrPontsForCustomerAndDepartment(customerID, departmentId);
    }
    
    
    public ArrayList<DistributionPoint> getDistributionPointsForCustomerAndDepartment(long customerID, long departmentId, long costCenterID, boolean active) throws ServerArchipelException{
    	return pdDistributionPoint.getAllDistrPontsForCustomerAndDepartment(customerID, departmentId, costCenterID, active);
    }

	public ArrayList<DistributionPoint> getAllDistrPontsForCustomerAndDepartmentForWeb(long customerID, long departmentId, long webUserId, long costCenterId) throws ServerArchipelException {
		return pdDistributionPoint.getAllDistrPontsForCustomerAndDepartmentForWeb(customerID, departmentId, webUserId, costCenterId);
	}

	public ArrayList loadAllCustomersPerClusters(long customerID) throws ServerArchipelException {
		return pdCustomersPerCluster.loadAll(customerID);
	}

	public int getInvoiceFrequencyForPLPC(long customerID, long productID) throws ServerArchipelException {
		return pdInvoiceFrequency.getInvoiceFrequencyForPLPC(customerID, productID);
	}

	public boolean existsWearerInventoryChanesForPhaseInProductsForProductConversion(long productConversionId) throws ServerArchipelException {
		return pdProductConvWrInventory.existsWearerInventoryChanesForPhaseInProducts(productConversionId);
	}

	@AbsTransactional(doCommit = true)
	public void convertProductsForCustomer(CallbackObject pl, String dialogCode, int customerSelection, long customerId, boolean testRun) throws ServerArchipelException {
		ProductConversionProcedures procclass = Main.getBean(ProductConversionProcedures.class);
		procclass.convertProductsForCustomer(pl, dialogCode, testRun, customerSelection, customerId);
	}

	public boolean isActivitiyPerCustomerCombinable(long customerID, long processBusinessUnitID, long activityID, long invoiceBUId, long invoiceFrequencyID, long lcutOffDate) throws ServerArchipelException {
		Date cutOffDate = ABSUtil.fromLongToDate(lcutOffDate);
		return pdCustomerActivities.isActivitiyPerCustomerCombinable(customerID, processBusinessUnitID, activityID, invoiceBUId, invoiceFrequencyID, cutOffDate);
	}

	/**
	 * Counts the customer's activity rows with plain SQL built from the numeric ID; toInt gets 0
	 * as its default. True means no row exists yet, e.g. a new customer gives count 0 and true.
	 */
	public boolean isFirstActivitiyPerCustomer(long customerID) throws ServerArchipelException {
		//Validate for activity
		String sql = " SELECT COUNT(ACTIVITY_ID)  FROM CUSTOMERACTIVITIES  WHERE CUSTOMER_ID =   " + customerID;
		return ABSUtil.toInt(pdCustomerActivities.selectOneColumnGeneric(sql),0) == 0;
	}

	public ArrayList<Customer> getCollectionByCustomerNumberRange(long minNumber, long maxNumber) throws ServerArchipelException {
		return pdCustomer.getCollectionByCustomerNumberRange(minNumber, maxNumber);
	}


	public int getClusterFinancialYearStart(long custID, long freqID) throws ServerArchipelException {
		return pdCluster.getClusterFinancialYearStart(custID, freqID);
	}

	/**
	 * The short form passes -1 and false as the last two arguments.
	 */
	public boolean isDefinedCustomerActivity(long custId, long activityId, long prBUId) throws ServerArchipelException {
		return pdCustomerActivities.isDefinedCustomerActivity(custId, activityId, prBUId, -1, false);
	}

	public boolean isDefinedCustomerActivity(long custId, long activityId, long prBUId, long intBUId, long invBUId) throws ServerArchipelException {
		return pdCustomerActivities.isDefinedCustomerActivity(custId, activityId, prBUId, intBUId, invBUId);
	}

	public InvoiceFrequency getCustomerDefaultFrequency(long custID) throws ServerArchipelException {
		return pdCustomer.getCustomerDefaultFrequency(custID);
	}

	public long getMostRecentCutOffDateFromClusters(ArrayList clusters) throws ServerArchipelException {
		// The cut-off date found for the clusters is returned as a long.
		return ABSUtil.fromDateToLong(pdInvoiceJobSchedule.getMostRecentCutOffDateFromClusters(clusters));
	}

	public long getCountryIDForCustomerID(long customerID) throws ServerArchipelException {
		return pdCustomer.getCountryIDForCustomerID(customerID);
	}

	public String getExtraname1ByCustomerId(long id) throws ServerArchipelException{
		return pdCustomer.getExtraname1ByCustomerId(id);
	}

	public Address getVisitAddressByCustomerId(long id) throws ServerArchipelException{
		return pdCustomer.getVisitAddress(id);

	}

	public boolean zipCodeExists(SelectionCriteria sc) throws ServerArchipelException{
		return pdAddress.zipCodeExists(sc);
	}


	public void updateSalesPerson(CallbackObject pl, int selectZIPCode, String zipCode, int selectReplace, long currentSalesPersonID,
								  String currentPerson, long newSalesPersonID, String newPerson, boolean canCommit, String calledFromDialog) throws ServerArchipelException {
		// Same listener pattern as updatePrices, without a log job; errors are only logged.
		ProxyCallbackProgressListener proxyPL = null;
		if (pl != null) {
			proxyPL = new ProxyCallbackProgressListener(pl);
		}
		try {
			if (proxyPL != null) {
				proxyPL.startProcess();
			}

			UpdateSalesPerson updateSalesPerson = Main.getBean(UpdateSalesPerson.class);
			updateSalesPerson.updateSalesPerson(proxyPL, selectZIPCode, zipCode, selectReplace, currentSalesPersonID, currentPerson, newSalesPersonID, newPerson, canCommit, calledFromDialog);

		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "Update Sales Person");
		} finally {
			if (proxyPL != null) {
				proxyPL.endProcess(getSession());
			}
		}
	}

	public Country getCountryForCustomerBU(long customerID) throws ServerArchipelException {
		return pdCountry.getCountryForCustomerBU(customerID);
	}

	public ArrayList getDeltoCustomersForDebtorOrPayBy(long customerID, boolean allBu) throws ServerArchipelException {
		return pdCustomer.getDeltoCustomersForDebtorOrPayBy(customerID, allBu);
	}


	/**
	 * Like the full getCustomerInfo, but without addresses, contact person, grades or business
	 * unit: only base data, residential settings with PWBBASIS, and the master account's
	 * restriction flag.
	 */
	public PersistentObject getCustomerInfoWithRestrict(long id) throws ServerArchipelException {

		Customer customer = new Customer();
		customer.setID(id);
		pdCustomer.loadInfo(customer);
		boolean hasPwbBasis = AppServer.getInstance().hasModule("PWBBASIS");

		if (hasPwbBasis) { //pwb loads residential settings
			pdCustomer.loadCustomerResidentialSettings(customer);
		}
		if(!customer.isOwnMasterAccount())
		{
			customer.getMasterAccount().setRestrictOnMAProducts(pdCustomer.isRestrictOnMAProducts(customer.getMasterAccount().getID()));
		}
		return customer;

	}

	/**
	 * Fills the passed customer in place and returns the same object.
	 */
	public Customer loadCustomerResidentialSettings(Customer customer) throws ServerArchipelException {
		pdCustomer.loadCustomerResidentialSettings(customer);
		return customer;
	}

	//Entries are added in a fixed order; a null entry marks a failed or disabled lookup
	public ArrayList getFixedInfoForCombosInCustomerScreen() throws ServerArchipelException {
		// Slots in order: business units, countries, languages, market segments, sales areas,
		// chains, communication methods, payment terms, form layouts by type, currencies, bank
		// institutions, label layouts, MIS turnover segments, states, quality grades, acquisition
		// codes, national accounts, waste sites, municipalities, customer ranking. Each slot is
		// filled exactly once, with null on error or when its module or setting is off, so the
		// indexes never shift.
		ArrayList info = new ArrayList(20);
		// One criteria object is reused; resetConditions clears it before each lookup that adds
		// its own conditions.
		SelectionCriteria sc = new SelectionCriteria();

		try {
			info.add(pdBusinessUnit.getAllBusinessUnits());
		}
		catch (ServerArchipelException ex) {
			ExceptionHandlerServer.addToLogOnly(ex.getMessage());
			info.add(null);
		}
		try {
			info.add(pdCountry.getCollection(null));
		}
		catch (ServerArchipelException ex) {
			ExceptionHandlerServer.addToLogOnly(ex.getMessage());
			info.add(null);
		}
		try {
			ArrayList<Language> languages = pdLanguage.getCollection(null);
			info.add(languages);
		}
		catch (ServerArchipelException ex) {
			ExceptionHandlerServer.addToLogOnly(ex.getMessage());
			info.add(null);
		}

		try {
			sc.addCondition("loadOnlyCurrentDescription", SelectionCriteria.EQUAL, true, SelectionCriteria.AND);
			info.add(pdMarketSegment.getCollection(sc));
		}
		catch (ServerArchipelException ex) {
			ExceptionHandlerServer.addToLogOnly(ex.getMessage());
			info.add(null);
		}
		sc.resetConditions();
		try {
			sc.addCondition("loadOnlyCurrentDescription", SelectionCriteria.EQUAL, true, SelectionCriteria.AND);
			sc.addCondition("doNotLoadEmployeeInfo", SelectionCriteria.EQUAL, true, SelectionCriteria.AND);
			info.add(pdSalesArea.getCollection(sc));
		}
		catch (ServerArchipelException ex) {
			ExceptionHandlerServer.addToLogOnly(ex.getMessage());
			info.add(null);
		}
		try {
			info.add(pdChain.getCollection(null));
		}
		catch (ServerArchipelException ex) {
			ExceptionHandlerServer.addToLogOnly(ex.getMessage());
			info.add(null);
		}
		sc.resetConditions();
		try {
			sc.addCondition("loadOnlyCurrentDescription", SelectionCriteria.EQUAL, true, SelectionCriteria.AND);
			info.add(pdCommunicationMethod.getCollection(sc));
		}
		catch (ServerArchipelException ex) {
			ExceptionHandlerServer.addToLogOnly(ex.getMessage());
			info.add(null);
		}
		sc.resetConditions();
		try {
			sc.addCondition("loadOnlyCurrentDescription", SelectionCriteria.EQUAL, true, SelectionCriteria.AND);
			info.add(pdPaymentTerms.getCollection(sc));
		}
		catch (ServerArchipelException ex) {
			ExceptionHandlerServer.addToLogOnly(ex.getMessage());
			info.add(null);
		}
		sc.resetConditions();
		try {
			sc.addCondition("loadOnlyCurrentDescription", SelectionCriteria.EQUAL, true, SelectionCriteria.AND);
			info.add(pdFormLayout.getMapByFormLayoutType(sc));
		}
		catch (ServerArchipelException ex) {
			ExceptionHandlerServer.addToLogOnly(ex.getMessage());
			info.add(null);
		}
		try {
			info.add(pdCurrency.getCollection(null));
		}
		catch (ServerArchipelException ex) {
			ExceptionHandlerServer.addToLogOnly(ex.getMessage());
			info.add(null);
		}

		//Bank institutions for drop down
		if (AppServer.getBooleanSettingValue("BANKINSTITUTION")) {
			// The BANKINSTITUTION setting check just above has no try, so a failure there leaves
			// the method.
			try{
				info.add(billingService.getAllBankInstitutionsForCombo(null));
			}
			catch (ServerArchipelException ex)
			{
				ExceptionHandlerServer.addToLogOnly(ex.getMessage());
				info.add(null);
			}
		}
		else
			info.add(null);
		// Label layouts of types 1, 2 and 3 only.
		try{
			ArrayList types = new ArrayList();
			types.add(Integer.valueOf(1));
			types.add(Integer.valueOf(2));
			types.add(Integer.valueOf(3));
			info.add(pdLabelLayout.getCollectionPerTypes(types));
		}
		catch(ServerArchipelException ex){
			ExceptionHandlerServer.addToLogOnly(ex.getMessage());
			info.add(null);
		}

		// This hasModule call is outside any try as well.
		if (AppServer.getInstance().hasModule("MISINTERFACE")){
			try {
				info.add(pdMISTurnoverSegment.getCollection(null));
			} catch(ServerArchipelException ex){
				ExceptionHandlerServer.addToLogOnly(ex.getMessage());
				info.add(null);
			}
		}
		else
			info.add(null);

		sc.resetConditions();
		try {
			sc.addCondition("doNotLoadTurnoverInfo", SelectionCriteria.EQUAL, true, SelectionCriteria.AND);
			sc.addCondition("doNotLoadTaxRatesInfo", SelectionCriteria.EQUAL, true, SelectionCriteria.AND);
			info.add(pdStates.getCollection(sc));
		}
		catch (ServerArchipelException ex) {
			ExceptionHandlerServer.addToLogOnly(ex.getMessage());
			info.add(null);
		}

		sc.resetConditions();
		try {
			// Only quality grades not marked as defect items are loaded, without their descriptions.
			sc.addCondition("defectItem", SelectionCriteria.NOT_EQUAL, "Y", SelectionCriteria.AND);
			sc.addCondition("doNotLoadDescriptions", SelectionCriteria.EQUAL, true, SelectionCriteria.AND);
			info.add(pdQualityGrade.getCollection(sc));

		}
		catch (ServerArchipelException ex) {
			ExceptionHandlerServer.addToLogOnly(ex.getMessage());
			info.add(null);
		}
		try {
			info.add(pdAcquisitionCode.getCollection(null));
		}
		catch (ServerArchipelException ex) {
			ExceptionHandlerServer.addToLogOnly(ex.getMessage());
			info.add(null);
		}
		try {
			info.add(pdNationalAccount.getCollection(null));
		}
		catch (ServerArchipelException ex) {
			ExceptionHandlerServer.addToLogOnly(ex.getMessage());
			info.add(null);
		}
		// Two slots depend on ENVIRONMENTALSERVICES, so two nulls are added when it is off.
		if (AppServer.getInstance().hasModule("ENVIRONMENTALSERVICES")) {
			try {
				info.add(pdWasteSite.getCollection(null));
			} catch (ServerArchipelException ex) {
				ExceptionHandlerServer.addToLogOnly(ex.getMessage());
				info.add(null);
			}
			try {
				info.add(pdMunicipality.getCollection(null));
			} catch (ServerArchipelException ex) {
				ExceptionHandlerServer.addToLogOnly(ex.getMessage());
				info.add(null);
			}
		}
		else{
			info.add(null);
			info.add(null);
		}
		try {
			info.add(pdCustomerRanking.getCollection(null));
		} catch (ServerArchipelException ex) {
			ExceptionHandlerServer.addToLogOnly(ex.getMessage());
			info.add(null);
		}
		return info;

	}

	public boolean existsInvBUForCustButNotDebtor(long customerID, long debtorID) throws ServerArchipelException {
		return this.pdCustomer.existsInvBUForCustButNotDebtor(customerID, debtorID);

	}

	public boolean isRestrictOnMAProducts(long customerID) throws ServerArchipelException {
		return this.pdCustomer.isRestrictOnMAProducts(customerID);
	}


	/**
	 * Billing info is loaded only when the customer is its own debtor (same ID); otherwise the
	 * customer keeps what loadInfo gave. With loadCurrency, the currency object on the customer is
	 * filled in place. getDebtor() must not be null.
	 */
	public Customer getCustomerWithCBI(long id, boolean loadCurrency) throws ServerArchipelException {

		Customer customer = new Customer();
		customer.setID(id);
		pdCustomer.loadInfo(customer);
		CustomerBillingInfo cbi = new CustomerBillingInfo();

		if (customer.getID() == customer.getDebtor().getID()) {
			cbi.setID(customer.getID());
			this.pdCustomerBillingInfo.loadInfo(cbi);
			customer.setCustomerBillingInfo(cbi);
		}

		if (loadCurrency)
			this.pdCurrency.loadInfo(customer.getCurrency());



		return customer;
	}

	public ArrayList getCustomerInfoForCFD(long id) throws ServerArchipelException {
		return pdCustomer.getCustomerInfoForCFD(id);
	}

	public ProductListPerCustomer loadPLPCminInfo(long plpc_id) throws ServerArchipelException {
		return pdProductListPerCustomer.loadPLPCminInfo(plpc_id);
	}

	public Customer getCustomerRelatedInfo(long id, boolean loadMinimalInfo) throws ServerArchipelException {
		return pdCustomer.getCustomerRelatedInfo(id, loadMinimalInfo);
	}

	public Address getAddressForCustomer(long customerID, String addressType) throws ServerArchipelException {
		return pdCustomer.getAddressForCustomer(customerID, addressType);
	}

	public boolean existsCBIForCustomer(long customerID) throws ServerArchipelException {
		return pdCustomerBillingInfo.existsCBIForCustomer(customerID);
	}

	public int getCountCustomerCostSpecificationForPLPC(long customerID, long customerCostSpecificationID) throws ServerArchipelException {
		return pdCustomer.getCountCustomerCostSpecificationForPLPC(customerID, customerCostSpecificationID);
	}

	public int getCountCustomerCostSpecificationForActive(long customerID, long customerCostSpecificationID) throws ServerArchipelException {
		return pdCustomer.getCountCustomerCostSpecificationForActive(customerID, customerCostSpecificationID);

	}

	public boolean isPayByCustomerForOthers(long customerID) throws ServerArchipelException {
		return pdCustomer.isPayByCustomerForOthers(customerID);
	}

	public long getCustomerDefaultBusinessUnitID(long custID) throws ServerArchipelException {
		return pdCustomer.getCustomerDefaultBusinessUnitID(custID);
	}

	public long getCustomerPlantID(long custID) throws ServerArchipelException {
		return pdCustomer.getCustomerPlantID(custID);
	}


	/**
	 * Swaps two sequence numbers through a temporary 0, so the two notes never share a number
	 * between steps. Example: pcn1 at 3 and pcn2 at 5: pcn2 goes from 5 to 0, pcn1 from 3 to 5,
	 * then pcn2 from 0 to 3.
	 */
	@AbsTransactional(doCommit = true)
	public void switchSequenceSpeedNotes(PredefinedContactNotes pcn1, PredefinedContactNotes pcn2) throws ServerArchipelException {
		pdPredefinedContactNotes.switchSequence(pcn2.getID(), pcn2.getSequenceNumber(), (short) 0);
		pdPredefinedContactNotes.switchSequence(pcn1.getID(), pcn1.getSequenceNumber(), pcn2.getSequenceNumber());
		pdPredefinedContactNotes.switchSequence(pcn2.getID(), (short) 0, pcn1.getSequenceNumber());
	}

	public Customer getCustomerForLCTTransaction() throws ServerArchipelException {

		// Passes a fixed code string, the ServerMessages_Res bundle and true; the match itself is
		// made in the data layer.
		return pdCustomer.getCustomerForLCTTransaction("KLM", ABSResourceBundle.getBundle("ServerMessages_Res"), true);
	}


	/**
	 * Stores the department. With updAllDIP, every distribution point loaded for it takes over the
	 * department and its cost center and is stored. With inactivateSDL, its standard delivery
	 * lines are inactivated with -1 for the distribution point. The container update comes last.
	 */
	@AbsTransactional(doCommit = true)
	public void updateDepartment(Department dep, boolean updAllDIP, boolean inactivateSDL) throws ServerArchipelException {
		this.pdDepartment.store(dep);
		if (updAllDIP) {
			ArrayList allDip = this.pdDistributionPoint.loadAll(dep.getID(), false);
			if (allDip != null) {
				Iterator it = allDip.iterator();
				while (it.hasNext()) {
					DistributionPoint dip = (DistributionPoint) it.next();
					dip.setCostCenter(dep.getCostCenter());
					dip.setDepartment(dep);
					this.pdDistributionPoint.store(dip);
				}
			}
		}
		if (inactivateSDL) {
			this.pdStandardDeliveryLine.inactivateSDLForDepartmentDistributionPoint(dep.getID(), -1);
		}
		//Update the cached department
		AppServer.updateObjectInRemoteDataContainer("departmentsDataContainer", dep);
	}
	
	/**
	 * Mirror of updateDepartment for one distribution point: -1 goes in for the department.
	 */
	@AbsTransactional(doCommit = true)
	public void updateDistributionPointInactivateSDL(DistributionPoint dip, boolean inactivateSDL)throws ServerArchipelException {
		pdDistributionPoint.store(dip);
		if (inactivateSDL){
			pdStandardDeliveryLine.inactivateSDLForDepartmentDistributionPoint(-1, dip.getID());
		}
		
	}

	public long getHighstCustNoForInternalBU(long internalBUID, long exceptCustNo)throws ServerArchipelException {
		return pdCustomer.getHighstCustNoForInternalBU(internalBUID, exceptCustNo);
	}

	public ArrayList getAllActivitiesInvoicedByBU(long customerID, long invoiceBusinessUnitID)throws ServerArchipelException {
		return pdCustomerActivities.getAllActivitiesInvoicedByBU(customerID, invoiceBusinessUnitID);
	}

	/**
	 * ALLOWNONBULKDEPDELVAR is read as an Integer; null or an error gives 0.
	 */
	public ArrayList getInfoCollectionConsiderAllocationMethod(long customerID, boolean onlyActive, long plantDepartmentID, 
									boolean considerAllocationMethod, boolean checkPWB, boolean loadDeliveryDays) throws ServerArchipelException {
		int allowNonBulkDepDelVar = 0;
		try{
			Integer settingVal = AppServer.getIntSettingValue("ALLOWNONBULKDEPDELVAR");
			allowNonBulkDepDelVar = (settingVal != null) ? settingVal.intValue() : 0;
		} catch(Exception e){
			ExceptionHandlerServer.handleWithLogOnly(e, "");
			allowNonBulkDepDelVar = 0;
		}
		return pdDepartment.getInfoCollectionConsiderAllocationMethod(customerID, onlyActive, plantDepartmentID, considerAllocationMethod, allowNonBulkDepDelVar, checkPWB, loadDeliveryDays);
	}

	public String existsDepartmentsForWebUsers(long customerID, long departmentID) throws ServerArchipelException{
		return pdDepartment.existsDepartmentsForWebUsers(customerID, departmentID);
	}

	public PersistentObject getCustomerInfoForCostCenter(long id)throws ServerArchipelException {
		return pdCustomer.getCustomerInfoForCostCenter(id);
	}

	public ProductListPerCustomer getPLPCWithSameShortCountCode(long customerID, String shortCountCode, long productID, long sizeID, long fmID)throws ServerArchipelException {
		return pdProductListPerCustomer.getPLPCWithSameShortCountCode(customerID, shortCountCode, productID, sizeID, fmID);
	}

	public boolean existCOGItemsInCirculation(long customerID, long debtorID, long masterAccountID,long commonCustomerID,long otherCustomerID) throws ServerArchipelException {
		return pdCustomer.existCOGItemsInCirculation(customerID,debtorID,masterAccountID,commonCustomerID,otherCustomerID);
	}


	@AbsTransactional(doCommit = true)
	public void updateCustomerRelated(long customerID) throws ServerArchipelException {
		pdProductListPerCustomer.updateCustomerRelated(customerID);
		
	}
	
	@AbsTransactional(doCommit = true)
	public ArrayList storeAllCustomerSpecialCharges(long customerID, ArrayList specialCharges) throws ServerArchipelException {
		return pdCustomerSpecialCharge.storeCustomerSpecialCharge(customerID, specialCharges);
	}


	public ArrayList getDepartmentsWithRooms(long customerID)throws ServerArchipelException {
		return pdDepartment.getDepartmentsWithRooms(customerID);
	}
	
	public ArrayList<DepartmentRoomWeb> getDepartmentRoomsForWeb(long customerID, long departmentID, int status)throws ServerArchipelException {
		return getDepartmentRoomsForWeb(customerID, departmentID, status, false);
	}
	public ArrayList<DepartmentRoomWeb> getDepartmentRoomsForWeb(long customerID, long departmentID, int status, boolean activeOnly)throws ServerArchipelException {
		return pdDepartmentRoom.getDepartmentRoomsForWeb(customerID,departmentID,status,activeOnly);
	}
	public boolean existsClientResident(long roomID)throws ServerArchipelException{
		return pdDepartmentRoom.existsClientResident(roomID);
	}

	public ArrayList<Department> getDepartmentsWithActiveRooms(long customerID,boolean active)throws ServerArchipelException {
		return pdDepartment.getDepartmentsWithActiveRooms(customerID,active);
	}

	public boolean isInvoicedByDifferentBU(long custId, long invBUID)throws ServerArchipelException {
		return pdCustomerActivities.isInvoicedByDifferentBU(custId,invBUID);
	}

	public ArrayList<Department> getAllDepartmentsForPwbWeb(long customerID, long webUserID)throws ServerArchipelException {
		return pdDepartment.getAllDepartmentsForPwbWeb(customerID, webUserID);
	}

	public ArrayList<Department> getDepartmentsByCostCenter(long customerID, long costcenterID, long webUserID)throws ServerArchipelException {
		return pdDepartment.getDepartmentsByCostCenter(customerID,costcenterID,webUserID);
	}
	
	public int countDepartmentsForWebMoveEmployment(long webUserId, long customerID)throws ServerArchipelException {
		return pdDepartment.countDepartmentsForWebMoveEmployment(webUserId,customerID);
	}
	
	public ArrayList<Department> getDepartmentsByCostCenterForWeb(long customerID, long webUserID, long costcenterID)throws ServerArchipelException {
		return pdDepartment.getDepartmentsByCostCenterForWeb(customerID,webUserID,costcenterID);
	}
	
	public ArrayList<CostCenter> getAllCostCentersForCustomerForWeb(long customerID, long webUserID)throws ServerArchipelException {
		return pdCostCenter.getAllCostCentersForCustomerForWeb(customerID,webUserID);
	}

	public ArrayList<DepartmentRoom> getDepartmentRoomsByDepartment(long departmentID) throws ServerArchipelException {
		return pdDepartmentRoom.getDepartmentRoomsByDepartment(departmentID);
	}
	/**
	 * The delivery date is converted from long; checkClean is passed as given.
	 */
	@SuppressWarnings("unchecked")
	public ArrayList<FinishingMethod> getPLPCFinishingMethods(long customerID, long productID, long sizeID, boolean checkClean, long deliveryDate) throws ServerArchipelException{
		return pdProductListPerCustomer.getPLPCFinishingMethods(customerID, productID, sizeID, checkClean, ABSUtil.fromLongToDate(deliveryDate));
	}

	@Override
	public boolean isNANNumberUnique(ProductListPerCustomer plpc, long nanNumber)throws ServerArchipelException {
		return  pdProductListPerCustomer.isNANNumberUnique(plpc,nanNumber);
	}

	/**
	 * Base data and grades are loaded into cu before the dispenser and locker data, and the data
	 * layer's result is returned.
	 */
	public Customer loadCustomerGarmentDispenserAndLockerManagement(Customer cu)throws ServerArchipelException {
		pdCustomer.loadInfo(cu);
		pdCustomer.loadCustomerGrades(cu);
		return pdCustomer.loadCustomerGarmentDispenserAndLockerManagement(cu);
	}

	public boolean canInactivateContactPerson(long contactPersonID)throws ServerArchipelException{
		return pdContactPerson.canInactivateContactPerson(contactPersonID);
	}
	public ArrayList getAllCustomersForPayBySearchFieldTable(SelectionCriteria sc) throws ServerArchipelException {
		PayByCustomerTablePDHelper pdPayByCustomerTableHelper = Main.getBean(PayByCustomerTablePDHelper.class);
		return pdPayByCustomerTableHelper.dynamicGetCollectionForSearchField(sc);
	}
	
	/** Gets the ABS object for a passed ERP object */
	public PersistentObject getAbsObjectForErpObject(long erpObjectId,int erpObjectType) throws ServerArchipelException{
		PersistentObject outObj = null;
		ErpUtils erpUtils = Main.getBean(ErpUtils.class);
		outObj = erpUtils.getAbsObjectForErpObject(erpObjectId, erpObjectType);
		return outObj;
	}
	
	public ArrayList getCustomersForInvoiceCluster(SelectionCriteria sc) throws ServerArchipelException {
		InvoiceClusterTablePDHelper helper = Main.getBean(InvoiceClusterTablePDHelper.class);
		// The cast needs pdCustomer to be a PDCustomer; any other implementation fails with
		// ClassCastException.
		return helper.getDynamicCollection(sc, (PDCustomer)pdCustomer);
		
	}

	public ArrayList getMarketSegmentCollectionForCombo(SelectionCriteria sc)throws ServerArchipelException {
		return pdMarketSegment.getCollectionForCombo(sc);
	}
	
	/** Verifies if all the activities for customer having provided id have the same cutoffdate and returns a boolean */
	public boolean sameCutOffDate(long customerID) throws ServerArchipelException{
		return pdCustomerActivities.sameCutOffDate(customerID); 
	}
	
	public ArrayList loadDepartmentDeliveryDays(long departmentID,int typeOfMerchandise) throws ServerArchipelException{
		ArrayList deliveryDaysList = null;
		// A positive merchandise type filters the days; 0 or less loads all of the department's
		// days.
		if(typeOfMerchandise > 0){
			deliveryDaysList = pdDepartment.loadDeliveryDaysWithMerchandise(departmentID, typeOfMerchandise);
		}else{
			deliveryDaysList = pdDepartment.loadDeliveryDays(departmentID);
		}
		return deliveryDaysList;
	}
	/** Store all non business day and create automatically temporary stops */
	@AbsTransactional(doCommit = true)
	public void storeNonBusinessDaysAndTempStops(ArrayList list, boolean createTempStops) throws ServerArchipelException{
		// Non-business days are stored first. With createTempStops, each day not flagged 'X'
		// drives a temporary stop for its customer: close status 3 changes the flag to 'D' first,
		// and a 'D' flag makes the call pass true. The flag change happens after storing, so only
		// the stop call and the caller's objects see it.
		pdNonBusinessDay.storeAllNonBusinessDays(list);
		if(createTempStops){
			Iterator it = list.iterator();
			while(it.hasNext()) {
				NonBusinessDay bd = (NonBusinessDay) it.next();
				if (bd.getDbFlag()!= 'X'){
					if (bd.getCloseStatus() == 3)
						bd.setDbFlag('D');
					pdTemporaryDeliveryStop.createAutomaticTemporaryStopForCustomer(bd.getCustomer().getID(),bd.getNonBusinessDay(),bd.getDbFlag() == 'D');
				}
			}
		}
	}

	public ArrayList getAllCustomerTransportArticles(long custID)throws ServerArchipelException {
		return pdCustomerTransportArticle.loadAll(custID);
	}
	public boolean existsTransportArticleForConsumptionPoint(long customerID, ArrayList articles) throws ServerArchipelException{
		return pdCustomerTransportArticle.existsTransportArticleForConsumptionPoint(customerID, articles);
	}
	public TransportArticle getDefaultCustomerTransportArticle(long customerID)	throws ServerArchipelException {
		return pdCustomerTransportArticle.getDefaultCustomerTransportArticle(customerID,new TransportArticle(helperService.getDefaultForTable("TRANSPORTARTICLE",getSession().getLocale())).getID());
	}

	public List<Day> getDeliveryDaysForOrderDeadLine(long plantID) throws ServerArchipelException {
		return pdDay.getDeliveryDaysForOrderDeadLine(plantID);
	}
	
	public ContactPerson loadContactPersonByNumber(int contactNumber, long customerID) throws ServerArchipelException{
		return pdContactPerson.loadContactPersonByNumber(contactNumber, customerID);
	}
	public Customer getDebtorForCustomer(long custID)throws ServerArchipelException {
		return pdCustomer.getDebtorForCustomer(custID);
	}
	
	
	public Customer getCustomerMinimalInfoForWO(long id) throws ServerArchipelException {
		return pdCustomer.getCustomerMinimalInfoForWO(id);
	}

	@AbsTransactional(doCommit = true)
	public void updateStatusForCRMI(long delToCustomer, String plantNumber,	long recnum, int status) throws ServerArchipelException {
		pdCustomerInterface.updateStatusForCRMI(delToCustomer, plantNumber, recnum, status);
	}
	/**
	 * A minimum or maximum customer under many filters in one call; the first argument chooses
	 * between min and max.
	 */
	public Customer getMinMaxCustomer(boolean min, boolean processedbusinessunit, boolean invoicedbusinessunit, long businessunit_id, boolean onlyDebtors, boolean defaultBU, boolean onlyActive, long invoiceFrequencyID, boolean onlyConsolidatedInvoice, boolean filterForNullCluster,boolean defaultOrInvoicedBU,SelectionCriteria sc, boolean filterInvBUOrNotCA) throws ServerArchipelException {
		return pdCustomer.getMinMaxCustomer(min, processedbusinessunit, invoicedbusinessunit, businessunit_id, onlyDebtors, defaultBU, onlyActive, invoiceFrequencyID, onlyConsolidatedInvoice,filterForNullCluster, defaultOrInvoicedBU,sc, filterInvBUOrNotCA);
	}
	
	public BusinessUnit getProcessingBUFOrWebLabelPrinter(long plantID, long customerID) throws ServerArchipelException {
		return pdCustomerActivities.getProcessingBUFOrWebLabelPrinter(plantID,customerID);
	}
	public ArrayList getCustomersPerSicCode(long sicCodeID)throws ServerArchipelException {
		return pdCustomer.getCustomersPerSicCode(sicCodeID);
	}
	public boolean hasCustomerActivitiesProcessedAndInternal(long customerID,long processbusinessunitID,long internalprocessingbuID) throws ServerArchipelException{
		return pdCustomerActivities.hasCustomerActivitiesProcessedAndInternal(customerID,processbusinessunitID,internalprocessingbuID);
	}
	/** Collects the distribution points, departments and delivery points per customer for the scanned stops */
	public DTOGenerateDeliveryNote getDistributionPointForCustomerDelPointDelivScan(ArrayList<ScanAndCount> scanAndCountList, long procBuId, long drivingDateL) throws ServerArchipelException{
		// Collects distribution points, their departments and per-customer delivery points for the
		// scanned stops. Null entries are skipped, and only stops that have or gain a route stop
		// contribute anything.
		DTOGenerateDeliveryNote dtoGenerateDeliveryNote = new DTOGenerateDeliveryNote();
		for (ScanAndCount scanAndCount:scanAndCountList) {
			if(scanAndCount == null) continue;
			ArrayList deliveryPointList = new ArrayList<DeliveryPoint>();
			// A stop whose route stop names a delivery point uses only that one. Otherwise all
			// active ("Y") delivery points of the stop's customer are tried, which needs getStop()
			// to be non-null.
			if(scanAndCount.getStop()!= null && scanAndCount.getStop().getRouteStop()!=null && scanAndCount.getStop().getRouteStop().getDeliveryPoint()!=null){
				deliveryPointList.add(scanAndCount.getStop().getRouteStop().getDeliveryPoint());
			}else{
				deliveryPointList = pdDeliveryPoint.getInfoCollection(scanAndCount.getStop().getCustomer().getID(), "Y");
			}
				for (DeliveryPoint crtDeliveryPoint : (ArrayList<DeliveryPoint>) deliveryPointList) {
					// A stop without a route stop gets the ROUTESTOP_ID value looked up from the
					// STOP rows by its stop ID; a lookup error leaves -1, and the stop is then
					// skipped below.
					if(scanAndCount.getStop().getRouteStop()==null){
						long rsID = -1;
						try {
							rsID = HelperService.getIDByCode("STOP", "STOP_ID", "ROUTESTOP_ID", Long.valueOf(scanAndCount.getStop().getID()));
						} catch (ServerArchipelException e) {
							// no route stop
						}
						if(rsID != -1){
							scanAndCount.getStop().setRouteStop(new RouteStop(rsID));
						}
					}
					
					// Active distribution points for the customer and delivery point come first.
					// Points found through the delivery-scan plan for the driving date, route
					// control and processing unit are appended only when that first list is not
					// empty.
					if (scanAndCount.getStop().getRouteStop() != null) {
						ArrayList dips = pdDistributionPoint.getDistributionPointForCustomerDelivPoint(scanAndCount.getStop().getCustomer().getID(),crtDeliveryPoint.getID(),true, false);
						Date drivingDate = ABSUtil.fromLongToDate(drivingDateL);
						// search distribution point by plan/ DS
						ArrayList dipsPerDs = pdDistributionPoint.getDistributionPointForDeliveryScan(scanAndCount.getStop().getCustomer().getID(),crtDeliveryPoint.getID(),drivingDate,scanAndCount.getStop().getRouteControl().getID(),procBuId);
						if (dips != null && dips.size() > 0){
							if(dipsPerDs != null && dipsPerDs.size() > 0) dips.addAll(dipsPerDs);
							for (DistributionPoint dp : (ArrayList<DistributionPoint>) dips) {
								DistributionPointLink newDip = new DistributionPointLink(dp.getID());
								// Duplicates are skipped by List.contains, that is by
								// DistributionPointLink.equals; each new point also adds its
								// department link.
								if(!dtoGenerateDeliveryNote.getDistributionPoints().contains(newDip)){
									DepartmentLink newDep = dp.getDepartment()
											.makeDepartmentLink();
									newDip.setDistributionPointNumber(dp.getDistributionPointNumber());
									newDip.setDescription(dp.getDescription());
									newDip.setDepartmentLink(newDep);
									newDip.setDeliveryPoint(dp.getDeliveryPoint());
									dtoGenerateDeliveryNote.getDistributionPoints().add(newDip);
									dtoGenerateDeliveryNote.getDepartments().add(newDep);
								}
							}
						}
						DeliveryPoint delPoint = new DeliveryPoint(crtDeliveryPoint.getID());
						delPoint.setCode(crtDeliveryPoint.getCode());
						delPoint.setCustomer(new Customer(scanAndCount.getStop().getCustomer().getID()));
						// The delivery point is recorded under the customer ID; the map's list is
						// created on first use and put back after each add.
						Long key = scanAndCount.getStop().getCustomer().getID(); 
						ArrayList<DeliveryPoint> list = dtoGenerateDeliveryNote.getCustomerDeliverypointsToBeProcessed().get(key);
						if(list != null && list.size() == 1 && list.get(0).getID() == -1) continue; // we take into account all delivery points for this customer
						if(list == null) list = new ArrayList<DeliveryPoint>();
						list.add(delPoint);
						dtoGenerateDeliveryNote.getCustomerDeliverypointsToBeProcessed().put(key, list);
					}
				}
		}
		return dtoGenerateDeliveryNote;
	}
	
	public ProductListPerCustomer loadPLPForWeb(long productID, long sizeID, long fmID,long customerID)	throws ServerArchipelException {
		return pdProductListPerCustomer.loadPLPForWeb(productID,sizeID,fmID,customerID);
	}
	public ArrayList getCustomersWithSpecialScan(long batchID)throws ServerArchipelException {
		return pdCustomer.getCustomersWithSpecialScan(batchID);
	}
	public ArrayList<NoBudgetDepartment> getAllBudgetsOrNoBudgetsDepartment(SelectionCriteria sc)throws ServerArchipelException {
		return pdNoBudgetDepartment.getAllBudgetsOrNoBudgetsDepartment(sc);
	}
	public boolean existsCustomerBudgetDefForCust(long customerID,long lstartDate, long lendDate) throws ServerArchipelException{
		Date startDate = ABSUtil.fromLongToDate(lstartDate); 
		Date endDate =ABSUtil.fromLongToDate(lendDate); 
		return pdCustomerBudgetDefinition.existsCustomerBudgetDefForCust(customerID,startDate,endDate);
	}
	public ArrayList getAllCustomerBudgetDefinition(SelectionCriteria sc)throws ServerArchipelException {
		return pdCustomerBudgetDefinition.getCollection(sc);
	}

    public boolean existCustomerBudgetUnit(SelectionCriteria sc) throws ServerArchipelException {
        return pdCustomerBudgetDefinition.existCustomerBudgetUnit(sc);
    }
    
    public boolean existsCustomersForLockerMainCustomer(long customerID) throws ServerArchipelException{
        return pdCustomer.existsCustomersForLockerMainCustomer(customerID);
    }

    public ArrayList dynamicGetDepartmentCollection(SelectionCriteria sc) throws ServerArchipelException {
        return (pdDepartment.dynamicGetCollection(sc));
    }

    public ArrayList getAllDistributionPointsForDeliveryPoint(long deliveryPointID) throws ServerArchipelException {
        return pdDistributionPoint.getAllDistributionPointsForDeliveryPoint(deliveryPointID);
    }

    public ArrayList getAllDistributionPointsForCustomer(long customerID) throws ServerArchipelException {
        return pdDistributionPoint.getAllDistributionPointsForCustomer(customerID);
    }

    public ArrayList getAllDistributionPointsForCustomer(long customerID, String departemntDesc) throws ServerArchipelException {
        return pdDistributionPoint.getAllDistributionPointsForCustomer(customerID, departemntDesc);
    }
    
    public ArrayList existsRoutesForLockerSubCustomer(long subCustomerID) throws ServerArchipelException{
        return pdCustomer.existsRoutesForLockerSubCustomer(subCustomerID);
    }
    
    public ArrayList existsRoutesForLockerMainCustomer(long mainCustomerID) throws ServerArchipelException{
        return pdCustomer.existsRoutesForLockerMainCustomer(mainCustomerID);
    }
    
    public boolean areLockersLinkedToSubCustomer(long subCustomerID) throws ServerArchipelException{
        return pdCustomer.areLockersLinkedToSubCustomer(subCustomerID);
    }
    
    public ArrayList<DTOCodeDesc> existsConnectedDeliveryPointsForSubCustomer(long subCustomerID) throws ServerArchipelException{
        return pdCustomer.existsConnectedDeliveryPointsForSubCustomer(subCustomerID);
    }

    /**
     * The service start date is converted from long; both the existing-customer and new-customer
     * switches pass through.
     */
    @AbsTransactional(doCommit = true)
    public void createStopForCustomer(CallbackObject pl, long customerID, long serviceStartDate, long number, boolean forExistingCustomer, boolean forNewCustomer) throws ServerArchipelException {
        pdStop.createStopForCustomer(pl, customerID, ABSUtil.fromLongToDate(serviceStartDate), number, forExistingCustomer, forNewCustomer);
    }

    public boolean existsCustomersForBUPerUserGroup(long customer_id) throws ServerArchipelException {
        return pdCustomer.existsCustomersForBUPerUserGroup(customer_id);
    }

    /**
     * Stores the web user first, then deletes its dialogs that are not licensed for the plant.
     */
    @AbsTransactional(doCommit = true)
    public void updateWEbUserDetails(WEBUser webuser) throws ServerArchipelException {
        pdWEBUser.store(webuser);
        pdWebUserDialog.deleteNotLicensedDialogsForPlant(webuser);
    }

    public ArrayList getMainCustDelPointForDelPoint(long delPointID, String activeYN) throws ServerArchipelException {
        return (pdDeliveryPoint.getMainCustDelPointForDelPoint(delPointID, activeYN));
    }

    public DTORoute findRouteAtMainCustomer(long subCustomerID, long routeID, long deliveryPointID) throws ServerArchipelException {
        return pdCustomer.findRouteAtMainCustomer(subCustomerID, routeID, deliveryPointID);
    }

    public DTORoute findRouteAtSubCustomer(long mainCustomerID, long routeID) throws ServerArchipelException {
        return pdCustomer.findRouteAtSubCustomer(mainCustomerID, routeID);
    }

    public String getPathToOpenFile(long customerID) throws ServerArchipelException {
        return pdCustomer.getPathToOpenFile(customerID);
    }

    /**
     * Same flow as updatePrices, with the fixed job code PriceUpdatePerChain; the start date, new
     * lock date and undo date are converted from long.
     */
    public void updatePricePerChain(CallbackObject pl, long businessUnitID, boolean updateChainPriceList, boolean allChains, String fromChainCode,
            String toChainCode, long currencyID, boolean allCustomers, long minCustomerNumber, long maxCustomerNumber,
            ArrayList<GeneralPriceList> priceUpdateListType, ArrayList<GeneralPriceList> availablePriceTypes,
            boolean allPriceIndexCode, String priceIndexCode, boolean applyPercentage, double percentage, long startDate,
            String newPriceIndexCode, long newLockDate, long undoPriceUpdateDate, boolean skipProduct, boolean includeInactive, boolean canCommit) throws ServerArchipelException {
        ProxyCallbackProgressListener proxyPL = null;
        if (pl != null) {
            proxyPL = new ProxyCallbackProgressListener(pl);
        }
        long absLogProcessJobID = -1;
        try {
            if (proxyPL != null) {
                proxyPL.startProcess();
            }
            // a log process job is created for every valid log destination except 1
            int settingLogDestination = ScheduledProcessLogFile.getSettingLogDestination(this.getSession().getCurrentBusinessUnit().getPlant());
            if (settingLogDestination > -1 && settingLogDestination != 1) {
                LogProcessJob logProcessJob = Main.getBean(LogProcessJob.class);
                ContextAbsLogProcessJobCreation contextAbsLogprocess = new ContextAbsLogProcessJobCreation("PriceUpdatePerChain");
                AbsLogProcessJob absLogProcessJob = logProcessJob.createAbsLogProcessJobObject(contextAbsLogprocess);
                if (absLogProcessJob != null) {
                    absLogProcessJobID = absLogProcessJob.getID();
                }
            }

            PriceUpdates priceUpdate = Main.getBean(PriceUpdates.class);
            priceUpdate.updatePricePerChain(proxyPL, settingLogDestination, absLogProcessJobID, businessUnitID, updateChainPriceList, allChains, fromChainCode,
                    toChainCode, currencyID, allCustomers, minCustomerNumber, maxCustomerNumber,
                    priceUpdateListType, availablePriceTypes, allPriceIndexCode, priceIndexCode, applyPercentage,
                    percentage, ABSUtil.fromLongToDate(startDate), newPriceIndexCode, ABSUtil.fromLongToDate(newLockDate),
                    ABSUtil.fromLongToDate(undoPriceUpdateDate), skipProduct, includeInactive, canCommit);
            if (!canCommit) {
                // without commit no changes are kept in the database
                Transaction.rollback();
            }

        } catch (Exception e) {
            ExceptionHandlerServer.handleWithLogOnly(e, "Update prices");
        } finally {
            if (proxyPL != null) {
                proxyPL.endProcess(getSession());
            }
        }
    }

    @AbsTransactional(doCommit = true)
    public void updateAllCustomersForCurrentPlant(long plantID, boolean customerExcludeScrutiny) throws ServerArchipelException {
        pdCustomer.updateAllCustomersForCurrentPlant(plantID, customerExcludeScrutiny);
    }//end updateAllCutomerForCurrentPlant

    /**
     * Get all delivery points per WEB User and Customer
     * @param webUserID
     * @param customerID
     * @return
     * @throws ServerArchipelException
     */
    public ArrayList<DeliveryPoint> getAllDeliveryPointsPerWEBCustomer(long webUserID, long customerID) throws ServerArchipelException {
        return pdWEBUser.getAllDeliveryPointsForWEBUserAndCustomer(webUserID, customerID);
    }

    /**
     * The customer's first weighing category decides the invoice business unit; none (0 or less)
     * gives null. Example: category 8 returns the code and description of the unit that invoices
     * it.
     */
    public BusinessUnit getInvoiceBusinessUnitForWeighingCategory(long customerID) throws ServerArchipelException {
        long weighingCategoryID = pdWeighingCategoryPerCustomer.getFirstWeighingCategoryForWeighingCategoryPerCustomer(customerID);
        if (weighingCategoryID > 0) {
            return this.pdBusinessUnit.getBusinessUnitCodeAndDesc(this.pdCustomerActivities.getInvoiceBUForWeighingCategory(customerID, weighingCategoryID));
        } else {
            return null;
        }
    }

    public boolean doesAllBUinUsedHaveNewActivity(long productGroupID, long newActivityID, long oldActivityID) throws ServerArchipelException {
        return this.pdCustomerActivities.doesAllBUinUsedHaveNewActivity(productGroupID, newActivityID, oldActivityID);
    }

    @AbsTransactional(doCommit = true)
    public void updateRentBusinessUnit(long newProcessingBU, long customerID, long activityID, long oldProcessingBU) throws ServerArchipelException {
        this.pdCustomerActivities.updateRentBusinessUnit(newProcessingBU, customerID, activityID, oldProcessingBU);
    }

    public ArrayList<Customer> loadCustomersForMoveWearerEmployment(long customerID, long webUserID) throws ServerArchipelException {
        return pdCustomer.loadCustomersForMoveWearerEmployment(customerID, webUserID);
    }

    /**
     * Check if there are costcenters available for move to employment in another customer
     *
     * @param customerID
     * @param webUserID
     * @return
     * @throws ServerArchipelException
     */
    public int countMoveToCostCentersForCustomerWebUserCount(long customerID, long webUserID) throws ServerArchipelException {
        return pdCustomer.countMoveToCostCentersForCustomerWebUserCount(customerID, webUserID);
    }

    /**
     * @param customerID
     * @param webUserId
     * @return
     * @throws ServerArchipelException
     */
    public ArrayList<DeliveryPoint> getDeliveryPointForWebCustomer(long customerID, long webUserId) throws ServerArchipelException {
        return pdDeliveryPoint.getDeliveryPointForWebCustomer(customerID, webUserId);
    }

    /**
     * @param distribPointID
     * @return
     * @throws ServerArchipelException
     */
    public DeliveryPoint getDeliveryPointForDistribPoint(long distribPointID) throws ServerArchipelException {
        return pdDeliveryPoint.getDeliveryPointForDistribPoint(distribPointID);
    }

    /**
     * Return Reason codes for web move to employment
     *
     * @param langID
     * @return
     * @throws ServerArchipelException
     */
    public ArrayList<ReasonCode> getReasonCodesForWebMoveToEmployment(long langID) throws ServerArchipelException {
        return pdReasonCode.getReasonCodesForWebMoveToEmployment(langID);
    }

    /**
     * Get all Customers connected to WEB User. Test also is MasterAccountYN
     *
     * @param customerID
     * @param webUserID
     * @param masterAccount
     * @return
     * @throws ServerArchipelException
     */
    public ArrayList<Customer> getAllCustomersRelated(long customerID, long webUserID, boolean masterAccount) throws ServerArchipelException {
        return pdWEBUserCustomer.getAllCustomersRelated(customerID, webUserID, masterAccount);
    }

    /**
     * The list holds Customer objects despite its name; each one becomes a new link holding only
     * the customer ID and the web user ID.
     */
    @AbsTransactional(doCommit = true)
    public void insertWebUserCustomersRelated(ArrayList customerIDs, long webUserID) throws ServerArchipelException {
        for (Iterator it = customerIDs.iterator(); it.hasNext();) {
            Long customerID = ((Customer) it.next()).getID();
            WEBUserCustomer obj = new WEBUserCustomer();
            obj.setWebUserID(webUserID);
            obj.setCustomer(new Customer(customerID.longValue()));
            pdWEBUserCustomer.create(obj);
        }

    }

    /**
     * Returns null when no internet options exist for the ID.
     */
    public PersistentObject getCustomerInternetOptionsForCustomer(long id) throws ServerArchipelException {
        CustomerInternetOptions cio = new CustomerInternetOptions(id);
        try {
            pdCustomerInternetOptions.loadInfo(cio, false);
        } catch (NoDataFoundException e) {
            cio = null;
        }
        return cio;
    }

    public WEBUser getWebUserCustomerLinked(long customerID, long webUserID) throws ServerArchipelException {
        return pdWEBUser.getWebUserCustomerLinked(customerID, webUserID);
    }

    public boolean isRelatedCommonCustomer(long commonCustomerID) throws ServerArchipelException {
        return pdCustomer.isRelatedCommonCustomer(commonCustomerID);
    }

    /**
     * Both loads fill the passed web user, which is then returned.
     */
    public WEBUser loadWebUserById(WEBUser wu) throws ServerArchipelException {
        pdWEBUser.loadInfo(wu);
        pdWEBUser.loadLanguagePerWebUser(wu);
        return wu;
    }

    public Wearer getWearerDetailsByID(long id) throws ServerArchipelException {
        return pdWearer.getWearerDetailsByID(id);
    }

    @AbsTransactional(doCommit = true)
    public void updateCustomerEdiValues(long ediinfo_id, boolean ident1, boolean ident2, boolean ident3, boolean ident4) throws ServerArchipelException {
        pdCustomer.updateCustomerEdiValues(ediinfo_id, ident1, ident2, ident3, ident4);
    }

    public int getSendInvoiceByFromCustomerID(long custID) throws ServerArchipelException {
        return pdCustomerBillingInfo.getSendInvoiceByFromCustomerID(custID);
    }

    @AbsTransactional(doCommit = true)
    public void deleteStopsForCustomer(long dateL, long customerID, ArrayList deteRouteIDs) throws ServerArchipelException {
        java.sql.Date date = ABSUtil.fromLongToDate(dateL);
        pdStop.deleteStopsForCustomer(date, customerID, deteRouteIDs);
    }

    public ArrayList<PatientDay> getAllPatientDaysPerYearCustomerWeb(int year, long customerID, boolean weekly, int fromWeek,
            int toWeek, long webUserID, boolean checkBudgetRelevant, boolean adjust, int month, boolean isPeriod,
            boolean isDays, Locale webLocale) throws ServerArchipelException {
        return pdPatientDay.getAllPatientDaysPerYearCustomerWeb(year, customerID, weekly, fromWeek, toWeek, webUserID, checkBudgetRelevant, adjust, month, isPeriod, isDays, webLocale);
    }

    /**
     * Return all budget per Year and Customers
     *
     * @param year
     * @param customerID
     * @param month
     * @param budgetUnitID
     */
    public ArrayList<Budget2> getAllBudgetsPerYearCustomers(int year, long customerID, int month, long webUserID, long budgetUnitID, boolean perDepartment, boolean perPeriod) throws ServerArchipelException {
        return pdBudget2.getAllBudgetsPerYearCustomers(year, customerID, month, webUserID, budgetUnitID, perDepartment, perPeriod);
    }

    @AbsTransactional(doCommit = true)
    public void updateBudget2(ArrayList lines) throws ServerArchipelException {
        pdBudget2.updateBudget2(lines);
    }

    public ArrayList getInvoiceLinesTypesForCustomerBudget(long customerBudgetDefID) throws ServerArchipelException {
        return this.pdCustomerBudgetDefInvoiceLineType.getInvoiceLinesTypesForCustomerBudget(customerBudgetDefID);
    }

    @AbsTransactional(doCommit = true)
    public void createInvoiceLinesTypesForCustomerBudget(long customerBudgetDefID, ArrayList customerBudgetLineTypes) throws ServerArchipelException {
        this.pdCustomerBudgetDefInvoiceLineType.updateInvoiceLineTypesForCustomerBudget(customerBudgetLineTypes);
    }

    @AbsTransactional(doCommit = true)
    public void deleteInvoiceLinesTypesForCustomerBudget(long customerBudgetDefID) throws ServerArchipelException {
        this.pdCustomerBudgetDefInvoiceLineType.remove(customerBudgetDefID);
    }

    public String getCustomerLanguageCode(long id) throws ServerArchipelException {
        return pdCustomer.getCustomerLanguageCode(id);
    }

    /**
     * The invoice date is converted from long before asking for direct invoices on it.
     */
    public boolean hasDirectInvoicesForNonBusinessDay(long customerID, long invoiceDate) throws ServerArchipelException {
        return this.pdInvoiceheader.hasDirectInvoicesForNonBusinessDay(customerID, ABSUtil.fromLongToDate(invoiceDate));
    }

    @AbsTransactional(doCommit = true)
    public void reprocessImp_ContractPO(String ids) throws ServerArchipelException {
        this.pdImp_ContractPO.reprocessImp_ContractPO(ids);
    }

    @AbsTransactional(doCommit = true)
    public void reprocessImp_ContractPOInvLineType(String ids) throws ServerArchipelException {
        this.pdImp_ContractPOInvLineType.reprocessImp_ContractPOInvLineType(ids);
    }

    public ArrayList<ContractPurchaseOrder> getAllContractPurchaseOrdersForComboForInvoice(long customerId, SelectionCriteria sc) throws ServerArchipelException {
        return this.pdContractPurchaseOrder.getAllContractPurchaseOrdersForComboForInvoice(customerId, sc);
    }

    public ArrayList<ContractPurchaseOrderLine> getAllContractPurchaseOrderLinesForCombo(long contractPurchaseOrderId, SelectionCriteria sc) throws ServerArchipelException {
        return this.pdContractPurchaseOrderLine.getAllContractPurchaseOrderLinesForCombo(contractPurchaseOrderId, sc);
    }

    @AbsTransactional(doCommit = true)
    public int processDirectImp_ContractPO(long id, long systemUserID) throws ServerArchipelException {
        return this.pdImp_ContractPO.processDirectImp_ContractPO(id, systemUserID);
    }

    @AbsTransactional(doCommit = true)
    public int processDirectImp_ContractPOInvLnType(long id, long systemUserID) throws ServerArchipelException {
        return this.pdImp_ContractPOInvLineType.processDirectImp_ContractPOInvLnType(id, systemUserID);
    }

    /**
     * Always returns a Customer: with a found ID it is loaded, and with -1 it carries only that
     * ID.
     */
    public Customer getCustomerOfDistributionPoint(long id) throws ServerArchipelException {
        Customer cust = null;
        long custId = this.pdDistributionPoint.getCustomerOfDistributionPoint(id);
        cust = new Customer(custId);
        if (custId > -1) {
            this.pdCustomer.loadInfo(cust);
        }
        return cust;
    }
    
    public boolean customerHasCostCenterSpecificSpecialCharge(long customerID) throws ServerArchipelException{
        return this.pdCostCenter.customerHasCostCenterSpecificSpecialCharge(customerID);
    }
    
    @AbsTransactional(doCommit = true)
    public void removeCostCenterSpecialCharge(long costCenterID, long customerID, long specialChargeID) throws ServerArchipelException{
        this.pdCostCenterSpecialCharge.removeCostCenterSpecialCharge(costCenterID, customerID, specialChargeID);
    }

	public ArrayList getAllAvailableCostCenterSpecialCharges(long costCenterID)
			throws ServerArchipelException {
		return pdCostCenterSpecialCharge.getAllAvailableCostCenterSpecialCharges(costCenterID);
	}
	@AbsTransactional(doCommit=true)
	public ArrayList storeAllCostCenterSpecialCharges(long costCenterID,
			long customerID, ArrayList specialCharges)
			throws ServerArchipelException {
		return pdCostCenterSpecialCharge.storeAllCostCenterSpecialCharges(costCenterID,customerID,specialCharges);
	}
	public ArrayList<BusinessUnit> getCustomerActivitiesBUsForResidential(
			long customerID) throws ServerArchipelException {
		return pdCustomerActivities
				.getCustomerActivitiesBUsForResidential(customerID);
	}
	
	public boolean isCurrentBUAnInternalProcessingBUForCustomer(long customer_id,long bu_id)throws ServerArchipelException {
		return pdCustomer.isCurrentBUAnInternalProcessingBUForCustomer(customer_id, bu_id);
	}
	
	public boolean existsPLPCForAllowPreWashCustomer(long customerID,
			boolean filterProduct,boolean filterPLPC) throws ServerArchipelException {
			return pdProductListPerCustomer.existsPLPCForAllowPreWashCustomer(
				customerID,filterProduct,filterPLPC);
	}
	public ArrayList<DepartmentStockForWeb> getAllActiveDistrPointsForCustWithAllocationStatus(
			long customerID, long stockCountScheduleId, long allocationDate)
			throws ServerArchipelException {
		return pdDistributionPoint
				.getAllActiveDistrPointsForCustWithAllocationStatus(customerID,
						stockCountScheduleId, ABSUtil.fromLongToDate(allocationDate));
	}
	
	/**
	 * Searches by customer number and employee number, with a fixed third argument of 1.
	 */
	public Wearer getWearerByAdminNumber(long customerNumber,
			String customerEmployeeNumber) throws ServerArchipelException {
		return pdWearer.getWearerByNumberGD(customerNumber,
				customerEmployeeNumber, 1);


	}
	
	public Wearer getWearerWithEmptyOrDuplicateAdminNumber(long customerID) throws ServerArchipelException {
		return pdWearer.getWearerWithEmptyOrDuplicateAdminNumber(customerID);
	}
	
	public ArrayList getCostCenterSpecialCharges(long parentID)
			throws ServerArchipelException {
		return pdCostCenterSpecialCharge.getCostCenterSpecialCharges(parentID);
	}

	@AbsTransactional(doCommit=true)
	public long addCostCenterGroup(CostCenterGroup obj)
			throws ServerArchipelException {
		return pdCostCenterGroup.create(obj);

	}
	
    /**
     * Passes -1L for the customer, false, then the group ID.
     */
    public ArrayList<CostCenter> getAllCostCentersPerGroup(long costCenterGroupID)
			throws ServerArchipelException {
		return pdCostCenter.getInfoCollection(-1L, false, costCenterGroupID);
	}
    
    @AbsTransactional(doCommit=true)
	public void storeAllCustomerBudgetUnits(long customerId, ArrayList<CustomerBudgetUnit> data) throws ServerArchipelException {
		pdCustomerBudgetUnit.storeAll(customerId, data);
	}

	/**
	 * The active-at date is converted from long.
	 */
	public boolean existsCustomerBudgetDefinition(long customerID,
			long budgetUnitId, long activeAtDateL)
			throws ServerArchipelException {
		return pdCustomerBudgetDefinition.existsCustomerBudgetDefinition(
				customerID, budgetUnitId, ABSUtil.fromLongToDate(activeAtDateL));
	}

	/**
	 * Dates arrive as long and are converted; -1L goes in just before the customer ID.
	 */
	public List<TargetUsagePerBudgetUnit> getTargetUsagePerBudgetUnit(
			long customerID, long startDateL, long validAtDateL,
			long departmentID, long budgetUnitID,
			long webUserLanguageId, long plantLanguageId, long productID,
			long sizeDefID, long finishingMethodID)
			throws ServerArchipelException {
		Date startDate = ABSUtil.fromLongToDate(startDateL);
		Date validAtDate = ABSUtil.fromLongToDate(validAtDateL);
		return customerService.getTargetUsagePerBudgetUnit(startDate, validAtDate, departmentID, budgetUnitID, webUserLanguageId, plantLanguageId, productID, sizeDefID, finishingMethodID, -1L, customerID);
	}

	@AbsTransactional(doCommit=true)
	public void updateTargetUsagesPerBudgetUnit(List<TargetUsagePerBudgetUnit> list) throws ServerArchipelException {
		customerService.updateTargetUsagesPerBudgetUnit(list);
	}

	/**
	 * History rows must match all five keys of the given target usage, so its department, budget
	 * unit, product, size definition and finishing method must all be non-null.
	 */
	public List<TargetUsagePerBudgetUnit> getTargetUsagePerBudgetUnitHistory(TargetUsagePerBudgetUnit tubu) throws ServerArchipelException{
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("tubu.department_link_id", SelectionCriteria.EQUAL, tubu.getDepartment().getID(), SelectionCriteria.AND);
		sc.addCondition("tubu.budgetunit_id", SelectionCriteria.EQUAL, tubu.getBudgetUnit().getID(), SelectionCriteria.AND);
		sc.addCondition("tubu.product_id", SelectionCriteria.EQUAL, tubu.getProduct().getID(), SelectionCriteria.AND);
		sc.addCondition("tubu.sizedefinition_id", SelectionCriteria.EQUAL, tubu.getSizeDefinition().getID(), SelectionCriteria.AND);
		sc.addCondition("tubu.finishongmethod_id", SelectionCriteria.EQUAL, tubu.getFinishingMethod().getID(), SelectionCriteria.AND);
		return pdTargetUsagePerBudgetUnit.getCollection(sc);
	}

	public CustomerEfficiencyCheck getCustomerEfficiencyCheck(long customerID)
			throws ServerArchipelException {
		return pdCustomerEfficiencyCheck.getCustomerEfficiencyCheck(customerID);
	}

	@AbsTransactional(doCommit=true)
	public void createOrStoreCustomerEfficiencyCheck(
			CustomerEfficiencyCheck customerEfficiencyCheck)
			throws ServerArchipelException {
		pdCustomerEfficiencyCheck
				.CreateOrStoreCustomerEfficiencyCheck(customerEfficiencyCheck);
	}

	public ArrayList<PersistentObjectDesc> getProductsSizesFinishingMethodsFromSDL(
			long endDateL, long customerID, long productID, long sizeID,
			long languageID) throws ServerArchipelException {
		Date endDate = ABSUtil.fromLongToDate(endDateL);
		return pdTargetUsagePerBudgetUnit.getActiveProductsFromSDL(endDate,
				customerID, productID, sizeID, languageID);
	}

	public SysUserProfile getSystemUserByEmployee(long value, boolean checkMobileDevice)
			throws ServerArchipelException {
		return pdSysUserProfile.getSystemUserByEmployee(value, checkMobileDevice);
	}

	public ArrayList<DTOBudgetProductsPerConsPoint> getPLPCBudgetProducts(
			long customerID, long distributionPointID, long departmentID,
			boolean countOnly) throws ServerArchipelException {
		return pdPLPCDistribPointNoBudget.getPLPCBudgetProducts(customerID,
				distributionPointID, departmentID, countOnly);
	}

	@AbsTransactional(doCommit=true)
	public void updatePLPCBudgetProducts(long distributionPointID,
			ArrayList<DTOBudgetProductsPerConsPoint> budgetProducts)
			throws ServerArchipelException {
		pdPLPCDistribPointNoBudget.updatePLPCBudgetProducts(
				distributionPointID, budgetProducts);
	}

	public ArrayList<MasterAgreement> getAllMasterAgreementsForSearchField(
			SelectionCriteria sc) throws ServerArchipelException {
		return pdMasterAgreement.dynamicGetCollection(sc);
	}

	public ArrayList<MasterAgreement> getAllMasterAgreementsForSearchFieldByCode(
			SelectionCriteria sc) throws ServerArchipelException {
		return pdMasterAgreement.getCollection(sc);
	}

	public boolean existsContractsWithOldScheduledEndDate(long masterAgreementID,
			long oldScheduledEndDateLong) throws ServerArchipelException {
		return pdContract.existsContractsWithOldScheduledEndDate(masterAgreementID,
					oldScheduledEndDateLong);
	}

	public boolean existsActiveContractsWithOldScheduledEndDate(long masterAgreementID,
			long oldScheduledEndDateLong) throws ServerArchipelException {
		return pdContract.existsActiveContractsWithOldScheduledEndDate(masterAgreementID,
				oldScheduledEndDateLong);
	}

	/**
	 * Saves the template (store when its ID is above 0, create otherwise), then replaces all of
	 * its lines: existing lines are removed and each given line is linked and created. Example: 3
	 * stored lines and 2 given leaves the 2. The ID is read from ct after create, so ct must carry
	 * its new ID; ctlList must not be null.
	 */
	@AbsTransactional(doCommit=true)
	public long processCompliancyTemplateLines(CompliancyTemplate ct,
			ArrayList<CompliancyTemplateLine> ctlList)
			throws ServerArchipelException {
		long id = -1;
		if (ct.getID() > 0) {
			pdCompliancyTemplate.store(ct);
		} else {
			pdCompliancyTemplate.create(ct);
		}
		id = ct.getID();
		pdCompliancyTemplateLine.removeAll(ct.getID());
		for (CompliancyTemplateLine ctl : ctlList) {
			ctl.setCompliancyTemplate(ct);
			pdCompliancyTemplateLine.create(ctl);
		}
		return id;
	}

	public ArrayList<ContractAttribute> getContractAttributes(
			long compliancyTemplateID) throws ServerArchipelException {
		return pdContractAttribute
				.getContractAttrCollection(compliancyTemplateID);

	}

	public ArrayList<CompliancyTemplateLine> getCompliancyTemplateLines(
			long parentId) throws ServerArchipelException {

		// Each line's contract attribute is filled in place after the lines are read.
		ArrayList<CompliancyTemplateLine> ctlList = pdCompliancyTemplateLine.loadAllWithDetails(parentId);

		for (CompliancyTemplateLine ctl : ctlList) {
			pdContractAttribute.loadInfo(ctl.getContractAttribute());
		}

		return ctlList;
	}

	@AbsTransactional(doCommit=true)
	public void extendContract(CallbackObject pl, Contract contract,
			long contractEndDate, int newDuration, long newEndDateLong) throws ServerArchipelException {
		// A listener without a callback is built first and replaced when a callback is given, so
		// the progress calls below always have a target.
		ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener();
		ABSResourceBundle res = ABSResourceBundle.getBundle("ExtendContract_Res");
		if (pl != null) {
			proxyPL = new ProxyCallbackProgressListener(pl);
		}

		try {
			if (proxyPL != null) {
				proxyPL.startProcess();
			}
			proxyPL.setNoOfUnitsBar(3);
			// Order: contract customers, price lists, products, discount lists, then the contract
			// itself with its start date and new duration. Each step sets a start and an end
			// message and advances the bar.
			proxyPL.setMessage(res.getString("msgStartUpdateCC"));
			pdContractCustomer.updateContractCustomersForExtendedContract(contract.getID(), contractEndDate, newEndDateLong);
			proxyPL.setMessage(res.getString("msgEndUpdateCC"));
			proxyPL.incrementBar();
			
			proxyPL.setMessage(res.getString("msgStartUpdateCPLC"));
			pdContractPriceList.updateContractPriceListsForExtendedContract(contract, contractEndDate, newEndDateLong);
			proxyPL.setMessage(res.getString("msgEndUpdateCPLC"));
			proxyPL.incrementBar();
			
			proxyPL.setMessage(res.getString("msgStartUpdateCP"));
			pdContractProduct.updateContractProductsForExtendedContract(contract, contractEndDate, newEndDateLong);
			proxyPL.setMessage(res.getString("msgEndUpdateCP"));
			proxyPL.incrementBar();
			
			proxyPL.setMessage(res.getString("msgStartUpdateCDL"));
			pdContractDiscountList.updateContractDiscountListsForExtendedContract(contract, contractEndDate, newEndDateLong);
			proxyPL.setMessage(res.getString("msgEndUpdateCDL"));
			proxyPL.incrementBar();
			
			proxyPL.setMessage(res.getString("msgStartUpdateContract"));
			pdContract.updateExtendedContract(contract.getID(),
					ABSUtil.fromDateToLong(contract.getStartDate()), newDuration, newEndDateLong);
			proxyPL.setMessage(res.getString("msgEndUpdateContract"));
			proxyPL.incrementBar();


		} catch (Exception e) {
			// An error sets the listener's message and goes to the handler; endProcess runs in
			// every case.
			if (proxyPL != null) {
				proxyPL.setErrorMessage(e.getMessage());
			}
			ExceptionHandlerServer.handle(e);
		} finally {
			if (proxyPL != null) {
				proxyPL.endProcess(getSession());
			}
		}
	}
	
	@AbsTransactional(doCommit=true)
	public void terminateContract(CallbackObject pl, Contract contract,
			long lostReasonCodeID, long lostCompetitorID, long newTerminationDateLong, boolean shouldTerminateComponents) throws ServerArchipelException {
		// Same listener pattern as extendContract, for a termination.
		ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener();
		ABSResourceBundle res = ABSResourceBundle.getBundle("TerminateContract_Res");
		if (pl != null) {
			proxyPL = new ProxyCallbackProgressListener(pl);
		}

		try {
			if (proxyPL != null) {
				proxyPL.startProcess();
			}
			proxyPL.setNoOfUnitsBar(3);
			proxyPL.setMessage(res.getString("msgStartUpdateCC"));
			pdContractCustomer.updateContractCustomersForTerminatedContract(contract.getID(), newTerminationDateLong);
			proxyPL.setMessage(res.getString("msgEndUpdateCC"));
			proxyPL.incrementBar();
			
			proxyPL.setMessage(res.getString("msgStartUpdateCPLC"));
			// Price lists get the contract's current end date as a long, besides the new
			// termination date and the components switch.
			pdContractPriceList.updateContractPriceListsForTerminatedContract(contract,ABSUtil.fromDateToLong(contract.getEndDate()), newTerminationDateLong, shouldTerminateComponents);
			proxyPL.setMessage(res.getString("msgEndUpdateCPLC"));
			proxyPL.incrementBar();
			
			proxyPL.setMessage(res.getString("msgStartUpdateCP"));
			pdContractProduct.updateContractProductsForTerminatedContract(contract, newTerminationDateLong);
			// Miscellaneous contract products also receive the lost reason and the competitor.
			pdContractProductMiscellaneous.updateContractProductsMiscForTerminatedContract(contract,newTerminationDateLong,lostReasonCodeID,lostCompetitorID);
			proxyPL.setMessage(res.getString("msgEndUpdateCP"));
			proxyPL.incrementBar();
			
			proxyPL.setMessage(res.getString("msgStartUpdateCDL"));
			pdContractDiscountList.updateContractDiscountListsForTerminatedContract(contract,newTerminationDateLong);
			proxyPL.setMessage(res.getString("msgEndUpdateCDL"));
			proxyPL.incrementBar();
			
			proxyPL.setMessage(res.getString("msgStartUpdateContract"));
			pdContract.updateTerminatedContract(contract.getID(),
					ABSUtil.fromDateToLong(contract.getStartDate()), lostReasonCodeID,lostCompetitorID, newTerminationDateLong);
			proxyPL.setMessage(res.getString("msgEndUpdateContract"));
			proxyPL.incrementBar();

		} catch (Exception e) {
			if (proxyPL != null) {
				proxyPL.setErrorMessage(e.getMessage());
			}
			ExceptionHandlerServer.handle(e);
		} finally {
			if (proxyPL != null) {
				proxyPL.endProcess(getSession());
			}
		}
	}
	
	public ArrayList getYears(long customerID) throws ServerArchipelException {
		return pdCustomerMonth.getYears(customerID);
	}
	
	 public ArrayList<TargetUsagePerBudgetUnit> getTargetUsagePerBudgetUnitForCustomer(long startDate,long customerID, long budgetUnitID)
		throws ServerArchipelException{
		return pdTargetUsagePerBudgetUnit.getTargetUsagePerBudgetUnitForCustomer(startDate,customerID, budgetUnitID);
	}

	@Override
	public boolean arePeriodsDefined() throws ServerArchipelException {
		return pdPeriod.arePeriodsDefined();
	}

	@Override
	public ArrayList getPeriodYears() throws ServerArchipelException {
		return pdPeriod.getPeriodYears();
	}

	@Override
	public ArrayList getPeriodsForYear(int year) throws ServerArchipelException {
		return pdPeriod.getPeriodsForYear(year);
	}

	/**
	 * Starts the usage target generation and returns the id of its log process job, or -1 if none was created.
	 */
	@Override
	public long generateUsageTargets(long customerID, long budgetUnitID,
			long targetUsageDate, int adjustmentPercentage, int periodType,
			int startYear, int endYear, int startMonth, int endMonth) throws ServerArchipelException {
		long absLogProcessJobID = -1;
		LogProcessJob logProcessJob = Main.getBean(LogProcessJob.class);
		ContextAbsLogProcessJobCreation contextAbsLogprocess = 
				new ContextAbsLogProcessJobCreation("GenerateTargetsBasedOnActualUsage");
		AbsLogProcessJob absLogProcessJob = logProcessJob.createAbsLogProcessJobObject(contextAbsLogprocess);
		if (absLogProcessJob != null) {
			absLogProcessJobID = absLogProcessJob.getID();
		}
		// The session user's ID and the job ID (-1 when no job was created) are passed along with
		// the selection.
		pdTargetUsagePerBudgetUnit.generateUsageTargets(customerID, budgetUnitID, targetUsageDate, adjustmentPercentage,
				periodType, startYear, endYear, startMonth, endMonth,getSession().getSysUserProfile().getID(), absLogProcessJobID);
		return absLogProcessJobID;
	}
	
	@Override
	public long getPeriodStartDate(int year, int period) throws ServerArchipelException{
		// Period and customer-month dates come back from the data layer as dates and are returned
		// as longs.
		return ABSUtil.fromDateToLong(pdPeriod.getPeriodStartDate(year, period));
	}
	
	public long getCustomerNumberById(long customerID) throws ServerArchipelException{
		return pdCustomer.getCustomerNumberById(customerID);
	}
	public long getPeriodEndDate(int year, int period)throws ServerArchipelException{
		return ABSUtil.fromDateToLong(pdPeriod.getPeriodEndDate(year, period));
	}

    
	@Override
	public long getCustomerMonthEndDate (long customerID, int year, int month) throws ServerArchipelException {
		return ABSUtil.fromDateToLong (pdCustomerMonth.getCustomerMonthEndDate(customerID, year, month));
	}
	
	@Override
	public long getCustomerMonthStartDate (long customerID, int year, int month) throws ServerArchipelException {
		return ABSUtil.fromDateToLong (pdCustomerMonth.getCustomerMonthStartDate(customerID, year, month));
	}
	
    @Override
	public ArrayList<ContractCustomer> getContractCustomerCollectionForCombo (
    		long cpoID, long cpoStartDateLong, long cpoEndDateLong) throws ServerArchipelException {
		
    	return pdContractCustomer.getContractCustomerCollectionForCombo(
    			cpoID, cpoStartDateLong, cpoEndDateLong);
	}
	
	@Override
	public ArrayList<ContractPurchaseOrder> getAvailableContractPurchaseOrders (
			long contractID, long contractStartDateLong, long contractEndDateLong, 
			long customerBussinessUnitID) throws ServerArchipelException{
		return pdContractPurchaseOrder.getAvailableContractPurchaseOrders(
				contractID, contractStartDateLong, contractEndDateLong, customerBussinessUnitID);
	}
	
	@Override
	public ArrayList<ContractPriceList> getAvailableContractPriceLists (
			long contractID, long contractStartDateLong, long contractEndDateLong) throws ServerArchipelException{
		return pdContractPriceList.getAvailableContractPriceLists (
				contractID, contractStartDateLong, contractEndDateLong);
	}
	
	@Override
	@AbsTransactional(doCommit = true)
	public void processAddCustomerToContract (
			CallbackObject pl, Contract contract, Customer customer, long dfStartDateLong, 
			long dfEndDateLong, int rbCopyPOSelected, ArrayList<ContractPurchaseOrder> contractPurchaseOrders, 
			int rbCopyPriceListSelected, ArrayList<ContractPriceList> contractPriceLists, 
			int rbCopyProductSelected, ArrayList<Long> contractProductIDs) throws ServerArchipelException{
		
		// initialize must run before doProcess, which takes no arguments and works from what
		// initialize received.
		ProcessAddCustomerToContract processAddCustomerToContract = 
				Main.getBean(ProcessAddCustomerToContract.class);
		
		processAddCustomerToContract.initialize(pl, contract, customer, dfStartDateLong, 
				dfEndDateLong, rbCopyPOSelected, contractPurchaseOrders, rbCopyPriceListSelected, 
				contractPriceLists, rbCopyProductSelected, contractProductIDs);
		
		processAddCustomerToContract.doProcess();
	}
	
	@Override
	public ArrayList<ContractPOCustomer> getContractPurchaseOrdersForContractCustomerID (
			long contractCustomerID) throws ServerArchipelException{
		return pdContractPOCustomer.getContractPurchaseOrdersForContractCustomerID(contractCustomerID);
	}
	
	@Override
	public ArrayList<ContractPurchaseOrder> getContractPurchaseOrdersForPurchaseOrderToCustomerCombo (
			ContractCustomer contractCustomer) throws ServerArchipelException{
		return pdContractPurchaseOrder.getContractPurchaseOrdersForPurchaseOrderToCustomerCombo (contractCustomer);
	}
	
	@Override
	public ContractPOCustomer loadContractPOCustomer (long contractPurchaseOrderID, long contractCustomerID) throws ServerArchipelException{
		// The key is the purchase order ID with the contract customer ID set on it; load fills in
		// the rest.
		ContractPOCustomer cpoc = new ContractPOCustomer (contractPurchaseOrderID);
		cpoc.setContractCustomer (new ContractCustomer (contractCustomerID));
		pdContractPOCustomer.load(cpoc);
		return cpoc;
	}
	
	@Override
	@AbsTransactional(doCommit = true)
	public void deleteContractPOCustomer (long contractPurchaseOrderID, long contractCustomerID) throws ServerArchipelException{
		pdContractPOCustomer.removeContractPOCustomer(contractPurchaseOrderID, contractCustomerID);
	}
	
	@Override
	@AbsTransactional(doCommit = true)
	public void updateContractCustomer (ContractCustomer contractCustomer) throws ServerArchipelException{
		pdContractCustomer.updateContractCustomer (contractCustomer);
	}
	
	@Override
	@AbsTransactional(doCommit = true)
	public void processEndCustomerContract (CallbackObject pl, 
			ContractCustomer contractCustomer, long dfEndDateLong) throws ServerArchipelException{
		
		// Same two-step order: initialize, then doProcess.
		ProcessEndCustomerContract processEndCustomerContract = 
				Main.getBean(ProcessEndCustomerContract.class);
		
		processEndCustomerContract.initialize(pl, contractCustomer, dfEndDateLong);
		processEndCustomerContract.doProcess();
	}
	
	@Override
	public ArrayList<PriceListPerCustomer> populatePriceListsPerContractTable (long contractID, long customerID) throws ServerArchipelException{
		return pdPriceListPerCustomer.populatePriceListsPerContractTable (contractID, customerID);
	}
	
	@Override
	public ArrayList<Integer> getAllPriceTypeAvailable () throws ServerArchipelException{
		return pdPriceListPerCustomer.getAllPriceTypeAvailable();
	}
	
	@Override
	public ArrayList<GeneralPriceList> getAllGeneralPriceListForCombo (long contractID, int priceType) throws ServerArchipelException{
		return pdGeneralPriceList.getAllGeneralPriceListForCombo (contractID, priceType);
	}
	
	@Override
	@AbsTransactional(doCommit = true)
	public void updatePriceListsPerCustomersEndDate (long priceListPerCustomerID, long newEndDateLong) throws ServerArchipelException{
		pdPriceListPerCustomer.updatePriceListsPerCustomersEndDate (priceListPerCustomerID, newEndDateLong);
	}
	
	@Override
	public ArrayList<Contract> getAllActiveContractAs (long customerID, long ccStartDateLong, 
			long ccEndDateLong, int contractCategory, long contractID) throws ServerArchipelException{
		return pdContractCustomer.getAllActiveContractAs (customerID, ccStartDateLong, ccEndDateLong, contractCategory, contractID);
	}

    @Override
	public long externalUpdatePrices(long generalWashPriceListID, long generalRentPriceListID, 
			long generalReplacementPriceListID, long generalSalesPriceListID, long generalWeightsPriceListID, long generalRepairPriceListID) 
																			throws ServerArchipelException{		
		// for logging the process
		int settingLogDestination = -1;
		long absLogProcessJobID = -1; 
		long absLogProcessJobPartID = -1;
		ScheduledProcessLogFile logProcessing = null;
		Timestamp					startTimestamp = new Timestamp (System.currentTimeMillis());

		// Sets up logging for the export: the log destination, a job (ID -1 if none) and a log
		// file whose part ID goes to the price export. Only SQLException is caught and handled
		// here; the job ID, possibly -1, is returned.
		try {
			settingLogDestination = ScheduledProcessLogFile.getSettingLogDestination (getSession().getCurrentBusinessUnit().getPlant());			
			// get joblogger for general logging
			LogProcessJob jobLogger = Main.getBean(LogProcessJob.class);
			// create absLogProcessJob object
			ContextAbsLogProcessJobCreation	jobCreationContext = new ContextAbsLogProcessJobCreation ("ExternalPriceUpdate");
			AbsLogProcessJob absLogProcessJob = jobLogger.createAbsLogProcessJobObject (jobCreationContext);
			if (absLogProcessJob!=null) {
				absLogProcessJobID = absLogProcessJob.getID();
			}
			// create log file for the process
			try {
				logProcessing = new ScheduledProcessLogFile ("Export External General Prices", String.valueOf (startTimestamp), null, ScheduledProcessLogFile.NO_STYLE, absLogProcessJobID, 
				settingLogDestination, null);
			} catch (ServerArchipelException e) {
				ExceptionHandlerServer.handleWithLogOnly (e, "");
			}
			absLogProcessJobPartID = logProcessing.getAbsLogProcessJobPartID();
    		pdGeneralPriceList.externalUpdatePrices(generalWashPriceListID, generalRentPriceListID, generalReplacementPriceListID, generalSalesPriceListID, 
    		generalWeightsPriceListID, generalRepairPriceListID, absLogProcessJobPartID);
		}
		catch (SQLException e){
			ExceptionHandlerServer.handle(e);
		}
		return absLogProcessJobID;
	}
	
	@Override
	public long externalUpdatePrices(long customerID) throws ServerArchipelException{
		// for logging the process
		int settingLogDestination = -1;
		long absLogProcessJobID = -1; 
		long absLogProcessJobPartID = -1;
		ScheduledProcessLogFile logProcessing = null;
		Timestamp					startTimestamp = new Timestamp (System.currentTimeMillis());

		// Same logging set-up for a single customer's prices.
		try {
			settingLogDestination = ScheduledProcessLogFile.getSettingLogDestination (getSession().getCurrentBusinessUnit().getPlant());			
			// get joblogger for general logging
			LogProcessJob jobLogger = Main.getBean(LogProcessJob.class);
			// create absLogProcessJob object
			ContextAbsLogProcessJobCreation	jobCreationContext = new ContextAbsLogProcessJobCreation ("ExternalPriceUpdate");
			AbsLogProcessJob absLogProcessJob = jobLogger.createAbsLogProcessJobObject (jobCreationContext);
			if (absLogProcessJob!=null) {
				absLogProcessJobID = absLogProcessJob.getID();
			}
			// create log file for the process
			try {
				logProcessing = new ScheduledProcessLogFile ("Export External Customer Specific Prices", String.valueOf (startTimestamp), null, ScheduledProcessLogFile.NO_STYLE, absLogProcessJobID, 
				settingLogDestination, null);
			} catch (ServerArchipelException e) {
				ExceptionHandlerServer.handleWithLogOnly (e, "");
			}
			absLogProcessJobPartID = logProcessing.getAbsLogProcessJobPartID();
    		pdGeneralPriceList.externalUpdatePrices(customerID, absLogProcessJobPartID);  
		}
		catch (SQLException e){
			ExceptionHandlerServer.handle(e);
		}
		return absLogProcessJobID;
	}
	
	@AbsTransactional(doCommit = true)
	@Override
	public long importExternalPrices() throws ServerArchipelException{
		// for logging the process
		int settingLogDestination = -1;
		long absLogProcessJobID = -1; 
		long absLogProcessJobPartID = -1;
		ScheduledProcessLogFile logProcessing = null;
		Timestamp					startTimestamp = new Timestamp (System.currentTimeMillis());

		// Same set-up for the import, which, unlike the two exports, carries doCommit.
		try {
			settingLogDestination = ScheduledProcessLogFile.getSettingLogDestination (getSession().getCurrentBusinessUnit().getPlant());			
			// get joblogger for general logging
			LogProcessJob jobLogger = Main.getBean(LogProcessJob.class);
			// create absLogProcessJob object
			ContextAbsLogProcessJobCreation	jobCreationContext = new ContextAbsLogProcessJobCreation ("ExternalPriceUpdate");
			AbsLogProcessJob absLogProcessJob = jobLogger.createAbsLogProcessJobObject (jobCreationContext);
			if (absLogProcessJob!=null) {
				absLogProcessJobID = absLogProcessJob.getID();
			}
			// create log file for the process
			try {
				logProcessing = new ScheduledProcessLogFile ("Import External Prices", String.valueOf (startTimestamp), null, ScheduledProcessLogFile.NO_STYLE, absLogProcessJobID, 
				settingLogDestination, null);
			} catch (ServerArchipelException e) {
				ExceptionHandlerServer.handleWithLogOnly (e, "");
			}
			absLogProcessJobPartID = logProcessing.getAbsLogProcessJobPartID();
    		pdGeneralPriceList.importExternalPrices(absLogProcessJobPartID);      
		}
		catch (SQLException e){
			ExceptionHandlerServer.handle(e);
		}
		return absLogProcessJobID;
	}

	@Override
	@AbsTransactional (doCommit = true)
	public void updateCustomerRentPriceCoefficient (long customerId, double coefficient) throws ServerArchipelException{
		pdCustomerRentPrice.updateCustomerRentPriceCoefficient (customerId, coefficient);
	}
	
	@Override
	public ContractBillingComments getContractBillingCommentsForIDAndType (long contractID, int type) throws ServerArchipelException{
		return pdContractBillingComments.getContractBillingCommentsForIDAndType (contractID, type);
	}
	
// prep.charges -->	
	@Override
	@AbsTransactional(propagation=AbsPropagation.SUPPORTS)
	public void enforceCustomerPrepChargePrices (long customerID, ArrayList<CustomerPrepCharge> priceList) throws ServerArchipelException{
		// called through self() so that each method's own transactional settings apply
		((CustomerMgr)self(this)).removeCustomerPrepChargeForFuture(customerID);
		((CustomerMgr)self(this)).createOrUpdateCustomerPrepChargePrice(priceList);
	}
	
	@Override
	@AbsTransactional(doCommit = true)
	public void removeCustomerPrepChargeForFuture (long customerID) throws ServerArchipelException{
		pdCustomerPrepCharge.removeCustomerPrepChargeForFuture (customerID);
	}
	
	@Override
	@AbsTransactional(doCommit = true)
	public void createOrUpdateCustomerPrepChargePrice (ArrayList<CustomerPrepCharge> priceList) throws ServerArchipelException{
		// Each price is tried as an insert first; a UniqueConstrainedException switches that one
		// price to store. An empty list does nothing.
		for (CustomerPrepCharge price : priceList) {
			try {
				pdCustomerPrepCharge.create(price, true);	
				
			} catch (UniqueConstrainedException uce) {
				// already present: update it instead
				pdCustomerPrepCharge.store(price);	
			}
		}
	}
	
// <-- prep.charges	

// preselect contract & price list
	@Override
	public Contract getActiveBillingOrAllInclusiveContractIDForCustomer (long customerID) throws ServerArchipelException{
    	return pdContract.getActiveBillingOrAllInclusiveContractIDForCustomer (customerID);
	}

	@Override
	public HashMap<String, Integer> getComplianceRulesForContractAttribute (long contractID) throws ServerArchipelException{
    	return pdContractCompliancy.getComplianceRulesForContractAttribute (contractID);
	}
// <-- preselect contract & price list

	@Override
	public List<Day> getDaysForPlantOperatingHours(long plantID) throws ServerArchipelException{
    	return pdDay.getDaysForPlantOperatingHours(plantID);
	}
	
	@Override
	public boolean isReturnSameContainer (long customerID) throws ServerArchipelException{
    	return pdCustomer.isReturnSameContainer(customerID);
	}
	
	@Override
	public ArrayList<ContractPurchaseOrder> getAllContractPurchaseOrdersForContractProductMisc(
			long contractID, SelectionCriteria sc) throws ServerArchipelException {
		return pdContractPurchaseOrder.getAllContractPurchaseOrdersForContractProductMisc(contractID, sc);
	}
	
	@Override
	public boolean existsCustomerWithStatementLayout(long fromLayoutID) throws ServerArchipelException {
		return pdCustomerBillingInfo.existsCustomerWithStatementLayout(fromLayoutID);
	}
	
	@Override
	public List<Chain> getChainsForDebtorsForBusinessUnit (long businessUnitID) throws ServerArchipelException{
		return pdChain.getChainsForDebtorsForBusinessUnit (businessUnitID);
	}
	
	@Override
	public boolean isCustomerFullPaymentOnDelivery (long customerID) throws ServerArchipelException{
    	return pdCustomer.isCustomerFullPaymentOnDelivery(customerID);
	}


	@Override
	@AbsTransactional(doCommit = true)
	public ArrayList<WEBUser> getWebUsersAndUpdateConvertedPassword(SelectionCriteria sc) throws ServerArchipelException {
		return customerService.getWebUsersAndUpdateConvertedPassword(sc);
	}


	@Override
	public List<Day> getDeliveryDaysForCustomerAndDepartment(long customerID, long departmentID, int typeOfMerchandise) throws ServerArchipelException {
		return pdCustomer.getDeliveryDaysForCustomerAndDepartment(customerID, departmentID, typeOfMerchandise);
	}


	@Override
	public long getWOCustomerRelatedID(Customer cust, long productID, long sizeDefinitionID, long finishingMethodID) throws ServerArchipelException {
		return customerService.getWOCustomerRelatedID(cust, productID, sizeDefinitionID, finishingMethodID);
	}

    @Override
	public ArrayList<ContractProduct> getAvailableContractProducts (
			long contractID, long contractStartDateLong, long contractEndDateLong) throws ServerArchipelException{
		return pdContractProduct.getAvailableContractProducts(contractID, contractStartDateLong, contractEndDateLong);
	}
    
    /**
	 * Checks if there is any overlapping for the CustomerBudgetDefinition for the Invoice Line Type.
	 *
	 * @param customerBudgetDefID: (long) ID of the customer budget definition
	 * @param customerBudgetDefStartDate: (long) Customer budget definition start date
	 * @param customerBudgetDefEndDate: (long) Customer budget definition end date
	 * @return
	 *		true  : if there is an overlapping
	 *		false: if there is no overlapping, or the check failed.
	 * @throws ServerArchipelException
	 */
    public boolean overlapCustomerBudgetInvLineType (
            long customerBudgetDefID,
            long customerBudgetDefStartDate,
            long customerBudgetDefEndDate) throws ServerArchipelException {
    	try {
    		// Dates arrive as long and are converted. Any ServerArchipelException is logged and
    		// reported as false, the same answer as no overlap.
    		return pdCustomerBudgetDefInvoiceLineType.overlapCustomerBudgetInvLineType(
    				customerBudgetDefID, ABSUtil.fromLongToDate(customerBudgetDefStartDate), ABSUtil.fromLongToDate(customerBudgetDefEndDate));
    	} catch (ServerArchipelException ex) {
			ExceptionHandlerServer.handleWithLogOnly (ex, "");
			return false;
    	}
    }
    
	@Override
	@AbsTransactional(doCommit = true)
	public CustomerBudgetProtection enforceCustomerBudgetProtection (
			long customerID, ContractComponentBgProtection contractComponentBgProtection) throws ServerArchipelException{
		return Main.getBean(BudgetProtectionHelper.class).enforceCustomerBudgetProtection(
				customerID, contractComponentBgProtection);
	}
    
	@Override
	public boolean existsBillingForContractProduct(long contractProductID) throws ServerArchipelException {
		return pdContractProductBilling.existsBillingForContractProduct (contractProductID);
	}

	public CustomerActivities getCustomerActivityForWeighingCategory (long customerID,
			long weighingCategoryID) throws ServerArchipelException {
		return pdCustomerActivities.getCustomerActivityForWeighingCategory(customerID, weighingCategoryID);
	}
	
	@Override
	public boolean existsCAIncludeNotActivityRelCharges(long customerID) throws ServerArchipelException {
		return pdCustomerActivities.existsCAIncludeNotActivityRelCharges(customerID);
	}
	
	@Override
	@AbsTransactional(doCommit=true)
	public void setIncludeNotActivityRelCharges(long customerID, long activityID) throws ServerArchipelException {
		pdCustomerActivities.setIncludeNotActivityRelCharges(customerID, activityID);
	}
}
