package com.ibm.phpj.reflection;

/**
 * Member information filled in by an extension before registering a class.
 * 
 * The setters return this object so that calls can be chained.
 */
public interface MemberInformation extends XAPIMember
{
    MemberInformation setName(String name);

    MemberInformation setMemberType(XAPIMemberType memberType);

    MemberInformation setVisibility(XAPIVisibility visibility);

    MemberInformation setFinal(boolean finalMember);

    MemberInformation setStatic(boolean staticMember);

    MemberInformation setDocComment(String docComment);
}
