package obvatia.bl.webservice.process;

import obvatia.bl.session.Session;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

import org.springframework.stereotype.Service;

@Service
public class ProcessProductGroup {

	public static String convertNULLToXML() throws ServerArchipelException {
		throw new UnsupportedOperationException("ProcessProductGroup.convertNULLToXML is not written yet");
	}

	public static String convertProductGroupToXML(Session session, ArrayList arrayList) throws ServerArchipelException {
		throw new UnsupportedOperationException("ProcessProductGroup.convertProductGroupToXML is not written yet");
	}
}
