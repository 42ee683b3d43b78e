/*
 * Builds the XML reply to a turnover group request. It has two forms: an empty response, and one
 * entry per TurnoverGroup holding its code, a description in the session's language and its active
 * flag. Both are marshalled through WebServiceProcess.convertObjectToXML.
 */
package obvatia.bl.webservice.process;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import javax.xml.bind.JAXBException;

import obvatia.bl.DescriptionObject;
import obvatia.bl.billing.TurnoverGroup;
import obvatia.bl.session.Session;
import obvatia.webservice.generated.xmlbindings.turnovergroupresponse.ObjectFactory;
import obvatia.webservice.generated.xmlbindings.turnovergroupresponse.TurnoverGroupResponse;
import obvatia.webservice.generated.xmlbindings.turnovergroupresponse.TurnoverGroupType;

/** The XML answer to a turnover group request. */
public class ProcessTurnoverGroup {

	/** The empty answer. */
	public static String convertNULLToXML() throws JAXBException, FileNotFoundException, IOException {
		return WebServiceProcess.convertObjectToXML(TurnoverGroupResponse.class.getPackage().getName(), new ObjectFactory().createTurnoverGroupResponse());
	}

	/** The answer holding the turnover groups, described in the session's language. */
	public static String convertTurnOverGroupToXML(Session session, ArrayList turnoverGroups) throws JAXBException, FileNotFoundException, IOException {
		ObjectFactory objFactory = new ObjectFactory();
		TurnoverGroupResponse response = objFactory.createTurnoverGroupResponse();
		// Groups are written in list order. Each element must be a TurnoverGroup, or the cast
		// fails.
		for (Object group : turnoverGroups) {
			TurnoverGroup turnoverGroup = (TurnoverGroup) group;
			TurnoverGroupType groupType = objFactory.createTurnoverGroupType();
			groupType.setCode(turnoverGroup.getCode());
			// Only the current language is looked up. A group with no text in it gets a null
			// description.
			DescriptionObject description = turnoverGroup.getDescription(session.getCurrentLanguage());
			groupType.setDescription(description != null ? description.getDescription() : null);
			// Unlike product groups, turnover groups also carry their active flag.
			groupType.setActive(turnoverGroup.isActive());
			response.getTurnoverGroup().add(groupType);
		}
		return WebServiceProcess.convertObjectToXML(TurnoverGroupResponse.class.getPackage().getName(), response);
	}
}
