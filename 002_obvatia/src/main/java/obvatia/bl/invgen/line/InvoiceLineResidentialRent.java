/*
 * Reads rent adjustment quantities for either the whole customer or one client, keyed by product,
 * size, finishing method, year and week. It sums them per product, size and finishing method, and
 * makes one product line for each non-zero sum at the residential rent price looked up for that
 * combination. The keys are split on "*" and their first three parts are parsed as IDs, so every
 * key has to hold at least three numeric parts.
 */
package obvatia.bl.invgen.line;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.invgen.cust.ClientInvoiceGenerator;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.pwb.Client;
import obvatia.bl.pwb.ResidentialRent;
import obvatia.dal.pwb.IPDClientRentAdjustment;
import obvatia.exceptions.ServerArchipelException;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Builds the residential rent lines (line type 30), as the old mechanism does: the rent adjustments
 * per product, size, finishing method, year and week are summed per product, size and finishing
 * method into one line each, at the customer's residential rent price (of the client category, -1
 * for any) at the invoice end date. A client's line names the client.
 */
@Service
@Scope("prototype")
public class InvoiceLineResidentialRent extends AbstractInvoiceLineGenerator {

	/**
	 * This field supplies the rent adjustment quantities, keyed as described above.
	 */
	private IPDClientRentAdjustment pdClientRentAdjustment;

	InvoiceLineResidentialRent() {
		super(30, 0);
	}

	/**
	 * The rent lines of the customer's clients (clientInvoiceGenerator null) or of the one client the
	 * client invoice generator invoices, when the PWBRENT module is on and line type 30 is defined.
	 */
	public void doGeneratePeriodicalLines(ClientInvoiceGenerator clientInvoiceGenerator, InvoiceHeader invoiceHeader) throws ServerArchipelException {
		// Both the PWBRENT module and line type 30 are required.
		if (!custInvGen.hasModule("PWBRENT") || !custInvGen.isInvoiceLineTypeDefined(30))
			return;
		HashMap clientRentAdjustmentLines;
		Client client = null;
		long clientCategoryID = -1L;
		// Customer mode passes the customer's ID and -1 in the client slot; client mode passes -1
		// and the client's ID.
		if (clientInvoiceGenerator == null) {
			clientRentAdjustmentLines = pdClientRentAdjustment.getClientRentAdjustmentsForInvoicePerPSFMYearWeek(invoiceHeader.getCustomer().getID(), -1L,
					invoiceEntities.getStartDate(), invoiceEntities.getEndDate(), invoiceHeader.getCustomer().getID(), invoiceHeader.getEndDate());
		} else {
			client = clientInvoiceGenerator.getInvoiceParametersForClientDTO().getClient();
			Customer customer = clientInvoiceGenerator.getCustomer();
			// A client gets no lines when the customer has no residential settings, when its
			// rent-for-clients value is not 1, or when the client's invoice category has invoiceTo
			// 0.
			if (customer.getCustomerResidentialSettings() == null || customer.getCustomerResidentialSettings().getRentForClients() != 1
					|| client.getBillingInfo().getInvoiceCategory().getInvoiceTo() == 0)
				return;
			// The client's category feeds the price lookup below; in customer mode it stays -1.
			clientCategoryID = clientInvoiceGenerator.getInvoiceParametersForClientDTO().getClientCategoryID();
			clientRentAdjustmentLines = pdClientRentAdjustment.getClientRentAdjustmentsForInvoicePerPSFMYearWeek(-1L, client.getID(),
					invoiceEntities.getStartDate(), invoiceEntities.getEndDate(), invoiceHeader.getCustomer().getID(), invoiceHeader.getEndDate());
		}
		if (clientRentAdjustmentLines == null || clientRentAdjustmentLines.size() == 0)
			return;
		custInvGen.write_debugMessage(2, "CREATE RESIDENTIAL RENT LINES ");
		Hashtable quantitiesPerPSFM = new Hashtable();
		Iterator it = clientRentAdjustmentLines.keySet().iterator();
		while (it.hasNext()) {
			String key = (String) it.next();
			// For example, keys "12*3*5*9*1" worth 2 and "12*3*5*9*2" worth 3 add up to 5 under
			// "12*3*5".
			String[] ids = key.split("\\*");
			String psfm = ids[0] + "*" + ids[1] + "*" + ids[2];
			Double quantity = (Double) quantitiesPerPSFM.get(psfm);
			// Each value is read as any Number, so integer and double quantities both add up.
			quantitiesPerPSFM.put(psfm, Double.valueOf((quantity != null ? quantity.doubleValue() : 0) + ((Number) clientRentAdjustmentLines.get(key)).doubleValue()));
		}
		// Hashtable iteration order is not defined, so the order of the lines is not fixed.
		Iterator itPSFM = quantitiesPerPSFM.keySet().iterator();
		while (itPSFM.hasNext()) {
			String psfm = (String) itPSFM.next();
			double quantity = ((Double) quantitiesPerPSFM.get(psfm)).doubleValue();
			// A sum of zero, for example +4 and -4 in different weeks, makes no line.
			if (quantity == 0)
				continue;
			String[] ids = psfm.split("\\*");
			Product product = new Product(Long.parseLong(ids[0]));
			SizeDefinition sizeDefinition = new SizeDefinition(Long.parseLong(ids[1]));
			FinishingMethod finishingMethod = new FinishingMethod(Long.parseLong(ids[2]));
			// The objects are built from bare IDs and then filled from the loaded lists, so their
			// codes and names are there for the debug message and the line.
			iL_UtilityBean.loadProductFromList(product);
			iL_UtilityBean.loadSizeDefinitionFromList(sizeDefinition);
			iL_UtilityBean.loadFinishingMethodFromList(finishingMethod);
			ResidentialRent residentialRent = new ResidentialRent();
			residentialRent.setCustomerID(invoiceHeader.getCustomer().getID());
			residentialRent.setProductID(product.getID());
			residentialRent.setSizeDefinitionID(sizeDefinition.getID());
			residentialRent.setFinishingMethodID(finishingMethod.getID());
			residentialRent.setClientCategoryID(clientCategoryID);
			GenericPrice rentPrice = pdPrices.findCustomerResidentialRentPrice(residentialRent, invoiceHeader.getEndDate());
			// Without a rent price, the line gets unit price -999.
			double price = rentPrice != null ? rentPrice.getPrice() : -999;
			custInvGen.write_debugMessage(4, "Residential rent " + product.getCode() + ", quantity=" + quantity + ", price=" + price);
			// The line is booked on the session's current business unit, not the invoice's, and no
			// cost center records are made here.
			InvoiceLineProduct invLine = createProductInvoiceLine(invoiceEntities.getInvoiceLineTypes().get(30), invoiceHeader, product, sizeDefinition,
					finishingMethod, null, null, 0, 0, price, 0.0, quantity, 0, 0L, 0.0, session.getCurrentBusinessUnit().getID(), 0, "", null, 0, 0.0);
			// Only a client's line carries the client's name in its remark.
			if (client != null)
				invLine.setRemark(client.getName());
		}
	}
}
