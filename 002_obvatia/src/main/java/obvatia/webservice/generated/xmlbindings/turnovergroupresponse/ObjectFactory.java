/*
 * Registry through which JAXB creates the turnover group response and its group entries, each as a
 * new, empty instance.
 */
package obvatia.webservice.generated.xmlbindings.turnovergroupresponse;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {

	public TurnoverGroupResponse createTurnoverGroupResponse() {
		return new TurnoverGroupResponse();
	}

	public TurnoverGroupType createTurnoverGroupType() {
		return new TurnoverGroupType();
	}
}
