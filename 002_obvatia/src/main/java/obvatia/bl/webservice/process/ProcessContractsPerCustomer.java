package obvatia.bl.webservice.process;

import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

import org.springframework.stereotype.Service;

@Service
public class ProcessContractsPerCustomer {

	public static String convertToXML(ArrayList arrayList, boolean flag) throws ServerArchipelException {
		throw new UnsupportedOperationException("ProcessContractsPerCustomer.convertToXML is not written yet");
	}
}
