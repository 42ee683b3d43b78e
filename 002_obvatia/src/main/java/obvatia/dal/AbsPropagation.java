package obvatia.dal;

/**
 * How a transactional method stands to the transaction of its caller (see AbsTransactionAspect).
 */
public enum AbsPropagation {
	/** Joins the caller's transaction, or opens one when there is none. */
	REQUIRED,
	/** Always opens its own transaction. */
	REQUIRES_NEW,
	/** Joins the caller's transaction under a savepoint. */
	NESTED,
	/** Runs without opening a transaction. */
	SUPPORTS
}
