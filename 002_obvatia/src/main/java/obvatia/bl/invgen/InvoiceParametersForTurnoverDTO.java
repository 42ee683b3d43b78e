/*
 * Extends the global run parameters for a turnover run with a business unit, a forecast date, a
 * skip flag and a week range given by fromWeekNo and toWeekNo within year. The setters store
 * values unchecked, so a reversed week range or a week number outside the year is kept exactly as
 * given.
 */
package obvatia.bl.invgen;

import java.sql.Date;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dto.invgen.InvoiceParametersForGlobalUseDTO;

public class InvoiceParametersForTurnoverDTO extends InvoiceParametersForGlobalUseDTO {

	private BusinessUnit businessUnit;
	private Date forecastDate;
	private int fromWeekNo;
	private boolean skip;
	private int toWeekNo;
	private int year;

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public Date getForecastDate() {
		return forecastDate;
	}

	public void setForecastDate(Date forecastDate) {
		this.forecastDate = forecastDate;
	}

	public int getFromWeekNo() {
		return fromWeekNo;
	}

	public void setFromWeekNo(int fromWeekNo) {
		this.fromWeekNo = fromWeekNo;
	}


	public boolean isSkip() {
		return skip;
	}

	public void setSkip(boolean skip) {
		this.skip = skip;
	}

	public int getToWeekNo() {
		return toWeekNo;
	}

	public void setToWeekNo(int toWeekNo) {
		this.toWeekNo = toWeekNo;
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}


}
