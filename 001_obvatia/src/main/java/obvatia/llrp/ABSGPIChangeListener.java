/*
 * Only ports with inputs call it; the ITCPPort default methods do nothing.
 */
package obvatia.llrp;

/** Receives the changes of a reader's general purpose inputs. */
public interface ABSGPIChangeListener {
	void stateGPIChanged(ABSGPIChangeEvent event);
}
