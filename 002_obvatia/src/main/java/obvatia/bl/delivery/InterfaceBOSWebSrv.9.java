package obvatia.bl.delivery;

import obvatia.bl.HelperService;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.WebServiceLog;
import obvatia.bl.garment.PurchaseOrderHeader;
import obvatia.bl.garment.PurchaseOrderLine;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.Product;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.bl.webservice.blweb.InterfaceBOSGenericWebSrv;
import obvatia.bl.webservice.errors.ErrorMessages;
import obvatia.bl.webservice.process.ProcessPurchaseOrderConfirmation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.Transaction;
import obvatia.dal.garment.IPDPurchaseOrderLine;
import obvatia.exceptions.ABSWebServiceException;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.util.ABSUtil;
import obvatia.webservice.generated.xmlbindings.absserviceheader.ABSServiceHeader;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope(value="prototype")
public class InterfaceBOSWebSrv extends InterfaceBOSGenericWebSrv
{
	protected SimpleDateFormat dateTimeFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
	static IPDPurchaseOrderLine pdPurchaseOrderLine;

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
					
					// Any transaction type other than "Update" is rejected with ABS006 before the
					// log lookup or any validation runs, so nothing is stored for that request.
					return ProcessPurchaseOrderConfirmation.convertNULLToXML();
				}
	
				WebServiceLog wsLog = null;
				wsLog = pdWebServiceLog.getWebSrvLog(header.getMessageID(), header.getApplication());
	
				Date today = new Date(System.currentTimeMillis());
	
				// A repeat of a message ID counts as a duplicate only when its earlier log entry
				// returned OK, has the same function and is at most one day old. A failed earlier
				// attempt, or one older than a day, is processed again from the start.
				if(wsLog != null && wsLog.getReturnCode().equals("OK") && wsLog.getFunction().equalsIgnoreCase(header.getFunction()) && ABSUtil.getDaysBetween(today, new Date(wsLog.getRequestTimestamp().getTime())) <= 1)
				{
					returnCode = "OK";
					msgResponse.setMessageID(header.getMessageID());
					msgResponse.setResponseCode(wsLog.getReturnCode()+" - Record already processed");
					msgResponse.setCode(wsLog.getCode());//WarningCode
					msgResponse.setMessage("Record already processed by "+wsLog.getFunction()+" request, at date: "+dateTimeFormat.format(wsLog.getRequestTimestamp()));
					response = wsLog.getData() != null? wsLog.getData().toString(): "";
					
					// The duplicate reply returns the response stored in the earlier log entry, or
					// an empty string when none was stored. No new log entry is written on this
					// path.
					return response;
				}
	
				// The last argument is passed as true for this call. The PO list that processPOH
				// works on is poResult, not poList, so poResult is presumably filled by this call.
				codeError = getErrorCodePurchaseOrder(poList, session, dateConfirm, true);
			} 
			catch(ABSWebServiceException webEx)
			{
				// The exception message carries the error code, which is looked up in
				// ErrorMessages. The additional text is appended to the message without a
				// separator.
				codeError = webEx.getMessage();
				codeAdditional = webEx.getAditionalErrorMessage();
				returnCode = "ERROR";
				msgResponse.setMessageID(header.getMessageID());
				msgResponse.setResponseCode("ERROR");
				msgResponse.setCode(codeError);
				msgResponse.setMessage(ErrorMessages.getInstance().getMessage(codeError) + codeAdditional);
			}
	
			// An invalid code rolls back and returns before the log is written, so a failed
			// validation leaves no web service log entry.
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
	
			// isValidRequest is called with the same arguments as above, so at this point it is
			// always true and the else branch cannot run.
			if (isValidRequest(codeError, ""))
			{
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
				// The log stores the returnCode and codeError, and the stored response is what a
				// duplicate request replays within a day.
				isProcessedWebServiceLog(header.getMessageID(), "Update", header.getFunction(), header.getApplication(), header.getCustomer(), header.getWebuser(), returnCode, codeError, ErrorMessages.getInstance().getMessage(codeError), response, null, codeAdditional);
			}
			catch(Exception ex1)
			{
				// The commit has already happened, so this rollback only affects work done after
				// the commit, such as the log insert.
				Transaction.rollback();
				ExceptionHandlerServer.handleWithLogOnly(ex1, "Error when store/create web service log record!");
			}
		} 
		catch(Exception ex)
		{
			// Any other failure is only logged, and the method then returns whatever response held
			// at that point, often an empty string.
			ExceptionHandlerServer.handleWithLogOnly(ex, "Error on process product function!error : " + ex.getMessage());
		}

		return response;
	}

	/**
	 * Each purchase order line is confirmed in its own try block, so one failing line is logged
	 * and skipped while the header and the other lines are still stored.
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
					// Only lines still carrying the maximum date get a confirmed date. Lines
					// confirmed earlier keep their date, but their confirmed quantity and user are
					// still overwritten.
					if(ABSUtil.compareSQLDates(ABSUtil.getABSMaxDate(), pol.getConfirmedDate()) == 0)// not confirmed yet
					{
						// A confirmation date in the past is replaced by today. For example, a
						// request dated yesterday is stored with today's date.
						if(ABSUtil.compareSQLDates(confirmDate, currentDate) >= 0)
							pol.setConfirmedDate(confirmDate);
						else
							pol.setConfirmedDate(currentDate);
					}
					// The confirmed quantity is ordered minus cancelled. For example, ordered 100
					// and cancelled 20 gives 80 confirmed.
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
						// The expected date moves only on work order lines with an open quantity.
						// For example, ordered 10, filled 6 and cancelled 4 leaves nothing open,
						// so the date is kept.
						if(wol.getQuantityOrdered() > wol.getQuantityFilled() + wol.getQuantityCancelled())
							wol.setExpectedDate(pol.getConfirmedDate());
						pdWorkOrderLine.store(wol);
						pdWorkOrder.load(wol.getWorkOrder());
						// Each work order is queued once, and only when its status is not 30 or
						// 40. Its completion date is recalculated after all headers are done.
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
				// Headers in status 10 or 20 move to PO status 25. Headers in any other status
				// keep their status but still get the confirm date and user.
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
				// A null or empty remark leaves the existing remark unchanged.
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
				pdWorkOrder.updateWOExpectedCompleteDate(wo.getID(), false);
			}
		}
		catch(Exception ex)
		{
			ExceptionHandlerServer.handleWithLogOnly(ex, "Error on process workorder   function!error : " + ex.getMessage());
		}
	}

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
			// At log level 2, an unexpected exception is swallowed and the method returns the
			// header object as it is, which may not have been loaded. At other levels, it is
			// logged and turned into ABS999.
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
			
			// An ID of -1 means no row was found, and this throws BUN001 before any load.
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

	protected boolean hasModule(String module)
	{
		try
		{
			// Any failure while resolving the plant or the module counts as the module being
			// absent.
			return AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(), module);
		}
		catch(Exception e)
		{
			ExceptionHandlerServer.handleWithLogOnly(e, "Error while retrieving module : " + module);
		}
		return false;
	}

	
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
