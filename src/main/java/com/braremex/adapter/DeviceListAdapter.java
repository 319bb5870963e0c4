/*
 * Builds a sectioned Bluetooth device list from two lists, bonded devices and scanned devices, as
 * one flat sequence of positions. getCount, getItem and getItemViewType all map a position onto
 * the same layout: a bonded title and bonded rows, shown only when any exist; then a not-bonded
 * title; then either the scanned rows or a single empty row. Add and update methods change the
 * lists in place and call notifyDataSetChanged so the list redraws.
 */
package com.braremex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.braremex.context.ObandAppLog;
import com.braremex.device.ObandDevice;
import com.braremex.touchfitapp.R;

import java.util.ArrayList;

public class DeviceListAdapter extends BaseAdapter {
	public static final String TAG = DeviceListAdapter.class.getSimpleName();
	private final ArrayList<ObandDevice> mListBondedValues = new ArrayList<ObandDevice>();
	private final ArrayList<ObandDevice> mListValues = new ArrayList<ObandDevice>();
	/**
	 * A single probe object that is reused: updateRssiOfBondedDevice sets its address and then
	 * calls indexOf, which uses the comparator's own equals against each bonded device.
	 */
	private final ObandDevice.AddressComparator comparator = new ObandDevice.AddressComparator();
	/**
	 * View type values must stay below getViewTypeCount, which is 3.
	 */
	private final static int TYPE_TITLE = 0;
	private final static int TYPE_ITEM = 1;
	private final static int TYPE_EMPTY = 2;
	private final Context mContext;

	public DeviceListAdapter(Context context) {
		mContext = context;
	}

	public void addBondedDevice(ObandDevice device) {
		ObandAppLog.v(TAG, "=============addbounddevice");
		mListBondedValues.add(device);
		notifyDataSetChanged();
	}

	public ArrayList<ObandDevice> getmListValues() {
		return mListValues;
	}

	public ArrayList<ObandDevice> getmListBondedValues() {
		return mListBondedValues;
	}

	/**
	 * Mis a jour la valeur du RSSI pour un device deja connu en tant que bonded
	 * device.
	 * 
	 */
	public void updateRssiOfBondedDevice(String address, int rssi) {
		ObandAppLog.v(TAG, "=============updateRssiOfBondedDevice");
		comparator.address = address;

		int indexInBonded = mListBondedValues.indexOf(comparator);
		if (indexInBonded >= 0) {
			ObandDevice previousDevice = mListBondedValues.get(indexInBonded);
			previousDevice.setRssi(rssi);
			notifyDataSetChanged();
		}
	}

	/**
	 * Mis a jour la valeur du RSSI pour un device deja connu.
	 */
	public void updateScannDevice(ObandDevice device) {
		ObandAppLog.v(TAG, "=============updateScannDevice");
		// A device that is already bonded is never updated here, and unknown devices are not
		// added. Only RSSI is copied onto the stored object.
		boolean isPresentInBonded = mListBondedValues.contains(device);
		if (!isPresentInBonded) {
			int indexInNotBonded = mListValues.indexOf(device);
			if (indexInNotBonded >= 0) {
				ObandDevice previousDevice = mListValues.get(indexInNotBonded);
				previousDevice.setRssi(device.getRssi());
				notifyDataSetChanged();
			}
		}
	}

	public void addScannDevice(ObandDevice device) {
		// Nothing here stops duplicates; isContainDevice lets a caller check first.
		mListValues.add(device);
		notifyDataSetChanged();
	}

	public boolean isContainDevice(ObandDevice device) {
		return mListValues.contains(device);
	}

	public void clearDevices() {
		mListValues.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		int count = 0;
		// "bonded title" + bonded devices, only if there are bonded devices;
		// then "not bonded title" + "not bonded devices", or "empty" if there
		// are no "not bonded devices"
		int bondedSize = mListBondedValues.size() + 1;
		// With 2 bonded and 0 scanned devices the count is 2 + 3 = 5: a title, 2 devices, a title
		// and the empty row. With no bonded and 3 scanned devices it is 4.
		count += mListValues.isEmpty() ? 2 : mListValues.size() + 1;
		if (bondedSize != 1) {
			count += bondedSize;
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		int bondedTitlePosition = 0;
		int bondedSize = mListBondedValues.size() + 1;
		Object item = null;

		if (mListBondedValues.isEmpty()) {
			if (position == bondedTitlePosition) {
				item = Integer.valueOf(R.string.scanner_subtitle__not_bonded);
			} else {
				item = mListValues.get(position - 1);
			}
		} else {
			if (position == bondedTitlePosition) {
				item = Integer.valueOf(R.string.scanner_subtitle_bonded);
			} else if (position < bondedSize) {
				item = mListBondedValues.get(position - 1);
			} else if (position == bondedSize) {
				item = Integer.valueOf(R.string.scanner_subtitle__not_bonded);
			} else {
				// With 2 bonded devices, position 3 is the not-bonded title and position 4 maps to
				// scanned index 0. The empty row has no item, and getView never asks for one.
				int startPosition = 2 + mListBondedValues.size();
				item = mListValues.get(position - startPosition);
			}
		}
		return item;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// key_title + key_empty + key_value
		return 3;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// Only device rows can be clicked; titles and the empty row cannot.
		return (getItemViewType(position) == TYPE_ITEM) ? true : false;
	}

	@Override
	public int getItemViewType(int position) {
		if (position == 0 || //
				(!mListBondedValues.isEmpty() && (position == mListBondedValues
						.size() + 1))) {
			return TYPE_TITLE;
		} else if (position == getCount() - 1 && mListValues.isEmpty()) {
			return TYPE_EMPTY;
		} else {
			return TYPE_ITEM;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = LayoutInflater.from(mContext);
		View view = convertView;
		int type = getItemViewType(position);
		switch (type) {
		case TYPE_TITLE: {
			if (view == null) {
				view = inflater.inflate(R.layout.device_list_title, parent,
						false);
			}
			TextView body = (TextView) view;
			// A title item is a string resource id stored as an Integer.
			body.setText(((Integer) getItem(position)).intValue());
		}
			break;

		case TYPE_EMPTY: {
			if (view == null) {
				view = inflater.inflate(R.layout.device_list_empty, parent,
						false);
			}
		}
			break;

		case TYPE_ITEM:
		default: {
			if (view == null) {
				view = inflater.inflate(R.layout.device_list_row, parent, false);
				ViewHolder holder = new ViewHolder();
				holder.name = (TextView) view.findViewById(R.id.bledevicenametxt);
				holder.address = (TextView) view
						.findViewById(R.id.bledeviceaddresstxt);
				holder.rssi = (ImageView) view.findViewById(R.id.bledevicerssiimg);
				holder.rssitxt = (TextView) view.findViewById(R.id.bledevicerssitxt);
				view.setTag(holder);
			}
			ObandDevice device = (ObandDevice) getItem(position);
			ViewHolder holder = (ViewHolder) view.getTag();
			holder.name.setText(device.getName());
			holder.address.setText("(" + device.getBleDevice().getAddress()
					+ ")");
			// Bonded devices : Si c'est un bonded device sans valeur de RSSI,
			// on cache le signal.
			if (device.isBonded() && (device.getRssi() == -1000)) {
				holder.rssi.setVisibility(View.GONE);
				holder.rssitxt.setVisibility(View.GONE);
			} else {
				// This maps RSSI to a 0 to 100 image level: -127 gives 0, 20 gives 100, and -60
				// gives 100 * 67 / 147 = 45 after truncation.
				int level = (int) (100f * (127f + device.getRssi())
						/ 147f);
				holder.rssi.setImageLevel(level);
				holder.rssitxt.setText(device.getRssi() + "");
				holder.rssi.setVisibility(View.VISIBLE);
				holder.rssitxt.setVisibility(View.VISIBLE);
			}
		}
			break;
		}
		return view;
	}

	/**
	 * Used only by device rows; title and empty views have no tag.
	 */
	private class ViewHolder {
		private TextView name;
		private TextView address;
		private ImageView rssi;
		private TextView rssitxt;
	}

}
