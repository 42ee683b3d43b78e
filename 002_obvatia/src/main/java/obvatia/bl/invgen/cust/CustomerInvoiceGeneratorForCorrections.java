package obvatia.bl.invgen.cust;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * The correction invoice of a customer: the periodical invoice of the customer, made for the
 * correction run's parameters (only correction invoices, for the customers invoiced in advance),
 * with the correction periods that the periodical lines work out from them.
 */
@Service
@Scope("prototype")
public class CustomerInvoiceGeneratorForCorrections extends CustomerInvoiceGeneratorPeriodical {
}
