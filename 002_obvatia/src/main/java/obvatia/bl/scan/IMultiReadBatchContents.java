/*
 * Type of the entries that validateMultiRead returns, each exposing its code string.
 */
package obvatia.bl.scan;

/** One validated code of a multi-read scan batch. */
public interface IMultiReadBatchContents {

	String getIDCode();
}
