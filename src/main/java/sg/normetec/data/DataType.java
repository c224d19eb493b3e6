/*
 * Names two data formats, XML and JSON, as enum constants.
 */
package sg.normetec.data;

public enum DataType{
	XML,JSON
}
