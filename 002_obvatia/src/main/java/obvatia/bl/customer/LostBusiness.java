/*
 * A persisted record of lost business: the activity, competitor and lost reason, whether the whole
 * customer is lost and whether all wearers are marked inactive, two dates and a callback object.
 * It has getters only, so no method here changes its fields after construction.
 */
package obvatia.bl.customer;

import java.io.Serializable;
import java.sql.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.contract.Competitor;
import obvatia.bl.product.Activity;
import obvatia.callback.CallbackObject;

public class LostBusiness extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private Activity activity;
	private CallbackObject callbackObject;
	private Competitor competitor;
	/**
	 * Both dates are held as long values, not as java.sql.Date like the other dates in this
	 * package.
	 */
	private long lflagStartDate;
	private long linactiveDate;
	private boolean lostCompleteCustomer;
	/**
	 * A GainLostReason, which can be flagged as a gain reason, a lost reason or both.
	 */
	private GainLostReason lostReason;
	private boolean markAllWearersAsInactive;

	public LostBusiness(long id) {
		super(id);
	}

	public LostBusiness() {
	}

	public Activity getActivity() {
		return activity;
	}

	public CallbackObject getCallbackObject() {
		return callbackObject;
	}

	public Competitor getCompetitor() {
		return competitor;
	}

	public long getLflagStartDate() {
		return lflagStartDate;
	}

	public long getLinactiveDate() {
		return linactiveDate;
	}

	public boolean getLostCompleteCustomer() {
		return lostCompleteCustomer;
	}

	public GainLostReason getLostReason() {
		return lostReason;
	}

	public boolean getMarkAllWearersAsInactive() {
		return markAllWearersAsInactive;
	}

}
