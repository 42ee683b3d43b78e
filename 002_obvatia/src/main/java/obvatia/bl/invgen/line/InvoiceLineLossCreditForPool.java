/*
 * Builds pool loss and pool credit invoice lines under invoice line type 9. A line is built only
 * when type 9 is defined, the LOSSFORPOOL module is present and the customer's
 * charge-loss-for-pool flag is 1. Each non-null unique-item collection (loss, then credit) becomes
 * one product invoice line. Each item in it is added to cost center invoice lines, week-based cost
 * center reports and activities per processing business unit. The report total and processed
 * quantity feed the line, and the subtype is set afterwards.
 */
package obvatia.bl.invgen.line;

import obvatia.bl.Main;
import obvatia.bl.billing.CostCenterInvoiceLine;
import obvatia.bl.billing.CostCenterReport;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLineActivity;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.invgen.costcenter.CostCenterInvoiceLineProcess;
import obvatia.bl.invgen.costcenter.CostCenterReportProcess;
import obvatia.bl.invgen.cust.CustomerCollection;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.scan.UniqueItemLoss;
import obvatia.dal.billing.IPDInvoiceLineSubType;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service 
@Scope("prototype")
public class InvoiceLineLossCreditForPool extends AbstractInvoiceLineGenerator {

	IPDInvoiceLineSubType pdInvoiceLineSubType;
	
	InvoiceLineLossCreditForPool(){
		// Line type 9 is fixed here; loss and credit lines are told apart only by the subtype set
		// on each created line.
		super(9,0);  //loss line type, distinguished by subtype
	}
	
	public void doGeneratePeriodicalLines(InvoiceHeader invoiceHeader) throws ServerArchipelException {

		// If any of the three checks fails, the method returns before reading either collection,
		// so no lines are created and nothing is recorded.
		boolean hasLossForPool = settingsAndModules.hasModule("LOSSFORPOOL");
		if (!custInvGen.isInvoiceLineTypeDefined(9)||
			!hasLossForPool||
			invoiceHeader.getCustomer().getChargeLossForPoolItems()!=1) {
			
			return;
		}

		
			
			// Either collection may be null, and that part is then skipped; the unchecked casts
			// assume the collections hold UniqueItemLoss items.
			ArrayList<UniqueItemLoss> uiCreditForPool  = (ArrayList<UniqueItemLoss>)  custInvGen.getInitialCollection(CustomerCollection.UICREDITFORPOOL);
			ArrayList<UniqueItemLoss> uiLossForPool = (ArrayList<UniqueItemLoss>)  custInvGen.getInitialCollection(CustomerCollection.UILOSSFORPOOL);
		
			if (uiLossForPool != null) {
				custInvGen.write_debugMessage(1, "Create loss CREDIT for POOL INVOICE");
				createLossCreditForPoolInvoiceLine(invoiceHeader, uiLossForPool, 37);  //lossforpool subtype
				
				// The loss collection is stored on the processed entities only after its line is
				// created.
				custInvGen.getInvoiceEntities().getProcessedInvoiceEntities().setUiLossForPool(uiLossForPool);
			}
			if (uiCreditForPool != null) {
				custInvGen.write_debugMessage(1, "Create loss CREDIT for POOL INVOICE");
				createLossCreditForPoolInvoiceLine(invoiceHeader, uiCreditForPool, 38); //creditforpool subtype
				
				custInvGen.getInvoiceEntities().getProcessedInvoiceEntities().setUiLossCredit(uiCreditForPool);
			}
			
			
		}
		

	protected void createLossCreditForPoolInvoiceLine(InvoiceHeader invoiceHeader, ArrayList uiLossCredit, int subtype) throws ServerArchipelException  {
		
		// The description is looked up by subtype and line type 9 in the session's current
		// language.
		String description = pdInvoiceLineSubType.getDescription(subtype, 9L, session.getCurrentLanguage().getID());
		double amount = 0;
		int billQty = 0;
		
		Iterator it = uiLossCredit.iterator();
		ArrayList<CostCenterReport> costCenterReportLines = new ArrayList<CostCenterReport>();
		ArrayList<CostCenterInvoiceLine> costCenterInvoiceLines = new ArrayList<CostCenterInvoiceLine>();
		ArrayList<InvoiceLineActivity> invoiceLineActivities = new ArrayList<InvoiceLineActivity>();
		
		
		CostCenterInvoiceLineProcess ccil = Main.getBean(CostCenterInvoiceLineProcess.class);
    	CostCenterReportProcess ccrp = Main.getBean(CostCenterReportProcess.class);
    	InvoiceLineActivityProcess ila =  Main.getBean(InvoiceLineActivityProcess.class);
    
    	int lossForPoolMethod = settingsAndModules.getLossForPoolMethod();
    	BusinessUnit bu = invoiceHeader.getInvoiceBusinessUnit();
		
		UniqueItemLoss uil;
		while (it.hasNext()) {
			uil = (UniqueItemLoss) it.next();
			
			
			uil.setLossStatus(1);
			// Subtype 37 takes the item's loss amount and any other subtype its credit amount;
			// every item counts as quantity 1.
			amount = subtype==37?uil.getLossAmount():uil.getCreditAmount();
			billQty = 1;
			// Because bu is replaced on each item, the line's business unit ID below is that of
			// the last item, or the header's business unit if the list is empty.
			bu = new BusinessUnit(uil.getProcessBuID());
			CostCenter cc = new CostCenter(uil.getCostCenterID());
			// method 1: use the end date of the item's loss period when known
			Date periodEndDate = (lossForPoolMethod == 1) && uil.getLossPeriods()!=null ? uil.getLossPeriods().getPeriodEndDate() : invoiceHeader.getEndDate();
			
			//Now use the CostCenterInvoiceLines...
			ccil.insertOrUpdateCostCenterInvoice(costCenterInvoiceLines, cc, billQty, amount);			
			// The report entry gets the year and week of periodEndDate.
			ccrp.insertOrUpdateCostCenterReport(costCenterReportLines, cc, ABSUtil.getYearNumber (periodEndDate), ABSUtil.getWeekNumber(periodEndDate), billQty, amount);
			//And build activity collection
			ila.insertOrUpdateInvoiceLineActivitiesPerProcBU(invoiceLineActivities, bu, cc, ABSUtil.getYearNumber (periodEndDate), ABSUtil.getWeekNumber(periodEndDate), billQty, amount);
			
			
		}
		//ROUNDING now
		Integer prDocLength = 0;
		// The total is read before the report is processed, so the line keeps the unrounded
		// amount.
		double notRoundAmount = ccrp.getTotalAmountCostCenterReport(costCenterReportLines);
		
		// The precision passed is one more than the currency's invoice decimals, for example 3 for
		// a currency with 2 decimals.
		double billQuantity = ccrp.processCostCenterReport(costCenterReportLines, 0, 0, invoiceHeader.getCurrency().getInvoiceAmountDecimals()+1);
		
		InvoiceLineProduct invLine = createProductInvoiceLine (invoiceEntities.getInvoiceLineTypes().get(9) , 
			invoiceHeader, 
			null, 
			null, 
			null, 
			null, 
			description, 
			0, 
			0, 
			0d, 
			0, 
			billQuantity,
			0, 
			prDocLength,
			notRoundAmount, 
			bu.getID() ,
			0, 
			"", 
			null, 
			0, 
			0d);
		
		// Attaches the collected report lines, cost center lines and activities to the new line.
		setAllRelatedInfo(costCenterReportLines,costCenterInvoiceLines,invoiceLineActivities,invLine);
	
		invLine.setInvoiceLineSubType(subtype);
	}



	
}
