package obvatia.dal.product;

/**
 * Declares no methods, so it serves only as a type name.
 */
public interface IPDSetContents {

}
