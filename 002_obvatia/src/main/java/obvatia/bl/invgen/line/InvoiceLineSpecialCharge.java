/*
 * Turns a list of client delivery note special charges into invoice lines of line type 16, one
 * line per distinct pair of special charge and price, and records which charges got a line. Both
 * public entry points check that line type 16 is defined and fetch their own charge list. The
 * resident's entry point reads its list from the client generator, the other from the customer's
 * initial collections. Each hands its list to the shared builder and adds the returned charges to
 * the processed charges of its own invoice entities. The builder reads custInvGen and
 * invoiceEntities from the base generator, so these must be set before it runs.
 */
package obvatia.bl.invgen.line;

import obvatia.bl.invgen.InvoiceEntities;
import obvatia.bl.invgen.cust.AbstractCustomerInvoiceGenerator;
import obvatia.bl.invgen.cust.ClientInvoiceGenerator;
import obvatia.bl.DescriptionObject;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLineVarious;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.invgen.cust.CustomerCollection;
import obvatia.bl.pwb.ClientDeliveryNoteSpecCharge;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Builds the special charge lines of the residents' client delivery notes (line type 16), as the
 * old mechanism does: the charges summed per special charge and price into one line each, in the
 * words of the charge in the customer's language (else the plant's), its cost center that of the
 * first note charged; each charge is given its invoice line and kept as processed.
 */
@Service
@Scope("prototype")
public class InvoiceLineSpecialCharge extends AbstractInvoiceLineGenerator {

	InvoiceLineSpecialCharge() {
		super(16, 0);
	}

	/** The special charge lines of a residential customer's periodical invoice, from its CLIENTDELNOTESPCHARGE collection. */
	public void doGenerateResidetialCustomerLines(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		// Nothing is built when line type 16 is not defined; a missing or empty collection also
		// returns, before the debug message is written.
		if (!custInvGen.isInvoiceLineTypeDefined(16))
			return;
		ArrayList clientDelNoteSpCharges = custInvGen.getInitialCollection(CustomerCollection.CLIENTDELNOTESPCHARGE);
		if (clientDelNoteSpCharges == null || clientDelNoteSpCharges.isEmpty())
			return;
		custInvGen.write_debugMessage(2, "CREATE RESIDENTIAL SPECIAL CHARGE LINES ");
		// The processed list only grows here; charges whose line was not kept are never added to
		// it.
		invoiceEntities.getProcessedInvoiceEntities().getProcessedCDNSPCharges().addAll(createClientDeliveryNoteSpecialChargeLines(invoiceHeader, clientDelNoteSpCharges));
	}

	/** One line per special charge and price; returns the charges that got a line. */
	protected ArrayList<ClientDeliveryNoteSpecCharge> createClientDeliveryNoteSpecialChargeLines(InvoiceHeader invoiceHeader, ArrayList clientDelNoteSpCharges)
			throws ServerArchipelException {
		// A LinkedHashMap keeps the groups in the order their first charge appears, so the lines
		// follow the order of the input list.
		LinkedHashMap<String, ArrayList<ClientDeliveryNoteSpecCharge>> chargesPerCodeAndPrice = new LinkedHashMap<String, ArrayList<ClientDeliveryNoteSpecCharge>>();
		for (Object element : clientDelNoteSpCharges) {
			ClientDeliveryNoteSpecCharge charge = (ClientDeliveryNoteSpecCharge) element;
			// The key joins special charge ID and price as text, so charges of special charge 7 at
			// price 2.5 share the key "7*2.5" and one line, while the same charge at 3.0 gets
			// another line; every element must be a ClientDeliveryNoteSpecCharge or the cast
			// fails.
			chargesPerCodeAndPrice.computeIfAbsent(charge.getSpecialCharge().getID() + "*" + charge.getPrice(), key -> new ArrayList<ClientDeliveryNoteSpecCharge>())
					.add(charge);
		}
		ArrayList<ClientDeliveryNoteSpecCharge> processedCharges = new ArrayList<ClientDeliveryNoteSpecCharge>();
		for (ArrayList<ClientDeliveryNoteSpecCharge> charges : chargesPerCodeAndPrice.values()) {
			// A group list is only created to add a charge, so it is never empty; its first charge
			// supplies the special charge, price and cost center for the whole group.
			ClientDeliveryNoteSpecCharge first = charges.get(0);
			// Charges of 3 and 4 at price 2.5 give quantity 7 and an unrounded amount of 17.5.
			double quantity = 0.0;
			for (ClientDeliveryNoteSpecCharge charge : charges)
				quantity += charge.getQuantity();
			SpecialCharge specialCharge = first.getSpecialCharge();
			// The customer's language is tried first, then the plant's; with neither description
			// the special charge code becomes the line's text.
			DescriptionObject description = specialCharge.getDescription(invoiceHeader.getCustomer().getLanguage());
			if (description == null)
				description = specialCharge.getDescription(invoiceEntities.getPlantLanguage());
			InvoiceLineVarious invLine = createVariousInvoiceLine(invoiceEntities.getInvoiceLineTypes().get(16), invoiceHeader, specialCharge.getCode(),
					description != null ? description.getDescription() : specialCharge.getCode(), quantity, 0D, 0.0, first.getPrice() * quantity, first.getPrice(),
					invoiceHeader.getInvoiceBusinessUnit().getID(), "", 0D, 0D, 0, 0D);
			invLine.setCostCenter(first.getCostCenter());
			// This can only clear the flag: it stays true only when the new line was already
			// subject to minimum and the special charge is included in the invoice minimum.
			invLine.setSubjectToMinimum(invLine.isSubjectToMinimum() && specialCharge.isIncludeInInvoiceMinimum());
			// When the header's line list does not hold the new line, its charges get no invoice
			// line and are not returned as processed.
			if (!invoiceHeader.getInvoiceLines().contains(invLine))
				continue;
			for (ClientDeliveryNoteSpecCharge charge : charges) {
				charge.setInvoiceLine(invLine);
				processedCharges.add(charge);
			}
		}
		return processedCharges;
	}

	/** The special charge lines of a resident's (client's) invoice, from the charges of the client's delivery notes. */
	public void doGenerateResidentialClientInvoiceLines(AbstractCustomerInvoiceGenerator<?> customerInvoiceGenerator, ClientInvoiceGenerator clientInvoiceGenerator,
			InvoiceHeader invoiceHeader, InvoiceEntities clientInvoiceEntities) throws ServerArchipelException {
		if (!customerInvoiceGenerator.isInvoiceLineTypeDefined(16))
			return;
		// The line type check uses the customer generator passed in, while the charges come from
		// the client generator's invoice parameters.
		ArrayList clientDelNoteSpCharges = clientInvoiceGenerator.getInvoiceParametersForClientDTO().getClientDelNoteSpCharges();
		if (clientDelNoteSpCharges == null || clientDelNoteSpCharges.isEmpty())
			return;
		customerInvoiceGenerator.write_debugMessage(2, "CREATE RESIDENTIAL SPECIAL CHARGE LINES ");
		clientInvoiceEntities.getProcessedInvoiceEntities().getProcessedCDNSPCharges().addAll(createClientDeliveryNoteSpecialChargeLines(invoiceHeader, clientDelNoteSpCharges));
	}
}
