package sg.normetec.apiservice;

/**
 * One reply of a Service request: the request's action, the result object its DataParser getter
 * returned (null when the server moved the request or the reply text did not parse), and the code.
 */
public class ServiceResponse {
	private final ServiceAction action;
	private final Object data;
	private final ResultCode code;

	public ServiceResponse(ServiceAction action, Object data, ResultCode code) {
		this.action = action;
		this.data = data;
		this.code = code;
	}

	public ServiceAction getAction() {
		return action;
	}

	public Object getData() {
		return data;
	}

	public ResultCode getCode() {
		return code;
	}
}
