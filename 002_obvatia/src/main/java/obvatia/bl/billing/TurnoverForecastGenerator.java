/*
 * Runs the turnover forecast for a plant over a range of weeks by handing the work, on every call,
 * to the application access service bean fetched from Main.
 */
package obvatia.bl.billing;

import obvatia.bl.Main;
import obvatia.bl.applicationaccess.AbsLogProcessJob;
import obvatia.bl.applicationaccess.ApplicationAccessService;
import obvatia.bl.plant.Plant;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * The turnover forecast of the plant for a range of weeks (scheduled process 35, old mechanism, when the setting
 * REDESIGN is NO). The forecast is one: this hands on to the new mechanism's run of the plant's business units
 * (ApplicationAccessService.generateTurnoverForecast_New), which forecasts as of today, the date that the
 * scheduled process gives.
 */
@Service
@Scope("prototype")
public class TurnoverForecastGenerator {

	/**
	 * Only plant, year, the week range, skip and the log job are passed on; forecastDate is
	 * accepted but not passed to the service.
	 */
	public void generateTurnoverForecast(Plant plant, java.sql.Date forecastDate, int year, int fromWeekNo, int toWeekNo, boolean skip,
			AbsLogProcessJob absLogProcessJob) throws ServerArchipelException {
		// The service bean is fetched on each call instead of being kept in a field. Because this
		// class is prototype-scoped, every Spring lookup of the generator returns a new instance.
		Main.getBean(ApplicationAccessService.class).generateTurnoverForecast_New(plant, year, fromWeekNo, toWeekNo, skip, absLogProcessJob);
	}
}
