package obvatia.bl.pwb;

import java.io.Serializable;
import java.sql.Date;

import obvatia.bl.PersistentObject;
import obvatia.bl.plant.BusinessUnit;

public class ClientDeliveryNote extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private Date deliveryDate;
	private BusinessUnit invoiceBU;

	public ClientDeliveryNote() {
	}

	public ClientDeliveryNote(long id) {
		setID(id);
	}

	public Date getDeliveryDate() {
		return deliveryDate;
	}

	public void setDeliveryDate(Date deliveryDate) {
		this.deliveryDate = deliveryDate;
	}

	public BusinessUnit getInvoiceBU() {
		return invoiceBU;
	}

	public void setInvoiceBU(BusinessUnit invoiceBU) {
		this.invoiceBU = invoiceBU;
	}
}
