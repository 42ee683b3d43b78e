package obvatia.bl.billing;

import obvatia.bl.applicationaccess.AbsLogProcessJob;
import obvatia.bl.plant.Plant;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * The turnover forecast of the plant for a range of weeks (scheduled process 35, old mechanism).
 */
@Service
@Scope("prototype")
public class TurnoverForecastGenerator {

	public void generateTurnoverForecast(Plant plant, java.sql.Date forecastDate, int year, int fromWeekNo, int toWeekNo, boolean skip,
			AbsLogProcessJob absLogProcessJob) throws ServerArchipelException {
		throw new UnsupportedOperationException("TurnoverForecastGenerator.generateTurnoverForecast is not written yet");
	}
}
