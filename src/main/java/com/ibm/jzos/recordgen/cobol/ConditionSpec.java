package com.ibm.jzos.recordgen.cobol;

/**
 * A level-88 condition name: true when its parent item holds the VALUE literal.
 */
public class ConditionSpec extends ElementSpec {

	private String valueClause;

	public String getValueClause() {
		return valueClause;
	}

	/**
	 * A null value marks the condition as not supported: no method is generated for it.
	 */
	public void setValueClause(String valueClause) {
		this.valueClause = valueClause;
	}

	public String toString() {
		return new StringBuffer(super.toString()).append(" VALUE ").append(valueClause).toString();
	}
}
