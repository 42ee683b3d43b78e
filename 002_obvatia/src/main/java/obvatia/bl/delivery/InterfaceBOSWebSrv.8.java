package obvatia.bl.delivery;

import obvatia.bl.DescriptionObject;
import obvatia.bl.HelperService;
import obvatia.bl.customer.WebServiceLog;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.PackContents;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductFinishingMethod;
import obvatia.bl.product.ProductSize;
import obvatia.bl.session.Session;
import obvatia.bl.webservice.blweb.InterfaceBOSGenericWebSrv;
import obvatia.bl.webservice.errors.ErrorMessages;
import obvatia.bl.webservice.process.ProcessProduct;
import obvatia.dal.AbsTransactional;
import obvatia.dal.Transaction;
import obvatia.dal.product.IPDProduct;
import obvatia.exceptions.ABSWebServiceException;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.util.ABSUtil;
import obvatia.webservice.generated.xmlbindings.absserviceheader.ABSServiceHeader;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Scope("prototype")
@Service
public class InterfaceBOSWebSrv extends InterfaceBOSGenericWebSrv
{
	private IPDProduct		pdProduct;
	protected SimpleDateFormat dateTimeFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
	
	private String fillPackContents(Product prod)
	{
		if (prod == null) return "";
		
		ArrayList<PackContents> list = prod.getAllPackContents();
		if (list == null || list.size() == 0) return "";
		
		Iterator<PackContents> it = list.iterator();
		while(it.hasNext())
		{
			PackContents ps = it.next();
			
			// Each component must name a product by code. The first failing row ends validation,
			// and its error code is returned with nothing written back to the product.
			if (ps.getProduct() == null || ps.getProduct().getCode() == null) return "PRD032";
			
			try
			{
				long id = HelperService.getIDByCode("PRODUCT", "CODE", "PRODUCT_ID", ps.getProduct().getCode());
				Product product = new Product(id);
				pdProduct.load(product);
				
				// A pack cannot contain another pack.
				if (product.isPack())
				{
					return "PRD083";
				}
				
				// Under "New", an inactive product cannot be used as a pack component.
				if (ps.getWebServiceTransaction().getWebservicetype().equals("New") && product.isActive() == false)
				{
					return "PRD084";
				}
				
				// When the pack's type of merchandise is 3, every component in a "New" request
				// must also be type 3. This check reads the product sent in the request, before it
				// is replaced by the loaded one.
				if (prod.getTypeOfMerchandise() == 3 && 
						ps.getWebServiceTransaction().getWebservicetype().equals("New") && ps.getProduct().getTypeOfMerchandise() != 3)
				{
					return "PRD085";
				}
				
				// From here on the row refers to the loaded product, so its ID is set. Both the
				// product and the pack are set to the same loaded object.
				ps.setProduct(product);
				ps.setPack(product);
				
				if (ps.getSizeDefinition() != null)
				{
					try
					{
						long sideId = HelperService.getIDByCode("SIZEDEFINITION", "CODE", "SIZEDEFINITION_ID", ps.getSizeDefinition().getCode());
						
						// For a pack that already exists, the size must already be defined on it.
						// For a pack with no ID yet, this check is skipped.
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
						
						if (prod.getID() > 0 && !pdProductFinishingMethod.existsFinMethodSize(prod.getID(), fmID)) return "PRD087";
						
						ps.getFinishingMethod().setID(fmID);
						
					}catch (Exception ex)
					{
						ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
						return "PRD029";
					}
				}
				
				// The amount must be positive; zero is rejected.
				if (ps.getAmount() <= 0) return "PRD090";
				
				// Both the finishing method and the size definition are read here without a null
				// check.
				boolean isDefInList = isProdSizeFmDefined(prod, ps.getFinishingMethod().getCode(), ps.getSizeDefinition().getCode(), ps.getProduct().getCode());
				// Under "New", an existing pack may not receive a combination it already holds.
				if (isDefInList && prod.getID() > 0 && ps.getWebServiceTransaction().getWebservicetype().equals("New")) return "PRD089";
				
				// Rows become inserts for a product that has no ID yet under "New", or, under
				// "CreateOrUpdate", for a new product or a product/size/finishing-method
				// combination not already in its pack contents. The sequence is reset to 0 here
				// and assigned in the second pass.
				if ((prod.getID() < 0 && ps.getWebServiceTransaction().getWebservicetype().equals("New")) || 
					((prod.getID() < 0 || !isDefInList) && ps.getWebServiceTransaction().getWebservicetype().equals("CreateOrUpdate")))
				{
					ps.setDbFlag('I');
					ps.setSequenceNumber((short) 0);
				}
				if (isDefInList && prod.getID() > 0 && ps.getWebServiceTransaction().getWebservicetype().equals("CreateOrUpdate")) ps.setDbFlag('U');
				
				if (prod.getID() > 0 && ps.getWebServiceTransaction().getWebservicetype().equals("Remove"))
				{
					// A removal is accepted only when the combination is already listed and the
					// loaded component holds more than one pack-content row. Otherwise "PRD089" is
					// returned, the same code as a duplicate under "New".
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
		
		// Sequence numbers are assigned in a second pass so that validation of every row finishes
		// before any numbering. Two new rows with the same pack, product, size and finishing
		// method then get consecutive numbers: the first takes the stored maximum plus one, and
		// the next takes that number plus one.
		ArrayList<PackContents> listUpdated = new ArrayList<PackContents>();
		Iterator<PackContents> itList = list.iterator();
		while(itList.hasNext())
		{
			PackContents ps = itList.next();
			
			if (ps.getDbFlag() == 'I')
			{
				try
				{
					// A non-zero result means an earlier row in this request already took a
					// sequence for the same combination, so the database maximum is skipped.
					// Example: stored max 4 gives the first new row 5 and the second 6.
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
	
	private int getSeqFromList(ArrayList<PackContents> list, PackContents pcCurrent)
	{
	    Iterator<PackContents> it = list.iterator();
	    int seq = 0;
	    while (it.hasNext())
	    {
	    	PackContents pc = (PackContents) it.next();
	    	// Only rows already flagged 'I' and matching on all four IDs count. The first match in
	    	// list order is returned, and 0 means none was found.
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
	 * This validates each finishing method and then creates or stores it. It stops at the first
	 * error code, so methods before the failing one may already be written, and rollback is left
	 * to processProduct.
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
					fmID = HelperService.getIDByCode("FINISHINGMETHOD", "CODE", "FINISHINGMETHOD_ID", code);
					fm.setID(fmID);
					
					finMethod.setID(fmID);
					pdFinishingMethod.load(finMethod);
		
					// In retrieve mode the method is only returned, and no field checks are made.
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
					// A failed lookup or load is an error only in update mode. In add mode it
					// means the method does not exist yet, and processing continues.
					if (isUpdateMode(header, fmID)) return "PRD029";
				}
				
				// A new method with no description in the session language gets one equal to its
				// code.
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
				
				if (isAddMode(header, fmID) && fm.isDefActive() == false) fm.setActive(true);
				// A non-positive price factor defaults to 1 for a new method. For an update, it
				// keeps the stored value.
				if (isAddMode(header, fmID) && fm.getPriceFactor() <=0) fm.setPriceFactor(1);
				
				if (isUpdateMode(header, fmID) && fm.getPriceFactor() <= 0) fm.setPriceFactor(finMethod.getPriceFactor());
				// The allowed range is 1 to 99999 inclusive.
				if (fm.getPriceFactor() < 1 || fm.getPriceFactor() > 99999) return "PRD030";
				
				try
				{
					if (isAddMode(header, fmID)) pdFinishingMethod.create(fm);
				
					if (isUpdateMode(header, fmID))
					{
						finMethod.setPriceFactor(fm.getPriceFactor());	
						finMethod.setActive(fm.isActive());
						pdFinishingMethod.store(finMethod);
					}
					
					// The code is cleared on the returned object after it is written.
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
				
				// "Remove" transactions are refused outright with ABS006.
				if (header.getTransactionType().equals("Remove"))
				{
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
				
				// This is an idempotency check. A message ID and application that already returned
				// OK for the same function within about one day get the stored response again, and
				// processing is skipped.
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
				
				
				
				// The steps run in order: size definitions, then finishing methods, then products.
				// The first failing step ends the request, and the result list of that step is
				// cleared.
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
				
				// Commit happens only when the code passes the check with "PRDW001" as its second
				// argument. Otherwise every write from the earlier steps is rolled back.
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
				// The outcome is logged even after an ABSWebServiceException, so later duplicate
				// checks can find it. A failure while logging rolls the transaction back.
				isProcessedWebServiceLog(header.getMessageID(), header.getTransactionType(), header.getFunction(), header.getApplication(), header.getCustomer(), header.getWebuser(), returnCode, codeError, ErrorMessages.getInstance().getMessage(codeError), response, null, codeAdditional);
				
			}catch (Exception ex1)
			{
				Transaction.rollback();
				ExceptionHandlerServer.handleWithLogOnly(ex1, "Error when store/create web service log record!");
			}
			
		}catch (Exception ex)
		{
			ExceptionHandlerServer.handleWithLogOnly(ex, "Error on process product function!error : " + ex.getMessage());
			return response;
		}
		
		return response;
	}
	
	/**
	 * Returns null when the code cannot be resolved or loaded.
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
}
