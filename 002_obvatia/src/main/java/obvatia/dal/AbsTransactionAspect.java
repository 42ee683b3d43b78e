/*
 * Wraps methods of classes annotated AbsTransactional or AbsServerTransactional, and methods
 * carrying those annotations directly, in a transaction using AspectJ around advice. Each advice
 * reads its settings from the method annotation, or else from the target class annotation, and
 * hands them to adviceAroundAnyTransactional. That method either runs the call inside the current
 * transaction or gets a new Transaction from TransactionManager, registers it with AppServer for
 * the call, and releases it afterwards. invokeInNestedTransaction does the actual proceed, sets a
 * savepoint for NESTED, and commits or rolls back only when doCommit is set.
 */
package obvatia.dal;

import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.NestedTransactionProcessException;

import java.lang.reflect.Method;
import java.sql.Savepoint;
import java.util.Arrays;

import org.apache.log4j.Logger;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.MethodSignature;

@Aspect
@SuppressWarnings("PMD.LooseCoupling")
public class AbsTransactionAspect {
	private static final Logger log = Logger.getLogger(AbsTransactionAspect.class);

	@Pointcut("within(@obvatia.dal.AbsTransactional *)")
	public void beanWithAbsTransactionalAnnotation() {
	}

	@Pointcut("execution(* *(..))")
	public void transactionalMethod() {
	}

	/**
	 * Execution of any method declared inside a type annotated AbsTransactional.
	 */
	@Pointcut("transactionalMethod() && beanWithAbsTransactionalAnnotation()")
	public void methodInsideBeanWithTransAnnotation() {
	}

	@Pointcut("within(@obvatia.dal.AbsServerTransactional *)")
	public void beanWithAbsServerTransactionalAnnotation() {
	}

	/**
	 * Execution of any method declared inside a type annotated AbsServerTransactional.
	 */
	@Pointcut("transactionalMethod() && beanWithAbsServerTransactionalAnnotation()")
	public void methodInsideBeanWithServerTransAnnotation() {
	}

	@Around("methodInsideBeanWithTransAnnotation()" +
			" || @annotation(obvatia.dal.AbsTransactional)")
	public Object adviceAroundTransactional(ProceedingJoinPoint proceedingJoinPoint) throws Throwable {
		MethodSignature signature = (MethodSignature) proceedingJoinPoint.getSignature();
		Method method = signature.getMethod();
		boolean hasClassAnnotation = proceedingJoinPoint.getClass().isAnnotationPresent(AbsTransactional.class);
		// A method-level annotation takes precedence over the class-level one.
		AbsTransactional absTransAnnotation = method.getAnnotation(AbsTransactional.class) != null ?
				method.getAnnotation(AbsTransactional.class) :
				proceedingJoinPoint.getTarget().getClass().getAnnotation(AbsTransactional.class);
		boolean doCommit = absTransAnnotation.doCommit();
		boolean batchMode = absTransAnnotation.batchMode();
		Class<? extends Exception>[] throwToClient = absTransAnnotation.throwToClient();
		// Passes false for serverTransaction, so the current client Session is looked up and used.
		return adviceAroundAnyTransactional(proceedingJoinPoint, false, batchMode, doCommit, absTransAnnotation.propagation(),
											throwToClient);
	}

	@Around("methodInsideBeanWithServerTransAnnotation()" +
			" || @annotation(obvatia.dal.AbsServerTransactional)")
	public Object adviceAroundServerTransactional(ProceedingJoinPoint proceedingJoinPoint) throws Throwable {
		MethodSignature signature = (MethodSignature) proceedingJoinPoint.getSignature();
		Method method = signature.getMethod();
		AbsServerTransactional absTransAnnotation = method.getAnnotation(AbsServerTransactional.class) != null ?
				method.getAnnotation(AbsServerTransactional.class) :
				proceedingJoinPoint.getTarget().getClass().getAnnotation(AbsServerTransactional.class);
		boolean doCommit = absTransAnnotation.doCommit();
		// Server transactions never use batch mode, so the default TransactionManager instance is
		// always used for them.
		boolean batchMode = false;
		Class<? extends Exception>[] throwToClient = absTransAnnotation.throwToClient();
		return adviceAroundAnyTransactional(proceedingJoinPoint, true, batchMode, doCommit, absTransAnnotation.propagation(),
											throwToClient);
	}

	@SuppressWarnings("squid:S2095")
	private Object adviceAroundAnyTransactional(ProceedingJoinPoint proceedingJoinPoint, boolean serverTransaction,
												boolean batchMode, boolean doCommit, AbsPropagation propagation,
												Class<? extends Exception>[] throwToClient) throws Throwable {
		final String className = proceedingJoinPoint.getTarget().getClass().getName();
		final String simpleClassName = proceedingJoinPoint.getTarget().getClass().getSimpleName();
		final String methodName = proceedingJoinPoint.getSignature().getName();

		log.debug("Before invoking method:" + className + "." + methodName + " (doCommit=" + doCommit + ", propagation=" + propagation
				  + ") with PARAMS: " + Arrays.asList(proceedingJoinPoint.getArgs()));
		try {
			Session session = null;
			// The session stays null for server transactions, which later selects
			// getServerTransaction instead of getTransaction.
			if (!serverTransaction) {
				session = AppServer.getCurrentSession();
			}
			// SUPPORTS passes doCommit false, so no commit or rollback happens at this level, and
			// no savepoint is set because that is only done for NESTED.
			if (propagation != null && propagation.equals(AbsPropagation.SUPPORTS)) {
				//JUST RUN WITHOUT TRANSACTION
				return invokeInNestedTransaction(propagation, proceedingJoinPoint, session, false, throwToClient);
			} else if (propagation != null && ((propagation.equals(AbsPropagation.REQUIRED) || propagation
					.equals(AbsPropagation.NESTED)) && AppServer.getTransactionsNumber() > 0)) {
				return invokeInNestedTransaction(propagation, proceedingJoinPoint, session, false, throwToClient);
			} else {
				Transaction trans = null;
				try {
					TransactionManager manager = batchMode ? TransactionManager.getInstance("BATCH") : TransactionManager.getInstance();
					if (session != null) {
						trans = manager.getTransaction(session, simpleClassName, methodName);
					} else {
						trans = manager.getServerTransaction(simpleClassName, methodName);
					}
					// When AppServer already counts more than one transaction, this is logged as
					// fatal and sent to ExceptionHandlerServer, except for the classes excluded in
					// shouldLogExtraDatabaseTransactions.
					if (shouldLogExtraDatabaseTransactions(className, methodName)) {
						String message = "Transactions already exist (number of already existing trans is "
										 + AppServer.getTransactionsNumber() + "). Current transaction: (Transaction@"
										 + trans.getUniqueID() + ") from " + className + "." + methodName + " with PARAMS: "
										 + Arrays.asList(proceedingJoinPoint.getArgs());
						log.fatal(message);
						ExceptionHandlerServer.addToLogOnly(message, 5);
					}
					// startNestedTransaction and endNestedTransaction are paired in try/finally,
					// so AppServer's registration is undone even when the method throws.
					try {
						AppServer.startNestedTransaction(trans);
						return invokeInNestedTransaction(propagation, proceedingJoinPoint, session, doCommit, throwToClient);
					} finally {
						AppServer.endNestedTransaction();
					}
				} finally {
					// trans is still null here only if getTransaction or getServerTransaction
					// threw.
					if (trans != null) {
						TransactionManager.getInstance().releaseTransaction(trans);
					}
				}
			}
		} catch (Exception e) {
			// Exceptions that match throwToClient skip server-side handling but are still
			// rethrown; throwables that are not Exceptions pass through this catch untouched.
			if (!shouldThrowExceptionToClient(throwToClient, e)) {
				ExceptionHandlerServer.handle(e);
			}
			throw e;
		}
	}

	/**
	 * True only when AppServer counts more than one transaction and the caller is not one of the
	 * excluded classes or methods.
	 */
	public boolean shouldLogExtraDatabaseTransactions(String	className, String methodName) {
		return AppServer.getTransactionsNumber() > 1
				&& !(className.equals("obvatia.dal.applicationaccess.PDReportParam") && methodName.equals("createReportParams"))
				&& !className.startsWith("obvatia.bl.invgen.")
				&& !className.equals("obvatia.bl.applicationaccess.LogProcessJob");
	}

	@SuppressWarnings("squid:S00112")
	private Object invokeInNestedTransaction(AbsPropagation propagation, ProceedingJoinPoint proceedingJoinPoint, Session session,
											 boolean doCommit, Class<? extends Exception>[] throwToClient) throws Throwable {
		Object returnObject = null;
		Savepoint sv = null;
		try {

			// The savepoint is taken on the current connection before the method runs, so a
			// failure can roll back just this call's work.
			if (propagation.equals(AbsPropagation.NESTED)) {
				sv = Transaction.getConnection().setSavepoint();
			}
			returnObject = proceedingJoinPoint.proceed();
			if (doCommit) {
				Transaction.commit();
			}
		} catch (NestedTransactionProcessException ntpe) {
			// Under NESTED with a savepoint, the failure is rolled back to the savepoint, logged
			// only, and swallowed, so the caller gets null and the outer transaction goes on.
			if (propagation.equals(AbsPropagation.NESTED) && sv != null) {
				// in case of an exception/error in the currently executed method,
				// rollback to the Savepoint set before executing the method.
				Transaction.getConnection().rollback(sv);
				ExceptionHandlerServer.handleWithLogOnly(ntpe, "");
			} else {
				// Rollback happens only at the level that owns the commit, that is, where doCommit
				// is true.
				if (doCommit) {
					Transaction.rollback();
				}
				throw ntpe;
			}
		} catch (Exception e) {
			if (doCommit) {
				Transaction.rollback();
			}
			throw e;
		}
		return returnObject;
	}

	/**
	 * Matching uses isAssignableFrom, so subclasses match; for example, an entry of SQLException
	 * matches any subclass of SQLException. A null or empty array, or a null exception, gives
	 * false.
	 */
	private boolean shouldThrowExceptionToClient(Class<? extends Exception>[] throwToClient, Exception e) {
		if (throwToClient != null && e != null) {
			for (Class<? extends Exception> c : throwToClient) {
				if (c.isAssignableFrom(e.getClass())) {
					return true;
				}
			}
		}
		return false;
	}
}
