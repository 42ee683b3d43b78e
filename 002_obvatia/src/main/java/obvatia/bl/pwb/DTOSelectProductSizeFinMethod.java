/*
 * Type with no fields or methods, outside the PersistentObject hierarchy.
 */
package obvatia.bl.pwb;

public class DTOSelectProductSizeFinMethod {
}
