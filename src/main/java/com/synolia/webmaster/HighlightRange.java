package com.synolia.webmaster;

/**
 * Character range passed between colorize and applyResult; -1 means unset.
 */
final class HighlightRange {

	HighlightRange()
	{
	}
	HighlightRange(int start, int end)
	{
		this.start = start;
		this.end = end;
	}
	int start = -1;
	int end = -1;
	//when non-zero, spans from 0 up to this index are removed before coloring
	int length = 0;
	
	boolean needsRescan = false;
}
