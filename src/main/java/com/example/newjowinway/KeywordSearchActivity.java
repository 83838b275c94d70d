package com.example.newjowinway;

import android.content.Intent;

import java.util.Map;

/**
 * Boarding address search for the chartered car: the place search of GetMapActivity, where
 * tapping a match returns result code 5 with the address text under "address".
 */
public class KeywordSearchActivity extends GetMapActivity {
	@Override
	protected void returnPlace(Map<String, String> place) {
		Intent intent = new Intent();
		// Only the address text goes back. It falls back to the place name when the match has no
		// address line.
		intent.putExtra("address", place.get("address"));
		setResult(5, intent);
		finish();
	}
}
