/*
 * For each packing note, builds a delivery-note report with the note's ID and note number as
 * parameters. If the workstation has a print configuration for the named form, the report is
 * printed through it; otherwise it goes to the plain print call. Each note has its own try, so one
 * failure is reported and the loop moves on to the next note.
 */
package obvatia.forms.delivery;

import java.util.List;

import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.delivery.PackingNote;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.swing.ABSSettings;
import obvatia.util.ExceptionHandler;

/**
 * Prints the delivery notes of the packing notes, one report run each, through the workstation's
 * print configuration for the form or the default printer; runs on a thread of its own.
 */
public class PrintMultipleDeliveryNotesRunnable implements Runnable {

	private final List<PackingNote> packingNotes;
	private final String formName;

	public PrintMultipleDeliveryNotesRunnable(List<PackingNote> packingNotes, String formName) {
		this.packingNotes = packingNotes;
		this.formName = formName;
	}

	public void run() {
		for (PackingNote packingNote : packingNotes) {
			try {
				ReportEngineNew report = new ReportEngineNew("DeliveryNote.rpt");
				report.setParameter("{?PARAM_PACKINGNOTE_ID}", String.valueOf(packingNote.getID()));
				report.setParameter("{?PARAM_NOTE_NUMBER}", String.valueOf(packingNote.getNoteNumber()));
				// The returned configuration is only tested for null, to choose between configured
				// and plain printing.
				FormPrintConfiguration printConfigured = PrintingEngineManager.getInstance().hasPrintConfiguration(formName,
						report.getReportFileName(), ABSSettings.getWorkstationSettings());
				if (printConfigured != null)
					PrintingEngineManager.getInstance().doPrintConfigured(report, null, 0, formName, true, 0, ABSSettings.getWorkstationSettings());
				else
					PrintingEngineManager.getInstance().print(report);
			} catch (Exception e) {
				ExceptionHandler.handle(e);
			}
		}
	}
}
