package com.ralbenor.errors;

import com.ralbenor.util.Misc;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Hashtable;

/**
 ** Describes failures in an object-oriented fashion.
 */
public abstract class FailureReport extends Throwable {

	/**
	 ** Default constructor.  Specifies the necessary message.
	 **/
	public FailureReport(String message) {
		
		// Messages that Misc.emptyString reports as empty become "Unspecified Error". Other
		// messages are stored trimmed.
		super(Misc.emptyString(message) ? "Unspecified Error" : message.trim());
	}
	
	
	/**************************************************************************/
	/* Errors */
	
	/**
	 ** Gets the <TT>Throwable</TT>s that caused this <TT>FailureReport</TT> to
	 ** be thrown.
	 **/	
	public abstract Throwable[] getThrowables();

	
	/**************************************************************************/
	/* Details */

	// Used in order to prevent recursion problems
	private int count;

	/**
	 ** Gets a normal-format detailed message describing the failure, and the
	 ** associated <TT>Throwable</TT>s (but only for the outermost
	 ** <TT>Throwable</TT> call).
	 **/
	public String getMessage() {

		StringBuffer buffer = new StringBuffer();
		synchronized (this) {
			// count tracks nested calls on this instance; the lock is reentrant. Only the
			// outermost call (count == 1) appends children, so a path that reaches back into this
			// method adds only the report's own message.
			count++;
			buffer.append(super.getMessage());
			Throwable[] throwables = getThrowables();
			if ((throwables != null) && (count == 1)) {
				boolean newline = true;
				for (Throwable t : throwables) {
					if (t != null) {
						if (newline == true) {
							buffer.append("\n");
							newline = false;
						}
						String className = t.getClass().getName();
						buffer.append("    ")
							.append(
								className
									.substring(1 + className.lastIndexOf('.'))
							)
							.append(": ");
						// String.valueOf turns a null child message into "null".
						String message = String.valueOf(t.getMessage());
						// offset is one past the first newline, or 0 when there is none. For
						// "a\nb" offset is 2, so "a\n" is written, then "    b".
						int offset = 1 + message.indexOf('\n');
						if (offset != 0) {
							buffer.append(message.substring(0, offset));
							for (
								int lastOffset = offset, length = message.length();
								lastOffset < length;
								lastOffset = offset) {

								offset = 1 + message.indexOf('\n', lastOffset);
								// Last line without a trailing newline
								if (offset == 0) {
									offset = length;
								}
								String str = message.substring(lastOffset, offset);
								buffer.append("    ").append(str);
							}
							if (!message.endsWith("\n")) {
								buffer.append("\n");
							}
						} else {
							// A single-line child message gets its own line ending.
							buffer.append(message).append("\n");
						}
					}
				}
			}
			// Restores count so the next top-level call lists children again.
			count--;
		}
		return buffer.toString();
	}

	/**
	 ** Gets a normal-format short detailed message describing the failure.
	 **/
	public String getShortMessage() {
	
		synchronized (this) {
			count++;
			// Throwable.getMessage returns only the stored text, so children are never appended.
			String message = super.getMessage();
			count--;
			return message;
		}
	}
	
	/**
	 ** Gets a normal-format detailed message describing the failure, and the
	 ** associated <TT>Throwable</TT>s (but only for the outermost
	 ** <TT>Throwable</TT> call).
	 **/
	public String toString() {

		StringBuffer buffer = new StringBuffer();
		synchronized (this) {
			count++;
			// Throwable.toString reads getLocalizedMessage, which calls the overridden getMessage.
			// With count already 1, that call sees 2 and adds no children, so they are not listed
			// twice.
			buffer.append(super.toString());
			Throwable[] throwables = getThrowables();
			if ((throwables != null) && (count == 1)) {
				boolean newline = true;
				for (Throwable t : throwables) {
					if (t != null) {
						if (newline == true) {
							buffer.append("\n");
							newline = false;
						}
						buffer.append("    ");
						// Each child prints with its own toString. A nested FailureReport has its
						// own count and lists its own children.
						String message = t.toString();
						int offset = 1 + message.indexOf('\n');
						if (offset != 0) {
							buffer.append(message.substring(0, offset));
							for (
								int lastOffset = offset, length = message.length();
								lastOffset < length;
								lastOffset = offset) {

								offset = 1 + message.indexOf('\n', lastOffset);
								// Last line without a trailing newline
								if (offset == 0) {
									offset = length;
								}
								String str = message.substring(lastOffset, offset);
								buffer.append("    ").append(str);
							}
							if (!message.endsWith("\n")) {
								buffer.append("\n");
							}
						} else {
							buffer.append(message).append("\n");
						}
					}
				}
			}
			count--;
		}
		return buffer.toString();
	}

	/**
	 ** Gets a short detailed message describing the failure.
	 **/
	public String toShortString() {
	
		synchronized (this) {
			// Raising count first makes the getMessage reached through Throwable.toString skip
			// children, which gives the one-line form.
			count++;
			String message = super.toString();
			count--;
			return message;
		}
	}
	
	/**
	 ** Constructs and returns a full stack trace on this
	 ** <TT>FailureReport</TT>, and all <TT>Throwable</TT>s contained within
	 ** this <TT>FailureReport</TT>.
	 **/
	public String getFullStackTrace() {
	
		StringWriter buffer = new StringWriter();	
		synchronized (this) {
			PrintWriter writer = new PrintWriter(buffer);
			count++;
			// This prints the header through the overridden toString. Because count is already
			// raised, the header holds only this report's message.
			super.printStackTrace(writer);
			Throwable[] throwables = getThrowables();
			if ((throwables != null) && (count == 1)) {
				// Get parent's trace
				String trace = buffer.toString();
				// Start of the line after the header, where this report's frames begin.
				int offset = trace.indexOf('\n', toShortString().length()) + 1;
				// This report's own frames, written once at the very end.
				String trailer = trace.substring(offset);
				// The first 'a' after offset is the one in "at". firstLine
				// therefore holds the frame indent, "\t" in Throwable's format.
				int lastOffset = trace.indexOf('a', offset);
				int lastTraceOffset = trace.length();
				String firstLine = trace.substring(offset, lastOffset);
				// Store each unique line
				Hashtable hashtable = new Hashtable();
				// The output is rebuilt in this order: header, each child's unique frames, then
				// this report's frames.
				buffer = new StringWriter();
				writer = new PrintWriter(buffer);
				writer.print(trace.substring(0, offset));
				lastOffset = offset;
				do {
					// Throwable prints every line with println, so the trace ends in a newline and
					// each search finds one. trim also drops a preceding "\r".
					offset = 1 + trace.indexOf('\n', lastOffset);
					String str =
						trace.substring(lastOffset, offset).trim();
					hashtable.put(str, str);
					lastOffset = offset;
				} while (lastOffset < lastTraceOffset);
				// Print trace if unique
				for (Throwable t : throwables) {
					if (t != null) {
						StringWriter stringWriter = new StringWriter();
						t.printStackTrace(new PrintWriter(stringWriter));
						trace = stringWriter.toString();
						offset = 1 + trace.indexOf('\n');
						lastOffset = offset;
						lastTraceOffset = trace.length();
						// Print this trace
						writer.print(firstLine);
						writer.print(trace.substring(0, offset));
						while (lastOffset < lastTraceOffset) {
							offset = 1 + trace.indexOf('\n', lastOffset);
							String str = trace.substring(lastOffset, offset);
							// Print line if not duplicated
							if (hashtable.containsKey(str.trim())) {
								lastOffset = lastTraceOffset;
							} else {
								writer.print(firstLine);
								writer.print(str);
								lastOffset = offset;
							}
						}
					}
				}
				writer.print(trailer);
			}
			count--;
		}
		return buffer.toString();
	}

	/**
	 ** Constructs and returns a stack trace on this <TT>FailureReport</TT>
	 ** only, without the <TT>Throwable</TT>s contained within it.
	 **/
	public String getShortStackTrace() {
	
		synchronized (this) {
			count++;
			// Raising count makes getFullStackTrace see 2 and skip the child traces.
			String stackTrace = getFullStackTrace();
			count--;
			return stackTrace;
		}
	}

	/**
	 ** Prints this <TT>FailureReport</TT>, and all <TT>Throwable</TT>s
	 ** contained within this <TT>FailureReport</TT> to the standard error
	 ** output stream.
	 **/
	public void printStackTrace() {

		// Holding the stream lock keeps concurrent prints from interleaving. The text is built in
		// full and written in one call.
		synchronized (System.err) {
			System.err.print(getFullStackTrace());
		}
	}

	/**
	 ** Prints a stack trace of this <TT>FailureReport</TT> only, without the
	 ** <TT>Throwable</TT>s contained within it, to the standard error output
	 ** stream.
	 **/
	public void printShortStackTrace() {

		synchronized (System.err) {
			System.err.print(getShortStackTrace());
		}
	}

	/**
	 ** Prints this <TT>FailureReport</TT>, and all <TT>Throwable</TT>s
	 ** contained within this <TT>FailureReport</TT> to the given
	 ** <TT>PrintWriter</TT>.
	 **/
	public void printStackTrace(PrintWriter writer) {

		// Holding the writer lock keeps the full trace in one uninterrupted block.
		synchronized (writer) {
			writer.print(getFullStackTrace());
		}
	}

	/**
	 ** Prints a stack trace of this <TT>FailureReport</TT> only, without the
	 ** <TT>Throwable</TT>s contained within it, to the given
	 ** <TT>PrintWriter</TT>.
	 **/
	public void printShortStackTrace(PrintWriter writer) {

		synchronized (writer) {
			writer.print(getShortStackTrace());
		}
	}

	/**
	 ** Prints this <TT>FailureReport</TT>, and all <TT>Throwable</TT>s
	 ** contained within this <TT>FailureReport</TT> to the given
	 ** <TT>PrintStream</TT>.
	 **/
	public void printStackTrace(PrintStream stream) {

		// Holding the stream lock keeps the full trace in one uninterrupted block.
		synchronized (stream) {
			stream.print(getFullStackTrace());
		}
	}

	/**
	 ** Prints a stack trace of this <TT>FailureReport</TT> only, without the
	 ** <TT>Throwable</TT>s contained within it, to the given
	 ** <TT>PrintStream</TT>.
	 **/
	public void printShortStackTrace(PrintStream stream) {

		synchronized (stream) {
			stream.print(getShortStackTrace());
		}
	}
}
