package obvatia.dto.delivery;

import obvatia.bl.delivery.PackingNote;

import java.io.Serializable;

public class DTOPackingNoteAssembler implements Serializable {

	private static final long serialVersionUID = 1L;

	public static DTOPackingNote createDTOPackingNote(PackingNote packingNote, long id) {
		throw new UnsupportedOperationException("DTOPackingNoteAssembler.createDTOPackingNote");
	}
}
