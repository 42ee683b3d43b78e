/*
 * Passes only the two flags on to SoilTicketLinesTableModel; the grid given to the constructor is
 * not kept.
 */
package obvatia.forms.billing;

import obvatia.dto.DTODouble;
import obvatia.models.billing.SoilTicketLinesTableModel;

/** The model of the soil ticket lines grid. */
class SoilTicketLinesTableGridModel extends SoilTicketLinesTableModel {

	SoilTicketLinesTableGridModel(SoilTicketLinesTable soilTicketLinesTable, boolean forSoilCountPerConsPoint, DTODouble maxAndCurrentWeight) {
		super(forSoilCountPerConsPoint, maxAndCurrentWeight);
	}
}
