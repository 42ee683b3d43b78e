/*
 * Converts a java.util.Date into the generated DateTimeStampType used in answers. It splits the
 * date into year, month, day, hours, minutes, seconds and milliseconds, each as a BigInteger built
 * through the given ObjectFactory.
 */
package obvatia.bl.webservice.blweb;

import java.util.Calendar;
import java.util.Date;
import java.math.BigInteger;

import obvatia.webservice.generated.xmlbindings.abswebgenerictypes.DateTimeStampType;
import obvatia.webservice.generated.xmlbindings.abswebgenerictypes.ObjectFactory;

import org.springframework.stereotype.Service;

@Service
public class InterfaceBOSBasicWebSrv {

	/** The date and time of an answer, field by field, of a date (none for no date). */
	public static DateTimeStampType convertFromDateToDateTimaStamp(ObjectFactory objFactoryTypes, Date date) {
		// A missing date gives a missing stamp rather than an exception, so optional dates stay
		// absent in the answer.
		if (date == null) {
			return null;
		}
		// Calendar.getInstance uses the JVM's default time zone, so every field below is the
		// server's local time for that instant.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		DateTimeStampType dateTimeStamp = objFactoryTypes.createDateTimeStampType();
		dateTimeStamp.setYear(BigInteger.valueOf(calendar.get(Calendar.YEAR)));
		// Calendar months count from 0, so one is added; a date in March reads MONTH 2 and is
		// written as month 3.
		dateTimeStamp.setMonth(BigInteger.valueOf(calendar.get(Calendar.MONTH) + 1));
		dateTimeStamp.setDay(BigInteger.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
		dateTimeStamp.setHours(BigInteger.valueOf(calendar.get(Calendar.HOUR_OF_DAY)));
		dateTimeStamp.setMinutes(BigInteger.valueOf(calendar.get(Calendar.MINUTE)));
		dateTimeStamp.setSeconds(BigInteger.valueOf(calendar.get(Calendar.SECOND)));
		dateTimeStamp.setMilliseconds(BigInteger.valueOf(calendar.get(Calendar.MILLISECOND)));
		return dateTimeStamp;
	}
}
