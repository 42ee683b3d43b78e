/*
 * Collects search conditions in the order they are added. Each condition is a field, an operator
 * code, a value and the way it joins the conditions before it. The criteria also carry a
 * count-only flag and the first row of a page. Callers build them with the add methods, can
 * replace conditions by field or remove one by equal content, and readers walk the conditions by
 * index. How many bind variables a condition needs follows from its operator and value unless it
 * was given explicitly, and the sum over all conditions tells the delegate how many values to
 * bind.
 */
package obvatia.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

/**
 * The conditions of a search: each names a field (a property or a column, which the persistence
 * delegate maps to its column), an operator, a value, and how it joins the conditions before it.
 * The persistence delegate turns them into a WHERE clause with bind variables (getSQLWhere,
 * doBindVariables).
 */
public class SelectionCriteria implements Serializable {

	private static final long serialVersionUID = 1L;

	// operators
	public static final int EQUAL = 1;
	public static final int NOT_EQUAL = 2;
	public static final int GREATER = 3;
	public static final int GREATER_OR_EQUAL = 4;
	public static final int LESS_OR_EQUAL = 5;
	public static final int LESS = 6;
	public static final int LIKE = 7;
	public static final int IS_NULL = 13;
	public static final int IS_NOT_NULL = 14;
	public static final int EQUAL_IGNORE_CASE = 16;
	public static final int IN = 17;

	// how a condition joins the ones before it
	public static final int AND = 9;
	public static final int OR = 10;

	/** One condition: field, operator, value, and its join with the conditions before it. */
	public static class ConditionObject implements Serializable {

		private static final long serialVersionUID = 1L;

		public String field;
		public int operator;
		public Object value;
		public int logicalOperator;
		/** The bind variables the condition takes when given; -1 when its operator decides. */
		private int noOfBindVariables = -1;

		public ConditionObject(String field, int operator, Object value, int logicalOperator) {
			this.field = field;
			this.operator = operator;
			this.value = value;
			this.logicalOperator = logicalOperator;
		}

		public ConditionObject(String field, int operator, Object value, int logicalOperator, int noOfBindVariables) {
			this(field, operator, value, logicalOperator);
			this.noOfBindVariables = noOfBindVariables;
		}

		public String getField() {
			return field;
		}

		public int getOperator() {
			return operator;
		}

		public Object getValue() {
			return value;
		}

		public int getLogicalOperator() {
			return logicalOperator;
		}

		boolean sameAs(String field, int operator, Object value, int logicalOperator) {
			// Field names are compared with case here, unlike in getConditionForField. Values are
			// compared with equals, and two null values match.
			return this.field.equals(field) && this.operator == operator && this.logicalOperator == logicalOperator
					&& (this.value == null ? value == null : this.value.equals(value));
		}

		/** How many bind variables the condition takes: none for IS (NOT) NULL, one per element for IN. */
		public int getNoOfBindVariables() {
			// A count given explicitly, even 0, overrides the rule of the operator.
			if (noOfBindVariables >= 0) {
				return noOfBindVariables;
			}
			if (operator == IS_NULL || operator == IS_NOT_NULL) {
				return 0;
			}
			if (operator == IN) {
				// For IN the value must be a Collection; a list of three ids needs three bind
				// variables.
				return ((Collection<?>) value).size();
			}
			return 1;
		}
	}

	private ArrayList<ConditionObject> conditions = new ArrayList<ConditionObject>();

	/** The first row asked for, when the rows are loaded page by page. */
	private int beginRow;

	public int getBeginRow() {
		return beginRow;
	}

	/** Whether only the number of rows that the conditions select is asked for. */
	private boolean countOnly;

	public boolean isCountOnly() {
		return countOnly;
	}

	public void setCountOnly(boolean countOnly) {
		this.countOnly = countOnly;
	}

	public void addCondition(String field, int operator, Object value, int logicalOperator) {
		conditions.add(new ConditionObject(field, operator, value, logicalOperator));
	}

	/**
	 * Adds a condition that takes the given number of bind variables: 0 for a pseudo-field whose
	 * value the delegate writes into the SQL itself (e.g. "open" on the AR transactions).
	 */
	public void addCondition(String field, int operator, Object value, int logicalOperator, int noOfBindVariables) {
		conditions.add(new ConditionObject(field, operator, value, logicalOperator, noOfBindVariables));
	}

	/** Adds the condition after removing the conditions on the same field. */
	public void addConditionWithDeletePrevious(String field, int operator, Object value, int logicalOperator) {
		ConditionObject co;
		// Loops because several conditions may name the same field. Matching ignores case, so
		// "Name" also removes a condition on "name".
		while ((co = getConditionForField(field)) != null) {
			conditions.remove(co);
		}
		addCondition(field, operator, value, logicalOperator);
	}

	public void removeCondition(ConditionObject co) {
		conditions.remove(co);
	}

	public void removeCondition(String field, int operator, Object value, int logicalOperator) {
		// Removes only the first matching condition and leaves any duplicates in place.
		for (int i = 0; i < conditions.size(); i++) {
			if (conditions.get(i).sameAs(field, operator, value, logicalOperator)) {
				conditions.remove(i);
				return;
			}
		}
	}

	public void resetConditions() {
		conditions.clear();
	}

	/** The first condition on the field (names compared ignoring case), or null. */
	public ConditionObject getConditionForField(String field) {
		for (ConditionObject co : conditions) {
			if (co.field.equalsIgnoreCase(field)) {
				return co;
			}
		}
		return null;
	}

	public int getNoConditions() {
		return conditions.size();
	}

	public ConditionObject getCondition(int index) {
		// The index runs from 0 to getNoConditions() - 1; any other index throws
		// IndexOutOfBoundsException.
		return conditions.get(index);
	}

	public String getField(int index) {
		return conditions.get(index).field;
	}

	public Object getValue(int index) {
		return conditions.get(index).value;
	}

	public int getOperator(int index) {
		return conditions.get(index).operator;
	}

	public int getNoOfConditionsUsedToBindVariables() {
		int n = 0;
		for (ConditionObject co : conditions) {
			// Example: an EQUAL, an IN over four values and an IS_NULL give 1 + 4 + 0 = 5.
			n += co.getNoOfBindVariables();
		}
		return n;
	}

	/** A deep copy. */
	public Object makeCopy() {
		SelectionCriteria copy = new SelectionCriteria();
		copy.countOnly = countOnly;
		for (ConditionObject co : conditions) {
			// A Collection value gets a list of its own, so the IN values of the copy can change
			// without touching the original. Any other value object is shared between the two.
			Object value = co.value instanceof Collection ? new ArrayList<Object>((Collection<?>) co.value) : co.value;
			copy.conditions.add(new ConditionObject(co.field, co.operator, value, co.logicalOperator, co.noOfBindVariables));
		}
		return copy;
	}
}
