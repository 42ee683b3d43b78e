package obvatia.bl.webservice.process;

import obvatia.exceptions.ServerArchipelException;
import obvatia.webservice.generated.xmlbindings.productlistpercustomerresponse.ProductListPerCustomerTypeResponse;
import obvatia.webservice.generated.xmlbindings.productresponse.ProductResponse;

import org.springframework.stereotype.Service;

@Service
public class WebServiceProcess {

	public Object convertObjectToXML(String text, Object value) throws ServerArchipelException {
		throw new UnsupportedOperationException("WebServiceProcess.convertObjectToXML is not written yet");
	}

	public String convertObjectToXML(String text, ProductListPerCustomerTypeResponse productListPerCustomerTypeResponse) throws ServerArchipelException {
		throw new UnsupportedOperationException("WebServiceProcess.convertObjectToXML is not written yet");
	}

	public String convertObjectToXML(String text, ProductResponse productResponse) throws ServerArchipelException {
		throw new UnsupportedOperationException("WebServiceProcess.convertObjectToXML is not written yet");
	}

	public Object convertXMLToObject(String text, String text1) throws ServerArchipelException {
		throw new UnsupportedOperationException("WebServiceProcess.convertXMLToObject is not written yet");
	}
}
