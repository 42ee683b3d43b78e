/*
 * Data access for quality grades, adding the high-priority grade limited to new or used garments,
 * and a one-column select for a given SQL string.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.QualityGrade;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDQualityGrade extends IPersistenceDelegate<QualityGrade> {

	QualityGrade getQualityGradeForHighPriority(boolean newGarmentsOnly, boolean usedGarmentsOnly) throws ServerArchipelException;

	Object selectOneColumnGeneric(String sql) throws ServerArchipelException;
}
