/*
 * Wraps an optional inner filter. The inner filter runs first, then a container tag that is still
 * valid is marked invalid, so this check never undoes an earlier rejection.
 */
package obvatia.scan.multiread.tagfilters;

import obvatia.comm.MultiReadScanEvent;

/** After the inner filter, container tags do not count. */
public class ScanningNoContainerFilter implements ScanningFilter {
	private final ScanningFilter scanningFilter;

	public ScanningNoContainerFilter(ScanningFilter scanningFilter) {
		this.scanningFilter = scanningFilter;
	}

	@Override
	public MultiReadScanEvent getValidEvent(MultiReadScanEvent event) {
		// With no inner filter this is the innermost link, and the event is judged as given.
		if (scanningFilter != null) {
			event = scanningFilter.getValidEvent(event);
		}
		// The event is changed in place and returned; only its valid flag is touched.
		if (event != null && event.isValid() && event.isContainerTag()) {
			event.setValid(false);
		}
		return event;
	}
}
