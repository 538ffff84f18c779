/*
 * A numeric keypad that unlocks when the typed digits match the stored password. Digit keys append
 * to a TextView, and the TextWatcher compares the whole text with key_password_input on each
 * change. On a match it calls MainActivity.closeLocker with any arguments passed in through
 * setCustomArguments, then clears those arguments. The typed text survives view recreation: it is
 * saved in onDestroyView and restored in onViewCreated. The delete key clears the whole entry at
 * once.
 */
package com.first.screen.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.first.screen.activity.MainActivity;
import com.first.screen.util.LogUtil;
import com.nortatec.screenlock.HotAirBalloonHD.R;

public class PasswordKeyboardFragment extends Fragment implements
		View.OnClickListener, TextWatcher,
    android.view.View.OnLongClickListener {

  private static final String TAG = PasswordKeyboardFragment.class.getSimpleName();
  private View mKey0 = null;
  private View mKey1 = null;
  private View mKey2 = null;
  private View mKey3 = null;
  private View mKey4 = null;
  private View mKey5 = null;
  private View mKey6 = null;
  private View mKey7 = null;
  private View mKey8 = null;
  private View mKey9 = null;
  private View mDelete = null;
  private LinearLayout mLayout_delete = null;
  private TextView mPasswordInputShow = null;
  /**
   * onTextChanged reads this value, so it must be loaded first. The restore in onViewCreated only
   * happens after an earlier view was destroyed, and by then onActivityCreated has already run.
   */
  private String mCorrectPassword = null;
  /**
   * Holds the typed text from the last destroyed view so the next view can show it again.
   */
  private String mPasswordInputed = null;
  private MainActivity mActivity = null;
  /**
   * Handed to closeLocker on the first match and then cleared, so a later match passes null.
   */
  private Bundle mCustomArgs = null;

 @Override
  public void onAttach(Activity activity) {
	LogUtil.i(TAG, "onAttach");
	super.onAttach(activity);
	// Any other host leaves mActivity null, and then a matching entry does not unlock.
	if (activity instanceof MainActivity) {
	  mActivity = (MainActivity) activity;
	}
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
	LogUtil.i(TAG, "onCreateView");
	View rootView = inflater.inflate(R.layout.password_show, container, false);

	return rootView;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
	LogUtil.i(TAG, "onViewCreated");
	super.onViewCreated(view, savedInstanceState);

	mKey0 = view.findViewById(R.id.password_key0);
	mKey1 = view.findViewById(R.id.password_key1);
	mKey2 = view.findViewById(R.id.password_key2);
	mKey3 = view.findViewById(R.id.password_key3);
	mKey4 = view.findViewById(R.id.password_key4);
	mKey5 = view.findViewById(R.id.password_key5);
	mKey6 = view.findViewById(R.id.password_key6);
	mKey7 = view.findViewById(R.id.password_key7);
	mKey8 = view.findViewById(R.id.password_key8);
	mKey9 = view.findViewById(R.id.password_key9);
	mDelete = view.findViewById(R.id.delete);
	mLayout_delete = (LinearLayout) view.findViewById(R.id.layout_delete);
	mPasswordInputShow = (TextView) view
        .findViewById(R.id.password_input_show);

	mKey0.setOnClickListener(this);
	mKey1.setOnClickListener(this);
	mKey2.setOnClickListener(this);
	mKey3.setOnClickListener(this);
	mKey4.setOnClickListener(this);
	mKey5.setOnClickListener(this);
	mKey6.setOnClickListener(this);
	mKey7.setOnClickListener(this);
	mKey8.setOnClickListener(this);
	mKey9.setOnClickListener(this);
	mLayout_delete.setOnClickListener(this);
	// The watcher is attached before the text is restored, so restored text that already matches
	// unlocks at once.
	mPasswordInputShow.addTextChangedListener(this);
	if (mPasswordInputed != null) {
	  mPasswordInputShow.setText(mPasswordInputed);
	}

  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
	LogUtil.i(TAG, "onActivityCreated");
	super.onActivityCreated(savedInstanceState);

	mCorrectPassword = PreferenceManager
        .getDefaultSharedPreferences(getActivity())
        .getString("key_password_input", "");

  }

  @Override
  public void onResume() {
	LogUtil.i(TAG, "onResume");
	super.onResume();
  }

  @Override
  public void onPause() {
	LogUtil.i(TAG, "onPause");
	super.onPause();
  }

  @Override
  public void onStop() {
	LogUtil.i(TAG, "onStop");
	super.onStop();
  }

  @Override
  public void onDestroyView() {
	LogUtil.i(TAG, "onDestroyView");
	// Read before super.onDestroyView, while the TextView can still be read.
	mPasswordInputed = mPasswordInputShow.getText().toString();
	super.onDestroyView();
  }

  @Override
  public void onDetach() {
	LogUtil.i(TAG, "onDetach");
	super.onDetach();
	// Clearing mActivity stops onTextChanged from calling closeLocker after detach.
	mActivity = null;
  }

  @Override
  public void onDestroy() {
	LogUtil.i(TAG, "onDestroy");
	super.onDestroy();
  }

  @Override
  public void onClick(View v) {

    // Shown on every click; the delete case below hides it again.
    mDelete.setVisibility(View.VISIBLE);
    switch (v.getId()) {
    case R.id.password_key1:

      // Concatenates the current text into a String, for example "12" + "3" gives "123". Each
      // setText fires onTextChanged.
      mPasswordInputShow
          .setText(mPasswordInputShow.getText() + "1");
      break;

    case R.id.password_key2:

      mPasswordInputShow
          .setText(mPasswordInputShow.getText() + "2");
      break;

    case R.id.password_key3:

      mPasswordInputShow
          .setText(mPasswordInputShow.getText() + "3");
      break;

    case R.id.password_key4:

      mPasswordInputShow
          .setText(mPasswordInputShow.getText() + "4");
      break;

    case R.id.password_key5:

      mPasswordInputShow
          .setText(mPasswordInputShow.getText() + "5");
      break;

    case R.id.password_key6:

      mPasswordInputShow
          .setText(mPasswordInputShow.getText() + "6");
      break;

    case R.id.password_key7:

      mPasswordInputShow
          .setText(mPasswordInputShow.getText() + "7");
      break;

    case R.id.password_key8:

      mPasswordInputShow
          .setText(mPasswordInputShow.getText() + "8");
      break;

    case R.id.password_key9:

      mPasswordInputShow
          .setText(mPasswordInputShow.getText() + "9");
      break;

    case R.id.password_key0:

      mPasswordInputShow
          .setText(mPasswordInputShow.getText() + "0");
      break;

    case R.id.layout_delete:
      mDelete.setVisibility(View.GONE);

      String currentPassword = mPasswordInputShow.getText().toString();
      // Clears the entire entry, not only the last digit.
      if (mPasswordInputShow.length() > 0) {

        mPasswordInputShow.setText("");
      } 
      break;

    default:
      break;
    }
  }

  @Override
  public boolean onLongClick(View v) {
    boolean done = false;

    switch (v.getId()) {
    case R.id.delete:

      mPasswordInputShow.setText("");
      done = true;
      break;

    default:
      break;
    }
    return done;
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count,
      int after) {

  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
	// Compares the full text, so for a password "1234" the entry "123" does nothing and "1234"
	// unlocks. A longer entry never matches until it is cleared.
	if (mCorrectPassword.equals(s.toString()) && mActivity != null) {
	  mActivity.closeLocker(mCustomArgs);
      mCustomArgs = null;
	}
  }

  @Override
  public void afterTextChanged(Editable s) {

  }

  /**
   * Can be called at any time before a match; the stored Bundle goes to closeLocker on the next
   * match.
   */
  public void setCustomArguments(Bundle args) {
	mCustomArgs = args;
  }

}
