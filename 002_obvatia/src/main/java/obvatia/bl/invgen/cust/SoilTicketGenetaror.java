/*
 * Gives the soil ticket step of the customer run one entry point; all the work is done by
 * InvoiceDirectGenerator.generateAndExportSoilTickets.
 */
package obvatia.bl.invgen.cust;

import obvatia.bl.Main;
import obvatia.bl.billing.InvoiceDirectGenerator;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.invgen.AbstractInvoiceGenerator;
import obvatia.bl.invgen.InvoiceParametersForDirectDTO;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * The soil tickets of a route control's direct invoices: generated and exported by the direct
 * invoice generator of the old mechanism, which makes them for each invoice of the route control
 * without one, into the progress and log of the run that asks for them.
 */
@Service
@Scope("prototype")
public class SoilTicketGenetaror {

	public void doGenerate(AbstractInvoiceGenerator<?> invoiceGenerator, RouteControl routeControl, boolean routeList, InvoiceParametersForDirectDTO parameters)
			throws ServerArchipelException {
		// The direct generator is looked up through Main on each call. The calling generator's
		// proxy and its log processing are passed on, so the tickets report into the run that
		// asked for them.
		InvoiceDirectGenerator directGenerator = Main.getBean(InvoiceDirectGenerator.class);
		directGenerator.generateAndExportSoilTickets(invoiceGenerator.getProxyPL(), invoiceGenerator.getInvoiceLogProcessing(), routeControl, routeList);
	}
}
