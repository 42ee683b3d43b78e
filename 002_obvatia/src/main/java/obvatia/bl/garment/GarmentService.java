package obvatia.bl.garment;

import obvatia.bl.session.AppServer;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.stereotype.Service;

@Service
public class GarmentService {

	public QualityGrade getQualityGradeForNewGarment() throws ServerArchipelException {
		throw new UnsupportedOperationException("GarmentService.getQualityGradeForNewGarment");
	}

	/** The general flag (of no plant) that the server sets by itself for the automatic flag type; null when none is defined. */
	public Flag getFlagForAutomaticFlagID(long autoFlagType) throws ServerArchipelException {
		return AppServer.getInstance().getAutoFlag((int) autoFlagType, -1L);
	}
}
