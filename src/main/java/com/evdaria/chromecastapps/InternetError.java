/*
 * Shows an error message and a retry button that restarts the app through its launch intent with
 * FLAG_ACTIVITY_CLEAR_TOP, so any activities above an existing instance of the launch activity are
 * cleared.
 */
package com.evdaria.chromecastapps;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class InternetError extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.internet_error);

		Intent get_layout_intent = getIntent();
		// The extra carries a string resource id, not text, and defaults to check_connection;
		// setText(int) resolves it.
		int msg = get_layout_intent.getIntExtra("Error_msg", R.string.check_connection);
		TextView error_msg = (TextView) findViewById(R.id.text_error_msg);
		error_msg.setText(msg);

		// retry btn
		Button retrybtn = (Button) findViewById(R.id.retrybtn);
		retrybtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent i = getBaseContext().getPackageManager()
						.getLaunchIntentForPackage(
								getBaseContext().getPackageName());
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			}
		});
	}

}
