/*
 * One line of a statement. It holds the ARTransaction it comes from and its ARTransactionType, an
 * amount with a debit or credit marker, a percentage, an invoice line type, the delToCustomer
 * link, and the transaction's date and reference. It also links to the InvoiceHeader of the
 * statement it belongs to. All fields are plain values that are set and read without checks.
 */
package obvatia.bl.billing;

import java.sql.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.CustomerLink;

public class StatementLine extends PersistentObject {

	private ARTransaction arTransaction;
	private double amount;
	/**
	 * debitCredit is a free string. printAndExportStatements writes the DEBITCREDIT column as it
	 * is, after text replaces separators and line breaks.
	 */
	private String debitCredit;
	private CustomerLink delToCustomer;
	private InvoiceLineType invoiceLineType;
	private double percentage;
	/**
	 * The statement is an InvoiceHeader. printAndExportStatements finds statements as
	 * INVOICEHEADER rows and their lines by INVOICEHEADER_ID.
	 */
	private InvoiceHeader statementHeader;
	/**
	 * transaction holds the ARTransactionType, while arTransaction holds the ARTransaction itself.
	 * The two are set separately and nothing here checks that they agree.
	 */
	private ARTransactionType transaction;
	private Date transactionDate;
	private String transactionReference;

	public StatementLine() {
		this(-1L);
	}

	public StatementLine(long id) {
		super(id);
	}

	public ARTransaction getARTransaction() {
		return arTransaction;
	}

	public void setARTransaction(ARTransaction arTransaction) {
		this.arTransaction = arTransaction;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public void setDebitCredit(String debitCredit) {
		this.debitCredit = debitCredit;
	}

	public void setDelToCustomer(CustomerLink delToCustomer) {
		this.delToCustomer = delToCustomer;
	}

	public void setInvoiceLineType(InvoiceLineType invoiceLineType) {
		this.invoiceLineType = invoiceLineType;
	}

	public void setPercentage(double percentage) {
		this.percentage = percentage;
	}

	public InvoiceHeader getStatementHeader() {
		return statementHeader;
	}

	public void setStatementHeader(InvoiceHeader statementHeader) {
		this.statementHeader = statementHeader;
	}

	public void setTransaction(ARTransactionType transaction) {
		this.transaction = transaction;
	}

	public void setTransactionDate(Date transactionDate) {
		this.transactionDate = transactionDate;
	}

	public void setTransactionReference(String transactionReference) {
		this.transactionReference = transactionReference;
	}

	public String getDebitCredit() {
		return debitCredit;
	}

	public CustomerLink getDelToCustomer() {
		return delToCustomer;
	}

	public InvoiceLineType getInvoiceLineType() {
		return invoiceLineType;
	}

	public double getPercentage() {
		return percentage;
	}

	public ARTransactionType getTransaction() {
		return transaction;
	}

	public Date getTransactionDate() {
		return transactionDate;
	}

	public String getTransactionReference() {
		return transactionReference;
	}
}
