package obvatia.bl.invgen.cust;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * The customer's side of the direct client invoices of batches: the direct invoice generator of
 * the customer at the invoice date, whose settings, invoice entities and log the client invoice
 * generator reads while it invoices each client's delivery notes.
 */
@Service
@Scope("prototype")
public class CustomerInvoiceGeneratorDirectForBatches extends CustomerInvoiceGeneratorDeliveryNoteEU {
}
