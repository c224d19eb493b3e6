/*
 * Declares an empty type with no fields or methods of its own.
 */
package sg.normetec.data;

public class Badge {
	
}
