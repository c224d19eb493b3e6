/*
 * Holds a reply's status code and message as public fields.
 */
package sg.normetec.calendar;

public class ResponseData {

    public int status;
    public String message;
}
