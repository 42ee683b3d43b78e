package obvatia.bl.delivery;
import obvatia.bl.HelperService;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.WebServiceLog;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.webservice.blweb.InterfaceBOSGenericWebSrv;
import obvatia.bl.webservice.errors.ErrorMessages;
import obvatia.bl.webservice.process.ProcessDeliveryVariation;
import obvatia.bl.webservice.process.ProcessStandardDeliveries;
import obvatia.dal.AbsTransactional;
import obvatia.dal.Transaction;
import obvatia.dal.applicationaccess.IPDSysUserProfile;
import obvatia.dal.garment.IPDPurchaseOrderLine;
import obvatia.dal.product.IPDProduct;
import obvatia.exceptions.ABSWebServiceException;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

import java.io.IOException;
import java.sql.Date;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import javax.xml.bind.JAXBException;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives each injection its own instance. Fields such as msgResponse and the date
 * format are therefore not shared between instances.
 */
@Service
@Scope("prototype")

public class InterfaceBOSWebSrv extends InterfaceBOSGenericWebSrv {

	/**
	 * SimpleDateFormat keeps state while formatting, so it is kept per instance and not made
	 * static.
	 */
	protected SimpleDateFormat dateTimeFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");

	private IPDProduct pdProduct;

	/**
	 * These static fields are shared by all instances of the prototype bean.
	 */
	static IPDSysUserProfile pdSysUserProfile;
	static IPDPurchaseOrderLine pdPurchaseOrderLine;
	/**
	 * Called by web service interface, after a user's request sends the
	 * standard deliveries for the requested date.
	 *
	 */
	@AbsTransactional(doCommit = true)
	public String getStandardDeliveryProducts (long customerNumber,long deptNumber, long distrPointNr,
			Timestamp deliveryDate,
			String messageID, String function, String application, String customer, String webUser)
					throws JAXBException, ServerArchipelException {
		String response = "";
		ArrayList sdlLines = null;
		String codeError = "";
		String returnCode = "";

		try {
			returnCode  = "OK";
			//1 - Get Customer id
			long custID = 0;
			try {
				custID = HelperService.getIDByCode("CUSTOMER", "CUSTOMERNUMBER",
						"CUSTOMER_ID", customerNumber);
			} catch (Exception ex) {
				if (levelLog != 2) ExceptionHandlerServer.handleWithLogOnly(ex,  "");
				codeError  = "CUS001";
			}

			//2 - Get Department ID
			long deptID = 0;
			// Each step runs only while codeError is empty, so the first failing lookup decides
			// the error code.
			if (codeError.equals("") ) {
				try {
					deptID = HelperService.getIDByCode("DEPARTMENT", "DEPARTMENT_ID", 2,
							new String[] { "CUSTOMER_ID","DEPARTMENTNUMBER" },
							new Object[] { custID,deptNumber });
				} catch (Exception ex) {
					if (levelLog != 2) ExceptionHandlerServer.handleWithLogOnly(ex,  "");
					codeError  = "CUS003";
				}
			}

			//3 - Get Distribution Point id
			long distribPointID = 0;
			if (codeError.equals("") ) {
				try {
					distribPointID = HelperService.getIDByCode("DISTRIBUTIONPOINT", "DISTRIBUTIONPOINT_ID", 2,
							new String[] { "DEPARTMENT_ID","DISTRIBUTIONPOINTNUMBER" },
							new Object[] { deptID,distrPointNr });
				} catch (Exception e) {
					if (levelLog != 2) ExceptionHandlerServer.handleWithLogOnly(e,  "");
					codeError  = "CUS004";
				}
			}

			//4 - get standard deliveries
			if (codeError.equals("")) {
				// Standard deliveries are keyed by the ABS day of week of the requested date.
				int dayNo = ABSUtil.getABSDayOfWeek(deliveryDate);

				try {
					// If the lookup throws, sdlLines stays null and the reply is built from null.
					// returnCode stays OK in that case.
					sdlLines =  pdStandardDeliveryLine.getStandardDeliveriesLines(custID, deptID,distribPointID, dayNo, deliveryDate);
				}
				catch (Exception e) {
				}

			}
			else
				returnCode = "ERROR";

			try {
				// sdlLines is null when any ID lookup failed. The XML is still produced and logged
				// with the error code.
				response = ProcessStandardDeliveries.convertStandardDeliveriesToXML(sdlLines);

				this.isProcessedWebServiceLog(messageID, "Retrieve",function,application, customer, webUser,returnCode,codeError, ErrorMessages.getInstance().getMessage(codeError),response,null);
			} catch (Exception ex1) {
				if (levelLog != 2) ExceptionHandlerServer.handleWithLogOnly(ex1,   "Error when store/create web service log record!");
			}
			msgResponse.setMessageID(messageID);
			msgResponse.setResponseCode(returnCode);
			msgResponse.setCode(codeError);
			msgResponse.setMessage(ErrorMessages.getInstance().getMessage(codeError));

			// The commit is explicit here, in addition to the annotation, and covers the log
			// record as well.
			Transaction.commit();


		} catch (ServerArchipelException ex) {
			// Only ServerArchipelException rolls back. The reply fields set before the failure
			// remain in msgResponse.
			Transaction.rollback();
			if (levelLog != 2) ExceptionHandlerServer.handleWithLogOnly(ex,  "Error exporting deliveries");
		}
		return response;



	}
	
	/**
	 * Called by web service interface, after a user's request creates or update a 
	 * delivery variation.
	 *
	 */
	@AbsTransactional(doCommit = true)
	public String processDeliveryVariation(long customerNumber, long deptNumber, long consPointNumber, 
			String prodCode, String sizeCode, String fmCode, String reasonCode, Timestamp deliveryDate,
			String transactionType, Timestamp endDate, int qty, boolean fixedDelivery, boolean updateRentQty,
			String reference, String messageID, String function, String application, String customer, String webUser) 
					throws ServerArchipelException {

		String response = "";
		String returnCode = "";
		String codeError = "";
		String codeAddition = "";
		int qtyReturn = 0;
		try {
			
			returnCode  = "OK";
			WebServiceLog wsLog = null; 
			try {
				initializeWebServiceForUsage(hasWS_DELIVERYVARIATION_PACKINGNOTE, 
						"WS_DELIVERYVARIATION_PACKINGNOTE");

				// Search in WebServiceLog for messageID
				if (!transactionType.equals("Retrieve")) {
					// Retrieve requests skip the duplicate check and are always processed.
					wsLog = pdWebServiceLog.getWebSrvLog(messageID, application);
					Date today = new Date(System.currentTimeMillis());

					// A repeated request is answered from the log instead of being applied again.
					// This happens when a logged request has the same message ID and application,
					// returned OK, used the same function and is at most one day old. The stored
					// data is returned unchanged.
					if (wsLog != null && wsLog.getReturnCode().equals("OK") && 
							wsLog.getFunction().equalsIgnoreCase(function) &&
							ABSUtil.getDaysBetween(today,new Date(wsLog.getRequestTimestamp().getTime())) <= 1) {
						//return data and message
						returnCode  = "OK";
						msgResponse.setMessageID(messageID);
						msgResponse.setResponseCode(wsLog.getReturnCode()+ " - Record already processed");
						msgResponse.setCode(wsLog.getCode());
						msgResponse.setMessage("Record already processed by " + wsLog.getFunction() 
							+ " request, at date: " + dateTimeFormat.format(wsLog.getRequestTimestamp()));
						// Stored data may be null in the log, in which case an empty reply is
						// returned.
						response = (wsLog.getData() != null) ? wsLog.getData().toString() : "";
						return response;
					}
				}
				//1 - Get Customer Info
				long custID = 0;
				Customer cust = null;
				try {
					custID = HelperService.getIDByCode("CUSTOMER", "CUSTOMERNUMBER",
							"CUSTOMER_ID", customerNumber);
					cust = pdCustomer.getCustomerInfoForActive(custID);
					// The customer counts as inactive when its inactive date is on or before the
					// delivery date. An inactive date equal to the ABS maximum date is not treated
					// as inactive.
					if (ABSUtil.compareSQLDates(cust.getDateInactive(), deliveryDate) <= 0 &&
							ABSUtil.compareSQLDates(cust.getDateInactive(), 
									ABSUtil.getABSMaxDate()) != 0)
						codeError = "CUS002";
				} catch (Exception ex) {
					codeError  = "CUS001";
				}

				//2 - Get Department ID
				long deptID = 0;
				// Same gating as above: a failed earlier step skips every later lookup.
				if (codeError.equals("") ) {
					try {
						deptID = HelperService.getIDByCode("DEPARTMENT", "DEPARTMENT_ID", 2,
								new String[] { "CUSTOMER_ID","DEPARTMENTNUMBER" },
								new Object[] { custID,deptNumber });
					} catch (Exception ex) {
						codeError  = "CUS003";
					}
				}

				//3 - Get Distribution Point id
				long distribPointID = 0;
				if (codeError.equals("") ) {
					try {
						distribPointID = HelperService.getIDByCode("DISTRIBUTIONPOINT", "DISTRIBUTIONPOINT_ID", 2,
								new String[] { "DEPARTMENT_ID","DISTRIBUTIONPOINTNUMBER" },
								new Object[] { deptID,consPointNumber });
					} catch (ServerArchipelException sae) {
						codeError  = "CUS004";
					}
				}

				//4 - Get Product ID
				long prodID = 0;
				// An empty Product is the default, so type checks further down do not hit null
				// when the lookup is skipped.
				Product prod = new Product();
				// Product type must be 1, 2 or 3. The product must also be listed for the customer
				// on the delivery date.
				if (codeError.equals("")) {
					try {
						prodID = HelperService.getIDByCode("PRODUCT", "CODE", "PRODUCT_ID", prodCode);
						prod = pdProduct.getInfoProduct(prodID);
						//Verify type of merchandise
						if (prod.getTypeOfMerchandise() != 1 &&  
							prod.getTypeOfMerchandise() != 2 &&
							prod.getTypeOfMerchandise() != 3)
							codeError = "PRD001";

						if (codeError.equals("")) {
							//Verify if product is in ProductListPerCustomer
							ProductListPerCustomer plpc = pdProductListPerCustomer.getProductListPerCustomer(
									new Date(deliveryDate.getTime()), custID,prodID);
							if (plpc == null)
								codeError = "PLC001";
						}
					} catch (Exception ex) {
						codeError  = "PRD001";
					}
				}

				//5 - Get size definition ID
				long sizeID = 0;
				if (codeError.equals("")) {
					try {
						sizeID = HelperService.getIDByCode("SIZEDEFINITION", "CODE", "SIZEDEFINITION_ID", sizeCode);
						if (!pdProductSize.existsProductSize(prodID, sizeID)) 
							codeError = "PRD002";
						else 
						{
							// The customer product list check is repeated with the size added. A
							// miss here gives PLC002 rather than PLC001.
							ProductListPerCustomer plpc = pdProductListPerCustomer.
									getProductListPerCustomer(new Date(deliveryDate.getTime()), 
											custID, prodID,  sizeID, -1L, -1, false, true);
							if (plpc == null)
								codeError = "PLC002";	
						}
					} catch (Exception ex) {
						codeError  = "PRD002";
					}
				}

				//6 - Get finishing method ID
				long fmID = 0;
				if (codeError.equals("")) {
					try {
						fmID = HelperService.getIDByCode("FINISHINGMETHOD", "CODE", "FINISHINGMETHOD_ID", fmCode);
						if (!pdProductFinishingMethod.existsFinMethodSize(prodID, fmID)) 
							codeError = "PRD003";
						else 
						{
							// The check is narrowed again by finishing method. A miss gives
							// PLC003.
							ProductListPerCustomer plpc = pdProductListPerCustomer.
									getProductListPerCustomer(new Date(deliveryDate.getTime()), 
											custID, prodID,  sizeID, fmID, -1, false, true);
							if (plpc == null)
								codeError = "PLC003";	
						}
					} catch (Exception ex) {
						codeError  = "PRD003";
					}
				}

				//7- get delivery variations
				DeliveryVariations dv = null;
				long rcID = 0;
				ReasonCode reasoncode = null;
				boolean dvFound = false;
				if (codeError.equals("")) {
					try {
						// A lookup failure is treated like not found, so dvFound stays false.
						dv = pdDeliveryVariations.getDeliveryVariationsForWS(distribPointID, prodID, sizeID, fmID, new Date(deliveryDate.getTime()), transactionType);
						if (dv != null)
							dvFound = true;
					}
					catch (Exception e) {
					}
					// New needs no existing variation. Update and Remove need one that exists and
					// is not yet processed. Later checks overwrite earlier codes, so ABS003 can
					// replace ABS001.
					if (dv != null && transactionType.equals("New"))
						codeError = "ABS001";
					if (dv == null && (transactionType.equals("Update") || 
							transactionType.equals("Remove")))
						codeError = "ABS002";
					if (dv != null && dv.isProcessed() && 
						(transactionType.equals("Update") || 
								transactionType.equals("Remove")))
						codeError = "ABS003";
					if (codeError.equals("") && updateRentQty) {
						try {
							rcID = HelperService.getIDByCode("REASONCODE", "CODE", "REASONCODE_ID", reasonCode);
							reasoncode = new ReasonCode(rcID);
							pdReasonCode.loadInfo(reasoncode);
							// The reason code must fit the merchandise type: type 1 needs a linen
							// reason and type 2 a garment reason. For type 3 this check always
							// fails, so updateRentQty must be false for those products.
							if (! ((prod.getTypeOfMerchandise() == 1 && reasoncode.isLinenReason()) ||
								(prod.getTypeOfMerchandise() == 2 && reasoncode.isGarmentReason())))
								codeError = "DVL001";
						} catch (Exception ex) {
							codeError  = "DVL001";
						}
					}
					// Reason codes with inventory trigger 3 need an end date strictly after the
					// delivery date. That end date is copied onto the variation further down.
					if (updateRentQty && reasoncode!= null && reasoncode.getInventoryTrigger() == 3 && 
							(endDate == null || ABSUtil.compareSQLDates(endDate, deliveryDate) <= 0)) {
						codeError  = "DVL002";
					}
					//get and verify quantity
					if (transactionType.equals("Update") ||
							transactionType.equals("New") || 
							transactionType.equals("CreateOrUpdate")) 
						qtyReturn = qty;
					else if (transactionType.equals("Remove")) {
						qtyReturn = 0;
					}
				}
				//create or update
				if (codeError.equals("")) {

					// For Update and Remove, dv is only non-null here when the lookup above found
					// a row.
					if ((transactionType.equals("New") || 
							transactionType.equals("CreateOrUpdate")) &&
							dv == null)
						dv = new DeliveryVariations();

					//add delivery row
					dv.setProduct(new Product(prodID));
					dv.setSizeDefinition(new SizeDefinition(sizeID));
					dv.setFinishingMethod(new FinishingMethod(fmID));
					dv.setDeliveryDate(new Date(deliveryDate.getTime()));
					dv.setDistributionPoint(new DistributionPoint(distribPointID));
					// Origin 6 marks variations created through this web service call.
					dv.setOrigin(6);
					dv.setAmount(qty);
					dv.setFixedAmount(fixedDelivery);
					dv.setReference(reference);
					dv.setProcessed(false);

					// Type 3 products never update rent quantity, whatever the caller sends.
					if (prod.getTypeOfMerchandise() == 3) 
						dv.setUpdateRentQty(false);
					else 
						dv.setUpdateRentQty(updateRentQty);
					if (updateRentQty)
						dv.setAdjustmentReason(new ReasonCode(rcID));
					
					if (updateRentQty && reasoncode!= null && reasoncode.getInventoryTrigger() == 3) 
							dv.setEndDate(new Date(endDate.getTime()));
						
					// Which operation runs depends on dvFound, not on dv. CreateOrUpdate therefore
					// inserts only when the lookup found nothing and stores otherwise.
					if (transactionType.equals("New") || 
							(transactionType.equals("CreateOrUpdate") && !dvFound)) 
						pdDeliveryVariations.create(dv);
					if (transactionType.equals("Update") ||
							(transactionType.equals("CreateOrUpdate") && 
									dvFound)) 
						
						pdDeliveryVariations.storeInfo(dv);
					// Remove deletes by ID after the fields above have been set on the loaded row.
					if (transactionType.equals("Remove") && dv != null) {
							pdDeliveryVariations.remove(dv.getID());

					}
				}
			} catch (ABSWebServiceException webEx) {
				codeError = webEx.getMessage();
				codeAddition = webEx.getAditionalErrorMessage();
				returnCode = "ERROR";
				msgResponse.setMessageID(messageID);
				msgResponse.setResponseCode("ERROR");
				msgResponse.setCode(codeError);
				msgResponse.setMessage(ErrorMessages.getInstance().getMessage(codeError) + codeAddition);
			}
			try {
				if (! codeError.equals("")) 
					returnCode = "ERROR";
				
				// qtyReturn is still 0 for Remove, for failed validation and for unknown
				// transaction types.
				response = ProcessDeliveryVariation.convertDeliveryVariationToXML(qtyReturn);

				// The log call runs even on error so the outcome is recorded. A failure while
				// writing the log does not stop the reply.
				this.isProcessedWebServiceLog(messageID, transactionType, function, application, customer, webUser, returnCode, codeError, 
					ErrorMessages.getInstance().getMessage(codeError), response, wsLog,codeAddition);
			}
			catch (ServerArchipelException e1) {
			}
			// These values replace anything set in the exception handler above. The final message
			// is built from the code alone, without codeAddition.
			msgResponse.setMessageID(messageID);
			msgResponse.setResponseCode(returnCode);
			msgResponse.setCode(codeError);
			msgResponse.setMessage(ErrorMessages.getInstance().getMessage(codeError));
			Transaction.commit();
		} catch (IOException |JAXBException ex) {
			// Only IO and JAXB errors roll back. Validation errors are reported in the reply and
			// still committed.
			Transaction.rollback();
			ExceptionHandlerServer.handleWithLogOnly(ex,  "Error on delivery variation function!");
		}
		return response;
	}

}
