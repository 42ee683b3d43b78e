/*
 * Turns the customer's miscellaneous charges into invoice lines of line type 15, in a direct
 * variant and a periodical variant. Both read the MISCLINES collection from the customer invoice
 * generator and do nothing when type 15 is not defined or the collection is null. Each charge
 * becomes one line built with createVariousInvoiceLine. The direct variant numbers each line from
 * the shared counter in invoiceEntities. The periodical variant attaches cost center records to
 * each line and at the end stores the collection as the processed miscellaneous lines.
 */
package obvatia.bl.invgen.line;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.billing.InvoiceLineVarious;
import obvatia.bl.billing.MiscellaneousCharge;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.invgen.cust.CustomerCollection;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class InvoiceLineMiscellaneous extends AbstractInvoiceLineGenerator {
	
	InvoiceLineMiscellaneous() {
		super(15, 0);
	}
		
	@Override
	public void doGenerateDirectLines(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		if (!custInvGen.isInvoiceLineTypeDefined(15)) {
			return;
		}
		/* Miscellaneous charges */		
		ArrayList miscLines = custInvGen.getInitialCollection(CustomerCollection.MISCLINES);
		if(miscLines != null) {
			custInvGen.write_debugMessage(2, "CREATE MISCELLANEOUS LINES ");					
			Iterator<MiscellaneousCharge> itMiscLines = miscLines.iterator();
			// Customer special charge amounts for the invoice date are fetched once and shared by
			// every line built in the loop.
			HashMap<SpecialCharge, Double> custSpecChargeAmounts = (HashMap) invoiceEntities.getCustSpecChargeAmounts(invoiceHeader.getCustomer(), invoiceHeader.getInvoiceDate());
			// Lines are always extended under the US delivery days setting; otherwise they are
			// extended only when the customer's payment method is 1.
			boolean extend = settingsAndModules.isDeliveryDaysUS() ? true : invoiceHeader.getCustomer().getPaymentMethod() == 1;
			while (itMiscLines.hasNext()) {				
				MiscellaneousCharge mc = itMiscLines.next();
				// Amount, tax group, turnover group and price come from the charge. The special
				// charges are the customer's charges for line type 15, and the line belongs to the
				// session's current business unit.
				InvoiceLine invLine = createVariousInvoiceLine(invoiceEntities.getInvoiceLineTypes().get(15), invoiceHeader, null, 
						mc.getDescription(), mc.getAmount(), 0.0D, extend, mc.getTaxGroup(), null, mc.getTurnoverGroup(), mc.getPrice(), (ArrayList) invoiceEntities.getInvLineTypeCustSpecCharges(invoiceHeader.getCustomer()).get(15),
						custSpecChargeAmounts, session.getCurrentBusinessUnit().getID(), 0D, 0D);
				// Discount, billed quantity and line number are set on the returned line, and each
				// line takes the next number from the shared counter.
				invLine.setDiscountPercentage(mc.getDiscount());
				invLine.setBilledQty(mc.getQuantity());
				invLine.setLineNumber(invoiceEntities.getAndIncrementLastLineNumber());
		    }
		}
	}
	

	/**
	 * Periodical variant. Like the direct variant, a null collection means no lines are created.
	 */
	public void doGeneratePeriodicalLines(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		
		if (!custInvGen.isInvoiceLineTypeDefined(15)) { 
			return; 
		}			
		/* Miscellaneous charges */		
		ArrayList miscLines = custInvGen.getInitialCollection(CustomerCollection.MISCLINES);
		if (miscLines == null) {
			return;
		}
		custInvGen.write_debugMessage(2, "CREATE MISCELLANEOUS LINES ");					
		
		// The customer's default cost center is looked up once and used for every charge that has
		// no cost center of its own.
		CostCenter defaultCostCenter = custInvGen.getInvoiceEntities().getDefaultCostCenter(invoiceHeader.getCustomer().getID());
		Iterator itMiscLines = miscLines.iterator();			
		boolean extend = custInvGen.getSettingOrModule().isDeliveryDaysUS() ? true : invoiceHeader.getCustomer().getPaymentMethod() == 1;
		while (itMiscLines.hasNext()) {				
			MiscellaneousCharge mc = (MiscellaneousCharge) itMiscLines.next();										
			// Quantity and amount come from the charge, and so does the business unit, which falls
			// back to the invoice business unit when the charge has none.
			InvoiceLineVarious invLine = createVariousInvoiceLine(custInvGen.getInvoiceEntities().getInvoiceLineTypes().get(15), invoiceHeader, "", 
					mc.getDescription(), mc.getQuantity(), 0D, 0.0, mc.getAmount(), 0.0,
					mc.getBusinessUnit() != null ? mc.getBusinessUnit().getID() : invoiceHeader.getInvoiceBusinessUnit().getID(), 
							"", 0D, 0D, 0, 0D);
			invLine.setPrice(mc.getPrice());
			invLine.setDiscountPercentage(mc.getDiscount());
			invLine.setTurnoverGroup(mc.getTurnoverGroup());
			invLine.setTaxGroup(mc.getTaxGroup());
			
			
			// Cost center records carry the year and week of the charge's creation date, so a
			// charge created in week 12 is booked to week 12 of that week's year.
			createDefaultCostCenterRecords(invLine,  
					mc.getCostCenter() == null ? defaultCostCenter : mc.getCostCenter(), 
					ABSUtil.getYearNumberOfWeek(mc.getCreationDate()), 
					ABSUtil.getWeekNumber(mc.getCreationDate()));				
		}						
		// Runs only after every charge in the collection has been given a line.
		invoiceEntities.getProcessedInvoiceEntities().setMiscLines(miscLines);
	}


}
