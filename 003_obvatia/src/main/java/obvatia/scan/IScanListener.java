/*
 * Has a single method, so a lambda can implement it.
 */
package obvatia.scan;

/** Told of each ID code that an ID code field takes in. */
public interface IScanListener {
	void scanPerformed(ScanEvent se);
}
