package sg.normetec.apiservice;

/**
 * Outcome of the HTTP exchange of a reply: OK for a 2xx answer, MovedTemp for 302 or 307 (the reply
 * then carries no data).
 */
public enum ResultCode {
	OK,
	MovedTemp
}
