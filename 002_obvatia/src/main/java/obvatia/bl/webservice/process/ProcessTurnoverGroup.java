package obvatia.bl.webservice.process;

import obvatia.bl.session.Session;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

import org.springframework.stereotype.Service;

@Service
public class ProcessTurnoverGroup {

	public static String convertNULLToXML() throws ServerArchipelException {
		throw new UnsupportedOperationException("ProcessTurnoverGroup.convertNULLToXML is not written yet");
	}

	public static String convertTurnOverGroupToXML(Session session, ArrayList arrayList) throws ServerArchipelException {
		throw new UnsupportedOperationException("ProcessTurnoverGroup.convertTurnOverGroupToXML is not written yet");
	}
}
