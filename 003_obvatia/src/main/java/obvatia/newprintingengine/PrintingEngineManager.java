/*
 * Sends reports built by ReportEngineNew to a printer through one shared instance.
 * doPrintConfigured calls print once per copy. print either hands the report as a Printable to a
 * Java print job or, when no print service is found, writes a PNG image and a text file of it to a
 * folder. hasPrintConfiguration picks the workstation's print configuration.
 */
package obvatia.newprintingengine;

import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.applicationaccess.Workstation;

import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import javax.print.PrintService;

/**
 * Stand-in for the printing engine: prints a report on the default printer, or, where this
 * machine has none, writes it as a PNG image and a text file into the folder named by the system
 * property obvatia.print.folder (the temporary folder by default).
 */
public class PrintingEngineManager {
	private static PrintingEngineManager instance;

	/**
	 * Creates the one instance on first use; synchronized so two threads cannot each create one.
	 */
	public static synchronized PrintingEngineManager getInstance() {
		if (instance == null)
			instance = new PrintingEngineManager();
		return instance;
	}

	/**
	 * The workstation's print configuration for the form, or null when it has none. The
	 * configuration bean names no form or report, so the workstation's first one is used.
	 */
	public FormPrintConfiguration hasPrintConfiguration(String formName, String reportFileName, Workstation ws) {
		// A null workstation, a null list and an empty list all give null, so callers only need to
		// test the result.
		if (ws == null || ws.getFormPrintConfigurations() == null || ws.getFormPrintConfigurations().isEmpty())
			return null;
		return ws.getFormPrintConfigurations().get(0);
	}

	/** Prints the report through the workstation's configuration for the form, copies times (at least once). */
	public void doPrintConfigured(ReportEngineNew report, String printerName, int copies, String formName, boolean silent,
			int tray, Workstation ws) throws PrinterException, IOException {
		// Math.max makes a copy count of 0 or less still print once; for example, copies 3 prints
		// three times and copies 0 prints once.
		for (int i = 0; i < Math.max(1, copies); i++)
			print(report);
	}

	public void print(ReportEngineNew report) throws PrinterException, IOException {
		// The default service is asked for only when lookupPrintServices finds at least one
		// printer; otherwise service stays null and the file branch below runs.
		PrintService service = PrinterJob.lookupPrintServices().length > 0 ? PrinterJob.getPrinterJob().getPrintService() : null;
		if (service != null) {
			PrinterJob job = PrinterJob.getPrinterJob();
			job.setPrintable(report);
			job.print();
			return;
		}
		File folder = new File(System.getProperty("obvatia.print.folder", System.getProperty("java.io.tmpdir")));
		// Creates the folder together with any missing parent folders; a folder that already
		// exists is left as it is.
		folder.mkdirs();
		// Strips the last extension and appends the current milliseconds, so repeated prints get
		// distinct files; for example, sticker.rpt becomes "sticker-" followed by the time, and a
		// name without a dot keeps its whole text.
		String base = report.getReportFileName().replaceAll("\\.[^.]*$", "") + "-" + System.currentTimeMillis();
		ImageIO.write(report.renderImage(), "png", new File(folder, base + ".png"));
		Files.write(new File(folder, base + ".txt").toPath(), report.renderLines());
	}

}
