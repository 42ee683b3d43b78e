package obvatia.bl.customer;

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
	 * Data-access collaborators, one per persisted entity area; every public method here delegates
	 * to them. They are marked transient so they are left out if this manager is serialized, and
	 * the Spring scoped proxy resolves the bean when a call is made.
	 */
	private transient IPDLanguage pdLanguage;
	private transient IPDDay pdDay;
	private transient IPDMarketSegment pdMarketSegment;
	private transient IPDSalesArea pdSalesArea;
	private transient IPDCommunicationMethod pdCommunicationMethod;
	private transient IPDAddress pdAddress;
	private transient IPDBudget pdBudget;
	private transient IPDCountry pdCountry;
	private transient IPDCurrency pdCurrency;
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
	private transient IPDWearer pdWearer;
	private transient IPDProductListPerCustomer pdProductListPerCustomer;
	private transient IPDContractPurchaseOrder pdContractPurchaseOrder;
	private transient IPDPriceIndexHistory pdPriceIndexHistory;
	private transient IPDPostalCode pdPostalCode;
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
	private transient IPDRouteStop pdRouteStop;
	private transient IPDCustomerInternetOptions pdCustomerInternetOptions;
	private transient IPDImp_ContractPOInvLineType pdImp_ContractPOInvLineType;
	private transient IPDImp_ContractPO pdImp_ContractPO;
	private transient IPDContractCustomer pdContractCustomer;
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

	/**
	 * Passes straight through to the language data access; any lookup failure reaches the caller
	 * as ServerArchipelException.
	 */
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
	 * The no-argument form passes -1L to the data access as its country ID, so which country comes
	 * back is decided there, not here.
	 */
	public Country getTaxableCountry() throws ServerArchipelException {
		return pdCountry.getTaxableCountry(-1L);
	}

	/**
	 * Same lookup as the overload without an argument, but for an explicit country ID.
	 */
	public Country getTaxableCountry(long countryID) throws ServerArchipelException {
		return pdCountry.getTaxableCountry(countryID);
	}

	@Override
	public boolean isCustomerProcessedByBusinessUnit(long customerID, long businessUnitID) throws ServerArchipelException {
		return pdCustomer.isCustomerProcessedByBusinessUnit(customerID, businessUnitID);
	}

	/**
	 * Both flags go to the data access unchanged; how processed and invoiced combine, and what
	 * happens when both are false, is decided there.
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
	 * Defaults to the full load, so callers of this overload always pay for the address, contact
	 * person, grade and business unit lookups.
	 */
	@Override
	public PersistentObject getCustomerInfo(long id) throws ServerArchipelException {
		return getCustomerInfo(id, true);
	}

	/**
	 * Builds a Customer from its ID and fills it in several steps; the order matters because later
	 * steps read fields set by loadInfo. With fullInfo false only the base record is loaded, and
	 * the returned object's address, billing info, residential settings, grades and default
	 * business unit are left as loadInfo set them.
	 */
	@Override
	public PersistentObject getCustomerInfo(long customerID, boolean fullInfo) throws ServerArchipelException {
		// A new object is created on every call, so callers never share state through the result.
		Customer result = new Customer();

		// Get customer information
		result.setID(customerID);
		// Must run first: it fills the invoice address, debtor, master account and default
		// business unit that every step inside the fullInfo block reads.
		pdCustomer.loadInfo(result);

		// Every step below depends on the base load above. Apart from the address check, none of
		// them tests for null, so the debtor, master account and default business unit must be set
		// by loadInfo whenever fullInfo is true.
		if (fullInfo) {

			// Get Address
			if (result.getInvoiceAddress() != null) {
				// The address is loaded in place on the object loadInfo attached; with no invoice
				// address this step is skipped instead of failing.
				pdAddress.loadInfo(result.getInvoiceAddress());
			}

			// Get Invoice Contact Person
			result.getDebtor().setCustomerBillingInfo(new CustomerBillingInfo(result.getDebtor().getID()));
			// The billing info set just above is a new object built from the debtor's ID, so any
			// billing info loadInfo may have put on the debtor is replaced at this point. Only the
			// invoice contact person is filled in here.
			result.getDebtor().getCustomerBillingInfo().setContactPerson(pdContactPerson.getInvoiceContactPerson(result.getDebtor().getID()));
			// Determine whether DP is linked to PWB or not to avoid loading
			// residential grades & specs if integration with Powerbase is off:
			boolean loadResidentialGradesPowerBase = AppServer.getInstance().hasModule("PWBBASIS");
			// Residential settings are loaded only when the PWBBASIS module is present on the
			// application server. Without it those fields keep whatever loadInfo left in them.
			if (loadResidentialGradesPowerBase) {
				pdCustomer.loadCustomerResidentialSettings(result);
			}
			// Determine whether products restrictions are active on the master account or not:

			if (!result.isOwnMasterAccount()) {
				// The restriction flag is stored on the master account object, not on the
				// customer. It is only looked up when the customer is not its own master account,
				// and in that case getMasterAccount() must be non-null.
				result.getMasterAccount().setRestrictOnMAProducts(pdCustomer.isRestrictOnMAProducts(result.getMasterAccount().getID()));
			}

			// Load customers grades:
			pdCustomer.loadCustomerGrades(result);

			// Load default business unit code
			result.setDefaultBU(pdBusinessUnit.getBusinessUnitCodeAndDesc(result.getDefaultBU().getID()));

		}
		// Declared as PersistentObject, but the object returned is always a Customer, so callers
		// may cast it.
		return result;
	}
   
}
