package com.synolia.webmaster;

import android.content.Context;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

public final class SyntaxHighlighter {
	
	/**
	 * These spans are shared by every instance and rebuilt by colorize on a full rescan or a theme
	 * switch; applySpan only copies their colours.
	 */
	private static ForegroundColorSpan keywordSpan = null;
	private static ForegroundColorSpan stringSpan = null;
	private static ForegroundColorSpan commentSpan = null;
	/**
	 * Cached editor text; colorize takes it from editText on first use and again on every full
	 * rescan.
	 */
	Spannable text = null;
	/**
	 * Counted down by applyResult when it receives an empty range, one whose start equals its end.
	 */
	private CountDownLatch finishedLatch = new CountDownLatch(1);
	
	/**
	 * Loaded once from resources; markWord picks one of these lists by mode.
	 */
	String[] tags = null;
	String[] keywords = null;
	String[] jqueryKeys = null;
	String[] jsKeys = null;
	String[] cssKeys = null;
	String[] phpKeys = null;
	String[] htmlSnippets = null;
	String[] jsSnippets = null;
	String[] cssSnippets = null;
	String[] phpSnippets = null;
	/**
	 * True while a scan covers the whole request; the comment scanners then skip their searches
	 * beyond the range for a comment's other end.
	 */
	private boolean fullRescan = false;
	/**
	 * The theme the current spans were built for; colorize compares it with the requested theme to
	 * detect a switch.
	 */
	private boolean darkTheme = false;
	EditText editText = null;
	/**
	 * The last colour chosen by applySpan; it keeps its value between calls.
	 */
	private ForegroundColorSpan activeSpan = null;
	/**
	 * One byte per character of text: 0 plain, 1 keyword, 2 string, 3 comment. Its size is
	 * expected to equal text.length(); colorize only logs a mismatch.
	 */
	ArrayList<Byte> markers = null;
	/**
	 * Index of the last character, text.length() - 1, or -1 for empty text; set by both colorize
	 * and resetMarkers.
	 */
	int lastIndex = 0;
	
	/**
	 * Loads the keyword and snippet arrays once; markers stays null until resetMarkers is called.
	 */
	public SyntaxHighlighter(Context context, EditText editText) {
		this.editText = editText;
		tags = context.getResources().getStringArray(R.array.tags);
		keywords = context.getResources().getStringArray(R.array.keywords);
		jqueryKeys = context.getResources().getStringArray(R.array.jquerykeys);
		jsKeys = context.getResources().getStringArray(R.array.jskeys);
		cssKeys = context.getResources().getStringArray(R.array.csskeys);
		phpKeys = context.getResources().getStringArray(R.array.phpkeys);
		htmlSnippets = context.getResources().getStringArray(R.array.htmlsnp);
		jsSnippets = context.getResources().getStringArray(R.array.jssnp);
		cssSnippets = context.getResources().getStringArray(R.array.csssnp);
		phpSnippets = context.getResources().getStringArray(R.array.phpsnp);
	}
	
	/**
	 * Type -1 removes every ForegroundColorSpan overlapping start..end. Types 1, 2 and 3 add a
	 * keyword, string or comment colour over [start, end). Ranges past the text are ignored; end
	 * may be one past lastIndex because it is exclusive.
	 */
	private void applySpan(int type, int start, int end) {
		if(-1 == type) {
			if(start <= lastIndex && end <= lastIndex) {
				Object todeletes[];
				todeletes = text.getSpans(start, end, ForegroundColorSpan.class);
				for(Object todelete : todeletes)
					text.removeSpan(todelete);
				new StringBuilder().append("UIRemoveSpans, works! 0=").append(start).append(", 1=").append(end).toString();
			}
		}
		else if(start <= lastIndex && end <= lastIndex + 1) {
			if(1 == type)
				activeSpan = keywordSpan;
			else if(2 == type)
				activeSpan = stringSpan;
			else if(3 == type)
				activeSpan = commentSpan;
			if(activeSpan != null) {
				// A new span copying the colour is made for each run, because setting the same
				// span object again would move it instead of adding a second one.
				text.setSpan(new ForegroundColorSpan(activeSpan.getForegroundColor()), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				new StringBuilder().append("UIColorizeRange, works! 0=").append(start).append(", 1=").append(end).append(", type=").append(type).toString();
			}			
		}
	}
	
	/**
	 * Paints one result of colorize. A count of -1 or a null range does nothing, and countL must
	 * not be null because it is unboxed. An empty range only releases finishedLatch.
	 */
	final void applyResult(HighlightRange color, Long countL)
	{
		long count = countL.longValue();
		if(-1L == count || color == null)
		{
			return;
		}
		else
		{
			if(color != null && markers != null)
			{
				if(color.start == color.end)
				{
					finishedLatch.countDown();
				}
				else
				{
					new StringBuilder().append("finishresult start:").append(color.start).append(", end:").append(color.end).append(", len:").append(color.length).toString();
					// A non-zero length clears spans from 0 to length instead of only start..end;
					// the scroll results of colorize set length to lastIndex.
					if(color.length != 0)
						applySpan(-1, 0, color.length);
					else
					if(-1 != color.start && -1 != color.end)
						applySpan(-1, color.start, color.end);
					// Colours each run of equal non-zero markers and closes a run where the marker
					// changes. Example: markers 1,1,1,0 at 5..8 with range 5..8 open a run at 5
					// and close it at 8, so applySpan(1, 5, 8) colours characters 5 to 7.
					int oldMarker = 0;
					int start = color.start;
					int end = color.end;
					// end is the inclusive last index, so a run still open there closes after it.
					for(int index = start; index <= end + 1; index++)
					{
						byte marker = index > end ? 0 : markerAt(index);
						if(oldMarker != marker)
						{
							if(oldMarker != 0)
								applySpan(oldMarker, start, Math.min(index, lastIndex + 1));
							start = index;
							oldMarker = marker;
						}
					}
	
				}
			}
			return;
		}
	}

	
	/**
	 * Returns an unset range (start and end -1) with length -1.
	 */
	static HighlightRange newResult()
	{
		HighlightRange color = new HighlightRange();
		color.length = -1;
		return color;
	}
		
	/**
	 * Replaces markers with length zeros and sets lastIndex to length - 1; a length of -1 keeps
	 * the current size, lastIndex + 1. Example: resetMarkers(0) leaves an empty list and lastIndex
	 * -1.
	 */
	final void resetMarkers(int length)
	{
		//reset the size of internal markers
		if(-1 == length)
			length = 1 + lastIndex;
		if(markers != null)
			markers = null;
		markers = new ArrayList<Byte>(length + 1000);
		for(int index = 0; index < length; index++)
			markers.add(index, (byte)0);
		lastIndex = length - 1;
	}
	
	
	/**
	 * Marks the requested range into markers and returns what applyResult should repaint. It
	 * returns null when there is nothing to paint or the text has fewer than two characters.
	 * Request type 3 only returns a repaint window near the scroll position, and an edit rescans
	 * around the edited span. Any other request marks start..end and returns a window only when
	 * scrollPos is not -1.
	 */
	final HighlightRange colorize(HighlightRequest request, boolean useDarkMode)
	{
		HighlightRange color = null;
		
		if(text == null)
			text = editText.getText();
		
		// Start 0, end -1 and no edit mean a full rescan, so the latest editor text is reloaded.
		if(request.start == 0 && -1 == request.end && false == request.isEdit)
		{
			//full rescan from editText
			text = editText.getText();
			fullRescan = true;
		}
		else
		{
			//parse from editor
			fullRescan = false;
		}
		
		lastIndex = text.length() - 1;
		
		// Clamps the request into the text. Example: with 10 characters (lastIndex 9), start 10
		// and end 12 become start 9 and end 9, and end -1 becomes 9. A negative start becomes 0,
		// and an end before start is raised to start.
		final int length = lastIndex;
		if(request.end > length)
		{
			request.end = length;
			request.start--;
		}
		else
		if(request.end < 0)
			request.end = length;
		if(request.start < 0)
			request.start = 0;
		if(request.end < request.start)
			request.end = request.start;
		final int type = request.mode;
		
		boolean themeChanged = useDarkMode != darkTheme;
		
		// rebuild the color spans on a full rescan or when the theme changed
        if(fullRescan || themeChanged)
        {
        	int keywordColor, stringColor, commentColor;
        	
        	// There are two fixed palettes; because the spans are static, switching themes changes
        	// the colours used by every instance.
        	if(useDarkMode) {
            	keywordColor = 0xFFAAAAFF;
            	stringColor = 0xFFFFAAAA;
            	commentColor = 0xFF556555;
        	}
        	else {
        		keywordColor = 0xFF0000AA;
        		stringColor = 0xFFAA0000;
        		commentColor = 0xFF709070;
        	}

        	keywordSpan = new ForegroundColorSpan(keywordColor);
        	stringSpan = new ForegroundColorSpan(stringColor);
        	commentSpan =  new ForegroundColorSpan(commentColor);
        	darkTheme = useDarkMode;
        }        
        
        // A text of one character or none is not scanned and gives a null result.
        if(lastIndex > 0)
        {
			// A size mismatch between text and markers is only logged, and scanning goes on.
			if(text != null && markers != null && text.length() != markers.size() )
			{
				Log.e("Syntaxer", "WrongSize, " + text.length() + "!=" + markers.size());
			}
	        // Type 3 changes no markers. It asks for a repaint of up to 3000 characters ending at
	        // scrollPos, with length set to lastIndex so that applyResult first clears from 0.
	        // This happens only after a theme switch or when lastIndex is at least 3000; otherwise
	        // start and end stay -1, which applyResult treats as empty. Example: scrollPos 5000
	        // with lastIndex 8000 gives 2000..5000.
	        if(3 == request.requestType)
	        {
	        	color = new HighlightRange();
	        	if(themeChanged || 3000 <= lastIndex)
	        	{
					color.start = request.scrollPos - 3000;
					color.length = lastIndex;
					if(color.start < 0)
						color.start = 0;
					color.end = request.scrollPos;
					if(color.end > lastIndex)
						color.end = lastIndex;
					new StringBuilder().append("resultToken, start=").append(color.start).append(", end=").append(color.end).append(", size=").append(color.length).toString();
	        	}
        	}
	        else
	        if(request.isEdit)
	        {
	        	// First checks whether the edit lies in a comment run, then in a string run. A run
	        	// that needs no rescan is returned as it is. Otherwise the span is widened to a
	        	// whole tag (HTML) or word, rescanned, and returned only if scanning changed
	        	// something or markers were cleared.
	        	editScan:
	        	{
		        	int markerOffset = 0;
		        	boolean keepResult = true;
	        		// sameStyle is true for every non-HTML mode and selects the delimiter searches
	        		// instead of the tag searches.
	        		boolean sameStyle = 0 != type;
	        		int start = request.start;
	        		int end = request.end;
	        		// One character before the edit is included so that a marker run ending just
	        		// before it is still found.
	        		int scanStart = start - 1;
	        		if(scanStart < 0)
	        			scanStart = 0;
		        	int scanEnd = end;
		        	if(scanEnd > lastIndex)
		        		scanEnd = lastIndex;	        	
		        	if(scanStart > lastIndex)
		        		scanStart = lastIndex;
		        	HighlightRange range = null;
		        	//first analyze if the edit touches a comment or a string marker
		        	byte marker = COMMENT_MARKER;
		        	range = findRange(marker, scanStart, scanEnd, type, false);
		        	if(range == null) {
		        	
			        	marker = STRING_MARKER;
			        	range = findRange(marker, scanStart, scanEnd, type, false);
		        	}
		        	if(range != null)
		        	{
		        		if(-1 != range.start)
		        			start = range.start;
		        		if(-1 != range.end)
		        			end = range.end;
		        		if(false == range.needsRescan)
		        		{
		        			color = range;
		        			break editScan;
		        		}
		        	}
					color = new HighlightRange(start, end);
					if(range == null || range.needsRescan == true)
					{
						if(range == null)
							range = new HighlightRange();
						// Widens the span to the enclosing tag in HTML, or to the surrounding
						// delimiters otherwise.
						if(!sameStyle)
							color.start = findTagStartBackward(start);
						else
							color.start = findDelimiterBackward(start, type);
						// If no start was found, the end is searched from start instead of from
						// end.
						if(-1 != color.start)
						{
							if(!sameStyle)
								color.end = findTagEndForward(end);
							else
								color.end = findDelimiterForward(end, type);
						}
						else
						{
							if(!sameStyle)
								color.end = findTagEndForward(start);
							else
								color.end = findDelimiterForward(start, type);
						}
		
						// The old markers of a run that needs a rescan are zeroed first.
						// markerOffset then keeps the result even when the new scan changes
						// nothing, so the cleared colours are still repainted.
						if(range.needsRescan == true && color.start != -1 && color.end != -1)
						{
							//clear multiline markers
							clearMarkers(color.start, color.end);
							markerOffset = 1;
						}
					}
					
					if(-1 != color.start)
					{
						boolean changed;
						if(!sameStyle)
							changed = markHtmlTagsAndComments(color, type);
						else
							changed = markCommentsAndQuotes(color, type);
						// With no marker change and no clearing there is nothing to repaint, so
						// the result becomes null.
						if(!changed && 0 == markerOffset)
							keepResult = false;
						range.start = color.start;
					}
					else
					{
						range.start = start;
					}
					range.end = color.end;
					if(range.end > lastIndex)
						range.end = lastIndex;
					
					color = keepResult ? range : null;
	        	}
	        }
	        else
	        {
	        	// Marks start..end with fullRescan set, so the scanners do not search beyond the
	        	// range for a comment's other end.
	        	fullRescan = true;
	        	color = new HighlightRange(request.start, request.end);
	        	if(0 != type)
	        		markCommentsAndQuotes(color, type);
	        	else
	        		markHtmlTagsAndComments(color, type);
	        	// With a scroll position, the repaint window covers at most 3000 characters ending
	        	// at scrollPos, clamped to the request and the text; without one, null is
	        	// returned. Example: start 0, end 9000, scrollPos 5000 and lastIndex 9000 give
	        	// 2000..5000.
	        	if(-1 != request.scrollPos)
	        	{
	        		color = new HighlightRange();
	        		color.end = request.end;
	        		if(color.end > request.scrollPos)
						color.end = Math.min(request.scrollPos, lastIndex);
					color.start = request.start;
					if(color.start < request.scrollPos - 3000)
						color.start = request.scrollPos - 3000;
					if(color.start < 0)
						color.start = 0;
					new StringBuilder().append("ColorizeWithScroll, start=").append(color.start).append(", end=").append(color.end).append(", size=").append(color.length).toString();
	        	}
	        	else
	        	{
		        	color = null;	        		
	        	}
	        }
        }
		
        return color;
	}

	/**
	 * Space, newline, '=' and tab split words in every mode. Non-zero modes add brackets and
	 * punctuation, plus '-' in every mode except 2, and mode 20 also adds ? > < / !. Example: '-'
	 * splits words in mode 1 but not in mode 2.
	 */
	static boolean isDelimiter(char ch, int type)
	{
		return ' ' == ch || '\n' == ch || '=' == ch || '\t' == ch
				|| type != 0 && ('.' == ch || '(' == ch || ')' == ch
				|| '{' == ch || '}' == ch || '[' == ch || ']' == ch
				|| '+' == ch || '\\' == ch || '$' == ch
				|| ':' == ch || ',' == ch || '*' == ch || ';' == ch
				|| type != 2 && '-' == ch )
				|| type == 20 && ('?' == ch || '>' == ch || '<' == ch || '/' == ch || '!' == ch);
	}
	private boolean isDelimiterAt(int position, int type)
	{
		return isDelimiter(charAtOrNul(position), type);
	}
	
	/**
	 * Returns the first delimiter at or after position, or lastIndex if there is none.
	 */
	private int findDelimiterForward(final int position, final int type)
	{
		for(int index = position; index <= lastIndex; index++)
		{
			if(false != isDelimiterAt(index, type))
				return index;
		}
		return lastIndex;
	}
	
	/**
	 * Scans back from position, stepping over a newline at position itself, and stops at the
	 * previous newline. It returns the first slash of a // when that pair is met, else the nearest
	 * delimiter, else the newline position, else 0. Example: in "a b//cd" from position 6, the
	 * slashes at 4 and 3 come before the space, so it returns 3. In mode 20 '/' is a delimiter, so
	 * the // case does not apply.
	 */
	private int findDelimiterBackward(int position, final int type)
	{
		int slashStart = -1, result = -1, temp = 0, index = position;
		if( '\n' == charAtOrNul(position) && position > 0 )	// initial character is the new line, decrease one char
			position--;
		for(index = position; index >= 0; index--)
		{
			final char ch = charAtOrNul(index);
			
			//break immediately if it hits a new line
			if('\n' == ch)
				break;
			if(false != isDelimiterAt(index, type))
			{
				if(temp == 0)
					temp = index;
			}
			else
			if('/' == ch)
			{
				//two successive slashes end the search
				if(-1 == slashStart)
					slashStart = index - 1;
				else
				if(slashStart == index)
				{
					result = index;
					index = -1;
					break;
				}
			}
		}
		if(result > index)
			temp = result;
		else
		if(temp <= index)
			temp = index;
		return temp;
	
	}

	/**
	 * Returns the nearest '<' at or before position unless a '>' comes first; otherwise returns
	 * position itself.
	 */
	private int findTagStartBackward(int position)
	{
		int index = position, result = position;
		for(index = position; index >= 0; index--)
		{
			final char ch = charAtOrNul(index);
			
			if('<' == ch)
			{
				result = index;
				break;
			}
			if('>' == ch)
				break;
		}
		return result;
	}

	/**
	 * Returns the first '>' at or after position, or the first '<' after it, whichever comes
	 * first; otherwise returns position itself.
	 */
	private int findTagEndForward(int position)
	{
		int result = position;
		for(int index = position; index <= lastIndex; index++)
		{
			final char ch = charAtOrNul(index);
			if( '>' == ch || (position!=index && '<' == ch))
			{
				result = index;
				break;
			}
		}
		return result;
	}

	
	/**
	 * Reads one character; a position outside the text reads as '\0' and is logged, so the
	 * scanners can look past either end.
	 */
	private char charAtOrNul(final int position)
	{
		char result = '\0';
		try
		{
			result = text.charAt(position);
		}
		catch(java.lang.IndexOutOfBoundsException e)
		{
			Log.e("CharGetterException", "Error in pos=" + position + ", size=" + text.length());
		}
		return result;
	}

	/**
	 * Reads one marker; a position outside the list reads as 0, meaning no marker, and is logged.
	 */
	private byte markerAt(final int position)
	{
		byte result = 0;
		try
		{
			result = markers.get(position);
		}
		catch(java.lang.IndexOutOfBoundsException e)
		{
			Log.e("MarkerGetterException", "Error in pos=" + position + ", size=" + markers.size());
		}
		return result;
	}
	/**
	 * Zeroes markers start..end inclusive, with end clamped to the last marker.
	 */
	private void clearMarkers(final int start, int end)
	{
		final int size = markers.size() - 1;
		if(end > size)
			end = size;
		for(int index = start; index <= end; index++)
			markers.set(index, (byte)0);
		new StringBuilder().append("RemoveInternalSpans, works! 0=").append(start).append(", 1=").append(end).toString();
	}

	
	/**
	 * Checks whether the marker at start or at end equals initial; if neither does, the result is
	 * null. With fill, both must match: the markers between are set to initial and start..end is
	 * returned, else null. Without fill, the result spans the marker runs through start and end.
	 * needsRescan is set when the edit sits near a run edge, or when the character after start
	 * could open or close a comment or string.
	 */
	final HighlightRange findRange(byte initial, final int start, final int end, final int type, final boolean fill)
	{
		HighlightRange result = null;
		//recheck start and end against multiline spans
		if(markers != null && markers.size() != 0)
		{
			final byte start2 = markerAt(start);
			final byte end2 = markerAt(end);
			boolean full = initial == start2 && initial == end2;
			if( initial == start2 || initial == end2 )
			{
				result = new HighlightRange();
				if(fill)
				{
					if(full)
					{
						for(int index = start + 1; index < end; index++)
							markers.set(index, initial);
						result.start = start;
						result.end = end;
					}
					else
						result = null;
				}
				else
				{
					// minIndent is the distance from a run edge that still counts as the edge: 3
					// for comments in HTML, 2 for other comments, and 1 for strings.
					boolean plain = 0 == type;
					int minIndent = 1;
					if(COMMENT_MARKER == initial)
						minIndent = plain?3:2;
					int index;
					boolean isEdge = false;
					if(initial == start2)
					{
						// Walks back to the first index of the run that contains start; reaching
						// index 0 counts as the start of the run.
						for(index = start; index >= 0; index--)
						{
							final byte marker = markerAt(index);
							if(initial != marker || index == 0)
							{
								if(index == 0)
									result.start = 0;
								else
								    result.start = index + 1;
								if(start - index < minIndent || index < start)
									isEdge = true;
								break;
							}
						}
					}
					if(initial == end2)
					{
						// Walks forward to the first index past the run, or to lastIndex.
						for(index = end; index <= lastIndex; index++)
						{
							final byte marker = markerAt(index);
							if(initial != marker || index == lastIndex)
							{
								result.end = index;
								if(index - end < minIndent || index > end)
									isEdge = true;
								break;
							}
						}
					}
					// A run found at only one end means the edit crosses that run's boundary.
					if( (-1 == result.start) ^ (-1 == result.end) )
						isEdge = true;
					// A character after start that could begin or end a comment or string in this
					// mode also forces a rescan.
					if(start + 1 <= lastIndex)
					{
						final char next = charAtOrNul(start + 1);
						if(plain)
						{
							if( COMMENT_MARKER == initial && ( '-' == next || '>' == next ) )
								isEdge = true;// full rescan
							else
							if( STRING_MARKER == initial && ( '"' == next || '\'' == next ) )
								isEdge = true;// full rescan
						}
						else
						{
							if( COMMENT_MARKER == initial && ( '*' == next || '/' == next ) )
							{
								isEdge = true;// full rescan
							}
							else
							if( STRING_MARKER == initial && '"' == next )
							{
								isEdge = true;// full rescan
							}
						}
					}
					if(isEdge)
						result.needsRescan = true;
				}
			}
		}
		return result;
	}
	

	/**
	 * Marks position..end inclusive as a keyword when the word matches the mode's list, and clears
	 * those markers otherwise. A leading '/' is skipped so that closing tags match their names,
	 * and HTML words are lowercased and also checked against keywords. Mode 1 uses jsKeys, mode 2
	 * cssKeys, and any other non-zero mode phpKeys.
	 */
	private void markWord(int position, int end, final int type)
	{
		if('/' == charAtOrNul(position))
			position++;
		CharSequence sub = text.subSequence(position, end + 1);
		String[] list;
		String word;
		if(type == 0)
		{
			list = tags;
			word = sub.toString().toLowerCase(Locale.ENGLISH);
		}
		else
		{
			if(1 == type)
			{
				list = jsKeys;
				word = sub.toString();
			}
			else
			if(2 == type)
			{
				list = cssKeys;
				word = sub.toString();
			}
			else
			{
				list = phpKeys;
				word = sub.toString();
			}
		}
		
		if(sub.length() > 0)
		{
			boolean mark = (type == 0 && Arrays.asList(keywords).contains(word)) || Arrays.asList(list).contains(word);
			// A word of two or more characters also matches either side of a dotted key: a key
			// such as obj.run marks both obj and run.
			if(!mark && word.length() >= 2)
			{
				for(String key : list)
				{
					final int dot = key.indexOf('.');
					//match first half or second half of a dot component
					if(-1 != dot && dot + 1 < key.length() && (key.substring(0, dot).equals(word) || key.substring(dot + 1).equals(word)))
					{
						mark = true;
						break;
					}
				}
			}
			if(mark)
			{
				setMarkers(position, end, KEYWORD_MARKER);
			}
			else
				clearMarkers(position, end);
		}
	}
	
	/**
	 * These marker values are stored in markers, and applySpan uses the same numbers as its colour
	 * types.
	 */
	private static byte KEYWORD_MARKER = 1;
	private static byte STRING_MARKER = 2;
	private static byte COMMENT_MARKER = 3;
	
	/**
	 * Sets markers start..end inclusive, with end clamped to lastIndex; a negative start marks
	 * nothing.
	 */
	private void setMarkers(final int start, int end, final byte value)
	{
		final int max = lastIndex;
    	if(end > max)
    		end = max;
    	for(int index = start; index >= 0 && index <= end; index++)
    	{
    		markers.set(index, value);
    	}
	}

	
	private boolean markCommentsAndQuotes(HighlightRange color, final int type)
	{
		boolean hasChanges = false;
		int singleStart = -1, doubleStart = -1, commentStart2 = -1, wordStart = color.start;
		// prevQuote is the index just after a backslash, so an escaped quote neither opens nor
		// closes a string.
		int prevQuote = -1;
		
        for(int position = color.start; position <= color.end; position++) {
        	
        	final char ch = charAtOrNul(position);
        	// commentStart2 holds a pending '/' and survives only across '*' or '/'.
        	if('*' != ch && '/' != ch)
        		commentStart2 = -1;
        	
			if('"' == ch && -1 == singleStart && prevQuote != position) {
            	if(-1 == doubleStart )
            		doubleStart = position;
            	else
            	if(position >= doubleStart )
				{
					hasChanges = true;
					setMarkers(doubleStart, position, STRING_MARKER);
					// A string that closes at the range end widens the range by one and ends the
					// scan.
					if(color.end < position + 1)
					{
						color.end = position + 1;
						return hasChanges;
					}
					wordStart = position + 1;
					doubleStart = -1;
				}
			}
			if('\'' == ch && -1 == doubleStart && prevQuote != position) {
            	if(-1 == singleStart )
            		singleStart = position;
            	else
            	if(position >= singleStart )
				{
					hasChanges = true;
					setMarkers(singleStart, position, STRING_MARKER);
					if(color.end < position + 1)
					{
						color.end = position + 1;
						return hasChanges;
					}
					wordStart = position + 1;
					singleStart = -1;
				}
			}
			else
			if('\\' == ch)
			{
				//the next character is escaped
				prevQuote = position + 1;
			}
			else
			if('/' == ch && -1 == singleStart && -1 == doubleStart) {
				//a slash after '*' may close a block comment opened before this position
				if(fullRescan == false && '*' == charAtOrNul(position == 0? 0 : position - 1))
				{
					int comment3 = -1;
					if(position - 1 != 0)
					{
						for(int x = position - 1; x > 0; x--)
						{
							final char second = text.charAt(x);	
							final char first = text.charAt(x - 1);
							if('/' == first && '*' == second)
							{
								comment3 = x - 1;
								break;
							}
							if('*' == first && '/' == second && x != position - 1 && x != position - 2)
								break;
						}
					}
					if(-1 != comment3)
					{
						setMarkers(comment3, position, COMMENT_MARKER);
						hasChanges = true;
						if(color.start > comment3)
							color.start = comment3;
					}
				}
                if(-1 == commentStart2)
                {
                    commentStart2 = position;
                    wordStart = position;
                }
                else
				if(position - 1 == commentStart2)
				{
					//line comment, marked up to the end of the line
					position++;
					// Runs to the next newline or past the text. The newline is marked too, and
					// position is stepped back so the loop revisits it.
					while(true)
					{
						if(position > lastIndex)
						{
							position = lastIndex + 1;
							break;
						}
						if('\n' == charAtOrNul(position))
							break;
						position++;
					}
					setMarkers(commentStart2, position, COMMENT_MARKER);
					if(color.end < position)
						color.end = position;
					hasChanges = true;
					wordStart = position;
					position--;
					commentStart2 = -1;
				}
			}
        	else
        	if('*' == ch && position - 1 == commentStart2)
        	{
        		//block comment, marked up to its closing or to the end of the text
        		int comment3 = -1;
        		if(position + 1 < lastIndex)
        		{
					for(int x = position + 1; x <= lastIndex; x++)
					{
    					final char first = charAtOrNul(x - 1);	
    					final char second = charAtOrNul(x);
    					final boolean opens = '/' == first && '*' == second;
    					final boolean opensOrCloses = opens || '*' == first && '/' == second;
    					if(opensOrCloses)
    					{
    						comment3 = x - (opens ? 2 : 0);
    						break;
    					}
					}
        		}
        		if(-1 == comment3)
        			comment3 = lastIndex;

				if(-1 != comment3)
				{
					setMarkers(commentStart2, comment3, COMMENT_MARKER);
					if(color.start > commentStart2)
						color.start = commentStart2;
					if(color.end < comment3)
						color.end = comment3;
					hasChanges = true;
					wordStart = comment3;
					// Scanning resumes after the end of the comment.
					position = comment3;
					commentStart2 = -1;
				}
            }
            else
            if(false != isDelimiterAt(position, type) && -1 == doubleStart && -1 == singleStart && -1 != wordStart)
            {
            	markWord(wordStart, position - 1, type);
            	hasChanges = true;
            	wordStart = position + 1;
            }
        }
        return hasChanges;
    }

	
    /**
     * Scans color.start..color.end in HTML mode: words inside tags go to markWord, double-quoted
     * values inside tags become strings, and <!- ... -> spans become comments. Outside a full
     * rescan it also searches beyond the range for a comment's other end and widens color to reach
     * it. Returns whether any marker was written.
     */
    private boolean markHtmlTagsAndComments(HighlightRange color, final int type)
    {

    	boolean hasChanges = false;
    	
    	int tagStart = -1, doubleStart = -1, quoteStart = -1, commentStart = -1, singleStart = -1;
    	int square = -1;

    	boolean empty = true;//false while an html comment is open
        for(int position = color.start; position <= color.end; position++) {
        	final char ch = charAtOrNul(position);
            // tagStart and square both point just past '<'; square is the position where '!' must
            // appear for a comment opener.
            if('<' == ch && -1 == commentStart )
            {
            	tagStart = position + 1;
            	square = position + 1;
            }
            else
            if(square == position && '!' == ch )
                singleStart = position + 1;
            else
            if('-' == ch )
            {
                // A '-' right after "<!" opens a comment that starts at the '<'. Any other '-'
                // makes the next position a possible '>' of a closing "->".
                if(singleStart == position )
                {
                	//"<!-" opens a comment
					commentStart = tagStart - 1;
					empty = false;
                    tagStart = -1;
                    square = -1;
                    singleStart = -1;
                }
                else
                {
                    doubleStart = position + 1;
                    if(-1 != commentStart )
                    {
                    	// Inside an open comment during a partial rescan, the scan jumps forward
                    	// to the next "-->", or to the end of the text, and marks the comment.
                    	// Meeting a new "<!-" first leaves the end at its starting value. Starting
                    	// at position + 2 when position is below 2 keeps x - 2 from going below
                    	// zero.
                    	if(fullRescan == false)
                    	{
	                    	//search forward for the end of the open comment
	                    	int comment3 = position - 2 < 0?position+2:position;
	                        for(int x = comment3; ; x++) {
	                        	if(x > lastIndex)
	                        	{
	                        		comment3 = lastIndex;
	                        		break;
	                        	}
		                    	final char third = charAtOrNul(x);
		                    	final char second = charAtOrNul(x - 1);
		                    	final char first = charAtOrNul(x - 2);
		                    	if('-' == third && '!' == second && '<' == first)
		                    		break;
		                    	if('>' == third && '-' == second && '-' == first)
		                    	{
		                    		comment3 = x;
		                    		break;
		                    	}
		                    }
                    		
	                        if(-1 != comment3)
	                        {
	                    		hasChanges = true;
	                            setMarkers(commentStart, comment3, COMMENT_MARKER);
	                            if(color.start > commentStart)
	                            	color.start = commentStart;
	                            if(color.end < comment3 + 1)
	                            	color.end = comment3 + 1;
	                            position = comment3;
	                        }
	                        commentStart = -1;
	                        doubleStart = -1;
	                        tagStart = -1;
	                        continue;
                    	}
                    	tagStart = -1;
                    }
                }
            }
            else
            if('>' == ch )
            {
                // A '>' at doubleStart completes "->". In a partial rescan with no known opener,
                // the scan looks back for "<!-", stopping at an earlier "-->" other than this one.
                if(position == doubleStart)
                {
                	//"->" closes a comment, look back for its opening if it was not scanned
                	if(fullRescan == false && -1 == commentStart)
                	{
                		if(position + 2 <= lastIndex)
                		{
	                		for(int x = position; x >= 0; x--) {					
	                	    	final char first = charAtOrNul(x);
	                	    	final char second = charAtOrNul(x + 1);
	                	    	final char third = charAtOrNul(x + 2);
	                	    	if('<' == first && '!' == second && '-' == third)
	                	    	{
	                	    		commentStart = x;
	                	    		break;
	                	    	}
		                    	if('-' == first && '-' == second && '>' == third && x != position - 2)
		                    		break;
	                		}
                		}
					}
                	if(-1 != commentStart)
                	{
                		hasChanges = true;
                		setMarkers(commentStart, position, COMMENT_MARKER);
                		if(color.start > commentStart)
                			color.start = commentStart;
                		// When the comment end widens the range, scanning stops there.
                		if(color.end < position + 1)
                		{
                			color.end = position + 1;
                			break;
                		}
                	}
                	empty = true;
                	doubleStart = -1;
                	commentStart = -1;
                }
                else
                if(-1 != tagStart && position >= tagStart)
                {
                	// A '>' that ends a tag marks the word just before it.
                	markWord(tagStart, position - 1, type);
                    hasChanges = true;
                    tagStart = -1;
                }
            }
            else
            if(-1 != tagStart && position >= tagStart && -1 == commentStart)
            {
            	// A closed double-quoted value is marked as a string, and the next word starts
            	// after its closing quote.
            	if('"' == ch )
                {
                	if(-1 == quoteStart )
                		quoteStart = position;
                    else
                    if(position > quoteStart )
                    {
                        hasChanges = true;
                    	setMarkers(quoteStart, position, STRING_MARKER);
                        tagStart = position + 1;
                        quoteStart = -1;
                    }
                }
            	else
                if(-1 == quoteStart && -1 != tagStart && isDelimiterAt(position, type))
                {
                    markWord(tagStart, position - 1, type);
                    hasChanges = true;
                    tagStart = position + 1;
                }
            }
            else
            if(fullRescan == false) commentStart = -1;
        }

        //a comment left open runs to the end of the scanned range
        if(-1 != commentStart && !empty)
        {
            // empty is false only while an opener awaits its close, so a comment already closed by
            // "->" is not extended here.
            setMarkers(commentStart, color.end, COMMENT_MARKER);
            hasChanges = true;
        }
        
        return hasChanges;
    }
}
