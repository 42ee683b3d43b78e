/*
 * Serves web-service requests for standard deliveries, delivery variations, packing notes,
 * turnover groups, product groups, products with their sizes and finishing methods, and purchase
 * order confirmations. Most public request methods share one flow: check that the service is
 * enabled, replay the logged answer when the same message ID and function succeeded within a day,
 * map incoming codes to database IDs with HelperService.getIDByCode, and keep the first failed
 * check as a string error code. They then commit or roll back, store a WebServiceLog record and
 * fill msgResponse. The product and purchase order validators leave accepted objects in the
 * instance lists sdResult, fmResult, prodResult and poResult, which the XML converters read
 * afterwards.
 */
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
import obvatia.bl.billing.BillingService;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.TransportArticle;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.session.AppServer;
import obvatia.bl.webservice.process.ProcessAddPackingNote;
import java.math.BigInteger;
import java.util.Iterator;
import java.util.List;
import obvatia.bl.customer.CustomerActivities;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.StandardDelivery;
import obvatia.bl.product.ProductGroup;
import obvatia.util.SelectionCriteria;
import obvatia.bl.DescriptionObject;
import obvatia.bl.Main;
import obvatia.bl.billing.SalesJournalGroup;
import obvatia.bl.billing.TaxGroup;
import obvatia.bl.billing.TurnoverGroup;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.Session;
import obvatia.bl.webservice.process.ProcessCancelPackingNote;
import obvatia.bl.webservice.process.ProcessTurnoverGroup;
import obvatia.webservice.generated.xmlbindings.absserviceheader.ABSServiceHeader;
import obvatia.webservice.generated.xmlbindings.cancelpackingnoterequest.CancelPackingNoteRequest;
import obvatia.bl.product.Activity;
import obvatia.bl.webservice.process.ProcessProductGroup;
import obvatia.dal.customer.PDCountry;
import obvatia.bl.garment.PurchaseOrderHeader;
import obvatia.bl.product.ProductModificationGroup;
import obvatia.bl.product.SizeType;
import obvatia.bl.garment.FinishingCode;
import obvatia.bl.garment.Image;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.product.Color;
import obvatia.bl.product.EmblemFont;
import obvatia.bl.product.Fabric;
import obvatia.bl.product.ProductFinishingMethod;
import obvatia.bl.product.ProductRanking;
import obvatia.bl.product.ProductSize;
import obvatia.bl.product.WeighingCategory;
import obvatia.bl.product.PackContents;
import obvatia.bl.webservice.process.ProcessProduct;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.garment.PurchaseOrderLine;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.webservice.process.ProcessPurchaseOrderConfirmation;
import obvatia.exceptions.ExhaustedResultSetException;

/**
 * Prototype scope gives each injection its own instance. Fields such as msgResponse and the date
 * format are therefore not shared between instances.
 * Prototype scope gives each caller a new instance, so per-request fields such as msgResponse are
 * not shared between beans.
 * Prototype scope gives each injection a fresh instance, so sdResult and poResult, which each call
 * overwrites, are not shared between callers.
 */
@Service
@Scope("prototype")

public class InterfaceBOSWebSrv extends InterfaceBOSGenericWebSrv {

	/**
	 * SimpleDateFormat keeps state while formatting, so it is kept per instance and not made
	 * static.
	 * SimpleDateFormat is not thread-safe. The prototype scope gives each bean instance its own
	 * formatter, but one instance must not be used by concurrent requests.
	 */
	protected SimpleDateFormat dateTimeFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");

	/**
	 * Product data access, used to load product details for delivery variations and to look up,
	 * load, create and store products in the product web service.
	 */
	private IPDProduct pdProduct;
	/**
	 * Used only while building a packing note, to find the stop for a route control and customer.
	 */
	private BillingService billingService;

	/**
	 * Static, so shared by every instance even though the bean has prototype scope.
	 */
	static IPDSysUserProfile pdSysUserProfile;
	/**
	 * Static like the field above; processPOH loads and stores purchase order lines through it.
	 */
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
		// Returned as the XML answer; stays empty if the conversion below throws.
		String response = "";
		// Stays null when a lookup fails or when the standard delivery query throws, and that null
		// is what gets converted to XML.
		ArrayList sdlLines = null;
		// Empty means no error. The first failing lookup sets it, and every later lookup is
		// skipped because each one first checks that it is still empty.
		String codeError = "";
		String returnCode = "";

		try {
			// Starts as OK and becomes ERROR only when one of the three lookups set codeError.
			returnCode  = "OK";
			//1 - Get Customer id
			long custID = 0;
			try {
				// Customer numbers are external keys; getIDByCode maps them to CUSTOMER_ID, and a
				// failure becomes CUS001.
				custID = HelperService.getIDByCode("CUSTOMER", "CUSTOMERNUMBER",
						"CUSTOMER_ID", customerNumber);
			} catch (Exception ex) {
				// With levelLog equal to 2 the exception is not logged, but the error code is
				// still set.
				if (levelLog != 2) ExceptionHandlerServer.handleWithLogOnly(ex,  "");
				codeError  = "CUS001";
			}

			//2 - Get Department ID
			long deptID = 0;
			if (codeError.equals("") ) {
				try {
					// The department number is resolved only within the customer found above,
					// using CUSTOMER_ID and DEPARTMENTNUMBER together as match columns.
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
					// The distribution point number is resolved within the department found above,
					// so a wrong department number already stops the call with CUS003.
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
				// The ABS weekday number and the date are both passed to the query, together with
				// the customer, department and distribution point IDs.
				int dayNo = ABSUtil.getABSDayOfWeek(deliveryDate);

				try {
					// Any exception from the query is swallowed, which leaves sdlLines null and
					// returnCode unchanged.
					sdlLines =  pdStandardDeliveryLine.getStandardDeliveriesLines(custID, deptID,distribPointID, dayNo, deliveryDate);
				}
				catch (Exception e) {
				}

			}
			else
				returnCode = "ERROR";

			// Conversion and log write share one try, so a failure in either is only logged and
			// the response fields below are still filled.
			try {
				response = ProcessStandardDeliveries.convertStandardDeliveriesToXML(sdlLines);

				// The request is logged with transaction type Retrieve, the result code, the error
				// code with its message text and the produced XML.
				this.isProcessedWebServiceLog(messageID, "Retrieve",function,application, customer, webUser,returnCode,codeError, ErrorMessages.getInstance().getMessage(codeError),response,null);
			} catch (Exception ex1) {
				if (levelLog != 2) ExceptionHandlerServer.handleWithLogOnly(ex1,   "Error when store/create web service log record!");
			}
			// msgResponse carries the status beside the returned XML; after a successful call
			// codeError is empty and the message is looked up for that empty code.
			msgResponse.setMessageID(messageID);
			msgResponse.setResponseCode(returnCode);
			msgResponse.setCode(codeError);
			msgResponse.setMessage(ErrorMessages.getInstance().getMessage(codeError));

			// Commits whatever this call wrote, including the log record, whether or not a lookup
			// failed; only a ServerArchipelException reaching the outer catch leads to a rollback
			// instead.
			Transaction.commit();


		} catch (ServerArchipelException ex) {
			Transaction.rollback();
			// The error is only logged, and the method still returns the response built so far,
			// which may be empty.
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

		// The XML answer, built from qtyReturn; a replay of a logged request returns the stored
		// data instead.
		String response = "";
		String returnCode = "";
		String codeError = "";
		// Extra text from an ABSWebServiceException, appended to the message and passed on to the
		// log record.
		String codeAddition = "";
		// Quantity echoed in the XML answer: qty for New, Update and CreateOrUpdate, 0 for Remove,
		// and 0 whenever validation stopped before step 7.
		int qtyReturn = 0;
		try {
			
			returnCode  = "OK";
			// Stays null for Retrieve requests; otherwise it holds the earlier log record for this
			// message ID, which is passed along when the new outcome is logged.
			WebServiceLog wsLog = null; 
			try {
				// Any ABSWebServiceException raised in this block, here or in a later step, skips
				// to the handler below, which uses its message as the error code.
				initializeWebServiceForUsage(hasWS_DELIVERYVARIATION_PACKINGNOTE, 
						"WS_DELIVERYVARIATION_PACKINGNOTE");

				// Search in WebServiceLog for messageID
				if (!transactionType.equals("Retrieve")) {
					// Retrieve requests are never answered from the log; every other type first
					// looks for an earlier record with the same message ID and application.
					wsLog = pdWebServiceLog.getWebSrvLog(messageID, application);
					Date today = new Date(System.currentTimeMillis());

					// A replay needs an OK result, the same function name ignoring case, and at
					// most one day between the logged request and today as counted by
					// ABSUtil.getDaysBetween; an earlier failed attempt is processed again.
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
						response = (wsLog.getData() != null) ? wsLog.getData().toString() : "";
						// Returning here skips validation, the commit and the new log record, so a
						// repeated message changes nothing.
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
					// CUS002 is set when the customer's inactive date is on or before the delivery
					// date, unless that date equals ABSUtil.getABSMaxDate(). An inactive date one
					// day before delivery compares below zero and blocks the request; all later
					// steps then skip because codeError is set.
					if (ABSUtil.compareSQLDates(cust.getDateInactive(), deliveryDate) <= 0 &&
							ABSUtil.compareSQLDates(cust.getDateInactive(), 
									ABSUtil.getABSMaxDate()) != 0)
						codeError = "CUS002";
				} catch (Exception ex) {
					// Any failure here, including a customer that cannot be loaded, maps to
					// CUS001.
					codeError  = "CUS001";
				}

				//2 - Get Department ID
				long deptID = 0;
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
						// Only ServerArchipelException is mapped to CUS004 in this step.
						distribPointID = HelperService.getIDByCode("DISTRIBUTIONPOINT", "DISTRIBUTIONPOINT_ID", 2,
								new String[] { "DEPARTMENT_ID","DISTRIBUTIONPOINTNUMBER" },
								new Object[] { deptID,consPointNumber });
					} catch (ServerArchipelException sae) {
						codeError  = "CUS004";
					}
				}

				//4 - Get Product ID
				long prodID = 0;
				// Starts as an empty Product so the type checks in the later steps have an object
				// even when the product lookup is skipped.
				Product prod = new Product();
				if (codeError.equals("")) {
					try {
						prodID = HelperService.getIDByCode("PRODUCT", "CODE", "PRODUCT_ID", prodCode);
						// Only types of merchandise 1, 2 and 3 may get delivery variations; any
						// other value gives PRD001, as does any lookup failure in this step.
						prod = pdProduct.getInfoProduct(prodID);
						//Verify type of merchandise
						if (prod.getTypeOfMerchandise() != 1 &&  
							prod.getTypeOfMerchandise() != 2 &&
							prod.getTypeOfMerchandise() != 3)
							codeError = "PRD001";

						// The customer's product list is checked at three levels: product here,
						// then product with size, then product with size and finishing method,
						// giving PLC001, PLC002 or PLC003.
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
						// The size must belong to the product (PRD002) before the size-level
						// product list entry is checked.
						if (!pdProductSize.existsProductSize(prodID, sizeID)) 
							codeError = "PRD002";
						else 
						{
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
						// The finishing method must be linked to the product (PRD003) before the
						// finishing-method-level product list entry is checked.
						if (!pdProductFinishingMethod.existsFinMethodSize(prodID, fmID)) 
							codeError = "PRD003";
						else 
						{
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
						// The existing variation is found by distribution point, product, size,
						// finishing method and delivery date, with the transaction type passed
						// along; a query exception is ignored and counts as not found.
						dv = pdDeliveryVariations.getDeliveryVariationsForWS(distribPointID, prodID, sizeID, fmID, new Date(deliveryDate.getTime()), transactionType);
						// dvFound keeps the lookup result, because dv is replaced by a new object
						// further down for CreateOrUpdate.
						if (dv != null)
							dvFound = true;
					}
					catch (Exception e) {
					}
					// New must not find a variation (ABS001); Update and Remove must find one
					// (ABS002) that is not yet processed (ABS003); CreateOrUpdate accepts either
					// case.
					if (dv != null && transactionType.equals("New"))
						codeError = "ABS001";
					if (dv == null && (transactionType.equals("Update") || 
							transactionType.equals("Remove")))
						codeError = "ABS002";
					if (dv != null && dv.isProcessed() && 
						(transactionType.equals("Update") || 
								transactionType.equals("Remove")))
						codeError = "ABS003";
					// The reason code is checked only when rent quantities are updated: type 1
					// needs a linen reason, type 2 a garment reason, and any other type, such as
					// 3, always fails with DVL001.
					if (codeError.equals("") && updateRentQty) {
						try {
							rcID = HelperService.getIDByCode("REASONCODE", "CODE", "REASONCODE_ID", reasonCode);
							reasoncode = new ReasonCode(rcID);
							pdReasonCode.loadInfo(reasoncode);
							if (! ((prod.getTypeOfMerchandise() == 1 && reasoncode.isLinenReason()) ||
								(prod.getTypeOfMerchandise() == 2 && reasoncode.isGarmentReason())))
								codeError = "DVL001";
						} catch (Exception ex) {
							codeError  = "DVL001";
						}
					}
					// Inventory trigger 3 needs an end date after the delivery date; a missing end
					// date or one on the delivery date gives DVL002. This check overwrites any
					// code set before it.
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
				if (codeError.equals("") && (dv != null || transactionType.equals("New") ||
						transactionType.equals("CreateOrUpdate"))) {

					// Writing needs no error and, for Update or Remove, a found variation, which
					// the ABS002 check already ensures. A fresh object is made only when nothing
					// was found, so an existing variation keeps its ID for storeInfo and remove.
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
					dv.setOrigin(6);
					dv.setAmount(qty);
					dv.setFixedAmount(fixedDelivery);
					dv.setReference(reference);
					dv.setProcessed(false);

					// Type 3 products never get the rent-quantity flag, whatever the request says.
					if (prod.getTypeOfMerchandise() == 3) 
						dv.setUpdateRentQty(false);
					else 
						dv.setUpdateRentQty(updateRentQty);
					if (updateRentQty)
						dv.setAdjustmentReason(new ReasonCode(rcID));
					
					// endDate is not null here: with trigger 3 a null end date already set DVL002,
					// which skips this whole block.
					if (updateRentQty && reasoncode!= null && reasoncode.getInventoryTrigger() == 3) 
							dv.setEndDate(new Date(endDate.getTime()));
						
					// The action follows the transaction type and dvFound: New, or CreateOrUpdate
					// without a match, creates; Update, or CreateOrUpdate with a match, stores;
					// Remove deletes by the found ID.
					if (transactionType.equals("New") || 
							(transactionType.equals("CreateOrUpdate") && !dvFound)) 
						pdDeliveryVariations.create(dv);
					if (transactionType.equals("Update") ||
							(transactionType.equals("CreateOrUpdate") && 
									dvFound)) 
						
						pdDeliveryVariations.storeInfo(dv);
					if (transactionType.equals("Remove") && dv != null) {
							pdDeliveryVariations.remove(dv.getID());

					}
				}
			} catch (ABSWebServiceException webEx) {
				// The exception message is itself the error code, looked up in ErrorMessages.
				codeError = webEx.getMessage();
				codeAddition = webEx.getAditionalErrorMessage();
				returnCode = "ERROR";
				msgResponse.setMessageID(messageID);
				msgResponse.setResponseCode("ERROR");
				msgResponse.setCode(codeError);
				msgResponse.setMessage(ErrorMessages.getInstance().getMessage(codeError) + codeAddition);
			}
			try {
				// Any code set during validation turns the result into ERROR.
				if (! codeError.equals("")) 
					returnCode = "ERROR";
				
				// The XML is built for errors too, carrying qtyReturn, which is 0 when validation
				// stopped before step 7.
				response = ProcessDeliveryVariation.convertDeliveryVariationToXML(qtyReturn);

				// A failure while writing the log is swallowed silently.
				this.isProcessedWebServiceLog(messageID, transactionType, function, application, customer, webUser, returnCode, codeError, 
					ErrorMessages.getInstance().getMessage(codeError), response, wsLog,codeAddition);
			}
			catch (ServerArchipelException e1) {
			}
			// These assignments overwrite what the ABSWebServiceException handler set, including
			// its message with codeAddition appended.
			msgResponse.setMessageID(messageID);
			msgResponse.setResponseCode(returnCode);
			msgResponse.setCode(codeError);
			msgResponse.setMessage(ErrorMessages.getInstance().getMessage(codeError));
			// Commits the variation change and the log record together; the catch below rolls back
			// only on IOException or JAXBException.
			Transaction.commit();
		} catch (IOException |JAXBException ex) {
			Transaction.rollback();
			ExceptionHandlerServer.handleWithLogOnly(ex,  "Error on delivery variation function!");
		}
		return response;
	}

	@AbsTransactional(doCommit = true)
	public String addPackingNote(obvatia.webservice.generated.xmlbindings.addpackingnoterequest.AddPackingNoteRequest packingNote, obvatia.webservice.generated.xmlbindings.absserviceheader.ABSServiceHeader header) throws ServerArchipelException {
		String returnCode = "";
		// First error code seen; later steps may overwrite it, for example with the remark of a
		// note that could not be created.
		String codeError = "";
		String codeAdditional = "";
		String response = "";
		// The ID -1 marks a note that was not created; the commit, the XML choice and the error
		// handling all test for it.
		PackingNote packNote = new PackingNote(-1); 
		// Collects the created lines; they are attached to the note only when every line
		// succeeded.
		ArrayList<PackingNoteLine> pnlList = new ArrayList<PackingNoteLine>();
		try {
			returnCode = "OK";
			try {
				initializeWebServiceForUsage(hasWS_DELIVERYVARIATION_PACKINGNOTE, "WS_DELIVERYVARIATION_PACKINGNOTE");
				
				WebServiceLog wsLog = null;
				// Duplicate detection matches the message ID and application from the request
				// header.
				wsLog = pdWebServiceLog.getWebSrvLog(header.getMessageID(), header.getApplication());
				Date today = new Date(System.currentTimeMillis());
				// A message already processed successfully within a day is answered from its log record
			  	if (wsLog != null && wsLog.getReturnCode().equals("OK") && wsLog.getFunction().equalsIgnoreCase(header.getFunction()) && ABSUtil.getDaysBetween(today, new Date(wsLog.getRequestTimestamp().getTime())) <= 1) {
		    		returnCode = "OK";
		    		msgResponse.setMessageID(header.getMessageID());
		    		msgResponse.setResponseCode(wsLog.getReturnCode() + " - Record already processed");
		    		msgResponse.setCode(wsLog.getCode());
		    		msgResponse.setMessage("Record already processed by " + wsLog.getFunction() + " request, at date: " + dateTimeFormat.format(wsLog.getRequestTimestamp()));
		    		response = wsLog.getData() != null ? wsLog.getData().toString() : "";
		    		return response;
			  	}
				// EXTENDEDREMARK decides how far getPackingNote cuts remarks: 0 means 80
				// characters, any other value 1000. When the setting cannot be read, 0 is used.
				int extendedRemark = 0;
				try {
					extendedRemark = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), "EXTENDEDREMARK");
				} catch (Exception ex) {
					ExceptionHandlerServer.handleWithLogOnly(ex, "Error getting system setting EXTENDEDREMARK");
				}
				
				// A request without a line container fails with PNT005 and no note is created.
				if (packingNote.getPackingnote().getPackingnoteLines() == null) {
					codeError = "PNT005"; // Packing note line(s) not present. 
					returnCode = "ERROR";
				}
				if (returnCode.equals("OK")) {
					// Missing time parts of the delivery date are set to zero so that getTimestamp
					// receives integers; year, month and day are taken as given.
					if (packingNote.getPackingnote().getDeliverydate().getMilliseconds() == null) {
						packingNote.getPackingnote().getDeliverydate().setMilliseconds(new BigInteger("0"));
					}
					if (packingNote.getPackingnote().getDeliverydate().getSeconds() == null) {
						packingNote.getPackingnote().getDeliverydate().setSeconds(new BigInteger("0"));
					}
					if (packingNote.getPackingnote().getDeliverydate().getMinutes() == null) {
						packingNote.getPackingnote().getDeliverydate().setMinutes(new BigInteger("0"));
					}
					if (packingNote.getPackingnote().getDeliverydate().getHours() == null) {
						packingNote.getPackingnote().getDeliverydate().setHours(new BigInteger("0"));
					}
					java.sql.Timestamp deliveryDate = ABSUtil.getTimestamp(packingNote.getPackingnote().getDeliverydate().getYear().intValue(), packingNote.getPackingnote().getDeliverydate().getMonth().intValue(), 
							packingNote.getPackingnote().getDeliverydate().getDay().intValue(), packingNote.getPackingnote().getDeliverydate().getHours().intValue() , packingNote.getPackingnote().getDeliverydate().getMinutes().intValue(), 
						packingNote.getPackingnote().getDeliverydate().getSeconds().intValue(), packingNote.getPackingnote().getDeliverydate().getMilliseconds().intValue());
					obvatia.webservice.generated.xmlbindings.addpackingnoterequest.ArrayOfPackingnoteLine pnLines = packingNote.getPackingnote().getPackingnoteLines();
					List packLines = pnLines.getPackingnoteLine();
					Iterator itList = packLines.iterator();
					long prodID = -1;
					// Only the first line's product is resolved here; getPackingNote needs one
					// product to find the customer's invoice business unit.
					if(itList.hasNext()) {
						obvatia.webservice.generated.xmlbindings.addpackingnoterequest.PackingnoteLine packnoteline = (obvatia.webservice.generated.xmlbindings.addpackingnoterequest.PackingnoteLine) itList.next();
						try {
							prodID = HelperService.getIDByCode("PRODUCT","CODE","PRODUCT_ID",packnoteline.getProductCode());
						} catch (Exception ex) {
							ExceptionHandlerServer.handleWithLogOnly(ex, "Error when determine product code! error : " + ex.getMessage());
						}
					}
					// prodID stays -1 when there are no lines or the first product code is
					// unknown.
					if (prodID == -1) {
						codeError = "PRD001"; // Product could not be identified. 
						returnCode = "ERROR";
					}
					else {
						try {
							// getPackingNote reports a failed check by returning a note with ID -1
							// and the error code in its remark.
							packNote = getPackingNote(new Date(deliveryDate.getTime()), packingNote.getPackingnote().getCustomerNumber(), packingNote.getPackingnote().getDepartmentNumber(), packingNote.getPackingnote().getDistributionPointNumber(), packingNote.getPackingnote().getDeliveryPointCode(), packingNote.getPackingnote().getBusinessUnitCode(), 
									packingNote.getPackingnote().getTransportarticleCode(), packingNote.getPackingnote().getRemark(), extendedRemark, packingNote.getPackingnote().getReferenceNumber(), prodID, packingNote.getPackingnote().getPlantdepartmentCode());
						}
						catch (Exception ex) {
							codeError = "PNT007"; // Packing note could not be created. 
							returnCode = "ERROR";
							ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
						}
						if(packNote.getID() != -1) { 
							// Customer and business unit are resolved again for the line checks; a
							// failure here sets ERROR, and the lines are still attempted with the
							// IDs left at zero.
							long custID = 0, buID = 0;
							try {
								custID = HelperService.getIDByCode("CUSTOMER","CUSTOMERNUMBER","CUSTOMER_ID", Long.valueOf(packingNote.getPackingnote().getCustomerNumber()));
								buID = HelperService.getIDByCode("BUSINESSUNIT","CODE","BUSINESSUNIT_ID",packingNote.getPackingnote().getBusinessUnitCode());
							} catch (Exception ex) {
								ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
								returnCode = "ERROR";
							}
							// A fresh iterator goes over all lines, the first one included.
							itList = packLines.iterator();
							while (itList.hasNext()) {
								obvatia.webservice.generated.xmlbindings.addpackingnoterequest.PackingnoteLine packnoteline = (obvatia.webservice.generated.xmlbindings.addpackingnoterequest.PackingnoteLine) itList.next();
								try {
									PackingNoteLine pnl = getPackingNoteLine(packnoteline.getProductCode(), custID, new Date(deliveryDate.getTime()), 
											packnoteline.getSizeCode(), buID, packnoteline.getFinishingMethodCode(), packnoteline.getQuantityLOG().intValue(), packnoteline.getLocation(), packNote.getID(), packnoteline.getPackingInstructions(), packNote.getInvoiceBU().getID());
									// A line that fails a check comes back with ID -1 and its
									// error code in the packing instructions remark; the loop
									// stops at that line.
									if (pnl.getID() != -1) {
										pnlList.add(pnl);
									}
									else {
										codeError = pnl.getRemarkForPackingInstructions(); 
										returnCode = "ERROR";
										break;
									}
								}
								catch(Exception ex) {
									// An exception on one line sets PNT008, but the loop goes on
									// with the next line.
									codeError = "PNT008"; // Packing note line could not be created. 
									returnCode = "ERROR";
									ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
								}
							}
							// Lines are attached only when no line failed, so the commit test
							// below sees no lines otherwise.
							if (returnCode.equals("OK") == true) {
								packNote.setAllPackingNoteLines(pnlList);
							}
						}
						else {
							codeError = packNote.getRemark(); 
							returnCode = "ERROR";
						}
					}
				}
				// Commit needs a created note, attached lines and an OK result; any other outcome
				// rolls back what this call wrote.
				if (packNote.getID() > -1 && packNote.getAllPackingNoteLines() != null && returnCode.equals("OK")) {
					Transaction.commit();
				}
				else {
					Transaction.rollback();
				}
			}
			catch (ABSWebServiceException webEx) {
				codeError = webEx.getMessage();
				codeAdditional = webEx.getAditionalErrorMessage();
				returnCode = "ERROR";
			}
			try {
				try {
					// The same test chooses between the full note XML and the empty answer.
					if (packNote.getID() > -1 && packNote.getAllPackingNoteLines() != null){
						response = ProcessAddPackingNote.convertPNToXML(packNote);
					}
					else {
						response = ProcessAddPackingNote.convertNULLToXML(packNote);
					}
				}
				catch(Exception e) {
					ExceptionHandlerServer.handleWithLogOnly(e, "Error when creating data field for WebServiceLog!");
				}
		  		// The log record is written after the commit or rollback, with transaction type
		  		// New.
		  		isProcessedWebServiceLog(header.getMessageID(), "New", header.getFunction(), header.getApplication(), header.getCustomer(), header.getWebuser(), returnCode, codeError, ErrorMessages.getInstance().getMessage(codeError), response, null, codeAdditional);
			}
			catch(Exception ex1) {
				// When the XML or the log write fails, the transaction is rolled back and the
				// response built so far is still returned.
				Transaction.rollback();
				ExceptionHandlerServer.handleWithLogOnly(ex1, "Error when store/create web service log record!");
			}
			msgResponse.setMessageID(header.getMessageID());
			msgResponse.setResponseCode(returnCode);
			msgResponse.setCode(codeError);
			// codeAdditional carries the extra text of an ABSWebServiceException.
			msgResponse.setMessage(ErrorMessages.getInstance().getMessage(codeError) + codeAdditional);
			return response;
		}
		catch(ServerArchipelException ex) {
			// Catch errors on this level
    		Transaction.rollback();
	  		// The response returned here is whatever had been built before the error.
	  		ExceptionHandlerServer.handleWithLogOnly(ex, "Error on delivery variation function! " + ex.getMessage());
			return response;
		}
	}

	/**
	 * Builds a packing note header for the given date and links, attaches route, route control and
	 * stop, assigns a note number and persists it. Any exception goes to
	 * ExceptionHandlerServer.handle and null is returned.
	 */
	private PackingNote addPackingNoteRecord(Date deliveryDate, String remark, String pnRemark, long distrpointID, long delPointID, long plantDeptID, long transportArtID, long buID, long custID, long invBUID, String referenceNumber, BusinessUnit bu) throws ServerArchipelException {
		try{
			PackingNote pn = new PackingNote();

			pn.setEmployee(null);
			pn.setProductionDate(deliveryDate);
			// The status ID for type PN and code 10 is looked up for the session locale; the code
			// is also set directly on the status object.
			pn.setStatus(new Status(AppServer.getInstance().getStatusID("PN", "10", session.getLocale())));
			pn.getStatus().setCode("10");
			pn.setDistributionPoint(new DistributionPoint(distrpointID));
			pn.setDeliveryPoint(new DeliveryPoint(delPointID));
			pn.setDeliveryDate(deliveryDate);
			pn.setPlantDepartment(new PlantDepartment(plantDeptID));
			// A transport article is linked only when its ID is not -1.
			if (transportArtID != -1) {
				pn.setTransportArticle(new TransportArticle(transportArtID));
			}
			pn.setRemark(remark);
			pn.setPnRemark(pnRemark);
			pn.setProcessBU(new BusinessUnit(buID));
			try {
				// The first pending-delivery route is used; an empty list or a failing query is
				// ignored. This route is always replaced below by the route taken from the route
				// stop or stop, which may be null.
				ArrayList route = pdRoute.getRoutesForPendingDeliveries(deliveryDate, custID, delPointID);
				pn.setRoute((Route)route.get(0));
			}
			catch(Exception e) {
			}
			pn.setCleanReturn(false);
			pn.setSequenceNumber((byte) 1);
			pn.setDeadline(null);
			pn.setOccupancy((short) 100);
			pn.setInvoiceBU(new BusinessUnit(invBUID));
			// Looks for a route stop at this delivery point first, then repeats the lookup with
			// -1L in place of the delivery point ID.
			RouteStop rs = deliveryService.getRouteStopForCustomerForDate(custID, deliveryDate, delPointID, buID);															
			if (rs == null)
			{
				rs = deliveryService.getRouteStopForCustomerForDate(custID, deliveryDate, -1L, buID);			
			}
			int val = AppServer.getInstance().getIntSettingValue(bu.getPlant(), "ROUTECONTROLCREATION");
			// A setting value of 1 turns off creating route controls; any other value allows it.
			boolean createRouteControl = (val != 1);
			Route route = rs == null ? null : rs.getRoute();
			RouteControl routeControl = null;
			if (route != null)
			{
				// An existing route control for the route and date at packing status 1 is moved to
				// packing status 2.
				routeControl = (RouteControl) pdRouteControl.getRouteControlForRouteAndDate(route.getID(), deliveryDate);
				if (routeControl != null && routeControl.getPackingstatus() == 1)
				{
					pdRouteControl.updateRouteControlPackingStatus(routeControl.getID(), 2);
				}
			} 				
			// A route control is created only when a route is known, none exists for the date and
			// creation is allowed; the route is loaded first so its plant can be passed on.
			if (route != null && routeControl == null && createRouteControl)
			{
				pdRoute.loadInfo(route);
				routeControl = PackingNoteGenerator.createNewRouteControl(session, pdRouteControl, route, deliveryDate, route.getPlant(), 2, true);
			}
			Stop stop = null;	
			// With a route control the stop comes from the billing service; without one the
			// customer's stop for the date is used, and its route control and route are adopted.
			if (routeControl != null) // route control is present
			{																																					
				stop = billingService.getStopForRouteControlAndCustomer(new Customer(custID), routeControl, rs);							
			}
			else
			{
				stop = pdStop.getStopForCustomerForDate(custID, deliveryDate);						
				if (stop != null)
				{
					pdRouteControl.loadInfo(stop.getRouteControl());
					pdRoute.loadInfo(stop.getRouteControl().getRoute());
					routeControl = stop.getRouteControl();
					if (routeControl != null && routeControl.getPackingstatus() == 1)
					{
						pdRouteControl.updateRouteControlPackingStatus(routeControl.getID(), 2);
					}
					route = routeControl != null ? routeControl.getRoute() : null;
					// Clearing rs makes the stop number come from the stop found here.
					rs = null;	
				}						
			}
			pn.setRouteControl(routeControl);
			pn.setRoute(route);
			pn.setStop(stop);
			// The stop number comes from the stop, else from the route stop, else 0.
			if (stop != null) pn.setStopNumber(stop.getStopNumber());
			else pn.setStopNumber(rs == null ? 0 : rs.getStopNumber());
			pn.setOriginalDate(deliveryDate);
			pn.setOrigin(0);
			pn.setCorrectedNoteNumber(0);
			pn.setReferenceNumber(referenceNumber);
			pn.setReturnDateLoan(null);
			// Week, weekday and year are all derived from the delivery date with the ABSUtil
			// numbering.
			pn.setWeek(ABSUtil.getWeekNumber(deliveryDate));
			pn.setDayNumber(ABSUtil.getABSDayOfWeek(deliveryDate));
			pn.setYear(ABSUtil.getYearNumber(deliveryDate));
			pn.setPricesCalculated(false);
			pn.setShowOnInvoiceAppendix(true);
			pn.setDeliveryRemark(false);
			pn.setExported(false);
			pn.setCorrectedNoteNumber(0);
			pn.setReturnDateLoan(null);
			pn.setConsignmentNoteID(-1);
			pn.setStraightEvenReturn(false);
			pn.setNoOfGarmentsInLocker(0);
			pn.setNoOfLockers(0);
			pn.setBulkPackingNoteID(-1);
			pn.setFreeOfChargeReason(null);
			pn.setWeighingTicket(null);
			// A note number is drawn for the business unit code only when the note has none yet.
			if (pn.getNoteNumber() == 0)
			{
	  			long noteNumber = pdPackingNote.getNoteNumber(bu.getCode());
				pn.setNoteNumber(noteNumber);
			}
			pn.setConsignmentNoteID(-999);
			pdPackingNote.create(pn);

			return pn;
		}catch (Exception ex) 
		{
			ExceptionHandlerServer.handle(ex);
			return null;
		}
	}
           
    /**
     * Checks one request line against product, customer activities, product list, size, finishing
     * method and quantity, then creates it. A failed check returns a line with ID -1 and the error
     * code in its packing instructions remark; an unexpected exception is handled and the current
     * line is returned.
     */
    private PackingNoteLine getPackingNoteLine(String prodCode, long custID, 
            Date deliveryDate, String sizeCode, long buID, String fmCode,
            int qty, String location, long packNoteID, String remark, long invBUID) throws ServerArchipelException {          
        long sizeID, fmID;
        String errorCode = "";
        PackingNoteLine pnl = new PackingNoteLine(-1);
        try {
            SelectionCriteria sc = new SelectionCriteria();
            // Only active products with exactly this code count, and the first one found is used.
            sc.addCondition("code", SelectionCriteria.EQUAL, prodCode, SelectionCriteria.AND);
            sc.addCondition("active", SelectionCriteria.EQUAL, "Y", SelectionCriteria.AND);
            ArrayList list = pdProduct.getCollection(sc);
            Product prod;
            if (list != null && list.size() >= 1 ) {//An active product with this code exists.
                prod = (Product) list.get(0);                
                // For a product with a group, the customer needs an activity for the group's
                // activity at this process business unit (PNT002), and the first one found must
                // invoice through the note's invoice business unit (PNT003).
                if(prod.getProductGroup() != null){
                    ProductGroup pg = new ProductGroup(prod.getProductGroup().getID());
                    pdProductGroup.loadInfo(pg);
                    sc.resetConditions();
                    sc.addCondition("customer_id", SelectionCriteria.EQUAL, custID, SelectionCriteria.AND);
                    sc.addCondition("activity_id", SelectionCriteria.EQUAL, pg.getActivity().getID(), SelectionCriteria.AND);
                    sc.addCondition("processbusinessunit", SelectionCriteria.EQUAL, buID, SelectionCriteria.AND);
                    list = pdCustomerActivities.getCollection(sc);
                    if(list == null || list.size() <= 0){
                        pnl.setRemarkForPackingInstructions("PNT002");
                        return pnl;
                    }
                    if(invBUID != ((CustomerActivities)list.get(0)).getInvoiceBusinessUnit().getID()){
                        pnl.setRemarkForPackingInstructions("PNT003");
                        return pnl;
                    }
                }
                ProductListPerCustomer plpc = pdProductListPerCustomer.getProductListPerCustomer(new java.sql.Date(deliveryDate.getTime()), custID, prod.getID());
                if (plpc == null) {
                    pnl.setRemarkForPackingInstructions("PLC001");
                    return pnl;
                }    
                sizeID = 0;
                try {
                    // The size code is resolved before the asterisk test, so even "*" must exist
                    // as a size definition code or the line fails with PRD002.
                    sizeID = HelperService.getIDByCode("SIZEDEFINITION", "CODE", "SIZEDEFINITION_ID", sizeCode);                    
                } catch (Exception ex) {
                    ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
                    pnl.setRemarkForPackingInstructions("PRD002");
                    return pnl;
                }
                if(!sizeCode.equals("*")){//an asterix is also allowed, for the case when only plain products are put on the packing note                    
                    if (!pdProductSize.existsProductSize(prod.getID(), sizeID)) {
                        pnl.setRemarkForPackingInstructions("PRD002");
                        return pnl;
                    }
                }
                errorCode = "PLC002";
                // The size-level product list check uses the resolved size ID, also for "*".
                plpc = pdProductListPerCustomer.getProductListPerCustomer(new java.sql.Date(deliveryDate.getTime()), custID, prod.getID(), sizeID, -1, -1, false, true);
                if (plpc == null) {
                    pnl.setRemarkForPackingInstructions("PLC002");
                    return pnl;
                }  
                fmID = 0;
                try {
                    fmID = HelperService.getIDByCode("FINISHINGMETHOD", "CODE", "FINISHINGMETHOD_ID", fmCode);
                    FinishingMethod fm = new FinishingMethod(fmID);
                    pdFinishingMethod.loadInfo(fm);
                    // An inactive finishing method gives PRD003 and one not linked to the product
                    // PRD004; any lookup failure in this step also gives PRD003.
                    if(!fm.isActive()){
                        pnl.setRemarkForPackingInstructions("PRD003");
                        return pnl;
                    }
                    if (!pdProductFinishingMethod.existsFinMethodSize(prod.getID(), fmID)) {
                        pnl.setRemarkForPackingInstructions("PRD004");
                        return pnl;
                    }
                    
                } catch (Exception ex) {
                    ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());                                                           
                    pnl.setRemarkForPackingInstructions("PRD003");
                    return pnl;        
                }                
                errorCode = "PLC003";
                plpc = pdProductListPerCustomer.getProductListPerCustomer(new java.sql.Date(deliveryDate.getTime()), custID, prod.getID(), sizeID, fmID, -1, false, true);
                if (plpc == null) {
                    pnl.setRemarkForPackingInstructions("PLC003");
                    return pnl;
                }
                
                // Quantities from 1 to 9999 are accepted; 0 or 10000 give PNT004.
                if(qty > 9999 || qty < 1){
                    pnl.setRemarkForPackingInstructions("PNT004");
                    return pnl;
                }
                
                // The line takes the custom code and description of the product list entry found
                // for product, size and finishing method, and the product's packing sequence. A
                // null result from the record builder is returned as is.
                pnl = addPackingNoteLineRecord(prod.getID(), sizeID, fmID, qty, packNoteID, location,
                        remark, plpc.getCustomDescription(), plpc.getCustomCode(), prod.getPackingSequence());                                
            }
            else {
                pnl.setRemarkForPackingInstructions("PRD001");
                return pnl;
            }
        } catch (Exception ex) {
            // Here the exception goes through the full handler with the session, not the log-only
            // variant.
            ExceptionHandlerServer.handle(ex, ex.getMessage(), session);
        }
        return pnl;
    }
    
    /**
     * Validates the header data of a packing note in a fixed order and stops at the first failure,
     * returning a note with ID -1 and the error code as its remark. Remarks are chosen and cut
     * here too; when every check passes, addPackingNoteRecord creates the note.
     */
    private PackingNote getPackingNote(Date deliveryDate, long custNumber, long departmentNumber, 
            long distributionPointNumber, String deliveryPointCode, String businessUnitCode,
            String transportarticleCode, String remark, int extendedRemark,
            String referenceNumber, long prodID, String plantDeptCode) throws ServerArchipelException {
        long custID = 0;
        Customer cust = null;
        PackingNote packNote = new PackingNote(-1);
        try {
            custID = HelperService.getIDByCode("CUSTOMER", "CUSTOMERNUMBER", "CUSTOMER_ID", custNumber);
            cust = pdCustomer.getCustomerInfoForActive(custID);
            // The customer must be active and the delivery date must lie in its active window:
            // date active on or before delivery, date inactive after it. An inactive date equal to
            // the delivery date compares 0 and gives CUS009.
            if (!cust.isActive()) {
                packNote.setRemark("CUS002");
                return packNote;//Customer is not active.
            }
            if (ABSUtil.compareSQLDates(cust.getDateInactive(), deliveryDate) > 0 && 
                    ABSUtil.compareSQLDates(cust.getDateActive(), deliveryDate) <= 0) {
            }
            else {                            
                packNote.setRemark("CUS009");
                return packNote;//Customer is not active.
            }
           
        } catch (Exception ex) {
            // Any exception in the customer checks, including an unknown customer number, maps to
            // CUS001.
            ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
            packNote.setRemark("CUS001");
            return packNote;//Customer does not exist.
        }
        
//Continue doing the check for departmentnumber and distributionpoint
        long deptID = 0;
        try {
            // The department is found by customer ID and department number; unknown gives CUS003,
            // inactive CUS006.
            deptID = HelperService.getIDByCode("DEPARTMENT", "DEPARTMENT_ID", 2, new String []{"CUSTOMER_ID","DEPARTMENTNUMBER"}, new Object[]{custID,departmentNumber});
            Department dept = new Department(deptID);
            pdDepartment.loadInfo(dept);
            if (!dept.isActive()) {
                packNote.setRemark("CUS006");
                return packNote; //Department is not active.
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
            packNote.setRemark("CUS003");
            return packNote;//Customer with the given customer number and department number does not exist.
        }
        long distribPointID = 0;
        DistributionPoint dp = null;
        try {
            // dp is kept because its remarks are used further down; only ServerArchipelException
            // maps to CUS004 here.
            distribPointID = HelperService.getIDByCode("DISTRIBUTIONPOINT", "DISTRIBUTIONPOINT_ID", 2, new String []{"DEPARTMENT_ID","DISTRIBUTIONPOINTNUMBER"}, new Object[]{deptID ,distributionPointNumber});
            dp = new DistributionPoint(distribPointID);
            pdDistributionPoint.loadInfo(dp);
            if (!dp.isActive()) {
                packNote.setRemark("CUS007");
                return packNote;//Distribution Point is not active.
            }
        } catch (ServerArchipelException sae) {
            ExceptionHandlerServer.handleWithLogOnly(sae, sae.getMessage());
            packNote.setRemark("CUS004");
            return packNote;//Customer with the given customer number, department number and Distribution Point number does not exist.
        }

        long deliveryPointID = 0;
        try {
            // The delivery point is looked up by customer and code, not by department; unknown
            // gives CUS005, inactive CUS008.
            deliveryPointID = HelperService.getIDByCode("DELIVERYPOINT", "DELIVERYPOINT_ID", 2, new String []{"CUSTOMER_ID","CODE"}, new Object[]{custID,deliveryPointCode});
            DeliveryPoint delPoint = new DeliveryPoint(deliveryPointID);
            pdDeliveryPoint.loadInfo(delPoint);
            if (!delPoint.isActive()) {
                packNote.setRemark("CUS008");
                return packNote;//Delivery point is not active.
            }
        } catch (ServerArchipelException sae) {
            ExceptionHandlerServer.handleWithLogOnly(sae, sae.getMessage());
            packNote.setRemark("CUS005");
            return packNote; //DeliveryPoint with this code is not created for the customer in the ABS
        }

        //Compare deliveryDate
        if (ABSUtil.compareSQLDates(deliveryDate, new java.sql.Date(System.currentTimeMillis())) < 0) {
            // Delivery dates before today give ABS004; today itself compares 0 and passes.
            packNote.setRemark("ABS004");
            return packNote; //deliveryDate (PACKINGNOTEDATE) shall never be in the past
        }

        long buID = 0;
        BusinessUnit bu = new BusinessUnit();
        try {
            // The business unit must be known (BUN001) and must have at least one customer
            // activity for this customer as process business unit (CUS0010); any exception in this
            // block gives BUN001.
            buID = HelperService.getIDByCode("BUSINESSUNIT", "CODE", "BUSINESSUNIT_ID", businessUnitCode);
            bu.setID(buID);
            pdBusinessUnit.load(bu);
            SelectionCriteria sc = new SelectionCriteria();
            sc.addCondition("processbusinessunit", SelectionCriteria.EQUAL,buID, SelectionCriteria.AND);
            sc.addCondition("customer_id", SelectionCriteria.EQUAL,custID, SelectionCriteria.AND);
            ArrayList listCA = pdCustomerActivities.getCollection(sc);
            if(listCA == null || listCA.size() == 0){
                packNote.setRemark("CUS0010");
                return packNote; //To this combination of bu and customer no activities have been defined.
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
            packNote.setRemark("BUN001");
            return packNote;//Invalid BusinessUnit code.
        }        
        long plantdeptID = 0;
        try {
            // The plant department code is resolved within the business unit's plant; failure
            // gives BUN002.
            plantdeptID = HelperService.getIDByCode("PLANTDEPARTMENT", "PLANTDEPARTMENT_ID", 2, new String[]{"CODE","PLANT_ID"}, new Object[]{plantDeptCode,bu.getPlant().getID()});
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
            packNote.setRemark("BUN002");
            return packNote;
        }

        long transportCodeID = 0;
        // An explicit transport article code wins; without one, the transport article of the
        // distribution point's standard delivery is used. Either failure gives PNT001.
        if (transportarticleCode != null && !transportarticleCode.equals("")) {
            try {
                transportCodeID = HelperService.getIDByCode("TRANSPORTARTICLE", "CODE", "TRANSPORTARTICLE_ID", transportarticleCode);
            } catch (Exception ex) {
                ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
                packNote.setRemark("PNT001");
                return packNote; //Invalid TransportCode
            }
        }else{
            try {
                long stdID = pdStandardDelivery.getDeliveryStandardForDistributionPoint(distribPointID);
                StandardDelivery sd = new StandardDelivery(stdID);
                pdStandardDelivery.loadInfo(sd);
                transportCodeID = sd.getTransportArticle().getID();
            } catch (Exception ex) {
                ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
                packNote.setRemark("PNT001");
                return packNote; //Invalid TransportCode
            }
        }
 
        String pnRemark = "";
        // The distribution point's packing note remark is used while its end date is after the
        // delivery date.
        if (dp.getRemarkOnPackingNote() != null && !dp.getRemarkOnPackingNote().isEmpty() && dp.getPackRemarkEndDate() != null && dp.getPackRemarkEndDate().after(deliveryDate)) {
            pnRemark = dp.getRemarkOnPackingNote();
        }
                
                
        // The distribution point's delivery note remark only fills an empty request remark, and
        // only while its end date is after the delivery date.
        if (dp.getRemarkOnDeliveryNote() != null && !dp.getRemarkOnDeliveryNote().isEmpty() && dp.getDeliverRemarkEndDate() != null && dp.getDeliverRemarkEndDate().after(deliveryDate)) {
            remark = remark != null && !remark.isEmpty() ? remark : dp.getRemarkOnDeliveryNote();
        }                
        //if the actual remark has been entered, then cut off the remark, but only if it is to long (and not extended remark
        //or the remark exceed the 1000 characters max for Extended.
        if(remark != null && !remark.equals("")) {
            // pnRemark is cut only together with a request remark that is too long. With
            // extendedRemark 0, a 120-character remark becomes 80 characters and a 90-character
            // pnRemark also becomes 80; with a 50-character remark, pnRemark stays as it is.
            if(extendedRemark == 0 && remark.length() > 80) {
                remark = remark.substring(0, 80);
                pnRemark = (pnRemark != null && pnRemark.length() > 80) ?  pnRemark.substring(0, 80) : pnRemark;
            }
            else if(extendedRemark != 0 && remark.length() > 1000){
                remark = remark.substring(0, 1000);
                pnRemark = (pnRemark != null && pnRemark.length() > 1000) ?  pnRemark.substring(0, 1000) : pnRemark;
            }
        }
        long invBUID = 0;
        // The invoice business unit comes from the customer activities for customer, product and
        // process business unit. When none is found, PLC001 is returned if the product is not on
        // the customer's list, otherwise PNT010.
        invBUID = pdCustomerActivities.getInvoiceBUForCustProduct(custID, prodID, buID);
        if(invBUID <= 0){
            try {
                ProductListPerCustomer plpc = pdProductListPerCustomer.getProductListPerCustomer(new java.sql.Date(deliveryDate.getTime()), custID, prodID);
                if (plpc == null) {
                    packNote.setRemark("PLC001");
                    return packNote;
                }
                packNote.setRemark("PNT010");
                return packNote;
                
            } catch (Exception ex) {
                ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
                packNote.setRemark("PLC001");
                return packNote;
            }
        }
        // Reached only after every check passed.
        packNote = addPackingNoteRecord(new java.sql.Date(deliveryDate.getTime()), remark, pnRemark, distribPointID, deliveryPointID, plantdeptID, transportCodeID, buID, custID, invBUID, referenceNumber, bu);
        return packNote;
    }
    
    /**
     * Builds and creates one packing note line whose variation, delivered and to-be-delivered
     * amounts all equal qty, with standard amount, discount and both prices at 0. On an exception
     * it logs and returns null; addPackingNote then fails on that line with PNT008, because
     * reading the ID of null throws.
     */
    private PackingNoteLine addPackingNoteLineRecord(long prodID, long sizeID, 
            long fmID, int qty, long pnID, String location, String remark, String customDescription,
            String customCode, int seq) throws ServerArchipelException {
        try {            
            PackingNoteLine pnl = new PackingNoteLine();
            pnl.setProduct(new Product(prodID));            
            pnl.setSizeDefinition(new SizeDefinition(sizeID));            
            pnl.setFinishingMethod(new FinishingMethod(fmID));
            pnl.setStandardAmount(0);
            pnl.setVariationAmount(qty);
            pnl.setDeliveredAmount(qty);
            pnl.setPackingSequence(seq);
            pnl.setDiscount((byte)0);
            pnl.setPackingNote(new PackingNote(pnID));
            pnl.getPackingNote().setDistributionPoint(new DistributionPoint());
            pnl.getPackingNote().getDistributionPoint().setDepartment(new Department());
            pnl.getPackingNote().getDistributionPoint().getDepartment().setCustomer(new Customer(-999));
            pnl.setLocation(location);
            pnl.setRemarkForPackingInstructions(remark);
            pnl.setToBeDeliveredAmount(qty);
            pnl.setAutoReplacementQty(0);
            pnl.setPutUpType(1);
            pnl.setCustomCode(customCode);
            pnl.setCustomDesc(customDescription);
            pnl.setPrice(0.0);
            pnl.setPriceCOG(0.0);
            pnl.setAuxiliaryStatus(-999);//no special(intended for) mark           
            pdPackingNoteLine.create(pnl);            
            return pnl;
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());            
        }
        return null;        
    }

    /**
     * Process cancel packing note
     * @return String
     * @throws ServerArchipelException General exception
     */
    @AbsTransactional(doCommit = true)
    public String cancelPackingNote(CancelPackingNoteRequest packingNote, ABSServiceHeader header) throws ServerArchipelException
    {
        String returnCode = "";
        String codeError = "";
        String codeAdditional = "";
        // Status code reported in the answer: the note's loaded status, 40 after a successful
        // cancel, or empty when the note could not be loaded.
        String statusCode = "";
        String response = "";

        try
        {
            returnCode = "OK";

            try
            {
                // check for the required web-service
                initializeWebServiceForUsage(this.hasWS_DELIVERYVARIATION_PACKINGNOTE, "WS_DELIVERYVARIATION_PACKINGNOTE");

                Status status = null;
                WebServiceLog wsLog = null;

                // The note processor is taken from the application context and initialized before
                // use.
                DeliveryNoteProcessing deliveryNoteProcessing = Main.getBean(DeliveryNoteProcessing.class);
                deliveryNoteProcessing.initialize(false, null);

                // The note is loaded by the ID from the request; a load failure gives PNT005, but
                // the duplicate check below still runs.
                PackingNote pn = new PackingNote(packingNote.getCancelPackingNote().getPackingnoteID());

                try
                {
                    this.pdPackingNote.load(pn);
                    statusCode = pn.getStatus().getCode();
                }
                catch (Exception ex)
                {
                    returnCode = "ERROR";
                    codeError = "PNT005";
                    ExceptionHandlerServer.handleWithLogOnly(ex, "Error : " + ex.getMessage());
                }
                // check process  cancel of packing note
                wsLog = pdWebServiceLog.getWebSrvLog(header.getMessageID(), header.getApplication());
                Date today = new Date(System.currentTimeMillis());
                // The replay check runs after the note load, so a replayed request reads the note
                // but changes nothing.
                if (wsLog != null && wsLog.getReturnCode().equals("OK") && wsLog.getFunction().equalsIgnoreCase(header.getFunction()) &&
                        (ABSUtil.getDaysBetween(today, new Date(wsLog.getRequestTimestamp().getTime())) <= 1))
                {
                    returnCode = "OK";
                    this.msgResponse.setMessageID(header.getMessageID());
                    this.msgResponse.setResponseCode(wsLog.getReturnCode() + " - Record already processed");
                    this.msgResponse.setCode(wsLog.getCode());
                    this.msgResponse.setMessage("Record already processed by " + wsLog.getFunction() + " request, at date: " + this.dateTimeFormat.format(wsLog.getRequestTimestamp()));
                    response = wsLog.getData() != null ? wsLog.getData().toString() : "";
                    return response;
                }
                if (returnCode.equals("OK"))
                {
                    // only packing notes with status 10 or 20 can be cancelled
                    status = new Status(AppServer.getInstance().getStatusID("PN", "10", this.session.getLocale()));
                    // Each allowed status is turned into a status ID for type PN and the session
                    // locale and compared with the note's status; any other status gives PNT006.
                    if (!pn.getStatus().equals(status))
                    {
                        status = new Status(AppServer.getInstance().getStatusID("PN", "20", this.session.getLocale()));
                        if (!pn.getStatus().equals(status))
                        {
                            returnCode = "ERROR";
                            codeError = "PNT006";
                        }
                    }
                }

                if (returnCode.equals("OK"))
                {
                    try
                    {
                        long status_id = 0;
                        // The target status ID is the one of type PN and code 40.
                        status_id = HelperService.getIDByCode("STATUS", "STATUS_ID", "STATUSTYPE", "PN", "CODE", "40");
                        // The request flag decides whether the note's delivery variations are
                        // restored while cancelling.
                        deliveryNoteProcessing.cancelPackingNote(null, pn, status_id, packingNote.getCancelPackingNote().isRestoreDeliveryVariations());
                        // When the note belongs to a route control, that route control's packing
                        // status is updated after the cancel.
                        if (pn.getRouteControl() != null)
                        {
                            RouteControl rc = pn.getRouteControl();
                            this.pdRouteControl.updateRouteControlPackingStatus(rc);
                        }
                        statusCode = "40";
                    }
                    catch (Exception ex)
                    {
                        ExceptionHandlerServer.handleWithLogOnly(ex, "Error on cancel packing note! error: " + ex.getMessage());
                        returnCode = "ERROR";
                        // The exception text itself becomes the error code.
                        codeError = ex.getMessage();
                    }
                }

                this.msgResponse.setMessageID(header.getMessageID());
                this.msgResponse.setResponseCode(returnCode);
                this.msgResponse.setCode(codeError);
                this.msgResponse.setMessage(ErrorMessages.getInstance().getMessage(codeError));

                // Commit only for a successful cancel; a failed load, a disallowed status or a
                // failed cancel rolls back.
                if (returnCode.equals("OK"))
                {
                    Transaction.commit();
                }
                else
                {
                    Transaction.rollback();
                }

            }
            catch (ABSWebServiceException webEx)
            {
                codeError = webEx.getMessage();
                codeAdditional = webEx.getAditionalErrorMessage();
                returnCode = "ERROR";
                this.msgResponse.setMessageID(header.getMessageID());
                this.msgResponse.setResponseCode("ERROR");
                this.msgResponse.setCode(codeError);

                this.msgResponse.setMessage(ErrorMessages.getInstance().getMessage(codeError) + codeAdditional);
            }

            try // always call !
            {
                // convertStatusCodeToXML receives the loaded status, 40 or an empty string; the
                // log record that follows uses transaction type Update.
                response = ProcessCancelPackingNote.convertStatusCodeToXML(statusCode);
                // dealing with the db web service log record
                isProcessedWebServiceLog(header.getMessageID(), "Update", header.getFunction(), header.getApplication(), header.getCustomer(), header.getWebuser(), returnCode, codeError,
                        ErrorMessages.getInstance().getMessage(codeError), response, null, codeAdditional);
                return response;
            }
            catch (Exception ex1)
            {
                Transaction.rollback();
                ExceptionHandlerServer.handleWithLogOnly(ex1, "Error when store/create web service log record!");
                return response;
            }

        }
        catch (Exception ex)
        {
            Transaction.rollback();
            ExceptionHandlerServer.handleWithLogOnly(ex, "Error on delivery variation function!error : " + ex.getMessage());
            return response;
        }
        finally
        {
            if (!returnCode.equals("OK"))
            {
                if (statusCode == null || statusCode.equals(""))
                    statusCode = codeError;
            }

        }
    }

    /**
     * Process turnover groups
     * @return String
     * @throws ServerArchipelException General exception
     */
    @AbsTransactional(doCommit = true)
    public String processTurnoverGroup(Session session, ArrayList turnOverGroupList, ABSServiceHeader header) throws ServerArchipelException
    {
        String returnCode = "";
        String codeError = "";
        String response = "";
        // Code of the last turnover group handled, appended to the error message so the caller
        // sees which entry failed.
        String lastCode = "";
        String codeAdditional = "";
        TurnoverGroup turnOverGroup = null;
        ArrayList tgResult = null;
        try
        {
            Iterator itList;
            // Stays empty when the setting cannot be read, and then the EU-only tax group
            // requirement does not apply.
            String taxDefinition = "";
            try
            {
                returnCode = "OK";
                // check requested tx method
                initializeWebServiceForUsage(this.hasWS_ABSSOLUTESTRUCTURES, "WS_ABSSOLUTESTRUCTURES");

                try
                {
                    // get tax definition from plant
                    Plant plant = this.pdPlant.getFirstPlantForTax();
                    // Only the value EU matters below: it makes a tax group mandatory when adding.
                    taxDefinition = AppServer.getInstance().getStringSettingValue(plant, "TAXDEFINITION"); //$NON-NLS-1$
                    ExceptionHandlerServer.addToLog(" taxDefinition " + taxDefinition + " for plant  " + plant); //$NON-NLS-1$ //$NON-NLS-2$
                }
                catch (Exception ex)
                {
                    ExceptionHandlerServer.handleWithLogOnly(ex, "Error system setting TAXDEFINITION"); //$NON-NLS-1$
                    // ignore error - tax definition unavailable
                }

                // test request type
                if (header.getTransactionType().equals("Remove"))
                {
                    // Remove is not supported: ABS006 is answered at once, with no log record and
                    // no commit or rollback.
                    codeError = "ABS006";
                    this.msgResponse.setMessageID(header.getMessageID());
                    this.msgResponse.setResponseCode("ERROR");
                    this.msgResponse.setCode(codeError);
                    this.msgResponse.setMessage(ErrorMessages.getInstance().getMessage(codeError));
                    return ProcessTurnoverGroup.convertNULLToXML();
                }
                // check if request was already processed
                WebServiceLog wsLog = null;
                wsLog = this.pdWebServiceLog.getWebSrvLog(header.getMessageID(), header.getApplication());
                Date today = new Date(System.currentTimeMillis());
                if (wsLog != null && wsLog.getReturnCode().equals("OK") && wsLog.getFunction().equalsIgnoreCase(header.getFunction()) &&
                        (ABSUtil.getDaysBetween(today, new Date(wsLog.getRequestTimestamp().getTime())) <= 1))
                {
                    returnCode = "OK";
                    this.msgResponse.setMessageID(header.getMessageID());
                    this.msgResponse.setResponseCode(wsLog.getReturnCode() + " - Record already processed");
                    this.msgResponse.setCode(wsLog.getCode());
                    this.msgResponse.setMessage("Record already processed by " + wsLog.getFunction() + " request, at date: " + this.dateTimeFormat.format(wsLog.getRequestTimestamp()));
                    response = wsLog.getData() != null ? wsLog.getData().toString() : "";
                    return response;
                }
                // Collects the groups for the answer: loaded ones in retrieve mode, created or
                // stored ones otherwise.
                tgResult = new ArrayList();

                itList = turnOverGroupList.iterator();
                // Processing stops at the first entry whose code isValidRequest rejects; entries
                // before it are already written and are undone by the rollback below.
                while (itList.hasNext() && isValidRequest(codeError, "PRDW001"))
                {
                    turnOverGroup = (TurnoverGroup) itList.next();
                    lastCode = turnOverGroup.getCode();

                    TurnoverGroup tg = new TurnoverGroup();

                    long tgID = -1;

                    try
                    {
                        // A found code with transaction type New gives PRD007; a code that is not
                        // found sends control to the handler below.
                        tgID = HelperService.getIDByCode("TURNOVERGROUP", "CODE", "TURNOVERGROUP_ID", turnOverGroup.getCode());
                        if (header.getTransactionType().equals("New"))
                        {
                            codeError = "PRD007";
                        }
                        else
                        {
                            turnOverGroup.setID(tgID);
                            // tg is the stored record that is written back on update or returned
                            // on retrieve; turnOverGroup stays the request data.
                            if (isUpdateMode(header, tgID) || isRetrieveMode(header, tgID))
                            {
                                tg.setID(tgID);
                                // get info if the mode is update, for retrieve we need all data
                                if (isUpdateMode(header, tgID))
                                {
                                    this.pdTurnoverGroup.loadInfo(tg);
                                }
                                else
                                {
                                    this.pdTurnoverGroup.load(tg);
                                    if (tg.getTaxGroup() != null)
                                        this.pdTaxGroup.loadInfo(tg.getTaxGroup());
                                }
                                // update only the fields included in the request; for retrieve we use the information loaded from data base
                                if (!isRetrieveMode(header, tgID))
                                {
                                    // Only fields present in the request are copied: the active
                                    // flag only when it was sent, sales journal group and legacy
                                    // code only when not null.
                                    if (turnOverGroup.isDefActive())
                                    {
                                        tg.setActive(turnOverGroup.isActive());
                                    }
                                    if (turnOverGroup.getSalesJournalGroup() != null)
                                    {
                                        tg.setSalesJournalGroup(turnOverGroup.getSalesJournalGroup());
                                    }
                                    if (turnOverGroup.getLegacyCode() != null)
                                    {
                                        tg.setLegacyCode(turnOverGroup.getLegacyCode());
                                    }
                                }
                            }
                        }
                    }
                    catch (Exception ex)
                    {
                        ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
                        // Update and Retrieve need an existing code (PRD008); in add mode the
                        // request defaults to active unless the active flag was sent.
                        if (header.getTransactionType().equals("Update") ||
                                header.getTransactionType().equals("Retrieve"))
                        {
                            codeError = "PRD008";
                        }
                        if (isAddMode(header, tgID))
                        {
                            // new turnover groups are active unless specified otherwise
                            if (turnOverGroup.isDefActive() == false)
                            {
                                turnOverGroup.setActive(true);
                            }
                        }
                    }
                    if (isValidRequest(codeError, "PRDW001") && isAddMode(header, tgID))
                    {
                        // A new group without a description in the session language gets its code
                        // as description.
                        if (turnOverGroup.getDescription(session.getCurrentLanguage()) == null || (turnOverGroup.getDescription(session.getCurrentLanguage()) != null &&
                                turnOverGroup.getDescription(session.getCurrentLanguage()).getDescription().equals("")))
                        {
                            DescriptionObject dob = new DescriptionObject('I', session.getCurrentLanguage(), turnOverGroup.getCode());
                            ArrayList descr = new ArrayList();
                            descr.add(dob);
                            turnOverGroup.setAllDescriptions(descr);
                        }
                    }

                    // Adding requires a sales journal group (PRD009); outside retrieve mode a
                    // supplied one must exist (PRD010) and be active (PRD011).
                    if (isValidRequest(codeError, "PRDW001") && isAddMode(header, tgID) && turnOverGroup.getSalesJournalGroup() == null)
                    {
                        codeError = "PRD009";
                    }
                    else if (!isRetrieveMode(header, tgID) && isValidRequest(codeError, "PRDW001"))
                    {
                        // check sales journal group
                        if (turnOverGroup.getSalesJournalGroup() != null)
                        {
                            try
                            {
                                long salesJournalGroupID = HelperService.getIDByCode("SALESJOURNALGROUP", "CODE", "SALESJOURNALGROUP_ID", turnOverGroup.getSalesJournalGroup().getCode());
                                SalesJournalGroup sjg = new SalesJournalGroup(salesJournalGroupID);
                                this.pdSalesJournalGroup.loadInfo(sjg);
                                if (!sjg.isActive())
                                {
                                    codeError = "PRD011";
                                }
                                turnOverGroup.getSalesJournalGroup().setID(salesJournalGroupID);
                                if (isUpdateMode(header, tgID))
                                {
                                    // On update the stored group takes over the ID and code of the
                                    // resolved sales journal group.
                                    tg.getSalesJournalGroup().setID(salesJournalGroupID);
                                    tg.getSalesJournalGroup().setCode(turnOverGroup.getSalesJournalGroup().getCode());
                                }
                            }
                            catch (Exception ex)
                            {
                                ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
                                codeError = "PRD010";
                            }
                        }
                    }

                    // With tax definition EU, adding requires a tax group (PRD012).
                    if (isValidRequest(codeError, "PRDW001") && isAddMode(header, tgID) && taxDefinition.equals("EU") && turnOverGroup.getTaxGroup() == null)
                    {
                        codeError = "PRD012";
                    }

                    if (isValidRequest(codeError, "PRDW001") && !isRetrieveMode(header, tgID) && turnOverGroup.getTaxGroup() != null)
                    {
                        try
                        {
                            // A supplied tax group must exist (PRD013) and be active (PRD014).
                            long taxGroupID = HelperService.getIDByCode("TAXGROUP", "CODE", "TAXGROUP_ID", turnOverGroup.getTaxGroup().getCode());
                            TaxGroup taxGroup = new TaxGroup(taxGroupID);
                            this.pdTaxGroup.loadInfo(taxGroup);
                            if (!taxGroup.isActive())
                            {
                                codeError = "PRD014";
                            }
                            if (isUpdateMode(header, tgID) && !taxGroup.getCode().equals(tg.getTaxGroup().getCode()))
                            {
                                codeError = "PRDW001"; // the tax group bound to a turnover group may not be changed
                            }
                            else
                            {
                                // Reached when the tax group is unchanged or when adding; on
                                // update the stored group takes the resolved tax group.
                                turnOverGroup.getTaxGroup().setID(taxGroupID);
                                if (isUpdateMode(header, tgID))
                                {
                                    tg.setTaxGroup(turnOverGroup.getTaxGroup());
                                }
                            }
                        }
                        catch (Exception ex)
                        {
                            codeError = "PRD013";
                            ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
                        }
                    }

                    if (isValidRequest(codeError, "PRDW001"))
                    {

                        if (isRetrieveMode(header, tgID))
                        {
                            tgResult.add(tg);
                        }
                        if (isAddMode(header, tgID))
                        {
                            try
                            {
                                // create and register new turnover group
                                this.pdTurnoverGroup.create(turnOverGroup);
                                // reset the code before adding to the result
                                turnOverGroup.setCode(""); //$NON-NLS-1$
                                tgResult.add(turnOverGroup);
                            }
                            catch (Exception ex)
                            {
                                codeError = "PRD0115";
                                ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
                            }
                        }
                        if (isUpdateMode(header, tgID))
                        {
                            try
                            {
                                // also update description
                                if (turnOverGroup.getDescription(session.getCurrentLanguage()) != null)
                                {
                                    new DescriptionObject('U', session.getCurrentLanguage(), turnOverGroup.getDescription(session.getCurrentLanguage()).getDescription());
                                    // On update the description in the session language is set
                                    // from the request text before storing.
                                    tg.setAllDescriptions(session.getCurrentLanguage(), turnOverGroup.getDescription(session.getCurrentLanguage()).getDescription());
                                }
                                this.pdTurnoverGroup.store(tg);
                                // reset the code before adding to the result
                                tg.setCode(""); //$NON-NLS-1$
                                tgResult.add(tg);
                            }
                            catch (Exception ex)
                            {
                                // PRD0115 covers failures of both create and store.
                                codeError = "PRD0115";
                                ExceptionHandlerServer.handleWithLogOnly(ex, "");
                            }
                        }
                    }
                }
                if (!isValidRequest(codeError, "PRDW001"))
                {
                    returnCode = "ERROR";
                }
                this.msgResponse.setMessageID(header.getMessageID());
                this.msgResponse.setResponseCode(returnCode);
                this.msgResponse.setCode(codeError);
                if (returnCode.equals("ERROR"))
                {
                    // The message names the last turnover group code handled.
                    this.msgResponse.setMessage(ErrorMessages.getInstance().getMessage(codeError) + (returnCode.equals("ERROR") ? " Error from turnovergroup code " + lastCode : "")); //$NON-NLS-1$ //$NON-NLS-2$
                }
            }
            catch (ABSWebServiceException webEx)
            {
                // Any ABSWebServiceException is reported as ABS008, with its additional text
                // appended.
                codeError = "ABS008";
                codeAdditional = webEx.getAditionalErrorMessage();
                returnCode = "ERROR";
                this.msgResponse.setMessageID(header.getMessageID());
                this.msgResponse.setResponseCode("ERROR");
                this.msgResponse.setCode(codeError);

                this.msgResponse.setMessage(ErrorMessages.getInstance().getMessage(codeError) + codeAdditional);
            }
            // Commit and XML of the result list happen only when the final code is accepted;
            // otherwise the call rolls back and answers with empty XML.
            if (isValidRequest(codeError, "PRDW001"))
            {
                Transaction.commit();
                response = ProcessTurnoverGroup.convertTurnOverGroupToXML(session, tgResult);
            }
            else
            {
                Transaction.rollback();
                response = ProcessTurnoverGroup.convertNULLToXML();
            }
            // The log is written after the commit or rollback, with transaction type Update; a
            // failure here is only logged.
            try
            {
                // dealing with the db web service log record
                isProcessedWebServiceLog(header.getMessageID(), "Update", header.getFunction(), header.getApplication(), header.getCustomer(), header.getWebuser(), returnCode, codeError,
                        ErrorMessages.getInstance().getMessage(codeError), response, null, codeAdditional);
                return response;
            }
            catch (Exception ex1)
            {
                ExceptionHandlerServer.handleWithLogOnly(ex1, "Error when store/create web service log record!");
                return response;
            }
        }
        catch (IOException | JAXBException ex)
        {
            Transaction.rollback();
            ExceptionHandlerServer.handleWithLogOnly(ex, "Error on delivery variation function!error : " + ex.getMessage());
            return response;
        }
    }

    
    /**
     * Checks one turnover group slot of a product group and returns the resulting code. An
     * existing code, or turnover groups being off, is returned unchanged; adding with an empty
     * slot gives PRD021. A supplied group is resolved by code and loaded with its tax group into
     * the passed object; inactive gives PRD022, a lookup failure PRD008. With useTaxGroup its tax
     * code must equal the product group's, so codes A and B give PRD020.
     */
    private String processTurnOverGroup(boolean useTurnoverGroup,boolean useTaxGroup,
            TurnoverGroup turnOverGroup,ProductGroup productGroup,
            ABSServiceHeader header,long pgID,String codeError) {
            if (!codeError.equals("")) return codeError;
            if (!useTurnoverGroup) return codeError;
            if (isAddMode(header, pgID) && turnOverGroup == null) {
                 return "PRD021";
            }
            if (turnOverGroup != null) {
               
                String code = turnOverGroup.getCode();
                try {
                       long tgID = HelperService.getIDByCode(
                                                  "TURNOVERGROUP","CODE", "TURNOVERGROUP_ID", code);
                       turnOverGroup.setID(tgID);
                       pdTurnoverGroup.loadInfo(turnOverGroup);
                       pdTaxGroup.loadInfo(turnOverGroup.getTaxGroup());
                       if (!turnOverGroup.isActive()) {
                                codeError = "PRD022";
                                return codeError;
                       }  
                       if (useTaxGroup) {
                                if (!turnOverGroup.getTaxGroup().getCode().equals(productGroup.getTaxGroup().getCode()))
                                    codeError = "PRD020";
                                else
                                    return codeError;
                       }
                       else
                           return codeError;
                                             
                }
                catch (Exception ex) {
                     ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
                     codeError = "PRD008";
                }
            }
            return codeError;
    } 
    @AbsTransactional(doCommit=true)
    public String processProductGroup(Session session,ArrayList productGroupList, ABSServiceHeader header) throws ServerArchipelException {
       
        String returnCode = "";
        String codeError = "";
        String response = "";
        ArrayList pgResult = null;
        // Code of the last product group found, used in the error message.
        String lastCode = "";
        String codeAdditional="";
        try {
            returnCode = "OK";
            try {
                initializeWebServiceForUsage(hasWS_ABSSOLUTESTRUCTURES, "WS_ABSSOLUTESTRUCTURES");
                // With US tax definition the request is refused by throwing
                // ServerArchipelException when more than one taxable country is defined.
                boolean isTaxDefinitionUS = AppServer.getInstance().isTaxDefinitionUS(session);
                if (isTaxDefinitionUS && PDCountry.getNumberOfTaxableCountries() > 1) {
                    throw new ServerArchipelException("WebService process can not be started because tax is defined for multiple countries !");
                }
                
                String taxDefinition = "";
                boolean useTurnoverGroup = false;
                boolean taxDefinitionEU = false;
                try {
                    Plant plant = pdPlant.getFirstPlantForTax();
                    // Without a plant for tax, the session business unit's plant supplies the
                    // settings.
                    if (plant==null) plant = session.getCurrentBusinessUnit().getPlant(); 
                    taxDefinition = AppServer.getInstance().getStringSettingValue(plant, "TAXDEFINITION");
                    taxDefinitionEU = taxDefinition.equals("EU");
                    // Both flags stay false when a setting cannot be read, which turns off
                    // turnover group handling and the EU tax check.
                    useTurnoverGroup = AppServer.getInstance().getBooleanSettingValue(plant, "USETURNOVERGROUP");
                }
                catch (Exception ex) {
                    ExceptionHandlerServer.handleWithLogOnly(ex, "Error system setting ");
                }
                if (header.getTransactionType().equals("Remove")) {
                    // Remove is not supported: ABS006 is answered with no log record and no commit
                    // or rollback.
                    codeError = "ABS006";
                    msgResponse.setMessageID(header.getMessageID());
                    msgResponse.setResponseCode("ERROR");
                    msgResponse.setCode(codeError);
                    msgResponse.setMessage(ErrorMessages.getInstance().getMessage(codeError));
                    return ProcessProductGroup.convertNULLToXML();
                }


                // a message already processed successfully within the last day returns its stored response
                WebServiceLog wsLog = null;
                wsLog = pdWebServiceLog.getWebSrvLog(header.getMessageID(), header.getApplication());
                Date today = new Date(System.currentTimeMillis());
                if (wsLog != null && 
                        wsLog.getReturnCode().equals("OK") && 
                        wsLog.getFunction().equalsIgnoreCase(header.getFunction()) &&
                        ABSUtil.getDaysBetween(today, new Date(wsLog.getRequestTimestamp().getTime())) <= 1) {
                    returnCode = "OK";
                    msgResponse.setMessageID(header.getMessageID());
                    msgResponse.setResponseCode(wsLog.getReturnCode() + " - Record already processed");
                    msgResponse.setCode(wsLog.getCode());
                    msgResponse.setMessage("Record already processed by " + wsLog.getFunction() + " request, at date: " +
                           dateTimeFormat.format(wsLog.getRequestTimestamp()));
                    response = wsLog.getData() != null ? wsLog.getData().toString() : "";
                    return response;
                }
            
                Iterator itPG = productGroupList.iterator();
                pgResult = new ArrayList();
                // The loop stops at the first code isValidRequest rejects with PRDW002 as second
                // argument; entries before it are already written until the rollback below.
                while (itPG.hasNext() && isValidRequest(codeError, "PRDW002")) {
                    ProductGroup productGroup = (ProductGroup) itPG.next();
                    ProductGroup pg = new ProductGroup();
                    long pgID = -1;
                   
                    try {
                        pgID = HelperService.getIDByCode("PRODUCTGROUP", "CODE", "PRODUCTGROUP_ID", productGroup.getCode());
                        lastCode = productGroup.getCode();
                        // An existing code with transaction type New gives PRD016.
                        if (header.getTransactionType().equals("New")) {
                                codeError = "PRD016";
                        } else {
                                productGroup.setID(pgID);
                                // In update mode pg holds the stored group; request values are
                                // copied onto it and pg is what gets stored.
                                if (isUpdateMode(header, pgID)) {
                                    pg.setID(pgID);     
                                    pdProductGroup.load(pg);
                                }
                                // Retrieve loads the stored data into the request object, adds it
                                // to the result and skips all checks for this entry.
                                if (isRetrieveMode(header, pgID)) {
                                    pdProductGroup.load(productGroup);
                                    pgResult.add(productGroup);
                                    continue;  
                                }      
                        }   
                    }
                    catch (Exception ex){
                        ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
                        // Update and Retrieve need an existing code (PRD015); in add mode the
                        // group defaults to active unless the active flag was sent.
                        if (pgID<0 && (header.getTransactionType().equals("Update") || header.getTransactionType().equals("Retrieve")) )
                            codeError = "PRD015";
                        if (!productGroup.isDefActive() && isAddMode(header, pgID))
                            productGroup.setActive(true);
                    }  
                    if (isValidRequest(codeError, "PRDW002")) {
                        if (isAddMode(header, pgID)) {
                            // A new group without a description in the session language gets its
                            // code as description, and it must name an activity (PRD017).
                            if (productGroup.getDescription(session.getCurrentLanguage()) == null || 
                                    (productGroup.getDescription(session.getCurrentLanguage()) != null && 
                                     productGroup.getDescription(session.getCurrentLanguage()).getDescription().equals("")))
                            {
                                DescriptionObject dob = new DescriptionObject('I', session.getCurrentLanguage(), productGroup.getCode());
                                ArrayList descr = new ArrayList();
                                descr.add(dob);
                                productGroup.setAllDescriptions(descr);
                            }
                        }
                        if (isAddMode(header, pgID) && productGroup.getActivity()==null)
                        {
                            codeError = "PRD017";
                        }
                    }    
                    if (isRetrieveMode(header, pgID)==false && productGroup.getActivity()!=null && isValidRequest(codeError, "PRDW002")) {
                                try {
                                        // The activity must exist (PRD018) and be active (PRD019).
                                        final long activityID = HelperService.getIDByCode("ACTIVITY", "CODE","ACTIVITY_ID", productGroup.getActivity().getCode());
                                        Activity activ = new Activity(activityID);
                                        pdActivity.loadInfo(activ);
                                        if (!activ.isActive()) codeError = "PRD019";
                                        // Changing the activity of an existing group calls
                                        // addNotDefinedCustActiv with group, new and old activity
                                        // IDs; a true result sets PRDW002, and the stored group
                                        // takes the new activity either way.
                                        if (isUpdateMode(header, pgID) &&
                                               !pg.getActivity().getCode().equals(productGroup.getActivity().getCode())) {
                                               try {
                                                          if (pdCustomerActivity.addNotDefinedCustActiv(productGroup.getID(), 
                                                                                                  activityID, pg.getActivity().getID()))
                                                              codeError = "PRDW002";
                                                          pg.setActivity(new Activity(activityID));

                                               }
                                                catch (Exception ex){
                                                       ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
                                               }
                                        }
                                        productGroup.getActivity().setID(activityID);
                                }
                                catch (Exception ex){
                                        ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
                                        codeError = "PRD018";
                                }
                    }
                    if (isValidRequest(codeError, "PRDW002")) {
                                   if (isAddMode(header, pgID)) {
                                        // Adding requires a tax group as the first list entry
                                        // (PRD012).
                                        if (productGroup.getTaxGroups()==null ||
                                                (productGroup.getTaxGroups()!=null && productGroup.getTaxGroups().get(0)==null))
                                                codeError = "PRD012";
                                   }      
                    }
                    boolean useTaxGroup = false;
                    if (isValidRequest(codeError, "PRDW002") &&  
                          productGroup.getTaxGroups()!=null && productGroup.getTaxGroups().get(0)!=null) 
                               try {
                                   // Only the first tax group of the request is used.
                                   TaxGroup taxGroup = (TaxGroup) productGroup.getTaxGroups().get(0);
                                   long taxGroupID = HelperService.getIDByCode("TAXGROUP", "CODE", "TAXGROUP_ID",  taxGroup.getCode());
                                   TaxGroup prevTaxGroup = null;
                                   if (pg.getTaxGroups()!=null && pg.getTaxGroups().size()>0)
                                        prevTaxGroup = (TaxGroup) pg.getTaxGroups().get(0);
                                   taxGroup.setID(taxGroupID);
                                   pdTaxGroup.loadInfo(taxGroup);
                                   // An inactive tax group gives PRD014. Otherwise useTaxGroup
                                   // becomes true only in update mode when the tax group changes
                                   // or none was stored, turnover groups are on and the tax
                                   // definition is EU; then every turnover group must carry the
                                   // new tax group's code.
                                   if (!taxGroup.isActive()) codeError = "PRD014";
                                   else
                                   
                                        useTaxGroup = isUpdateMode(header, pgID) && 
                                                (prevTaxGroup==null || !taxGroup.getCode().equals(prevTaxGroup.getCode())) &&
                                                useTurnoverGroup && taxDefinitionEU;
                                   // The tax group is tied to the system's taxable country.
                                   taxGroup.setCountry(pdCountry.getTaxableCountry());
                                   if (isUpdateMode(header, pgID)) pg.setTaxGroup(taxGroup);
                               }
                               catch (Exception ex) {
                                   codeError = "PRD013";
                                   ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
                               }
                     // The five base slots are checked in turn; each call returns an existing
                     // error unchanged, so the first failure is kept.
                     codeError = processTurnOverGroup(useTurnoverGroup,useTaxGroup,productGroup.getRentTurnoverGroup(),productGroup,header,pgID,codeError);
                     codeError = processTurnOverGroup(useTurnoverGroup,useTaxGroup,productGroup.getWashTurnoverGroup(),productGroup,header,pgID,codeError);
                     codeError = processTurnOverGroup(useTurnoverGroup,useTaxGroup,productGroup.getReplacementTurnoverGroup(),productGroup,header,pgID,codeError);
                     codeError = processTurnOverGroup(useTurnoverGroup,useTaxGroup,productGroup.getSalesTurnoverGroup(),productGroup,header,pgID,codeError);
                     codeError = processTurnOverGroup(useTurnoverGroup,useTaxGroup,productGroup.getLossTurnoverGroup(),productGroup,header,pgID,codeError);
                     // In add mode a missing advance or corrections group copies the rent group
                     // and a missing wash COG group copies the wash group; in every other case the
                     // slot is checked like the base slots.
                     if (isValidRequest(codeError, "PRDW002") && isAddMode(header, pgID) && productGroup.getAdvanceTurnoverGroup()==null) {
                               productGroup.setAdvanceTurnoverGroup(productGroup.getRentTurnoverGroup());
                     }
                     else
                               codeError = processTurnOverGroup(useTurnoverGroup,useTaxGroup,productGroup.getAdvanceTurnoverGroup(),productGroup,header,pgID,codeError);
                     if (isValidRequest(codeError, "PRDW002") && isAddMode(header, pgID) && productGroup.getCorrectionsTurnoverGroup()==null) {
                               productGroup.setCorrectionsTurnoverGroup(productGroup.getRentTurnoverGroup());
                     }
                     else
                               codeError = processTurnOverGroup(useTurnoverGroup,useTaxGroup,productGroup.getCorrectionsTurnoverGroup(),productGroup,header,pgID,codeError);
                     if (isValidRequest(codeError, "PRDW002") && isAddMode(header, pgID) && productGroup.getWashCOGTurnoverGroup()==null) {
                               productGroup.setWashCOGTurnoverGroup(productGroup.getWashTurnoverGroup());
                     }
                     else
                               codeError = processTurnOverGroup(useTurnoverGroup,useTaxGroup,productGroup.getWashCOGTurnoverGroup(),productGroup,header,pgID,codeError);
                     // On update, supplied turnover groups are copied only while turnover groups
                     // are on; the other fields are copied when their defined flag is set or a
                     // description was sent.
                     if (isValidRequest(codeError, "PRDW002") && isUpdateMode(header, pgID)) {
                            if (useTurnoverGroup && productGroup.getWashTurnoverGroup()!=null) pg.setWashTurnoverGroup(productGroup.getWashTurnoverGroup());
                            if (useTurnoverGroup && productGroup.getRentTurnoverGroup()!=null) pg.setRentTurnoverGroup(productGroup.getRentTurnoverGroup());
                            if (useTurnoverGroup && productGroup.getReplacementTurnoverGroup()!=null) pg.setReplacementTurnoverGroup(productGroup.getReplacementTurnoverGroup());
                            if (useTurnoverGroup && productGroup.getSalesTurnoverGroup()!=null) pg.setSalesTurnoverGroup(productGroup.getSalesTurnoverGroup());
                            if (useTurnoverGroup && productGroup.getLossTurnoverGroup()!=null) pg.setLossTurnoverGroup(productGroup.getLossTurnoverGroup());
                            if (useTurnoverGroup && productGroup.getAdvanceTurnoverGroup()!=null) pg.setAdvanceTurnoverGroup(productGroup.getAdvanceTurnoverGroup());
                            if (useTurnoverGroup && productGroup.getWashCOGTurnoverGroup()!=null) pg.setWashCOGTurnoverGroup(productGroup.getWashCOGTurnoverGroup());
                            if (useTurnoverGroup && productGroup.getCorrectionsTurnoverGroup()!=null) pg.setCorrectionsTurnoverGroup(productGroup.getCorrectionsTurnoverGroup());         
                            if (productGroup.isDefExcludeCorrOverDeliveries()) pg.setCorrectionOverDeliveries(productGroup.isCorrectionOverDeliveries());
                            if (productGroup.isDefExcludeCorrShortages()) pg.setCorrectionShortages(productGroup.isCorrectionShortages());
                            if (productGroup.isDefLegacyCode()) pg.setLegacyProductGroupCode(productGroup.getLegacyProductGroupCode());
                            if (productGroup.getDescription(session.getCurrentLanguage())!=null) {
                                    DescriptionObject dob = new DescriptionObject('U',session.getCurrentLanguage(),productGroup.getDescription(session.getCurrentLanguage()).getDescription());
                                    pg.addDescription(dob);
                            }

                     }
                     // Without turnover groups, a new product group is created with all eight
                     // turnover group slots empty.
                     if (isValidRequest(codeError, "PRDW002") && isAddMode(header, pgID) && !useTurnoverGroup ) {
                            productGroup.setWashTurnoverGroup(null);
                            productGroup.setRentTurnoverGroup(null);
                            productGroup.setReplacementTurnoverGroup(null);
                            productGroup.setSalesTurnoverGroup(null);
                            productGroup.setLossTurnoverGroup(null);
                            productGroup.setAdvanceTurnoverGroup(null);
                            productGroup.setWashCOGTurnoverGroup(null);
                            productGroup.setCorrectionsTurnoverGroup(null);
                     }
   	             if (isValidRequest(codeError, "PRDW002")) {
        		        // A missing plant department is taken from the session's workstation when
        		        // there is one.
        		        if (productGroup.getPlantDepartment()==null && session.getWorkstation()!=null) 
        			   productGroup.setPlantDepartment(session.getWorkstation().getPlantDepartment());
                                if (isAddMode(header, pgID)) {
                                    try {
                                            productGroup.setInsertAllPD(true);
                                            pdProductGroup.create(productGroup);
                                            // The code is cleared before the group is added to the
                                            // result, as with the other entities in this class.
                                            productGroup.setCode("");
                                            pgResult.add(productGroup);
                                    }
                                    catch (Exception ex) {
                                        codeError =  "PRD0116";
                                        ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
                                    }
                                }
                                if (isUpdateMode(header, pgID)) {
                                       try {
                                             pdProductGroup.store(pg);
                                             pg.setCode("");
                                             pgResult.add(pg); 
                                       }
                                       catch (Exception ex) {
                                        codeError =  "PRD0116";
                                        ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
                                       }
                                }
                   } 
                }
            }
            catch ( ABSWebServiceException webEx)
            {
                        // The message text is set below from the same code and additional text.
                        codeError = webEx.getMessage();
                        codeAdditional = webEx.getAditionalErrorMessage();
                        returnCode = "ERROR";
                        msgResponse.setMessageID(header.getMessageID());
                        msgResponse.setResponseCode("ERROR");
                        msgResponse.setCode(codeError);         
            }
            
            if (!isValidRequest(codeError, "PRDW002"))
                returnCode = "ERROR";
            msgResponse.setMessageID(header.getMessageID());
            msgResponse.setResponseCode(returnCode);
            msgResponse.setCode(codeError);
            if (returnCode.equals("ERROR")){
                    // lastCode is appended only when the code itself is rejected.
                    msgResponse.setMessage(ErrorMessages.getInstance().getMessage(codeError)+codeAdditional
                            + (isValidRequest(codeError, "PRDW002") ?  " " :  " Error when process product group " + lastCode));
            }
            // Commit is decided with PRDW002 as the second argument, like every other check.
            if (isValidRequest(codeError, "PRDW002"))
                Transaction.commit();
            else
                Transaction.rollback();
            try {
                 // An error or an empty result list gives the empty answer.
                 if (!isValidRequest(codeError, "PRDW002") || pgResult==null || pgResult.size()<=0)
                        response = ProcessProductGroup.convertNULLToXML();
                 else
                        response = ProcessProductGroup.convertProductGroupToXML(session,pgResult);
                 isProcessedWebServiceLog(header.getMessageID(), "Update", header.getFunction(), header.getApplication(),
                        header.getCustomer(), header.getWebuser(),
                        returnCode, codeError, ErrorMessages.getInstance().getMessage(codeError),
                        response, null,codeAdditional);
            }
            catch (Exception ex1){
                // A failed log write rolls back, after the commit above may already have run.
                Transaction.rollback();
                ExceptionHandlerServer.handleWithLogOnly(ex1, "Error when store/create web service log record!");                
            }
        } 
        catch (IOException | JAXBException ex) {
            Transaction.rollback();
            ExceptionHandlerServer.handleWithLogOnly(ex, "Error on process product group function!" + "error : " + ex.getMessage());
            
        }       
        return response;
    }

	/**
	 * Returns the size definitions left by the last getErrorCodeSizeDef call, or null after a
	 * failure there.
	 */
	protected ArrayList getListSD() {
		return this.sdResult;
	}

	/**
	 * Validates and writes each size definition in list order, adding accepted and retrieved ones
	 * to sdResult, and returns an empty string or the first error code. Entries before a failing
	 * one are already written; processProduct then rolls back through setMessageResponse.
	 */
	public String getErrorCodeSizeDef(ArrayList sizeDefList, ABSServiceHeader header) {
		String code;

		// A null list returns an empty code without resetting sdResult.
		if (sizeDefList == null)
			return "";
		try {
			Iterator itList = sizeDefList.iterator();
			this.sdResult = new ArrayList();

			while (itList.hasNext()) {
				SizeDefinition sd = (SizeDefinition) itList.next();
				code = sd.getCode();
				long sdID = -1;

				SizeDefinition sizeDef = new SizeDefinition();
				try {
					// A found code is returned as is in retrieve mode and refused in add mode
					// (PRD023); a missing code fails update and retrieve mode (PRD024).
					sdID = HelperService.getIDByCode("SIZEDEFINITION", "CODE", "SIZEDEFINITION_ID",
							code);
					sd.setID(sdID);
					sizeDef.setID(sdID);
					this.pdSizeDefinition.load(sizeDef);
					if (isRetrieveMode(header, sdID)) {
						this.sdResult.add(sd);
						continue;
					}
					if (isAddMode(header, sdID)) {
						return "PRD023";
					}

				} catch (Exception ex) {
					ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
					if (isUpdateMode(header, sdID) || isRetrieveMode(header, sdID)) {
						return "PRD024";
					}
				}

				// In add mode the size gets one description in the session language, taken from
				// the request or else from the code.
				DescriptionObject sdDescObj = sd.getDescription(this.session.getCurrentLanguage());
				String sdDesc = (sdDescObj != null) ? sdDescObj.getDescription() : null;
				if (isAddMode(header, sdID)) {
					DescriptionObject dob = new DescriptionObject('I',
							this.session.getCurrentLanguage(),
							(sdDesc != null) ? sdDesc : sd.getCode());

					ArrayList descr = new ArrayList();

					descr.add(dob);

					sd.setAllDescriptions(descr);
				} else if (isUpdateMode(header, sdID)) {
					// In update mode an existing description is marked for update; otherwise a new
					// one is inserted, with the code as text when none was sent.
					DescriptionObject descObj = sd
							.getDescription(this.session.getCurrentLanguage());

					if (descObj != null) {
						descObj.setDbFlag('U');
					} else {
						DescriptionObject dob = new DescriptionObject('I',
								this.session.getCurrentLanguage(),
								(sdDesc != null) ? sdDesc : sd.getCode());

						if (sd.getAllDescriptions() == null) {
							ArrayList descr = new ArrayList();

							descr.add(dob);

							sd.setAllDescriptions(descr);
						} else {
							sd.getAllDescriptions().add(dob);
						}
					}

				}

				SizeType st = sd.getSizeType();
				long stID = -1;
				// A size type is optional; when given, it is resolved by code, and when the lookup
				// fails outside update mode a new one is prepared with that code and usage type 1.
				if ((st != null) && (st.getCode() != null) && !(st.getCode().equals(""))) {
					SizeType sizeType = new SizeType();
					try {
						stID = HelperService.getIDByCode("SIZETYPE", "CODE", "SIZETYPE_ID",
								st.getCode());
						sizeType.setID(stID);
						this.pdSizeType.load(sizeType);
						st.setID(sizeType.getID());
					} catch (Exception ex) {
						ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
						// In update mode an unknown size type gives PRD025.
						if (isUpdateMode(header, stID)) {
							return "PRD025";
						}
						sizeType.setCode(st.getCode());
						sizeType.setUsageType(1);
					}

					// A size type description in the session language replaces the size type's
					// description list.
					if (st.getDescription(this.session.getCurrentLanguage()) != null) {
						DescriptionObject dob = new DescriptionObject('U',
								this.session.getCurrentLanguage(),
								st.getDescription(this.session.getCurrentLanguage())
										.getDescription());

						ArrayList descr = new ArrayList();

						descr.add(dob);

						sizeType.setAllDescriptions(descr);
					}

					try {
						// stID stays -1 when the lookup failed, which selects create over store.
						if (stID == -1) {
							this.pdSizeType.create(sizeType);
						} else {
							this.pdSizeType.store(sizeType);
						}
					} catch (Exception ex) {
						ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
						return "PRD0271";
					}
					st.setID(sizeType.getID());

				}

				// Turning unfinished length off on an existing size is refused with PRD026 when
				// getUnfinishedSizeID returns 0 or more; stored true and requested false is the
				// case that reaches this check.
				if ((isUpdateMode(header, sdID)) && (!sd.isUnfinishedLength()
						&& sd.isUnfinishedLength() != sizeDef.isUnfinishedLength())) {
					if (this.pdSizeDefinition.getUnfinishedSizeID(sdID) >= 0) {
						return "PRD026";
					}

				}

				// A referenced unfinished size must exist (PRD024), and this size must itself be
				// marked as unfinished length (PRD027).
				if ((sd.getUnfinishedSizeDefinition() != null)) {
					try {
						sd.getUnfinishedSizeDefinition().setID(HelperService.getIDByCode("SIZEDEFINITION", "CODE",
								"SIZEDEFINITION_ID", sd.getUnfinishedSizeDefinition().getCode()));
						if (!(sd.isUnfinishedLength())) {

							return "PRD027";
						}
					} catch (Exception ex) {
						ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
						this.sdResult = null;
						return "PRD024";
					}
				}

				try {
					if (isAddMode(header, sdID)) {

						this.pdSizeDefinition.create(sd);

					}
					if (isUpdateMode(header, sdID)) {

						this.pdSizeDefinition.store(sd);
					}
					// The code is cleared before the size is added to the result.
					sd.setCode("");
					this.sdResult.add(sd);
				} catch (Exception ex) {
					ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
					this.sdResult = null;
					return "PRD0271";
				}
			}
			return "";

		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
			this.sdResult = null;
			return "PRD0271";
		}
	}

	/**
	 * Collects purchase order headers into poResult and returns an empty string or the first error
	 * code. Without confirmation and with an empty list it selects all headers approved on or
	 * after dateApproval; otherwise it checks each listed header's business unit, user group
	 * access and existence, then keeps it by approval date or, for confirmation, by status.
	 */
	public String getErrorCodePurchaseOrder(ArrayList poList, Session session, Date dateApproval,
			boolean confirmation) {
		try {
			// With no list, no date and no confirmation, an empty code is returned and poResult
			// keeps its old content.
			if ((poList == null) && (dateApproval == null) && !(confirmation)) {
				return "";
			}
			this.poResult = new ArrayList();

			if ((!(confirmation)) && ((poList == null) || (poList.size() <= 0))
					&& (dateApproval != null)) {
				SelectionCriteria sc = new SelectionCriteria();
				// Headers approved on or after dateApproval are selected and each gets its details
				// loaded; a load failure gives PUR001.
				sc.addCondition("approvalDate", SelectionCriteria.GREATER_OR_EQUAL, dateApproval, SelectionCriteria.AND);

				ArrayList pdResult = this.pdPurchaseOrderHeader.getCollection(sc);
				Iterator itList = pdResult.iterator();

				while (itList.hasNext()) {
					PurchaseOrderHeader poh = (PurchaseOrderHeader) itList.next();
					try {
						this.pdPurchaseOrderHeader.loadDetails(poh);
						this.poResult.add(poh);
					} catch (Exception ex) {
						ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
						return "PUR001";
					}
				}

				pdResult = null;

				return "";
			}
			Iterator itList = poList.iterator();

			while (itList.hasNext()) {
				PurchaseOrderHeader poh = (PurchaseOrderHeader) itList.next();

				// A header without business unit code gives BUN001, as does an unknown code.
				if ((poh.getBusinessUnit() == null) || (poh.getBusinessUnit().getCode().equals(""))) {
					return "BUN001";
				}
				String code = poh.getBusinessUnit().getCode();
				long buID = -1;
				try {
					buID = HelperService.getIDByCode("BUSINESSUNIT", "CODE", "BUSINESSUNIT_ID", code);
				} catch (Exception ex) {
					ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
					return "BUN001";
				}

				try {
					// An exception or a missing record both count as failure here.
					if (!this.pdBusinessUnitPerUserGroup.isExistingRecord(buID,
							session.getSysUserProfile().getUserGroup().getID())) {
						return "BUN003";
					}
				} catch (Exception ex) {
					ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
					return "BUN003";
				}
				long id = -1;
				try {
					// The order is found by its number within the business unit; a negative ID
					// means not found and gives PUR001.
					id = this.pdPurchaseOrderHeader
							.findUniqueByNumberAndBusinessUnit(poh.getPurchaseOrderNumber(), buID);
				} catch (Exception ex) {
					ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
					return "PUR001";
				}
				if (id >= 0) {
					try {
						PurchaseOrderHeader poheader = new PurchaseOrderHeader(id);
						this.pdPurchaseOrderHeader.load(poheader);
						// Without confirmation, headers approved before dateApproval are skipped
						// without an error; kept ones get stock room, supplier and business unit
						// loaded.
						if ((!(confirmation)) && (ABSUtil.compareSQLDates(
								poheader.getApprovalDate(), dateApproval) >= 0)) {
							this.pdStockRoom.load(poheader.getStockRoom());
							this.pdSupplier.load(poheader.getSupplier());
							this.pdBusinessUnit.load(poheader.getBusinessUnit());
							this.poResult.add(poheader);
						}

						// For confirmation only status 10 or 20 is accepted; any other status
						// stops with PUR002.
						if (confirmation) {
							if ((poheader.getStatus().getCode().equals("10"))
									|| (poheader.getStatus().getCode().equals("20"))) {
								this.poResult.add(poheader);
							} else {
								return "PUR002";
							}

						}

					} catch (Exception ex) {
						ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
						return "PUR001";
					}
				} else {
					return "PUR001";
				}
			}
			return "";

		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
			this.sdResult = null;
			return "PRD0271";
		}
	}

	/**
	 * True only for a string that is neither null nor empty.
	 */
	protected boolean isNotNull(String obj) {
		return ((obj == null) || (obj.equals(""))) ? false : true;
	}

	/**
	 * Resolves the modification group at position i of the product, when present, and gives it
	 * sequence number i+1, so index 0 becomes sequence 1. An unknown code gives PRD064; a missing
	 * position gives an empty code.
	 */
	private String getModificationGroups(Product prod, int i, boolean addMode) {
		if ((prod.getAllModificationGroups() != null) && (i < prod.getAllModificationGroups().size())
				&& (prod.getAllModificationGroups().get(i) != null)) {
			ProductModificationGroup mg = (ProductModificationGroup) prod.getAllModificationGroups()
					.get(i);
			try {
				long id = HelperService.getIDByCode("MODIFICATIONGROUP", "CODE",
						"MODIFICATIONGROUP_ID", mg.getCode());
				mg.setID(id);
				mg.setSequenceNumber((short) (i + 1));
				prod.getAllModificationGroups().set(i, mg);
			} catch (Exception ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
				return "PRD064";
			}
		}
		return "";
	}
	
	/**
	 * Validates each product, resolves its codes to IDs, applies defaults by type of merchandise
	 * and creates or stores it, collecting results in prodResult. The first error code is
	 * returned; products handled before it are already written until processProduct rolls back.
	 * Types 1 to 5 are linen, garments, disposables, emblems and corporate, as the comments below
	 * name them.
	 */
	public String getErrorCodeProdList (Session session, ArrayList prodList,ABSServiceHeader header ){	
		if (prodList == null)	return "";
		try{
			// read system settings
			boolean hasEdiFakt=false;
			boolean useSettlement=false;
			boolean taxDefinitionEU=false;
			boolean useTurnoverGroup=false;
			boolean useRentSpecification=false;
			boolean keep_Linen_Stock=false;
			boolean keep_Garment_Stock=false;
			boolean keep_Disp_Stock=false;
			boolean hasMatInterface=false;
			prodResult = new ArrayList();
			// Line numbers configured for invoice columns 1 to 5; column n reads index n-1.
			int lineNoForColumn[] = {0, 0, 0, 0, 0};
			try {
				Plant plant=null;
				// All settings keep their false or 0 defaults when there is no business unit or
				// plant, or when reading a setting fails.
				if   (session.getCurrentBusinessUnit() !=null ){
					plant = session.getCurrentBusinessUnit().getPlant();
				}
				if   (plant != null ){	
					hasEdiFakt=AppServer.getInstance	().hasModule(plant.getCode(), "EDIFAKT");
					
					useSettlement=AppServer.getInstance	().getBooleanSettingValue(plant, "SETTLEMENTACTIVE");
					
					String taxDefinition=AppServer.getInstance().getStringSettingValue(plant,"TAXDEFINITION");
					taxDefinitionEU=taxDefinition.equals("EU");

					useRentSpecification=AppServer.getInstance().getBooleanSettingValue(plant, "RENTSPECIFICATION2");	    
					useTurnoverGroup=AppServer.getInstance().getBooleanSettingValue(plant, "USETURNOVERGROUP");
					for (int i=1; i<=5; i++){
						lineNoForColumn[i-1]=AppServer.getInstance().getIntSettingValue(plant, "GARMENTRENTCOLUMNLINE"+i);
					}
					
					// get setting values from system settings
					keep_Linen_Stock=AppServer.getInstance().getBooleanSettingValue(plant, "KEEP_LINEN_STOCK");
					keep_Garment_Stock=AppServer.getInstance().getBooleanSettingValue(plant, "KEEP_GARMENT_STOCK");
					keep_Disp_Stock=AppServer.getInstance().getBooleanSettingValue(plant, "KEEP_DISP_STOCK");
					hasMatInterface	=AppServer.getInstance	().hasModule(plant.getCode(), "MATSORTINTERFACE");
					// Log only
					ExceptionHandlerServer.addToLogOnly(" plant " + plant.getCode() + " has mat interface " + hasMatInterface);
				}
				
			}
			catch(Exception ex){
				ExceptionHandlerServer.handleWithLogOnly(ex, "Error system setting  " + ex.getMessage());
			}

			Iterator itList = prodList.iterator();
			while (itList.hasNext()){
				Product prod = (Product)itList.next();
				// check if code already exists
				String code=prod.getCode();
				long pID=-1;
				Product product = new Product();
				try{
					// A found code is returned with its finishing code and image loaded in
					// retrieve mode and refused in add mode (PRD031); a missing code fails update
					// and retrieve mode (PRD032).
					pID=HelperService.getIDByCode("PRODUCT","CODE","PRODUCT_ID",code);
					prod.setID(pID);
					product.setID(pID);
					pdProduct.load(product);     	
					if (isRetrieveMode(header, pID)){
						if (product.getFinishingCode()!=null){
							try {
								pdFinishingCode.load(product.getFinishingCode());
							}
							catch (Exception ex){
								ExceptionHandlerServer.handleWithLogOnly(ex,ex.getMessage());
								// only reading, continue
							}
						}
						if (product.getImage() != null){
							try {
								pdImage.load(product.getImage());
							}
							catch (Exception ex){
								ExceptionHandlerServer.handleWithLogOnly(ex,ex.getMessage());
								// only reading, continue
							}
						}
						prodResult.add(product);
						continue;
					} 
					if (isAddMode(header, pID)){
						return "PRD031";
					}
				} 
				catch (Exception ex){
					ExceptionHandlerServer.handleWithLogOnly(ex,ex.getMessage());
					if (isUpdateMode(header, pID) || isRetrieveMode(header, pID)) {
						return "PRD032";
					}
				}
				
				if (isAddMode(header, pID) || isUpdateMode(header, pID)) {
					//check foreign descriptionlanguages
					if (prod.getAllDescriptions() != null && prod.getAllDescriptions().size() > 0){

						Iterator<DescriptionObject> descrIterator = prod.getAllDescriptions().iterator();
						while (descrIterator.hasNext()){
							DescriptionObject descObj = descrIterator.next();
							// Languages sent only by code are resolved to IDs; an unknown code
							// gives CUS019.
							if (descObj.getLanguage() != null && descObj.getLanguage().getID() <= 0){
								try {
									long id=HelperService.getIDByCode("LANGUAGES","CODE","LANGUAGE_ID",descObj.getLanguage().getCode());
									descObj.getLanguage().setID(id);
								}
								catch(Exception ex){
									ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
									return "CUS019";
								}
							}
						}	
					}
					if (prod.getAllLongDescriptions() != null && prod.getAllLongDescriptions().size() > 0){

						Iterator<DescriptionObject> descrIterator = prod.getAllLongDescriptions().iterator();
						while (descrIterator.hasNext()){
							DescriptionObject descObj = descrIterator.next();
							if (descObj.getLanguage() != null && descObj.getLanguage().getID() <= 0){
								try {
									long id=HelperService.getIDByCode("LANGUAGES","CODE","LANGUAGE_ID",descObj.getLanguage().getCode());
									descObj.getLanguage().setID(id);
								}
								catch(Exception ex){
									ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
									return "CUS019";
								}
							}
						}	
					}
					//check descriptionlists, they must be equal (both or on of the two)
					if (prod.getAllDescriptions() != null){
						// Aligns the short and long description lists by position and language:
						// where the long list has no entry of the same language at index i, a copy
						// of the short text is inserted there. For short [EN, DE] and long [EN],
						// index 1 inserts DE, giving [EN, DE].
						for (int i = 0; i < prod.getAllDescriptions().size(); i++){
							if (prod.getAllLongDescriptions() == null || i >= prod.getAllLongDescriptions().size() || prod.getAllDescriptions().get(i).getLanguage().getID() != prod.getAllLongDescriptions().get(i).getLanguage().getID()){
								if (prod.getAllLongDescriptions() == null)
									prod.setAllLongDescriptions(new ArrayList());
								DescriptionObject newDescObj = new DescriptionObject('I',prod.getAllDescriptions().get(i).getLanguage(),prod.getAllDescriptions().get(i).getDescription());
								prod.getAllLongDescriptions().add(i,newDescObj);
							}
						}
					}
					// The same alignment runs the other way, copying long texts into the short
					// list.
					if (prod.getAllLongDescriptions() != null){
						for (int i = 0; i < prod.getAllLongDescriptions().size(); i++){
							if (prod.getAllDescriptions() == null || i >= prod.getAllDescriptions().size() || prod.getAllLongDescriptions().get(i).getLanguage().getID() != prod.getAllDescriptions().get(i).getLanguage().getID()){
								if (prod.getAllDescriptions() == null)
									prod.setAllDescriptions(new ArrayList());
								DescriptionObject newDescObj = new DescriptionObject('I',prod.getAllLongDescriptions().get(i).getLanguage(),prod.getAllLongDescriptions().get(i).getDescription());
								prod.getAllDescriptions().add(i,newDescObj);
							}       					
						}
					}
				}
				// check (optional) values if mode is add
				if (isAddMode(header, pID)) {
					// A new product without description in the session language gets its code;
					// without long description it gets the description text.
					if (prod.getDescription(session.getCurrentLanguage())==null ||
							prod.getDescription(session.getCurrentLanguage())!=null && (prod.getDescription(session.getCurrentLanguage()).getDescription()==null ||
									prod.getDescription(session.getCurrentLanguage()).getDescription().equals(""))) {      					
						DescriptionObject dob = new DescriptionObject('I',session.getCurrentLanguage() ,prod.getCode());
						if (prod.getAllDescriptions()!=null && prod.getAllDescriptions().size()!=0)
							prod.getAllDescriptions().add(dob);
						else 
						{
							ArrayList descr = new ArrayList();
							descr.add(dob);
							prod.setAllDescriptions(descr);
						}
					}
					if (prod.getLongDescription(session.getCurrentLanguage())==null ||
							prod.getLongDescription(session.getCurrentLanguage())!=null && (prod.getLongDescription(session.getCurrentLanguage()).getDescription()==null ||
									prod.getLongDescription(session.getCurrentLanguage()).getDescription().equals(""))) {
						DescriptionObject dobLong = new DescriptionObject('I', session.getCurrentLanguage(),
								prod.getDescription(session.getCurrentLanguage()).getDescription());
						if (prod.getAllLongDescriptions()!=null && prod.getAllLongDescriptions().size()!=0)
							prod.getAllLongDescriptions().add(dobLong);
						else {
							ArrayList descrLong = new ArrayList ();
							descrLong.add(dobLong);
							prod.setAllLongDescriptions(descrLong);
						}
					}
					if (prod.getShortDescription()==null || prod.getShortDescription().equals("")) {
						// A missing short description becomes at most the first six characters of
						// the code: ABCDEFGH gives ABCDEF, AB stays AB.
						prod.setShortDescription(prod.getCode().substring(0, Math.min(6, prod.getCode().length())));
					}
					// In add mode these references are mandatory, each with its own code, and the
					// type of merchandise must be 1 to 5.
					if (prod.getRegistrationUnit()==null) return "PRD034";
					if (prod.getProductGroup()==null) return "PRD036";
					
					if (prod.getTypeOfMerchandise()<=0) return "PRD042";
					if (prod.getTypeOfMerchandise()>5) return "PRD041";
					if (prod.getColor()==null) return "PRD043";
					if (prod.getFabric()==null) return "PRD045";
					if (prod.getWashingProcess()==null) return "PRD047";
					if(prod.getSupplier()==null) return "PRD049"; 
					if(prod.getTaxGroups()==null || prod.getTaxGroups().size()==0) return "PRD012";
				}    				
				// check invoice adjustible
				if (!useSettlement)
					prod.setPermitInvoiceAdjust(false);
				
				// check ean number of product, check only any error, not already existing	
				if(hasEdiFakt && 
						prod.getID()>0 && !pdProduct.isEANNumberUnique(prod.getID(), prod.getEANNumber())){
					// With the EDIFAKT module, an existing product's EAN number must be unique,
					// else PRD033.
					return "PRD033";
				}
				// check (optional) registration unit 
				if (prod.getRegistrationUnit()!=null) {
					try {
						long id = HelperService.getIDByCode("REGISTRATIONUNIT","CODE","REGISTRATIONUNIT_ID",prod.getRegistrationUnit().getCode());
						prod.getRegistrationUnit().setID(id);
					}
					catch(Exception ex){
						ExceptionHandlerServer.handleWithLogOnly(ex,ex.getMessage());
						return "PRD035";
					}
				}
				// check product group
				if (prod.getProductGroup() != null) {
					try {
						// An unknown product group gives PRD015 and an inactive one PRD037.
						long id = HelperService.getIDByCode("PRODUCTGROUP","CODE","PRODUCTGROUP_ID",prod.getProductGroup().getCode());
						ProductGroup pg = new ProductGroup(id);
						pdProductGroup.load(pg);
						if (!pg.isActive()){
							return "PRD037";
						}
						prod.getProductGroup().setID(id);
						// The product takes over all eight turnover groups of its product group.
						prod.setRentTurnoverGroup(pg.getRentTurnoverGroup());
						prod.setWashTurnoverGroup(pg.getWashTurnoverGroup());
						prod.setWashCOGTurnoverGroup(pg.getWashCOGTurnoverGroup());
						prod.setReplacementTurnoverGroup(pg.getReplacementTurnoverGroup());
						prod.setSalesTurnoverGroup(pg.getSalesTurnoverGroup());
						prod.setLossTurnoverGroup(pg.getLossTurnoverGroup());
						prod.setAdvanceTurnoverGroup(pg.getAdvanceTurnoverGroup());
						prod.setCorrectionsTurnoverGroup(pg.getCorrectionsTurnoverGroup());
						
					}

					catch (Exception ex){
						ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
						return "PRD015";
					}

				}
				//check weighing category
				if (prod.getWeighingCategory() != null) {
					try {
						// An optional weighing category must exist (PRD039) and be active
						// (PRD040).
						long id = HelperService.getIDByCode("WEIGHINGCATEGORY","CODE","WEIGHINGCATEGORY_ID",prod.getWeighingCategory().getCode());
						WeighingCategory wc = new WeighingCategory(id);
						pdWeighingCategory.load(wc);
						if (!wc.isActive()){
							return "PRD040";
						}
						prod.getWeighingCategory().setID(id);
					}

					catch (Exception ex){
						ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
						return "PRD039";		
					}
				}

				// keep original value of typeofmerchandise if mode is update	  
				if (isUpdateMode(header, pID)){
					// In update mode the stored type of merchandise always wins over the request.
					if (prod.getTypeOfMerchandise() != product.getTypeOfMerchandise())
						prod.setTypeOfMerchandise(product.getTypeOfMerchandise());
				}
				
				// Exchange method 1 is refused for disposables (PRD056); corporate is forced to 1.
				// An unset method becomes 3 for non-garments without settlement and 1 otherwise,
				// so linen without settlement gets 3 and garments get 1.
				if (prod.getExchangeMethod() == 1 && prod.getTypeOfMerchandise()==3) return "PRD056";
				if (prod.getTypeOfMerchandise()==5)
					prod.setExchangeMethod(1);
				// check default (optional)
				if (prod.getExchangeMethod()<1){ 
					// if no value set take value from typeofmerchandise
					if (prod.getTypeOfMerchandise()!=2 && !useSettlement){       				
						prod.setExchangeMethod(3);
					}
					else
						prod.setExchangeMethod(1);
				}
				// New garments need a finishing code (PRD057).
				if (isAddMode(header, pID) && prod.getTypeOfMerchandise()==2 && prod.getFinishingCode()==null){
					return "PRD057";
				}
				
				// check finishing code
				if ( ((prod.getTypeOfMerchandise()==2) || (hasMatInterface && prod.getTypeOfMerchandise() == 1 )) 
						&& prod.getFinishingCode()!=null){ 		
					// A finishing code is kept only for garments, or for linen when the
					// MATSORTINTERFACE module is present; a given ID is used as is, otherwise the
					// code is resolved. It must be active (PRD059). All other products lose the
					// finishing code.
					try {
						FinishingCode fc = new FinishingCode();
						long id=prod.getFinishingCode().getID();
						if (prod.getFinishingCode().getID() <= 0){
							id = HelperService.getIDByCode("FINISHINGCODE","FINISHINGCODE","FINISHINGCODE_ID",prod.getFinishingCode().getCode());
							fc.setID(id);
						}
						else {
							fc.setID(prod.getFinishingCode().getID());
						}
						pdFinishingCode.load(fc);
						if (!fc.isActive()){
							return "PRD059";
						}
						prod.getFinishingCode().setID(id);
					}

					catch (Exception ex){
						ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
						return "PRD058";
					}
				}	
				else
					prod.setFinishingCode(null);
				
				// check soil count method range
				if (prod.getSoilCountMethod()>3 || prod.getSoilCountMethod()<0){
					// Soil count method must be 0 to 3 (PRD060); for corporate it is set to 0 here
					// and to 1 a few lines below, so 1 is what remains.
					return "PRD060";
				}		
				if (prod.getTypeOfMerchandise()==5)
					prod.setSoilCountMethod(0);
				
				// check put up type range
				if (prod.getPutUpType()>5 || prod.getPutUpType()<0){ 
					// Put-up type must be 0 to 5 (PRD061).
					return "PRD061";
				}
				if (prod.getTypeOfMerchandise()==5)
					prod.setSoilCountMethod(1);
				// check maxwashes, disposables and emblems no maximum
				if ((prod.getMaxWashes() < 0) || (prod.getMaxWashes() > 999) ) {
					// Maximum washes must be 0 to 999 (PRD062); disposables and emblems get 0.
					return "PRD062";
				}
				if (prod.getTypeOfMerchandise()==3 ||
						prod.getTypeOfMerchandise()==4) {
					prod.setMaxWashes(0);
				}
				// check mandatory color				
				if(prod.getColor()!=null) {
					try {
						// The colour is resolved by code (PRD044); for emblems it must be marked
						// for emblem use (PRD069).
						long id = HelperService.getIDByCode("COLOR","CODE","COLOR_ID",prod.getColor().getCode());
						prod.getColor().setID(id);       						
						// for emblems only
						if (prod.getTypeOfMerchandise()==4) {
							Color color = new Color(id);
							pdColor.load(color);
							// color with emblem flag
							if (!color.isUsedForEmblem()) {
								return "PRD069";
							}
						}
					}
					catch(Exception ex){
						ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());    
						return "PRD044";       						
					}
				}
				// check mandatory fabric				
				if(prod.getFabric()!=null) {
					try {
						// Fabric is handled the same way (PRD046), with PRD0691 for emblem use.
						long id = HelperService.getIDByCode("FABRIC","CODE","FABRIC_ID",prod.getFabric().getCode());
						prod.getFabric().setID(id);
						//for emblems, if product type is emblem
						if (prod.getTypeOfMerchandise()==4) {
							Fabric fabric = new Fabric(id);
							pdFabric.load(fabric);
							if (!fabric.isUsedForEmblem()) {
								return "PRD0691";
							}
						}
					}
					catch(Exception ex){
						ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());    
						return "PRD046";
					}
				}
				
				// check mandatory washingprocess
				if(prod.getWashingProcess()!=null) {
					try {
						long id = HelperService.getIDByCode("WASHINGPROCESS","CODE",
								"WASHINGPROCESS_ID",prod.getWashingProcess().getCode());
						prod.getWashingProcess().setID(id);            			
					}
					catch(Exception ex){
						ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());                                            
						return "PRD048";
					}
				}
				
				// check mandatory supplier
				if(prod.getSupplier()!=null) {
					try {
						// The supplier is matched by supplier number, not by code.
						long id = HelperService.getIDByCode("SUPPLIER","SUPPLIERNUMBER","SUPPLIER_ID",Long.valueOf(prod.getSupplier().getSupplierNumber()));
						prod.getSupplier().setID(id);            			
					}
					catch(Exception ex){
						ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());    
						return "PRD050";
					}
				}
				
				// check order fill factor only if product is of type TEXTILE and the field is filled 
				if (prod.getTypeOfMerchandise()==1 && 
						prod.isDefAutoReplacement()) {
					// For linen with the value sent, the auto replacement factor must be 0.01 to
					// 9.99 (PRD051).
					if (prod.getAutoReplacement()<0.01 || prod.getAutoReplacement()>9.99){
						return "PRD051";
					}
				}
				
				// check minimum turnaround, reset it for emblems and corporate
				if (prod.getTypeOfMerchandise()!=4 &&
						prod.getTypeOfMerchandise()!=5) {
					// By operator precedence a negative minimum turnaround is refused only when
					// the field was sent, while a value above 99.99 is always refused; emblems and
					// corporate get 0.
					if (prod.isDefMinTurnOver() && prod.getMinimumTurnAround() < 0.0 ||
							prod.getMinimumTurnAround() > 99.99)
						return "PRD052";
				}
				else
					prod.setMinimumTurnAround(0);
				
				ArrayList<TaxGroup> tgs = new ArrayList<TaxGroup>();
				// With a country code the group for that code and country must exist (CUS018,
				// PRD098), otherwise it is taken by code. Each must be active (PRD014) and, in
				// update mode with turnover groups and EU tax, keep the stored group's ID
				// (PRD020). The product ends with the last group as its tax group, and the
				// resolved list replaces the request list, empty when none was sent.
				if (prod.getTaxGroups()!=null && prod.getTaxGroups().size()> 0 && prod.getTaxGroups().get(0)!=null ) {	    		
					for (TaxGroup tg : prod.getTaxGroups()) {
						try {
							long id = HelperService.getIDByCode("TAXGROUP","CODE","TAXGROUP_ID",tg.getCode());
							long countryID=-1;
							TaxGroup taxGroup=null;
							if (tg.getCountry() != null && tg.getCountry().getCode() != null &&  !tg.getCountry().getCode().equals("")){
								
								try {
									countryID = HelperService.getIDByCode("COUNTRY","CODE","COUNTRY_ID",tg.getCountry().getCode());
								}
								catch (Exception ex){
									ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
									return "CUS018";
								} 
								taxGroup= pdTaxGroup.getTaxGroupForCode(tg.getCode(), countryID);
								if (taxGroup==null)
									return "PRD098";
							}
							else                			
								taxGroup = new TaxGroup(id);
							// for mode is add or update
							pdTaxGroup.load(taxGroup);
							// check if active for mode is add or update
							if (!taxGroup.isActive())
								return "PRD014";
							// check on taxgroup if in updatemode, taxgroup cannot be different for eu plants
							if (isUpdateMode(header, pID) && product.getTaxGroup() != null &&
									taxGroup.getID()!=product.getTaxGroup().getID() &&
									useTurnoverGroup && taxDefinitionEU
									)
								return "PRD020";          				
							prod.setTaxGroup(taxGroup); 
							tgs.add(taxGroup);
						}
						catch(Exception ex){
							ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
							return "PRD013";
						}
					}
				}
				prod.setTaxGroups(tgs);
				// check volume units range
				if (prod.getVolumeUnits() < 0.0F ||
						prod.getVolumeUnits() > 999.0F)
					return "PRD055";       					

				// Volume units must be 0 to 999 (PRD055) and packing sequence 0 to 999999
				// (PRD054). Without RENTSPECIFICATION2 the invoice column is then reset to 0; with
				// it, a column above 0 needs a configured line (PRD053), and a column above 5
				// falls outside lineNoForColumn, so the exception reaches the outer handler as
				// PRD100.
				if (prod.getPackingSequence() < 0 ||
						prod.getPackingSequence() > 999999)
					return "PRD054";
				
				// without rent specification no invoice column is used
				if (!useRentSpecification)
					prod.setInvoiceColumn(0);
				else {
					// a column without an assigned line is not allowed
					if (prod.getInvoiceColumn()>0 &&
							lineNoForColumn[prod.getInvoiceColumn()-1]==0)
						return "PRD053";
				}

				// check only if record passive stock is specified in update mode
				// if record passive stock was specified before change is not allowed
				if (isUpdateMode(header, pID) && product.isRecordPassiveStock() &&
						prod.isDefRecordPassive() && !prod.isRecordPassiveStock())       					
					return "PRD063";
				
				// check default based on systemsettings
				if (!prod.isDefRecordPassive() && !prod.isRecordPassiveStock() ) {
					// linen
					if (prod.getTypeOfMerchandise()==1)   	   			
						prod.setRecordPassiveStock(keep_Linen_Stock);
					// garments
					else if (prod.getTypeOfMerchandise()==2)   	   			
						prod.setRecordPassiveStock(keep_Garment_Stock);
					// disposables
					else if (prod.getTypeOfMerchandise()==3)   	   			 
						prod.setRecordPassiveStock(keep_Disp_Stock);
					// emblems no passive stock
					else if (prod.getTypeOfMerchandise()==4)
						prod.setRecordPassiveStock(false);
					// corporate no passive stock
					else if (prod.getTypeOfMerchandise()==5)   	   			 
						prod.setRecordPassiveStock(false);
					
				}   	   	  
				// reset occupancy related for emblems, corporate
				
				if (prod.getTypeOfMerchandise()==4 ||
						prod.getTypeOfMerchandise()==5)
					prod.setOccupancyRelated(false);
				
				// reset unique pool items for disposables, emblems and corporate
				if (prod.getTypeOfMerchandise()>=3 && prod.getTypeOfMerchandise()<=5) 
					prod.setUniquePoolItem(false);
				
				// check size type, it is mandatory in add mode
				if (prod.getSizeType()!=null){
					try{
						// The size type is resolved by code (PRD025) and is mandatory in add mode
						// (PRD0251).
						long id = HelperService.getIDByCode("SIZETYPE","CODE","SIZETYPE_ID",prod.getSizeType().getCode());
						prod.getSizeType().setID(id);
					}
					catch(Exception ex){
						ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
						return "PRD025";
					}
				}
				else if (isAddMode(header, pID))
					return "PRD0251";	   	   	    					
				
				// emblems and corporate always use special sizes
				if (prod.getTypeOfMerchandise() >= 4 && prod.getTypeOfMerchandise() <= 5) 
					prod.setSpecialSize(true);
				
				// if typeofmerchandise is emblem, corporate or garment, set Squaremeters zero
				if (prod.getTypeOfMerchandise() >= 4 && prod.getTypeOfMerchandise() <= 5)
					prod.setSquareMeters(0);
				// Square meters are zeroed for garments as well as for emblems and corporate.
				if (prod.getTypeOfMerchandise() == 2)
					prod.setSquareMeters(0);
				
				// Only the first three modification groups are resolved, getting sequence numbers
				// 1 to 3.
				String codeError = getModificationGroups(prod, 0, isAddMode(header, pID));
				if (!codeError.equals("")) {return codeError;}
				codeError = getModificationGroups(prod, 1, isAddMode(header, pID));
				if (!codeError.equals("")) {return codeError;}
				codeError = getModificationGroups(prod, 2, isAddMode(header, pID));
				if (!codeError.equals("")) {return codeError;}
				
				// in update mode, check if pack flag is changed from true to false
				// for the product, then check if it is possible (posible if not used in
				// other pack contents
				if (isUpdateMode(header, pID) && !prod.isPack() && product.isPack() && pdPackContents.isProductaPackContent(pID)){
					// In update mode a product cannot stop being a pack while it is still used in
					// pack contents.
					return "PRD065";   
				}
				// reset packingamount and weight for emblem, Corporate
				if (prod.getTypeOfMerchandise()==4 ||
						prod.getTypeOfMerchandise()==5) {
					prod.setPackingAmount((short) 0);
					prod.setTheoreticalWeight(0d);
				}

				// check packingamount
				if (prod.getPackingAmount()>999999)
					return "PRD081";

				// on add mode an emblem is mandatory for emblems
				if ( isAddMode(header, pID) && prod.getEmblemProduct() == null &&
						prod.getTypeOfMerchandise() == 4) {
					// New emblems need an emblem product (PRD066), and with it an emblem type,
					// text colour, border colour and font.
					return "PRD066";
				}
				if (prod.getEmblemProduct() != null ) {
					//Emblemtype is mandatory if new emblemproduct
					if (isAddMode(header, pID) && prod.getEmblemProduct().getEmblemType()==0 && prod.getTypeOfMerchandise() == 4 ) {
						return "PRD068";
					}
					// emblemtype  should be within valid range
					if (prod.getEmblemProduct().getEmblemType()!=1 &&
							prod.getEmblemProduct().getEmblemType()!=2 &&
							prod.getEmblemProduct().getEmblemType()!=3) {
						// Any product carrying an emblem product must have emblem type 1, 2 or 3.
						return "PRD067";
					}
					// textcolor is mandatory for new emblems
					if (isAddMode(header, pID) && prod.getEmblemProduct().getTextColor() == null && prod.getTypeOfMerchandise() == 4 ) {
						return "PRD043";
					}
					// bordercolor is mandatory for new emblems
					if (isAddMode(header, pID) && prod.getEmblemProduct().getBorderColor() == null && prod.getTypeOfMerchandise() == 4 ) {
						return "PRD043";
					}
					// emblem font is mandatory for emblems
					if (isAddMode(header, pID) && prod.getEmblemProduct().getFont()==null && prod.getTypeOfMerchandise()==4){
						return "PRD072";
					}
					//check text color
					if (prod.getEmblemProduct().getTextColor() != null) {
						try {
							// Text and border colours are replaced by loaded objects that must be
							// marked for emblem use.
							long idColor = HelperService.getIDByCode("COLOR","CODE","COLOR_ID",prod.getEmblemProduct().getTextColor().getCode());
							Color color = new Color(idColor);
							pdColor.load(color);
							if (!color.isUsedForEmblem())
								return "PRD069";
							prod.getEmblemProduct().setTextColor(color);
						}
						catch(Exception ex){
							ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
							return "PRD044";
						}       					    
					}
					// check border color
					if (prod.getEmblemProduct().getBorderColor() != null) {
						try {
							long idColor = HelperService.getIDByCode("COLOR","CODE","COLOR_ID",prod.getEmblemProduct().getBorderColor().getCode());
							Color color = new Color(idColor);
							pdColor.load(color);
							if (!color.isUsedForEmblem())
								return "PRD069";
							prod.getEmblemProduct().setBorderColor(color);
						}
						catch(Exception ex){
							ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
							return "PRD044";
						}       					    
					}
					// check font
					if (prod.getEmblemProduct().getFont() != null) {
						try {
							// The emblem font is matched by its description, not by a code, and
							// must be active.
							long id = HelperService.getIDByCode("EMBLEMFONT","DESCRIPTION","EMBLEMFONT_ID",prod.getEmblemProduct().getFont().getDescription());
							EmblemFont ef = new EmblemFont (id);
							pdEmblemFont.load(ef);
							if (!ef.isActive())
								return "PRD071";
							prod.getEmblemProduct().setFont(ef);
						}
						catch(Exception ex){
							ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());  
							return "PRD070";
						}       					    
					}
					// The emblem product takes the product's ID.
					prod.getEmblemProduct().setID(prod.getID());	
				}
				
				// at least one FM must be present
				if (isAddMode(header, pID) && prod.getAllProductFinishingMethods() == null && prod.getTypeOfMerchandise()==4) {
					// New emblems need at least one finishing method and one size.
					return "PRD074";
				}
				// at least one size must be present
				if (isAddMode(header, pID) && prod.getAllProductSizes() == null && prod.getTypeOfMerchandise()==4) {
					return "PRD076";
				}	         				
				// check finishing methods
				if ( prod.getAllProductFinishingMethods()!=null && !prod.getAllProductFinishingMethods().isEmpty()) {
					// Starts true and turns false at the first finishing method not marked for
					// deletion; if every entry is marked for deletion, PRD074 is returned. An
					// inactive method gives PRD073.
					boolean hasAllFinishingMethodMarkedForRemove = true;
					Iterator listFM = prod.getAllProductFinishingMethods().iterator();
					while (listFM.hasNext()){
						ProductFinishingMethod prodFM=(ProductFinishingMethod)listFM.next();      							
						if(prodFM.getCode() == null)
							return "PRD029";
						try{
							long id = HelperService.getIDByCode("FINISHINGMETHOD","CODE","FINISHINGMETHOD_ID",prodFM.getCode());
							FinishingMethod fm = new FinishingMethod(id);
							pdFinishingMethod.load(fm);
							if (!fm.isActive()){
								return "PRD073";
							}
							
							// check if  the finishing method is defined in the product
							if (prodFM.getWebServiceTransaction()!=null)  
							{// mode new 
								// Stored finishing methods are compared by code: New on one that
								// exists gives PRD075; New or CreateOrUpdate on a missing one
								// marks it for insert; Remove marks an existing one for deletion
								// when the product has at least one stored.
								boolean isDefined = isFMDefined(product,prodFM.getCode());  
								if  (prodFM.getWebServiceTransaction().getWebservicetype().equals("New") && isDefined)
									return "PRD075";
								// mode createorupdate or mode new, if not exists, in this case create 
								//but only if in mode add or if in modecreateupdate for an new product
								//if product is updated that already exists and has no finishing method defined, nothing has to happen, there is no delete coming 
								if   ((prodFM.getWebServiceTransaction().getWebservicetype().equals("New")||
										prodFM.getWebServiceTransaction().getWebservicetype().equals("CreateOrUpdate")) && !isDefined )
									prodFM.setDbFlag('I');
								
								// mode remove if not exists, do nothing
								if (pID > 0 && prodFM.getWebServiceTransaction().getWebservicetype().equals("Remove") 
										&& isDefined && product.getAllProductFinishingMethods() != null 
										&& product.getAllProductFinishingMethods().size() >= 1)
									prodFM.setDbFlag('D');
							}
							prodFM.setID(id);            			          			
							prodFM.setProduct(prod);
							// check if all FM's are deleted or not
							if (prodFM.getDbFlag() != 'D')
								hasAllFinishingMethodMarkedForRemove = false;
						}

						catch (Exception ex){
							ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
							return "PRD029";
						}
					}
					// check if all FM's are deleted or not
					if (hasAllFinishingMethodMarkedForRemove)
						return "PRD074";
				}
				
				if (prod.getAllProductSizes()!=null && !prod.getAllProductSizes().isEmpty()) {
					boolean hasAllSizesMarkedForRemove = true;	
					Iterator listSD = prod.getAllProductSizes().iterator();
					// search for the highest sequence number
					int seqMax = 0;
					// New sizes are numbered after the highest stored sequence number; if that
					// read fails, numbering starts at 1.
					try {
						ProductSize ps = new ProductSize();
						ps.setProduct(prod);
						seqMax = pdProductSize.getMaxSequenceNumber(ps);
					} catch (Exception ex){
						ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());	   	    				
					}
					// on mode AmmCustom set all product sizes inactive
					setAllProductSizesToInactiveForAMMCustom(prod);
					while (listSD.hasNext()){
						ProductSize prodSize=(ProductSize)listSD.next();
						if (prodSize.getCode() == null) 
							return "PRD024";      					
						try {
							long id = HelperService.getIDByCode("SIZEDEFINITION","CODE","SIZEDEFINITION_ID",prodSize.getCode());
							SizeDefinition sd = new SizeDefinition(id);
							pdSizeDefinition.load(sd);
							
							// check if emblem, size should be defined as emblem size
							if (!sd.isUsedForEmblem() && prod.getTypeOfMerchandise()==4)
								return "PRD077";
							
							// Emblem sizes must be marked for emblem use (PRD077). The stored size
							// with this code, if any, decides between insert and update; New on an
							// existing size gives PRD078.
							ProductSize productSize=null;
							productSize = isProdSizeDefined(product,sd.getCode());
							// check if exists, if so return error code, only if we are in mode new
							if (productSize!=null && prodSize.getWebServiceTransaction().getWebservicetype().equals("New"))
								return "PRD078";
							// put product on product size
							prodSize.setProduct(prod);
							// put id on prodSize
							prodSize.setID(id);
							// if not found on product, and mode is new, new lines must be inserted
							// and active
							if (prodSize.getWebServiceTransaction().getWebservicetype().equals("New") ||
									(productSize == null && prodSize.getWebServiceTransaction().getWebservicetype().equals("CreateOrUpdate")))
							{
								// Inserted sizes get the next sequence numbers, so with a stored
								// maximum of 4 two new sizes get 5 and 6; a packing amount of -1
								// becomes 1 and square meters of -1 become 0.
								prodSize.setDbFlag('I');
								try {
									seqMax++;
									prodSize.setSequenceNumber((short)seqMax);
									if (prodSize.getPackingAmount() == -1L) prodSize.setPackingAmount(1L);
									if (prodSize.getSquareMeters() == -1d) prodSize.setSquareMeters(0);
									prodSize.setActive(true);
								}
								catch (Exception ex){
									ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
								}
							}
							// mode of update and found in db, do update
							if (isUpdateMode(header, pID) && productSize!=null && (prodSize.getWebServiceTransaction().getWebservicetype().equals("CreateOrUpdate") ||
									prodSize.getWebServiceTransaction().getWebservicetype().equals("Update"))){
								// Updated sizes keep their stored sequence number, and values sent
								// as -1 or an unsent special-size flag are taken from the stored
								// size.
								prodSize.setDbFlag('U');
								prodSize.setSequenceNumber(productSize.getSequenceNumber());
								// for temporary values get it from product size
								if (!prodSize.isSpecialSizeDefined())
									prodSize.setSpecialSize(productSize.isSpecialSize());
								if (prodSize.getPackingAmount() == -1) prodSize.setPackingAmount(productSize.getPackingAmount());
								if (prodSize.getSquareMeters() == -1) prodSize.setSquareMeters(productSize.getSquareMeters());
								if (prodSize.getTheoreticalWeight() == -1) prodSize.setTheoreticalWeight(productSize.getTheoreticalWeight());
								prodSize.setActive(hasModule("AMMCUSTOM")?true:productSize.isActive());
							}
							// if not found and mode remove, no action
							if (pID > 0 && prodSize.getWebServiceTransaction().getWebservicetype().equals("Remove") 
									&& productSize!=null && product.getAllProductSizes() != null 
									&& product.getAllProductSizes().size() > 1)
								prodSize.setDbFlag('D');
							// check special size on product;
							if (!prod.isSpecialSize() &&
									isChangedSpecialProdSize(product, prodSize.getCode(), prod.isSpecialSize()))
								return "PRD080";
							if (prodSize.getPackingAmount()>999999L)
								return "PRD081";
							// reset theoretical weight for emblems and corporate
							if (prod.getTypeOfMerchandise()==4 ||
									prod.getTypeOfMerchandise()==5)
								prodSize.setTheoreticalWeight(0d);
							// Remove marked this size for deletion only when the product has more
							// than one stored size; if every size ends up marked, PRD076 is
							// returned.
							if (prodSize.getDbFlag() != 'D')
								hasAllSizesMarkedForRemove = false;
						}

						catch (Exception ex){
							ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
							return "PRD024";
						}
					}
					// check if all sizes are deleted or not
					if (hasAllSizesMarkedForRemove)
						return "PRD076";
				}	// end prodsize
				
				// A product that is not a pack must not carry pack contents (PRD082).
				if (!prod.isPack() && prod.getAllPackContents()!=null && prod.getAllPackContents().size() > 0)
					return "PRD082";
				
				// update pack contents
				String codeErr = fillPackContents(prod);
				if (!codeErr.equals(""))
					return codeErr;
				
				// check image
				long imageID = -1;
				// For the image, Retrieve is refused, Remove unlinks it, and New or Update look it
				// up by code with IMAGETYPE 1. New on a found image gives PRD091, Update on a
				// failed lookup PRD094. An image whose ID is below zero is created with image type
				// 1 and relinked; otherwise a sent description updates the stored image.
				if (prod.getImage() != null && prod.getImage().getWebServiceTransaction() != null ) {
					if  (prod.getImage().getWebServiceTransaction().getWebservicetype().equals("Retrieve")) {
						return "ABS006";
					}
					else if  (prod.getImage().getWebServiceTransaction().getWebservicetype().equals("Remove")) {
						prod.setImage(null);
					}
					else { 	 
						// A new image without name takes its code as name.
						if ((prod.getImage().getWebServiceTransaction().getWebservicetype().equals("New")) && (prod.getImage().getImageName() == null || prod.getImage().getImageName().equals("")))
							prod.getImage().setImageName(prod.getImage().getCode());
						
						try {
							imageID = HelperService.getIDByCode("IMAGE","IMAGE_ID","CODE",prod.getImage().getCode(),"IMAGETYPE",Long.valueOf(1L));
							if (prod.getImage().getWebServiceTransaction().getWebservicetype().equals("New"))
								return "PRD091";
							prod.getImage().setID(imageID);
							pdImage.load(prod.getImage());
						} catch (Exception ex){
							ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
							if (prod.getImage().getWebServiceTransaction().getWebservicetype().equals("Update"))
								return "PRD094";
						}
						try { 
							// insert image when mode new
							if (prod.getImage().getID() < 0){
								prod.getImage().setImageType(1);
								imageID = pdImage.create(prod.getImage());
								prod.setImage(new Image(imageID));
							}
							else if (prod.getImage().getDescription(session.getCurrentLanguage())!=null && !prod.getImage().getDescription(session.getCurrentLanguage()).getDescription().equals(""))
							{
								DescriptionObject dob = new DescriptionObject('U', session.getCurrentLanguage(),
										prod.getImage().getDescription(session.getCurrentLanguage()).getDescription());
								prod.getImage().addDescription(dob);
								pdImage.store(prod.getImage());
							}
						} catch (Exception ex){
							ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
							return "PRD101"; 
						}
					}
				}
				// check default quality grade
				if (prod.getDefaultQualityGrade()!=null) {
					try {
						// Quality grade and product ranking are replaced by new objects holding
						// the resolved ID and the code or ranking.
						long id = HelperService.getIDByCode("QUALITYGRADE","CODE","QUALITYGRADE_ID",prod.getDefaultQualityGrade().getCode());
						QualityGrade qg = new QualityGrade(id);
						qg.setCode(prod.getDefaultQualityGrade().getCode());
						prod.setDefaultQualityGrade(qg);
					} catch (Exception ex){
						ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage()); 
						return "PRD095";
					}
				}
				
				// check product ranking
				if (prod.getProductRanking()!=null && prod.getProductRanking().getRanking() != null) {
					try {
						long id = HelperService.getIDByCode("PRODUCTRANKING","RANKING","PRODUCTRANKING_ID",prod.getProductRanking().getRanking());
						ProductRanking pr = new ProductRanking(id);
						pr.setRanking(prod.getProductRanking().getRanking());
						prod.setProductRanking (pr);
					} catch (Exception ex){
						ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());  
						return "PRD096";
					}
				}
				// check fullfillment group
				// only checked when the fulfillment group is set (not -999) and the apparel interface is active,
				// then only the values 1, 3 and 4 are allowed
				if (prod.getFulFillmentGroup() != -999 &&
						AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(), "APPARELINTERFACE")) {
					if (prod.getFulFillmentGroup() != 1 && prod.getFulFillmentGroup() != 3 && prod.getFulFillmentGroup() != 4)
						return "PRD097";								   
				}

				
				try {
					// New products without quality grade get the high-priority grade: with false,
					// false for linen, garments and corporate, and with true, false for
					// disposables and emblems; a failure leaves it unset.
					if (isAddMode(header, pID)) {   		     
						// if default quality grade from web service set, otherwise set it from the type of merchandise
						if (prod.getDefaultQualityGrade() == null) {

							if (prod.getTypeOfMerchandise()==5 ||
									prod.getTypeOfMerchandise() == 1  ||
									prod.getTypeOfMerchandise() == 2) {
								
								try {
									prod.setDefaultQualityGrade(pdQualityGrade.getQualityGradeForHighPriority
											(false, false));
								} catch (Exception ex){
									ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());	   	    				
								}
							}
							if (prod.getTypeOfMerchandise()==3 ||
									prod.getTypeOfMerchandise()==4) {
								
								try {
									prod.setDefaultQualityGrade(pdQualityGrade.getQualityGradeForHighPriority
											(true, false));
								} catch (Exception ex){
									ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
								}
							}
							
						} 

						pdProduct.create(prod);
					}   				    
					if (isUpdateMode(header, pID))  
					{
						// In update mode the stored timestamp and parent product are kept.
						prod.setTimestamp(product.getTimestamp());
						prod.setParentProduct(product.getParentProduct());
						pdProduct.store(prod);
					}
					// The code is cleared before the product is added to the result.
					prod.setCode("");
					prodResult.add(prod);
				} 
				catch (Exception ex){
					ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
					return "PRD100";
				}
			}	
			return "";
		}catch (Exception ex){
			ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
			return "PRD100";
		}
	}
	
	/**
	 * Validates the pack content rows of a product, replaces each row's product with the loaded
	 * component, resolves size and finishing method, sets insert, update or delete flags, and
	 * numbers new rows at the end. Returns an empty string or the first error code.
	 */
	private String fillPackContents(Product prod)
	{
		if (prod == null) return "";
		
		ArrayList<PackContents> list = prod.getAllPackContents();
		if (list == null || list.size() == 0) return "";
		
		Iterator<PackContents> it = list.iterator();
		while(it.hasNext())
		{
			PackContents ps = it.next();
			
			if (ps.getProduct() == null || ps.getProduct().getCode() == null) return "PRD032";
			
			try
			{
				long id = HelperService.getIDByCode("PRODUCT", "CODE", "PRODUCT_ID", ps.getProduct().getCode());
				Product product = new Product(id);
				pdProduct.load(product);
				
				// A component may not itself be a pack (PRD083), must be active when added
				// (PRD084), and a disposable pack may only get disposable components on New rows
				// (PRD085).
				if (product.isPack())
				{
					return "PRD083";
				}
				
				if (ps.getWebServiceTransaction().getWebservicetype().equals("New") && product.isActive() == false)
				{
					return "PRD084";
				}
				
				// The type tested here is the one sent in the request row, read before the row's
				// product is replaced below.
				if (prod.getTypeOfMerchandise() == 3 && 
						ps.getWebServiceTransaction().getWebservicetype().equals("New") && ps.getProduct().getTypeOfMerchandise() != 3)
				{
					return "PRD085";
				}
				
				// From here on the row refers to the loaded product, so its ID is set. The pack is
				// set to the product that holds these contents.
				ps.setProduct(product);
				ps.setPack(prod);
				
				if (ps.getSizeDefinition() != null)
				{
					try
					{
						long sideId = HelperService.getIDByCode("SIZEDEFINITION", "CODE", "SIZEDEFINITION_ID", ps.getSizeDefinition().getCode());
						
						// For an existing pack the size must belong to it (PRD086); for a pack
						// without ID yet this check is skipped.
						if (prod.getID() > 0 && !pdProductSize.existsProductSize(prod.getID(), sideId)) return "PRD086";
						
						ps.getSizeDefinition().setID(sideId);
						
					}catch (Exception ex)
					{
						ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
						return "PRD024";
					}
				}
				
				if (ps.getFinishingMethod() != null)
				{
					try
					{
						long fmID = HelperService.getIDByCode("FINISHINGMETHOD", "CODE", "FINISHINGMETHOD_ID", ps.getFinishingMethod().getCode());
						
						// Likewise the finishing method must belong to an existing pack (PRD087).
						if (prod.getID() > 0 && !pdProductFinishingMethod.existsFinMethodSize(prod.getID(), fmID)) return "PRD087";
						
						ps.getFinishingMethod().setID(fmID);
						
					}catch (Exception ex)
					{
						ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
						return "PRD029";
					}
				}
				
				// The amount must be positive (PRD090).
				if (ps.getAmount() <= 0) return "PRD090";
				
				// Size and finishing method must both be set here, because their codes are read
				// for the lookup.
				boolean isDefInList = isProdSizeFmDefined(prod, ps.getFinishingMethod().getCode(), ps.getSizeDefinition().getCode(), ps.getProduct().getCode());
				if (isDefInList && prod.getID() > 0 && ps.getWebServiceTransaction().getWebservicetype().equals("New")) return "PRD089";
				
				// Rows of a pack without ID are inserted for New or CreateOrUpdate; for an
				// existing pack a CreateOrUpdate row is inserted when not listed and updated when
				// listed, and a listed New row gives PRD089.
				if ((prod.getID() < 0 && ps.getWebServiceTransaction().getWebservicetype().equals("New")) || 
					((prod.getID() < 0 || !isDefInList) && ps.getWebServiceTransaction().getWebservicetype().equals("CreateOrUpdate")))
				{
					ps.setDbFlag('I');
					ps.setSequenceNumber((short) 0);
				}
				if (isDefInList && prod.getID() > 0 && ps.getWebServiceTransaction().getWebservicetype().equals("CreateOrUpdate")) ps.setDbFlag('U');
				
				// Remove on an existing pack deletes the row only when it is listed and the loaded
				// component has more than one pack content; otherwise PRD089.
				if (prod.getID() > 0 && ps.getWebServiceTransaction().getWebservicetype().equals("Remove"))
				{
					if ( isDefInList && product.getAllPackContents() != null && product.getAllPackContents().size() > 1)
					{
						ps.setDbFlag('D');	
					}else
					{
						return "PRD089";
					}	
				}
					
				
			}catch (Exception ex)
			{
				ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
				return "PRD032";
			}
		}
		
		// Second pass: rows marked for insert get sequence numbers in list order.
		ArrayList<PackContents> listUpdated = new ArrayList<PackContents>();
		Iterator<PackContents> itList = list.iterator();
		while(itList.hasNext())
		{
			PackContents ps = itList.next();
			
			if (ps.getDbFlag() == 'I')
			{
				try
				{
					// A new row reuses the sequence of an earlier new row with the same pack,
					// product, size and finishing method, else the stored maximum, plus one. With
					// a stored maximum of 2, the first such row gets 3 and the next 4. A failure
					// leaves sequence 0.
					int seqMax = getSeqFromList(listUpdated, ps);
					if (seqMax == 0) seqMax = pdPackContents.getMaxSequenceNumber(ps.getPack().getID(), ps.getProduct().getID(), ps.getSizeDefinition().getID(), ps.getFinishingMethod().getID());
					seqMax++;
					ps.setSequenceNumber((short)seqMax);
				}catch (Exception e)
				{
				}
			}
			listUpdated.add(ps);
		}
		prod.setAllPackContents(listUpdated);
		
		return "";
	}
	
	/**
	 * Returns the sequence number of the first earlier insert row with the same pack, product,
	 * size and finishing method IDs, or 0; a match with sequence 0 therefore also sends the caller
	 * to the stored maximum.
	 */
	private int getSeqFromList(ArrayList<PackContents> list, PackContents pcCurrent)
	{
	    Iterator<PackContents> it = list.iterator();
	    int seq = 0;
	    while (it.hasNext())
	    {
	    	PackContents pc = it.next();
	    	if (pc.getDbFlag() == 'I' && pcCurrent.getPack().getID() == pc.getPack().getID() && 
	    			pcCurrent.getProduct().getID() == pc.getProduct().getID() && pcCurrent.getSizeDefinition().getID() == pc.getSizeDefinition().getID() && 
	    			pcCurrent.getFinishingMethod().getID() == pc.getFinishingMethod().getID())
	    	{
	    		seq = pc.getSequenceNumber();
	    		return seq;
	    	}
	    }
		return 0;
	}
	
	/**
	 * True when any pack content row of the product has all three codes; a null product or an
	 * empty list gives false.
	 */
	private boolean isProdSizeFmDefined(Product prod, String fmCode, String sizeCode, String prodCode)
	{	
		if (prod == null) return false;
		
		ArrayList<PackContents> list = prod.getAllPackContents();
		if (list == null || list.size() == 0) return false;
		
		Iterator<PackContents> it = list.iterator();
	    while (it.hasNext())
	    {
	    	PackContents ps = it.next();
	    	if (ps.getFinishingMethod().getCode().equals(fmCode) && ps.getSizeDefinition().getCode().equals(sizeCode) && ps.getProduct().getCode().equals(prodCode))
	    	{
	    		return true;
	    	}
	    }
		
		return false;
	}
	
	/**
	 * Returns the product's size with the given code, or null when the product, its list or a
	 * match is missing.
	 */
	private ProductSize isProdSizeDefined(Product prod, String code)
	{	
		if (prod == null) return null;
		
		ArrayList<ProductSize> list = prod.getAllProductSizes();
		if (list == null || list.size() == 0) return null;
		
		Iterator<ProductSize> it = list.iterator();
	    while (it.hasNext())
	    {
	    	ProductSize ps = it.next();
	    	if (ps.getCode().equals(code))
	    	{
	    		return ps;
	    	}
	    }
		
		return null;
	}
	
	/**
	 * True when the product has a size with this code whose special-size flag differs from the one
	 * given.
	 */
	private boolean isChangedSpecialProdSize(Product prod, String code, boolean isSpecialSize)
	{	
		if (prod == null) return false;
		
		ArrayList<ProductSize> list = prod.getAllProductSizes();
		if (list == null || list.size() == 0) return false;
		
		Iterator<ProductSize> it = list.iterator();
	    while (it.hasNext())
	    {
	    	ProductSize ps = it.next();
	    	if (ps.getCode().equals(code) && ps.isSpecialSize() != isSpecialSize)
	    	{
	    		return true;
	    	}
	    }
	    
		return false;
	}
	
	/**
	 * True when the product has a finishing method with this code; the product itself must not be
	 * null.
	 */
	private boolean isFMDefined(Product prod, String code)
	{
		ArrayList<ProductFinishingMethod> list = prod.getAllProductFinishingMethods();
		if (list == null || list.size() == 0) return false;
		
		Iterator<ProductFinishingMethod> it = list.iterator();
		while(it.hasNext())
		{
			ProductFinishingMethod pfm = it.next();
			if (pfm.getCode().equals(code)) return true;
		}
		
		return false;
	}
	
	/**
	 * Validates and writes finishing methods in list order into fmResult and returns an empty
	 * string or the first error code.
	 */
	public String getErrorCodeFinMethod(ArrayList fmList, ABSServiceHeader header)
	{
		if (fmList == null) return "";
		
		String code = "";
		long fmID = -1;
		
		try
		{
			fmResult = new ArrayList<FinishingMethod>();
			
			Iterator<FinishingMethod> itList = fmList.iterator();
			while(itList.hasNext())
			{
				FinishingMethod fm = itList.next();
				code = fm.getCode();	
				fmID = -1;
				
				FinishingMethod finMethod = new FinishingMethod();
				
				try
				{
					// A found code is returned in retrieve mode and refused in add mode (PRD028);
					// a missing code fails update mode (PRD029).
					fmID = HelperService.getIDByCode("FINISHINGMETHOD", "CODE", "FINISHINGMETHOD_ID", code);
					fm.setID(fmID);
					
					finMethod.setID(fmID);
					pdFinishingMethod.load(finMethod);
		
					if (isRetrieveMode(header, fmID))
					{
						fmResult.add(fm);
						continue;
					}else
					{
						if (isAddMode(header, fmID)) return "PRD028";
					}
				}catch (Exception ex)
				{
					ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
					if (isUpdateMode(header, fmID)) return "PRD029";
				}
				
				// A new method without description gets its code; in update mode a sent
				// description is added to the loaded record.
				if (isAddMode(header, fmID) && fm.getDescription(session.getCurrentLanguage()) == null)
				{
					DescriptionObject dob = new DescriptionObject('I', session.getCurrentLanguage(), fm.getCode());
					ArrayList<DescriptionObject> descr = new ArrayList<DescriptionObject>();
					
					descr.add(dob);
					fm.setAllDescriptions(descr);
				}
					
				if (isUpdateMode(header, fmID) && fm.getDescription(session.getCurrentLanguage()) != null)
				{
					DescriptionObject dob = new DescriptionObject('U', session.getCurrentLanguage(), fm.getDescription(session.getCurrentLanguage()).getDescription());
					finMethod.addDescription(dob);
				}
				
				// New methods default to active and price factor 1; in update mode a price factor
				// of 0 or less keeps the stored one, so 0 against a stored 3 gives 3. The result
				// must be 1 to 99999 (PRD030).
				if (isAddMode(header, fmID) && fm.isDefActive() == false) fm.setActive(true);
				if (isAddMode(header, fmID) && fm.getPriceFactor() <=0) fm.setPriceFactor(1);
				
				if (isUpdateMode(header, fmID) && fm.getPriceFactor() <= 0) fm.setPriceFactor(finMethod.getPriceFactor());
				if (fm.getPriceFactor() < 1 || fm.getPriceFactor() > 99999) return "PRD030";
				
				try
				{
					if (isAddMode(header, fmID)) pdFinishingMethod.create(fm);
				
					// Update writes only price factor, active flag and the added description onto
					// the loaded record, not the whole request object.
					if (isUpdateMode(header, fmID))
					{
						finMethod.setPriceFactor(fm.getPriceFactor());	
						finMethod.setActive(fm.isActive());
						pdFinishingMethod.store(finMethod);
					}
					
					fm.setCode("");
					fmResult.add(fm);
				}catch (Exception ex)
				{
					ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
					return "PRD0301";
				}
			}
			
		}catch (Exception ex)
		{
			ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
			return "PRD0301";
		}
		
		return "";
	}
	
	/**
	 * Handles one product request: size definitions first, then finishing methods, then products,
	 * so sizes and finishing methods sent together are written before the products are checked.
	 * The first failure rolls back through setMessageResponse and answers with empty XML without a
	 * log record; otherwise the call commits and returns XML built from sdResult, fmResult and
	 * prodResult.
	 */
	@AbsTransactional(doCommit = true)
	public String processProduct(Session session, ArrayList sizeDefList, ArrayList finishingMethodList, ArrayList productList, ABSServiceHeader header)
	{
		String returnCode = "", codeError = "", codeAdditional = "", response = "";
		
		try
		{
			try
			{
				initializeWebServiceForUsage(hasWS_ABSSOLUTESTRUCTURES, "WS_ABSSOLUTESTRUCTURES");
				
				returnCode = "OK";
				
				if (header.getTransactionType().equals("Remove"))
				{
					// Remove is not supported: ABS006 is answered with no log record.
					codeError = "ABS006";
					msgResponse.setMessageID(header.getMessageID());
					msgResponse.setResponseCode("ERROR");
					msgResponse.setCode(codeError);
					msgResponse.setMessage(ErrorMessages.getInstance().getMessage(codeError));
					
					return ProcessProduct.convertNULLToXML();
				}
				
//				Check if the message was already processed
				WebServiceLog wsLog = null;
				
				wsLog = pdWebServiceLog.getWebSrvLog(header.getMessageID(), header.getApplication());
				
				Date today = new Date(System.currentTimeMillis());
				
				if (wsLog != null && wsLog.getReturnCode().equals("OK") && wsLog.getFunction().equalsIgnoreCase(header.getFunction()) && ABSUtil.getDaysBetween(today, new Date(wsLog.getRequestTimestamp().getTime())) <= 1)
				{
					returnCode = "OK";
					
					msgResponse.setMessageID(header.getMessageID());
					msgResponse.setResponseCode(wsLog.getReturnCode() + " - Record already processed");
					msgResponse.setCode(wsLog.getCode());
					msgResponse.setMessage("Record already processed by " + wsLog.getFunction() + " request, at date: " + dateTimeFormat.format(wsLog.getRequestTimestamp()));
					
					response = wsLog.getData() != null ? wsLog.getData().toString() : "";
										
					return response;
				}
				
				
				
				codeError = getErrorCodeSizeDef(sizeDefList, header);
				
				if (!isValidRequest(codeError, ""))
				{
					setMessageResponse(header, codeError, "");
					sdResult = null;
					return ProcessProduct.convertNULLToXML();
				}
				
				codeError = getErrorCodeFinMethod(finishingMethodList, header);
				
				if (!isValidRequest(codeError, ""))
				{
					setMessageResponse(header, codeError, "");
					fmResult = null;
					return ProcessProduct.convertNULLToXML();
				}
				
				codeError = getErrorCodeProdList(session, productList, header);
				
				if (!isValidRequest(codeError, ""))
				{
					setMessageResponse(header, codeError, "");
					return ProcessProduct.convertNULLToXML();
				}
							
				msgResponse.setMessageID(header.getMessageID());
				msgResponse.setResponseCode(returnCode);
				msgResponse.setCode(codeError);
				if (returnCode.equals("ERROR")) msgResponse.setMessage(ErrorMessages.getInstance().getMessage(codeError));
				
				if (isValidRequest(codeError, "PRDW001"))
				{
					Transaction.commit();
					
					response = ProcessProduct.convertProductToXML(session, sdResult, fmResult, prodResult);
				}else
				{
					Transaction.rollback();
					response = ProcessProduct.convertNULLToXML();
				}
				
			}catch (ABSWebServiceException webEx)
			{
				codeError = webEx.getMessage();
				codeAdditional = webEx.getAditionalErrorMessage();
				returnCode = "ERROR";
				
				msgResponse.setMessageID(header.getMessageID());
				msgResponse.setResponseCode(returnCode);
				msgResponse.setCode(codeError);
				msgResponse.setMessage(ErrorMessages.getInstance().getMessage(codeError) + codeAdditional);
			}
			
			try
			{
				// Unlike the other handlers, this log record takes the transaction type from the
				// header.
				isProcessedWebServiceLog(header.getMessageID(), header.getTransactionType(), header.getFunction(), header.getApplication(), header.getCustomer(), header.getWebuser(), returnCode, codeError, ErrorMessages.getInstance().getMessage(codeError), response, null, codeAdditional);
				
			}catch (Exception ex1)
			{
				Transaction.rollback();
				ExceptionHandlerServer.handleWithLogOnly(ex1, "Error when store/create web service log record!");
			}
			
		}catch (Exception ex)
		{
			// Only logging happens here, no rollback.
			ExceptionHandlerServer.handleWithLogOnly(ex, "Error on process product function!error : " + ex.getMessage());
			return response;
		}
		
		return response;
	}
	
	/**
	 * Loads a product by code, returning null when it cannot be found or loaded.
	 */
	public Product getProduct(String code)
	{
		Product product = null;
		
		try
		{
			long pID = HelperService.getIDByCode("PRODUCT", "CODE", "PRODUCT_ID", code);	
			product = new Product(pID);
			pdProduct.load(product);
			
			return product;
			
		}catch (Exception ex)
		{
			ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
			return null;
		}
	}

	/**
	 * Confirms purchase orders: only Update is accepted (ABS006 otherwise), a logged success is
	 * replayed, and getErrorCodePurchaseOrder with confirmation true collects headers in status 10
	 * or 20 into poResult. processPOH then confirms them and the transaction is committed; apart
	 * from a replay, the answer is the empty XML.
	 */
	@AbsTransactional(doCommit = true)
	public String processPurchaseOrderConfirmation(Session session, ArrayList poList, ABSServiceHeader header, Date dateConfirm, String remark)
	{
		String returnCode = "";
		String codeError = "";
		String response = "";
		String codeAdditional = "";

	
		try
		{
			try
			{
				returnCode = "OK";
	
				initializeWebServiceForUsage(hasWS_PURCHASEORDER, "WS_PURCHASEORDER");
	
				if(!header.getTransactionType().equals("Update"))
				{
					codeError = "ABS006";
					msgResponse.setMessageID(header.getMessageID());
					msgResponse.setResponseCode("ERROR");
					msgResponse.setCode(codeError);//WarningCode
					msgResponse.setMessage(ErrorMessages.getInstance().getMessage(codeError));
					
					return ProcessPurchaseOrderConfirmation.convertNULLToXML();
				}
	
				WebServiceLog wsLog = null;
				wsLog = pdWebServiceLog.getWebSrvLog(header.getMessageID(), header.getApplication());
	
				Date today = new Date(System.currentTimeMillis());
	
				if(wsLog != null && wsLog.getReturnCode().equals("OK") && wsLog.getFunction().equalsIgnoreCase(header.getFunction()) && ABSUtil.getDaysBetween(today, new Date(wsLog.getRequestTimestamp().getTime())) <= 1)
				{
					returnCode = "OK";
					msgResponse.setMessageID(header.getMessageID());
					msgResponse.setResponseCode(wsLog.getReturnCode()+" - Record already processed");
					msgResponse.setCode(wsLog.getCode());//WarningCode
					msgResponse.setMessage("Record already processed by "+wsLog.getFunction()+" request, at date: "+dateTimeFormat.format(wsLog.getRequestTimestamp()));
					response = wsLog.getData() != null? wsLog.getData().toString(): "";
					
					return response;
				}
	
				codeError = getErrorCodePurchaseOrder(poList, session, dateConfirm, true);
			} 
			catch(ABSWebServiceException webEx)
			{
				codeError = webEx.getMessage();
				codeAdditional = webEx.getAditionalErrorMessage();
				returnCode = "ERROR";
				msgResponse.setMessageID(header.getMessageID());
				msgResponse.setResponseCode("ERROR");
				msgResponse.setCode(codeError);
				msgResponse.setMessage(ErrorMessages.getInstance().getMessage(codeError) + codeAdditional);
			}
	
			if (!isValidRequest(codeError, ""))
			{
				setMessageResponse(header, codeError, "");
	
				sdResult = null;
				return ProcessPurchaseOrderConfirmation.convertNULLToXML();
			}
	
			msgResponse.setMessageID(header.getMessageID());
			msgResponse.setResponseCode(returnCode);
			msgResponse.setCode(codeError);//WarningCode
			if (returnCode.equals("ERROR"))
				msgResponse.setMessage(ErrorMessages.getInstance().getMessage(codeError) + codeAdditional);
	
			if (isValidRequest(codeError, ""))
			{
				// processPOH logs its failures without reporting them back, so the commit follows
				// in any case.
				processPOH(poResult, dateConfirm, remark);
				Transaction.commit();
				response = ProcessPurchaseOrderConfirmation.convertNULLToXML();
			}
			else
			{
				Transaction.rollback();
				response = ProcessPurchaseOrderConfirmation.convertNULLToXML();
			}
	
			try
			{
				isProcessedWebServiceLog(header.getMessageID(), "Update", header.getFunction(), header.getApplication(), header.getCustomer(), header.getWebuser(), returnCode, codeError, ErrorMessages.getInstance().getMessage(codeError), response, null, codeAdditional);
			}
			catch(Exception ex1)
			{
				Transaction.rollback();
				ExceptionHandlerServer.handleWithLogOnly(ex1, "Error when store/create web service log record!");
			}
		} 
		catch(Exception ex)
		{
			ExceptionHandlerServer.handleWithLogOnly(ex, "Error on process product function!error : " + ex.getMessage());
		}

		return response;
	}

	/**
	 * Confirms each purchase order's lines and header and moves the expected dates of linked work
	 * order lines; failures are logged per line or header and processing goes on.
	 */
	public void processPOH(ArrayList pohList, Date confirmDate, String remark)
	{
		Iterator it = pohList.iterator(), itPOL, itWOL, itWO;
		PurchaseOrderHeader poh;
		PurchaseOrderLine pol;
		WorkOrderLine wol;
		WorkOrder wo;
		Date currentDate = new Date(System.currentTimeMillis());
		ArrayList woList = new ArrayList();
		ArrayList wolList = new ArrayList();

		// load PurchaseOrderHeader and lines
		while(it.hasNext())
		{
			poh = (PurchaseOrderHeader)(it.next());
			itPOL = (poh.getAllPurchaseOrderLines()).iterator();

			while(itPOL.hasNext())
			{
				pol = (PurchaseOrderLine)itPOL.next();

				try
				{
					pdPurchaseOrderLine.load(pol);
					// Only lines still carrying ABSUtil.getABSMaxDate() as confirmed date get a
					// new one: the requested date when it is today or later, else today.
					if(ABSUtil.compareSQLDates(ABSUtil.getABSMaxDate(), pol.getConfirmedDate()) == 0)// not confirmed yet
					{
						if(ABSUtil.compareSQLDates(confirmDate, currentDate) >= 0)
							pol.setConfirmedDate(confirmDate);
						else
							pol.setConfirmedDate(currentDate);
					}
					// The confirmed quantity is ordered minus cancelled, so 10 and 2 give 8, on
					// every run.
					pol.setQuantityConfirmed(pol.getQuantityOrdered() - pol.getQuantityCancelled());
					pol.setConfirmationUser_id(session.getSysUserProfile().getID());
					pol.setSystemUserID(session.getSysUserProfile().getID());
					pdPurchaseOrderLine.store(pol);

					wolList = pdWorkOrderLine.getPurchaseWorkOrderLinesWebSrv(pol.getID());
					itWOL = wolList.iterator();

					while(itWOL.hasNext())
					{
						wol = (WorkOrderLine)itWOL.next();
						pdWorkOrderLine.load(wol);
						// A work order line gets the line's confirmed date as expected date only
						// while open quantity remains, such as ordered 10 against filled 6 plus
						// cancelled 2.
						if(wol.getQuantityOrdered() > wol.getQuantityFilled() + wol.getQuantityCancelled())
							wol.setExpectedDate(pol.getConfirmedDate());
						pdWorkOrderLine.store(wol);
						pdWorkOrder.load(wol.getWorkOrder());
						// Each work order is collected once, unless its status is 30 or 40, for
						// the recalculation after all headers.
						if(!woList.contains(wol.getWorkOrder()) && !(wol.getWorkOrder().getStatus().getCode().equals("30") || (wol.getWorkOrder().getStatus().getCode().equals("40"))))
							woList.add(wol.getWorkOrder());

					}
				} 
				catch(Exception ex)
				{
					ExceptionHandlerServer.handleWithLogOnly(ex, "Error on process purchaseorder confirmation function!error : " + ex.getMessage());
				}
			}

			try
			{
				// Status 10 or 20 moves to 25; the confirm date follows the same today-or-later
				// rule as the lines, and a non-empty remark replaces the stored one.
				if(poh.getStatus().getCode().equals("20") || poh.getStatus().getCode().equals("10"))
				{
					long statusID = AppServer.getInstance().getStatusID("PO", "25", session.getLocale());
					poh.setStatus(new Status(statusID));
				}
				if(ABSUtil.compareSQLDates(confirmDate, currentDate) >= 0)
					poh.setConfirmDate(confirmDate);
				else
					poh.setConfirmDate(currentDate);
				poh.setConfirmedUser_id(session.getSysUserProfile().getID());
				if(remark != null && !remark.equals(""))
					poh.setRemark(remark);
				pdPurchaseOrderHeader.store(poh);
			}
			catch(Exception exe)
			{
				ExceptionHandlerServer.handleWithLogOnly(exe, "Error on process purchaseorder confirmation function!error : " + exe.getMessage());
			}
		}
		try
		{
			itWO = woList.iterator();
			while(itWO.hasNext())
			{
				wo = (WorkOrder)itWO.next();
				// Expected completion dates are recalculated once per collected work order.
				pdWorkOrder.updateWOExpectedCompleteDate(wo.getID(), false);
			}
		}
		catch(Exception ex)
		{
			ExceptionHandlerServer.handleWithLogOnly(ex, "Error on process workorder   function!error : " + ex.getMessage());
		}
	}

	/**
	 * Fills msgResponse as ERROR with the message for codeError and rolls back, logging a rollback
	 * failure.
	 */
	protected void setMessageResponse(ABSServiceHeader header, String codeError, String warningCode)
	{
		msgResponse.setMessageID(header.getMessageID());
		msgResponse.setResponseCode("ERROR");
		msgResponse.setCode(codeError);//WarningCode
		msgResponse.setMessage(ErrorMessages.getInstance().getMessage(codeError));

		try
		{
			Transaction.rollback();
		}
		catch(Exception ex)
		{
			ExceptionHandlerServer.handleWithLogOnly(ex, "Error when rollback transaction for " + codeError + " : " + ex.getMessage());
		}
	}

	/**
	 * Resolves and loads an invoice header by number. An unknown number gives ID -1 and INV001;
	 * other failures are logged and become ABS999, except with levelLog 2, where they are dropped
	 * and invoiceHeader is returned as it stands, null or not loaded.
	 */
	protected InvoiceHeader validateInvoiceHeader(long invoiceNumber) throws ABSWebServiceException
	{
		InvoiceHeader invoiceHeader = null;
		
		try
		{
			long invoiceHeaderID = -1L;
			
			try
			{
				invoiceHeaderID = HelperService.getIDByCode("INVOICEHEADER", "INVOICENUMBER", "INVOICEHEADER_ID", Long.valueOf(invoiceNumber));
			}
			catch(ExhaustedResultSetException erse)
			{
				invoiceHeaderID = -1L;
			}
			
			invoiceHeader = new InvoiceHeader(invoiceHeaderID);
			
			if(invoiceHeader.getID() <= 0L)
				throw new ABSWebServiceException("INV001");
			
			pdInvoiceHeader.load(invoiceHeader);
		}
		catch(Exception ex)
		{
			if(levelLog == 2 || ex instanceof ABSWebServiceException)
			{
				if(ex instanceof ABSWebServiceException)
					throw (ABSWebServiceException)ex;
			}
			else
			{
				ExceptionHandlerServer.handleWithLogOnly(ex, "");
				throw new ABSWebServiceException("ABS999");
			}
		}
		
		return invoiceHeader;
	}
	
	/**
	 * Same pattern as validateInvoiceHeader: the ID is looked up in its own column only to prove
	 * the row exists, and an unknown ID gives BUN001.
	 */
	protected BusinessUnit validateBusinessUnit(long buID) throws ABSWebServiceException
	{
		BusinessUnit businessUnit = null;
		
		try
		{
			long businessUnitID = -1L;
			
			try
			{
				businessUnitID = HelperService.getIDByCode("BUSINESSUNIT", "BUSINESSUNIT_ID", "BUSINESSUNIT_ID", Long.valueOf(buID));
			}
			catch(ExhaustedResultSetException erse)
			{
				businessUnitID = -1L;
			}
			
			businessUnit = new BusinessUnit(businessUnitID);
			
			if(businessUnit.getID() <= 0L)
				throw new ABSWebServiceException("BUN001");
			
			pdBusinessUnit.load(businessUnit);
		}
		catch(Exception ex)
		{
			if(levelLog == 2 || ex instanceof ABSWebServiceException)
			{
				if(ex instanceof ABSWebServiceException)
					throw (ABSWebServiceException)ex;
			}
			else
			{
				ExceptionHandlerServer.handleWithLogOnly(ex, "");
				throw new ABSWebServiceException("ABS999");
			}
		}
		
		return businessUnit;
	}

	/**
	 * Checks a module for the plant of the session business unit; any failure is logged and counts
	 * as absent.
	 */
	protected boolean hasModule(String module)
	{
		try
		{
			return AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(), module);
		}
		catch(Exception e)
		{
			ExceptionHandlerServer.handleWithLogOnly(e, "Error while retrieving module : " + module);
		}
		return false;
	}

	
	/**
	 * With the AMMCUSTOM module, marks all stored sizes of the product inactive; failures are only
	 * logged.
	 */
	private void setAllProductSizesToInactiveForAMMCustom(Product prod)
	{
		if(!hasModule("AMMCUSTOM"))
			return;

		try
		{
			pdProductSize.setAllProductSizesToInactive(prod.getID());
		} 
		catch(Exception ex)
		{
			ExceptionHandlerServer.handleWithLogOnly(ex, "Error while setting all productsize-s to inactive" + ex.getMessage());
		}
	}
}
