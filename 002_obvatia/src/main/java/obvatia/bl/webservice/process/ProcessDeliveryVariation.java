package obvatia.bl.webservice.process;

import obvatia.exceptions.ServerArchipelException;

import org.springframework.stereotype.Service;

@Service
public class ProcessDeliveryVariation {

	public static String convertDeliveryVariationToXML(int value) throws ServerArchipelException {
		throw new UnsupportedOperationException("ProcessDeliveryVariation.convertDeliveryVariationToXML is not written yet");
	}
}
