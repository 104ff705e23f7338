package com.ibm.phpj.reflection;

/**
 * The constants end in an underscore because public, private and protected are Java keywords.
 */
public enum XAPIDebugVisibility {
	public_,
	private_,
	protected_;


	// drops the trailing underscore of the constant name
	@Override
	public String toString() {
		String org = super.toString();
		return org.substring(0, org.length()-1);
	}


}
