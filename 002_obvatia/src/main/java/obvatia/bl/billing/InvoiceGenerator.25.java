package obvatia.bl.billing;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.Cluster;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Customer;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.pwb.Client;
import obvatia.bl.pwb.ClientBillingInfo;
import obvatia.bl.pwb.ClientContactPerson;
import obvatia.bl.pwb.ClientDeliveryNote;
import obvatia.bl.pwb.ClientDeliveryNoteLine;
import obvatia.bl.pwb.ClientResident;
import obvatia.dal.Transaction;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;
import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope(value = "prototype")
public class InvoiceGenerator extends InvoiceGenerator_Rent {


	protected ArrayList batchesNotInvoiced;

	
	/**
	 * Process all invoices for the specified client, wash categories and all other data are already received.
	 * @param proxyPL Proxy reference to callback interface
	 * @param customer the related customer object
	 * @param invoiceBU the related invoice BusinessUnit
	 * @param invoiceDate the date of invoice
	 * @param helperDates ArrayList of type Date
	 * @param visitDates ArrayList of type Date
	 * @param custActivities ArrayList of active sales activities for the customer
	 * @param logProcessing the log file to write messages into
	 * @param logMissingPrices the log file to write missing article prices log information
	 * @return the generated invoice header or <code>null</code> if no invoice was created
	 * @throws Exception technical problem occurred while generating the invoice
	 */
	private final InvoiceHeader processClient(ProxyCallbackProgressListener proxyPL, Customer customer, 
			BusinessUnit invoiceBU,
			Date invoiceDate, Date startDate, Date endDate, int invoiceType, 
			ArrayList helperDates, ArrayList visitDates, int noOfDeliveries, 
			ArrayList custActivities, ScheduledProcessLogFile logProcessing, 
			ScheduledProcessLogFile logMissingPrices, ScheduledProcessLogFile logNotProcessedNotes, boolean tgForecastGen,
			Client client, ArrayList plpcLines, ArrayList wcpcLines, 
			Cluster cluster, ArrayList wPriceLists, ArrayList wDiscountLists, 
			ArrayList clientDeliveryNotesPerClient, boolean generateRevenueInvoices, CostCenter defaultCostCenter, 
			InvoiceFrequency invoiceFrequency) throws Exception {

		// These fields carry state between clients on the shared generator, so they must be reset
		// here; latestClientDeliveryNote is later one of the signals that lets an invoice be
		// created.
		crtTemporarDummyID = 1L;
		latestClientDeliveryNote = null;

		ClientContactPerson clientContactPerson = pdClientContactPerson.getContactPersonForType(client.getID(), -1);
		
		client.setCustomer(customer);
		client.setBillingInfo(new ClientBillingInfo(client.getID()));
		pdClientBillingInfo.loadInfo(client.getBillingInfo());
		pdClientInvoiceCategory.loadInfo(client.getBillingInfo().getInvoiceCategory());
		if (client.getBillingInfo() != null && client.getBillingInfo().getInvoiceCategory() != null) {			
			if (client.getBillingInfo().getInvoiceCategory().getPaymentTerms() != null) {
				pdPaymentTerms.loadInfo(client.getBillingInfo().getInvoiceCategory().getPaymentTerms());
			} 
		}
		if (clientContactPerson != null) {
			String eMail = null;
			// The addresses are joined with ";". For example, client "a@x" plus contact "b@y"
			// gives "a@x;b@y". If neither send-by value is 1, the contact's email is overwritten
			// with null.
			if (client.getBillingInfo().getSendInvoiceBy() == 1) {
				eMail = client.getEmail();
			} 
			if (clientContactPerson.getSendInvoiceBy() == 1) {
				eMail = (eMail != null && !eMail.isEmpty()) ? (eMail  + ";" + clientContactPerson.getEmail()) : clientContactPerson.getEmail();
			}
			clientContactPerson.setEmail(eMail);
		}
		// This is 1 when an explicit delivery note list is passed (direct invoicing) and 0 for
		// period runs.
		int clientInvoiceType = clientDeliveryNotesPerClient != null ? 1 : 0;
		long clientCategoryID = -1L;
		boolean hasRentLines = false;
		// The invoice address falls back to the debtor's, and the extra names come from the same
		// source as the address. The frequency passed in wins; otherwise a period run uses the
		// customer's frequency and a direct run uses frequency 0.
		InvoiceHeader invoiceHeader = createClientInvoiceHeader(customer, 
				customer.getInvoiceAddress() != null ? customer.getInvoiceAddress() : customer.getDebtor().getInvoiceAddress(), 
			    invoiceFrequency != null ? invoiceFrequency : (clientDeliveryNotesPerClient == null ? customer.getInvoiceFrequency() : new InvoiceFrequency(0L)), 
				invoiceBU, invoiceType, startDate, endDate, invoiceDate, 
				customer.getInvoiceAddress() != null ? customer.getExtraname1() : customer.getDebtor().getExtraname1(), 
				customer.getInvoiceAddress() != null ? customer.getExtraname2() : customer.getDebtor().getExtraname2(),
				clientContactPerson, client, cluster, generateRevenueInvoices,  clientInvoiceType);

		ArrayList cdnHeaders = null, cdnLines = null, printResidentialLabelLines = null, 
					clientDelNoteSpCharges = null;
		ArrayList<ClientDeliveryNote> cDelNotesForLabels = new ArrayList<ClientDeliveryNote>(), 
				cDelNotesForCustomerSpCharges = new ArrayList<ClientDeliveryNote>();
		HashMap clientRentAdjustmentLines = null;
		// Capped and flat-rate customers take the else branch, which uses the capped-client
		// queries and the per-category option flags.
		customerIsCappedClientInvoice = hasCappedClientInvoices || hasResidentialFlatRate;
		
		if (!customerIsCappedClientInvoice) {
			boolean isInvoicingLabels = client.getBillingInfo().getInvoiceCategory().getInvoiceLabels() == 1,
					isInvoicingWeight = client.getBillingInfo().getInvoiceCategory().getInvoiceWeight() == 1.0;
			if(customerIsCappedClientInvoice)
			{
				if (client instanceof ClientResident){
					ClientResident cr = (ClientResident)client;
					if(cr.getClientCategory()!=null){
						clientCategoryID=cr.getClientCategory().getID();
					}
				}
				Boolean[] usedForOptionSelected = pdClientCategory.getAllUsedForOptionSelectedPerClientCategory(customer.getID(), clientCategoryID, false);
				isInvoicingLabels = usedForOptionSelected != null && usedForOptionSelected[2] != null;
				isInvoicingWeight = usedForOptionSelected != null && usedForOptionSelected[4] != null;
			}
			if (isInvoiceLineTypeDefined(3) || isInvoiceLineTypeDefined(27)) {
				if (clientDeliveryNotesPerClient != null) {
					cdnHeaders = pdClientDeliveryNote.getNotInvoicedClientDelNotesDirect(clientDeliveryNotesPerClient, tgForecastGen);
				} else {
					// With checkInvoicedBU unset, -1 is passed instead of the business unit ID.
					cdnHeaders = pdClientDeliveryNote.getNotInvoicedClientDelNotes(checkInvoicedBU ? invoiceBU.getID() : -1L, customer.getID(), client.getID(), startDate, endDate, 1, tgForecastGen);								
				}
				// The size call requires the lookups to return a list, not null.
				showDebugMessage(proxyPL, logProcessing, 1, "Number of client delivery notes =" + cdnHeaders.size());
			}
			
			if (isInvoiceLineTypeDefined(26) || isInvoiceLineTypeDefined(5)) {
				if (clientDeliveryNotesPerClient != null) {
					cdnLines = pdClientDeliveryNoteLine.getNotInvoicedLinesDirect(clientDeliveryNotesPerClient, tgForecastGen);
				} else {
					cdnLines = pdClientDeliveryNoteLine.getNotInvoicedLines(checkInvoicedBU ? invoiceBU.getID() : -1L, customer.getID(), client.getID(), startDate, endDate, tgForecastGen, clientInvoicedBasedOn);
				}
				showDebugMessage(proxyPL, logProcessing, 1, "Number of client delivery note lines =" + cdnLines.size());
			}
			// Collect the delivery notes used for label invoicing and for special charges
			if (cdnLines != null && (isInvoiceLineTypeDefined(27) || isInvoiceLineTypeDefined(16))) {
				for (Iterator it = cdnLines.iterator(); it.hasNext(); ) {
					ClientDeliveryNoteLine cdnl = (ClientDeliveryNoteLine) it.next();
					if (!cDelNotesForLabels.contains(cdnl.getClientDeliveryNote()) && isInvoicingLabels) {
						cDelNotesForLabels.add(cdnl.getClientDeliveryNote());
					}
					if (cdnl.getClientDeliveryNote().getClient().getBillingInfo().getInvoiceCategory().getInvoiceTo() != 0 && !cDelNotesForCustomerSpCharges.contains(cdnl.getClientDeliveryNote())) {
						cDelNotesForCustomerSpCharges.add(cdnl.getClientDeliveryNote());
					}
				}
			}
			if (cdnHeaders != null){
				for (Iterator it = cdnHeaders.iterator(); it.hasNext(); ) {
					ClientDeliveryNote cdn = (ClientDeliveryNote) it.next();
					// A header with no weighing category, or with weight not invoiced, is dropped
					// from weight invoicing but can still feed labels. The first such note is kept
					// as latestClientDeliveryNote so the invoice can still be created below.
					if (cdn.getWeighingCategory() == null || !isInvoiceLineTypeDefined(3) || !isInvoicingWeight ) { 
						it.remove();	// no weighing is invoiced for this delivery note -> remove from collection
						if (latestClientDeliveryNote == null) {
							latestClientDeliveryNote = cdn;
						}
					} 
					if (isInvoiceLineTypeDefined(27) && !cDelNotesForLabels.contains(cdn) && isInvoicingLabels) {
						cDelNotesForLabels.add(cdn);
					}
				}
			}		
		} else {
			if (client instanceof ClientResident){
				ClientResident cr = (ClientResident)client;
				if(cr.getClientCategory()!=null){
					clientCategoryID=cr.getClientCategory().getID();
				}
			}
			Boolean[] usedForOptionSelected = pdClientCategory.getAllUsedForOptionSelectedPerClientCategory(customer.getID(), clientCategoryID, false);
			if (isInvoiceLineTypeDefined(3) || isInvoiceLineTypeDefined(27)) {
				if (clientDeliveryNotesPerClient != null) {
					cdnHeaders = pdClientDeliveryNote.getNotInvoicedClientDelNotesDirect(clientDeliveryNotesPerClient, tgForecastGen);
				} else {
					cdnHeaders = pdClientDeliveryNote.getNotInvoicedClientDelNotesForCappedClient(checkInvoicedBU ? invoiceBU.getID() : -1L, customer.getID(), client.getID(), startDate, endDate, tgForecastGen, false);
				}			
				// In the capped branch the label note list is always replaced by a period query
				// with the last flag true, even when a direct note list was passed.
				cDelNotesForLabels = pdClientDeliveryNote.getNotInvoicedClientDelNotesForCappedClient(checkInvoicedBU ? invoiceBU.getID() : -1L, customer.getID(), client.getID(), startDate, endDate, false, true);
				showDebugMessage(proxyPL, logProcessing, 1, "Number of client delivery notes =" + cdnHeaders.size());
			}
			if (isInvoiceLineTypeDefined(26) || isInvoiceLineTypeDefined(5)) {
				if (clientDeliveryNotesPerClient != null) {
					cdnLines = pdClientDeliveryNoteLine.getNotInvoicedLinesDirect(clientDeliveryNotesPerClient, tgForecastGen);
				} else {
					cdnLines = pdClientDeliveryNoteLine.getNotInvoicedLinesForCappedClient(checkInvoicedBU ? invoiceBU.getID() : -1L, customer.getID(), client.getID(), startDate, endDate, tgForecastGen, clientInvoicedBasedOn);
				}
				showDebugMessage(proxyPL, logProcessing, 1, "Number of client delivery note lines =" + cdnLines.size());
			}
			if (cdnLines != null && (isInvoiceLineTypeDefined(27) || isInvoiceLineTypeDefined(16))) {
				for (Iterator it = cdnLines.iterator(); it.hasNext(); ) {
					ClientDeliveryNoteLine cdnl = (ClientDeliveryNoteLine) it.next();
					// Labels here depend on a non-null element at index 2 of the per-category
					// option flags.
					if (!cDelNotesForLabels.contains(cdnl.getClientDeliveryNote()) && usedForOptionSelected != null && usedForOptionSelected[2] != null) {
						cDelNotesForLabels.add(cdnl.getClientDeliveryNote());
					}
					// Unlike the other branch, every note goes to special charges here, with no
					// check on the invoice category's invoiceTo value.
					if (!cDelNotesForCustomerSpCharges.contains(cdnl.getClientDeliveryNote()))
						cDelNotesForCustomerSpCharges.add(cdnl.getClientDeliveryNote());									
				}
			}
			if (cdnHeaders != null){
				for (Iterator it = cdnHeaders.iterator(); it.hasNext(); ) {
					ClientDeliveryNote cdn = (ClientDeliveryNote) it.next();
					if (cdn.getWeighingCategory() == null || !isInvoiceLineTypeDefined(3)) {	
						it.remove();	// no weighing is invoiced for this delivery note -> remove from collection
						if (latestClientDeliveryNote == null) {
							latestClientDeliveryNote = cdn;
						}
					} 
					if (isInvoiceLineTypeDefined(27) && !cDelNotesForLabels.contains(cdn) && usedForOptionSelected != null && usedForOptionSelected[2] != null) {
						cDelNotesForLabels.add(cdn);
					}
					// In the capped branch, headers also feed the special charges list.
					if (isInvoiceLineTypeDefined(16) && !cDelNotesForCustomerSpCharges.contains(cdn))
						cDelNotesForCustomerSpCharges.add(cdn);
				}
			}
		}		
		if (isInvoiceLineTypeDefined(27)) {
			printResidentialLabelLines = pdPrintQueueResidential.getLinesToInvoice(checkInvoicedBU ? invoiceBU : null, cDelNotesForLabels, 
					tgForecastGen);
			showDebugMessage(proxyPL, logProcessing, 1, "Number of print residential label lines =" + printResidentialLabelLines.size());
		}					
		// Special charges per note need cdnLines, which is loaded only for line types 26 or 5,
		// even though headers may have added notes.
		if (cdnLines != null && isInvoiceLineTypeDefined(16)){
			clientDelNoteSpCharges = pdClientDeliveryNoteSpecCharge.getLinesToInvoice(checkInvoicedBU ? invoiceBU : null, cDelNotesForCustomerSpCharges, tgForecastGen);
			showDebugMessage(proxyPL, logProcessing, 1, "Number of client del note sp charge lines =" + clientDelNoteSpCharges.size());
		}		
		ArrayList spChargesPerInvCategory = null;
		if (isInvoiceLineTypeDefined(16)) {
			spChargesPerInvCategory = pdClientInvoiceCategoryCharge.getLinesToInvoice(client.getBillingInfo().getInvoiceCategory().getID());
			showDebugMessage(proxyPL, logProcessing, 1, "Number of sp charge defined per invoice category =" + spChargesPerInvCategory.size());
		}
		if ((hasCappedClientInvoices || hasResidentialFlatRate) && 
				( (cdnHeaders != null && cdnHeaders.size() > 0 && isInvoiceLineTypeDefined(3)) || 
				(cdnLines != null && cdnLines.size() > 0 && (isInvoiceLineTypeDefined(26) || isInvoiceLineTypeDefined(5))) ||
				(printResidentialLabelLines != null && printResidentialLabelLines.size() > 0 && isInvoiceLineTypeDefined(27)) || clientRentAdjustmentLines != null)) {
			allInventoryCategory = pdInventoryCategoryProduct.getAllInventoryCategoryUseForInvoicingPerCustomer(customer.getID(), customer.getCountry().getID());
		}		
		ArrayList processedCDNLines = new ArrayList(), processedCDNHeaders = new ArrayList();		
		// Rent lines need the PWB rent feature, rent enabled for clients, line type 30 and a
		// non-zero invoiceTo.
		if 	(hasPWBRent && customer.getCustomerResidentialSettings() != null && customer.getCustomerResidentialSettings().getRentForClients() == 1 && isInvoiceLineTypeDefined(30) &&
		     client.getBillingInfo().getInvoiceCategory().getInvoiceTo() != 0) {
			Date lastClientRentdate = startDate;
			// For invoice type 4, rent starts the day after the last client rent date; a last rent
			// on day 10 gives day 11. Nothing is fetched unless that start is before endDate.
			if (invoiceType == 4)   // start the day after the last client rent date
				lastClientRentdate = ABSUtil.getDatePlusDays(pdClient.getLastClientRentdate(client.getID()), 1);
			if (ABSUtil.compareSQLDates(lastClientRentdate, endDate) < 0) {
				clientRentAdjustmentLines = pdClientRentAdjustment.getClientRentAdjustmentsForInvoicePerPSFMYearWeek(-1L, client.getID(), 
						startDate, endDate, invoiceHeader.getCustomer().getID(), invoiceHeader.getEndDate());
			}
		}
		// This check repeats after the rent lookup, so a client whose only content is rent
		// adjustments still gets inventory categories. The null check keeps an already loaded list
		// from being fetched again.
		if ((hasCappedClientInvoices || hasResidentialFlatRate) && allInventoryCategory == null && 
        		( (cdnHeaders != null && cdnHeaders.size() > 0 && isInvoiceLineTypeDefined(3)) || 
        		(cdnLines != null && cdnLines.size() > 0 && (isInvoiceLineTypeDefined(26) || isInvoiceLineTypeDefined(5))) ||
				(printResidentialLabelLines != null && printResidentialLabelLines.size() > 0 && isInvoiceLineTypeDefined(27)) || clientRentAdjustmentLines != null)) {
			allInventoryCategory = pdInventoryCategoryProduct.getAllInventoryCategoryUseForInvoicingPerCustomer(customer.getID(), customer.getCountry().getID());
		}
		if (clientRentAdjustmentLines != null) {
			showDebugMessage(proxyPL, logProcessing, 1, "Create RESIDENTIAL RENT Lines");
			// hasRentLines lets an invoice be created even without delivery notes.
			createRESIDENTIAL_RENTInvoiceLines(proxyPL, logProcessing, invoiceHeader, client, clientRentAdjustmentLines, clientCategoryID);
			hasRentLines = true;					
		}					
		if (cdnHeaders != null && cdnHeaders.size() > 0 && isInvoiceLineTypeDefined(3)) {
			showDebugMessage(proxyPL, logProcessing, 1, "Create SOIL WEIGHT Lines");
			createRESIDENTIAL_WEIGHTInvoiceLines(proxyPL, logProcessing, invoiceHeader, wcpcLines, cdnHeaders, processedCDNHeaders, clientCategoryID);
		}					
		// Wash and sales lines read the same cdnLines and share processedCDNLines, which is then
		// passed to createInvoiceForClient.
		if (cdnLines != null && cdnLines.size() != 0 && isInvoiceLineTypeDefined(26)) {
			showDebugMessage(proxyPL, logProcessing, 1, "Create RESIDENTIAL WASH Invoice Lines");
			createRESIDENTIAL_WASH_Client_InvoiceLines(proxyPL, logProcessing, invoiceHeader, plpcLines, cdnLines, processedCDNLines, wPriceLists, wDiscountLists, custActivities, clientCategoryID);					
		}
		if (cdnLines != null && cdnLines.size() != 0 && isInvoiceLineTypeDefined(5)) {
			showDebugMessage(proxyPL, logProcessing, 1, "Create SALES Invoice Lines");
			createSALES_Client_InvoiceLines(proxyPL, logProcessing, invoiceHeader, plpcLines, cdnLines, processedCDNLines, wPriceLists, wDiscountLists, custActivities, clientCategoryID);					
		}
		ArrayList processedLabelResidential = new ArrayList();
		if (printResidentialLabelLines != null && printResidentialLabelLines.size() != 0 && isInvoiceLineTypeDefined(27)) {						
			showDebugMessage(proxyPL, logProcessing, 1, "Create RESIDENTIAL LABEL Invoice Lines");					
			createRESIDENTIAL_LABELInvoiceLines(proxyPL, logProcessing, invoiceHeader, printResidentialLabelLines, processedLabelResidential, clientCategoryID);
		}
		if (clientDelNoteSpCharges != null && clientDelNoteSpCharges.size() != 0 && isInvoiceLineTypeDefined(16)) {
			showDebugMessage(proxyPL, logProcessing, 1, "Create SPECIAL CHARGES Invoice Lines based on ClientDeliveryNotes");
			createRESIDENTIAL_SPECIAL_Client_InvoiceLines(proxyPL, logProcessing, invoiceHeader, clientDelNoteSpCharges);
		}
		// Charges defined per invoice category are added only when the invoice already has lines,
		// so they never create an invoice on their own.
		if (spChargesPerInvCategory != null && spChargesPerInvCategory.size() > 0 && isInvoiceLineTypeDefined(16) && invoiceHeader.getInvoiceLines() != null && invoiceHeader.getInvoiceLines().size() != 0) {
			showDebugMessage(proxyPL, logProcessing, 1, "Create SPECIAL CHARGES Invoice Lines defined per Invoice Category");
			// The overload with a cost center is used only when week statistics are on and a
			// default cost center exists.
			if (hasWeekStatistics && defaultCostCenter != null) {
				createRESIDENTIAL_SPECIAL_ClientInvCateg_InvoiceLines(proxyPL, logProcessing, invoiceHeader, spChargesPerInvCategory, defaultCostCenter);
			} else {
				createRESIDENTIAL_SPECIAL_ClientInvCateg_InvoiceLines(proxyPL, logProcessing, invoiceHeader, spChargesPerInvCategory);
			}
		}

		// A forecast run returns the header before any commit or rollback, and before the counters
		// are updated.
		if (tgForecastGen) {
			return invoiceHeader; 
		}
		// create the invoice only if there's a delivery note, rent lines or label notes
		// and at least one invoice line
		if ((latestClientDeliveryNote != null || hasRentLines || cDelNotesForLabels != null) && invoiceHeader.getInvoiceLines() != null && invoiceHeader.getInvoiceLines().size() != 0) {
			// Direct invoicing writes the invoice with the final status.
			if (clientDeliveryNotesPerClient != null) {
				invoiceHeader.setStatus(statusFinalInvoice);
			}
			fillClientInvoiceHeaderInfo(invoiceHeader, latestClientDeliveryNote, client, customer, clientContactPerson);
			createInvoiceForClient(proxyPL, logProcessing, logMissingPrices, invoiceType, invoiceHeader, true, true, true, processedCDNHeaders, processedCDNLines, 
					processedLabelResidential, clientDelNoteSpCharges, generateRevenueInvoices, defaultCostCenter);
			// If finalizing a direct invoice fails, the batch of every passed note is recorded
			// once, everything written for this client is rolled back, and null is returned.
			// Period runs always commit.
			if (clientDeliveryNotesPerClient != null && !finalizeDirectInvoiceEU(proxyPL, logProcessing, invoiceHeader, true)) {
				if (batchesNotInvoiced == null)
					batchesNotInvoiced = new ArrayList();
				for (int i = 0; i < clientDeliveryNotesPerClient.size(); i++) {
					ClientDeliveryNote cdn = (ClientDeliveryNote) clientDeliveryNotesPerClient.get(i);
					if (!batchesNotInvoiced.contains(cdn.getBatch()))
						batchesNotInvoiced.add(cdn.getBatch());
				}
				Transaction.rollback();
				return null;
			} else {
				Transaction.commit();
			}
			showMessage(proxyPL, logProcessing, res.getString("msgInvCreatedClient") + 
					" " + invoiceHeader.getInvoiceHeaderClient().getClient().getClientNumber() + ", " + 
					res.getString("invoice_amount") + " " + invoiceHeader.getPreBilledAmount() + ".");
			showMessage(proxyPL, logProcessing, "\r\n");
			showMessage(proxyPL, logProcessing, "\r\n");
			// The counters change only for invoices that were committed.
			noOfInvoicesGenerated++;
			generatedAmount += invoiceHeader.getPreBilledAmount();
			cdnHeaders = null; cdnLines = null; printResidentialLabelLines = null; processedCDNLines = null; clientDelNoteSpCharges = null;
			return invoiceHeader;
		}
		else {
			// This discards anything written for this client in the open transaction.
			Transaction.rollback();
			showMessage(proxyPL, logProcessing, res.getString("msgClient") + 
					" " + client.getClientNumber() + ", " + 
					res.getString("no_invoice_created") + 
					", " +
					res.getString("nothing_found_to"));
			return null;
		}
	}
	
}
