package sg.normetec.apiservice;

/**
 * Receives the reply of a Service request on the main thread. result is null when the request
 * failed in transport (no connection, an HTTP status other than 2xx, 302 or 307, an IO error).
 */
public interface ServiceListener {
	public void onCompleted(Service service, ServiceResponse result);
}
