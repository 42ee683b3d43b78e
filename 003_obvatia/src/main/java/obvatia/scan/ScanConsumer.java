package obvatia.scan;

import java.util.function.Consumer;

/** What a screen does with an ID code that its single-read field took in. */
public interface ScanConsumer extends Consumer<ScanEvent> {
}
