/*
 * A plain EditText subclass with only the constructor that layout inflation uses.
 */
package org.linphone.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/** The dialer's number field. */
public class AddressText extends EditText {
    public AddressText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
