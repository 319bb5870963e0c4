/*
 * Loads the country array once in initUi, sorts it by leading letter with non-letters last, and
 * shows it through an inner adapter. The filter box swaps the adapter's list for a filtered copy
 * of the full list. The letter bar scrolls within whatever list is shown, and a tap returns the
 * chosen entry to the caller.
 */
package com.braremex.touchfitapp;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.braremex.base.BaseActivity;
import com.braremex.base.IBaseView;
import com.braremex.widget.sortlistview.CountryBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * 选择国家和地区：按首字母排序的国家列表，可输入过滤，右边字母条快速定位。
 * 选中后以结果码100返回，extra "city" = "国家名,区号"
 */
public class AZlistviewActivity extends BaseActivity implements IBaseView.InitUI {

	/** RegisterActivity和FindPwdBackActivity按结果码（REQ_INTENT = 100）取结果 */
	private static final int RESULT_CODE = 100;

	/** 右边字母条上的字母 */
	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
			"K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	private EditText filterEdit;
	private ListView countryListView;
	private TextView dialogTxt;
	private View sideBar;

	/** 全部国家，Brand = "国家名,区号" */
	private List<CountryBean> allCountries = new ArrayList<CountryBean>();

	private CountryAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText(R.string.select_country);
		showContentView(R.layout.azlistviewactivity, this);
	}

	@Override
	public void initUi() {
		filterEdit = (EditText) findViewById(R.id.filter_edit);
		countryListView = (ListView) findViewById(R.id.country_lvcountry);
		dialogTxt = (TextView) findViewById(R.id.dialog);
		sideBar = findViewById(R.id.sidrbar);

		// Each item is kept whole as Brand; getName and getCode later split it on commas.
		for (String item : getResources().getStringArray(R.array.smssdk_country_group_a)) {
			CountryBean country = new CountryBean();
			country.setBrand(item);
			allCountries.add(country);
		}
		Collections.sort(allCountries, new Comparator<CountryBean>() {
			@Override
			public int compare(CountryBean lhs, CountryBean rhs) {
				String l = getSortLetter(lhs), r = getSortLetter(rhs);
				// "#" goes after the letters
				if (!l.equals(r) && (l.equals("#") || r.equals("#"))) {
					return l.equals("#") ? 1 : -1;
				}
				// Otherwise names compare ignoring case; since a name's first letter leads that
				// comparison, letter groups fall in A-Z order, and two "#" names are ordered the
				// same way.
				return getName(lhs).compareToIgnoreCase(getName(rhs));
			}
		});

		adapter = new CountryAdapter();
		adapter.setCountries(allCountries);
		countryListView.setAdapter(adapter);
		countryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Reads from the adapter's current list, so after filtering the tapped position
				// still picks the country that is shown.
				CountryBean country = adapter.getItem(position);
				Intent data = new Intent();
				// For a Brand such as "Foo , 12" the extra is "Foo,12", since both parts are
				// trimmed.
				data.putExtra("city", getName(country) + "," + getCode(country));
				setResult(RESULT_CODE, data);
				finish();
			}
		});

		filterEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Trimmed, so text of only spaces counts as empty and brings back the full list.
				filter(s.toString().trim());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// Touching the letter bar shows the letter in the dialog view and moves the list to the
		// first country of that letter.
		sideBar.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL) {
					dialogTxt.setVisibility(View.INVISIBLE);
					return true;
				}
				// getY is a float, so this scales the touch point to a letter slot: with a
				// 540-pixel bar and 27 letters, y = 100 gives 100 / 540 * 27 = 5, which is "F".
				int index = (int) (event.getY() / v.getHeight() * LETTERS.length);
				// A finger dragged above or below the bar gives a negative index or one past "#",
				// so it is clamped to the first or last letter.
				index = Math.max(0, Math.min(LETTERS.length - 1, index));
				dialogTxt.setText(LETTERS[index]);
				dialogTxt.setVisibility(View.VISIBLE);
				int position = adapter.getPositionForLetter(LETTERS[index]);
				// -1 means no shown country starts with that letter, and the list stays where it
				// is.
				if (position != -1) {
					countryListView.setSelection(position);
				}
				return true;
			}
		});
	}

	/** 按国家名或区号过滤 */
	private void filter(String text) {
		if (text.length() == 0) {
			adapter.setCountries(allCountries);
			return;
		}
		String lower = text.toLowerCase(Locale.getDefault());
		List<CountryBean> filtered = new ArrayList<CountryBean>();
		for (CountryBean country : allCountries) {
			if (getName(country).toLowerCase(Locale.getDefault()).contains(lower)
					|| getCode(country).startsWith(text.replace("+", ""))) {
				filtered.add(country);
			}
		}
		// allCountries is left untouched here, which is why an empty filter can restore it.
		adapter.setCountries(filtered);
	}

	private static String getName(CountryBean country) {
		// A Brand without a comma yields the whole trimmed string both as name and as code.
		return country.getBrand().split(",")[0].trim();
	}

	private static String getCode(CountryBean country) {
		String[] parts = country.getBrand().split(",");
		return parts[parts.length - 1].trim();
	}

	/** 国家名的首字母（大写），不是字母时为"#" */
	private static String getSortLetter(CountryBean country) {
		String name = getName(country);
		// Locale.ENGLISH keeps upper-casing independent of the phone's language; an accented or
		// non-Latin first character fails [A-Z] and becomes "#".
		String letter = name.length() == 0 ? "#" : name.substring(0, 1).toUpperCase(Locale.ENGLISH);
		return letter.matches("[A-Z]") ? letter : "#";
	}

	private class CountryAdapter extends BaseAdapter {

		private List<CountryBean> countries = new ArrayList<CountryBean>();

		public void setCountries(List<CountryBean> countries) {
			this.countries = countries;
			notifyDataSetChanged();
		}

		/** 某字母第一次出现的位置，没有时为-1 */
		public int getPositionForLetter(String letter) {
			// The first hit is the head of that letter's block, because the full list and each
			// filtered list both keep the sorted order.
			for (int i = 0; i < countries.size(); i++) {
				if (getSortLetter(countries.get(i)).equals(letter)) {
					return i;
				}
			}
			return -1;
		}

		@Override
		public int getCount() {
			return countries.size();
		}

		@Override
		public CountryBean getItem(int position) {
			return countries.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item, parent, false);
			}
			// Rows are recycled, so catalog visibility is set on every call to keep a reused row
			// from showing an old heading.
			TextView catalog = (TextView) convertView.findViewById(R.id.catalog);
			TextView title = (TextView) convertView.findViewById(R.id.title);
			CountryBean country = countries.get(position);
			String letter = getSortLetter(country);
			// The letter heads the first country of each letter only.
			if (position == getPositionForLetter(letter)) {
				catalog.setVisibility(View.VISIBLE);
				catalog.setText(letter);
			} else {
				catalog.setVisibility(View.GONE);
			}
			title.setText(getName(country) + "  +" + getCode(country));
			return convertView;
		}
	}
}
