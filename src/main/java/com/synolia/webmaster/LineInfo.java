/*
 * One layout line's start offset and text-line number; offset starts at -1 until filled.
 */
package com.synolia.webmaster;

final class LineInfo {
    int paragraph = 0;
    int offset = -1;
}
