package com.ibm.p8.library.standard.streams.types;

import com.ibm.p8.library.standard.streams.StreamLibrary;
import com.ibm.phpj.streams.StreamFeatures;
import com.ibm.phpj.xapi.RuntimeServices;

/**
 * The tcp: transport: TCP sockets opened by fsockopen and stream_socket_client/server.
 */
public class TCPSocketTransportStreamTypeImpl extends SocketTransportStreamTypeBaseImpl
{
  private static final String SCHEME_NAME = "tcp";

  public TCPSocketTransportStreamTypeImpl(RuntimeServices runtimeServices, StreamLibrary streamLibrary)
  {
    super(runtimeServices, streamLibrary);
    setSchemeName(SCHEME_NAME);
    // A socket reads, writes and peeks; it cannot seek or be locked.
    setStreamFeatures(new StreamFeatures().setRead(true).setWrite(true).setPeek(true));
  }
}
