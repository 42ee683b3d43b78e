/*
 * Turns a PackingNote into a DTOPackingNote by copying its fields one by one.
 */
package obvatia.dto.delivery;

import obvatia.bl.delivery.PackingNote;

import java.io.Serializable;

public class DTOPackingNoteAssembler implements Serializable {

	private static final long serialVersionUID = 1L;

	/** The packing note as a DTO, for the client's language. */
	public static DTOPackingNote createDTOPackingNote(PackingNote packingNote, long languageID) {
		DTOPackingNote dto = new DTOPackingNote();
		dto.setPackingNoteID(packingNote.getID());
		dto.setNoteNumber(packingNote.getNoteNumber());
		// A note without a customer gets customer ID 0 instead of failing on the null customer.
		dto.setCustomerID(packingNote.getCustomer() == null ? 0 : packingNote.getCustomer().getID());
		dto.setDeliveryDate(packingNote.getDeliveryDate());
		// A missing status gives a null status code rather than an exception.
		dto.setStatusCode(packingNote.getStatus() == null ? null : packingNote.getStatus().getCode());
		dto.setLanguageID(languageID);
		return dto;
	}
}
