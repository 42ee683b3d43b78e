/*
 * Marker interface with no methods; implementing it adds no behaviour.
 */
package obvatia.bl.scan;

public interface IUniqueItem {


}
