/*
 * Records the cash a route invoice collected during settlement as a credit AR transaction shadow,
 * then links that shadow to debit AR transactions through cash application shadows.
 * createPaymentTransForArTransShadow drives the flow and does nothing when no cash was collected.
 * Otherwise it builds and inserts the shadow with createArShadowPaymentTrans. It then applies the
 * shadow to the invoice's own AR transaction and to each apply-payment route transaction whose
 * target AR transaction exists, and finally stores extra shadow info. The shadow's ID is the
 * shared signal: a failed insert leaves it at -1, and both the cash application step and the info
 * step skip such a shadow. Because of the prototype scope, Spring creates a new instance for each
 * lookup.
 */
package obvatia.bl.billing;

import obvatia.bl.customer.CustomerLink;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.billing.IPDARTransaction;
import obvatia.dal.billing.IPDARTransactionShadow;
import obvatia.dal.billing.IPDCashApplicationShadow;
import obvatia.dal.billing.IPDRouteTransaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ProxyCallbackProgressListenerWithLogger;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class ProcessPaymentTransForArTransShadow {

    public static final String PROCESS_OK = "";
    /**
     * Captured once, when the bean is created; every user ID and business unit written later comes
     * from this session.
     */
    private Session session = AppServer.getCurrentSession();
    /**
     * Settlement bundle, used only for the message about a missing AR transaction.
     */
    ABSResourceBundle resSettlement = ABSResourceBundle.getBundle("CompleteSettlement_Res");
    /**
     * These data-access objects are not assigned in this class, so they must be set on the
     * instance before the methods that use them run.
     */
    IPDARTransaction pdARTransaction;
    IPDARTransactionShadow pdARTransactionShadow;
    IPDCashApplicationShadow pdCashApplicationShadow;
    IPDRouteTransaction pdRouteTransaction;

    public void createPaymentTransForArTransShadow(
        ProxyCallbackProgressListenerWithLogger proxyPL,
       boolean hasBlueMartiniModule,
       long arTransIDForInvoiceD1,
       CustomerLink billToCustomer,
       CustomerLink delToCustomer,
       ARTransactionType arType,
       long arTypeC5ID,
       RouteControl routeControl,
       ARTransaction arTrans,
       ARTransactionShadow arTransShadow,
       InvoiceHeader invoice) throws ServerArchipelException {

        // A zero cashCollected means no shadow, cash application or info is written.
        if(invoice.getCashCollected() != 0) {
			createArShadowPaymentTrans(
            hasBlueMartiniModule,
            billToCustomer,
            delToCustomer,
            arType,
            arTypeC5ID,
            routeControl,
            arTransShadow,
            invoice);

 			// The first application debits the invoice's own AR transaction.
 			createCashApplicationShadowTrans(arTransIDForInvoiceD1, arTransShadow, invoice, null);

 			// payment for apply payment on the route
 			List <RouteTransaction> routeControlTransactions
 				= pdRouteTransaction.getApplyPaymentTransactionsForRoute(invoice);
 			// Route apply-payment transactions whose referenced AR transaction does not resolve
 			// are skipped here; processApplyPaymentTrans produces the message for that case.
 			for (RouteTransaction routeTransaction: routeControlTransactions)
 			{
 				if(pdARTransaction.getARTransactionByID(routeTransaction.getNumberValue1()) != null)
 				{
 					createCashApplicationShadowTrans(arTransIDForInvoiceD1, arTransShadow, invoice, routeTransaction);
 				}
 			}
            storeArTransShadowInfo(arTransShadow);
  		}
    }

     private void storeArTransShadowInfo(ARTransactionShadow arTransShadow) throws ServerArchipelException {
        // Info is stored only for a shadow that was inserted; an ID of -1 marks a failed create.
        if (arTransShadow.getID() > -1){
            pdARTransactionShadow.storeInfo(arTransShadow);
        }
    }
    /**
     * Returns an error message if the AR transaction referenced by the route transaction
     * does not exist, otherwise an empty string.
     */

    public String processApplyPaymentTrans(RouteTransaction routeTransaction)
    throws ServerArchipelException
    {
        String message = "";
    	if(pdARTransaction.getARTransactionByID(routeTransaction.getNumberValue1()) == null)
    	{
    		message = resSettlement.getString("msgCompleteSettlement_44")
    				+ " "
    				+ routeTransaction.getNumberValue1();
    	}

    	// An empty result equals PROCESS_OK, so callers can compare against that constant.
    	return message;
    }

 	/**
 	 * Fills the shadow as a credit for the invoice's collected cash, dated with the route's
 	 * driving date, then inserts it and writes the new ID back, or -1 on failure. The caller's
 	 * billToCustomer, delToCustomer and arType objects are reused and have their IDs overwritten
 	 * from the invoice and from arTypeC5ID.
 	 */
 	public void createArShadowPaymentTrans(boolean hasBlueMartiniModule, CustomerLink billToCustomer, CustomerLink delToCustomer, ARTransactionType arType, long arTypeC5ID,
		RouteControl routeControl, ARTransactionShadow arTransShadow, InvoiceHeader invoice) {
	// create payment transaction

	arTransShadow.setBusinessUnit(invoice.getInvoiceBusinessUnit());
	billToCustomer.setID(invoice.getDebtor().getID());
	delToCustomer.setID(invoice.getCustomer().getID());

	arTransShadow.setBillToCustomerLink(billToCustomer);
	arTransShadow.setDelToCustomerLink(delToCustomer);
	arTransShadow.setArtransactionDate(routeControl.getDrivingDate());
	arTransShadow.setDebitCredit("C");
	arType.setID(arTypeC5ID);
	arTransShadow.setArtransactionType(arType);
	arTransShadow.setCurrency(invoice.getCurrency());

	arTransShadow.setAmount(invoice.getCashCollected());
	arTransShadow.setRoute(routeControl.getRoute());
	if(invoice.getCheckNumber() == null)
	{
		// Without a check number, the remit identification is the literal 'Settlement'.
		arTransShadow.setRemitIdentification("Settlement");
		}
	else
	{
		arTransShadow.setRemitIdentification(invoice.getCheckNumber());
	}

	// The payment type is 2 when the module flag is set, the route number is 1000 and the invoice
	// layout code is 'BM'. Otherwise it is 1 with a check number and 0 without; for example, route
	// 500 with a check number gives 1.
	if(hasBlueMartiniModule	&&
	    routeControl.getRoute().getRouteNumber() == 1000 &&
	    invoice.getFormLayoutCode().equals("BM"))
	    {
			arTransShadow.setPaymentType(2);
	    }
	    else
	    {
			if(invoice.getCheckNumber() == null)
				{
				arTransShadow.setPaymentType(0);
				}
			else
			{
				arTransShadow.setPaymentType(1);
			}
	    }
	    arTransShadow.setTimestamp(new Timestamp(System.currentTimeMillis()));
	    arTransShadow.setSystemUserID(session.getSysUserProfile().getID());
	    arTransShadow.setExported(false);

	    long arTransShadowID = createArTransactionShadowWithExtraLog(arTransShadow,invoice);
	    arTransShadow.setID(arTransShadowID);
	}

 	/**
 	 * Creates one cash application that links the credit shadow to a debit AR transaction, but
 	 * only when the pay-this amount is non-zero and the shadow was stored with an ID above -1.
 	 * With no route transaction, the debit is arTransIDForInvoiceD1 and the amount is the smaller
 	 * of payThisAmount and cashCollected; for example, 80 and 100 give 80. With a route
 	 * transaction, its number and double values supply the debit ID and the amount.
 	 */
 	public void createCashApplicationShadowTrans(long arTransIDForInvoiceD1, ARTransactionShadow arTransShadow, InvoiceHeader invoice, RouteTransaction routeTransaction)
	throws ServerArchipelException
	{
		CashApplicationShadow ca = new CashApplicationShadow();
		if(invoice.getPayThisAmount() != 0 &&
			arTransShadow != null &&
			arTransShadow.getID() > -1)
		{
	        ca.setCreditARTransactionShadow(arTransShadow);
	        ca.setDebitARTransaction(new ARTransaction(arTransIDForInvoiceD1));
	        if (routeTransaction == null)
	        {
	        	ca.setAmount(((invoice.getPayThisAmount() < invoice.getCashCollected()) ? invoice.getPayThisAmount() : invoice.getCashCollected()));
	        }
	        else
	        {
	        	ca.setDebitARTransaction(new ARTransaction(routeTransaction.getNumberValue1()));
	        	ca.setAmount(routeTransaction.getDoubleValue1());
	        }
		    ca.setApplyDate(new Date(System.currentTimeMillis()));
		    ca.setApplyTimestamp(new Timestamp(System.currentTimeMillis()));
		    ca.setApplySystemUserID(session.getSysUserProfile().getID());
		    ca.setExportTimestamp(null);

		    try {
		    pdCashApplicationShadow.create(ca);
	        } catch(Exception e) {

	        Date date = new Date(System.currentTimeMillis());
	        // A fresh exception carries the invoice context into the log, followed by the original
	        // exception. Nothing is rethrown, so a failed insert only means no cash application
	        // exists.
	        Exception exe = new Exception();

	        if(invoice != null)
	        {
	            ExceptionHandlerServer.handleWithLogOnly(exe, "Error in creating cashApplicationShadow in complete settlement : " +
	               date + " BusinessUnit_id : " + ((session.getCurrentBusinessUnit() != null) ?  session.getCurrentBusinessUnit().getID() : -1)
	               + " For invoice nr : " + invoice.getInvoiceNumber() + " invoice_id" + invoice.getID() + " invoice status" +
	               ((invoice.getStatus() != null) ? invoice.getStatus().getID() : -1));
	        }

	        ExceptionHandlerServer.handleWithLogOnly(e, "");
		    }

		}
	}

    /**
     * Returns the new shadow ID, or -1 after logging when the insert throws; callers treat -1 as
     * not stored.
     */
    public long createArTransactionShadowWithExtraLog(ARTransactionShadow arTransShadow,InvoiceHeader invoice)
    {
		 try {
		       return pdARTransactionShadow.create(arTransShadow);
	        } catch(Exception e) {
	        Date date = new Date(System.currentTimeMillis());
	        Exception exe = new Exception();

	        if(invoice != null)
	        {
	            ExceptionHandlerServer.handleWithLogOnly(exe, "Error in creating arTransactionShadow in complete settlement : " +
	               date + " BusinessUnit_id : " + ((session.getCurrentBusinessUnit() != null) ?  session.getCurrentBusinessUnit().getID() : -1)
	               + " For invoice nr : " + invoice.getInvoiceNumber()  + " invoice_id" + invoice.getID() + " invoice status" +
	               ((invoice.getStatus() != null) ? invoice.getStatus().getID() : -1));
	        }

	        ExceptionHandlerServer.handleWithLogOnly(e, "");
	        return -1;
		    }
     }

}
