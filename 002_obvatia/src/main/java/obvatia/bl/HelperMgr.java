package obvatia.bl;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.stereotype.Service;

import obvatia.callback.CallbackObject;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

/**
 * Look-ups that the client and the exception handler ask of the server.
 */
@Service
@AbsTransactional
public class HelperMgr extends GenericManager implements IHelperMgr {

	/** A constraint named in a database message: "(OWNER.NAME)" in Oracle's, "NAME" quoted in others. */
	private static final Pattern CONSTRAINT = Pattern.compile("\\(([\\w$#]+\\.)?([\\w$#]+)\\)|\"([\\w$#]+)\"");

	@Override
	public long getIDByCode(String table, String codeColumn, String idColumn, Object code) throws ServerArchipelException {
		// the client names the table and the columns: only names that the database knows are joined into the SQL
		if (!HelperService.isColumn(table, codeColumn) || !HelperService.isColumn(table, idColumn)) {
			throw new ServerArchipelException("No column " + codeColumn + " or " + idColumn + " in table " + table);
		}
		return HelperService.getIDByCode(table, codeColumn, idColumn, code);
	}

	/**
	 * For a unique or integrity constraint error, "Constraint NAME violated. " naming the constraint of the
	 * message; "" for any other error.
	 */
	public String getConstraintDescriptionOracle(String message, int sqlErrorCode, Locale locale) {
		boolean constraintError = sqlErrorCode != 0 && (sqlErrorCode == ExceptionHandlerServer.DUP_VAL_ON_INDEX
				|| sqlErrorCode == ExceptionHandlerServer.INTEGRITY_CONSTRAINT_PARENT
				|| sqlErrorCode == ExceptionHandlerServer.INTEGRITY_CONSTRAINT_CHILD);
		if (!constraintError || message == null) {
			return "";
		}
		Matcher m = CONSTRAINT.matcher(message);
		if (!m.find()) {
			return "";
		}
		String name = m.group(2) != null ? m.group(2) : m.group(3);
		return "Constraint " + name + " violated. ";
	}

	@Override
	@AbsTransactional(propagation = AbsPropagation.SUPPORTS)
	public CallbackObject getProcessState(String callbackID) {
		return CallbackObject.getRunning(callbackID);
	}

	@Override
	@AbsTransactional(propagation = AbsPropagation.SUPPORTS)
	public void cancelProcess(String callbackID) {
		CallbackObject callback = CallbackObject.getRunning(callbackID);
		if (callback != null) {
			callback.cancelProcess();
		}
	}
}
