/*
 * Holds the abstract entry point that each web-service process implements, plus the static XML
 * conversion that all the Process* reply builders share. The contextPath argument is the package
 * name of the generated JAXB bindings. Callers take it from a response class, for example
 * AddPackingNoteResponse.class.getPackage().getName(), and it selects which bindings marshal or
 * unmarshal the object.
 */
package obvatia.bl.webservice.process;

import obvatia.bl.session.Session;
import obvatia.bl.webservice.WebServiceRequest;
import obvatia.bl.webservice.WebServiceResponse;
import obvatia.util.ProxyCallbackProgressListener;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;

import org.springframework.stereotype.Service;

/**
 * The base of the web service processes: each answers one request in doExecute; the conversion of their requests and answers
 * between XML and the JAXB bindings of a package.
 */
@Service
public abstract class WebServiceProcess {

	/** Answers the request (its header and body XML) with the response header and body XML. */
	public abstract WebServiceResponse doExecute(Session session, ProxyCallbackProgressListener proxyPL, WebServiceRequest webServiceRequest) throws Exception;

	/**
	 * The XML of a JAXB object of the bindings package contextPath.
	 */
	public static String convertObjectToXML(String contextPath, Object response) throws JAXBException {
		// A new JAXBContext is built on every call for the given package. The marshaller keeps its
		// default settings, so the output is not indented.
		Marshaller marshaller = JAXBContext.newInstance(contextPath).createMarshaller();
		StringWriter out = new StringWriter();
		marshaller.marshal(response, out);
		return out.toString();
	}

	/**
	 * The JAXB object that the XML holds, read with the bindings package contextPath.
	 */
	public static Object convertXMLToObject(String contextPath, String xml) throws JAXBException {
		// Read through StAX: the SAX parser that the classpath offers does not take JAXB's secure-processing feature.
		try {
			// DTD support and external entities are turned off on the factory before the reader is
			// created, since a stream reader takes the factory's properties when it is made.
			XMLInputFactory factory = XMLInputFactory.newInstance();
			factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
			factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
			return JAXBContext.newInstance(contextPath).createUnmarshaller().unmarshal(factory.createXMLStreamReader(new StringReader(xml)));
		} catch (XMLStreamException e) {
			// Stream errors are wrapped, so callers deal with only one exception type,
			// JAXBException.
			throw new JAXBException(e);
		}
	}
}
