package obvatia.bl.invgen.cust;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Creates the invoice header of a customer invoice generator: the header object with the
 * customer's invoice data, and its split and save with the lines.
 */
@Service
@Scope("prototype")
public class InvoiceHeaderCreator {
}
