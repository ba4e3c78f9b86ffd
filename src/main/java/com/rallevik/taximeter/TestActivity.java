/*
 * Activity whose onCreate runs the platform setup first and then constructs a TestCase.
 */
package com.rallevik.taximeter;

import android.app.Activity;
import android.os.Bundle;

public class TestActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TestCase testCase = new TestCase();
	}
}
