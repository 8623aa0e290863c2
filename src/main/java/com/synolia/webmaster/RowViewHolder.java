package com.synolia.webmaster;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds references to the views of a list row.
 */
public final class RowViewHolder {
    /**
     * Kept as the row view's tag so recycled rows skip the view lookups.
     */
    TextView nameText;
    ImageView icon;
}
