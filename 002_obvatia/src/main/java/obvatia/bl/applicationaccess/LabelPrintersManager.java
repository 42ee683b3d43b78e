package obvatia.bl.applicationaccess;

import obvatia.exceptions.ServerArchipelException;

import org.springframework.stereotype.Service;

/**
 * Prints the labels of the print queue on the label printers that the server drives: it builds the
 * printer's command line for a queued label and sends it to the printer.
 */
@Service
public class LabelPrintersManager {

	public void printLabelOnServer(PrintQueue printQueue, LabelPrinter labelPrinter, boolean commitTransaction) throws ServerArchipelException {
		throw new UnsupportedOperationException("LabelPrintersManager.printLabelOnServer is not written yet");
	}

	public void printLabelOnServer(PrintQueueResidentialItem printQueue, LabelPrinter labelPrinter, boolean commitTransaction) throws ServerArchipelException {
		throw new UnsupportedOperationException("LabelPrintersManager.printLabelOnServer is not written yet");
	}

	public StringBuffer getLineToPrintLabel(PrintQueue printQueue, LabelPrinter labelPrinter) throws ServerArchipelException {
		throw new UnsupportedOperationException("LabelPrintersManager.getLineToPrintLabel is not written yet");
	}

	public StringBuffer getLineToPrintLabelORS(PrintQueue printQueue, LabelPrinter labelPrinter) throws ServerArchipelException {
		throw new UnsupportedOperationException("LabelPrintersManager.getLineToPrintLabelORS is not written yet");
	}

	public StringBuffer getLineToPrintLabel(PrintQueueResidentialItem printQueue, LabelPrinter labelPrinter) throws ServerArchipelException {
		throw new UnsupportedOperationException("LabelPrintersManager.getLineToPrintLabel is not written yet");
	}
}
