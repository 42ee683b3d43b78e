/*
 * Stores one logged web service exchange as plain strings plus the request time. Each field is set
 * one by one and read back, with no checks and no derived values.
 */
package obvatia.bl.customer;

import java.io.Serializable;
import java.sql.Timestamp;
import obvatia.bl.PersistentObject;

/** One web service request as it was answered: its message id, application, function and transaction type, who sent it, the answer and its code. */
public class WebServiceLog extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private String messageID;
	private String transactionType;
	private String function;
	private String application;
	/**
	 * The customer and the web user are kept as text rather than as linked objects, so a log entry
	 * stands on its own without those records being loaded.
	 */
	private String customer;
	private String webUser;
	/**
	 * The return code and the code are two separate fields, each set on its own. Nothing here
	 * fills one from the other.
	 */
	private String returnCode;
	private String code;
	private String message;
	/**
	 * The data is held as one free string, with no structure imposed here.
	 */
	private String data;
	/**
	 * A Timestamp keeps the time of day, unlike the java.sql.Date fields of the other classes
	 * here.
	 */
	private Timestamp requestTimestamp;

	public WebServiceLog(long id) {
		super(id);
	}

	public WebServiceLog() {
	}

	public String getMessageID() {
		return messageID;
	}

	public void setMessageID(String messageID) {
		this.messageID = messageID;
	}

	public String getTransactionType() {
		return transactionType;
	}

	public void setTransactionType(String transactionType) {
		this.transactionType = transactionType;
	}

	public String getFunction() {
		return function;
	}

	public void setFunction(String function) {
		this.function = function;
	}

	public String getApplication() {
		return application;
	}

	public void setApplication(String application) {
		this.application = application;
	}

	public String getCustomer() {
		return customer;
	}

	public void setCustomer(String customer) {
		this.customer = customer;
	}

	public String getWebUser() {
		return webUser;
	}

	public void setWebUser(String webUser) {
		this.webUser = webUser;
	}

	public String getReturnCode() {
		return returnCode;
	}

	public void setReturnCode(String returnCode) {
		this.returnCode = returnCode;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public Timestamp getRequestTimestamp() {
		return requestTimestamp;
	}

	public void setRequestTimestamp(Timestamp requestTimestamp) {
		this.requestTimestamp = requestTimestamp;
	}
}
