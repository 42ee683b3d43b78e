/*
 * Root element holding the delivery lines, written as one child element per
 * StandardDeliveryLineType.
 */
package obvatia.webservice.generated.xmlbindings.standarddeliveriesresponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/** The standard deliveries of a customer for a date. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "StandardDeliveriesResponse")
public class StandardDeliveriesResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<StandardDeliveryLineType> standardDeliveryLine;

	/**
	 * Creates the list on the first call and returns the same live list afterwards, so the result
	 * is never null. Callers add lines to it directly, because there is no setter.
	 */
	public List<StandardDeliveryLineType> getStandardDeliveryLine() {
		if (standardDeliveryLine == null) {
			standardDeliveryLine = new ArrayList<StandardDeliveryLineType>();
		}
		return standardDeliveryLine;
	}
}
