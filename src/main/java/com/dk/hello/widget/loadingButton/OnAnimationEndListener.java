/*
 * Callback invoked with no arguments once an animation has finished.
 */
package com.dk.hello.widget.loadingButton;

interface OnAnimationEndListener {
    void onAnimationEnd();
}
