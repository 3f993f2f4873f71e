// Stand-in for the PinLockView library (com.andrognito.pinlockview), not its real code: the
// library is not served by any package registry. Callbacks of PinLockView, as LockActivity uses them.
package com.andrognito.pinlockview;

public interface PinLockListener {
    /** The entered PIN reached the PIN length. */
    void onComplete(String pin);

    /** The last digit was deleted. */
    void onEmpty();

    /** A digit was added or deleted. */
    void onPinChange(int pinLength, String intermediatePin);
}
