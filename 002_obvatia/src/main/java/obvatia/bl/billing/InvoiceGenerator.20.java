package obvatia.bl.billing;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.CustomerBudgetDefinition;
import obvatia.bl.customer.DeliveryScheme;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.PLPCDistribPointNoBudget;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * A class for the Invoice generation process.
 * @see InvoiceHeader
 * @see InvoiceLine
 * @see InvoiceLineProduct
 * @see ServerArchipelException
 */
@Service
@Scope("prototype")
public class InvoiceGenerator extends InvoiceGenerator_Rent
{

	private void createRENTInvoiceLinesFromSDL_PriceFrequency (ProxyCallbackProgressListener proxyPL,ScheduledProcessLogFile logProcessing,InvoiceHeader invoiceHeader, 
			ArrayList helperDates,ProductListPerCustomer plpc,ArrayList standardDeliveryLines,
			double discount,Hashtable deliveredAmtPerDelSchemePerPrice,Hashtable deliveredAmtIncludingNoChargePerPrice) throws ServerArchipelException
	  {
	    Hashtable sdlPerPrice= null;
	    Hashtable sdlPerPricePerFrequency=new Hashtable();
	    int frequency=-1;
	    ArrayList standardDeliveryLinesAndDates=null;	    
	    

	    Iterator itHelperDates=helperDates.iterator();
		while (itHelperDates.hasNext())
		{ 
			Date date = (Date)itHelperDates.next();
		  // The frequency is reset for each date, so the first billable line of every date always
		  // looks up its price.
		  frequency=-1;
		  Iterator itSDL = standardDeliveryLines.iterator();
		  while(itSDL.hasNext())
		  {
		      StandardDeliveryLine sdl = (StandardDeliveryLine)itSDL.next();
		      if (sdl.getDeliveryScheme()==null || !shouldBillRentFromSDL(sdl,date,false))
		    	  continue;

		      // The price is looked up only when the frequency differs from the previous billable
		      // line of the same date. Following lines with the same frequency join the list
		      // chosen for that earlier line.
		      if (frequency==-1 || frequency!=sdl.getDeliveryScheme().getFrequency())
		      {
		    	  frequency=sdl.getDeliveryScheme().getFrequency();
		    	  if (sdlPerPricePerFrequency.get(frequency)==null)
		    	  {
		    		  sdlPerPrice = new Hashtable();
		    		  sdlPerPricePerFrequency.put(frequency, sdlPerPrice);
		    	  }
		    	  else
		    		  sdlPerPrice = (Hashtable)sdlPerPricePerFrequency.get(frequency);
		    	  // When invoicePriceDeterminationMethod is 0, the price valid at the invoice end
		    	  // date is used. Otherwise the price valid at each helper date is used.
		    	  GenericPrice gPrice=pdPrices.findChangesPerWeekPrice(plpc.getRentType(hasUnderUse),frequency,
		    			  	invoiceHeader.getCustomer().getID(),sdl.getProductListPerDistrPoint().getProduct().getID(),
		    			  	sdl.getProductListPerDistrPoint().getSizeDefinition().getID(),
		    			  	sdl.getProductListPerDistrPoint().getFinishingMethod().getID(),
		    			  	invoicePriceDeterminationMethod==0 ? invoiceHeader.getEndDate() : date);
		    	  // -999 marks a missing price. Later it makes the line amount 0 and triggers the
		    	  // frequency remark, so it must stay equal to the value tested in
		    	  // createRENTInvoiceLineFromSDL.
		    	  Double price = gPrice==null ? -999 : gPrice.getPrice();

		    	  String txtPrice=", Price="+price;
		    	  if (invoiceHeader.getInvoiceFrequency().getID()==115L)
		    	  {//invoice frequency monthly
		    		  price = transformInMonthlyPrice(price,invoiceHeader,4.33);
		    		  txtPrice=", Price/month="+price;
		    	  }
		    	  else
		    		  if (isMonthlyPrice1(invoiceHeader.getInvoiceFrequency().getID()))
		    		  {
		    			txtPrice=", Price/month="+price;
		    		  }
		    		  
		    	  standardDeliveryLinesAndDates=(ArrayList)sdlPerPrice.get(price);
		    	  if (standardDeliveryLinesAndDates==null)
		    		  standardDeliveryLinesAndDates=new ArrayList();    
				  sdlPerPrice.put(price,standardDeliveryLinesAndDates); 
				  
				  showDebugMessage(proxyPL, logProcessing, 4, "Frequency="+frequency+", date="+date+txtPrice);    
		      }
		      // The list holds alternating pairs of delivery line and date;
		      // createRENTInvoiceLineFromSDL reads two elements per step, so both adds must always
		      // stay together.
		      standardDeliveryLinesAndDates.add(sdl);
			  standardDeliveryLinesAndDates.add(date);  
		  }
		}

	    //build the invoice line for every price and frequency	    
	    Enumeration enumFreqIter = sdlPerPricePerFrequency.keys();
	    while (enumFreqIter.hasMoreElements())
	    {		    	
	    	Integer freqKey = (Integer)enumFreqIter.nextElement();
	    	//now sdlPerPrice has the prices 
	    	sdlPerPrice=(Hashtable)sdlPerPricePerFrequency.get(freqKey);
	    	Enumeration enumIter = sdlPerPrice.keys();
	    	
	    	while (enumIter.hasMoreElements())
		    {		    	
		    	Double price = (Double)enumIter.nextElement();	    	
		    	
			    //create an invoice line for every price
		    	if (deliveredAmtIncludingNoChargePerPrice==null) 
		    	{//compute the delivered amount from the CC delivered quantities
		    		// With no precomputed amounts, deliveredAmtPerDelSchemePerPrice must hold an
		    		// entry for this price. It is used to work out the cost-center delivered
		    		// amounts.
		    		Hashtable delAmountsPerScheme=(Hashtable)deliveredAmtPerDelSchemePerPrice.get(price);
			    	Hashtable deliveredAmtIncludingNoChargeCC=calculateCCDeliveredAmount((ArrayList)sdlPerPrice.get(price),delAmountsPerScheme,true);
			    	createRENTInvoiceLineFromSDL(proxyPL,logProcessing,invoiceHeader,plpc,helperDates,(ArrayList)sdlPerPrice.get(price),price,discount,deliveredAmtIncludingNoChargeCC);
		    	}
		    	else	    	    	
			    	createRENTInvoiceLineFromSDL(proxyPL,logProcessing,invoiceHeader,plpc,helperDates,(ArrayList)sdlPerPrice.get(price),price,discount,(Hashtable)deliveredAmtIncludingNoChargePerPrice.get(price));
		    } 
	    	// The lists already handed to the invoice lines are kept. Only this frequency's map of
	    	// prices to lists is emptied.
	    	sdlPerPrice.clear();
	    	sdlPerPrice=null;
	    }
	    
	  }
	
	  private void createRENTInvoiceLinesFromSDL_PriceNoFrequency (ProxyCallbackProgressListener proxyPL,ScheduledProcessLogFile logProcessing,
			  InvoiceHeader invoiceHeader,ArrayList helperDates,ProductListPerCustomer plpc,
			  ArrayList standardDeliveryLines,double discount,Hashtable deliveredAmtIncludingNoChargePerPrice, 
			  Hashtable allActiveRENTPricesPerDate) throws ServerArchipelException
	  {
	    Hashtable sdlPerPrice=new Hashtable();	    
	    ArrayList standardDeliveryLinesAndDates=null;	    

	    Iterator itHelperDates=helperDates.iterator();
		while (itHelperDates.hasNext())
		{ 
			Date date = (Date)itHelperDates.next();
		  // The price is taken per date from the active rent prices. Dates without a price are
		  // grouped under -999.
		  Double dPrice=(Double)allActiveRENTPricesPerDate.get(date);
		  double price=dPrice!=null ? dPrice.doubleValue() : -999;
		  String txtPrice=", Price="+price;
		  // Here 112 and 115 only change the debug text. The price itself is not converted.
		  if (invoiceHeader.getInvoiceFrequency().getID()==115L || invoiceHeader.getInvoiceFrequency().getID()==112L
	    		  || isMonthlyPrice1(invoiceHeader.getInvoiceFrequency().getID()))
    	  {
    		  txtPrice=", Price/month="+price;
    	  }

		  Iterator itSDL = standardDeliveryLines.iterator();
		  while(itSDL.hasNext())
		  { 
		      StandardDeliveryLine sdl = (StandardDeliveryLine)itSDL.next();
		      if (!shouldBillRentFromSDL(sdl,date,false))
		    	  continue;
		      
		      standardDeliveryLinesAndDates=(ArrayList)sdlPerPrice.get(price);
		      if (standardDeliveryLinesAndDates==null)
		    	  standardDeliveryLinesAndDates=new ArrayList();
		      
		      standardDeliveryLinesAndDates.add(sdl);
		      standardDeliveryLinesAndDates.add(date);
			  sdlPerPrice.put(price,standardDeliveryLinesAndDates);
			  
			  showDebugMessage(proxyPL, logProcessing, 6, "StDelLineID="+sdl.getID()+",Date="+date+txtPrice);    
		  }
		}

	    //now sdlPerPrice has the prices 
	    Enumeration enumIter = sdlPerPrice.keys();
	    while (enumIter.hasMoreElements())
	    {	    	
	    	Object obj=enumIter.nextElement();
	    	
	    	if (obj==null)
	    		continue;
	    	
	    	Double price=(Double)obj;
	    	
		    //create an invoice line for every price
		    createRENTInvoiceLineFromSDL(proxyPL,logProcessing,invoiceHeader,plpc,helperDates,(ArrayList)sdlPerPrice.get(price),price,discount,(Hashtable)deliveredAmtIncludingNoChargePerPrice.get(price));
	    }
	    
	    sdlPerPrice.clear();
	    sdlPerPrice=null;
	    standardDeliveryLinesAndDates=null;
	  }	  

	  private void createRENTInvoiceLineFromSDL(ProxyCallbackProgressListener proxyPL,ScheduledProcessLogFile logProcessing,InvoiceHeader invoiceHeader,
			  ProductListPerCustomer plpc, ArrayList endWeekends, ArrayList standardDeliveryLinesAndDates, 
			  double price,double discount,Hashtable deliveredAmtIncludingNoChargeCC) throws ServerArchipelException
	  {
		  ArrayList costCenterReportLines=new ArrayList();
		  ArrayList costCenterInvoiceLines=new ArrayList();
		  Iterator it = standardDeliveryLinesAndDates.iterator();	
		  int frequency=-1;
		  String frequencies="";
		  DeliveryScheme delSchemeWithMinFrequency=null;
		  Hashtable costCenterInvoiceLinesPerBudget=new Hashtable();
		  Hashtable costCenterReportLinesPerBudget=new Hashtable();
		  CustomerBudgetDefinition budget;
	      while (it.hasNext())
	      {
	      	StandardDeliveryLine sdl=(StandardDeliveryLine)it.next();
	      	Date date=(Date) it.next();
	      	// The strict comparison keeps the first scheme seen when several share the lowest
	      	// frequency.
	      	if (sdl.getDeliveryScheme()!=null && (delSchemeWithMinFrequency==null || delSchemeWithMinFrequency.getFrequency()>sdl.getDeliveryScheme().getFrequency()))
	      		delSchemeWithMinFrequency=sdl.getDeliveryScheme();    	

	    	// The year of the week is used, not the calendar year, so days at the turn of the year
	    	// fall into the right week.
	    	int year=ABSUtil.getYearNumberOfWeek(date);
	    	int week=ABSUtil.getWeekNumber(date);
	    	
	    	boolean useBudget=false;
	    	if (plpc.getBudgetUsage()==2 && plpc.getCustomerBudegetDef()!=null)
	    	{ // check again for budget dates if they are not valid 
	    		budget=plpc.getCustomerBudegetDef();
	    		// The budget applies only if the invoice end date lies within its start and end
	    		// dates, both inclusive, and it is marked for invoicing.
	    		if (ABSUtil.compareSQLDates(budget.getStartDate(), invoiceHeader.getEndDate())<=0 && 
	    				ABSUtil.compareSQLDates(budget.getEndDate(), invoiceHeader.getEndDate())>=0
	    				&& budget.isUsedForInvoicing())
	    			useBudget=true;
	    	}	    	

	    	String budgetCode="";
	    	if (useBudget)
	    	{  
		    	// Products that allow return to stock, and distribution points in the no-budget
		    	// list, are billed under the empty budget code instead.
		    	if (sdl.getProductListPerCustomer().getAllowReturnToStock()>0 )
		    		budgetCode="";
		    	else	    			
	    			budgetCode=plpc.getCustomerBudegetDef().getCode();
	    		
	    		if (!budgetCode.equals(""))
	    		{
	    			ArrayList list=plpc.getAllPLPCDistribPointNoBudget();
	    			if (list!=null)
	    			{
	    				Iterator iterator = list.iterator();
			    		PLPCDistribPointNoBudget plpcDistribPointNoBudget;
		    			while (iterator.hasNext())
		    			{  
		    				plpcDistribPointNoBudget=(PLPCDistribPointNoBudget)iterator.next(); 
		    				if (sdl.getProductListPerDistrPoint().getDistributionPoint().equals(plpcDistribPointNoBudget.getDistributionPoint()))
		    				{
		    					budgetCode="";
		    					break;
		    				}
		    			}
	    			}
	    		}
	    	}	    	
	    	
	    	// Quantities are grouped by budget code, and each code later yields its own invoice
	    	// line. The empty code groups everything billed without a budget.
	    	insertOrUpdateCostCenterInvoiceBudget(costCenterInvoiceLinesPerBudget, sdl.getProductListPerDistrPoint().getDistributionPoint().getCostCenter(), sdl.getFixedRentQuantity(), false, budgetCode);
	    	insertOrUpdateCostCenterReportBudget(costCenterReportLinesPerBudget,sdl.getProductListPerDistrPoint().getDistributionPoint().getCostCenter(), 
	    			year, week, sdl.getFixedRentQuantity(), budgetCode);
	    	
	    	showDebugMessage(proxyPL, logProcessing, 6, 
	    			"StdDelLineID="+sdl.getID()+", FixedRentQty="+sdl.getFixedRentQuantity()+", date="+date+", costCenterID="+sdl.getProductListPerDistrPoint().getDistributionPoint().getCostCenter().getID());
	    	
    		//without a price, collect the frequencies for the remark of the invoice line
    		if (plpc.isRentPriceFrequency() && price==-999 && sdl.getDeliveryScheme()!=null && sdl.getDeliveryScheme().getFrequency()!=frequency )
    		{//this frequency is different from the previous frequency, so save it in frequencies
    			frequency=sdl.getDeliveryScheme().getFrequency();
    			frequencies+=","+frequency;
    		}	    	  

	      }	      
		  
		  // If no delivery line was passed in, no invoice line is created at all.
		  if (costCenterReportLinesPerBudget==null || costCenterReportLinesPerBudget.size()==0)
			  return;

		  Iterator itCostCenterReportLinesPerBudget=costCenterReportLinesPerBudget.keySet().iterator();
	      while (itCostCenterReportLinesPerBudget.hasNext())
	      { 
	    	  String budget_=(String)itCostCenterReportLinesPerBudget.next();
	    	  costCenterReportLines=(ArrayList)costCenterReportLinesPerBudget.get(budget_);
	    	  costCenterInvoiceLines=(ArrayList)costCenterInvoiceLinesPerBudget.get(budget_);
	    	  // Price and discount are copied for each budget code, so the monthly and net-price
	    	  // adjustments below start again from the original values and do not pile up across
	    	  // budget groups.
	    	  double linePrice=price;
	    	  double lineDiscount=discount;
	    	  
		      //if isMonthlyPrice then store into DB the monthly price
		      if (isMonthlyPrice1(invoiceHeader.getInvoiceFrequency().getID()) && linePrice!=-999)
		      {//invoice frequency monthly
		    	  // A monthly price is scaled to the whole invoice period. For example, 10 per
		    	  // month over 3 months gives 30.
		    	  linePrice=linePrice*invoiceHeader.getInvoiceFrequency().getNoOfWeekOrMonthInInvoicePeriod();
		      }
		    
		      if (isNETPRICEONINVOICE && linePrice!=-999)
		      {
		    	  linePrice = getNETPrice(linePrice, lineDiscount,invoiceHeader.getCustomer().getCurrency().getDecimals());
		    	  // The discount is already folded into the net price, so it is zeroed to keep it
		    	  // from being applied a second time.
		    	  lineDiscount=0;
		      }

		      // Two extra decimals are kept in the cost-center amounts before the invoice amount
		      // is rounded.
		      double quantity=processCostCenterReport(costCenterReportLines,linePrice,lineDiscount,invoiceHeader.getCurrency().getInvoiceAmountDecimals()+2,plpc.getFinishingMethod().getPriceFactor()); 

		      int deliveredAmtIncludingNoCharge=processCCDelAmounts(deliveredAmtIncludingNoChargeCC,costCenterInvoiceLines);	      
		      double notRoundedAmount=0;
			  if (linePrice!=-999)
			  {
			    notRoundedAmount=processCostCenterInvoice(costCenterInvoiceLines,linePrice,lineDiscount,invoiceHeader.getCurrency().getInvoiceAmountDecimals()+2,plpc.getFinishingMethod().getPriceFactor());
			  }
			  
			  InvoiceLine invLine=createProductInvoiceLine(proxyPL,logProcessing,invoiceLineTypes[1],invoiceHeader,plpc.getProduct(),plpc.getSizeDefinition(),plpc.getFinishingMethod(),
				    plpc.getCustomCode(),plpc.getCustomDescription(),plpc.getBillingMethod(),plpc.getSoilCountMethod(),linePrice,lineDiscount,quantity,deliveredAmtIncludingNoCharge,0,notRoundedAmount,plpc.getProcessBU_ID(),0,budget_,plpc);    	   
			  
			  if (plpc.isRentPriceFrequency() && price==-999)			  
			  {//there is no price, so the frequencies go into a remark; remove the introducing character (ex: ,)
				  // frequencies starts with a separator, so ",2,5,2" becomes "2,5,2". A value is
				  // added only when it differs from the previous line, so repeats that are not
				  // next to each other show again.
				  invLine.setRemark(res.getString(" invLine_Remark")+" "+frequencies.substring(1));
			  }
		      
			  if (delSchemeWithMinFrequency!=null)
				  ((InvoiceLineProduct)invLine).setDeliverySchemeCode(delSchemeWithMinFrequency.getCode());
			  
			  invLine.setAllCostCenterReportLines(costCenterReportLines);			  	
			  invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines);			  	
		}
	      
	  }  
	  
	  private void createRENTInvoiceLinesFromRQA(ProxyCallbackProgressListener proxyPL,ScheduledProcessLogFile logProcessing,InvoiceHeader invoiceHeader, 
			  ArrayList helperDates,ProductListPerCustomer plpc,Hashtable deliveredAmtIncludingNoChargePerPrice, 
			  Hashtable allActiveRENTPricesPerDate,Date startDate, Date endDate) throws ServerArchipelException
	  {
		// Delegates to the full overload with both trailing flags set to false.
		createRENTInvoiceLinesFromRQA(proxyPL, logProcessing, invoiceHeader, helperDates, plpc, deliveredAmtIncludingNoChargePerPrice, allActiveRENTPricesPerDate, startDate, endDate, false, false);
	  }
}
