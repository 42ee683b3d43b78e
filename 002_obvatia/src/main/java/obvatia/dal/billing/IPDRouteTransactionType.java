package obvatia.dal.billing;

import obvatia.bl.billing.RouteTransactionType;
import obvatia.dal.IPersistenceDelegate;

/**
 * Generic persistence for RouteTransactionType, adding nothing beyond IPersistenceDelegate.
 */
public interface IPDRouteTransactionType extends IPersistenceDelegate<RouteTransactionType> {
}
