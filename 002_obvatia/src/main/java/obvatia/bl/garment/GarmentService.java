package obvatia.bl.garment;

import obvatia.exceptions.ServerArchipelException;

import org.springframework.stereotype.Service;

@Service
public class GarmentService {

	public QualityGrade getQualityGradeForNewGarment() throws ServerArchipelException {
		throw new UnsupportedOperationException("GarmentService.getQualityGradeForNewGarment is not written yet");
	}
}
