/*
 * Holds one highlighting request; the defaults (start 0, end -1, no edit) make
 * SyntaxHighlighter.colorize rescan the whole text.
 */
package com.synolia.webmaster;

public final class HighlightRequest {

	public HighlightRequest()
	{
		mode = 0;
		start = 0;
		end = -1;
		isEdit = false;
	}
	public HighlightRequest(int type)
	{
		mode = type;
		start = 0;
		end = -1;
		isEdit = false;
	}
	
	int mode = 0;
	
	
	int start = 0;
	int end = -1;
	int scrollPos = 0;
	int requestType = -1;
	boolean isEdit = false;
	
}
