/*
 * A JAXB type that holds a timestamp as separate BigInteger fields. Field access maps the fields,
 * and propOrder writes them in the order year, month, day, hours, minutes, seconds, milliseconds.
 */
package obvatia.webservice.generated.xmlbindings.abswebgenerictypes;

import java.io.Serializable;
import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/** A date and time of a web service message, field by field; the time fields may be left out. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DateTimeStampType", propOrder = { "year", "month", "day", "hours", "minutes", "seconds", "milliseconds" })
public class DateTimeStampType implements Serializable {

	private static final long serialVersionUID = 1L;

	// Year, month and day are required elements. Nothing here checks their ranges, so a month of
	// 13 is carried as given.
	@XmlElement(required = true)
	private BigInteger year;
	@XmlElement(required = true)
	private BigInteger month;
	@XmlElement(required = true)
	private BigInteger day;
	// The time fields are optional. They stay null when left out, so a reader must handle null
	// before converting them.
	private BigInteger hours;
	private BigInteger minutes;
	private BigInteger seconds;
	private BigInteger milliseconds;

	public BigInteger getYear() {
		return year;
	}

	public void setYear(BigInteger year) {
		this.year = year;
	}

	public BigInteger getMonth() {
		return month;
	}

	public void setMonth(BigInteger month) {
		this.month = month;
	}

	public BigInteger getDay() {
		return day;
	}

	public void setDay(BigInteger day) {
		this.day = day;
	}

	public BigInteger getHours() {
		return hours;
	}

	public void setHours(BigInteger hours) {
		this.hours = hours;
	}

	public BigInteger getMinutes() {
		return minutes;
	}

	public void setMinutes(BigInteger minutes) {
		this.minutes = minutes;
	}

	public BigInteger getSeconds() {
		return seconds;
	}

	public void setSeconds(BigInteger seconds) {
		this.seconds = seconds;
	}

	public BigInteger getMilliseconds() {
		return milliseconds;
	}

	public void setMilliseconds(BigInteger milliseconds) {
		this.milliseconds = milliseconds;
	}
}
