/*
 * Builds sales invoice lines of invoice line type 5 for one invoice header from the customer's
 * garment sales history lines. createSALESInvoiceLines first maps each week-end date, capped at
 * the header end date, to the price lists that apply on it. It then walks the history lines in
 * order, fills in missing prices and amounts, and adds up quantities and amounts per cost center
 * while consecutive lines share a product and processing business unit. Each time that pair
 * changes, and once after the loop, the totals go to createSALESInvoiceLine, which turns them into
 * invoice lines and attaches the per-business-unit activities. The history lines, now holding
 * their prices and amounts, are then stored among the processed invoice entities.
 */
package obvatia.bl.invgen.line.sales;

import obvatia.bl.Main;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.InvoiceLineActivity;
import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.GarmentSalesHistory;
import obvatia.bl.invgen.cust.CustomerCollection;
import obvatia.bl.invgen.line.AbstractInvoiceLineGenerator;
import obvatia.bl.invgen.line.InvoiceLineUtilityBean;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope(value="prototype")
public class InvoiceLineSalesPeriodical extends AbstractInvoiceLineGenerator{
	
	protected InvoiceLineSalesPeriodical() {
		// The 5 is the same invoice line type number that createSALESInvoiceLines checks with
		// isInvoiceLineTypeDefined and that createSALESInvoiceLine fetches from the invoice line
		// types.
		super(5, 0);
	}

/** Generate SALES INVOICE LINES
 * which are based on the SalesHistoryLines from the GARMENT Module
 */
	@Override 	
	public void createSALESInvoiceLines(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		//Check if InvoiceLineType exists
		if(!isInvoiceLineTypeDefined(5))
			return; //nothing to do

		custInvGen.write_debugMessage(1,"Create SALES Lines");
		ArrayList<GarmentSalesHistory> salesHistoryLines = (ArrayList<GarmentSalesHistory>) custInvGen.getInitialCollection(CustomerCollection.SALESHISTORYLINES);
		
		// A null or empty collection ends the run here. Past this point at least one line exists,
		// so processBU is set before the closing createSALESInvoiceLine call dereferences it.
		if(salesHistoryLines == null || salesHistoryLines.size() == 0)
			return;
		
		// Only a setting value of 1 turns this on; any other value leaves activity collection to
		// the week statistics module alone.
		boolean checkInternalBusinessUnit = (settingsAndModules.getSettingInternalBusinessUnit() == 1) ? true: false;
		int invoicePriceDeterminationMethod = settingsAndModules.getInvoicePriceDeterminationMethod();
		boolean hasWeekStatistics = settingsAndModules.hasModule("WEEKSTATISTICS");
		
		InvoiceLineUtilityBean utility = Main.getBean(InvoiceLineUtilityBean.class);
		// These lists, active for the header with billing method 4, are the default for every date
		// unless per-week pricing applies.
		ArrayList salesPriceLists = utility.getAllActivePriceLists(invoiceHeader, 4);
		custInvGen.write_debugMessage(2,"Number of Sales Price Lists active at "+invoiceHeader.getEndDate()+" "+salesPriceLists.size());
		
		// Maps a java.sql.Date week end to its price lists. It is seeded with the header end date,
		// and a later put for that same date replaces the seeded value.
		Hashtable allActiveSALESPriceListsPerDate = new Hashtable();	
		ArrayList distinctDates = new ArrayList();
		Date endOfWeek = invoiceHeader.getEndDate();
		allActiveSALESPriceListsPerDate.put(endOfWeek, salesPriceLists);
		
		/*Generate Price List per EOW date to find/determine the price to apply for this date */
		Iterator itS = salesHistoryLines.iterator();
		while(itS.hasNext()) {
			GarmentSalesHistory gsh = (GarmentSalesHistory) itS.next();
			
			Date auxiliarDate = new Date(gsh.getSalesdate().getTime());	
			auxiliarDate = ABSUtil.getDateLastDayOfWeek(auxiliarDate);
			// A negative comparison selects the header end date instead of the week end, so a sale
			// in a week that runs past the invoice period is priced at the period end.
			endOfWeek = ((ABSUtil.compareSQLDates(invoiceHeader.getEndDate(), auxiliarDate)) < 0) ? invoiceHeader.getEndDate() : auxiliarDate;
			
			// distinctDates makes sure the price lists are fetched once per week end, however many
			// history lines fall in that week.
			if(!distinctDates.contains(endOfWeek)) {
				distinctDates.add(endOfWeek);
				
				ArrayList activePriceLists = salesPriceLists;
				// Per-week pricing needs a non-zero price determination method and an invoice
				// frequency ID other than 115. Otherwise every date maps to the default lists.
				if(invoicePriceDeterminationMethod != 0 && invoiceHeader.getInvoiceFrequency().getID() != 115L )
					activePriceLists = pdPrices.getAllActivePriceLists(invoiceHeader.getCustomer(), 4, endOfWeek,true);
				allActiveSALESPriceListsPerDate.put(endOfWeek, activePriceLists);
				}
		}
		
		//Keep track of Product and Sizedefinition => a change triggers a new price determination
		Product product = null;
		// Together with product and processBU, these hold the previous line's values, and the next
		// line is compared against them to detect a group change or a need for a new price.
		SizeDefinition sizeDef = null;
		BusinessUnit processBU = null;
		Date endWeekOfSalesDate = null;
		long invoiceLineSubType = 0;
		// Set as soon as any line in the current group finds no price. It is reset when a new
		// group starts and makes that group's invoice line carry price -999.
		boolean oneGSHFoundWithoutAPrice = false;
		
		//Cost Center Definition
		HashMap costCenterReportLinesPerPrice = new HashMap();
		HashMap costCenterInvoiceLinesPerPrice = new HashMap();
		ArrayList invoiceLineActivitiesPerProcBU = new ArrayList();

		//Remark
		String remark = "";
		
		// -999 marks a missing value here and in the history line's sales price and discount
		// fields.
		double price = -999;
		Iterator it = salesHistoryLines.iterator();
		// Starts at the capped week end of the last history line, as left by the first loop.
		Date previousDate = endOfWeek;
		while(it.hasNext()) {		
			GarmentSalesHistory gsh = (GarmentSalesHistory) it.next();
			
			custInvGen.getInvoiceEntities().getProductFromList(gsh.getProduct());
			Date gshWeekEnd = ABSUtil.getDateLastDayOfWeek(new Date(gsh.getSalesdate().getTime()));
			gshWeekEnd = ((ABSUtil.compareSQLDates(invoiceHeader.getEndDate(), gshWeekEnd)) < 0) ? invoiceHeader.getEndDate() : gshWeekEnd;
			
			// A new lookup is needed on the first line, on a product or size change, or, under
			// per-week pricing, when the week end differs from the last lookup date. For example,
			// two consecutive lines of one product and size in different weeks trigger two lookups
			// only when per-week pricing is on.
			boolean determineNewPrice = ( product == null || sizeDef == null || endWeekOfSalesDate == null || !product.equals(gsh.getProduct()) 
					|| !sizeDef.equals(gsh.getSizeDefinition()) || (invoicePriceDeterminationMethod != 0 && invoiceHeader.getInvoiceFrequency().getID() != 115L  && ABSUtil.compareSQLDates(gshWeekEnd, previousDate) != 0)  
				);
			sizeDef = gsh.getSizeDefinition();
			endWeekOfSalesDate = endOfWeek;
			
			//Create Invoice lines whenever the product or the processing BusinessUnit changes
			if(product != null && processBU != null) {
				// Only consecutive lines are grouped, so a product that returns after another
				// product or business unit starts a new group and yields its own invoice line.
				if(product.getID() != gsh.getProduct().getID() || processBU.getID() != gsh.getProcessBusinessUnit().getID()) {
					createSALESInvoiceLine(invoiceHeader, product, costCenterReportLinesPerPrice, costCenterInvoiceLinesPerPrice, remark, invoiceLineSubType, oneGSHFoundWithoutAPrice, processBU.getID(), invoiceLineActivitiesPerProcBU);

					remark = "";
					product = gsh.getProduct();
					processBU = gsh.getProcessBusinessUnit();
					costCenterReportLinesPerPrice = new HashMap();
					costCenterInvoiceLinesPerPrice = new HashMap();
					invoiceLineActivitiesPerProcBU = new ArrayList();
					custInvGen.write_debugMessage(2,"PROCESS "+gsh.getProduct().getCode()+" ON BusinessUnit_ID= "+processBU.getID());
					oneGSHFoundWithoutAPrice = false;
				}
			} else {
				// The first line opens the first group without flushing anything.
				product = gsh.getProduct();
				processBU = gsh.getProcessBusinessUnit();
				custInvGen.write_debugMessage(2,"PROCESS "+gsh.getProduct().getCode()+" ON BusinessUnit_ID= "+processBU.getID());
			}
			
			if(determineNewPrice) {
				ArrayList activePriceLists = salesPriceLists;
				
				// Without per-week pricing, every lookup uses the header end date.
				Date endOfWeekToGetPrice = invoiceHeader.getEndDate();
				if(invoicePriceDeterminationMethod != 0 && invoiceHeader.getInvoiceFrequency().getID() != 115L ) {
					Date auxiliarDate = ABSUtil.getDateLastDayOfWeek(new Date(gsh.getSalesdate().getTime()));	
					endOfWeekToGetPrice = ((ABSUtil.compareSQLDates(invoiceHeader.getEndDate(), auxiliarDate)) < 0) ? invoiceHeader.getEndDate() : auxiliarDate;
					endWeekOfSalesDate = endOfWeekToGetPrice;
					// The first loop stored every capped week end computed the same way, so this
					// lookup finds the lists for the sale's week.
					activePriceLists = (ArrayList) allActiveSALESPriceListsPerDate.get(endOfWeekToGetPrice);					
				}
				
				GenericPrice gPrice = null;
				// With no lists, gPrice stays null and the price falls back to -999.
				if(activePriceLists != null) {
					ProductListPerCustomer plpc = new ProductListPerCustomer();
					plpc.setBillingMethod(4);
					plpc.setCustomerID(invoiceHeader.getCustomer().getID());
					plpc.setProduct(gsh.getProduct());
					plpc.setSizeDefinition(gsh.getSizeDefinition());
					// plpc serves as a lookup key combining customer, product, size and billing
					// method 4.
					gPrice = pdPrices.findPrice(4, activePriceLists, plpc, endOfWeekToGetPrice);
				}
				price = (gPrice != null) ? gPrice.getPrice() : -999;
				if(price == -999)
					oneGSHFoundWithoutAPrice = true;
				// previousDate changes only when a lookup happens, so the next line's week is
				// compared with the date of the last lookup.
				previousDate = endOfWeekToGetPrice;
			}
			// Only lines without a stored sales price take the looked-up price and get a
			// recomputed amount; lines that already have a price keep their amount.
			if(gsh.getSalesPrice() == -999) {
				gsh.setSalesPrice(price);
				double discount = (gsh.getDiscountPercentage() == -999) ? 0 : gsh.getDiscountPercentage();
				// For example, price 2.50, quantity 10 and discount 20 give 2.5*10*80/100 = 20.00,
				// rounded to the currency's invoice decimals. A missing price gives amount 0.
				gsh.setAmount((price == -999) ? 0 : ABSUtil.round(((gsh.getSalesPrice() * gsh.getQuantity() * (100 - discount)) / 100), invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
			}
			
			custInvGen.write_debugMessage(3,"SizeDefID="+gsh.getSizeDefinition().getID()+", QTY="+gsh.getQuantity()+", PRICE="+((price == -999) ? "NULL" : ""+price));
			
			// Lines with any other status still get their price filled in but add nothing to the
			// totals, the remark or the activities.
			if(gsh.getStatus() == 0) {
				if(price == -999) {
					custInvGen.getInvoiceEntities().getSizeDefinitionFromList(gsh.getSizeDefinition());
					remark += ","+"("+gsh.getProduct().getCode()+","+gsh.getSizeDefinition().getCode()+")";
				}

				//Accumulate quantities and amounts per cost center
				ccrp.insertOrUpdateCostCenterReportHT(costCenterReportLinesPerPrice, gsh.getDistributionPoint().getCostCenter(), 
						ABSUtil.getYearNumberOfWeek(gsh.getSalesdate()), ABSUtil.getWeekNumber(gsh.getSalesdate()),gsh.getQuantity(), gsh.getAmount(),0.0);
				ccil.insertOrUpdateCostCenterInvoiceHT(costCenterInvoiceLinesPerPrice, gsh.getDistributionPoint().getCostCenter(), gsh.getQuantity(), gsh.getAmount(),0.0);				
				
				// Activities per processing business unit are collected only when the internal
				// business unit setting or the week statistics module is active.
				if(checkInternalBusinessUnit || hasWeekStatistics)
					ilap.insertOrUpdateInvoiceLineActivitiesPerProcBU(invoiceLineActivitiesPerProcBU, gsh.getProcessBusinessUnit(), gsh.getDistributionPoint().getCostCenter(), 
						ABSUtil.getYearNumberOfWeek(gsh.getSalesdate()), ABSUtil.getWeekNumber(gsh.getSalesdate()),gsh.getQuantity(), gsh.getAmount());
				}
			}
		
		//Create Invoice lines for the last product / processing BusinessUnit
		createSALESInvoiceLine(invoiceHeader, product, costCenterReportLinesPerPrice, costCenterInvoiceLinesPerPrice, remark, invoiceLineSubType, oneGSHFoundWithoutAPrice, processBU.getID(), invoiceLineActivitiesPerProcBU);
		
		// The last group was flushed just above, so these collections are no longer read here and
		// are emptied and dropped.
		salesPriceLists = null;
		allActiveSALESPriceListsPerDate.clear();
		allActiveSALESPriceListsPerDate = null;
		distinctDates = null;
		costCenterReportLinesPerPrice.clear();
		costCenterReportLinesPerPrice = null;
		costCenterInvoiceLinesPerPrice.clear();
		costCenterInvoiceLinesPerPrice = null;
		invoiceLineActivitiesPerProcBU.clear();
		invoiceLineActivitiesPerProcBU = null;
		
		//Store the processed salesHistoryLines in the processed invoice entities
		custInvGen.getInvoiceEntities().getProcessedInvoiceEntities().setSalesHistoryLines(salesHistoryLines);
	}

	/**
	 * Turns one group's cost center totals into invoice lines. With split invoices set to 2 and
	 * more than one distribution point, it builds one line per cost center; otherwise it builds
	 * one line for the whole group. Lines with a zero bill quantity are not built.
	 */
	private void createSALESInvoiceLine(InvoiceHeader invoiceHeader, Product product, HashMap costCenterReportLinesPerPrice, HashMap costCenterInvoiceLinesPerPrice, String remark, long invoiceLineSubType, boolean oneGSHFoundWithoutAPrice, long processBU_ID, ArrayList invoiceLineActivitiesPerProcBU) throws ServerArchipelException
	{
		// Distribution points that share a cost center would produce identical lines, so each cost
		// center is handled once; contains compares with equals.
		ArrayList processedCostCenter = new ArrayList();
		
		InvoiceLine invLine;
		custInvGen.getInvoiceEntities().updateStrDescription(product, invoiceHeader.getCustomer().getLanguage());		
		custInvGen.getInvoiceEntities().fillPGDescription(invoiceHeader.getCustomer(), product.getProductGroup());

		//Get All cost centers from the DistributionPoint collection
		ArrayList distributionPoints = null;
		// Distribution points are loaded only for split invoicing; otherwise the list stays null
		// and the normal branch runs.
		if(invoiceHeader.getCustomer().getSplitInvoices() == 2)
			distributionPoints = custInvGen.getInitialCollection(CustomerCollection.DISTRIBUTIONPOINT);

		Iterator it = costCenterReportLinesPerPrice.keySet().iterator();
		while(it.hasNext())
		{
			// The map keys are read as Double prices, each holding its own report and invoice
			// lines.
			Double dPrice = (Double) it.next();
			ArrayList costCenterReportLines = (ArrayList) costCenterReportLinesPerPrice.get(dPrice);
			ArrayList costCenterInvoiceLines = (ArrayList) costCenterInvoiceLinesPerPrice.get(dPrice);

			/* Check if SplitInvoices is activated, if yes split the ArrayList(CostCenterReport) into multiple ArrayList and generate an additional Invoiceline for every SplitInvoiceLine */
			if(invoiceHeader.getCustomer().getSplitInvoices() == 2 && distributionPoints != null && distributionPoints.size() > 1)
			{
				Iterator itCC = distributionPoints.iterator();
				// Holds the previous distribution point's cost center ID, so a cost center equal
				// to the one just before it creates no second line.
				long prevCostCenter_ID = -1;
				while(itCC.hasNext())
				{
					DistributionPoint distPoint = (DistributionPoint) itCC.next();
					CostCenter costCenter = distPoint.getCostCenter(); 

					if(!processedCostCenter.contains(costCenter)) //To avoid looping over 2 DistributionPoints with the same CostCenter, they always will generate the same !
					{
						// Picks out only the lines booked on this cost center from the group's
						// lines for this price.
						ArrayList costCenterReportLinesSplit = ccrp.extractCostCenterReport(costCenterReportLines, costCenter.getID());
						ArrayList costCenterInvoiceLinesSplit = ccil.extractCostCenterInvoice(costCenterInvoiceLines, costCenter.getID());

						if(costCenterReportLinesSplit != null && costCenterReportLinesSplit.size() > 0) 
						{
							double billQuantity = ccrp.processCostCenterReport(costCenterReportLinesSplit,0.0,0.0,0,false,0); // the quantities from the Costcenter report are the actual, processed quantities
												
							//Only create an invoice line if the billQuantity is different than 0
							if(billQuantity != 0.0 && prevCostCenter_ID != costCenter.getID())
							{
								double amount = ccrp.getTotalAmountCostCenterReport(costCenterReportLinesSplit);
								// The price passed is 0, or -999 when any line in the group had no
								// price, which marks the invoice line as unpriced.
								double price = 0;
								if(oneGSHFoundWithoutAPrice)
									price = -999;
								// The quantity is also passed as an int, which truncates it, so
								// 12.7 becomes 12.
								invLine = createProductInvoiceLine(invoiceEntities.getInvoiceLineTypes().get(5), invoiceHeader, product, null, null, null, null, 0, 0, price, 0.0, billQuantity, (int) billQuantity, /*discountPercentage*/0, amount, processBU_ID, 0, "", null, 0, 0.0);

								if(!remark.equals(""))
									invLine.setRemark(res.getString(" invLine_Remark1") + remark.substring(1)); //strip on first character like comma etc
								invLine.setAmount(ABSUtil.round(amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals())); //round to the invoice amount decimals of the currency
								invLine.setAllCostCenterReportLines(costCenterReportLinesSplit);
								invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLinesSplit);
								invLine.setInvoiceLineSubType(invoiceLineSubType); //Link back the InvoiceLineSubType info to the InvoiceLine

								// When hasMoreBU returns false, the activity of the invoice's own
								// business unit is removed below instead of being linked.
								boolean hasMoreBU = hasMoreBU(invoiceLineActivitiesPerProcBU);
								//add invoiceLineActivities
								if(invoiceLineActivitiesPerProcBU != null && invoiceLineActivitiesPerProcBU.size() >= 1)
								{
									it = invoiceLineActivitiesPerProcBU.iterator();
									InvoiceLineActivity ilA = null;
									double sumAmount = 0.0;
									while(it.hasNext())
									{
										ilA = (InvoiceLineActivity) it.next();

										if(!hasMoreBU && invoiceHeader.getInvoiceBusinessUnit() != null && ilA.getProcessingBusinessUnit().getID() == invoiceHeader.getInvoiceBusinessUnit().getID()) // skip the InvoiceBusinessUnit itself
										{
											it.remove();
											continue;
										}

										ilA.setAmount(ABSUtil.round(ilA.getAmount(), invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
										sumAmount += ilA.getAmount();
										ilA.setInvoiceLine(invLine); // link the activity to its invoice line
									}

									// Any rounding difference goes to the last activity. For
									// example, with a total amount of 10.00 and activities of 3.33
									// each, the last activity becomes 3.34.
									if(ilA != null)
										ilA.setAmount(ABSUtil.round((ilA.getAmount()+(ABSUtil.round(ccrp.getTotalAmountCostCenterReport(costCenterReportLines), invoiceHeader.getCurrency().getInvoiceAmountDecimals())-sumAmount)), invoiceHeader.getCurrency().getInvoiceAmountDecimals())); //add or subtract the rounding difference from the added amounts and the total amount over all cost centers

									invLine.setAllInvoiceLineActivities(invoiceLineActivitiesPerProcBU);
								}
							}
						}
						// The cost center is recorded even when no line was built, so a later
						// distribution point with the same cost center is skipped.
						processedCostCenter.add(costCenter);
					}
					prevCostCenter_ID = costCenter.getID();

				}
			}
			else // generate the invoice lines normally without checking the cost centers 
			{
				// The whole group goes on one line, so the quantity is the sum over all its cost
				// center report lines.
				double billQuantity = ccrp.getTotalQuantityCostCenterReport(costCenterReportLines);

				//Only create an invoice line if the billQuantity is different than 0
				if(billQuantity != 0.0)
				{
					double amount = ccrp.getTotalAmountCostCenterReport(costCenterReportLines);
					double price = 0;
					if(oneGSHFoundWithoutAPrice)
						price = -999;
					
					ProductListPerCustomer plpc = null;
					try{							
						// A lookup failure is swallowed: plpc stays null, so no custom code,
						// custom description or plpc reaches the line.
						plpc = pdProductListPerCustomer.getPLPCWithFirstFinishingMethod(invoiceHeader.getCustomer().getID(), product.getID(), -1);
					}
					catch (Exception e)
					{
						plpc = null;
					}
					invLine = createProductInvoiceLine(invoiceEntities.getInvoiceLineTypes().get(5), invoiceHeader, product, null, null, (plpc != null) ? plpc.getCustomCode(): null, (plpc != null) ? plpc.getCustomDescription(): null, 0, 0, price, 0.0, billQuantity, (int) billQuantity, /*discountPercentage*/0, amount, processBU_ID, 0, "", plpc, 0, 0.0);

					if(!remark.equals(""))
						invLine.setRemark(res.getString(" invLine_Remark1") + remark.substring(1)); //strip on first character like comma etc
					invLine.setAmount(ABSUtil.round(amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals())); //round to the invoice amount decimals of the currency
					invLine.setAllCostCenterReportLines(costCenterReportLines);
					invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines);
					invLine.setInvoiceLineSubType(invoiceLineSubType); //Link back the InvoiceLineSubType info to the InvoiceLine

					boolean hasMoreBU = hasMoreBU(invoiceLineActivitiesPerProcBU);
					//add invoiceLineActivities
					if(invoiceLineActivitiesPerProcBU != null && invoiceLineActivitiesPerProcBU.size() >= 1)
					{
						it = invoiceLineActivitiesPerProcBU.iterator();
						InvoiceLineActivity ilA = null;
						double sumAmount = 0.0;
						while(it.hasNext())
						{
							ilA = (InvoiceLineActivity) it.next();

							if(!hasMoreBU && invoiceHeader.getInvoiceBusinessUnit() != null && ilA.getProcessingBusinessUnit().getID() == invoiceHeader.getInvoiceBusinessUnit().getID()) // skip the InvoiceBusinessUnit itself
							{
								it.remove();
								continue;
							}

							ilA.setAmount(ABSUtil.round(ilA.getAmount(), invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
							sumAmount += ilA.getAmount();
							ilA.setInvoiceLine(invLine); // link the activity to its invoice line
						}

						// The last activity takes up the difference between the rounded line
						// amount and the sum of the rounded activities. For example, with a line
						// amount of 5.01 and two activities of 2.504 each, rounded to 2.50, the
						// last one becomes 2.51.
						if(ilA != null)
							ilA.setAmount(ABSUtil.round((ilA.getAmount()+(invLine.getAmount()-sumAmount)), invoiceHeader.getCurrency().getInvoiceAmountDecimals())); //add or subtract the rounding difference from the added amounts and the amount on the invoiceline

						invLine.setAllInvoiceLineActivities(invoiceLineActivitiesPerProcBU);
					}
				}
			}


			// Drops the references to this key's lists before the loop moves on; the invoice lines
			// built above still hold them.
			costCenterReportLines = null;
			costCenterInvoiceLines = null;
		}
	}
}
