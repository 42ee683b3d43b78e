/*
 * Plain keys with no fields or methods, by which a single client's collections are requested and
 * told apart.
 */
package obvatia.bl.invgen.cust;

/**
 * The collections that a client invoice generator gathers for one client of a residential
 * customer (its collect method), each named by what it holds.
 */
public enum ClientCollection {
	CLIENTDELIVERYNOTELINES,
	CLIENTDELIVERYNOTES,
	PRINTQUEUERESIDENTIAL,
	CLIENTDELIVERYNOTESPECIALCHARGE,
	SPECIALCHARGEPERINVCATEGORY
}
