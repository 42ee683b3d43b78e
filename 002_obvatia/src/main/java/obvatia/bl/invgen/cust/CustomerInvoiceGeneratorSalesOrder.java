package obvatia.bl.invgen.cust;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * The invoice of a customer's sales order from its delivery notes (those of the parameters): the
 * direct invoice of the delivery notes, with the wash and sales lines of what they delivered at
 * the prices of the customer's product list.
 */
@Service
@Scope("prototype")
public class CustomerInvoiceGeneratorSalesOrder extends CustomerInvoiceGeneratorDeliveryNoteEU {
}
