package obvatia.bl.webservice.process;

import obvatia.exceptions.ServerArchipelException;

import org.springframework.stereotype.Service;

@Service
public class ProcessPurchaseOrderConfirmation {

	public static String convertNULLToXML() throws ServerArchipelException {
		throw new UnsupportedOperationException("ProcessPurchaseOrderConfirmation.convertNULLToXML is not written yet");
	}
}
