package com.example.newjowinway;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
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
 * Place picker for the custom-bus start and end points. A place is found by name through the
 * Geocoder, or taken from the last known location; tapping a row returns result code 3 with the
 * String extras "name", "address", "lat" and "lng".
 */
public class GetMapActivity extends FinalActivity implements View.OnClickListener {
	@ViewInject(id = R.id.head_back)
	private TextView back;
	@ViewInject(id = R.id.get_map_et)
	private EditText et_name;
	@ViewInject(id = R.id.get_map_search)
	private Button search;
	@ViewInject(id = R.id.get_map_location)
	private TextView location;
	@ViewInject(id = R.id.get_map_list)
	private ListView placeListView;

	/** One map per place, keys name, address, lat, lng. */
	private List<Map<String, String>> placeList = new ArrayList<Map<String, String>>();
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
			// clear and addAll keep the same list object that the SimpleAdapter was built on.
			placeList.clear();
			placeList.addAll(found);
			adapter.notifyDataSetChanged();
			// found is never null: placesOf and currentPlace always return a list.
			if (found.isEmpty()) {
				ToastUtil.show(GetMapActivity.this, "未找到相关地点");
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.get_map);
		// Locale.CHINA asks the Geocoder for matches and address text in Chinese.
		geocoder = new Geocoder(this, Locale.CHINA);
		back.setOnClickListener(this);
		search.setOnClickListener(this);
		location.setOnClickListener(this);
		// Only name and address are shown; lat and lng travel in the same map for returnPlace.
		adapter = new SimpleAdapter(this, placeList, android.R.layout.simple_list_item_2,
				new String[] { "name", "address" }, new int[] { android.R.id.text1, android.R.id.text2 });
		placeListView.setAdapter(adapter);
		placeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				returnPlace(placeList.get(position));
			}
		});
	}

	/** Returns the tapped place to the caller and closes the picker. */
	protected void returnPlace(Map<String, String> place) {
		// Subclasses override this to return another result shape. lat and lng go out as text,
		// e.g. "36.0671", and the caller parses them back.
		Intent intent = new Intent();
		intent.putExtra("name", place.get("name"));
		intent.putExtra("address", place.get("address"));
		intent.putExtra("lat", place.get("lat"));
		intent.putExtra("lng", place.get("lng"));
		setResult(3, intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_back:
			finish();
			break;
		case R.id.get_map_search:
			// trim makes an entry of only spaces count as empty.
			String name = et_name.getText().toString().trim();
			if (name.equals("")) {
				ToastUtil.show(this, "请输入地点名称");
				return;
			}
			findByName(name);
			break;
		case R.id.get_map_location:
			// Only a cached fix is used and no new fix is requested, so this is null on a device
			// that has not located itself recently.
			Location loc = lastKnownLocation();
			if (loc == null) {
				ToastUtil.show(this, "无法获取当前位置");
				return;
			}
			findByLocation(loc.getLatitude(), loc.getLongitude());
			break;
		}
	}

	/**
	 * Lists the places matching the name. From API 33 the Geocoder answers through a listener;
	 * before that its blocking call runs on a thread.
	 */
	private void findByName(final String name) {
		// TIRAMISU is API 33; the listener overloads of the Geocoder exist only from that level.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			// 10 is the most matches asked for.
			geocoder.getFromLocationName(name, 10, new Geocoder.GeocodeListener() {
				@Override
				public void onGeocode(List<Address> addresses) {
					showPlaces(placesOf(addresses, name));
				}

				@Override
				public void onError(String errorMessage) {
					// An error is shown as an empty result, which brings up the not-found toast.
					showPlaces(new ArrayList<Map<String, String>>());
				}
			});
		} else {
			// The older call blocks until the lookup finishes, so it must run off the main thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					List<Address> addresses = null;
					try {
						addresses = geocoder.getFromLocationName(name, 10);
					} catch (IOException e) {
						e.printStackTrace();
					}
					showPlaces(placesOf(addresses, name));
				}
			}).start();
		}
	}

	/**
	 * Lists the current location as one place, named and addressed by the Geocoder when it knows
	 * the spot; without an address the location itself is still offered.
	 */
	private void findByLocation(final double lat, final double lng) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			geocoder.getFromLocation(lat, lng, 1, new Geocoder.GeocodeListener() {
				@Override
				public void onGeocode(List<Address> addresses) {
					showPlaces(currentPlace(addresses, lat, lng));
				}

				@Override
				public void onError(String errorMessage) {
					// Even without an address, the row still offers the coordinates under the name
					// 当前位置.
					showPlaces(currentPlace(null, lat, lng));
				}
			});
		} else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					List<Address> addresses = null;
					try {
						addresses = geocoder.getFromLocation(lat, lng, 1);
					} catch (IOException e) {
						e.printStackTrace();
					}
					showPlaces(currentPlace(addresses, lat, lng));
				}
			}).start();
		}
	}

	/** Hands the rows to the main thread; the Geocoder may answer on any thread. */
	private void showPlaces(List<Map<String, String>> found) {
		// handleMessage ignores what, so every message sent here must carry a row list as obj.
		handler.sendMessage(handler.obtainMessage(1, found));
	}

	private static List<Map<String, String>> placesOf(List<Address> addresses, String name) {
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		if (addresses != null) {
			for (Address a : addresses) {
				// Callers parse lat and lng as numbers, so places without both are left out.
				if (a.hasLatitude() && a.hasLongitude()) {
					found.add(place(a, name, a.getLatitude(), a.getLongitude()));
				}
			}
		}
		return found;
	}

	private static List<Map<String, String>> currentPlace(List<Address> addresses, double lat, double lng) {
		// Only the first address is used. Null or empty falls back to the default name and an
		// empty address.
		Address a = (addresses != null && !addresses.isEmpty()) ? addresses.get(0) : null;
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		found.add(place(a, "当前位置", lat, lng));
		return found;
	}

	/**
	 * Last fix of the GPS provider, else of the network provider; null when there is none or the
	 * location permission is missing.
	 */
	private Location lastKnownLocation() {
		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		try {
			// GPS is tried first; the network fix is used only when GPS has none.
			Location loc = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (loc == null) {
				loc = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
			return loc;
		} catch (SecurityException e) {
			return null;
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	/**
	 * A list row: the place's own name (else defName), its first address line (else the name) and
	 * the coordinates as text.
	 */
	private static Map<String, String> place(Address a, String defName, double lat, double lng) {
		String name = defName;
		String address = "";
		if (a != null) {
			if (a.getFeatureName() != null) {
				name = a.getFeatureName();
			}
			// getMaxAddressLineIndex is -1 when the Address has no lines, and then the name stands
			// in.
			address = a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : name;
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("name", name);
		map.put("address", address);
		map.put("lat", String.valueOf(lat));
		map.put("lng", String.valueOf(lng));
		return map;
	}
}
