/*
 * Holds a single list of packing notes in a static singleton. Every access is synchronized on it,
 * so different threads can add, read and clear the notes.
 */
package obvatia.forms.scan;

import java.util.ArrayList;
import java.util.List;

import obvatia.bl.delivery.PackingNote;

/**
 * The packing notes that the multi-read shipment of this client made since they were last printed or
 * processed (one container for the client).
 */
public class PackingNotesInBulkForMultiReadScanContainer {

	private static final PackingNotesInBulkForMultiReadScanContainer instance = new PackingNotesInBulkForMultiReadScanContainer();

	private final List<PackingNote> packingNotes = new ArrayList<PackingNote>();

	public static PackingNotesInBulkForMultiReadScanContainer getInstance() {
		return instance;
	}

	/** Holds the packing note, in the place of the one held with its id (which its lines of then replace). */
	public synchronized void addPackingNote(PackingNote packingNote) {
		// Any note with the same ID is removed before adding, so each ID appears once and the
		// newest version goes to the end. Example: adding 5, then 7, then 5 again leaves 7, 5.
		packingNotes.removeIf(held -> held.getID() == packingNote.getID());
		packingNotes.add(packingNote);
	}

	/** A copy of the packing notes held. */
	public synchronized List<PackingNote> getAllPackingNotes() {
		// Callers get a copy, so they can iterate over it while other threads add or clear notes.
		return new ArrayList<PackingNote>(packingNotes);
	}

	public synchronized void clearPackingNotes() {
		// Empties the list held by the singleton; copies already returned by getAllPackingNotes
		// keep their notes.
		packingNotes.clear();
	}
}
