/*
 * Runs the main editing screen: a SourceEditor text view with syntax recoloring, shortcut buttons,
 * a find/replace bar, a recent-files panel and a WebView that shows both the live preview and the
 * bundled reference pages. Most user actions go to the EditorController, which is created first in
 * onCreate and calls back into the package-private methods here (displayContent, restoreState,
 * applySettings, loadPage and the visibility setters) to update the views. Every wholesale text
 * replacement is wrapped in scheduleRecolor(false) and scheduleRecolor(true), and recoloring is
 * also paused and resumed across pause, resume, restore and destroy. The panel setters call
 * handleBack first, so opening one panel closes the others that handleBack knows about.
 */
package com.synolia.webmaster;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.concurrent.TimeUnit;

public class Editor extends Activity implements View.OnClickListener, SwipeCallback {
	/**
	 * Shared by all instances and reloaded with the current theme in every onCreate;
	 * setNaviVisible switches mButtonUp between these two icons.
	 */
	private static Drawable arrowsIcon = null;
	private static Drawable upIcon = null;
	
	@BindView(R.id.fullFrame)
	RelativeLayout	   transitionsContainer;
	
	@BindView(R.id.fileName)
	TextView fileNameView;
	
	@BindView(R.id.buttonClose)
	ImageView btnClose;
	
	@BindView(R.id.buttonCloseFind)
	ImageView btnCloseFind;
	
	@BindView(R.id.buttonBack)
	ImageView mButtonBack;
	
    @BindView(R.id.switchToolbar)
    ImageView mButtonShowToolbar;
	
	@BindView(R.id.rowButtons)
	LinearLayout mainToolbar;
	
	@BindView(R.id.buttonCopy)
	Button mButtonCopy;
	
	@BindView(R.id.buttonGoto)
	Button mButtonGoto;
	
	@BindView(R.id.buttonPaste)
	Button mButtonPaste;
	
	@BindView(R.id.buttonFind)
	Button mButtonFind;
	
	@BindView(R.id.buttonReplace)
	Button mButtonReplace;
	
	@BindView(R.id.editGoto)
	EditText mEditGoto;
	
	@BindView(R.id.editSearch)
	EditText mEditFind;
	
	@BindView(R.id.editReplace)
	EditText mEditReplace;
	
	@BindView(R.id.fileNamePreview)
	TextView textViewPreview;
	
	@BindView(R.id.webViewMain)
	WebView	webView;
	
	@BindView(R.id.rowSuggestions)
	ListView suggestView;
	
	@BindView(R.id.recentList)
	ListView recentListView;
	
	@BindView(R.id.buttonTab)
	Button mButtonTab;
	
	@BindView(R.id.buttonFN1)
	Button mButtonFN1;
	
	@BindView(R.id.buttonFN2)
	Button mButtonFN2;
	
	@BindView(R.id.buttonFN3)
	Button mButtonFN3;
	
	@BindView(R.id.buttonFN4)
	Button mButtonFN4;
	
	@BindView(R.id.buttonHD1)
	Button mButtonHD1;
	
	@BindView(R.id.buttonHD2)
	Button mButtonHD2;
	
	@BindView(R.id.buttonQuotes)
	Button mButtonQuotes;
	
	@BindView(R.id.buttonRate)
	Button mButtonRate;
	
	@BindView(R.id.buttonNoRate)
	Button mButtonNoRate;
	
	@BindView(R.id.rateView)
	LinearLayout rateLayout;
	
	@BindView(R.id.switchRecent)
	LinearLayout switchRecentLayout;
	
	@BindView(R.id.loadingPanel)
	RelativeLayout	   loadingPanel;
	
	@BindView(R.id.layoutSuggestions)
	RelativeLayout	   suggestionsLayout;
	
	@BindView(R.id.searchView)
	RelativeLayout	   searchLayout;
	
	@BindView(R.id.viewLayout)
	LinearLayout previewLayout;
	
	@BindView(R.id.buttonPreview)
	ImageButton mButtonPreview;
	 
	@BindView(R.id.buttonUndo)
	ImageButton mButtonUndo;
	 
	@BindView(R.id.buttonRedo)
	ImageButton mButtonRedo;
	 
	@BindView(R.id.layoutCopyPaste)
	LinearLayout copyPasteLayout;
	 
	@BindView(R.id.buttonArrows)
	ImageButton mButtonUp;
	 
	@BindView(R.id.buttonLeft)
	ImageButton mButtonLeft;
	 
	@BindView(R.id.buttonRight)
	ImageButton mButtonRight;
	 
	@BindView(R.id.buttonDown)
	ImageButton mButtonDown;
	
	@BindView(R.id.recentView)
	LinearLayout recentLayout;
	
	@BindView(R.id.layoutTextExtra)
	LinearLayout extraLayout;
	
	@BindView(R.id.layoutNavi)
	LinearLayout naviLayout;
	
	@BindView(R.id.buttonSearch)
	ImageButton mButtonSearch;
	/**
	 * Every touch passes through its detector in dispatchTouchEvent; onCreate builds it only after
	 * the views are bound, which is why applySettings checks it for null.
	 */
	private SwipeGestureListener touchHandler;
	/**
	 * handleBack reads these flags for the suggestions and recent panels, while it checks the
	 * preview and search layouts by their view visibility.
	 */
	private boolean suggestionsVisible = false, recentVisible = false;
	String marketUrl = "market://details?id=com.synolia.webmaster";
	
	protected SourceEditor sourceEditor = null;
	/**
	 * loadPage clears this on every call and sets it when the loaded URL carries a fragment.
	 */
	boolean hasAnchor = false;
	
	/**
	 * Laid out in blocks of eight per edit mode and indexed by editMode * 8 plus the button's
	 * slot; buttonShifts is read at the same index and passed to insertText together with the
	 * value.
	 */
	private String[] buttonLabels = null;
	private String[] buttonValues = null;
	String[] fileTypeValues = null;
	
	private int[] buttonShifts = null;
	/**
	 * Start offset for the next find; it is reset to zero after a miss and whenever the search bar
	 * opens.
	 */
	private int searchIndex = 0;
	/**
	 * onCreate sets this true exactly when the screen size class is neither large nor xlarge; when
	 * it is true the two HD buttons are hidden.
	 */
	private boolean isSmallScreen = false;
	/**
	 * Data URI of the launching intent, kept so that onResume can pass the same URI to
	 * loadSettings each time.
	 */
	private Uri dataUri = null;
	
	protected EditorController controller = null;
	
	/**
	 * Hands action 0 to the controller; called from the preview button and from a swipe while the
	 * recent panel is closed.
	 */
	private void openPreview() {
		controller.dispatchAction(0, null);
	}

	@SuppressWarnings("deprecation")
	@Override public void onCreate(Bundle savedInstanceState) {
		// Created before anything else, so the adapters and listeners wired below can reference
		// it.
		controller = new EditorController();
		super.onCreate(savedInstanceState);
		int screenSize = this.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		// Masking screenLayout leaves only the size class; the flag becomes true for small and
		// normal screens and false for large and xlarge ones.
		this.isSmallScreen = !(screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE || screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE);
		this.setContentView(R.layout.main);
		// Binding has to follow setContentView, because the annotated fields are looked up in the
		// inflated layout.
		ButterKnife.bind(this);
		
		// These arrays must be loaded before updateButtonLabels and onClick index into them.
		buttonLabels = this.getResources().getStringArray(R.array.buttonlabels);
		buttonValues = this.getResources().getStringArray(R.array.buttonvalues);
		buttonShifts = this.getResources().getIntArray(R.array.buttonshifts);
		fileTypeValues = this.getResources().getStringArray(R.array.file_types_values);
		
		// The themed getDrawable overload needs API 21; older devices use the deprecated
		// one-argument form.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			arrowsIcon = this.getResources().getDrawable(R.drawable.arrows, this.getTheme());
			upIcon = this.getResources().getDrawable(R.drawable.up, this.getTheme());
		} else {
			arrowsIcon = this.getResources().getDrawable(R.drawable.arrows);
			upIcon = this.getResources().getDrawable(R.drawable.up);
		}
				
		sourceEditor = (SourceEditor) findViewById(R.id.editText);
		sourceEditor.setContext(getApplicationContext());
		sourceEditor.setLinksClickable(false);
		// Attached after the editor view has been found and given its context, so the controller
		// sees a ready SourceEditor.
		controller.attach(this);
		setLoading(false);
		
		// In landscape the keyboard is kept from switching to its full-screen extract editor.
		if (Configuration.ORIENTATION_LANDSCAPE == this.getResources().getConfiguration().orientation)
			sourceEditor.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		
		DetectableScrollView svMain = (DetectableScrollView) findViewById(R.id.mainEdit);
		// A single listener instance is shared by the text view and its scroll container, so both
		// report to the same controller.
		EditorEventListener editorEventListener = new EditorEventListener(controller);
		sourceEditor.setEditorListener(editorEventListener);
		svMain.setEditorListener(editorEventListener);

		if (this.isSmallScreen) {
			mButtonHD1.setVisibility(View.GONE);
			mButtonHD2.setVisibility(View.GONE);
		}
		recentListView.setAdapter(controller.recentAdapter);
		// Long-pressing a recent entry opens the menu built in onCreateContextMenu.
		this.registerForContextMenu(recentListView);
		suggestView.setAdapter(controller.suggestAdapter);
		
		webView.setWebChromeClient(new WebChromeClient());

		WebSettings webSettings = webView.getSettings();
		// JavaScript, pinch zoom without on-screen controls, and local file access are enabled for
		// previewing the edited page.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setDisplayZoomControls(false);
		webSettings.setAllowFileAccess(true);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
			webSettings.setSupportZoom(true);
			
			// From API 21 on, the preview is allowed to load http resources inside an https page.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
				webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
		}
		
		webView.setWebViewClient(new EditorWebViewClient(this));
		
		this.updateButtonLabels();
		// Created after updateButtonLabels and before loadSettings, so the settings applied from
		// here on reach it; tapMode 0 leaves touches unchanged in dispatchTouchEvent.
		touchHandler = new SwipeGestureListener(this, this);
		touchHandler.tapMode = 0;
		
		if (this.getIntent().getData() != null)
			dataUri = this.getIntent().getData();
		
		// The first load passes true and the intent's URI; a true result triggers a full recolor
		// of whatever text was loaded.
		if (this.controller.loadSettings(true, dataUri))
			sourceEditor.requestRecolor();
		
		switchRecentLayout.setOnClickListener(new EditorClickListener(this));
		mButtonGoto.setOnClickListener(new GotoLineClickListener(this));
		mButtonCopy.setOnClickListener(new CopyClickListener(this));
		mButtonPaste.setOnClickListener(new PasteClickListener(this));
		
		// Shared by the four arrow buttons. While the navigation pad is hidden, the up button
		// shows the pad instead. Otherwise each arrow sends a DPAD key down followed
		// by a key up straight to the editor, so the cursor moves through the editor's normal key
		// handling. Any other view returns without effect.
		View.OnClickListener listener = view -> {
			if (mButtonUp == view && naviLayout.getVisibility() != View.VISIBLE)
				controller.setNaviVisible(true);
			else {
				int keyDown;
				
				if (mButtonUp == view)
					keyDown = KeyEvent.KEYCODE_DPAD_UP;
				else if (mButtonDown == view)
					keyDown = KeyEvent.KEYCODE_DPAD_DOWN;
				else if (mButtonLeft == view)
					keyDown = KeyEvent.KEYCODE_DPAD_LEFT;
				else if (mButtonRight == view)
					keyDown = KeyEvent.KEYCODE_DPAD_RIGHT;
				else
					return;
				
				KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, keyDown);
				sourceEditor.onKeyDown(keyDown, keyEvent);
	
				keyEvent = new KeyEvent(KeyEvent.ACTION_UP, keyDown);
				sourceEditor.onKeyUp(keyDown, keyEvent);
			}
	    };
	    
	    mButtonUp.setOnClickListener(listener);
	    mButtonLeft.setOnClickListener(listener);
	    mButtonDown.setOnClickListener(listener);
	    mButtonRight.setOnClickListener(listener);
		mButtonRate.setOnClickListener(new RateClickListener(this));
		mButtonNoRate.setOnClickListener(new NoRateClickListener(this));
		btnClose.setOnClickListener(new CloseSuggestionsClickListener(this));
		suggestView.setOnItemClickListener(new EditorItemClickListener(this));
		recentListView.setOnItemClickListener(new SelectItemClickListener(this));
		mButtonUndo.setOnClickListener(new UndoClickListener(this));
		mButtonRedo.setOnClickListener(new RedoClickListener(this));
		
		// The shortcut, search and preview buttons all go to onClick below, which tells them apart
		// by identity.
		mButtonTab.setOnClickListener(this);
		mButtonFN1.setOnClickListener(this);
		mButtonFN2.setOnClickListener(this);
		mButtonFN3.setOnClickListener(this);
		mButtonHD1.setOnClickListener(this);
		mButtonHD2.setOnClickListener(this);
		mButtonFN4.setOnClickListener(this);
		mButtonQuotes.setOnClickListener(this);
		mButtonBack.setOnClickListener(this);
		mButtonPreview.setOnClickListener(this);
		mButtonSearch.setOnClickListener(this);
		btnCloseFind.setOnClickListener(this);
		mButtonFind.setOnClickListener(this);
		mButtonReplace.setOnClickListener(this);	
		mButtonQuotes.setOnLongClickListener(new SnippetsLongClickListener(this));
		mButtonShowToolbar.setOnClickListener(new ToolbarToggleClickListener(this));
		mButtonPreview.setOnLongClickListener(new ReferenceLongClickListener(this));
	}
	
	final void setLoading(boolean loading) {
		loadingPanel.setVisibility(loading ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * Acts only while recolorState is -1. It maps the scroll position to a text offset and
	 * requests a recolor there only when that offset differs from highlightLimit by more than 2.
	 * With highlightLimit 100, an offset of 101 is ignored and 110 triggers a recolor, so small
	 * scroll steps don't each start a pass.
	 */
	final void syncScroll(int pos) {
		// keep highlighting in step with scrolling
		if (-1 == sourceEditor.recolorState) {
			int syncOffset = sourceEditor.getLineOffsetAt(pos);
			
			if (Math.abs(sourceEditor.highlightLimit - syncOffset) > 2)
				sourceEditor.requestRecolorAt(syncOffset);
		}
	}
	
	/**
	 * Pushes one EditorSettings snapshot into the editor, the input flags, the WebView, the window
	 * and the touch handler. Changes that alter measured text (numbering, font size) reset
	 * lineLimit to -1. A change of the highlight flag triggers a recolor from the current scroll
	 * line at the end.
	 */
	final void applySettings(EditorSettings editorSettings) {
		boolean oldShowNumbers = sourceEditor.showLineNumbers;
		sourceEditor.showLineNumbers = editorSettings.numbering;
	
		// Hiding numbers collapses the gutter to zero width; showing them leaves the width for the
		// next loadText or resetCursor to compute.
		if (oldShowNumbers != sourceEditor.showLineNumbers) {
			sourceEditor.lineLimit = -1;
		
			if (!sourceEditor.showLineNumbers)
				sourceEditor.updateGutterWidth(0);
		}
	
		sourceEditor.autoComplete = editorSettings.completeEnabled;
		int typeFlags = sourceEditor.getInputType();
	
		if (Build.MANUFACTURER.equalsIgnoreCase("Samsung") && Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
			if (!editorSettings.wordComplete)
				typeFlags = typeFlags | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
			else
				typeFlags = typeFlags & ~InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
		}
	
		// With word completion off, the no-suggestions flag is OR-ed into the input type, so the
		// keyboard offers no word suggestions; with it on, the flag is cleared.
		if (!editorSettings.wordComplete)
			typeFlags = typeFlags | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
		else
			typeFlags = typeFlags & ~InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;

		sourceEditor.setInputType(typeFlags);
		sourceEditor.includeSystem = editorSettings.jQueryEnabled;
		sourceEditor.autoIndent = editorSettings.indentEnabled;
		
		if (editorSettings.encoding != null)
			webView.getSettings().setDefaultTextEncodingName(editorSettings.encoding);
		
		sourceEditor.functionKeysActive = editorSettings.useHotkeys;
	
		// The comparison runs before the new size is applied below, so a change still invalidates
		// the cached line limit.
		if (sourceEditor.getTextSize() != editorSettings.fontSize)
			sourceEditor.lineLimit = -1;
	
		int fontSize = editorSettings.fontSize;
		DisplayMetrics metrics = this.getResources().getDisplayMetrics();
		sourceEditor.scale = metrics.density;
		// Line numbers are drawn one size step smaller than the text and scaled by density: at
		// density 2 and font size 14 the paint is set to 26 px. digitWidth is measured after this,
		// so it matches the new paint size.
		sourceEditor.lineNumberPaint.setTextSize(metrics.density * (float) (fontSize - 1));
		sourceEditor.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
		sourceEditor.updateLineHeight();
		sourceEditor.digitWidth = sourceEditor.lineNumberPaint.measureText("1");
		boolean gestures = editorSettings.swipeEnabled;
		
		if (touchHandler != null)
			touchHandler.gesturesEnabled = gestures;
		
		if (editorSettings.fullScreen)
			this.getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN, android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
		else
			this.getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);

		final boolean paramHighlight = editorSettings.nightMode;
		// Computed before the field is overwritten, so only a real change of the flag causes the
		// recolor below.
		boolean shouldRecolor = (sourceEditor.highlight != paramHighlight);
		sourceEditor.highlight = paramHighlight;
		
		// Two fixed palettes for the line numbers, gutter, text and background, chosen by the
		// nightMode setting.
		if (sourceEditor.highlight) {
			sourceEditor.lineNumberPaint.setColor(-11509648);
			sourceEditor.gutterPaint.setColor(-14342875);
			sourceEditor.setTextColor(-3092272);
			sourceEditor.setBackgroundColor(Color.BLACK);
		} else {
			sourceEditor.lineNumberPaint.setColor(-12562336);
			sourceEditor.gutterPaint.setColor(-5921371);
			sourceEditor.setTextColor(-14671840);
			sourceEditor.setBackgroundColor(Color.WHITE);
		}

		// Horizontal scrolling is turned on exactly when wrapping is off.
		sourceEditor.setHorizontallyScrolling(!editorSettings.wrapEnabled);
		controller.setToolbarVisible(editorSettings.showToolbar);
		
		if (shouldRecolor)
			sourceEditor.requestRecolorAt(sourceEditor.getLineOffsetAt(sourceEditor.getScrollY()));
	}
	
	/**
	 * Resets the editor and sizes the gutter for the number of lines in content, or to zero width
	 * when numbers are hidden. Callers set the text afterwards.
	 */
	private void loadText(String content) {
		sourceEditor.resetEditor();
		
		if (sourceEditor.showLineNumbers) {
			int lineCount = SourceEditor.countLines(content);
			sourceEditor.updateGutterWidth(lineCount);
		} else
			sourceEditor.updateGutterWidth(0);
		
		sourceEditor.invalidate();
	}
	
	/**
	 * Recoloring is suspended while the whole text is swapped and resumed at the end, so no pass
	 * runs on half-replaced content.
	 */
	final void displayContent(StringBuilder text, int cursor) {
	    sourceEditor.scheduleRecolor(false);
		loadText(text.toString());
		
		int newTextLength = text.length();
		sourceEditor.setTextSize(newTextLength);
		sourceEditor.setText(text, TextView.BufferType.SPANNABLE);
		
		// The requested cursor is stored in editorPos before setEditorPos receives the new length.
		sourceEditor.editorPos = cursor;
		sourceEditor.setEditorPos(newTextLength);
		
		extraLayout.setVisibility(View.VISIBLE);
		sourceEditor.scheduleRecolor(true);
	}
	
	/**
	 * Reloads the text saved in editorSettings. For an untitled document the saved text type also
	 * becomes the edit mode, and the shortcut labels are refreshed to match.
	 */
	final void restoreState(int textLength, final EditorSettings editorSettings) {
	    sourceEditor.scheduleRecolor(false);
		loadText(editorSettings.content);
		sourceEditor.setTextSize(textLength);
		sourceEditor.setText(editorSettings.content, TextView.BufferType.SPANNABLE);
	
		if (controller.isUntitled())
			sourceEditor.editMode = editorSettings.textType;
		
		extraLayout.setVisibility(View.VISIBLE);
		updateButtonLabels();
		sourceEditor.recolorState = 4;
		sourceEditor.editorPos = editorSettings.cursorPosition;
		
		// setEditorPos is called only when the saved cursor lies within the text or at its end.
		if (sourceEditor.editorPos <= textLength)
			sourceEditor.setEditorPos(textLength);
		
		sourceEditor.requestRecolor();
		sourceEditor.scheduleRecolor(true);
	}
	 
	final void toggleRecent() {
		if (recentLayout.getVisibility() == View.VISIBLE)
			setRecentVisible(false);
		else
			setRecentVisible(true);
	 }

	/**
	 * Reads a 1-based line number from the goto field and ignores anything that doesn't parse.
	 * Numbers above the line count are clamped to the last line, and 0 or a negative number only
	 * moves the caret to the start.
	 */
	final void gotoLine() {
		int parsedNum = -1;
	
		try {
			parsedNum = Integer.parseInt(mEditGoto.getText().toString());
		} catch (NumberFormatException e) {
			// not a number: nothing to go to
		}
	
		if (-1 != parsedNum) {
			setSearchVisible(false);
			SourceEditor editText = sourceEditor;
		
			if (parsedNum > editText.lineCount)
				parsedNum = editText.lineCount;
		
			editText.setSelection(0);
			LineInfo lineInfo = new LineInfo();
		
			if (parsedNum > 0) {
				int size = editText.lines.size();
				int index;

				// find the visual line that starts the requested paragraph
				for (index = parsedNum - 1; index < size; index++) {
					lineInfo = editText.lines.get(index);
					
					if (parsedNum == lineInfo.paragraph)
						break;
				}
			
				// An offset of -1 falls back to the start of the text.
				if (-1 == lineInfo.offset) {
					lineInfo.offset = 0;
					index = 0;
				}
			
				editText.requestFocus();
				editText.setSelection(lineInfo.offset);
				// lineHeight * index turns the line index into a y position, which getLineOffsetAt
				// maps back to a text offset for recoloring.
				editText.requestRecolorAt(editText.getLineOffsetAt(editText.lineHeight * index));
			}
		}
	}
	 
	final void copySelection() {
		if (sourceEditor != null) {
			sourceEditor.clipboardAction(0);
			controller.setNaviVisible(false);
		}
	}
	 
	final void pasteClipboard() {
		if (sourceEditor != null) {
			sourceEditor.clipboardAction(1);
			controller.setNaviVisible(false);
		}
	}
	 
	/**
	 * The rating prompt is stopped only when the market intent actually started.
	 */
	final void rateApp() {
		if (openUrl(marketUrl))
			controller.stopAskingForRating();
	}
	 
	final void dismissRate() {
		controller.stopAskingForRating();
		rateLayout.setVisibility(View.GONE);
	}

	/**
	 * Closes the suggestion list and applies the completion at offset; a pending default list is
	 * cleared afterwards.
	 */
	final void applySuggestion(int offset) {
		this.setSuggestionsVisible(false);
	
		if (sourceEditor.showingDefaults) {
			sourceEditor.applyCompletion(offset);
			sourceEditor.showingDefaults = false;
		} else
			sourceEditor.applyCompletion(offset);
	}
	
	final void openRecentFile(int position) {
		controller.openRecentFile(position);
	}
	
	/**
	 * Closing the suggestions after undo keeps the list from offering completions for text that is
	 * no longer there.
	 */
	final void undo() {
		sourceEditor.history.undo();
		
		if (suggestionsVisible)
			this.setSuggestionsVisible(false);
	}
	
	final void redo() {
		sourceEditor.history.redo();
		
		if (suggestionsVisible)
			this.setSuggestionsVisible(false);
	}

	final boolean showSnippets() {
		sourceEditor.updateCompletions(null, 0, 0);
		return false;
	}
	/**
	 * Flips the toolbar relative to the stored setting, not to the view's current visibility.
	 */
	final void toggleToolbar() {
		this.controller.setToolbarVisible(!this.controller.settings.settings.showToolbar);
	}
	
	final boolean showReference() {
		loadReference(false);
		return true;
	}
	
	/**
	 * Picks a bundled reference page by edit mode (1 JavaScript, 2 CSS, anything else HTML), or
	 * the help page. Outside help mode, the word under the caret becomes the fragment, e.g.
	 * "css.html#color", which loadPage turns into a delayed anchor jump. updateButton is false, so
	 * the label keeps the reference title.
	 */
	final void loadReference(boolean showHelp) {
		String fileUrl;
	
		if (showHelp)
			fileUrl = "file:///android_asset/html/" + "help.html";
		else {
			switch (sourceEditor.editMode) {
			case 1:
				fileUrl = "file:///android_asset/html/" + "js.html";
				break;
			case 2:
				fileUrl = "file:///android_asset/html/" + "css.html";
				break;
			default:
				fileUrl = "file:///android_asset/html/" + "html.html";
			}
		}
	
		if (textViewPreview != null)
			textViewPreview.setText(getString(R.string.ref));

		if (!showHelp) {
			String word = currentWord();
	
			if (!word.equals(""))
				fileUrl += "#" + word;
		}
	
		loadPage(fileUrl, null, "utf-8", false);
	}
	
	/**
	 * Every context item is treated as a recent-file action: the item id is its index in the
	 * menu_file array, and info.position is the list row.
	 */
	@Override public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		int id = item.getItemId();
		controller.handleRecentAction(info.position, id);
		return true;
	}
	
	/**
	 * Builds the recent-file menu titled with the file name; each item's id and order equal its
	 * index in menu_file, which onContextItemSelected forwards.
	 */
	@Override public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuinfo) {
		if (v.getId() == R.id.recentList) {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuinfo;
			String name = (String) controller.settings.recentFiles.get(info.position);
			menu.setHeaderTitle(name);
			String menuItems[] = getResources().getStringArray(R.array.menu_file);
			
			for (int i = 0; i<menuItems.length; i++)
				menu.add(0, i, i, menuItems[i]);
		}
	}

	/**
	 * Returns the run of non-delimiter characters around the caret, or "" when the run is empty or
	 * 25 characters or longer. The backward scan also tests the character at the caret, so a caret
	 * resting on a delimiter gives start = pos + 1 and end = pos, hence "". With a delimiter at 3,
	 * the caret at 5 and the next delimiter at 9, the result is characters 4 to 8. A run with no
	 * delimiter before it starts at 0, and one with none after it ends at the end of the text.
	 */
	private String currentWord() {
		int pos = sourceEditor.getSelectionStart();
		int len = sourceEditor.getText().length();
		int start = pos;
		
		if (pos < len) {
			start = 0;
			for (int point = pos; point >= 0; point--) {
				char curChar = sourceEditor.getText().charAt(point);
	
				if (SyntaxHighlighter.isDelimiter(curChar, 20)) {
					if (point + 1 < len)
						start = point + 1;
					
					break;
				}
			}
		}
	
		int end = len;
		
		for (int index = pos; index < len; index++) {
			char curChar = sourceEditor.getText().charAt(index);
			
			if (SyntaxHighlighter.isDelimiter(curChar, 20)) {
				end = index;
				break;
			}
		}
	
		return end > start && end - start < 25 ? sourceEditor.getText().subSequence(start, end).toString() : "";
	}

	/**
	 * Returns true only when an activity accepted the VIEW intent; otherwise it shows a toast and
	 * returns false, so callers skip their follow-up steps.
	 */
	final boolean openUrl(String url) {
		boolean result = false;
		Intent iUrl = new Intent(Intent.ACTION_VIEW);
		iUrl.setData(Uri.parse(url));
	
		try {
			startActivity(iUrl);
			result = true;
		} catch (ActivityNotFoundException anf) {
			Toast.makeText(this, "Market not found", Toast.LENGTH_SHORT).show();
		}
	
		return result;
	}
	
	/**
	 * Recoloring is paused while the framework restores view state, which can replace the editor's
	 * text.
	 */
	@Override protected void onRestoreInstanceState(Bundle savedInstanceState) {
	    sourceEditor.scheduleRecolor(false);
		super.onRestoreInstanceState(savedInstanceState);
		sourceEditor.scheduleRecolor(true);
	}
	
	/**
	 * Each shortcut button inserts the string for its slot in the current mode's block of eight.
	 * In edit mode 2 the block starts at 16, so FN1 inserts buttonValues[17] with
	 * buttonShifts[17]. The quotes button inserts nothing while suggestions are shown.
	 */
	@Override public void onClick(View view) {
		int off = sourceEditor.editMode * 8;
		if (view == mButtonTab)
			sourceEditor.insertText(buttonValues[off], buttonShifts[off]);
		else if (view == mButtonFN1)
			sourceEditor.insertText(buttonValues[off + 1], buttonShifts[off + 1]);
		else if (view == mButtonFN2)
			sourceEditor.insertText(buttonValues[off + 2], buttonShifts[off + 2]);
		else if (view == mButtonHD1)
			sourceEditor.insertText(buttonValues[off + 3], buttonShifts[off + 3]);
		else if (view == mButtonHD2)
			sourceEditor.insertText(buttonValues[off + 4], buttonShifts[off + 4]);
		else if (view == mButtonFN3)
			sourceEditor.insertText(buttonValues[off + 5], buttonShifts[off + 5]);
		else if (view == mButtonFN4)
			sourceEditor.insertText(buttonValues[off + 6], buttonShifts[off + 6]);
		else if (view == mButtonQuotes) {
			if (!suggestionsVisible)
				sourceEditor.insertText(buttonValues[off + 7], buttonShifts[off + 7]);
		} else if (view == mButtonBack)
			controller.setPendingRefresh(false, true);
		else if (view == mButtonSearch)
			setSearchVisible(true);
		else if (view == mButtonFind)
			findText(false);
		else if (view == mButtonReplace)
			findText(true);
		else if (view == btnCloseFind)
			setSearchVisible(false);
		else if (view == mButtonPreview)
			openPreview();
	}
	
	/**
	 * Recomputes the gutter for the current line count and invalidates the cached line limit.
	 */
	final void resetCursor() {
		if (sourceEditor != null) {
			sourceEditor.updateGutterWidth(sourceEditor.lineCount);
			sourceEditor.lineLimit = -1;
		}
	}
	
	/**
	 * Closes at most one overlay per call, in this priority order: the recent panel, then the
	 * preview (only when withRecent is set), then suggestions, then search (unless withoutSearch
	 * is set). Returns false when nothing was open, so callers can continue with their own
	 * handling.
	 */
	final boolean handleBack(boolean withoutSearch, boolean withRecent) {
		boolean handled = true;
		
		if (recentVisible)
			setRecentVisible(false);
		else if (withRecent && previewLayout.getVisibility() == View.VISIBLE)
			controller.setPendingRefresh(false, true);
		else if (suggestionsVisible)
			setSuggestionsVisible(false);
		else if (!withoutSearch && searchLayout.getVisibility() == View.VISIBLE)
			setSearchVisible(false);
		else
			handled = false;
		
		return handled;
	}
	
	/**
	 * Back first closes an open overlay and consumes the key. If nothing was open and action 3
	 * reports true, false is returned without calling super. All other keys and cases go to the
	 * default handling.
	 */
	@Override public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
		    if (handleBack(false, true))
                return ret;
		    else if (controller.dispatchAction(3, null))
				return !ret;
		}
		
		ret = super.onKeyDown(keyCode, event);
		return ret;
	}
	
	/**
	 * With gestures enabled, every event first goes through the detector. tapMode 1 cancels the
	 * event for the views. tapMode 2 rewrites it: an action of -13 becomes ACTION_UP, a detected
	 * gesture cancels the event, and a pending tap becomes ACTION_DOWN once. The possibly altered
	 * event is then dispatched normally.
	 */
	@Override public boolean dispatchTouchEvent(MotionEvent ev) {
		SwipeGestureListener listener = touchHandler;
		
		if (listener.gesturesEnabled) {
			boolean gestureDetected = listener.detector.onTouchEvent(ev);
	
			if (listener.tapMode == 1)
				ev.setAction(MotionEvent.ACTION_CANCEL);
			else if (listener.tapMode == 2) {
				if (ev.getAction() == -13)
					ev.setAction(MotionEvent.ACTION_UP);
				else if (gestureDetected)
					ev.setAction(MotionEvent.ACTION_CANCEL);
				else if (listener.tapDetected) {
					ev.setAction(MotionEvent.ACTION_DOWN);
					listener.tapDetected = false;
				}
			}
		}
	
		return super.dispatchTouchEvent(ev);
	}
	
	/**
	 * Recoloring is stopped before the editor's subscriptions are disposed, so no further work is
	 * queued for a view that is being torn down.
	 */
	@Override protected void onDestroy() {
		sourceEditor.scheduleRecolor(false);
		sourceEditor.subscriptions.dispose();
		super.onDestroy();
	}

	/**
	 * Only action 4 is handled: it closes the recent panel if that is open, and otherwise opens
	 * the preview.
	 */
	@Override public final void onSwipe(int action) {
		switch (action) {
			case 4:
				
				if (recentVisible)
					setRecentVisible(false);
				else
					openPreview();
				
				break;
		}
	}
	
	@Override public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Any open overlays are closed before a menu item runs. Saving an untitled document goes
	 * through updateBrowserPath, like Save As; otherwise the controller receives action -1.
	 */
	@Override public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
	
		this.handleBack(false, true);
			
		switch (item.getItemId()) {
			case R.id.menuSettings:
				startActivity(new Intent(getBaseContext(), Preferences.class));
				break;
	
			case R.id.newDocument:
				controller.dispatchAction(1, null);
				break;
	
			case R.id.openFile:
				controller.dispatchAction(2, null);
				break;
	
			case R.id.saveFile:
				
				if (controller.isUntitled())
					controller.updateBrowserPath();
				else
					controller.dispatchAction(-1, null);
				
				break;
	
			case R.id.saveFileAs:
				controller.updateBrowserPath();
				break;
				
			default:
				handled = false;
		}
		
	return handled;
	}
	
	/**
	 * The recolor is paused only when recolorState is -1, and action 4 goes to the controller
	 * before the activity pauses.
	 */
	@Override protected void onPause() {
	
		if (-1 == sourceEditor.recolorState)
			sourceEditor.scheduleRecolor(false);
	
		controller.dispatchAction(4, null);
		super.onPause();
	}
	
	/**
	 * Settings are reloaded on every resume, with false and the saved intent URI, and recoloring
	 * is resumed.
	 */
	@Override public void onResume() {
		super.onResume();
		this.controller.loadSettings(false, dataUri);
		sourceEditor.scheduleRecolor(true);
	}
	
	/**
	 * Request 1 is the save dialog started by openFileBrowser. Request 0 stores the chosen file
	 * and opens it. Request 1 joins WorkDir and FileName directly, so WorkDir must already end in
	 * a separator. It then writes the file and, on success, derives the text type from the new
	 * name and reapplies it only when it changed.
	 */
	@Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	
		switch (requestCode) {
			case 0:
				if (resultCode == Activity.RESULT_OK) {
					String path = "" + data.getStringExtra("FileName");
					String startDir = "" + data.getStringExtra("WorkDir");
					this.controller.settings.setOpenedFile(path, startDir);
					this.controller.reloadEditor();
					this.controller.loadFileAsync(this.controller.editor);
				}
			break;
		
			case 1:
				if (resultCode == Activity.RESULT_OK) {
					boolean hasSucceeded = true;
					String nextName = "" + data.getStringExtra("FileName");
					String workDir = "" + data.getStringExtra("WorkDir");
					String fullPath = workDir + nextName;
					this.controller.settings.setOpenedFile(fullPath, workDir);
					this.controller.setDirty(true);

					if (this.controller.saveSession(false)) {
						int oldType = this.controller.settings.settings.textType;
						this.controller.settings.settings.textType = this.controller.editor.resolveFileType(fullPath);
						this.controller.addRecentFile();

						if (oldType != this.controller.settings.settings.textType)
							this.controller.syncEditorView();

						this.controller.updateTitle();
					} else
						hasSucceeded = false;

					// On a failed write, the notice with the attempted name is posted through
					// runOnUiThread.
					if (!hasSucceeded)
						runOnUiThread(new ErrorDialogRunnable(this, nextName));
				}
		}
		
	}
	
	final Editable getEditorText() {
		return sourceEditor.getText();
	}
	
	final int cursorPosition() {
		return sourceEditor.getSelectionStart();
	}
	
	/**
	 * Labels come from the same eight-slot block that onClick uses; slot 0, the tab button, keeps
	 * its label.
	 */
	private void updateButtonLabels() {
		int off = sourceEditor.editMode * 8;
		mButtonFN1.setText(buttonLabels[off + 1]);
		mButtonFN2.setText(buttonLabels[off + 2]);
		mButtonHD1.setText(buttonLabels[off + 3]);
		mButtonHD2.setText(buttonLabels[off + 4]);
		mButtonFN3.setText(buttonLabels[off + 5]);
		mButtonFN4.setText(buttonLabels[off + 6]);
		mButtonQuotes.setText(buttonLabels[off + 7]);
	}
	
	/**
	 * Builds the unsaved-changes prompt. local chooses between Save As and Save. auto replaces the
	 * message and turns the neutral button into an autosave choice. action 0 labels the negative
	 * button as don't-save rather than cancel. action and cstmSaveTitle are handed to the button
	 * listeners.
	 */
	final void showSaveDialog(int action, boolean local, boolean auto, String cstmSaveTitle) {
		AlertDialog.Builder saveDialog = new AlertDialog.Builder(this);
		saveDialog.setTitle(getString(R.string.unsaved));
		saveDialog.setCancelable(true);
		saveDialog.setMessage(getString(R.string.savetext));
		saveDialog.setPositiveButton(local ? getString(R.string.save_as) : getString(R.string.save_file), new SaveDialogListener(this, local, cstmSaveTitle, action));

		if (auto) {
			saveDialog.setMessage(getString(R.string.savetext_auto));
			saveDialog.setNeutralButton(getString(R.string.autosave), new ConfirmSaveClickListener(this, cstmSaveTitle));
		} else
			saveDialog.setNeutralButton(getString(R.string.cnl), (dialog, which) -> dismissDialog(dialog));
		
		saveDialog.setNegativeButton(action == 0 ? getString(R.string.dontsave) : getString(R.string.cancel), new DontSaveListener(this, action, cstmSaveTitle));
		saveDialog.show();
	}
	
	/**
	 * A local save always uses menu action 6 with false and ignores action; otherwise the given
	 * action is passed with true.
	 */
	final void saveDocument(boolean local, String cstmSaveTitle, int action) {
		
		if (local)
			controller.handleMenuAction(6, cstmSaveTitle, false);
		else
			controller.handleMenuAction(action, cstmSaveTitle, true);
	}
	
	final void openRecent(String file) {
		controller.handleMenuAction(5, file, true);
	}
	 
	final void performFileAction(int action, String path) {
		controller.handleMenuAction(action, path, false);
	}
	
	/**
	 * clearCache(false) drops only the in-memory cache and keeps the disk files.
	 */
	final void clearWebCache() {
		this.webView.stopLoading();
		this.webView.clearCache(false);
	}
	
	/**
	 * Returns true when an open suggestion list was closed, so a caller can treat its event as
	 * consumed. Unless default suggestions are showing, the completion at offset 0 is applied as
	 * the list closes.
	 */
	final boolean dismissSuggestions() {
		boolean result = false;
		
		if (suggestionsVisible) {
			setSuggestionsVisible(false);

			if (!sourceEditor.showingDefaults)
				sourceEditor.applyCompletion(0);
			
			result = true;
		}
		
		return result;
	}
	
	final void setSuggestionsVisible(boolean visible) {
		suggestionsVisible = visible;
	
		if (visible)
			suggestionsLayout.setVisibility(View.VISIBLE);
		else
			suggestionsLayout.setVisibility(View.GONE);
	}
	
	/**
	 * A plain, case-sensitive substring search starting at searchIndex. After a match at 10 for
	 * "abc", the next press searches from 13, and after a replace from the end of the inserted
	 * text. A miss resets searchIndex to 0, so the next press
	 * starts again from the top. In replace mode the matched range is selected first and then
	 * replaced with the text of the replace field.
	 */
	private void findText(boolean findReplace) {
		String findText = mEditFind.getText().toString();
		int len = findText.length();
		Editable editable = sourceEditor.getText();
		
		searchIndex = editable.toString().indexOf(findText, searchIndex);
	
		if (-1 != searchIndex) {
			sourceEditor.requestFocus();
			sourceEditor.highlightLimit = searchIndex + 1500;
			sourceEditor.setSelection(searchIndex, searchIndex + len);
	
			if (findReplace && -1 != searchIndex) {
				String replaceText = mEditReplace.getText().toString();
				editable.replace(searchIndex, searchIndex + len, replaceText);
				len = replaceText.length();
			}
			searchIndex += len;
			
			sourceEditor.requestRecolorAt(sourceEditor.getLineOffsetAt(sourceEditor.getScrollY()));
		} else
			searchIndex = 0;
	}
	
	/**
	 * Does nothing when asked to hide a pad that is already hidden. Showing it closes other
	 * overlays, reveals undo and redo, and gives mButtonUp the up icon; hiding it restores the
	 * arrows icon. With forceCopyPaste set, showing leaves the copy-paste row as it is.
	 */
	final void setNaviVisible(boolean visible, boolean forceCopyPaste) {
		
		if (visible || naviLayout.getVisibility() == View.VISIBLE) {
			int vis = visible ? View.VISIBLE : View.GONE;

			if (visible) {
				handleBack(false, true);
				if (mButtonUndo.getVisibility() != View.VISIBLE) {
					mButtonUndo.setVisibility(vis);
				}
				
				if (mButtonRedo.getVisibility() != View.VISIBLE) {
					mButtonRedo.setVisibility(vis);
				}
				
				mButtonUp.setImageDrawable(upIcon);
			} else {
				mButtonUp.setImageDrawable(arrowsIcon);
			}

			naviLayout.setVisibility(vis);
		
			if (!forceCopyPaste || !visible)
				copyPasteLayout.setVisibility(vis);
		}
	}

	/**
	 * Opening the bar resets the find position, closes other overlays and saves the content with
	 * false.
	 */
	final void setSearchVisible(boolean visible) {
	
		if (visible) {
			searchIndex = 0;
			this.handleBack(false, true);
			controller.setNaviVisible(false);
		}
		
		searchLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * With forceDismiss, the transitions container moves out, the preview layout is shown and the
	 * action bar hides; without it, the preview layout moves out and the container comes back.
	 * From API 12 this is a 200 ms slide with fade, to the right for the container and to the left
	 * for the preview, and its listener receives both layouts. Earlier versions swap the
	 * visibilities at once. Back handling runs only for forceDismiss and passes withRecent false,
	 * so the preview is not treated as an overlay to close.
	 */
	protected final void setPreviewVisible(final boolean forceDismiss) {
	
		if (forceDismiss)
			this.handleBack(false, false);
		
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR1) {
		
			if (forceDismiss) {
				View subLayer = transitionsContainer;
				LinearLayout mainLayer = previewLayout;
				float width = (float) subLayer.getWidth();
				subLayer.animate().translationX(width).alpha(0.0F).setDuration(200L)
						.setListener(new HideViewAnimationListener(mainLayer, subLayer));
			} else {
				View subLayer = previewLayout;
				RelativeLayout mainLayer = transitionsContainer;
				float width = (float) -subLayer.getWidth();
				subLayer.animate().translationX(width).alpha(0.0F).setDuration(200L)
						.setListener(new SwapViewAnimatorListener(mainLayer, subLayer));
			}
		} else {
			transitionsContainer.setVisibility(forceDismiss ? View.GONE : View.VISIBLE);
			previewLayout.setVisibility(forceDismiss ? View.VISIBLE : View.GONE);
		}
		
		if (forceDismiss)
			this.getActionBar().hide();
		else
			this.getActionBar().show();
	}
	 
	/**
	 * Opening the panel closes other overlays, hides the extra row and decides whether the rating
	 * banner shows. Closing it restores the extra row only if the undo button is visible. The
	 * panel slides in to x 0 over 100 ms, or slides right by its own width and fades out.
	 * recentVisible is updated at the end in both cases.
	 */
	protected final void setRecentVisible(boolean visible) {
	
		if (visible) {
			handleBack(false, true);
			extraLayout.setVisibility(View.GONE);
			// The rating banner shows only with 4 to 8 recent files and a rateItCount above 9: 5
			// files with a count of 10 show it, while a count of 9 hides it.
			rateLayout.setVisibility(controller.settings.recentFiles.size() > 8 || controller.settings.recentFiles.size() < 4 || 9 >= controller.settings.settings.rateItCount ? View.GONE : View.VISIBLE);
		} else if (mButtonUndo.getVisibility() == View.VISIBLE)
			extraLayout.setVisibility(View.VISIBLE);
	
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR1) {
            View subLayer;
        
			if (visible) {
				subLayer = recentLayout;
				subLayer.setVisibility(View.VISIBLE);
			
				subLayer.animate().translationX(0f).alpha(1.0f)
						.setDuration(100L)
						.setListener(new ClearAnimationListener(subLayer));
			} else {
				subLayer = recentLayout;
				float width = (float) subLayer.getWidth();
				subLayer.animate().translationX(width).alpha(0.0F)
						 .setDuration(100L)
						 .setListener(new HideViewAnimatorListener(subLayer));
			}
		} else {
			recentLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
		
		recentVisible = visible;
	}
	
	/**
	 * Loads either url or, when url is null, the text of editable as HTML, so editable must be
	 * non-null in that case. A URL with a fragment loads the part before '#' first, then hands the
	 * full URL to LoadUrlCallback after 500 ms on the main thread. The data path builds a MIME
	 * type such as "text/html; charset=utf-8", with the encoding defaulting to utf-8.
	 */
	protected final void loadPage(String url, Editable editable, String encoding, boolean updateButton) {
		String mimeType = "text/html; charset=";
		hasAnchor = false;
		webView.stopLoading();
			
		if (updateButton && textViewPreview != null)
			textViewPreview.setText(url != null ? url : "");
		
		if (url != null) {
		
			if (url.contains("#")) {
				String targetId = url.substring(0, url.indexOf('#'));
				hasAnchor = true;
				webView.loadUrl(targetId);
				// jump to the anchor once the page had time to load
				Observable.timer(500L, TimeUnit.MILLISECONDS)
						.observeOn(AndroidSchedulers.mainThread())
						.subscribe(new LoadUrlCallback(this, url));
			} else
				webView.loadUrl(url);
		} else {
		
			if (encoding == null)
				encoding = "utf-8";

			String dataString = editable.toString();
			mimeType += encoding;
			webView.loadData(dataString, mimeType, encoding);
		}
		
	}
	 
	/**
	 * Opens FileBrowser as a save dialog with request code 1, which onActivityResult handles. path
	 * and name must be non-null. An empty path leaves out WorkDir, and an empty name is replaced
	 * by the default extension for the current edit mode. Any exception is only printed.
	 */
	final void openFileBrowser(String path, String name) {
	
		try {
			Intent fileIntent = new Intent();
			fileIntent.setClass(this, FileBrowser.class);
			
			if (!path.equals(""))
				fileIntent.putExtra("WorkDir", path);
			
			if (!name.equals(""))
				fileIntent.putExtra("FileName", name);
			else {
				String ext = FileBrowser.extensionFor(sourceEditor.editMode);
				fileIntent.putExtra("FileName", ext);
			}
			
			fileIntent.putExtra("SaveDialog", "true");
			startActivityForResult(fileIntent, 1);
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	
	}
	
	static final void dismissDialog(DialogInterface dialog) {
		dialog.dismiss();
	}
	
	/**
	 * Makes the document untitled with the chosen text type, marks the settings dirty, saves them
	 * and refreshes the title, then switches the edit mode and the labels. The recolor and the
	 * extra row follow only when setEditMode reports a change.
	 */
	final void confirmSelection(AlertDialog dialog, int which) {
	    controller.settings.lastOpenedFile = "";
		controller.settings.settings.textType = which;
		controller.settings.hasContent = true;
		controller.settings.clearText(controller.editor.getBaseContext(), true);
		controller.updateTitle();

        Editor editor = controller.editor;
		boolean textTypeUpdated = editor.sourceEditor.setEditMode(which);
		editor.updateButtonLabels();

		if (textTypeUpdated) {
			editor.sourceEditor.requestRecolor();
			editor.extraLayout.setVisibility(View.VISIBLE);
		}
		
		dialog.dismiss();
	}

	/**
	 * Sets the edit mode from the file path and relabels the shortcut buttons only when the mode
	 * changed. Returns the new mode so callers can store it as the text type.
	 */
	final int resolveFileType(String path) {
		SourceEditor editor = sourceEditor;
		int lastEditMode = editor.editMode;
		editor.editMode = FileBrowser.typeOf(path);
		
		if (lastEditMode != editor.editMode)
			updateButtonLabels();
		
		return sourceEditor.editMode;
	}
}
