package com.ibm.p8.engine.xapi.reflection.impl;

import com.ibm.phpj.reflection.MemberInformation;
import com.ibm.phpj.reflection.XAPIMemberType;
import com.ibm.phpj.reflection.XAPIVisibility;

/**
 * Mutable description of a class member, whose setters return this so calls can be chained. By
 * default it describes a public, concrete, non-static, non-final member with no doc comment.
 */
public class MemberInformationImpl implements MemberInformation {

	private boolean staticMember;
	private XAPIMemberType memberType = XAPIMemberType.Concrete;
	private String methodName;
	private XAPIVisibility visibility = XAPIVisibility.Public;
	private boolean finalMember;
	private String docComment = null;

	/**
	 * Get method name
	 * 
	 * @return method name
	 */
	@Override
	public String getName() {
		return methodName;
	}

	/**
	 * Set method name
	 * 
	 * @return this
	 */
	@Override
	public MemberInformation setName(String name) {
		this.methodName = name;
		return this;
	}

	/**
	 * Method type
	 * 
	 * @return member type
	 */
	@Override
	public XAPIMemberType getMemberType() {
		return memberType;
	}

	/**
	 * Set the method type
	 * 
	 * @param memberType
	 *            parameter
	 * @return this
	 */
	@Override
	public MemberInformation setMemberType(XAPIMemberType memberType) {
		this.memberType = memberType;
		return this;
	}

	/**
	 * Method visibility
	 * 
	 * @return visibility
	 */
	@Override
	public XAPIVisibility getVisibility() {
		return visibility;
	}

	/**
	 * Visibility
	 * 
	 * @param visibility
	 *            visibility
	 * @return this
	 */
	@Override
	public MemberInformation setVisibility(XAPIVisibility visibility) {
		this.visibility = visibility;
		return this;
	}

	/**
	 * Is visible
	 * 
	 * @return true
	 */
	@Override
	public boolean isVisible() {
		// Returns true whatever visibility was set, so setVisibility only changes what
		// getVisibility reports.
		return true;
	}

	/**
	 * Is final
	 * 
	 * @return true if the method is final
	 */
	@Override
	public boolean getFinal() {
		return finalMember;
	}

	/**
	 * Set final
	 * 
	 * @param finalMember
	 *            parameter
	 * @return this
	 */
	@Override
	public MemberInformation setFinal(boolean finalMember) {
		this.finalMember = finalMember;
		return this;
	}

	/**
	 * Is static
	 * 
	 * @return true if the method is static
	 */
	@Override
	public boolean getStatic() {
		return staticMember;
	}

	/**
	 * Set static
	 * 
	 * @param staticMember
	 *            static
	 * @return this
	 */
	@Override
	public MemberInformation setStatic(boolean staticMember) {
		this.staticMember = staticMember;
		return this;
	}

	/**
	 * Set document comment
	 * 
	 * @param docComment
	 *            doc comment
	 * @return this
	 */
	@Override
	public MemberInformation setDocComment(String docComment) {
		this.docComment = docComment;
		return this;
	}

	/**
	 * Get the Document comment
	 * 
	 * @return doc comment
	 */
	@Override
	public String getDocComment() {
		return docComment;
	}
}
