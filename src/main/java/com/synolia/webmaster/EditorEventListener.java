/*
 * Passes SourceEditor's editing callbacks to the Editor activity held by an EditorController. Each
 * callback shows a panel, dismisses suggestions, or updates the navigation pad, dirty flag and
 * scroll.
 */
package com.synolia.webmaster;

final class EditorEventListener implements SourceEditor.OnChangeTextEditorListener {
    private EditorController owner;

    EditorEventListener(EditorController editorController) {
        this.owner = editorController;
    }

    @Override
    public final void onSave() {
        this.owner.editor.setPreviewVisible(true);
    }

    @Override
    public final void onReplace() {
        this.owner.editor.setRecentVisible(true);
    }

    @Override
    public final boolean onEnterPressed() {
        // The return value of dismissSuggestions becomes the answer of onEnterPressed.
        return this.owner.editor.dismissSuggestions();
    }

    @Override
    public final void onFind() {
        this.owner.editor.setSearchVisible(true);
    }

    @Override
    public final void onTextChanged() {
        this.owner.editor.handleBack(true, true);
    }

    /**
     * notify refreshes the suggestion adapter. The list is shown whenever suggestions exist and
     * hidden only when there are none and no refresh was asked; with notify true and no
     * suggestions, visibility stays as it was.
     */
    @Override
    public final void setCompletionVisible(boolean notify, boolean suggestionsPresent) {
        if (notify) {
            this.owner.suggestAdapter.notifyDataSetChanged();
        }
        if (suggestionsPresent) {
            this.owner.editor.setSuggestionsVisible(true);
        } else if (!notify) {
            this.owner.editor.setSuggestionsVisible(false);
        }
    }

    @Override
    public final void onCompletionApplied() {
        // Applying a completion hides the navigation pad and marks the buffer dirty.
        this.owner.setNaviVisible(false);
        this.owner.setDirty(true);
    }

    @Override
    public final void onPositionChanged(int i) {
        // A cursor move hides the navigation pad and passes the new position to syncScroll.
        this.owner.setNaviVisible(false);
        this.owner.editor.syncScroll(i);
    }
}
