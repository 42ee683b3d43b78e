package obvatia.bl.billing;

import obvatia.bl.Main;
import obvatia.bl.applicationaccess.AbsLogProcessJob;
import obvatia.bl.applicationaccess.ContextAbsLogProcessJobCreation;
import obvatia.bl.applicationaccess.LogProcessJob;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.Customer;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.pwb.Batch;
import obvatia.bl.pwb.ClientDeliveryNote;
import obvatia.callback.CallbackObject;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.SeqNextValFailure;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProxyCallbackProgressListener;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class InvoiceGenerator extends InvoiceGenerator_Rent{
	protected ArrayList batchesNotInvoiced;

	
	public ArrayList generateDirectClientInvoicesForBatches(CallbackObject pl, BusinessUnit invoiceBU,
			ArrayList batches, Date invoiceDate, String dialogCode) throws ServerArchipelException {
		noOfInvoicesGenerated = 0;
		ArrayList generatedInvoices = new ArrayList();

		// Stays -1 when no log job is created; the log files below are then created with -1 as the
		// job ID.
		long absLogProcessJobID = -1;

		ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(pl);
		ScheduledProcessLogFile logProcessing = null;
		ScheduledProcessLogFile logMissingPrices = null;
		try {
			proxyPL.startProcess();

			// create a new AbsLogProcessJob instance and get its ID as it
			// will be necessary for the creation of ScheduledProcesslogFile's.
			if (settingLogDestination > -1 && settingLogDestination != 1) {

				LogProcessJob logProcessJob = (LogProcessJob) Main.getBean(LogProcessJob.class);
				ContextAbsLogProcessJobCreation contextAbsLogprocess = new ContextAbsLogProcessJobCreation(dialogCode);
				AbsLogProcessJob absLogProcessJob = logProcessJob.createAbsLogProcessJobObject(contextAbsLogprocess);

				if (absLogProcessJob != null) {
					absLogProcessJobID = absLogProcessJob.getID();
				}

			}

			logProcessing = createLogFileForInvoice(PROCESSING_FILE_NAME, absLogProcessJobID);
			// Initialize the general data
			if (!initializeGeneralData(proxyPL, null, true)) {
				// Returning here still runs the finally block, so the summary is shown, open logs
				// are ended and endProcess is called.
				return generatedInvoices;
			}
			
			showMessage(proxyPL, null, res.getString("Invoice_Business_Unit") + " "
					+ invoiceBU.getCode()+" "
					+ invoiceBU.getDescription());

			logMissingPrices = createLogFileForInvoice(MISSING_PRICE_FILE_NAME, absLogProcessJobID);
			initLogMissingPrices(logMissingPrices);

			ArrayList allCDNforDI = pdClientDeliveryNote.getClientDelNotesForDirectInvoice(invoiceBU.getID(), batches);
			
			Hashtable allCDNPerClient = null;
			Hashtable allCDNPerClientPerCustomer = new Hashtable();
			long customerID=-1;
			ArrayList clientDeliveryNotes = null;
			for (Iterator it = allCDNforDI.iterator(); it.hasNext();) {
				ClientDeliveryNote cdn = (ClientDeliveryNote)it.next();
				
				// The customer's inner map is looked up only when the customer differs from the
				// previous note. Notes for one customer that are not consecutive still end up in
				// the same inner map.
				if(customerID==-1 || customerID != cdn.getCustomer().getID()){
					customerID = cdn.getCustomer().getID();
					if(allCDNPerClientPerCustomer.get(customerID)==null){
						allCDNPerClient = new Hashtable();
						allCDNPerClientPerCustomer.put(customerID, allCDNPerClient);
					}
					else
						allCDNPerClient = (Hashtable)allCDNPerClientPerCustomer.get(customerID);
				}
				
				long clientID = cdn.getClient().getID();
				
				clientDeliveryNotes = (ArrayList)allCDNPerClient.get(clientID);
				
				if(clientDeliveryNotes==null){
					clientDeliveryNotes = new ArrayList();
				}
				
				clientDeliveryNotes.add(cdn);
				// Only needed when the list was just created; putting back an existing list
				// changes nothing.
				allCDNPerClient.put(clientID, clientDeliveryNotes);
			}
			
			proxyPL.setNoOfUnitsBar(allCDNPerClientPerCustomer.size());
			for (Iterator itAllCDNPerClientPerCustomer = allCDNPerClientPerCustomer.keySet().iterator(); itAllCDNPerClientPerCustomer.hasNext();) {
				// Hashtable keys are autoboxed Long values, so they are unboxed here. Hashtable
				// gives no iteration order, so customers are processed in no set order.
				long custID = (Long)itAllCDNPerClientPerCustomer.next();
				allCDNPerClient = (Hashtable) allCDNPerClientPerCustomer.get(custID);
				Customer customer;
				ArrayList generatedInvoicesPerCustomer;
				customer = new Customer(custID);
				pdCustomer.loadInfo(customer);
				pdCustomer.loadCustomerInfoForInvoice(customer);
				
				if(customer.getDebtor().getCustomerBillingInfo()!=null) {
					pdPaymentTerms.loadInfo(customer.getDebtor().getCustomerBillingInfo().getPaymentTerms());
				}
				customer.setAllSpecialCharges(pdCustomerSpecialCharge.loadAll(customer.getID()));
				customer.setInvoiceComment(pdCustomerBillingComment.loadInvoiceComment(customer.getID()));	
				customer.setSplitInvoices(0);

				actionsAfterSwitchingCustomer(proxyPL, logProcessing, customer);
				pdCustomer.lockAndGetUpdateInfo(customer);
				InvoiceFrequency invoiceFrequency = new InvoiceFrequency(0L);
				
				generatedInvoicesPerCustomer = processCustomer(proxyPL, customer, invoiceBU,
						invoiceDate, null, null, null, false, invoiceDate, invoiceDate, 1, null, null, -1, null, 
						logProcessing, logMissingPrices, null, false, false, -1, -1, 
						-1, -1, null, null, false, 0, true, -1L, 999999999999L, 
						false, false, invoiceFrequency, null, false, true, false, allCDNPerClient, false, null, null, null, null, null, null);
				
				generatedInvoices.addAll(generatedInvoicesPerCustomer);
				proxyPL.incrementBar();
			}
			
			// Batches in batchesNotInvoiced are removed from the caller's own list, so they are
			// skipped by the timestamp update below. contains, indexOf and remove all match by
			// equals.
			if(batchesNotInvoiced!=null && batchesNotInvoiced.size()>0){
				for (int i = 0; i < batchesNotInvoiced.size(); i++) {
					Batch batchToBeRemoved = (Batch)batchesNotInvoiced.get(i);
					if(batches.contains(batchToBeRemoved))
					{
						showErrorMessage(proxyPL, logProcessing, res.getString("Batch") + " "+
								((Batch) (batches.get(batches.indexOf(batchesNotInvoiced.get(i))))).getBatchNumber() + " "
								+ res.getString("cannot_be_invoiced"));
						batches.remove(batchesNotInvoiced.get(i));

					}
				}
			}
			// Nothing is committed here when no batches remain.
			if (batches != null && batches.size() > 0) {
				pdBatch.updateDirectInvoiceTimestamp(batches);
				Transaction.commit();
			}
		} catch (ProcessCancelledException pce) {

		} catch (SeqNextValFailure snvfe) {
			showErrorMessage(proxyPL, null, snvfe.getMessage());
		} catch (Exception ex) {
			showErrorMessage(proxyPL, null, res.getString("tproxyPL_ErrorMessage1") + ex.getMessage());

			ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Generate_Invoices"));
		} finally {

			// Runs after success, an early return, a cancellation or an error, so the counts shown
			// may be partial. A cancellation is swallowed without any message.
			try {
				showMessage(proxyPL, null, res.getString("Number_of_invoices") + " "
						+ noOfInvoicesGenerated);
				showMessage(proxyPL, null, res.getString("Total_invoice_amount") + " "
						+ ABSUtil.round(generatedAmount, 7));
				if (logProcessing != null) {
					logProcessing.end();
				}

				if (logMissingPrices != null) {
					logMissingPrices.end();
				}
			} catch (Exception ex) {
				// A failure while closing the logs is only logged, so endProcess below is still
				// reached.
				ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Error_closing_log"));
			}
			proxyPL.endProcess(session);

		}

		return generatedInvoices;
	}
}
