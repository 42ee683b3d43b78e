/*
 * Holds one statement with its customer, invoice, prebilled amount, date, number and list of
 * lines, written through setters. Only customerID can be read back.
 */
package obvatia.dto.ra;

import java.io.Serializable;
import java.util.List;

public class StatementDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * customerID is a boxed Long and can be null, while invoiceID is a primitive that defaults to
	 * 0.
	 */
	private Long customerID;
	private long invoiceID;
	private double prebilledAmount;
	/**
	 * statementDate is a plain long rather than a date type, and it defaults to 0 when never set.
	 */
	private long statementDate;
	private List<StatementLineDTO> statementLineList;
	private long statementNumber;

	public Long getCustomerID() {
		return customerID;
	}

	public void setCustomerID(Long customerID) {
		this.customerID = customerID;
	}

	public void setInvoiceID(long invoiceID) {
		this.invoiceID = invoiceID;
	}

	public void setPrebilledAmount(double prebilledAmount) {
		this.prebilledAmount = prebilledAmount;
	}

	public void setStatementDate(long statementDate) {
		this.statementDate = statementDate;
	}

	/**
	 * Keeps the caller's list reference as given.
	 */
	public void setStatementLineList(List<StatementLineDTO> statementLineList) {
		this.statementLineList = statementLineList;
	}

	public void setStatementNumber(long statementNumber) {
		this.statementNumber = statementNumber;
	}
}
