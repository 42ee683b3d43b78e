/*
 * Prototype-scoped Spring service: doExport collects the IDs of the plant's packing notes newer
 * than the last finished run. For each note it hands itself to
 * pdPackingNote.exportToSaperionPDFArchiving, which calls back archiveDocument to write a
 * document's records. The plantProcess field and the archived counter are shared by both methods,
 * so doExport sets them before any callback.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.Main;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SendReportsFromServer;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * The scheduled process (117) that exports printed delivery notes to the PDF archive: each packing note of the
 * plant's routes made since the last finished run goes into a file of its own in the folder of pdfarchive.folder
 * (server.properties), one line the note and one line each of its lines. Answers the number of notes archived.
 */
@Service
@Scope("prototype")
public class ProcessSaperionPDFArchiving {

	private IPDPackingNote pdPackingNote;
	private PlantProcess plantProcess;
	private int archived;

	public Object doExport(PlantProcess plantProcess) throws ServerArchipelException {
		this.plantProcess = plantProcess;
		// Reset on every call so the returned count covers only this run.
		archived = 0;
		ScheduledProcessLogFile log = new ScheduledProcessLogFile(plantProcess, "");
		SendReportsFromServer sendReportsFromServer = Main.getBean(SendReportsFromServer.class);
		List<Long> packingNoteIDs = new ArrayList<Long>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select p.PACKINGNOTE_ID from PACKINGNOTE p join ROUTE r on r.ROUTE_ID = p.ROUTE_ID "
					+ "join BUSINESSUNIT b on b.BUSINESSUNIT_ID = r.BUSINESSUNIT_ID where b.PLANT_ID = ? and p.TIMESTAMP > ? order by p.PACKINGNOTE_ID");
			stmt.setLong(1, plantProcess.getPlant().getID());
			stmt.setTimestamp(2, PlantProcessExport.lastFinishedRun(plantProcess.getID()));
			rs = stmt.executeQuery();
			// All IDs are read first, so the statement and result set are closed before the
			// per-note exports begin.
			while (rs.next()) {
				packingNoteIDs.add(rs.getLong(1));
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		for (Long packingNoteID : packingNoteIDs) {
			pdPackingNote.exportToSaperionPDFArchiving(sendReportsFromServer, packingNoteID, this);
		}
		log.addMessageLine(archived + " delivery notes handed to the PDF archive");
		log.end();
		// Boxed as an Integer because the method returns Object.
		return Integer.valueOf(archived);
	}

	/** Writes the records of one document into its file in the archive folder. */
	public void archiveDocument(String documentName, List<String> records) throws ServerArchipelException {
		// The counter rises whenever write returns, whatever file it gives back.
		PlantProcessExport.write(plantProcess, "pdfarchive.folder", documentName, records);
		archived++;
	}
}
