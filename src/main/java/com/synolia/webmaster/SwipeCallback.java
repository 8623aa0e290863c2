/*
 * Receives swipe directions from SwipeGestureListener: 1 up, 2 down, 3 left, 4 right.
 */
package com.synolia.webmaster;

interface SwipeCallback {
    void onSwipe(int i);
}
