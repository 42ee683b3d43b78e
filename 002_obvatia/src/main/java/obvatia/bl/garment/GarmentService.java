/*
 * Spring service that answers two lookups for garment handling. It reads the quality grade for new
 * garments through the pdQualityGrade data access object with a one-condition filter, and it gets
 * the automatic flag from the AppServer singleton.
 */
package obvatia.bl.garment;

import obvatia.bl.session.AppServer;
import obvatia.dal.garment.IPDQualityGrade;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

import org.springframework.stereotype.Service;

@Service
public class GarmentService {

	private IPDQualityGrade pdQualityGrade;

	/** The first quality grade (by code) of new garments; null when none is defined. */
	public QualityGrade getQualityGradeForNewGarment() throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("NEWGARMENT", SelectionCriteria.EQUAL, "Y", SelectionCriteria.AND);
		ArrayList grades = pdQualityGrade.getCollection(sc);
		// An empty result returns null instead of calling get(0), which would throw
		// IndexOutOfBoundsException.
		return grades.isEmpty() ? null : (QualityGrade) grades.get(0);
	}

	/** The general flag (of no plant) that the server sets by itself for the automatic flag type; null when none is defined. */
	public Flag getFlagForAutomaticFlagID(long autoFlagType) throws ServerArchipelException {
		return AppServer.getInstance().getAutoFlag((int) autoFlagType, -1L);
	}
}
