package obvatia.dal.ors;

import obvatia.bl.ors.TreatmentCheckScheme;
import obvatia.dal.IPersistenceDelegate;

/**
 * The persistence delegate interface ({@link IPersistenceDelegate}) for class {@link TreatmentCheckScheme}.
 */
public interface IPDTreatmentCheckScheme extends IPersistenceDelegate<TreatmentCheckScheme> {
}
