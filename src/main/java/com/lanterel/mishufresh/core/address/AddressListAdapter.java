package com.lanterel.mishufresh.core.address;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanterel.mishufresh.R;
import com.lanterel.mishufresh.entity.UserAddress;

import java.util.List;

/**
 * Backs the address ListView with a list of UserAddress, reusing row views through a holder. In
 * choice mode each row shows a selector image, marked for the row whose id equals cSelectedItemId.
 * Edit and delete taps go to the Activity passed in, which must implement OnUserHandListener.
 */
public class AddressListAdapter extends BaseAdapter {
	private List<UserAddress> cAddressList;
	private Activity cContext;
	private boolean cIsChoiceMode;
	/**
	 * -1 marks no row, since it is compared directly with address ids.
	 */
	private long cSelectedItemId;
    private  OnUserHandListener cOnUserHandListener;

	public AddressListAdapter(Activity context, boolean isSelectMode) {
		cContext = context;
		cIsChoiceMode = isSelectMode;
		cSelectedItemId = -1;
        // Throws ClassCastException if the activity does not implement OnUserHandListener.
        cOnUserHandListener= (OnUserHandListener) context;
	}

	public Activity getContext() {
		return cContext;
	}

	/**
	 * Keeps the caller's list reference; the caller must call notifyDataSetChanged afterwards.
	 */
	public void setAddressList(List<UserAddress> addressList) {
		cAddressList = addressList;
	}

	public void setSelectedItemId(long selectedItemId) {
		cSelectedItemId = selectedItemId;
	}


	@Override
	public int getCount() {
		// A list not set yet counts as empty.
		return cAddressList == null ? 0 : cAddressList.size();
	}

	@Override
	public Object getItem(int position) {
		return cAddressList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Returns the address id, so the id in ListView click callbacks matches what
		// setSelectedItemId compares.
		return cAddressList.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// New rows inflate and look up their views once; recycled rows get their holder back from
		// the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_user_address, null);
            holder = new ViewHolder();
            holder.cImgSelector = (ImageView) convertView.findViewById(R.id.img_selector);
            holder.cTextName = ((TextView) convertView.findViewById(R.id.text_receiver));
            holder.cTextNumber = (TextView) convertView.findViewById(R.id.text_number);
            holder.cTextDefault = (TextView) convertView.findViewById(R.id.text_addr_default);
            holder.cTextAddress = (TextView) convertView.findViewById(R.id.text_address);
            holder.cTextAddressEdit= (TextView) convertView.findViewById(R.id.text_addr_edit);
            holder.cTextAddressDelete = (TextView) convertView.findViewById(R.id.text_addr_delete);
            // Visibility is set only when a row is created, since cIsChoiceMode never changes
            // after construction.
            if (cIsChoiceMode) {
                holder.cImgSelector.setVisibility(View.VISIBLE);
            } else {
                holder.cImgSelector.setVisibility(View.GONE);
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
		// Rebinds on every call because a recycled row may have shown a different address.
		holder.setAddress(cAddressList.get(position));
		return convertView;
	}

	interface OnUserHandListener{
	    public void editAddress(UserAddress userAddress);
        public void deleteAddress(UserAddress userAddress);
	}

	private class ViewHolder {
		private ImageView cImgSelector;
        private TextView cTextName;
        private TextView cTextNumber;
        private TextView cTextDefault;
        private TextView cTextAddress;
        private TextView cTextAddressEdit;
        private TextView cTextAddressDelete;

		private void goToEdit(UserAddress address) {
            cOnUserHandListener.editAddress(address);
		}

		private void delete(UserAddress address) {
            cOnUserHandListener.deleteAddress(address);
		}

		private void setAddress(UserAddress address) {
			if (cIsChoiceMode) {
				// The selected state is only touched in choice mode.
				cImgSelector.setSelected(address.getId() == cSelectedItemId);
			}
			cTextName.setText(address.getName());
			cTextNumber.setText(address.getNumber());
			if (address.isDefault()) {
                cTextDefault.setVisibility(View.VISIBLE);
			} else {
                cTextDefault.setVisibility(View.GONE);
			}
			cTextAddress.setText(address.getFullAddress());
			// Listeners are replaced on each bind so a tap acts on the address the row shows now.
			cTextAddressEdit.setOnClickListener(v -> {
				goToEdit(address);
			});
			cTextAddressDelete.setOnClickListener(v -> {
				delete(address);
			});
		}
	}
}
