package obvatia.bl.webservice.process;

import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

import org.springframework.stereotype.Service;

@Service
public class ProcessStandardDeliveries {

	public static String convertStandardDeliveriesToXML(ArrayList arrayList) throws ServerArchipelException {
		throw new UnsupportedOperationException("ProcessStandardDeliveries.convertStandardDeliveriesToXML is not written yet");
	}
}
