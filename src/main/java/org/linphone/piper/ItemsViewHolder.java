/*
 * RecyclerView holder for one item row. It looks up the name and price text views and the buy
 * button once, so that a bound row can fill them in.
 */
package org.linphone.piper;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.linphone.R;


public class ItemsViewHolder extends RecyclerView.ViewHolder {


    public TextView planName,planPrice;

    Button buy;

    public ItemsViewHolder(View itemView) {
        super(itemView);
        planName = itemView.findViewById(R.id.item_name);
        planPrice= itemView.findViewById(R.id.item_price);
        buy=itemView.findViewById(R.id.buyButton);

    }
}
