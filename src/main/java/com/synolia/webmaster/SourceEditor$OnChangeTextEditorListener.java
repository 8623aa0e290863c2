package com.synolia.webmaster;

/**
 * Host callbacks; onEnterPressed's return value becomes onKeyPreIme's result.
 */
public interface SourceEditor$OnChangeTextEditorListener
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
