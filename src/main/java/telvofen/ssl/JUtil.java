package telvofen.ssl;

public class JUtil {

	/**
	 * Cutting happens after the trim, so the result can end in a space: "ab cd" with max 3 gives
	 * "ab ".
	 */
	public static String boundString( String source, int max )
	{
		if( source == null )	// To avoid null pointer if no info entered
			source = "";

		// Replace single quotes and % with blanks
		source = source.replace('\'', ' ');
		source = source.replace('%', ' ');
		// Trim leading and trailing white space and bound the source to the max length.
		source = source.trim();
		if ( source.length() > max )
			source = source.substring(0, max);

		return source;
	}
}
