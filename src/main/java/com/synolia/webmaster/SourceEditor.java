/*
 * Extends EditText into a code editor with a line-number gutter, auto-indent, keyword completion,
 * Ctrl and function-key shortcuts, and debounced syntax recoloring. Typed text goes through
 * handleTextChange, which either repeats indentation or calls updateCompletions to fill parallel
 * label, value and type lists; the host shows these and passes the chosen index to
 * applyCompletion. Recoloring flows through RxJava: text changes subscribed in scheduleRecolor,
 * and requests pushed by requestRecolor and requestRecolorAt, all end in highlighter.colorize and
 * applyResult, with recolorState marking the request in flight. onMeasure feeds a debounced signal
 * to LineCountUpdater, and onDraw paints paragraph numbers from the lines list. setContext and
 * setEditorListener must be called before editing, since most paths use the history, highlighter
 * and listener without null checks.
 */
package com.synolia.webmaster;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Editable;
import android.text.Layout;
import android.text.Selection;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.Toast;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class SourceEditor extends EditText {
	/**
	 * Callbacks to the host screen. editorListener must be set before typing, completion or Ctrl
	 * shortcuts are used, since those paths call it without a null check; only the Enter and Menu
	 * path checks it.
	 */
	public interface OnChangeTextEditorListener
	{
		void onTextChanged();

		boolean onEnterPressed();

		void setCompletionVisible(boolean bVisible, boolean bHighlight);

		void onPositionChanged(int position);

		void onCompletionApplied();

		void onFind();

		void onReplace();

		void onSave();
	}

	/**
	 * Set by key code 25 or 24 in onKeyPreIme while functionKeysActive is on; the next key-down is
	 * then read as a function combination and both flags are cleared, so at most one is true at a
	 * time.
	 */
	private boolean fn1Armed = false;
	private boolean fn2Armed = false;

	/**
	 * One entry per layout line, indexed by layout line number; onDraw reads each entry's
	 * paragraph number and getLineOffsetAt reads its text offset.
	 */
	final ArrayList<LineInfo> lines = new ArrayList<LineInfo>(2000);

	int lineHeight = 20;
	float digitWidth = 10.0f;
	
	int lineCount=0;
	/**
	 * -1 until a line count is known; onDraw stops numbering at this value, so -1 draws no
	 * numbers, and onMeasure keeps signalling for a recount while it is -1.
	 */
	int lineLimit=-1;
	
	float scale=1.0f;
	
	UndoHistory history=null;
	private Context context = null;

	int editorPos = 0;
	/**
	 * Selects the completion lists and template: 0, 1, 2 and 3 pick the highlighter's html, js,
	 * css and php lists, while 4 disables completion in handleTextChange and makes requestRecolor
	 * return at once.
	 */
	int editMode = 0;
	boolean functionKeysActive=false;
	boolean showLineNumbers = true;
	boolean highlight = false;
	boolean autoIndent = true;
	boolean autoComplete = true;
	boolean includeSystem = false;
	boolean showingDefaults = false;

	/**
	 * Caret start and the passed end offset recorded when completions were found; applyCompletion
	 * moves the caret back to completionStart and checks the character at completionEnd for a
	 * closing '>'.
	 */
	private int completionStart = -1;
	private int completionEnd = -1;
	
	/**
	 * Debounced text-change requests; nothing runs until scheduleRecolor(true) subscribes to them.
	 */
	private Observable<HighlightRequest> textChanges = null;
	private Disposable recolorTask = null;
	private a.a.i.PublishSubject<Boolean> measureSignal = null;
	private a.a.i.PublishSubject<HighlightRequest> colorRequests = null;
	CompositeDisposable subscriptions = new CompositeDisposable();
	private int gutterWidth = 10;
	private Rect visibleRect = new Rect();

    /**
     * Parallel lists, where index i in labels, values and types describes the same suggestion.
     * Labels are what the host shows, values are the text still to insert, and types 0 to 3 decide
     * what applyCompletion appends.
     */
    final ArrayList<String> completionLabels = new ArrayList<String>();
	private final ArrayList<String> completionValues = new ArrayList<String>();
    private final ArrayList<Integer> completionTypes = new ArrayList<Integer>();

	/**
	 * -1 when no recolor is pending; otherwise the requestType of the request being processed,
	 * which is 0 from requestRecolor, 3 from requestRecolorAt, or the type carried by a
	 * text-change request.
	 */
	int recolorState = -1;

    protected SyntaxHighlighter highlighter=null;
    Paint lineNumberPaint;
    Paint gutterPaint;
	
	/**
	 * Text offset up to which highlighting is wanted; 0 lets requestRecolor fall back to the text
	 * length capped at 2250.
	 */
	int highlightLimit = 0;

	OnChangeTextEditorListener editorListener = null;

	/**
	 * Reacts to freshly typed text: after a newline the indentation of the previous
	 * line is repeated, otherwise completions for the current token are offered.
	 */
	static boolean handleTextChange(SourceEditor editor, Editable editable, int start, int end)
	{
		boolean handled = true;
		editor.editorListener.onTextChanged();
		// With no text, or with recolorState at -1, nothing is done and false is returned. When
		// recolorState is 1 or the text has fewer than two characters, true is returned without
		// action.
		if( editable!=null && -1!=editor.recolorState )
		{
			int length = editable.length();
			if( 2<=length && end<=length && 1!=editor.recolorState )
			{
				// For a single typed character, a newline triggers auto-indent, and a space or tab
				// ends handling; neither opens completions.
				if( end-start==1 )
				{
					char typed = editable.charAt(end-1);
					if( '\n'==typed )
					{
						if( editor.autoIndent && start>2 )
						{
							// Scans back from the character before the new newline to the previous
							// newline. indentEnd ends as the last index of that line's leading
							// whitespace, or -1 when the line starts with anything else. Example:
							// a line "  foo" at offsets 10 to 14 leaves indentEnd 11 and pos 9, so
							// subSequence(10, 12), the two spaces, is inserted after the newline.
							int pos = start-1;
							int indentEnd = -1;
							for( ; pos>=0; pos-- )
							{
								char c = editor.getText().charAt(pos);
								if( '\n'==c )
								{
									break;
								}
								if( ' '!=c && '\t'!=c )
								{
									indentEnd = -1;
								}
								else if( -1==indentEnd )
								{
									indentEnd = pos;
								}
							}
							if( -1!=indentEnd && pos+1<=indentEnd+1 && indentEnd<editor.getText().length() )
							{
								Editable text = editor.getText();
								pos++;
								indentEnd++;
								CharSequence indent = text.subSequence(pos,indentEnd);
								editor.insertText(indent,indent.length());
							}
							return handled;
						}
						return handled;
					}
					if( ' '==typed || '\t'==typed )
					{
						return handled;
					}
				}
				// Mode 4 returns false and offers no completion.
				if( 4==editor.editMode )
				{
					handled = false;
				}
				else
				{
					int last;
					if( end<length-1 )
					{
						last = end;
					}
					else
					{
						last = length-1;
					}
					// Completion runs only when findRange finds no range of kind 3 or 2 around the
					// change and autoComplete is on. applyCompletion turns autoComplete off, so
					// its own insertions never reopen the list.
					if( editor.highlighter.findRange((byte)3,start,last,editor.editMode,true)==null
							&& editor.highlighter.findRange((byte)2,start,last,editor.editMode,true)==null && editor.autoComplete )
					{
						if( editor.editMode==0 )
						{
							// HTML mode walks back over the current word. A '<' or '/' before the
							// last typed character starts a tag token, with inTag 1 for '<' and 2
							// for '/'. A '>' met first returns with nothing offered, and any other
							// delimiter falls through to the plain-word scan. Example: "<di" with
							// end 3 finds '<' at 0 and asks for completions of "di" with inTag 1;
							// if none match, the plain scan runs.
							int pos = end-1;
							while( pos>=0 )
							{
								char c = editable.charAt(pos);
								if( c!='<' && c!='/' || pos>=end-1 )
								{
									if( pos!=end-1 && c=='>' )
									{
										return handled;
									}
									if( !SyntaxHighlighter.isDelimiter(c,editor.editMode) )
									{
										pos--;
										continue;
									}
									break;
								}
								pos++;
								if( !editor.updateCompletions(editable.subSequence(pos,end),c=='<' ? 1 : 2,end) )
								{
									break;
								}
								return handled;
							}
						}
						// Plain-word scan: the token runs from just after the nearest delimiter
						// before the last typed character (as judged for mode 20) up to end, or
						// from offset 0 when the scan reaches the start.
						for( int pos = end-1; pos>=0; pos-- )
						{
							char c = editable.charAt(pos);
							if( pos<end-1 && (pos==0 || SyntaxHighlighter.isDelimiter(c,20)) )
							{
								CharSequence token;
								if( pos==0 )
								{
									token = editable.subSequence(0,end);
								}
								else
								{
									pos++;
									token = editable.subSequence(pos,end);
								}
								if( editor.updateCompletions(token,0,end) )
								{
									return handled;
								}
								return handled;
							}
						}
						return handled;
					}
				}
			}
		}
		else
		{
			handled = false;
		}
		return handled;
	}

	/**
	 * Creates only the paints; the touch listener and the recolor and measure streams are wired up
	 * by the two-argument constructor alone.
	 */
	public SourceEditor(Context context) {
		super(context);
		this.context = context;

        lineNumberPaint = new Paint(getPaint());
        gutterPaint = new Paint(getPaint());
	}
	
	public SourceEditor(Context context, AttributeSet attributeSet)
    {
        super(context, attributeSet);
        this.context = context;

        lineNumberPaint = new Paint(getPaint());
        gutterPaint = new Paint(getPaint());

        setOnTouchListener(new EditorTouchListener(this));

		WatcherRegistrar registrar = new WatcherRegistrar(this);
		Observable<HighlightRequest> source = Observable.create(registrar);
		// Text changes reach the highlighter only after 200 ms without further edits.
		textChanges = source.debounce(200L, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());

		// Explicit requests pass ChangePendingPredicate and a 160 ms debounce, so colorize runs on
		// the debounce's background thread and the result is applied on the main thread, after
		// which recolorState returns to -1. A null result is replaced by newResult() because
		// RxJava does not allow null values from map.
		colorRequests = a.a.i.PublishSubject.create();
		ChangePendingPredicate pendingFilter = new ChangePendingPredicate(this);
		Observable<HighlightRequest> pendingRequests = colorRequests.filter(pendingFilter);
		subscriptions.add(pendingRequests
				.debounce(160L, TimeUnit.MILLISECONDS)
				.map(request -> {
					HighlightRange result = highlighter.colorize(request, highlight);
					return result == null ? SyntaxHighlighter.newResult() : result;
				})
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(result -> {
					if (result.start >= 0) {
						highlighter.applyResult(result, 0L);
					}
					recolorState = -1;
				},
						error -> Log.e("recolor", "processStateErr:" + error.getLocalizedMessage()),
						new ResetCursorAction(this))
		);

		// Measure signals from onMeasure and from text recoloring are merged into one
		// LineCountUpdater call per 200 ms of quiet.
		measureSignal = a.a.i.PublishSubject.create();
		subscriptions.add(measureSignal
				.debounce(200L, TimeUnit.MILLISECONDS)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new LineCountUpdater(this))
		);
    }

	/**
	 * When enabled, subscribes to textChanges, first disposing any earlier subscription so only
	 * one is active; false only disposes. textChanges is already moved to the main thread by
	 * observeOn, so colorize in this map runs on the main thread. recolorState holds the request's
	 * type until the result is applied and onCompletionApplied is called.
	 */
	final void scheduleRecolor(boolean enable)
	{
		if( enable )
		{
			if( recolorTask!=null && !recolorTask.isDisposed() )
			{
				recolorTask.dispose();
				recolorTask = null;
			}
			recolorTask = textChanges.map(request -> {
				HighlightRange result = highlighter.colorize(request, highlight);
				if (measureSignal != null) {
					measureSignal.onNext(true);
				}
				recolorState = request.requestType;
				return result == null ? SyntaxHighlighter.newResult() : result;
			}).subscribe(result -> {
				if (result.start >= 0) {
					highlighter.applyResult(result, 0L);
				}
				editorListener.onCompletionApplied();
				recolorState = -1;
			}, new ChangeErrorConsumer(this), new ResetChangeAction(this));
		}
		else if( recolorTask!=null && !recolorTask.isDisposed() )
		{
			recolorTask.dispose();
			recolorTask = null;
		}
	}

	/**
	 * Needs history, so setContext must have run first. Clears undo history, spans and text,
	 * forgets the line count and highlight limit, and resets padding; with scale 1.5 the inset is
	 * (int)(12 + 0.5) = 12 pixels, plus gutterWidth on the left.
	 */
	final void resetEditor()
	{
		history.index = -1;
		history.clear();
		history.applying = false;
		getText().clearSpans();
		getText().clear();
		lineLimit = -1;
		highlightLimit = 0;
		lineCount = 0;
		
		int p = (int)(scale * 8+0.5);
		setPadding(gutterWidth+p,p,p,p);
	}

	/**
	 * Fills the three parallel lists and returns true when at least one entry was found. A null
	 * token lists the mode's snippets, with labels cut to 20 characters plus "...". Otherwise a
	 * key must start with the token and be longer than it, the value is the rest of the key, and a
	 * trailing '-' is dropped and marks type 2. Example: token "backg" with key "background-"
	 * gives label "background", value "round", type 2. subTag is stored as completionEnd.
	 */
	final boolean updateCompletions(CharSequence token, int inTag, int subTag)
	{
		boolean noResult = false;
        completionLabels.clear();
		// The list is shown unhighlighted while it is rebuilt; the final call below either shows
		// it highlighted or hides it.
		editorListener.setCompletionVisible(true,false);
		completionValues.clear();
		completionTypes.clear();

		String[] keys;
		if( null==token )
		{
			showingDefaults = true;
			if( 4==editMode )
			{
				editorListener.setCompletionVisible(false,false);
				return noResult;
			}
			switch( editMode )
			{
				case 1:
					keys = highlighter.jsSnippets;
					break;
				case 2:
					keys = highlighter.cssSnippets;
					break;
				case 3:
					keys = highlighter.phpSnippets;
					break;
				case 0:
				default:
					keys = highlighter.htmlSnippets;
					break;
			}
			int n = keys.length;
			for( int i = 0; i<n;i++ )
			{
				String s = keys[i];
				String label = s;
				if( label.length()>20 )
				{
					label = label.substring(0,20)+"...";
				}
				completionLabels.add(label);
				completionValues.add(s);
				if( 2==editMode )
                {
                    completionTypes.add(3);
                }
                else
                {
                    completionTypes.add(2);
                }
				// In mode 1 without includeSystem, only the first six snippets are offered.
				if( 1==editMode && !includeSystem && completionLabels.size()>=6 )
				{
					break;
				}
			}
		}
		else
		{
			showingDefaults = false;
			int tokenLen = token.length();
			if( 0!=inTag )
			{
				keys = highlighter.tags;
			}
			else if( 0==editMode )
			{
				keys = highlighter.keywords;
			}
			else if( 1==editMode )
			{
				// With includeSystem set, keys starting with "sys." are left out and
				// highlighter.jqueryKeys is appended.
				if( !includeSystem )
				{
					keys = highlighter.jsKeys;
				}
				else
				{
					List<String> list = new ArrayList<String>();
					String[] jsKeys = highlighter.jsKeys;
					int jsCount = jsKeys.length;

					for( int k = 0; k<jsCount;k++ )
					{
						String key = jsKeys[k];
						if( !key.startsWith("sys.") )
						{
							list.add(key);
						}
					}

					String[] jqueryKeys = highlighter.jqueryKeys;
					Collections.addAll(list,jqueryKeys);
					keys = list.toArray(new String[list.size()]);
				}
			}
			else if( 2==editMode )
			{
				keys = highlighter.cssKeys;
			}
			else
			{
				keys = highlighter.phpKeys;
			}

			int keyCount = keys.length;
			for( int k = 0;k<keyCount;k++ )
			{
				String s = keys[k];
				if( !s.startsWith(token.toString()) || tokenLen>=s.length() )
				{
                    continue;
                }
				boolean isProperty = false;
				if( s.endsWith("-") )
				{
					isProperty = true;
					s = s.substring(0,s.length()-1);
				}
				completionLabels.add(s);
				String t = s.substring(tokenLen,s.length());
				completionValues.add(t);
				if( isProperty )
				{
                    completionTypes.add(2);
                }
				else if( 1==inTag )
				{
                    completionTypes.add(1);
                }
				else if( 2==inTag )
				{
                    completionTypes.add(2);
                }
				else
				{
					completionTypes.add(0);
				}
			}
		}


		if( completionLabels.size()!=0 )
		{
			editorListener.setCompletionVisible(true,true);
			completionStart = getSelectionStart();
			completionEnd = subTag;
			noResult = true;
		}
		else
		{
			editorListener.setCompletionVisible(false,false);
		}
		
		return noResult;
	}
	
	/**
	 * Inserts suggestion itemIndex at completionStart. autoComplete is switched off during the
	 * insertion so handleTextChange does not reopen the list, then restored. An index at or past
	 * the list size does nothing.
	 */
	final void applyCompletion(int itemIndex)
	{
		if( completionValues.size()>itemIndex )
		{
			boolean prevAuto = autoComplete;
			autoComplete = false;
			int prevStart = completionStart;

			String out = completionValues.get(itemIndex);

			// In CSS mode, type 2 gets ";", type 3 gets nothing, and other types get ": "; other
			// non-HTML modes get a trailing space.
			if( 2==editMode )
			{
				if( 2==(completionTypes.get(itemIndex)) )
				{
					out += ";";
				}
				else if( 3!=(completionTypes.get(itemIndex)) )
				{
					out += ": ";
				}
			}
			else if( 0!=editMode )
			{
				out += " ";
			}

			int selectOffset = out.length();
			String appendix = null;
			// Type 1, a tag opened with '<', is also closed: the closing name is the label up to
			// its first space, and an existing '>' at completionEnd is reused. Example: value "v"
			// for label "div" with no '>' after it gives "v></div>", and the caret lands 2
			// characters in, between "<div>" and "</div>".
			if( 1==(completionTypes.get(itemIndex)) )
			{
				String closeTag = completionLabels.get(itemIndex);
				int end = closeTag.indexOf(' ');
				
				if( end==-1 )
				{
					closeTag = "</"+closeTag;
				}
				else
				{
					closeTag = "</"+closeTag.substring(0,end);
				}
				
				if( completionEnd<getText().length() && '>'==getText().charAt(completionEnd) )
				{
					appendix = closeTag;
					selectOffset = out.length();
				}
				else
				{
					appendix = closeTag+">";
					selectOffset = out.length();
				}
			}
			else if( 0==editMode && 0==(completionTypes.get(itemIndex)) )
			{
				out = out+"=\"\"";
				selectOffset = out.length()-1;
			}

			// Insertion starts at completionStart rather than the current caret; -1 means no start
			// was recorded.
			if( -1!=prevStart )
			{
				setSelection(prevStart);
			}

			if( null!=appendix )
			{
				out += ">" +appendix;
				insertText(out,selectOffset+1);
			}
			else
			{
				insertText(out,selectOffset);
			}
			autoComplete = prevAuto;
		}
	}
	
	/**
	 * Must be called before editing: it creates the undo history and the highlighter that
	 * resetEditor, setEditMode, completion and the recolor streams use.
	 */
	void setContext(Context context)
	{
		this.context = context;
		history = new UndoHistory(this);
        highlighter = new SyntaxHighlighter(context, this);
	}
	
	final void updateLineHeight()
	{
		lineHeight = getLineHeight();
	}

	final boolean handleGutterTouch(MotionEvent motionEvent) {
		boolean handled = true;
		int action = motionEvent.getAction();
		Layout layout = getLayout();
		if (showLineNumbers && layout != null && motionEvent.getX() < gutterWidth + 10) {
			// Converts the touch to a content y by removing the top padding and adding the
			// vertical scroll.
			int toch_y = (int) motionEvent.getY() - getTotalPaddingTop() + getScrollY();
			if (action == 0 || action == 1) {
				int line = layout.getLineForVertical(toch_y);
				int lineStart = layout.getLineStart(line);
				int lineEnd = layout.getLineEnd(line);
				int selStart = getSelectionStart();
				int selEnd = getSelectionEnd();
				Editable text = getText();
				if (selStart < selEnd) {
					if (selStart <= lineStart) {
						Selection.setSelection(text, selStart, lineEnd);
						return handled;
					}

					Selection.setSelection(text, lineStart, selEnd);
					return handled;
				}

				Selection.setSelection(text, lineStart, lineEnd);
				return handled;
			}
		}
		super.performClick();
		return false;
	}

	/**
	 * Returns the text offset stored for the layout line at content y, or -1 when lineHeight is 0,
	 * there is no layout, or lines has no entry for that line.
	 */
	final int getLineOffsetAt(int toch_y) {
		int textOffset = -1;
		int lineIndex;
		if (lineHeight == 0) {
			return textOffset;
		}

		Layout layout = getLayout();
		if (layout != null && (lineIndex = layout.getLineForVertical(toch_y)) < lines.size()) {
			textOffset = lines.get(lineIndex).offset;
		}
		return textOffset;
	}

	/**
	 * Only key-down events act. Tab (61) replaces the selection with a tab; Enter (66), and Menu
	 * (82) unless a function key is armed, go to the listener when one is set.
	 */
	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent keyEvent) {
		if (keyEvent.getAction() == 0) {
			if (61 == keyCode) {
				getText().replace(getSelectionStart(), getSelectionEnd(), "\t");
				return true;
			}

			// Menu goes to the listener only when no function key is armed, so an armed Menu press
			// reaches the combinations below.
			if ((KeyEvent.KEYCODE_ENTER == keyCode || KeyEvent.KEYCODE_MENU == keyCode && !fn1Armed && !fn2Armed) && editorListener != null) {
				return this.editorListener.onEnterPressed();
			}
		}
		// Ctrl shortcuts: code 1 marks a mapped key, consumed after running find (34 to 36), save
		// (44), replace (46), redo (53) or undo (54). Code 2 marks Ctrl with any other key and
		// returns false. Tab and Enter are handled above even when Ctrl is held.
		if (keyEvent.getAction() == 0) {
			int code = 0;
			if (keyEvent.isCtrlPressed()) {
				code = 2;
				switch (keyCode) {
					case 34:
					case 35:
					case 36:
						code = 1;
						editorListener.onFind();
						break;
					case 44:
						code = 1;
						editorListener.onSave();
						break;
					case 46:
						code = 1;
						editorListener.onReplace();
						break;
					case 53:
						code = 1;
						history.redo();
						break;
					case 54:
						code = 1;
						history.undo();
						break;
					default:
						break;
				}
			}
			if (code != 0) {
				return 1 == code;
			}
		}
		// Function-key combinations apply only when functionKeysActive is on, and only on
		// key-down.
		if (!functionKeysActive) {
			return false;
		}
		if (keyEvent.getAction() != 0) {
			return false;
		}
		// An armed flag lasts for one key, since it is cleared before the key is read. fn1 copies
		// on 4 and pastes on 82; fn2 redoes on 4 and undoes on 82. Pressing the arming key again
		// returns false.
		if (fn1Armed) {
			fn1Armed = false;
			switch (keyCode) {
				case 4:
					clipboardAction(0);
					return true;
				case 25:
					return false;
				case 82:
					clipboardAction(1);
					return true;
				default:
					break;
			}
		} else if (fn2Armed) {
			fn2Armed = false;
			switch (keyCode) {
				case 4:
					history.redo();
					return true;
				case 24:
					return false;
				case 82:
					history.undo();
					return true;
				default:
					break;
			}
		} else {
			// Unarmed, 25 arms fn1 and 24 arms fn2, each clearing the other and showing a toast;
			// any other key clears both.
			if (keyCode == 25) {
				fn1Armed = true;
				fn2Armed = false;
				showToast(R.string.fn1);
				return true;
			}
			if (keyCode == 24) {
				fn2Armed = true;
				fn1Armed = false;
				showToast(R.string.fn2);
				return true;
			}
			fn1Armed = false;
			fn2Armed = false;
		}
		return false;
	}
	
	void setEditorListener(OnChangeTextEditorListener editorListener)
	{
		this.editorListener = editorListener;
	}
	
	/**
	 * Starts at 1 and counts each '\n' and each '\r' as a break, so "" gives 1 and "a\nb" gives 2.
	 */
	static int countLines(String text)
	{
		int n = 1;
		int len = text.length();
		for( int i = 0; i<len; i++ )
		{
			char c = text.charAt(i);
			if( '\n'==c || '\r'==c )
			{
				n++;
			}
		}
		return n;
	}
	
	/**
	 * Sizes the gutter as the digit count of lines times digitWidth, plus a scale*7 pixel margin,
	 * and resets padding only when the width changes. Example: scale 1, digitWidth 10 and 150
	 * lines give 3 digits, gutterWidth 37 and left padding 44, with 8 on the other sides. Hiding
	 * line numbers sets the gutter to 0 with even padding.
	 */
	final void updateGutterWidth(int lines)
	{
		int padding = (int)(this.scale * 7.0f);
		int p2 = (int)(scale * 8.0f+0.5);
		if( showLineNumbers )
		{
			int oldGutterWidth = gutterWidth;
			int nLineLen;
			if( lines>99999 ) nLineLen = 6;
			else if( lines>9999 ) nLineLen = 5;
			else if( lines>999 ) nLineLen = 4;
			else if( lines>99 ) nLineLen = 3;
			else if( lines>9 ) nLineLen = 2;
			else nLineLen = 1;
			gutterWidth = (int)(padding + digitWidth * nLineLen);
			if( oldGutterWidth != gutterWidth )
			{
				setPadding(gutterWidth+padding, p2,p2,p2);
				updateLineHeight();
			}
		}
		else if( gutterWidth!=0 )
		{
			gutterWidth = 0;
			setPadding(p2,p2,p2,p2);
		}
	}
	
	/**
	 * Replaces the selection, or inserts at the caret when the selection is empty, then puts the
	 * caret offset characters after the old selection start.
	 */
	final void insertText(CharSequence text, int offset)
	{
		int end = getSelectionEnd();
		int start = getSelectionStart();

		if (end == start) {
			getText().insert(start, text);
		} else {
			getText().replace(start, end, text);
		}

		setSelection(start + offset);
	}

	/**
	 * Queues a recolor up to highlightLimit when it is set, otherwise up to the text length capped
	 * at 2250, so 5000 characters give 2250. recolorState is set before the request is emitted, so
	 * handleTextChange sees it as pending.
	 */
	final void requestRecolor() {
		int newLength = this.getText().length();
		if (4 == this.editMode || newLength < 0) {
			return;
		}

		HighlightRequest hlRequest = new HighlightRequest(editMode);
		if (this.highlightLimit > 0) {
			hlRequest.scrollPos = this.highlightLimit;
		} else if (newLength >= 2250) {
			hlRequest.scrollPos = 2250;
		} else {
			hlRequest.scrollPos = newLength;
		}

		hlRequest.requestType = 0;
		this.recolorState = hlRequest.requestType;
		if (colorRequests != null) {
			colorRequests.onNext(hlRequest);
		}
	}

	/**
	 * Stores the limit even when it is -1, which only cancels the request. Otherwise, unless
	 * another recolor is pending, asks for highlighting 1500 characters past the limit (800 gives
	 * 2300), with type 3 and isEdit set.
	 */
	final void requestRecolorAt(int highlightLimit)
	{
		this.highlightLimit = highlightLimit;
		if( -1==highlightLimit )
			return;
		if( -1!=recolorState )
			return;
		HighlightRequest request = new HighlightRequest();
		request.mode = editMode;
		request.scrollPos = this.highlightLimit+1500;
		request.requestType = 3;
		recolorState = request.requestType;

		request.isEdit = true;
		if( colorRequests != null )
			colorRequests.onNext(request);
	}
	
	/**
	 * Restores the saved caret position only when it is positive and not beyond pos; highlighting
	 * is then wanted up to 1500 characters past it.
	 */
	void setEditorPos(int pos)
	{
		if( editorPos>0 && editorPos<=pos )
		{
			requestFocus();
			setSelection(editorPos);
			highlightLimit = editorPos+1500;
		}
	}

	void setTextSize(int textSize)
	{
		// Passes the value to highlighter.resetMarkers when a highlighter exists.
		if( highlighter!=null )
		{
			highlighter.resetMarkers(textSize);
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		StringBuilder sbLog = new StringBuilder("onMeasure");
		sbLog.append(", _nLineCount=");
		sbLog.append(lineCount);
		super.onMeasure(widthMeasureSpec,heightMeasureSpec);

		// Signals a line-count update while the count is unknown or the height spec is non-zero;
		// the 200 ms debounce merges bursts of measure passes.
		if( -1==lineLimit || 0!=heightMeasureSpec )
		{
			if( measureSignal != null )
				measureSignal.onNext(true);
		}
	}

	/**
	 * Recoloring is stopped while the editor is reset and the mode's template is loaded, and
	 * restarted only after the markers are reset for the new length. Returns true for modes 0 to
	 * 3; any other mode starts empty and returns false.
	 */
	final boolean setEditMode(int editMode)
	{
		boolean autoLoad = false;
		this.editMode = editMode;

		this.scheduleRecolor(false);
		this.resetEditor();
		if( showLineNumbers )
		{
			updateGutterWidth(1);
		}
		if( 0==this.editMode )
		{
			setText(R.string.str_html);
			autoLoad = true;
		}
		else if( 2==this.editMode )
		{
			setText(R.string.str_css);
			autoLoad = true;
		}
		else if( 3==this.editMode)
		{
			setText(R.string.str_php);
			autoLoad = true;
		}
		else if( 1==this.editMode)
		{
			setText("");
			autoLoad = true;
		}
		else
		{
			setText("");
		}

		if( highlighter!=null )
		{
			highlighter.resetMarkers(getText().length());
		}
		scheduleRecolor(true);
		return autoLoad;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		// Without line numbers, a layout or entries in lines, only the text is drawn; otherwise
		// the gutter is painted first and EditText draws the text over it.
		if( !showLineNumbers )
		{
			super.onDraw(canvas);
			return;
		}

		int scrollX = getScrollX();
		getLocalVisibleRect(visibleRect);

		Layout layout = getLayout();

		int baseline;
		if( layout != null )
			baseline = layout.getLineForVertical(visibleRect.top);
		else baseline = -1;

		if( baseline < 0 || 0 == lines.size() )
		{
			super.onDraw(canvas);
			return;
		}

		// y is the baseline of the first visible line; the following numbers are placed lineHeight
		// apart from it.
		int y=getLineBounds(baseline,visibleRect);
		getLocalVisibleRect(visibleRect);

		visibleRect.right = gutterWidth + 5 + scrollX;
		// Numbers up to five lines past the visible height, stopped at lineLimit, so lines must
		// hold at least that many entries; a lineLimit of -1 leaves nothing to draw.
		int lineEnd = baseline + 5 + visibleRect.height() / lineHeight;
		if (lineEnd > lineLimit)
			lineEnd = lineLimit;
		if (lineEnd < 0) {
			super.onDraw(canvas);
			return;
		}

		visibleRect.left = scrollX;
		// The gutter background is stretched scale*100 pixels above and below the visible area.
		visibleRect.top=(int)(visibleRect.top-(scale*100.0f));
		visibleRect.bottom=(int)(visibleRect.bottom+(scale*100.0f));

		canvas.drawRect(visibleRect,gutterPaint);

		int lastNum = -1;
		int nLineLen = 1;
		int line = baseline;

		while (line < lineEnd) {
			LineInfo li = lines.get(line);
			int paragraph = li.paragraph;

			// wrapped lines share one paragraph number, which is drawn only once
			if (lastNum != paragraph) {
				lastNum = paragraph;
				if (paragraph > 99999) {
					nLineLen = 6;
				} else if (paragraph > 9999) {
					nLineLen = 5;
				} else if (paragraph > 999) {
					nLineLen = 4;
				} else if (paragraph > 99) {
					nLineLen = 3;
				} else if (paragraph > 9) {
					nLineLen = 2;
				}

				// Numbers are right-aligned at the gutter edge: with gutterWidth 37, digitWidth 10
				// and paragraph 42 (2 digits), x is 37 - 20 - 2 = 15, plus scrollX.
				canvas.drawText(String.format(Locale.ENGLISH, "%d", paragraph), gutterWidth - (digitWidth * nLineLen) - 2.0f + scrollX, y + lineHeight * (line - baseline), lineNumberPaint);
			}
			++line;
		}
		super.onDraw(canvas);
	}

	private void showToast(int msg)
	{
		String text = getResources().getString(msg);
		Toast.makeText(getContext(), text, 0).show();
	}
	
	/**
	 * Action 0 copies the selection to the clipboard and shows a toast. Any other value pastes
	 * over the selection, but only when the primary clip is described as text/plain and its first
	 * item has text.
	 */
	final void clipboardAction(int action)
	{
		ClipboardManager clipboardManager = (ClipboardManager)context.getSystemService("clipboard");
		
		if( clipboardManager!=null )
		{
			if( action==0 )
			{
				CharSequence snip = getText().subSequence(getSelectionStart(), getSelectionEnd());
				if( snip!=null )
				{
					clipboardManager.setPrimaryClip(ClipData.newPlainText("webmaster", snip));
					showToast(R.string.copied);
				}
			}
			else
			{
				if( clipboardManager.hasPrimaryClip() )
				{
					if( clipboardManager.getPrimaryClipDescription().hasMimeType("text/plain") )
					{
						CharSequence text = clipboardManager.getPrimaryClip().getItemAt(0).getText();
						if( text!=null ) getText().replace(getSelectionStart(), getSelectionEnd(), text);
					}
				}
			}
		}
	}	
}
