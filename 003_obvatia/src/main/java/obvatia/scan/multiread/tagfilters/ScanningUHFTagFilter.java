/*
 * Runs an optional inner filter first, then checks the barcode against UHF tag filters fetched
 * once from the application server when the filter is built. The first filter whose scan prefix
 * begins the barcode sets the container flag and may rewrite the barcode into a new event. If
 * fetching fails, the exception goes to the shared handler and the list is empty, so events that
 * pass the inner filter pass here unchanged. A barcode that no prefix matches is marked invalid.
 */
package obvatia.scan.multiread.tagfilters;

import obvatia.bl.uhf.UHFTagFilter;
import obvatia.comm.MultiReadScanEvent;
import obvatia.exceptions.ServerArchipelException;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.multiread.exceptions.ExceptionHandlerFactory;

import java.util.Collections;
import java.util.List;

public class ScanningUHFTagFilter implements ScanningFilter {

    private ScanningFilter scanningFilter;
    private List<UHFTagFilter> tagFilters;

    public ScanningUHFTagFilter(ScanningFilter scanningFilter) {
        this.scanningFilter = scanningFilter;
        // The list is read only here, so server changes made after construction are not seen by
        // this instance.
        tagFilters = initTagFilters();
    }

    private List<UHFTagFilter> initTagFilters() {
        try {
            return ProxyAppServer.getInstance().getApplicationAccessMgr().genericGetAll(null, UHFTagFilter.class);
        } catch (ServerArchipelException e) {
            ExceptionHandlerFactory.getFactory().handle(e);
            return Collections.emptyList();
        }
    }

    @Override
    public MultiReadScanEvent getValidEvent(MultiReadScanEvent event) {
        if (scanningFilter != null) {
            event = scanningFilter.getValidEvent(event);
            // An event the inner filter rejected is returned at once, so prefix matching and
            // rewriting never touch it.
            if (!event.isValid()) {
                return event;
            }
        }
        // An empty list means no restriction: the event passes instead of being rejected.
        if (tagFilters == null || tagFilters.isEmpty()) {
            return event;
        }

        // List order decides: with filters "E2" then "E28", barcode "E2801" takes the "E2"
        // settings and later filters are not checked.
        for (UHFTagFilter tagFilter : tagFilters) {
            if (event.getBarcode().startsWith(tagFilter.getScanPrefixFilter())) {
                event.setContainerTag(tagFilter.isContainerTag());
                // Both replace fields must be set; with either one null the original event is
                // returned, now carrying the container flag.
                if (tagFilter.getReplacePrefix() != null && tagFilter.getReplaceWith() != null) {
                    // replaceFirst treats the replace prefix as a regular expression. The new
                    // event carries the new barcode, and the container flag is set on it as well.
                    String newBarcode = event.getBarcode().replaceFirst(tagFilter.getReplacePrefix(), tagFilter.getReplaceWith());
                    MultiReadScanEvent newEvent = new MultiReadScanEvent(newBarcode);
                    newEvent.setContainerTag(tagFilter.isContainerTag());
                    return newEvent;
                }
                return event;
            }
        }
        // Reached only when no scan prefix began the barcode.
        event.setValid(false);
        return event;
    }
}
