/*
 * An empty class with no fields or methods.
 */
package obvatia.bl.ors;

public class RecallPNLCBean {
}
