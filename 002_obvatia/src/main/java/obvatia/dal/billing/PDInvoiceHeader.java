package obvatia.dal.billing;

import org.springframework.stereotype.Repository;

/**
 * The delegate of the invoice headers (INVOICEHEADER rows of header type 1), numbered per business
 * unit from the sequence SEQ_INVOICE_ followed by the business unit code.
 */
@Repository
public class PDInvoiceHeader extends PDGenericInvoiceHeader implements IPDInvoiceHeader {

	public PDInvoiceHeader() {
		super("SEQ_INVOICE_", 1);
	}
}
