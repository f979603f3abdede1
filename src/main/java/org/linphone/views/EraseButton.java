/*
 * Wires its own click and long-click listeners, and both edit the AddressText handed over by
 * setAddressWidget, so that call must come before the first tap.
 */
package org.linphone.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/** Erases the character before the cursor of the address field; a long click clears it. */
public class EraseButton extends ImageView implements AddressAware, View.OnClickListener, View.OnLongClickListener {
    private AddressText mAddress;

    public EraseButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
        setOnLongClickListener(this);
    }

    @Override
    public void setAddressWidget(AddressText address) {
        mAddress = address;
    }

    @Override
    public void onClick(View v) {
        // With no selection, getSelectionStart is -1 and the text length is used instead, so "123"
        // loses its "3". A cursor at 0 erases nothing.
        int cursor = mAddress.getSelectionStart() < 0 ? mAddress.length() : mAddress.getSelectionStart();
        if (cursor > 0) {
            mAddress.getText().delete(cursor - 1, cursor);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        mAddress.getText().clear();
        return true;
    }
}
