/*
 * Names the packing note to cancel by its id and carries a delivery variations flag, both as
 * JAXB-bound primitive fields.
 */
package obvatia.webservice.generated.xmlbindings.cancelpackingnoterequest;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/** The packing note to cancel and whether its delivery variations come back. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CancelPackingNote")
public class CancelPackingNote implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * A missing element leaves the id at 0.
	 */
	private long packingnoteID;
	/**
	 * This is a primitive boolean, so a missing element reads as false and the flag can never be
	 * null.
	 */
	private boolean restoreDeliveryVariations;

	public long getPackingnoteID() {
		return packingnoteID;
	}

	public void setPackingnoteID(long packingnoteID) {
		this.packingnoteID = packingnoteID;
	}

	public boolean isRestoreDeliveryVariations() {
		return restoreDeliveryVariations;
	}

	public void setRestoreDeliveryVariations(boolean restoreDeliveryVariations) {
		this.restoreDeliveryVariations = restoreDeliveryVariations;
	}
}
