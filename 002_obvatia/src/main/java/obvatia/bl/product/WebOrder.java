/*
 * Persistent web order header holding the ordering WEBUser, an order number, a delivery date, a
 * status code, a free customer reference and the raw list of its lines. Callers fill it through
 * setters in any order, and no field is validated or derived from another.
 */
package obvatia.bl.product;

import java.io.Serializable;
import java.sql.Date;
import java.util.ArrayList;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.WEBUser;

public class WebOrder extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Typed as Object, so any value can be stored here; readers must know its runtime type to use
	 * it.
	 */
	private Object customerReference;
	private Date deliveryDate;
	private String overruleDelStd;
	/**
	 * Plain int defaulting to 0; this class gives the values no meaning and checks no range.
	 */
	private int status;
	/**
	 * Raw list that is expected to hold WebOrderLine objects; the getter returns this same list,
	 * not a copy.
	 */
	private ArrayList webOrderLines;
	private String webOrderNumber;
	private WEBUser webUser;

	public WebOrder(long id) {
		super(id);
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

	public void setStatus(int status) {
		this.status = status;
	}

	public void setWebOrderLines(ArrayList webOrderLines) {
		this.webOrderLines = webOrderLines;
	}

	public void setWebUser(WEBUser webUser) {
		this.webUser = webUser;
	}

	public void setCustomerReference(Object customerReference) {
		this.customerReference = customerReference;
	}

	public void setDeliveryDate(Date deliveryDate) {
		this.deliveryDate = deliveryDate;
	}

	public void setOverruleDelStd(String overruleDelStd) {
		this.overruleDelStd = overruleDelStd;
	}

	public void setWebOrderNumber(String webOrderNumber) {
		this.webOrderNumber = webOrderNumber;
	}

	public int getStatus() {
		return status;
	}

	public WEBUser getWebUser() {
		return webUser;
	}
}
