package obvatia.bl.customer;

import java.io.Serializable;
import java.sql.Timestamp;
import obvatia.bl.PersistentObject;

public class WebServiceLog extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private String code;
	private Object data;
	private Object function;
	private Timestamp requestTimestamp;
	private Object returnCode;

	public WebServiceLog(long id) {
		super(id);
	}

	public WebServiceLog() {
	}

	public String getCode() {
		return code;
	}

	public Object getData() {
		return data;
	}

	public Object getFunction() {
		return function;
	}

	public Timestamp getRequestTimestamp() {
		return requestTimestamp;
	}

	public Object getReturnCode() {
		return returnCode;
	}

}
