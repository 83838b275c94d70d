package com.example.newjowinway;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.example.utils.ToastUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * Boarding address search for the chartered car: the keyword is looked up through the Geocoder,
 * and tapping a match returns result code 5 with the address text under "address".
 */
public class KeywordSearchActivity extends FinalActivity implements View.OnClickListener {
	@ViewInject(id = R.id.head_back)
	private TextView back;
	@ViewInject(id = R.id.keyword_search_et)
	private EditText et_keyword;
	@ViewInject(id = R.id.keyword_search_search)
	private Button search;
	@ViewInject(id = R.id.keyword_search_list)
	private ListView addressListView;

	/** One map per match, keys name and address. */
	private List<Map<String, String>> addressList = new ArrayList<Map<String, String>>();
	private SimpleAdapter adapter;

	private Geocoder geocoder;

	/**
	 * Receives the rows of a lookup as obj, on the main thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			@SuppressWarnings("unchecked")
			List<Map<String, String>> found = (List<Map<String, String>>) msg.obj;
			addressList.clear();
			addressList.addAll(found);
			adapter.notifyDataSetChanged();
			if (found.isEmpty()) {
				ToastUtil.show(KeywordSearchActivity.this, "未找到相关地址");
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.keyword_search);
		geocoder = new Geocoder(this, Locale.CHINA);
		back.setOnClickListener(this);
		search.setOnClickListener(this);
		adapter = new SimpleAdapter(this, addressList, android.R.layout.simple_list_item_2,
				new String[] { "name", "address" }, new int[] { android.R.id.text1, android.R.id.text2 });
		addressListView.setAdapter(adapter);
		addressListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.putExtra("address", addressList.get(position).get("address"));
				setResult(5, intent);
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_back:
			finish();
			break;
		case R.id.keyword_search_search:
			String keyword = et_keyword.getText().toString().trim();
			if (keyword.equals("")) {
				ToastUtil.show(this, "请输入地址关键字");
				return;
			}
			findByKeyword(keyword);
			break;
		}
	}

	/**
	 * Lists the addresses matching the keyword. From API 33 the Geocoder answers through a
	 * listener; before that its blocking call runs on a thread.
	 */
	private void findByKeyword(final String keyword) {
		if (Build.VERSION.SDK_INT >= 33) {
			geocoder.getFromLocationName(keyword, 10, new Geocoder.GeocodeListener() {
				@Override
				public void onGeocode(List<Address> addresses) {
					showAddresses(addressesOf(addresses, keyword));
				}

				@Override
				public void onError(String errorMessage) {
					showAddresses(new ArrayList<Map<String, String>>());
				}
			});
		} else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					List<Address> addresses = null;
					try {
						addresses = geocoder.getFromLocationName(keyword, 10);
					} catch (IOException e) {
						e.printStackTrace();
					}
					showAddresses(addressesOf(addresses, keyword));
				}
			}).start();
		}
	}

	/** Hands the rows to the main thread; the Geocoder may answer on any thread. */
	private void showAddresses(List<Map<String, String>> found) {
		handler.sendMessage(handler.obtainMessage(1, found));
	}

	/**
	 * A row per match: its own name (else the keyword) and its first address line (else the
	 * name), which is what a tap returns.
	 */
	private static List<Map<String, String>> addressesOf(List<Address> addresses, String keyword) {
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		if (addresses != null) {
			for (Address a : addresses) {
				String name = a.getFeatureName() != null ? a.getFeatureName() : keyword;
				String address = a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : name;
				Map<String, String> map = new HashMap<String, String>();
				map.put("name", name);
				map.put("address", address);
				found.add(map);
			}
		}
		return found;
	}
}
