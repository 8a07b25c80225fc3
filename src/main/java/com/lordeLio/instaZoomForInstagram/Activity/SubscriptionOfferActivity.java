/*
 * Shows four subscription buttons, each tied to a fixed product id: "1_month", "3_month",
 * "6_month" or "12_month". A click starts a Billing purchase with SubscriptionUtil's request code.
 * Only an unpaid result is handled here, with a log line and a toast. A Flurry session spans
 * onStart to onStop, and drawables under the root view are released on destroy.
 */
package com.lordeLio.instaZoomForInstagram.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.lordeLio.instaZoomForInstagram.R;
import com.lordeLio.instaZoomForInstagram.Util.Debug;
import com.lordeLio.instaZoomForInstagram.Util.SubscriptionUtil;
import com.lordeLio.instaZoomForInstagram.Util.Util;
import com.flurry.android.FlurryAgent;

import billing.Billing;

public class SubscriptionOfferActivity extends AppCompatActivity {

	Button mOne;
	Button mTree;
	Button mSix;
	Button mTwelve;
	LinearLayout mActions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_offer_subscription);

		mOne = (Button) findViewById(R.id.one_month);
		mTree = (Button) findViewById(R.id.tree_month);
		mSix = (Button) findViewById(R.id.six_month);
		mSix = (Button) findViewById(R.id.six_month);
		mTwelve = (Button) findViewById(R.id.one_year);

		mOne.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sale("1_month");
			}
		});
		mTree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sale("3_month");
			}
		});
		mSix.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sale("6_month");
			}
		});
		mTwelve.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sale("12_month");
			}
		});

	}

	/**
	 * Passes the product id and SubscriptionUtil.RC_PURCHASE_REQUEST to Billing.purchase. The
	 * listener reacts only when the result equals Billing.RESULT_UNPAID; any other result gets no
	 * feedback from this screen.
	 */
	public void sale(String product) {
		Billing.purchase(product, SubscriptionUtil.RC_PURCHASE_REQUEST, new Billing.OnPurchaseFinishedListener() {
			@Override
			public void onPurchaseFinished(int requestCode, int result, String sku) {
				if (result == Billing.RESULT_UNPAID) {
					// The log line names the sku, so the failing plan can be told apart, e.g.
					// "purchase of 6_month failed: " followed by the failure constant.
					Debug.e(SubscriptionUtil.LOG_IAB, "purchase of " + sku + " failed: " + SubscriptionUtil.IAB_PURCHASE_FAILED);
					Util.showToast(SubscriptionOfferActivity.this, getString(R.string.purchase_failed));
				}
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		View view = findViewById(R.id.root_view);
		Util.unbindDrawables(view);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_offer_subscription, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

}
