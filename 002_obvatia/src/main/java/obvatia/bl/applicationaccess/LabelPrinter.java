/*
 * A persistent label printer record whose only own state is an int print-file mode.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;

import java.io.Serializable;

/**
 * A label printer; with generatePrintFile 1 or 2 the lines of a label go back to the caller to print, else the server prints it.
 */
public class LabelPrinter extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Stays 0 until it is set. No value is checked here.
	 */
	private int generatePrintFile;

	public LabelPrinter() {
	}

	/**
	 * Makes a reference to a printer by id alone, with the mode left at 0.
	 */
	public LabelPrinter(long id) {
		setID(id);
	}

	public int getGeneratePrintFile() {
		return generatePrintFile;
	}

	public void setGeneratePrintFile(int generatePrintFile) {
		this.generatePrintFile = generatePrintFile;
	}
}
