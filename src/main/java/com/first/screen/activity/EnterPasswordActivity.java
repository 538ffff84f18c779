/*
 * Collects a numeric password in one of two modes, chosen by the launching intent's "type" extra,
 * and returns the outcome to the caller through setResult. In cancel mode the entry is checked
 * against the password stored in default shared preferences under "key_password_input". In input
 * mode the user types a new password twice, and only a matching second entry is returned in the
 * "password" extra; the first entry must be at least four characters. The confirm button is
 * enabled only while the field holds text, and the cancel button always ends with RESULT_CANCELED.
 */
package com.first.screen.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.nortatec.screenlock.HotAirBalloonHD.R;
import com.risesdk.main.RiseSdk;

public class EnterPasswordActivity extends FragmentActivity
		implements
			View.OnClickListener,
			TextWatcher {

	/**
	 * Extra key under which input mode returns the confirmed password.
	 */
	public static final String PASSWORD = "password";
	/**
	 * The caller sets this extra to TYPE_CANCEL_PASSWORD or TYPE_INPUT_PASSWORD; any other value
	 * leaves the title unchanged and makes confirm do nothing.
	 */
	public static final String TYPE = "type";
	public static final int TYPE_CANCEL_PASSWORD = 1;
	public static final int TYPE_INPUT_PASSWORD = 2;

	private Toast mToast = null;
	private TextView mTitle = null;
	private EditText mPassword = null;
	private Button mCancel = null;
	private Button mConfirm = null;
	/**
	 * False while the first entry is awaited; once a valid first entry is stored in mFirstInput it
	 * becomes true, and confirm then compares instead of storing.
	 */
	private boolean mInputAgain = false;
	private String mFirstInput = null;
	private int mType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.password_input);

		mTitle = (TextView) findViewById(R.id.password_input_hint);
		mPassword = (EditText) findViewById(R.id.password_text);
		mCancel = (Button) findViewById(R.id.password_cancel);
		mConfirm = (Button) findViewById(R.id.password_confirm);

		// Starts disabled because the field is empty; onTextChanged toggles it from then on.
		mConfirm.setEnabled(false);

		mConfirm.setOnClickListener(this);
		mCancel.setOnClickListener(this);
		mPassword.addTextChangedListener(this);

		mPassword.getText().clear();

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		mType = extras.getInt(TYPE);

		switch (mType) {
			case TYPE_CANCEL_PASSWORD :
				mTitle.setText(getString(R.string.confirm_password));
				break;
			case TYPE_INPUT_PASSWORD :
				mTitle.setText(getString(R.string.please_input_digital_password));
				break;
			default :
				break;
		}
		RiseSdk.Instance().onCreate(this);
	}

	/**
	 * Reuses one Toast so repeated errors replace the shown text instead of queuing new toasts.
	 */
	private void showToast(String text) {
		if (mToast == null) {
			mToast = Toast.makeText(EnterPasswordActivity.this, text,
					Toast.LENGTH_SHORT);
		} else {
			mToast.setText(text);
		}
		mToast.show();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
			case R.id.password_cancel :
				EnterPasswordActivity.this.setResult(RESULT_CANCELED);
				EnterPasswordActivity.this.finish();
				break;
			case R.id.password_confirm :
				switch (mType) {
					case TYPE_CANCEL_PASSWORD :
						SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(EnterPasswordActivity.this);
						// With the empty default, any entry fails when no password has been saved,
						// since confirm can only be pressed while text is present.
						String password = sp.getString("key_password_input",
								"");
						if (password.equals(mPassword.getText().toString())) {
							Intent intent = new Intent();
							EnterPasswordActivity.this.setResult(RESULT_OK,
									intent);
							EnterPasswordActivity.this.finish();
						} else {
							showToast(getString(R.string.password_incorrect));
						}
						break;
					case TYPE_INPUT_PASSWORD :
						if (mInputAgain) {
							if (!mFirstInput.equals(mPassword.getText()
									.toString())) {
								// A mismatch keeps mFirstInput, so the user retries only the
								// second entry.
								showToast(getString(R.string.input_different_from_past));
							} else {
								Intent intent = new Intent();
								intent.putExtra(PASSWORD, mPassword.getText()
										.toString());
								EnterPasswordActivity.this.setResult(RESULT_OK,
										intent);
								EnterPasswordActivity.this.finish();
							}
						} else {
							// Example: "123" gives a toast and the state stays on the first entry;
							// "1234" is stored, the field is cleared and the title switches to ask
							// for confirmation.
							if (mPassword.getText().toString().length() < 4) {
								showToast(getString(R.string.input_at_least_four_numbers));
								break;
							}
							mFirstInput = mPassword.getText().toString();
							mInputAgain = true;
							mPassword.setText("");
							mTitle.setText(getString(R.string.confirm_password));
						}
						break;
					default :
						break;
				}
				break;
			default :
				break;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Runs on every edit, including the clear after a valid first entry, which disables
		// confirm again.
		if (s.length() == 0) {
			mConfirm.setEnabled(false);
		} else {
			mConfirm.setEnabled(true);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

}
