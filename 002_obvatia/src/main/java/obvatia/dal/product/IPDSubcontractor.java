/*
 * Declares typed subcontractor lookups: all subcontractors for the current plant, which takes no
 * arguments, and, per subcontractor id, its external treatment types and its treatments.
 */
package obvatia.dal.product;

import java.util.List;
import obvatia.bl.product.Subcontractor;
import obvatia.bl.product.TreatmentType;
import obvatia.bl.product.TreatmentsPerSubcontractor;
import obvatia.exceptions.ServerArchipelException;

public interface IPDSubcontractor {

	List<TreatmentType> getAllExternalAvailableTreatmentsType(long subcontractorID) throws ServerArchipelException;
	List<Subcontractor> getAllSubcontractorsForCurrentPlant() throws ServerArchipelException;
	List<TreatmentsPerSubcontractor> getAllTreatmentsTypePerSubcontractor(long subcontractorID) throws ServerArchipelException;
}
