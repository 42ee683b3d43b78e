package obvatia.dal.billing;

import obvatia.bl.billing.CityCounty;
import obvatia.dal.IPersistenceDelegate;

/** The city and county tax authorities: load reads one with its tax rates, loadInfo its own row. */
public interface IPDCityCounty extends IPersistenceDelegate<CityCounty> {
}
