package com.ralbenor.logging;

/**
 ** Receives the text a <TT>Logger</TT> hands on. Each piece carries its own
 ** line ends.
 **/
public interface LogListener {

	/**
	 ** Called with each piece of text logged while the logger listens.
	 **/
	public void log(String data);
}
