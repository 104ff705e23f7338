/*
 * Delivers stream events to a script function named stream_notification_callback. Each notify
 * method pairs its event with a fixed code and the info severity, then forwards to
 * notifyNotification. That method makes the call only when there is a context, the context reports
 * a notification parameter, and the function is defined; otherwise the event is dropped. Running
 * progress totals live in the instance: notifyProgressInit resets them and notifyProgressIncrement
 * adds to them, so initialization is expected before any increments.
 */
package com.ibm.p8.library.standard.streams;

import com.ibm.phpj.streams.StreamContext;
import com.ibm.phpj.xapi.InvocationService;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.VariableService;

public class StreamNotificationCallback {

	private InvocationService inVocationService;
	private VariableService inVariableService;
	private StreamContext streamContext;

	private static final int STREAM_NOTIFY_AUTH_RESULT = 5;
	private static final int STREAM_NOTIFY_REDIRECTED = 6;
	private static final int STREAM_NOTIFY_CONNECT = 7;
	private static final int STREAM_NOTIFY_FILE_SIZE_IS = 8;
	private static final int STREAM_NOTIFY_MIME_TYPE_IS = 9;
	private static final int STREAM_NOTIFY_PROGRESS = 10;

	/**
	 * Running totals reported by the progress notifications; they are changed only by the init and
	 * increment methods.
	 */
	private int progress = 0;
	private int progress_max = 0;

	/**
	 * Only the ordinal is passed to the callback, so the order of these constants fixes the
	 * severity numbers 0, 1 and 2.
	 */
	private enum NoficationServerity {
		STREAM_NOTIFY_SEVERITY_INFO, STREAM_NOTIFY_SEVERITY_WARN, PHP_STREAM_NOTIFY_SEVERITY_ERR
	}

	public StreamNotificationCallback(RuntimeServices runtimeService,
			StreamContext streamContext) {
		this.inVocationService = runtimeService.getInvocationService();
		this.inVariableService = runtimeService.getVariableService();
		this.streamContext = streamContext;
	}

	public void notifyAuthResult() {
		notifyNotification(STREAM_NOTIFY_AUTH_RESULT,
				NoficationServerity.STREAM_NOTIFY_SEVERITY_INFO, "", 0, 0, 0);
	}

	public void notifyConnect(String message, int messageCode, int bytesMax) {
		notifyNotification(STREAM_NOTIFY_CONNECT,
				NoficationServerity.STREAM_NOTIFY_SEVERITY_INFO, message,
				messageCode, 0, bytesMax);
	}

	public void notifyRedirected(String message, int messageCode, int bytesMax) {
		notifyNotification(STREAM_NOTIFY_REDIRECTED,
				NoficationServerity.STREAM_NOTIFY_SEVERITY_INFO, message,
				messageCode, 0, bytesMax);
	}

	public void notifyFileSize(String message, int messageCode, int bytesMax) {
		notifyNotification(STREAM_NOTIFY_FILE_SIZE_IS,
				NoficationServerity.STREAM_NOTIFY_SEVERITY_INFO, message,
				messageCode, 0, bytesMax);
	}

	public void notifyMimeType(String message, int messageCode, int bytesMax) {
		notifyNotification(STREAM_NOTIFY_MIME_TYPE_IS,
				NoficationServerity.STREAM_NOTIFY_SEVERITY_INFO, message,
				messageCode, 0, bytesMax);
	}

	public void notifyProgress(int bytesTransferred, int bytesMax) {
		notifyNotification(STREAM_NOTIFY_PROGRESS,
				NoficationServerity.STREAM_NOTIFY_SEVERITY_INFO, "", 0,
				bytesTransferred, bytesMax);
	}

	public void notifyProgressInit(int bytesTransferred, int bytesMax) {
		progress = bytesTransferred;
		progress_max = bytesMax;
		notifyProgress(progress, progress_max);
	}

	/**
	 * Both arguments are deltas added to the totals. For example, init(0, 1000) followed by
	 * increment(200, 0) reports 200 of 1000.
	 */
	public void notifyProgressIncrement(int bytesTransferred, int bytesMax) {
		progress += bytesTransferred;
		progress_max += bytesMax;
		notifyProgress(progress, progress_max);
	}

	public void notifyNotification(int notificationCode,
			NoficationServerity serverity, String message, int messageCode,
			int bytesTransferred, int bytesMax) {
		if (streamContext != null && streamContext.isNotificationParam()) {

			if (inVocationService
					.isFunctionDefined("stream_notification_callback")) {

				// The callback receives, in order: the event code, the severity ordinal, the
				// message as a script string, the message code, bytes transferred and the byte
				// maximum.
				Object arguments[] = { notificationCode, serverity.ordinal(),
						inVariableService.createString(message), messageCode,
						bytesTransferred, bytesMax };
				inVocationService
						.invokeVoidFunction(inVariableService
								.createString("stream_notification_callback"),
								arguments);
			}
		}
	}
}
