/*
 * Stand-in for com.ibm.cics.server.CertificateInfo of the CICS host library (JCICS), written for
 * this project. The stand-in serves no SSL, so no request carries a client certificate and no
 * instance is ever made: the class is here for the signatures that return it.
 */
package com.ibm.cics.server;

public class CertificateInfo {

    private CertificateInfo() {
    }
}
