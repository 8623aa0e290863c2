/*
 * Binds the Editor's views. The constructor looks up each view by resource id inside the given
 * source view and assigns it, cast to its widget type, straight to a field of the target, so those
 * fields cannot be private. Lookups run in the order written. If one fails, ButterKnife's Utils
 * throws, and the fields after it stay unassigned. unbind is the Unbinder hook and has an empty
 * body here.
 */
package com.synolia.webmaster;

import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class Editor_ViewBinding implements Unbinder {

    /**
     * Must run after the layout holding all these ids has been inflated into source.
     * Utils.findRequiredViewAsType throws IllegalStateException when an id is absent or the view
     * is not of the requested class. So a layout change that drops or retypes any of these views
     * fails here, not later at the first use.
     */
    public Editor_ViewBinding(Editor target, View source) {
        // The quoted field name only feeds the exception message, naming the target field that
        // could not be bound; keep it in step with the field when renaming.
        target.mButtonPreview = Utils.findRequiredViewAsType(source, R.id.buttonPreview, "field 'mButtonPreview'", ImageButton.class);
        target.mButtonTab = Utils.findRequiredViewAsType(source, R.id.buttonTab, "field 'mButtonTab'", Button.class);
        target.mButtonFN1 = Utils.findRequiredViewAsType(source, R.id.buttonFN1, "field 'mButtonFN1'", Button.class);
        target.mButtonFN2 = Utils.findRequiredViewAsType(source, R.id.buttonFN2, "field 'mButtonFN2'", Button.class);
        target.mButtonFN3 = Utils.findRequiredViewAsType(source, R.id.buttonFN3, "field 'mButtonFN3'", Button.class);
        target.mButtonFN4 = Utils.findRequiredViewAsType(source, R.id.buttonFN4, "field 'mButtonFN4'", Button.class);
        target.mButtonQuotes = Utils.findRequiredViewAsType(source, R.id.buttonQuotes, "field 'mButtonQuotes'", Button.class);
        target.mButtonHD1 = Utils.findRequiredViewAsType(source, R.id.buttonHD1, "field 'mButtonHD1'", Button.class);
        target.mButtonHD2 = Utils.findRequiredViewAsType(source, R.id.buttonHD2, "field 'mButtonHD2'", Button.class);
        target.mButtonRate = Utils.findRequiredViewAsType(source, R.id.buttonRate, "field 'mButtonRate'", Button.class);
        target.mButtonNoRate = Utils.findRequiredViewAsType(source, R.id.buttonNoRate, "field 'mButtonNoRate'", Button.class);
        // Back, close-find and the toolbar switch are bound as ImageView, not Button, so the
        // layout must declare them as ImageView or a subclass of it.
        target.mButtonBack = Utils.findRequiredViewAsType(source, R.id.buttonBack, "field 'mButtonBack'", ImageView.class);
        target.btnCloseFind = Utils.findRequiredViewAsType(source, R.id.buttonCloseFind, "field 'btnCloseFind'", ImageView.class);
        target.mButtonShowToolbar = Utils.findRequiredViewAsType(source, R.id.switchToolbar, "field 'mButtonShowToolbar'", ImageView.class);
        target.mButtonUndo = Utils.findRequiredViewAsType(source, R.id.buttonUndo, "field 'mButtonUndo'", ImageButton.class);
        target.mButtonRedo = Utils.findRequiredViewAsType(source, R.id.buttonRedo, "field 'mButtonRedo'", ImageButton.class);
        // mButtonUp is bound to R.id.buttonArrows; the field and id names differ, so search by the
        // id when tracing this view in the layout.
        target.mButtonUp = Utils.findRequiredViewAsType(source, R.id.buttonArrows, "field 'mButtonUp'", ImageButton.class);
        target.mButtonDown = Utils.findRequiredViewAsType(source, R.id.buttonDown, "field 'mButtonDown'", ImageButton.class);
        target.mButtonLeft = Utils.findRequiredViewAsType(source, R.id.buttonLeft, "field 'mButtonLeft'", ImageButton.class);
        target.mButtonRight = Utils.findRequiredViewAsType(source, R.id.buttonRight, "field 'mButtonRight'", ImageButton.class);
        target.mButtonSearch = Utils.findRequiredViewAsType(source, R.id.buttonSearch, "field 'mButtonSearch'", ImageButton.class);
        target.mButtonCopy = Utils.findRequiredViewAsType(source, R.id.buttonCopy, "field 'mButtonCopy'", Button.class);
        target.mButtonPaste = Utils.findRequiredViewAsType(source, R.id.buttonPaste, "field 'mButtonPaste'", Button.class);
        // previewLayout comes from R.id.viewLayout and recentLayout from R.id.recentView; as with
        // several other fields here, the field name and the id differ.
        target.previewLayout = Utils.findRequiredViewAsType(source, R.id.viewLayout, "field 'previewLayout'", LinearLayout.class);
        target.recentLayout = Utils.findRequiredViewAsType(source, R.id.recentView, "field 'recentLayout'", LinearLayout.class);
        target.switchRecentLayout = Utils.findRequiredViewAsType(source, R.id.switchRecent, "field 'switchRecentLayout'", LinearLayout.class);
        target.rateLayout = Utils.findRequiredViewAsType(source, R.id.rateView, "field 'rateLayout'", LinearLayout.class);
        target.extraLayout = Utils.findRequiredViewAsType(source, R.id.layoutTextExtra, "field 'extraLayout'", LinearLayout.class);
        target.naviLayout = Utils.findRequiredViewAsType(source, R.id.layoutNavi, "field 'naviLayout'", LinearLayout.class);
        target.copyPasteLayout = Utils.findRequiredViewAsType(source, R.id.layoutCopyPaste, "field 'copyPasteLayout'", LinearLayout.class);
        target.mainToolbar = Utils.findRequiredViewAsType(source, R.id.rowButtons, "field 'mainToolbar'", LinearLayout.class);
        // searchLayout and suggestionsLayout are RelativeLayout while the rows above are
        // LinearLayout; changing a container type in the layout needs the matching class here.
        target.searchLayout = Utils.findRequiredViewAsType(source, R.id.searchView, "field 'searchLayout'", RelativeLayout.class);
        target.suggestionsLayout = Utils.findRequiredViewAsType(source, R.id.layoutSuggestions, "field 'suggestionsLayout'", RelativeLayout.class);
        target.mButtonGoto = Utils.findRequiredViewAsType(source, R.id.buttonGoto, "field 'mButtonGoto'", Button.class);
        target.mButtonFind = Utils.findRequiredViewAsType(source, R.id.buttonFind, "field 'mButtonFind'", Button.class);
        target.mButtonReplace = Utils.findRequiredViewAsType(source, R.id.buttonReplace, "field 'mButtonReplace'", Button.class);
        target.mEditGoto = Utils.findRequiredViewAsType(source, R.id.editGoto, "field 'mEditGoto'", EditText.class);
        target.mEditFind = Utils.findRequiredViewAsType(source, R.id.editSearch, "field 'mEditFind'", EditText.class);
        target.mEditReplace = Utils.findRequiredViewAsType(source, R.id.editReplace, "field 'mEditReplace'", EditText.class);
        target.suggestView = Utils.findRequiredViewAsType(source, R.id.rowSuggestions, "field 'suggestView'", ListView.class);
        target.recentListView = Utils.findRequiredViewAsType(source, R.id.recentList, "field 'recentListView'", ListView.class);
        target.btnClose = Utils.findRequiredViewAsType(source, R.id.buttonClose, "field 'btnClose'", ImageView.class);
        target.fileNameView = Utils.findRequiredViewAsType(source, R.id.fileName, "field 'fileNameView'", TextView.class);
        target.textViewPreview = Utils.findRequiredViewAsType(source, R.id.fileNamePreview, "field 'textViewPreview'", TextView.class);
        // The WebView from R.id.webViewMain is stored like any other field; nothing in this class
        // loads content into it.
        target.webView = Utils.findRequiredViewAsType(source, R.id.webViewMain, "field 'webView'", WebView.class);
        target.loadingPanel = Utils.findRequiredViewAsType(source, R.id.loadingPanel, "field 'loadingPanel'", RelativeLayout.class);
        target.transitionsContainer = Utils.findRequiredViewAsType(source, R.id.fullFrame, "field 'transitionsContainer'", RelativeLayout.class);
    }

    /**
     * Has no body, so calling unbind leaves every field assigned above still pointing at its view.
     */
    @Override
    public void unbind() {
    }

}
