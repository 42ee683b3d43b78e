package obvatia.bl.billing;

import obvatia.bl.Main;
import obvatia.bl.applicationaccess.AbsLogProcessJob;
import obvatia.bl.applicationaccess.ContextAbsLogProcessJobCreation;
import obvatia.bl.applicationaccess.LogProcessJob;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerActivities;
import obvatia.bl.customer.Language;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.Status;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.SeqNextValFailure;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProxyCallbackProgressListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class InvoiceGenerator extends InvoiceGenerator_Rent {
	
	
	private boolean verifyIncludeNotActivityRelated(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing, ArrayList activityGroups) {
		// A null list means no activity grouping applies, so non-activity charges are included. An
		// empty list excludes them.
		if(activityGroups == null)
			return true;
		
		if(activityGroups.size() <= 0)
			return false;
		
		CustomerActivities cua;
		for (Iterator it = activityGroups.iterator() ; it.hasNext();) {
			cua = (CustomerActivities)it.next();
			if(cua.isIncludeNotActivityRelCharges()==true){
				showMessage(proxyPL, logProcessing, "Activity code : " + cua.getActivity().getCode() + " has includeNotActivityRelCharges = Y");
				return true;
			} 
		}
		
		return false;
	}
	
	
	private ArrayList createActivityGroups(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing, ArrayList custActivities){
		ArrayList activityGroups = new ArrayList();
		ArrayList activityGroupSeparteInvoice=null;
		ArrayList activityGroupNonSeparteInvoice=new ArrayList();		
		
		// Returns null, not an empty list, for null or empty input. Callers can pass that null to
		// verifyIncludeNotActivityRelated, which then answers true.
		if(custActivities==null || custActivities.size()==0)
			return null;
		
		CustomerActivities cua;
		for (Iterator it = custActivities.iterator(); it.hasNext();) {
			activityGroupSeparteInvoice = new ArrayList();
			cua=(CustomerActivities) it.next();
			
			// Each separately invoiced activity gets its own one-element group, in input order.
			// All other activities share one group, which is appended last and only if non-empty.
			if(cua.isSeparateInvoice()){
				showMessage(proxyPL, logProcessing, "Activity code : " + cua.getActivity().getCode() + " is separated invoiced");
				activityGroupSeparteInvoice.add(cua);
				activityGroups.add(activityGroupSeparteInvoice);		
			}else {
				showMessage(proxyPL, logProcessing, "Activity code : " + cua.getActivity().getCode() + " is not separated invoiced");
				activityGroupNonSeparteInvoice.add(cua);
			}
		}
		
		if(activityGroupNonSeparteInvoice!=null && activityGroupNonSeparteInvoice.size()>0)
			activityGroups.add(activityGroupNonSeparteInvoice);
		
		return activityGroups;
	}
	
	// Creates credit correction invoices for the customer's previous invoices in advance that are to be credited
	public boolean createCreditCorrectionInvoicesHTS(Customer customer, String calledFromDialog) throws ServerArchipelException, IOException, ProcessCancelledException {
		ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(null);
		ScheduledProcessLogFile logProcessing = null;
		noOfInvoicesGenerated = 0;

		long absLogProcessJobID = -1;

		try {
			proxyPL.startProcess();

			//Load cust data
			pdCustomer.loadInfo(customer);

			// Destinations -1 and 1 create no job, so the ID stays -1 and the end-timestamp update
			// in finally is skipped.
			if (settingLogDestination > -1 && settingLogDestination != 1) {
				LogProcessJob logProcessJob = (LogProcessJob) Main.getBean(LogProcessJob.class);
				//creating abslogobjectprocessjob
				ContextAbsLogProcessJobCreation contextAbsLogprocess = new ContextAbsLogProcessJobCreation(calledFromDialog);
				AbsLogProcessJob absLogProcessJob = logProcessJob.createAbsLogProcessJobObject(contextAbsLogprocess);
				if(absLogProcessJob!=null)
				 absLogProcessJobID = absLogProcessJob.getID();
				 
			}
			logProcessing = createLogFileForInvoice(PROCESSING_FILE_NAME, absLogProcessJobID);
			
			// Returning here still runs finally, which writes the summary and closes the log.
			if (initializeGeneralData(proxyPL, logProcessing, false) == false) {
				return false;
			}

			ArrayList toBeCredited = pdInvoiceHeader.getPrevInvoicesInAdvToBeCredited(customer.getID());
			InvoiceHeader crPerInv;
			InvoiceHeader ih;
			for (Iterator it = toBeCredited.iterator(); it.hasNext();) {
				ih = (InvoiceHeader)it.next();

				pdInvoiceHeader.load(ih);
				crPerInv = addCreditCorrectionInvoiceHTSSplitUp(ih);

				saveInvoiceHeader(proxyPL, logProcessing, null, crPerInv, "", false, true);
				// The original is flagged as credited and stored only after its credit invoice was
				// saved. If saving throws, the original stays uncredited.
				ih.setCredited(1);
				pdInvoiceHeader.store(ih);
			}

			// The bar advances once per call, not once per credited invoice.
			proxyPL.incrementBar();
			return true;

		} catch (SeqNextValFailure snvfe) {

			showErrorMessage(proxyPL, logProcessing, snvfe.getMessage());
			ExceptionHandlerServer.handle(snvfe);
			return false;
		} catch (Exception ex) {
			showErrorMessage(proxyPL, logProcessing, "tproxyPL_ErrorMessage1" + ex.getMessage());

			ExceptionHandlerServer.handle(ex, res.getString("Generate_Invoices"), session);

			return false;
		} finally {
			// Errors while writing the summary are only logged, so the job end timestamp and
			// endProcess still run.
			try {
				showMessage(proxyPL, logProcessing, res.getString("Number_of_invoices") + " " + noOfInvoicesGenerated);

				showMessage(proxyPL, logProcessing, res.getString("Total_invoice_amount") + " " + ABSUtil.round(generatedAmount, 7) + ", " + res.getString("last_gen_invoice") + " " + ABSUtil.round(lastGeneratedAmount,7));

				if (logProcessing != null) {
					logProcessing.end();
				}

			} catch (Exception e) {
				ExceptionHandlerServer.handleWithLogOnly(e,res.getString("Error_closing_log"));

			}
			if (absLogProcessJobID > 0) {
				((LogProcessJob) Main.getBean(LogProcessJob.class)).updateAbsLogProcessJobForEndTimestamp(absLogProcessJobID);
			}
			
			proxyPL.endProcess(session);
		}
	}
	
	//creates credit invoices for the original invoice and its split-up invoices and returns the last one
	protected InvoiceHeader addCreditCorrectionInvoiceHTSSplitUp(InvoiceHeader originalInvoiceHeader) throws ServerArchipelException { 
		ArrayList addInvoices = new ArrayList();
		InvoiceHeader ih;
		InvoiceHeader creditInvoiceHeader = null;
		
		if((originalInvoiceHeader.getSplitUpCode() != null) && (originalInvoiceHeader.getCustomer()!=null)) {
			addInvoices = pdInvoiceHeader.getAddSplitUpInvoices(originalInvoiceHeader.getID(), originalInvoiceHeader.getCustomer().getID(), originalInvoiceHeader.getInvoiceDate()
					,originalInvoiceHeader.getInvoiceFrequency().getID() ,originalInvoiceHeader.getInvoiceBusinessUnit().getID(), 0,"2");
		}
		if(addInvoices == null)
			addInvoices = new ArrayList();
		// The original is appended after its split-up invoices, so it is processed last and its
		// credit is the one returned. Credits built for the split-ups are not returned.
		addInvoices.add(originalInvoiceHeader);	
		long idIH = -1;
		for (Iterator it = addInvoices.iterator(); it.hasNext();) {
			ih = (InvoiceHeader)it.next();
			pdInvoiceHeader.load(ih);
			creditInvoiceHeader = addCreditCorrectionInvoiceHTS(ih);
		}
		
		return creditInvoiceHeader;
	}
	
	protected InvoiceHeader addCreditCorrectionInvoiceHTS(InvoiceHeader originalInvoiceHeader) throws ServerArchipelException {
		long creditInvoiceHeaderID = -1;
		String commInCustLang = null;
		Status status = new Status();
		
		status.setStatusType("IN");
		status.setCode("1");
		pdStatus.loadByUniqueIndex(status);
		
		Language lang = ((originalInvoiceHeader.getCustomer() == null) || (originalInvoiceHeader.getCustomer().getLanguage() == null))?null:new Language(originalInvoiceHeader.getCustomer().getLanguage().getID());
		if (lang != null) {
			pdLanguage.loadInfo(lang);
			// Assumes the language code has at least five characters, with the language in
			// positions 0-1 and the country in 3-4. For example, "nl_BE" gives locale nl_BE.
			String langCode = lang.getCode().substring(0, 2).toLowerCase();
        	String country = lang.getCode().substring(3, 5).toUpperCase();
        	ABSResourceBundle myResources = ABSResourceBundle.getBundle("ServerMessages_Res", new Locale(langCode, country));
        	if (myResources != null) {
        		commInCustLang = myResources.getString("txtCreditComment");
        	}
			
		}
		// Falls back to the default bundle when the customer has no language or the localized text
		// is blank.
		if ((commInCustLang == null) || (commInCustLang.trim().equals(""))) {
			commInCustLang = res.getString("txtCreditComment");
		}

		InvoiceHeader creditInvoiceHeader = (InvoiceHeader)originalInvoiceHeader.makeCreditCopy(false);
		creditInvoiceHeader.setStatus(status);
		// This reads the invoice number from the copy before it is replaced by -999 further down,
		// so moving this call after that assignment would put -999 into the comment.
		creditInvoiceHeader.setInvoiceComments(commInCustLang + " " + creditInvoiceHeader.getInvoiceNumber());
		
		//set the customer and related data
		Customer customer = new Customer(originalInvoiceHeader.getCustomer().getID());
		pdCustomer.loadInfo(customer);	
		pdAddress.loadInfo(customer.getVisitAddress());
		Customer cust = new Customer(originalInvoiceHeader.getDebtor().getID());
		pdCustomer.loadCustomerInfoForInvoice(cust);
		// The customer's own invoice address is preferred, and the debtor's is used only when the
		// customer has none.
		Address invAddress = customer.getInvoiceAddress();
		if(invAddress == null)
			invAddress = cust.getInvoiceAddress();
		if(invAddress != null) {
			pdAddress.loadInfo(invAddress);
		}
		creditInvoiceHeader.setAddress(invAddress);
		creditInvoiceHeader.setDeliveryAddress(customer.getVisitAddress());
		creditInvoiceHeader.setDebtor(cust.getDebtor());
		creditInvoiceHeader.setInvoiceNumber(-999L);
		// The copy's lines are cleared so that it carries only the credit lines built below.
		creditInvoiceHeader.setInvoiceLines(null);
		
		//Get invoice lines
		ArrayList invoiceLines = originalInvoiceHeader.getInvoiceLines();
		if(invoiceLines != null) {
			boolean otherBM = false;
			ArrayList invoiceLinesOtherBM = new ArrayList();

			for (Iterator it = invoiceLines.iterator(); it.hasNext();) {
				InvoiceLine crtIl = (InvoiceLine)it.next();

				//credit product invoice lines of subtype 7 or 8
				if ((crtIl instanceof InvoiceLineProduct) && ((crtIl.getInvoiceLineSubType() == 7) || (crtIl.getInvoiceLineSubType() == 8))) {
					ArrayList oldInvoiceLineDetails = crtIl.getAllInvoiceLineDetails();
					//copy invoice lines
					crtIl.setInvoiceHeader(creditInvoiceHeader); //sets the new invoice header where the line is copied
					// Lines with details are rebuilt through createInvoiceLines from a
					// product-list entry that mirrors the line. Lines without details are
					// collected and turned into credit lines in one call afterwards.
					if(oldInvoiceLineDetails != null && oldInvoiceLineDetails.size() > 0) {
						ArrayList allInvoiceLineDetails = InvoiceHeader.makeCreditInvoiceLineDetails(crtIl.getAllInvoiceLineDetails(), creditInvoiceHeader);
						
						ProductListPerCustomer plpc = new ProductListPerCustomer();
						plpc.setProduct(((InvoiceLineProduct)crtIl).getProduct());
						plpc.setSizeDefinition(((InvoiceLineProduct)crtIl).getSizeDefinition());
						plpc.setFinishingMethod(((InvoiceLineProduct)crtIl).getFinishingMethod());
						plpc.setCustomCode(crtIl.getCode());
						plpc.setCustomDescription(crtIl.getDescription());
						plpc.setBillingMethod(((InvoiceLineProduct)crtIl).getBillingMethod());
						plpc.setSoilCountMethod(((InvoiceLineProduct)crtIl).getSoilCountMethod());
						
						createInvoiceLines(creditInvoiceHeader, plpc, allInvoiceLineDetails, null, false);
					}
					else {
						otherBM = true;
						invoiceLinesOtherBM.add(crtIl);
					}
				}
			}

			if(otherBM) {
				creditInvoiceHeader.setInvoiceLines(InvoiceHeader.makeCreditInvoiceLines(invoiceLinesOtherBM, true));
			}
			// Taxes are attached before the SPECIAL line is created. TAX lines are added only for
			// debtors without consolidated invoicing.
			if (isInvoiceLineTypeDefined(18)) {
				attachTaxesToInvoiceLines(null, null, creditInvoiceHeader);
			}
			
			ArrayList costCenters = pdCostCenter.getInfoCollection(customer.getID());
			CostCenter defaultCostCenter = null;
			// The first cost center returned becomes the default, and it stays null when the
			// customer has none.
			if((costCenters != null) && (costCenters.size() != 0)) {
				defaultCostCenter = (CostCenter)costCenters.get(0);
			}
			//Create the SPECIAL Invoice Line, if it is defined
			if (isInvoiceLineTypeDefined(16)) {
				createSPECIALInvoiceLines(null, null, creditInvoiceHeader, defaultCostCenter, null, 0, false, null, null, null, null, false, null);
			}
			
			if (isInvoiceLineTypeDefined(18)) {
				showDebugMessage(null, null, 1, "Create TAX Invoice Lines");
				if(!creditInvoiceHeader.getDebtor().getCustomerBillingInfo().isConsolidatedInvoice())
					createTAXInvoiceLines(null, null, creditInvoiceHeader);
			}

		}
		return creditInvoiceHeader;
	}
	
}
