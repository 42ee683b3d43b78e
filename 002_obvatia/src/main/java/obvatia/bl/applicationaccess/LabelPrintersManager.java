/*
 * Turns a queued garment label, OR label or residential-item label into one line of ';'-separated
 * fields and appends that line to the printer's file. It then flags the queue row as processed and
 * commits if asked to. printLabelOnServer chooses the line builder, and print does the file
 * writing. id and text turn nulls into empty fields, so a line always keeps its field count. The
 * steps run in the order print, flag, commit, so a write that fails throws before the row is
 * flagged.
 */
package obvatia.bl.applicationaccess;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import obvatia.bl.PersistentObject;
import obvatia.bl.ServerMgr;
import obvatia.dal.Transaction;
import obvatia.dal.applicationaccess.IPDPrintQueue;
import obvatia.dal.applicationaccess.IPDPrintQueueResidentialItem;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.stereotype.Service;

/**
 * Prints the labels of the print queue on the label printers that the server drives: it builds the
 * printer's line for a queued label and sends it to the printer. The label printers are an outside system:
 * a printer's labels are written into its print file (labelprinter_ID.txt) in the folder of the setting
 * labelprint.folder (server.properties), one line a label, fields separated by ';'; the queued label is
 * then marked as processed.
 */
@Service
public class LabelPrintersManager {

	/**
	 * Data-access objects used only to set PROCESSED on a queue row. They are marked transient.
	 */
	private transient IPDPrintQueue pdPrintQueue;
	private transient IPDPrintQueueResidentialItem pdPrintQueueResidentialItem;

	public void printLabelOnServer(PrintQueue printQueue, LabelPrinter labelPrinter, boolean commitTransaction) throws ServerArchipelException {
		int labelType = printQueue.getLabelType();
		// Label types 6, 7, 9 and 10 get the shorter OR layout. Every other type, 0 included, gets
		// the garment layout.
		boolean ors = labelType == 6 || labelType == 7 || labelType == 9 || labelType == 10;
		print(labelPrinter, ors ? getLineToPrintLabelORS(printQueue, labelPrinter) : getLineToPrintLabel(printQueue, labelPrinter));
		// A queue entry with no saved id (0 or less) is still printed, but it has no row to flag.
		if (printQueue.getID() > 0) {
			pdPrintQueue.updateColumn("PRINTQUEUE", "PROCESSED", printQueue.getID(), Integer.valueOf(1));
		}
		// With false, the flag stays in the open transaction for the caller to commit together
		// with its own work.
		if (commitTransaction) {
			Transaction.commit();
		}
	}

	public void printLabelOnServer(PrintQueueResidentialItem printQueue, LabelPrinter labelPrinter, boolean commitTransaction) throws ServerArchipelException {
		// Same steps as the overload above, without a label-type choice. The flag goes to
		// PRINTQUEUERESIDENTIALITEM.
		print(labelPrinter, getLineToPrintLabel(printQueue, labelPrinter));
		if (printQueue.getID() > 0) {
			pdPrintQueueResidentialItem.updateColumn("PRINTQUEUERESIDENTIALITEM", "PROCESSED", printQueue.getID(), Integer.valueOf(1));
		}
		if (commitTransaction) {
			Transaction.commit();
		}
	}

	/** The line of a garment label: type, quantity, station, product code, size, customer, item, reason code, wearer. */
	public StringBuffer getLineToPrintLabel(PrintQueue printQueue, LabelPrinter labelPrinter) throws ServerArchipelException {
		StringBuffer line = new StringBuffer();
		// Nine fields in a fixed order. For example: type 3, quantity 2, station S1, product P10,
		// size id 5, no customer, item 77, and no reason code or wearer give "3;2;S1;P10;5;;77;;".
		line.append(printQueue.getLabelType()).append(';').append(printQueue.getQuantity()).append(';');
		line.append(text(printQueue.getStationNumber())).append(';');
		line.append(printQueue.getProduct() != null ? text(printQueue.getProduct().getCode()) : "").append(';');
		line.append(id(printQueue.getSizeDefinition())).append(';').append(id(printQueue.getCustomer())).append(';');
		line.append(id(printQueue.getUniqueItem())).append(';');
		line.append(printQueue.getReasonCode() != null ? text(printQueue.getReasonCode().getCode()) : "").append(';');
		line.append(id(printQueue.getWearerEmployment()));
		return line;
	}

	/** The line of an OR label: product code, finishing method code and description, size, sterilization run. */
	public StringBuffer getLineToPrintLabelORS(PrintQueue printQueue, LabelPrinter labelPrinter) throws ServerArchipelException {
		StringBuffer line = new StringBuffer();
		line.append(printQueue.getLabelType()).append(';').append(printQueue.getQuantity()).append(';');
		if (printQueue.getProduct() != null) {
			line.append(text(printQueue.getProduct().getCode())).append(';').append(text(printQueue.getProduct().getABCCode())).append(';');
			line.append(text(printQueue.getProduct().getLegacyProductCode())).append(';');
		} else {
			// Three empty fields stand in for code, ABC code and legacy code, so the size and run
			// stay in fields 6 and 7. For example, type 6, quantity 1, size 5 and run R give
			// "6;1;;;;5;R".
			line.append(";;;");
		}
		line.append(id(printQueue.getSizeDefinition())).append(';').append(text(printQueue.getSterilizationRun()));
		return line;
	}

	/** The line of a residential item label: client, item, delivery note, price, amount, patching. */
	public StringBuffer getLineToPrintLabel(PrintQueueResidentialItem printQueue, LabelPrinter labelPrinter) throws ServerArchipelException {
		StringBuffer line = new StringBuffer();
		// Residential lines have 8 fields and start with the quantity, not a label type. A null
		// price leaves the sixth field empty.
		line.append(printQueue.getQuantity()).append(';').append(text(printQueue.getStationNumber())).append(';');
		line.append(id(printQueue.getClient())).append(';').append(id(printQueue.getUniqueResidentialItem())).append(';');
		line.append(printQueue.getClientDeliveryNoteID()).append(';');
		line.append(printQueue.getPrice() != null ? printQueue.getPrice().toString() : "").append(';');
		line.append(printQueue.getAmount()).append(';').append(printQueue.getPatching());
		return line;
	}

	private static void print(LabelPrinter labelPrinter, StringBuffer line) throws ServerArchipelException {
		// The folder comes from the labelprint.folder setting, or a relative "labels" folder when
		// the setting is absent.
		File folder = new File(ServerMgr.getInstance().getProperty("labelprint.folder", "labels"));
		// One file per printer id. A null printer writes to labelprinter_0.txt.
		File file = new File(folder, "labelprinter_" + (labelPrinter != null ? labelPrinter.getID() : 0L) + ".txt");
		// The result of mkdirs is not checked. A folder that cannot be used shows up as the
		// IOException below.
		folder.mkdirs();
		// The file is opened in append mode, so each label adds one line after the earlier ones.
		// The text is UTF-8 whatever the platform default is, and each line ends with the
		// platform's line separator.
		try (Writer out = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8)) {
			out.write(line.toString());
			out.write(System.lineSeparator());
		} catch (IOException e) {
			// Wraps the I/O failure, so the queue row is left unflagged and nothing is committed.
			throw new ServerArchipelException("Cannot print the label on " + file, e.toString());
		}
	}

	private static String id(PersistentObject po) {
		// Gives an empty field for a missing object, otherwise its id as decimal text.
		return po != null ? String.valueOf(po.getID()) : "";
	}

	private static String text(String value) {
		// Gives an empty field for null, so no "null" text reaches a line.
		return value != null ? value : "";
	}
}
