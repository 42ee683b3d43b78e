/*
 * Base parameter holder for an invoice generation run, extended by
 * InvoiceParametersForPeriodicalInvoiceDTO. Its fields are set one by one before the run and read
 * back by the code that receives it. Nothing here checks that they are filled in.
 */
package obvatia.dto.invgen;

import obvatia.callback.CallbackObject;

import java.io.Serializable;
import java.sql.Date;

/**
 * The parameters of an invoice generation run that every generator reads: the client's progress
 * object, the dialog that started the run, the name of its log file and the invoice date.
 */
public class InvoiceParametersForGlobalUseDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * A non-transient field, so when this DTO is serialized the CallbackObject goes with it and
	 * must itself be serializable.
	 */
	private CallbackObject callbackobject;
	private String dialogcode;
	private String processingFileName;
	/**
	 * A java.sql.Date holding only the day; it is null until set.
	 */
	private Date invoiceDate;

	public CallbackObject getCallbackobject() {
		return callbackobject;
	}

	public void setCallbackobject(CallbackObject callbackobject) {
		this.callbackobject = callbackobject;
	}

	public String getDialogcode() {
		return dialogcode;
	}

	public void setDialogcode(String dialogcode) {
		this.dialogcode = dialogcode;
	}

	public String getProcessingFileName() {
		return processingFileName;
	}

	public void setProcessingFileName(String processingFileName) {
		this.processingFileName = processingFileName;
	}

	public Date getInvoiceDate() {
		return invoiceDate;
	}

	public void setInvoiceDate(Date invoiceDate) {
		this.invoiceDate = invoiceDate;
	}

	/**
	 * Part of the same serialized state although declared after the accessors. It is false unless
	 * set, so a run makes invoices by default.
	 */
	private boolean forSalesOrder;

	/** Whether the run makes sales orders (from delivery notes) rather than invoices. */
	public boolean isForSalesOrder() {
		return forSalesOrder;
	}

	public void setForSalesOrder(boolean forSalesOrder) {
		this.forSalesOrder = forSalesOrder;
	}
}
