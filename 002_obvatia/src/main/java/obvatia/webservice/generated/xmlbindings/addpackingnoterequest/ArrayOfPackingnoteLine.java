/*
 * Wraps the repeated packingnoteLine elements of a packing note in one list, which JAXB fills
 * through the field.
 */
package obvatia.webservice.generated.xmlbindings.addpackingnoterequest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/** The lines of a packing note. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfPackingnoteLine")
public class ArrayOfPackingnoteLine implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<PackingnoteLine> packingnoteLine;

	/**
	 * Creates the list on the first call and returns the live list, so lines are added through it;
	 * there is no setter.
	 */
	public List<PackingnoteLine> getPackingnoteLine() {
		if (packingnoteLine == null) {
			packingnoteLine = new ArrayList<PackingnoteLine>();
		}
		return packingnoteLine;
	}
}
