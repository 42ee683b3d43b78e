/*
 * Creates a direct invoice for one customer from selected sales and credit notes (work orders).
 * collect supplies the note lines to invoice, the notes themselves and the customer's cost
 * centers. createInvoiceHeaderObject builds a one-day header on the invoice date, and
 * doGenerateInvoiceLines has InvoiceLineSales add the lines, then records the notes in the
 * processed entities. saveInvoiceHeaderAndLines hangs each collected line back on its recorded
 * note before creating, and possibly splitting, the invoice. updateProcessedCustomerCollection
 * then marks the recorded notes' lines as invoiced on that invoice.
 */
package obvatia.bl.invgen.cust;

import obvatia.bl.Main;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.invgen.InvoiceEntities;
import obvatia.bl.invgen.InvoiceGenerationException;
import obvatia.bl.invgen.InvoiceParametersForCustomerDTO;
import obvatia.bl.invgen.line.sales.InvoiceLineSales;
import obvatia.dal.garment.IPDWorkOrder;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class CustomerInvoiceGeneratorSalesNoteEU extends AbstractCustomerInvoiceGenerator<Customer> {

	/**
	 * First invoice produced by the last successful save; stays as before when nothing was
	 * created.
	 */
	private InvoiceHeader createdInvoice;
	private IPDWorkOrder pdWorkOrder;
	


	public InvoiceHeader getCreatedInvoice()
	{
		return createdInvoice;
	}

	public void setCreatedInvoice(InvoiceHeader createdInvoice)
	{
		this.createdInvoice = createdInvoice;
	}

	@Override
	protected void updateProcessedCustomerCollection(InvoiceHeader invoiceHeader, ProcessedCustomerCollections processedInvoiceEntities) throws ServerArchipelException
	{
		// the lines of the sales and credit notes invoiced are the invoice's, so that no later run bills them again
		pdWorkOrder.setLinesToInvoiced(processedInvoiceEntities.getSalesAndCreditNotesInvoiced(), invoiceHeader);
	}

    @Override
    protected void resetInvoiceEntities()
    {
        // Clears the per-customer entities so a new customer does not inherit the previous one's
        // data.
        this.getInvoiceEntities().resetInvoiceEntitiesForCustomer();
    }
    
    @Override
    protected void createAnOtherInvoiceHeader_for_CREDIT_LOSS() throws ServerArchipelException
    {
    }

	@Override
	protected InvoiceHeader saveInvoiceHeaderAndLines(InvoiceEntities invoiceEntities, InvoiceParametersForCustomerDTO parameters) throws ServerArchipelException
	{
		String crtWO = null;
		ArrayList<InvoiceHeader> generatedInvoices = null;
		
		InvoiceHeaderAndLinesCreator ihc=Main.getBean(InvoiceHeaderAndLinesCreator.class);
		// With no lines at all, the customer is logged and an InvoiceGenerationException is thrown
		// instead of returning null.
		if(invoiceHeader.getInvoiceLines() != null && invoiceHeader.getInvoiceLines().size() != 0)
		{
			// Relinking first makes each recorded work order carry its own lines when the invoice
			// is created.
			relinkWorkOrderLines();
			// The creator gets getParam(), while the note log below reads the work orders from the
			// parameters argument.
			generatedInvoices = ihc.createAndSplitInvoice(this, getParam(),invoiceHeader, false);
			for (Iterator<WorkOrder> it = parameters.getWorkOrders().iterator();it.hasNext();)
            {
				WorkOrder wo = it.next();
                // Origin 6 is logged as a sales note, any other origin as a credit note, e.g.
                // origin 6 with number 1234 gives "Sales note: 1234".
                crtWO = (wo.getOrigin()==6 ? "Sales note: " : "Credit note: ");
                crtWO += wo.getWorkOrderNumber();
				write_processLOG(crtWO);
            }
			// When the invoice is split, only the first part is kept and returned.
			if (generatedInvoices!=null && !generatedInvoices.isEmpty())
			{
				createdInvoice = generatedInvoices.get(0);
				return generatedInvoices.get(0);
			}
			else
			{
			    // When nothing was created, the customer goes to the parent's not-invoiced log as
			    // number;name;last invoice date at level 3, the parent's count rises and null is
			    // returned.
			    addToLog(getParentInvoiceGenerator().logNotInvoicedCustomers, invoiceHeader.getCustomer().getNumber()+";"+invoiceHeader.getCustomer().getName()+";"+
					pdCustomer.getLastInvoiceDate(invoiceHeader.getCustomer().getID()),3);
			    getParentInvoiceGenerator().incrementNoOfNotInvoicedCustomers();
			}
		}
		else
		{
		    write_processLOG(res.getString("Customer") + " " +invoiceHeader.getCustomer().getNumber()+"," + res.getString("no_invoice_created") + "," + res.getString("nothing_found_to"));
		    throw new InvoiceGenerationException(res.getString("Customer") + " " + invoiceHeader.getCustomer().getNumber()+"," + res.getString("no_invoice_created") + "," + res.getString("nothing_found_to"));
		}
		return null;
	}

    @Override
    protected void doGenerateInvoiceLines(Customer parameters) throws ServerArchipelException
    {
        InvoiceLineSales lineSalesNotes = Main.getBean(InvoiceLineSales.class);
		lineSalesNotes.doGenerateDirectLinesEU(invoiceHeader);
		saveCustomerInitialCollectionIntoProcessedInvoiceEntities();
    }

	@Override
	protected InvoiceHeader createInvoiceHeaderObject(InvoiceParametersForCustomerDTO parameters, Customer customer, InvoiceHeaderCreator invoiceHeaderCreator) throws ServerArchipelException
	{
		// Uses the direct-invoice frequency; start and end are both the invoice date, so the
		// period is a single day.
		invoiceHeader = invoiceHeaderCreator.createInvoiceHeaderObject(this,customer,parameters,getInvoiceEntities().getDirectInvoiceFrequency());
		invoiceHeader.setEndDate(getGlobalParam().getInvoiceDate());
		invoiceHeader.setInvoiceType(4);
		invoiceHeader.setStartDate(getGlobalParam().getInvoiceDate());
		//customer collections
		customer.setAllSpecialCharges(pdCustomerSpecialCharge.loadAll(customer.getID()));
		customer.setInvoiceComment(pdCustomerBillingComment.loadInvoiceComment(customer.getID()));
		customer.setSplitInvoices(0);
		//set New Status
		invoiceHeader.setStatus(getInvoiceEntities().getStatusInvoice().get("2"));
		
		return invoiceHeader;
	}

	@Override
	protected boolean validateCustomerAndLogInfo(Customer customer, Customer parent, Date invoiceDate) throws ServerArchipelException
	{
		return true;
	}

	
	@Override
    protected List<?> collect(CustomerCollection name) throws ServerArchipelException
    {
		InvoiceParametersForCustomerDTO param = getParam();
		switch(name)
		{
    		case WORKORDERSFORSALES:
    			// The last argument is true only when the emblems-on-sales-note setting equals 1.
    			return pdWorkOrderLine.getLinesToInvoiceForSalesCreditNotes(param.getInvoiceBU(), param.getCustomer(), param.getWorkOrders(), getSettingOrModule().getSettingEmblemsOnSalesNote()==1);
    		case SALES_CREDIT_NOTELINES:
    			// the sales and credit notes that the invoice bills
    			return param.getWorkOrders();
    		case COSTCENTERS:
    		    return pdCostCenter.getInfoCollection(param.getCustomer().getID());//List all Cost Center  
            // Any other collection name gives null.
            default: return null; 
        }
    }
	
	/**
	 * Matches each line's work order in the processed list through indexOf, so WorkOrder equality
	 * decides the match; lines whose order is not listed are dropped, and calling this twice adds
	 * the lines twice.
	 */
	protected void relinkWorkOrderLines() throws ServerArchipelException
	{
		ArrayList salesAndCreditNotesLines = getInitialCollection(CustomerCollection.WORKORDERSFORSALES);
		ArrayList salesAndCreditNotesInvoiced = getInvoiceEntities().getProcessedInvoiceEntities().getSalesAndCreditNotesInvoiced(); 
		if (salesAndCreditNotesInvoiced!=null && salesAndCreditNotesLines!=null)
		{
			for (Iterator itLines=salesAndCreditNotesLines.iterator();itLines.hasNext();)
			{
				WorkOrderLine wol=(WorkOrderLine) itLines.next();
				int idx = salesAndCreditNotesInvoiced.indexOf(wol.getWorkOrder());
				if (idx>=0)
				{
					WorkOrder wo = (WorkOrder) salesAndCreditNotesInvoiced.get(idx);
					if (wo.getAllWorkOrderLines()==null)
						wo.setAllWorkOrderLines(new ArrayList<WorkOrderLine>());
					wo.getAllWorkOrderLines().add(wol);
				}
			}
		}
	}
	
	private void saveCustomerInitialCollectionIntoProcessedInvoiceEntities() throws ServerArchipelException
    {
	    ProcessedCustomerCollections processedInvoiceEntities = getInvoiceEntities().getProcessedInvoiceEntities();
	    //save workorders invoiced in processedInvoiceEntities
	    ArrayList workOrders = getInitialCollection(CustomerCollection.SALES_CREDIT_NOTELINES);
        // Appends to the processed list in place, so that list must already exist.
        if (workOrders != null) processedInvoiceEntities.getSalesAndCreditNotesInvoiced().addAll(workOrders);
    }
}
