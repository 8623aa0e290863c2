package com.synolia.webmaster;

/**
 * Forwards source editor events to the activity through the owning controller.
 */
final class EditorEventListener implements SourceEditor.OnChangeTextEditorListener {
    private EditorController owner;

    EditorEventListener(EditorController editorController) {
        this.owner = editorController;
    }

    @Override
    public final void onSave() {
        this.owner.editor.setSaving(true);
    }

    @Override
    public final void onReplace() {
        this.owner.editor.setChanged(true);
    }

    @Override
    public final boolean onEnterPressed() {
        return this.owner.editor.isFileNameEmpty();
    }

    @Override
    public final void onFind() {
        this.owner.editor.setDirtyFlag(true);
    }

    @Override
    public final void onTextChanged() {
        this.owner.editor.updateCompletion(true, true);
    }

    @Override
    public final void setCompletionVisible(boolean notify, boolean suggestionsPresent) {
        // Notify alone leaves the status view as it is; it is hidden only when both flags are
        // false.
        if (notify) {
            this.owner.suggestAdapter.notifyDataSetChanged();
        }
        if (suggestionsPresent) {
            this.owner.editor.setStatusVisible(true);
        } else if (!notify) {
            this.owner.editor.setStatusVisible(false);
        }
    }

    @Override
    public final void onCompletionApplied() {
        // Applying a completion marks the buffer dirty after the content is reset.
        this.owner.saveContent(false);
        this.owner.setDirty(true);
    }

    @Override
    public final void onPositionChanged(int i) {
        this.owner.saveContent(false);
        this.owner.editor.moveTo(i);
    }
}
