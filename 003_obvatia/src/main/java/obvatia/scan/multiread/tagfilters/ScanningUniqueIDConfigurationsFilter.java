/*
 * Validates scanned ID codes against unique-ID configurations supplied by the caller, after
 * optional zero left padding and an optional inner filter. A code passes when a configuration of
 * the same length accepts it under that configuration's format: format 1 needs digits within a
 * string range, format 2 compares hex values with a string fallback, and formats 3 and 4 compare
 * strings. On failure the event is marked invalid with one of two messages: the code matched no
 * configuration of its length, or it lists the allowed lengths. Padding uses the shortest
 * configured length, so configurations must be set before padding is useful.
 */
package obvatia.scan.multiread.tagfilters;

import obvatia.bl.applicationaccess.UniqueIdConfiguration;
import obvatia.comm.MultiReadScanEvent;
import obvatia.scan.multiread.exceptions.ExceptionHandlerFactory;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;

import java.util.List;
import java.util.stream.Collectors;

public class ScanningUniqueIDConfigurationsFilter implements ScanningFilter {
	
	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("Scan_Res");
	private ScanningFilter scanningFilter;
	private List<UniqueIdConfiguration> uniqueIDConfigurations;
	private int format;
	private boolean fillLeftPad;

	public ScanningUniqueIDConfigurationsFilter(ScanningFilter scanningFilter) {
		this.scanningFilter = scanningFilter;
		// Format 2 applies until a configuration of matching length sets its own.
		format = 2;
	}

	
	public void setUniqueIDConfigurations(List<UniqueIdConfiguration> uniqueIDConfigurations) {
		this.uniqueIDConfigurations = uniqueIDConfigurations;
		if (uniqueIDConfigurations != null) {
			findMinLenghtInIDConfiguration(uniqueIDConfigurations);
		}
	}
	
	/**
	 * Zero means no length seen yet; it stays zero until configurations are set.
	 */
	private int minLength;

	/**
	 * Keeps the smallest length, taking the first one while the field is zero: lengths 8, 6, 10
	 * give 8, then 6. The field is not cleared first, so across calls it keeps the smallest length
	 * ever seen.
	 */
	private void findMinLenghtInIDConfiguration(List<UniqueIdConfiguration> uniqueIDConfigurations) {
		for (UniqueIdConfiguration u : uniqueIDConfigurations) {
			if (u.getLength() < minLength || minLength == 0) {
				minLength = u.getLength();
			}
		}
	}

	@Override
	public MultiReadScanEvent getValidEvent(MultiReadScanEvent event) {
		// Padding comes before the inner filter, so that filter and the length check see the
		// padded code; the event is rebuilt from the padded code alone.
		if (fillLeftPad) {
			String IDCode = event.getBarcode();
			IDCode = ABSUtil.LeftPad(IDCode, minLength, '0');
			event = new MultiReadScanEvent(IDCode);
		}
		if (scanningFilter != null) {
			event = scanningFilter.getValidEvent(event);
			if (!event.isValid()) {
				return event;
			}
		}
		if (uniqueIDConfigurations == null || uniqueIDConfigurations.isEmpty()) {
			return event;
		}

		// Set when some configuration had the right length but rejected the code; it picks which
		// message is reported.
		boolean correctLength = false;
		for (UniqueIdConfiguration idConfiguration : uniqueIDConfigurations) {
			if (idConfiguration.getLength() == event.getBarcode().length()) {
				// The format is stored in the field before matching and stays there for later
				// calls.
				setFormat(idConfiguration.getFormat());
				if (doesMatchConfiguration(idConfiguration, event.getBarcode())) {
					return event;
				}
				correctLength = true;
			}
		}

		event.setValid(false);
		if (correctLength) {
			event.setMessage(res.getString("Code_does_not_match"));
		} else {
				// Distinct lengths in list order, for example configurations of 8, 8 and 12 give
				// "8,12".
				String allowedLengths = uniqueIDConfigurations
						.stream()
						.map(uid -> String.valueOf(uid.getLength()))
						.distinct()
						.collect(Collectors.joining(","));
			event.setMessage(res.getString("msgNotCorrectLength") + " " + allowedLengths);
		}
		return event;
	}

	public void setFormat(int format) {
		this.format = format;
	}

	public void setFillLeftPad(boolean fillLeftPad) {
		this.fillLeftPad = fillLeftPad;
	}

	private boolean doesMatchConfiguration(UniqueIdConfiguration uidConfiguration, String idCode) {
		if (uidConfiguration == null || idCode == null) {
			return false;
		}
		switch (format) {
			case 1:
				// String comparison equals numeric order here only because lengths are equal and
				// the code is all digits: "0500" lies between "0100" and "0999".
				return uidConfiguration.getLength() == idCode.length() 
						&& uidConfiguration.getMinimumRange().compareTo(idCode) <= 0 
						&& uidConfiguration.getMaximumRange().compareTo(idCode) >= 0 
						&& ABSUtil.containsJustDigits(idCode);
			case 2:
				// Non-hex codes are rejected before any parsing is tried.
				if (!ABSUtil.isHexaNumeric(idCode)) {
					return false;
				}
				if (uidConfiguration.getLength() != idCode.length()) {
					return false;
				}
				try {
					long minRangeLong = Long.valueOf(uidConfiguration.getMinimumRange(), 16);
					long maxRangeLong = Long.valueOf(uidConfiguration.getMaximumRange(), 16);
					long idCodeLong = Long.valueOf(idCode, 16);
					return minRangeLong <= idCodeLong && idCodeLong <= maxRangeLong;
				} catch (NumberFormatException nfe) {
					try {
						return  uidConfiguration.getLength() == idCode.length()
								&& uidConfiguration.getMinimumRange().compareTo(idCode) <= 0
								&& uidConfiguration.getMaximumRange().compareTo(idCode) >= 0;
					} catch (Exception ex) {
						ExceptionHandlerFactory.getFactory().handle(ex, "");
						return false;
					}
				} catch (Exception e) {
					ExceptionHandlerFactory.getFactory().handle(e, "");
					return false;
				}
			case 3:
				return uidConfiguration.getLength() == idCode.length() 
						&& uidConfiguration.getMinimumRange().compareTo(idCode) <= 0 
						&& uidConfiguration.getMaximumRange().compareTo(idCode) >= 0;
			case 4:
				return uidConfiguration.getLength() == idCode.length()
						&& uidConfiguration.getMinimumRange().compareTo(idCode) <= 0
						&& uidConfiguration.getMaximumRange().compareTo(idCode) >= 0;
			// Any other format rejects every code.
			default:
				return false;
		}
	}
}
