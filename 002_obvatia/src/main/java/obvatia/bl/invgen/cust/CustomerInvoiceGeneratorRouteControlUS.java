/*
 * Extends the EU route control generator by adding direct rent lines before the inherited wash
 * lines and tax steps after them. Everything else, including the header, save, collections and
 * marking notes invoiced, comes from the EU generator.
 */
package obvatia.bl.invgen.cust;

import obvatia.bl.Main;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.invgen.line.InvoiceLineTaxes;
import obvatia.bl.invgen.line.rent.InvoiceLineRentDirectUS;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * The direct invoice of a customer at a route stop in the US: as in the EU, with the direct rent
 * lines of each product of the customer's product list before the wash and sales lines, the taxes
 * of the customer's state, city and county attached to them and the tax lines that they add up
 * to. The run itself passes by the customers already invoiced for the route control.
 */
@Service
@Scope("prototype")
public class CustomerInvoiceGeneratorRouteControlUS extends CustomerInvoiceGeneratorRouteControlEU {

	/**
	 * Unlike the EU validation, no check is made for an invoice already generated for the route
	 * control, so every customer passes.
	 */
	@Override
	protected boolean validateCustomerAndLogInfo(RouteStop routeStop, Customer customer, Date invoiceDate) throws ServerArchipelException {
		write_processLOG("\tProcess Route Stop " + routeStop.getStopNumber() + ", Customer " + customer.getNumber());
		return true;
	}

	@Override
	protected void doGenerateInvoiceLines(RouteStop routeStop) throws ServerArchipelException {
		// Rent lines come first and the inherited wash lines second. Taxes are attached only once
		// all lines exist, and the tax lines are created from those taxes last.
		InvoiceLineRentDirectUS rentDirect = Main.getBean(InvoiceLineRentDirectUS.class);
		rentDirect.doGenerateDirectLines(invoiceHeader);
		super.doGenerateInvoiceLines(routeStop);
		InvoiceLineTaxes taxes = Main.getBean(InvoiceLineTaxes.class);
		taxes.attachTaxesToInvoiceLines(this, invoiceHeader, getInvoiceEntities());
		taxes.createTAXInvoiceLines(this, invoiceHeader);
	}
}
