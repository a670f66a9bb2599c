/*
 * Builds the About screen: on view creation it looks up the layout's views, styles them through
 * the shared style manager, and fills them from the global SynApplication.application object and
 * the app's version name. The engine version row is shown only when the application's key differs
 * from a fixed key. The about body is a single SpannableStringBuilder holding the HTML about text
 * and then a contact block. Mail and phone entries in that block carry clickable, coloured spans
 * that call back into the hosting AbstractActivity.
 */
package com.solvarix.app.ui.fragment;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvarix.R;
import com.solvarix.app.SynApplication;
import com.solvarix.app.common.activity.AbstractActivity;
import com.solvarix.app.common.fragment.AbstractFragment;
import com.solvarix.app.libraries.SynTagHandler;
import com.solvarix.app.libraries.Tools;
import com.solvarix.app.services.object.SynApplicationResponse;
import com.solvarix.app.services.object.SynStyleResponse;
import com.solvarix.app.styles.StyleManager;
import com.solvarix.app.styles.ViewStyleManager;

public class AboutFragment extends AbstractFragment {

	// Secret key of the engine application; the engine version is hidden for it
	private static final String APP_SECRET_KEY = "YOUR_APP_SECRET_KEY";
	/**
	 * Text shown in the engine version row when that row is made visible.
	 */
	private static final String VERSION_SDK = "1.5.42";

	private TextView _textViewAppName;
	private TextView _textViewVersion;

	private TextView _textViewEngineVersion;
	private LinearLayout _llEngineVersion;

	private TextView _textViewAbout;
	private ImageView _ivDesignedBy;
	private TextView _tvDesignedBy;
	private RelativeLayout _rlDesignedBy;
	private TextView _textPoweredBy;
	private RelativeLayout _rlPoweredBy;
	private ImageView _imageViewPoweredBy;
	/**
	 * Tap count on the version text; it only cycles and is not read anywhere else in this class.
	 */
	private int _counterClick;

	public static AboutFragment newInstance() {
		AboutFragment fragment = new AboutFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// title is assigned before updateActionBarTitle so the action bar picks up the About
		// label.
		title = getString(R.string.menu_item_about);

		this.updateActionBarTitle();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		this._rootView = inflater.inflate(R.layout.fragment_about, container,
				false);
		// Any exception from styling or initView is swallowed, so the inflated view is still
		// returned, possibly only partly filled.
		try {
			super.setRootViewStyle(_rootView);
			this.initView(_rootView);
		} catch (Exception e) {

		}
		return _rootView;
	}

	public void initView(View rootView) {
		this._textViewAppName = (TextView) rootView
				.findViewById(R.id.textViewAppName);
		this._textViewVersion = (TextView) rootView
				.findViewById(R.id.textViewVersionValue);

		this._llEngineVersion = (LinearLayout) rootView
				.findViewById(R.id.llEngineVersion);
		this._textViewEngineVersion = (TextView) rootView
				.findViewById(R.id.textViewEngineVersionValue);

		// Counts from 0 up to 10; the tap after it reaches 10 sets it back to 0.
		this._textViewVersion.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (AboutFragment.this._counterClick >= 10) {
					AboutFragment.this._counterClick = 0;
				} else {
					AboutFragment.this._counterClick++;
				}
			}
		});

		this._textViewAbout = (TextView) rootView
				.findViewById(R.id.textViewAboutContent);

		this._textPoweredBy = (TextView) rootView
				.findViewById(R.id.textViewPoweredby);
		this._rlPoweredBy = (RelativeLayout) rootView
				.findViewById(R.id.rlPoweredBy);
		this._imageViewPoweredBy = (ImageView) rootView
				.findViewById(R.id.imageViewPoweredBy);
		// Forces the powered-by block visible whatever the layout default is.
		this._rlPoweredBy.setVisibility(View.VISIBLE);

		// Both strings are read once here and captured by the listener, so a later tap passes
		// these same values.
		final String url = getContext().getString(R.string.about_url_design_by);
		final String placeholder=getContext().getString(R.string.about_placeholder_design_by);

		this._imageViewPoweredBy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// With no listener attached the tap does nothing.
				if (AboutFragment.this._listener != null) {
					AboutFragment.this._listener.openWebSite(url, placeholder,false);
				}
			}
		});

		// Get current Application
		SynApplicationResponse application = SynApplication.application;

		// get current style on database
		SynStyleResponse _styleText = AbstractActivity
				.getStyleManager().getStyleByType("textview");
		// Name and version use the "label" style, the about body uses the "textview" style.
		SynStyleResponse _styleLabel = AbstractActivity
				.getStyleManager().getStyleByType("label");
		ViewStyleManager.setViewStyle(this._textViewAppName, _styleLabel);
		ViewStyleManager.setViewStyle(this._textViewVersion, _styleLabel);
		ViewStyleManager.setViewStyle(this._textViewAbout, _styleText);

		String versionName = Tools.getVersionName(getActivity()
				.getApplicationContext());

		this._textViewAppName.setText(application.title);
		this._textViewVersion.setText(versionName);
		// The engine version appears only when the application and its key exist and the key
		// differs, ignoring case, from APP_SECRET_KEY; otherwise the row keeps its layout
		// visibility.
		if (SynApplication.application != null
				&& SynApplication.application.appSecretKey != null
				&& APP_SECRET_KEY != null
				&& !SynApplication.application.appSecretKey
				.equalsIgnoreCase(APP_SECRET_KEY)
				&& VERSION_SDK != null) {
			this._llEngineVersion.setVisibility(View.VISIBLE);
			this._textViewEngineVersion.setText(VERSION_SDK);
		}

		Spanned aboutText = null;
		// Collects the whole body; if there is no about text and no contact field, the text view
		// ends up empty.
		SpannableStringBuilder sb = new SpannableStringBuilder();
		if (application.aboutText != null) {
			// From API 24 the two-argument overload is used with flag 0; older versions use the
			// three-argument form with no image getter and SynTagHandler for extra tags.
			if (Build.VERSION.SDK_INT >= 24) {
				aboutText = Html.fromHtml(application.aboutText,
						0 /* Html.FROM_HTML_MODE_LEGACY */);
			} else {
				aboutText = Html.fromHtml(application.aboutText, null,
						new SynTagHandler());
			}
			sb.append("\r\n" + aboutText + "\r\n");
		}

		// The contact block is added when at least one of mail, phone 1 or phone 2 passes
		// Tools.stringNotEmpty.
		if (Tools.stringNotEmpty(application.aboutMail)
				|| Tools.stringNotEmpty(application.aboutPhone1)
				|| Tools.stringNotEmpty(application.aboutPhone2)) {
			sb.append("\r\n" + getString(R.string.label_contact) + "\r\n");

			// The navbar style's background colour is reused as the colour of every contact link.
			SynStyleResponse mainStyle = StyleManager.getInstance()
					.getStyleByType("navbar");
			ClickableSpan clickableSpan = null;

			if (Tools.stringNotEmpty(application.aboutMail)) {
				sb.append(getString(R.string.label_mail) + " "
						+ application.aboutMail);

				// Tapping the address hands it to the hosting activity's openMailContact.
				clickableSpan = new ClickableSpan() {
					@Override
					public void onClick(View textView) {
						((AbstractActivity) getActivity()).openMailContact(application.aboutMail);
					}

					@Override
					public void updateDrawState(TextPaint ds) {// override
						// updateDrawState
						super.updateDrawState(ds);
						ds.setUnderlineText(false); // set to false to remove
						// underline
					}
				};
				// The address was just appended last, so the span covers only it: with sb length
				// 40 and a 5-character address, the span runs from 35 to 40 and leaves the label
				// plain.
				sb.setSpan(clickableSpan, sb.length()
								- application.aboutMail.length(), sb.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				sb.setSpan(
						new ForegroundColorSpan(StyleManager.getInstance()
								.colorFromColorId(mainStyle.bgColorId)), sb.length()
								- application.aboutMail.length(), sb.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				// Because the spans are EXCLUSIVE_EXCLUSIVE, this newline and later text do not
				// extend them.
				sb.append("\r\n");

			}
			if (Tools.stringNotEmpty(application.aboutPhone1)) {

				// The numbered label is used only when a second phone follows; a lone phone gets
				// the plain phone label.
				if (Tools.stringNotEmpty(application.aboutPhone2))
					sb.append(getString(R.string.label_phone_one) + " "
							+ application.aboutPhone1);
				else
					sb.append(getString(R.string.label_phone) + " "
							+ application.aboutPhone1);

				clickableSpan = new ClickableSpan() {
					@Override
					public void onClick(View textView) {
						((AbstractActivity) getActivity()).openPhoneNumber(application.aboutPhone1);
					}

					@Override
					public void updateDrawState(TextPaint ds) {// override
						// updateDrawState
						super.updateDrawState(ds);
						ds.setUnderlineText(false); // set to false to remove
						// underline
					}
				};
				// Same suffix range as for the mail: the last aboutPhone1.length() characters are
				// the number.
				sb.setSpan(clickableSpan, sb.length()
								- application.aboutPhone1.length(), sb.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				sb.setSpan(
						new ForegroundColorSpan(StyleManager.getInstance()
								.colorFromColorId(mainStyle.bgColorId)), sb.length()
								- application.aboutPhone1.length(), sb.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				sb.append("\r\n\r\n");

			}
			if (Tools.stringNotEmpty(application.aboutPhone2)) {
				sb.append(getString(R.string.label_phone_one) + " "
						+ application.aboutPhone2);
				// Tapping opens the second number through the hosting activity's openPhoneNumber.
				clickableSpan = new ClickableSpan() {
					@Override
					public void onClick(View textView) {

						((AbstractActivity) getActivity()).openPhoneNumber(application.aboutPhone2);

					}

					@Override
					public void updateDrawState(TextPaint ds) {// override
						// updateDrawState
						super.updateDrawState(ds);
						ds.setUnderlineText(false); // set to false to remove
						// underline
					}
				};
				sb.setSpan(clickableSpan, sb.length()
								- application.aboutPhone2.length(), sb.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				sb.setSpan(
						new ForegroundColorSpan(StyleManager.getInstance()
								.colorFromColorId(mainStyle.bgColorId)), sb.length()
								- application.aboutPhone2.length(), sb.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				sb.append("\r\n\r\n");

			}
		}
		// Without LinkMovementMethod the ClickableSpans would draw but not react to taps.
		this._textViewAbout.setMovementMethod(LinkMovementMethod.getInstance());
		this._textViewAbout.setText(sb);
	}

	/**
	 * No state here needs reloading when the fragment is detached.
	 */
	@Override
	public void refreshOnDetach() {
	}
}
