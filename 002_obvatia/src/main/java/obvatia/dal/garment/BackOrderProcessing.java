package obvatia.dal.garment;

import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.stereotype.Service;

@Service
public class BackOrderProcessing {

	public void processBackOrderWOL(boolean flag, long iD, StockReservationPerGrade stockReservationPerGrade, double amount, QualityGrade qualityGrade) throws ServerArchipelException {
		throw new UnsupportedOperationException("BackOrderProcessing.processBackOrderWOL");
	}
}
