package com.ralbenor.logging;

import com.ralbenor.errors.ErrorReport;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

/**
 ** Appends logged text to a file.
 **/
public class FileLogListener implements LogListener {

	private Writer writer;

	/**
	 ** Sets the file that the text is appended to.
	 ** @exception ErrorReport if the file cannot be opened for writing.
	 **/
	public synchronized void setFile(File file) throws ErrorReport {
		try {
			Writer newWriter = new FileWriter(file, true);
			if (writer != null) {
				writer.close();
			}
			writer = newWriter;
		} catch (IOException e) {
			throw new ErrorReport("Cannot open log file " + file, e);
		}
	}

	/**
	 ** Appends the text to the file and flushes it.
	 **/
	public synchronized void log(String data) {
		if (writer == null) {
			return;
		}
		try {
			writer.write(data);
			writer.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
