package obvatia.bl.billing;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerBillingInfo;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.session.AppServer;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.SeqNextValFailure;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProxyCallbackProgressListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class InvoiceDirectGenerator extends AbstractInvoiceGenerator_OldMechanism {

	private ScheduledProcessLogFile logProcessing = null;
	private boolean hasSoilTickets;
	
	/**
	 * Adds state, city and county tax lines for a US invoice and returns the last line number
	 * used. It returns lastLineNumber unchanged when there are no lines or the customer has no
	 * state. Lines with no tax group get one from the subtype table, but only if that group is
	 * allowed for the line type, and otherwise from the default per type. A preset group that the
	 * state does not allow for the line type is cleared, so that line is not taxed.
	 */
	public int addTaxGroupLinesUS( Customer customer, InvoiceHeader invoiceHeader, int lastLineNumber ) throws ServerArchipelException {
		if (invoiceHeader.getInvoiceLines() == null || invoiceHeader.getInvoiceLines().size() == 0 || customer.getStates() == null) return lastLineNumber;
	    boolean isAMM = (CustomerCode.AMM.getCode().equalsIgnoreCase(AppServer.getInstance().getCompanyShortName()));

		// Index 0 stays null and indexes 1 to 34 hold the tax groups allowed for the customer's
		// state per invoice line type ID. A line type ID above 34 would throw
		// ArrayIndexOutOfBoundsException in the lookups below.
		ArrayList[] allowedTaxGroups = new ArrayList[35];
    	allowedTaxGroups[0] = null;
    	for (int ilt = 1; ilt <= 34; ilt++) allowedTaxGroups[ilt] = pdTaxGroup.loadStatesTaxGroups(customer.getStates().getID(), ilt);

		TaxGroup[] taxGroups = getTaxGroupPerInvoiceLineType( allowedTaxGroups, -1l, customer.getCountry().getID() );
		Hashtable taxGroupPerInvoiceLineSubtype = pdTaxGroup.getTaxGroupPerInvoiceLineSubType( customer.getCountry().getID() );
		
		// All four arrays are indexed by tax type, and only 1 to 3 are read when tax lines are
		// built. A line type whose tax type is 0 adds to slot 0, which is never billed, and a tax
		// type above 3 throws.
		double[] amount = new double[4];
		double[] amountForState = new double[4];
		boolean[] createTaxLine = new boolean[4];
		boolean[] existsTaxGroupNotSuppressed = new boolean[4];
		for( int i = 0 ; i < 4 ; i++ ) {
			amount[i] = 0.0;
			amountForState[i] = 0.0;
			createTaxLine[i] = false;
			existsTaxGroupNotSuppressed[i] = false;
		}
		
		loadStatesTaxGroup(invoiceHeader.getCustomer().getStates());
		ArrayList suppressPerTaxGroup = (ArrayList)suppressTaxesPerStatePerTaxGroup.get(invoiceHeader.getCustomer().getStates()); 
		
		Iterator it = invoiceHeader.getInvoiceLines().iterator();
		while (it.hasNext()) {
			InvoiceLine invoiceLine = (InvoiceLine)it.next();
			if (invoiceLine.getTaxGroup() == null) {
                if (taxGroupPerInvoiceLineSubtype != null && taxGroupPerInvoiceLineSubtype.size() > 0) {
                    // The key has the form "<type>*<subtype>", for example "1*3". The same format
                    // appears as "13*0" for finance charges.
                    String key = invoiceLine.getInvoiceLineType().getType() + "*" + invoiceLine.getInvoiceLineSubType();
                    TaxGroup taxGroup = (TaxGroup) taxGroupPerInvoiceLineSubtype.get(key);
                    if (taxGroup != null && allowedTaxGroups[(int) invoiceLine.getInvoiceLineType().getID()] != null &&
                            allowedTaxGroups[(int) invoiceLine.getInvoiceLineType().getID()].contains(taxGroup)) {
                        invoiceLine.setTaxGroup(taxGroup);
                    }
                }
                if (invoiceLine.getTaxGroup() == null) invoiceLine.setTaxGroup(taxGroups[invoiceLine.getInvoiceLineType().getType()]);
			}
			else if (allowedTaxGroups[(int)invoiceLine.getInvoiceLineType().getID()] != null && !allowedTaxGroups[(int)invoiceLine.getInvoiceLineType().getID()].contains(invoiceLine.getTaxGroup())) {
				invoiceLine.setTaxGroup(null);
			}

			invoiceLine.setTaxType(invoiceLine.getInvoiceLineType().getTaxType());
			// AMM: tax groups 05, 09 and 11 on Alabama lines of type 1 with subtypes 0-5 use tax type 3
			if (isAMM && invoiceLine.getInvoiceHeader().getCustomer() != null && invoiceLine.getInvoiceHeader().getCustomer().getStates() != null && 
	        		invoiceLine.getInvoiceHeader().getCustomer().getStates().getCode().startsWith("AL") && 
	        		invoiceLine.getTaxGroup() != null && 
	        		(invoiceLine.getTaxGroup().getCode().equals("05") || invoiceLine.getTaxGroup().getCode().equals("09") || invoiceLine.getTaxGroup().getCode().equals("11")) &&
	        		invoiceLine.getInvoiceLineType().getID() == 1L &&
	        		(invoiceLine.getInvoiceLineSubType() == 0L || invoiceLine.getInvoiceLineSubType() == 1L || invoiceLine.getInvoiceLineSubType() == 2L ||
	        			invoiceLine.getInvoiceLineSubType() == 3L || invoiceLine.getInvoiceLineSubType() == 4L || invoiceLine.getInvoiceLineSubType() == 5L)
	        		)
	           invoiceLine.setTaxType(3);
		          
			// Only extended lines with a tax group count, and only when the customer's country is
			// taxable. amount gathers every such line and feeds city and county tax.
			// amountForState leaves out groups suppressed for the state and feeds state tax.
			if (invoiceLine.isExtend() && invoiceLine.getTaxGroup() != null && pdCountry.getTaxableCountry(invoiceHeader.getCustomer().getCountry().getID(), false) != null) {
			    amount[invoiceLine.getTaxType()] += invoiceLine.getAmount();
                if (!suppressPerTaxGroup.contains(invoiceLine.getTaxGroup())) {
                    amountForState[invoiceLine.getTaxType()] += invoiceLine.getAmount();
                    existsTaxGroupNotSuppressed[invoiceLine.getTaxType()] = true;
                }
                createTaxLine[invoiceLine.getTaxType()] = true;
			}
		}
		
		for( int taxType = 1 ; taxType <= 3 ; taxType++ ) {
		    if (!createTaxLine[taxType]) continue;
	        
		    String taxText = "";
            switch (taxType) {
                case 1  : taxText = "Tax"; break;
                case 2  : taxText = "Tax"; break;
                case 3  : taxText = "Tax"; break;
                default : break;
            }

            // When the state tax base is zero and zero lines are not wanted, no state line is
            // added, but the line number still moves on unless tax is split. In the unsplit layout
            // the city and county lines below reuse that number.
            if( amountForState[taxType] == 0 && !zeroLines ) {
                if( !customer.getStates().isSplitTaxOnInvoice() ) lastLineNumber++;
            }
            else {
                // State tax is rounded to the currency's invoice decimals. For example, 250.00 at
                // 6.5% gives 16.25. If every taxed group was suppressed, the line shows a 0 rate
                // but still carries the computed amount.
                InvoiceLineVarious invoiceLine = createVariousInvoiceLine( invoiceLineTypes[18], invoiceHeader, customer.getStates().getCode(), customer.getStates().getCode() + " " + taxText,
                        ABSUtil.round( amountForState[taxType] * customer.getStates().getActiveTaxRateValue(taxType, invoiceHeader.getInvoiceDate()) / 100.0, invoiceHeader.getCurrency().getInvoiceAmountDecimals() ), 
                        !existsTaxGroupNotSuppressed[taxType] ? 0.0 : customer.getStates().getActiveTaxRateValue(taxType, invoiceHeader.getInvoiceDate()), 
                        deliveryDaysUS ? true : customer.getPaymentMethod() == 1,
                        null, null, null, 0.0, null, null, invoiceHeader.getInvoiceBusinessUnit().getID() );
                
                invoiceLine.setOverAmount( ABSUtil.round(amountForState[taxType], invoiceHeader.getCurrency().getInvoiceAmountDecimals()) );
                lastLineNumber ++;
                invoiceLine.setLineNumber(lastLineNumber);
                invoiceLine.setTaxType(taxType);
                invoiceHeader.getInvoiceLines().add(invoiceLine);
            }
            
            if( customer.getCityTaxAuthority() != null ) {
                double localPerc = customer.getCityTaxAuthority().getActiveTaxRateValue(taxType, invoiceHeader.getInvoiceDate());
                if( localPerc != 0.0 ) {
                    // City tax is computed on the full amount, including suppressed groups, and
                    // its amount is not rounded, unlike the state line.
                    InvoiceLineVarious invoiceLine = createVariousInvoiceLine( invoiceLineTypes[18], invoiceHeader, customer.getCityTaxAuthority().getTaxAuthorityCode(), customer.getCityTaxAuthority().getName() + " " + taxText,
                            amount[taxType] * localPerc / 100.0, localPerc, deliveryDaysUS ? true : customer.getPaymentMethod() == 1, null, null, null, 0.0, null, null, session.getCurrentBusinessUnit().getID() );
                    
                    invoiceLine.setOverAmount( ABSUtil.round(amount[taxType], invoiceHeader.getCurrency().getInvoiceAmountDecimals()) );
                    // The number only advances when tax is split. Otherwise this line shares the
                    // number of the state line or the reserved slot.
                    if( customer.getStates().isSplitTaxOnInvoice() ) lastLineNumber ++;
                    invoiceLine.setLineNumber(lastLineNumber);
                    invoiceLine.setTaxType(taxType);
                    invoiceHeader.getInvoiceLines().add(invoiceLine);
                    if (invoiceLine.getCode() == null) {
                        String sName = customer.getCityTaxAuthority().getName();
                        // With no code on the line, the first 11 characters of the authority name
                        // are used instead, for example "Springfield County" becomes
                        // "Springfield".
                        if (sName != null && sName.length() > 0) invoiceLine.setCode(sName.substring(0, Math.min(sName.length(), 11)));
                    }
                }
            }
            
            if( customer.getCountyTaxAuthority() != null ) {
                double localPerc = customer.getCountyTaxAuthority().getActiveTaxRateValue(taxType, invoiceHeader.getInvoiceDate());
                if( localPerc != 0.0 ) {
                    // County tax follows the same rules as city tax: it uses the full unsuppressed
                    // amount, the amount is not rounded, and the number is shared unless tax is
                    // split.
                    InvoiceLineVarious invoiceLine = createVariousInvoiceLine( invoiceLineTypes[18], invoiceHeader, customer.getCountyTaxAuthority().getTaxAuthorityCode(), customer.getCountyTaxAuthority().getName() + " " + taxText,
                            amount[taxType] * localPerc / 100.0, localPerc, deliveryDaysUS ? true : customer.getPaymentMethod() == 1, null, null, null, 0.0, null, null, session.getCurrentBusinessUnit().getID() );
                    
                    invoiceLine.setOverAmount( ABSUtil.round(amount[taxType], invoiceHeader.getCurrency().getInvoiceAmountDecimals()) );
                    if( customer.getStates().isSplitTaxOnInvoice() ) lastLineNumber ++;
                    invoiceLine.setLineNumber(lastLineNumber);
                    invoiceLine.setTaxType(taxType);
                    invoiceHeader.getInvoiceLines().add(invoiceLine);
                    if (invoiceLine.getCode() == null) {
                        String sName = customer.getCountyTaxAuthority().getName();
                        if (sName != null && sName.length() > 0) invoiceLine.setCode(sName.substring(0, Math.min(sName.length(), 11)));
                    }
                }
            }
		}
		
		return lastLineNumber;
	}

    /**
     * Adds one tax line per tax group for an EU invoice and returns the last line number used.
     * Each group is taxed on the sum of its extended lines. The rate comes from the group found by
     * code for the customer's country, taken at the invoice end date. A group code not defined for
     * the country throws, and a zero rate adds no line.
     */
    public int addTaxGroupLinesEU( Customer customer, InvoiceHeader invoiceHeader, int lastLineNumber ) throws ServerArchipelException {
        if (invoiceHeader.getInvoiceLines() == null || invoiceHeader.getInvoiceLines().size() == 0) return lastLineNumber;

        TaxGroup[] taxGroups = getTaxGroupPerInvoiceLineType(null, customer.getID(), customer.getCountry().getID());
        Hashtable taxGroupPerInvoiceLineSubtype = pdTaxGroup.getTaxGroupPerInvoiceLineSubType( customer.getCountry().getID() );
        Hashtable invLinesTaxed = new Hashtable();

        Iterator it = invoiceHeader.getInvoiceLines().iterator();
        while (it.hasNext()) {
            InvoiceLine invoiceLine = (InvoiceLine)it.next();

            TaxGroup taxGroup = invoiceLine.getTaxGroup();
            if (taxGroup == null) {
                if (taxGroupPerInvoiceLineSubtype != null && taxGroupPerInvoiceLineSubtype.size()>0) {
                    String key=invoiceLine.getInvoiceLineType().getType()+"*"+invoiceLine.getInvoiceLineSubType();
                    taxGroup=(TaxGroup)taxGroupPerInvoiceLineSubtype.get(key);
                }
                if (taxGroup == null) taxGroup=taxGroups[invoiceLine.getInvoiceLineType().getType()];
            }
            // This writes back the resolved group, or null when none is found, so every line
            // leaves here with its final tax group.
            invoiceLine.setTaxGroup(taxGroup);
            if (taxGroup != null && invoiceLine.isExtend()) {
                ArrayList invLines = (ArrayList)invLinesTaxed.get(taxGroup);
                if (invLines == null) {
                    invLines = new ArrayList();
                    invLines.add(invoiceLine);
                    invLinesTaxed.put(taxGroup, invLines);
                }
                else invLines.add(invoiceLine);
            }
        }

        // Hashtable enumeration order is not defined, so the order of tax line numbers across
        // groups can vary from run to run.
        Enumeration enum_ = invLinesTaxed.keys();
        while (enum_.hasMoreElements()) {
            TaxGroup taxGroup = (TaxGroup)enum_.nextElement();
            ArrayList invLines = (ArrayList)invLinesTaxed.get(taxGroup);
            double overAmount = 0.0;
            if (invLines != null) {
                Iterator i = invLines.iterator();
                while (i.hasNext()) {
                    InvoiceLine invLine = (InvoiceLine)i.next();
                    overAmount += invLine.getAmount();
                }
            }

            TaxGroup foundTaxGroup = pdTaxGroup.getTaxGroupForCode(taxGroup.getCode(), invoiceHeader.getCustomer().getCountry().getID());
            if (foundTaxGroup == null) throw new ServerArchipelException("Tax group " + taxGroup.getCode() + " " + "not defined", "Tax group " + taxGroup.getCode() + " " + "not defined");
            {
                double factor = foundTaxGroup.getActiveTaxRate(invoiceHeader.getEndDate());
                if (factor != 0.0) {
                    InvoiceLineVarious invoiceLine = createVariousInvoiceLine( invoiceLineTypes[18], invoiceHeader, taxGroup.getCode(), taxGroup.getDescription(),
                            ABSUtil.round( overAmount * factor / 100.0, invoiceHeader.getCurrency().getInvoiceAmountDecimals() ),
                            factor, deliveryDaysUS ? true : customer.getPaymentMethod() == 1, null, null, null, 0.0, null, null, invoiceHeader.getInvoiceBusinessUnit().getID() );
                    invoiceLine.setOverAmount(ABSUtil.round(overAmount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
                    lastLineNumber++;
                    invoiceLine.setLineNumber(lastLineNumber);
                    invoiceHeader.getInvoiceLines().add(invoiceLine);
                }
            }
        }
        taxGroups = null;
        return lastLineNumber;
    }
	
	public int addFinanceChargeLines( Customer customer, InvoiceHeader invoiceHeader, int lastLineNumber ) throws ServerArchipelException {
		return addFinanceChargeLines( customer, invoiceHeader, lastLineNumber, false );
	}

	/**
	 * Finance charge lines are only added to an invoice whose line list exists but is still empty.
	 * A null list or one that already has lines is left alone.
	 */
	public int addFinanceChargeLines( Customer customer, InvoiceHeader invoiceHeader, int lastLineNumber, boolean sampleInvoice ) throws ServerArchipelException {
		if( !isInvoiceLineTypeDefined( 13 ) ) return lastLineNumber;
		if( invoiceHeader.getInvoiceLines() != null && invoiceHeader.getInvoiceLines().isEmpty() ) {
		    if (customer.getDebtor().getCustomerBillingInfo() == null) pdCustomer.loadDebtorInfoForInvoice(customer.getDebtor());
		    CustomerBillingInfo cbi = customer.getDebtor().getCustomerBillingInfo();
			// A null billing info after loading would throw NullPointerException here.
			if( cbi.getFinanceChargePutOn() == 1 && cbi.getFinanceChargeDays() > 0 ) {
		        ArrayList financeCharges = pdFinanceCharge.getOutstandingFinanceChargesForCustomer( customer.getID(), false );
		        if( financeCharges != null && !financeCharges.isEmpty() ) {
		            Iterator it = financeCharges.iterator();
	                FinanceCharge fc;
	                Hashtable taxGroupPerInvoiceLineSubtype = pdTaxGroup.getTaxGroupPerInvoiceLineSubType(customer.getCountry().getID());
	                TaxGroup taxGroup = null;
	                if (taxGroupPerInvoiceLineSubtype != null && taxGroupPerInvoiceLineSubtype.size() > 0) {
	                    String key = "13*0";
	                    taxGroup = (TaxGroup) taxGroupPerInvoiceLineSubtype.get(key);
	                }
	                // The tax group comes from subtype key "13*0" and otherwise falls back to
	                // getTaxGroup with 4 and line type 13.
	                if (taxGroup == null) taxGroup = getTaxGroup(customer, 4, 13L);
	                while( it.hasNext() ) {
	                    fc = (FinanceCharge)it.next();
                        // For example, 1200.00 due at 1.5% gives 18.00.
                        double amount = fc.getAmountDue() * fc.getPercentage() / 100.0;
	                    InvoiceLineVarious invoiceLine = createVariousInvoiceLine( invoiceLineTypes[13], invoiceHeader, null, getInvLineDescription( invoiceLineTypes[13], invoiceHeader.getCustomer().getLanguage() ),
	                                ABSUtil.round( amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals() ), fc.getPercentage(), true, taxGroup, fc.getCutOffDate(), null, 0.0, null, null, session.getCurrentBusinessUnit().getID() );
	                    invoiceLine.setOverAmount( fc.getAmountDue() );
	                    // A charge that rounds to zero or less adds no line, yet it is still
	                    // marked processed below.
	                    if( invoiceLine.getAmount() > 0.0 ) {
	                        lastLineNumber ++;
	                        invoiceLine.setLineNumber(lastLineNumber);
	                        invoiceHeader.getInvoiceLines().add(invoiceLine);
	                    }
	                    // Sample invoices leave finance charges unprocessed so that a real run can
	                    // still bill them.
	                    if( !sampleInvoice ) {
	                        fc.setDateProcessed( invoiceHeader.getInvoiceDate() );
	                        pdFinanceCharge.store( fc );
	                    }
	                }
		        }
			}
		}
		
		return lastLineNumber;
	}

    /**
     * Returns the generated headers, or null when invoices were not requested, the route control
     * belongs to another business unit, or an error was logged and rolled back. Cancellation and
     * sequence exhaustion are rethrown to the caller.
     */
    private ArrayList<InvoiceHeader> processRouteControl( ProxyCallbackProgressListener proxyPL, InvoiceFrequency invoiceFrequency, RouteControl routeControl, int sortingType, 
            boolean invoices, boolean soilTickets, boolean routeList, boolean exportSoilTickets ) throws ServerArchipelException {

        // This is changed before soil tickets are generated, so the sequence-limit message names
        // the generator that ran last.
        String generationType = "Invoice Number";
        try {
            pdRouteControl.loadInfo( routeControl );
            pdRoute.loadInfo( routeControl.getRoute() );
            showMessage(proxyPL, logProcessing, "Process Route Control for Route " + routeControl.getRoute().getRouteNumber() + ", Date " + ABSUtil.getDefaultDateFormat().format( routeControl.getDrivingDate() ) );
            boolean shouldComplete = false;
            
            ArrayList<InvoiceHeader> ihs = null;
            if( invoices ) {
                if( !pdRouteControl.canInvoiceForBU( routeControl.getID(), session.getCurrentBusinessUnit().getID() ) ) {
                    showWarningMessage(proxyPL, logProcessing, "Route Control has already Invoices of another Business Unit connected !" );
                    return null;
                }
                ihs = generateInvoices( proxyPL, invoiceFrequency, routeControl, sortingType, routeList );
            }
            if( soilTickets ) {
                generationType = "Soil Ticket";
                generateSoilTickets( proxyPL, routeControl, true, routeList, shouldComplete );
            }
            if( exportSoilTickets && hasSoilTickets ) exportSoilTickets( proxyPL, logProcessing, routeControl );
            return ihs;
        }
    	catch( ProcessCancelledException pce) {
    		// Cancellation is rethrown before the generic handlers so that it is neither logged as
    		// an error nor rolled back here.
    		throw pce;
    	}
        catch( SeqNextValFailure snvfe ) {
            showErrorMessage(proxyPL, logProcessing, "\tERROR Maximum " + generationType + " reached !");
            throw snvfe;
        }
        catch( ServerArchipelException sae ) {
            showErrorMessage(proxyPL, logProcessing, "\tERROR " + sae.getOriginalMessage() );
            Transaction.rollback();
            return null;
        }
        catch( Exception ex ) {
            showErrorMessage(proxyPL, logProcessing, "\tUnexpected Error " + ex.getMessage() );
            ExceptionHandlerServer.handleWithLogOnly( ex, "Generate Invoices" );
            Transaction.rollback();
        }
        return null;
    }
}
