/*
 * Supplies contact rows to a list view and lets a search box narrow them by name. The list given
 * to the constructor is both what the view shows and what filter rewrites, while a copy taken at
 * construction keeps the full set to rebuild from. getView inflates the contactsview layout only
 * when no recycled row is passed in, fills name, number, check state and thumbnail from the
 * SelectUser at that position, and tags the row with it.
 */
package org.linphone.piper;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.linphone.R;

public class SelectUserAdapter extends BaseAdapter {
	/**
	 * This is the same list object the caller passed in, so the clear and add calls in filter
	 * change the caller's list too.
	 */
	public List<SelectUser> _data;
	Context _c;
	/**
	 * Snapshot of the constructor's list; later changes to _data are not in it, and filter always
	 * rebuilds from it.
	 */
	private ArrayList<SelectUser> arraylist;

	ViewHolder v;

	public SelectUserAdapter(List<SelectUser> selectUsers, Context context) {
		_data = selectUsers;
		_c = context;
		this.arraylist = new ArrayList<>();
		this.arraylist.addAll(_data);

	}

	@Override
	public int getCount() {
		return _data.size();
	}

	@Override
	public Object getItem(int position) {
		return _data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever filter changes the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			LayoutInflater vi = (LayoutInflater) _c
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			convertView = vi.inflate(R.layout.contactsview, null);
			Log.e("Inside","here--------------------------- In view1");
		} else {
			Log.e("Inside","here--------------------------- In view2");
		}

		v = new ViewHolder();

		v.title = (TextView) convertView.findViewById(R.id.name);
		v.check = (CheckBox) convertView.findViewById(R.id.check);
		v.phone = (TextView) convertView.findViewById(R.id.no);
		v.image = (CircleImageView) convertView.findViewById(R.id.image);
		v.root = (LinearLayout) convertView.findViewById(R.id.root);

		SelectUser user = _data.get(position);
		v.title.setText(user.getName());
		v.check.setChecked(user.getCheckedBox());
		v.phone.setText(user.getPhone());

		// A null thumbnail, or any exception while setting it, falls back to the instead_user
		// drawable.
		try {
			if (user.getThumb() != null) {

				v.image.setImageBitmap(user.getThumb());
			}
			else {
				v.image.setImageResource(R.drawable.instead_user);
			}

		} catch (Exception e) {
			v.image.setImageResource(R.drawable.instead_user);
			e.printStackTrace();
		}
		Log.e("Image Thumb", "--------------" + user.getThumb());
		// Tagging the row with its SelectUser lets a click handler read the contact straight from
		// the view.
		convertView.setTag(user);
		
		

		// Alternates the row background by parity: positions 0, 2 and 4 get the first color,
		// positions 1, 3 and 5 the second.
		if (position % 2 == 0){
			v.root.setBackgroundColor(Color.parseColor("#fefefe"));
		}
		else {
			v.root.setBackgroundColor(Color.parseColor("#2edae4e2"));
		}

		return convertView;

	}

	static class ViewHolder {
		TextView title;
		TextView phone;
		CheckBox check;
		CircleImageView image;
		LinearLayout root;
	}

	/**
	 * Matching is a case-insensitive substring test on the name. For example, filter("ann")
	 * becomes "ANN" and keeps "Joanne", and an empty string restores every contact from the
	 * snapshot. notifyDataSetChanged then redraws the list.
	 */
	public void filter(String charText) {
		charText = charText.toUpperCase(Locale.getDefault());
		_data.clear();
		if (charText.length() == 0) {
			_data.addAll(arraylist);
		} else {
			for (SelectUser wp : arraylist) {
				if (wp.getName().toUpperCase(Locale.getDefault())
						.contains(charText)) {
					_data.add(wp);
				}
			}
		}
		notifyDataSetChanged();
	}

}
