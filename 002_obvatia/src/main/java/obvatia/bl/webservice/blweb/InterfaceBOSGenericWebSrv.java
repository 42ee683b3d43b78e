package obvatia.bl.webservice.blweb;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.billing.BillingService;
import obvatia.bl.contract.ContractService;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.DeliveryService;
import obvatia.bl.garment.GarmentService;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.session.Session;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.billing.IPDRouteControl;
import obvatia.dal.billing.IPDStop;
import obvatia.dal.billing.IPDTaxGroup;
import obvatia.dal.billing.IPDTurnoverGroup;
import obvatia.dal.customer.IPDCountry;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDCustomerActivities;
import obvatia.dal.customer.IPDCustomerDeliveryScheme;
import obvatia.dal.customer.IPDDefResidualValueScheme;
import obvatia.dal.customer.IPDDeliveryPoint;
import obvatia.dal.customer.IPDDepartment;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.customer.IPDMatOrderingInfo;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.IPDResidualValueScheme;
import obvatia.dal.customer.IPDStandardDelivery;
import obvatia.dal.customer.IPDStandardDeliveryLine;
import obvatia.dal.delivery.IPDDeliveryVariations;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.dal.delivery.IPDPackingNoteLine;
import obvatia.dal.delivery.IPDRoute;
import obvatia.dal.garment.IPDEmblemTemplate;
import obvatia.dal.garment.IPDFinishingCode;
import obvatia.dal.garment.IPDImage;
import obvatia.dal.garment.IPDPurchaseOrderHeader;
import obvatia.dal.garment.IPDQualityGrade;
import obvatia.dal.garment.IPDReasonCode;
import obvatia.dal.garment.IPDStockRoom;
import obvatia.dal.garment.IPDWorkOrder;
import obvatia.dal.garment.IPDWorkOrderLine;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.plant.IPDBusinessUnitActivities;
import obvatia.dal.plant.IPDEmployee;
import obvatia.dal.plant.IPDPlant;
import obvatia.dal.product.IPDColor;
import obvatia.dal.product.IPDFinishingMethod;
import obvatia.dal.product.IPDPackContents;
import obvatia.dal.product.IPDProductFinishingMethod;
import obvatia.dal.product.IPDProductGroup;
import obvatia.dal.product.IPDProductSize;
import obvatia.dal.product.IPDSizeDefinition;
import obvatia.dal.product.IPDSizeType;
import obvatia.dal.product.IPDSupplier;
import obvatia.dal.product.IPDWeighingCategory;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.exceptions.ServerArchipelException;
import obvatia.webservice.generated.xmlbindings.absserviceheader.ABSServiceHeader;

import java.sql.Date;
import java.util.ArrayList;

import org.springframework.stereotype.Service;

@Service
public class InterfaceBOSGenericWebSrv {

	public static final int PackingNoteGenerator = 1;

	protected BillingService billingService;
	protected ContractService contractService;
	protected boolean createWebServiceLog;
	protected DeliveryService deliveryService;
	protected String fmResult;
	protected GarmentService garmentService;
	protected boolean hasWS_ABSSOLUTESTRUCTURES;
	protected boolean hasWS_CUSTOMERCONTRACTS;
	protected boolean hasWS_DELIVERYVARIATION_PACKINGNOTE;
	protected boolean hasWS_PLPC;
	protected boolean hasWS_PURCHASEORDER;
	protected int levelLog;
	protected Object msgResponse;
	protected Object pdActivity;
	protected IPDBusinessUnit pdBusinessUnit;
	protected IPDBusinessUnitActivities pdBusinessUnitActivities;
	protected Object pdBusinessUnitPerUserGroup;
	protected IPDColor pdColor;
	protected IPDCountry pdCountry;
	protected IPDCustomer pdCustomer;
	protected IPDCustomerActivities pdCustomerActivities;
	protected Object pdCustomerActivity;
	protected IPDCustomerDeliveryScheme pdCustomerDeliveryScheme;
	protected IPDDefResidualValueScheme pdDefResidualValueScheme;
	protected IPDDeliveryPoint pdDeliveryPoint;
	protected IPDDeliveryVariations pdDeliveryVariations;
	protected IPDDepartment pdDepartment;
	protected IPDDistributionPoint pdDistributionPoint;
	protected Object pdEmblemFont;
	protected IPDEmblemTemplate pdEmblemTemplate;
	protected IPDEmployee pdEmployee;
	protected Object pdFabric;
	protected IPDFinishingCode pdFinishingCode;
	protected IPDFinishingMethod pdFinishingMethod;
	protected Object pdGainLossReason;
	protected IPDImage pdImage;
	protected IPDInvoiceHeader pdInvoiceHeader;
	protected String pdMatColor;
	protected IPDMatOrderingInfo pdMatOrderingInfo;
	protected IPDPackContents pdPackContents;
	protected IPDPackingNote pdPackingNote;
	protected IPDPackingNoteLine pdPackingNoteLine;
	protected IPDPlant pdPlant;
	protected ArrayList pdPrices;
	protected IPDProductFinishingMethod pdProductFinishingMethod;
	protected IPDProductGroup pdProductGroup;
	protected IPDProductListPerCustomer pdProductListPerCustomer;
	protected IPDProductSize pdProductSize;
	protected IPDPurchaseOrderHeader pdPurchaseOrderHeader;
	protected IPDQualityGrade pdQualityGrade;
	protected IPDReasonCode pdReasonCode;
	protected IPDResidualValueScheme pdResidualValueScheme;
	protected IPDRoute pdRoute;
	protected IPDRouteControl pdRouteControl;
	protected Object pdSalesJournalGroup;
	protected IPDSizeDefinition pdSizeDefinition;
	protected IPDSizeType pdSizeType;
	protected IPDStandardDelivery pdStandardDelivery;
	protected IPDStandardDeliveryLine pdStandardDeliveryLine;
	protected IPDStockRoom pdStockRoom;
	protected IPDStop pdStop;
	protected IPDSupplier pdSupplier;
	protected IPDTaxGroup pdTaxGroup;
	protected IPDTurnoverGroup pdTurnoverGroup;
	protected IPDUniqueItem pdUniqueItem;
	protected Object pdWebServiceLog;
	protected IPDWeighingCategory pdWeighingCategory;
	protected IPDWorkOrder pdWorkOrder;
	protected IPDWorkOrderLine pdWorkOrderLine;
	protected String poResult;
	protected String prodResult;
	protected ArrayList sdResult;
	protected Session session;

	public Date convertFromDateTimaStampToDate(String text) throws ServerArchipelException {
		throw new UnsupportedOperationException("InterfaceBOSGenericWebSrv.convertFromDateTimaStampToDate is not written yet");
	}

	public Date convertFromDateTimaStampToDate(Date date) throws ServerArchipelException {
		throw new UnsupportedOperationException("InterfaceBOSGenericWebSrv.convertFromDateTimaStampToDate is not written yet");
	}

	public Object getABSServerResponse() throws ServerArchipelException {
		throw new UnsupportedOperationException("InterfaceBOSGenericWebSrv.getABSServerResponse is not written yet");
	}

	public Date getDateFromDateTimeStamp(Date date) throws ServerArchipelException {
		throw new UnsupportedOperationException("InterfaceBOSGenericWebSrv.getDateFromDateTimeStamp is not written yet");
	}

	public void initializeWebServiceForUsage(boolean flag, String text) throws ServerArchipelException {
		throw new UnsupportedOperationException("InterfaceBOSGenericWebSrv.initializeWebServiceForUsage is not written yet");
	}

	public boolean isAddMode(ABSServiceHeader aBSServiceHeader, int value) throws ServerArchipelException {
		throw new UnsupportedOperationException("InterfaceBOSGenericWebSrv.isAddMode is not written yet");
	}

	public boolean isAddMode(ABSServiceHeader aBSServiceHeader, long id) throws ServerArchipelException {
		throw new UnsupportedOperationException("InterfaceBOSGenericWebSrv.isAddMode is not written yet");
	}

	public boolean isCreateOrUpdateMode(ABSServiceHeader aBSServiceHeader) throws ServerArchipelException {
		throw new UnsupportedOperationException("InterfaceBOSGenericWebSrv.isCreateOrUpdateMode is not written yet");
	}

	public boolean isDeleteMode(ABSServiceHeader aBSServiceHeader, int value) throws ServerArchipelException {
		throw new UnsupportedOperationException("InterfaceBOSGenericWebSrv.isDeleteMode is not written yet");
	}

	public boolean isDeleteMode(ABSServiceHeader aBSServiceHeader, long id) throws ServerArchipelException {
		throw new UnsupportedOperationException("InterfaceBOSGenericWebSrv.isDeleteMode is not written yet");
	}

	public boolean isRetrieveMode(ABSServiceHeader aBSServiceHeader, int value) throws ServerArchipelException {
		throw new UnsupportedOperationException("InterfaceBOSGenericWebSrv.isRetrieveMode is not written yet");
	}

	public boolean isRetrieveMode(ABSServiceHeader aBSServiceHeader, long id) throws ServerArchipelException {
		throw new UnsupportedOperationException("InterfaceBOSGenericWebSrv.isRetrieveMode is not written yet");
	}

	public boolean isUpdateMode(ABSServiceHeader aBSServiceHeader, int value) throws ServerArchipelException {
		throw new UnsupportedOperationException("InterfaceBOSGenericWebSrv.isUpdateMode is not written yet");
	}

	public boolean isUpdateMode(ABSServiceHeader aBSServiceHeader, long id) throws ServerArchipelException {
		throw new UnsupportedOperationException("InterfaceBOSGenericWebSrv.isUpdateMode is not written yet");
	}

	public boolean isValidRequest(String text, String text1) throws ServerArchipelException {
		throw new UnsupportedOperationException("InterfaceBOSGenericWebSrv.isValidRequest is not written yet");
	}

	public String reIssue(ABSServiceHeader aBSServiceHeader) throws ServerArchipelException {
		throw new UnsupportedOperationException("InterfaceBOSGenericWebSrv.reIssue is not written yet");
	}

	public void removeWebSrvLog(PlantProcess plantProcess) throws ServerArchipelException {
		throw new UnsupportedOperationException("InterfaceBOSGenericWebSrv.removeWebSrvLog is not written yet");
	}

	public void setWebServiceLogAndMessageResponse(ABSServiceHeader aBSServiceHeader, String text, String text2, String text3, String text4) throws ServerArchipelException {
		throw new UnsupportedOperationException("InterfaceBOSGenericWebSrv.setWebServiceLogAndMessageResponse is not written yet");
	}

	public Customer validateCustomer(int value, Object value1, boolean flag, boolean flag3, boolean flag4) throws ServerArchipelException {
		throw new UnsupportedOperationException("InterfaceBOSGenericWebSrv.validateCustomer is not written yet");
	}

	public Customer validateCustomer(long id, Date date, boolean flag) throws ServerArchipelException {
		throw new UnsupportedOperationException("InterfaceBOSGenericWebSrv.validateCustomer is not written yet");
	}

	public Object validateDateTimeStamp(int value, int value1, int value2, int value3, int value4, int value5, int value6) throws ServerArchipelException {
		throw new UnsupportedOperationException("InterfaceBOSGenericWebSrv.validateDateTimeStamp is not written yet");
	}

	public FinishingMethod validateFinishingMethod(String text, long id, boolean flag) throws ServerArchipelException {
		throw new UnsupportedOperationException("InterfaceBOSGenericWebSrv.validateFinishingMethod is not written yet");
	}

	public Product validateProduct(String text) throws ServerArchipelException {
		throw new UnsupportedOperationException("InterfaceBOSGenericWebSrv.validateProduct is not written yet");
	}

	public SizeDefinition validateSizeDefinition(String text, long id, boolean flag) throws ServerArchipelException {
		throw new UnsupportedOperationException("InterfaceBOSGenericWebSrv.validateSizeDefinition is not written yet");
	}
}
