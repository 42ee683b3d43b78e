/*
 * Writes the order form rows of route controls as an XML file in a given folder, using StAX. Both
 * entry points reduce their input to ids and call export, which takes its rows from
 * PrintASCIIOrderForm.getOrderFormLines. It then opens one OrderForm element each time the stop
 * number changes and writes one Line element per row.
 */
package obvatia.bl.customer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import obvatia.bl.billing.RouteControl;
import obvatia.exceptions.ServerArchipelException;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Service;

/**
 * Exports the order forms of route controls as XML to the printer location, the folder of an outside print service:
 * a file ORDERFORM_<route control>_<time>.xml a route control, an OrderForm element a stop (route, drivingDate,
 * stopNumber, customerNumber, customerName) with a Line element a product that its customer can order (product,
 * size), for the lines that PrintASCIIOrderForm prints. Answers whether there was an order form to export.
 */
@Service
public class PrintXMLOrderForm {

	private static final Logger logger = Logger.getLogger(PrintXMLOrderForm.class);

	/**
	 * Exports every route control. Because |= does not short-circuit, each one is exported even
	 * after an earlier one already returned true, and the result is true if any file was written.
	 */
	public boolean exportOrderFormReportsToXML(ArrayList routeControls, String printerLocation) throws ServerArchipelException {
		boolean exported = false;
		for (Object rc : routeControls) {
			exported |= export(((RouteControl) rc).getID(), printerLocation, null);
		}
		return exported;
	}

	/**
	 * The raw list must hold Number items; each is reduced to a long id, so Integer and Long ids
	 * both work. An empty list matches no stop and returns false.
	 */
	public boolean exportOrderFormReportsToXML(RouteControl rc, String printerLocation, ArrayList stopIDs) throws ServerArchipelException {
		List<Long> stops = new ArrayList<Long>();
		for (Object stopID : stopIDs) {
			stops.add(((Number) stopID).longValue());
		}
		return export(rc.getID(), printerLocation, stops);
	}

	/**
	 * Writes no file when there are no rows and returns false in that case.
	 */
	private static boolean export(long routeControlID, String printerLocation, List<Long> stopIDs) throws ServerArchipelException {
		List<String[]> lines = PrintASCIIOrderForm.getOrderFormLines(routeControlID, stopIDs);
		if (lines.isEmpty()) {
			return false;
		}
		File folder = new File(printerLocation);
		// The name carries the route control id and a millisecond timestamp, e.g. ORDERFORM_42_
		// followed by 17 digits and .xml, so repeated exports do not overwrite each other.
		File file = new File(folder, "ORDERFORM_" + routeControlID + "_" + new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()) + ".xml");
		// Creates the folder if needed; the result is not checked, so a failure shows up as an
		// IOException when the stream opens.
		folder.mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			// xml.close below does not close the underlying stream; the try-with-resources block
			// closes it.
			XMLStreamWriter xml = XMLOutputFactory.newInstance().createXMLStreamWriter(out, "UTF-8");
			xml.writeStartDocument("UTF-8", "1.0");
			xml.writeStartElement("OrderForms");
			String stop = null;
			for (String[] line : lines) {
				// Starts a new OrderForm whenever the stop number differs from the previous row's.
				// This relies on the rows being sorted by stop number, so consecutive rows of one
				// stop share one element.
				if (!line[2].equals(stop)) {
					if (stop != null) {
						xml.writeEndElement();
					}
					stop = line[2];
					xml.writeStartElement("OrderForm");
					xml.writeAttribute("route", line[0]);
					xml.writeAttribute("drivingDate", line[1]);
					xml.writeAttribute("stopNumber", line[2]);
					xml.writeAttribute("customerNumber", line[3]);
					// The customer name is the only header value replaced by "" when null;
					// writeAttribute is given the others as they are.
					xml.writeAttribute("customerName", line[4] != null ? line[4] : "");
				}
				xml.writeEmptyElement("Line");
				xml.writeAttribute("product", line[5]);
				xml.writeAttribute("size", line[6]);
			}
			// Closes the last OrderForm and the root OrderForms element that are still open, so no
			// explicit end tags are needed for them.
			xml.writeEndDocument();
			xml.close();
		} catch (IOException | XMLStreamException e) {
			// Any failure while writing is wrapped with the file name; the file may already exist
			// partly written.
			throw new ServerArchipelException("Cannot write " + file, e.toString());
		}
		logger.info("The order forms of route control " + routeControlID + " are exported to " + file);
		return true;
	}

}
