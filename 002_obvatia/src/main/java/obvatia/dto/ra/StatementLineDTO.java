/*
 * Holds one statement line: an amount, a debit-credit string, ids, a description and a transaction
 * date as a long. It is written only through setters.
 */
package obvatia.dto.ra;

import java.io.Serializable;

public class StatementLineDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private double amount;
	private String debitCredit;
	private long id;
	/**
	 * Links the line to its statement by id only. Setting it does not add the line to any
	 * StatementDTO's list.
	 */
	private long statementID;
	private String statementLineDesc;
	private long transactionDate;

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public void setDebitCredit(String debitCredit) {
		this.debitCredit = debitCredit;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setStatementID(long statementID) {
		this.statementID = statementID;
	}

	public void setStatementLineDesc(String statementLineDesc) {
		this.statementLineDesc = statementLineDesc;
	}

	public void setTransactionDate(long transactionDate) {
		this.transactionDate = transactionDate;
	}
}
