/*
 * Lets the user pick Chinese or Japanese. Each choice is stored under the "data_setting_language"
 * preference, applied through LocaleHelper and the app object, and then MainActivity is restarted
 * in a fresh task. markCurrentLanguage shows a checkmark on the current choice. A saved preference
 * wins over the LocaleHelper locale.
 */
package com.melvivo.cn.zhengjianzhao.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.melvivo.cn.zhengjianzhao.BaseActivity;
import com.melvivo.cn.zhengjianzhao.MainActivity;
import com.melvivo.cn.zhengjianzhao.R;
import com.melvivo.cn.zhengjianzhao.service.BaseService;

import java.util.Locale;

import unnamed.CommonUtils;
import unnamed.DialogUtils;
import unnamed.LocaleHelper;

public class SettingLanguageActivity extends BaseActivity implements View.OnClickListener {

	public static final String TAG = SettingLanguageActivity.class.getSimpleName();
	public TextView cnEnLanguageView;
	public TextView jaLanguageView;

	private void clearCheckmarks() {
		this.cnEnLanguageView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		this.jaLanguageView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
	}

	/**
	 * Starts from "cn" and switches to "ja" only when LocaleHelper returns the Locale.JAPANESE
	 * instance itself, compared by reference. A non-blank saved value replaces both. A saved value
	 * other than "cn" or "ja" leaves both rows unchecked.
	 */
	private void markCurrentLanguage() {
		Locale locale = LocaleHelper.getLocale();
		String language = "cn";
		if (locale == Locale.JAPANESE) {
			language = "ja";
		}
		String savedLanguage = DialogUtils.getString(this, "data_setting_language");
		if (!CommonUtils.isBlank(savedLanguage)) {
			language = savedLanguage;
		}
		clearCheckmarks();
		if (language.equals("cn")) {
			this.cnEnLanguageView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.launch_checkmark, 0);
		} else if (language.equals("ja")) {
			this.jaLanguageView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.launch_checkmark, 0);
		}
	}

	/**
	 * NEW_TASK together with CLEAR_TASK removes the existing task's activities, so MainActivity
	 * and later screens are built again under the new locale.
	 */
	private void restartMainActivity() {
		Intent intent = new Intent(this, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	@Override
	public void initActionBar() {
		super.initActionBar();
		findActionBar().setDisplayShowTitleEnabled(true);
		findActionBar().setDisplayHomeAsUpEnabled(true);
		findActionBar().setDisplayShowCustomEnabled(false);
		findActionBar().setTitle(R.string.setting_language);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	public void onClick(View view) {
		// Taps that CommonUtils reports as double clicks are ignored.
		if (!CommonUtils.isDoubleClick()) {
			switch (view.getId()) {
				case R.id.recognize_header_language_cn_en_tv:
					// Saved before markCurrentLanguage, which reads this preference, so the checkmark
					// moves to the new choice.
					DialogUtils.putString(this, "data_setting_language", "cn");
					markCurrentLanguage();
					LocaleHelper.setLocale(this, Locale.CHINESE);
					app.setLocale(Locale.CHINESE);
					restartMainActivity();
					return;
				case R.id.recognize_header_language_jp_tv:
					DialogUtils.putString(this, "data_setting_language", "ja");
					LocaleHelper.setLocale(this, Locale.JAPANESE);
					markCurrentLanguage();
					app.setLocale(Locale.JAPANESE);
					restartMainActivity();
					return;
				default:
					return;
			}
		}
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		BaseService.addOrReplaceActivity(this, TAG);
		setContentView(R.layout.activity_setting_language);
		this.cnEnLanguageView = findViewById(R.id.recognize_header_language_cn_en_tv);
		this.jaLanguageView = findViewById(R.id.recognize_header_language_jp_tv);
		findViewById(R.id.recognize_header_language_cn_en_tv).setOnClickListener(this);
		findViewById(R.id.recognize_header_language_jp_tv).setOnClickListener(this);
		// Shows the checkmark as soon as the rows are bound; both views must be found first, since
		// markCurrentLanguage clears them.
		markCurrentLanguage();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		if (menuItem.getItemId() == android.R.id.home) {
			super.onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(menuItem);
	}
}
