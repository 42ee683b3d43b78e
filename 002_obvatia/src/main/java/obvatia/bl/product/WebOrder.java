package obvatia.bl.product;

import java.io.Serializable;
import java.sql.Date;
import java.util.ArrayList;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.WEBUser;

public class WebOrder extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private Object customerReference;
	private Date deliveryDate;
	private String overruleDelStd;
	private int status;
	private ArrayList webOrderLines;
	private String webOrderNumber;
	private WEBUser webUser;

	public WebOrder(long p0) {
		super(p0);
	}

	public WebOrder() {
	}

	public Object getCustomerReference() {
		return customerReference;
	}

	public Date getDeliveryDate() {
		return deliveryDate;
	}

	public String getOverruleDelStd() {
		return overruleDelStd;
	}

	public ArrayList getWebOrderLines() {
		return webOrderLines;
	}

	public String getWebOrderNumber() {
		return webOrderNumber;
	}

	public void setStatus(int p0) {
		this.status = p0;
	}

	public void setWebOrderLines(ArrayList p0) {
		this.webOrderLines = p0;
	}

	public void setWebUser(WEBUser p0) {
		this.webUser = p0;
	}

}
