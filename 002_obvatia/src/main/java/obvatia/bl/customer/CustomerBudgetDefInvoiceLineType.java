/*
 * Joins a budget definition to an invoice line type through their numeric ids rather than object
 * references, so reaching either record needs a separate lookup by id.
 */
package obvatia.bl.customer;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

/** An invoice line type whose invoice lines a customer budget definition covers. */
public class CustomerBudgetDefInvoiceLineType extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Both ids start at 0; the setters accept any long and do not check that a matching record
	 * exists.
	 */
	private long customerBudgetDefinitionID;
	private long invoiceLineTypeID;

	public CustomerBudgetDefInvoiceLineType(long id) {
		super(id);
	}

	public CustomerBudgetDefInvoiceLineType() {
	}

	public long getCustomerBudgetDefinitionID() {
		return customerBudgetDefinitionID;
	}

	public void setCustomerBudgetDefinitionID(long customerBudgetDefinitionID) {
		this.customerBudgetDefinitionID = customerBudgetDefinitionID;
	}

	public long getInvoiceLineTypeID() {
		return invoiceLineTypeID;
	}

	public void setInvoiceLineTypeID(long invoiceLineTypeID) {
		this.invoiceLineTypeID = invoiceLineTypeID;
	}
}
