/*
 * Root element with one child element per turnover group in the list.
 */
package obvatia.webservice.generated.xmlbindings.turnovergroupresponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/** The turnover groups that a request stored or asked for. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "TurnoverGroupResponse")
public class TurnoverGroupResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<TurnoverGroupType> turnoverGroup;

	/**
	 * Creates the list on the first call and then returns the same live list, so callers never get
	 * null and add groups to it directly.
	 */
	public List<TurnoverGroupType> getTurnoverGroup() {
		if (turnoverGroup == null) {
			turnoverGroup = new ArrayList<TurnoverGroupType>();
		}
		return turnoverGroup;
	}
}
