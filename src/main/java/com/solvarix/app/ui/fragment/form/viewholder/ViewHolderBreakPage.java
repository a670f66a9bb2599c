/*
 * Binds the page-break bar of a paged form: first, previous, next and last arrows plus a step
 * label, all coloured from the button style. Each arrow forwards to the matching fragment
 * navigation method. On the last page, the forward arrows are dimmed and detached, and the whole
 * bar becomes a send button instead. On the first of several pages, the backward arrows are dimmed
 * and detached. The page position comes from the fragment's zero-based `_pageFormBreak`, compared
 * against `getCurrentPage()`.
 */
package com.solvarix.app.ui.fragment.form.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;
import com.solvarix.R;
import com.solvarix.app.services.object.SynFormResponse;
import com.solvarix.app.styles.StyleManager;
import com.solvarix.app.ui.fragment.form.FormRecyclerFragment;

public class ViewHolderBreakPage extends ViewHolderMain {

	private RelativeLayout rlBreakPage;
    private ImageView btToFirst;
    private ImageView btBack;
    private TextView tvStep;
    private ImageView btNext;
    private ImageView btToEnd;

    private void findViews() {

    }

	public ViewHolderBreakPage(View itemView, FormRecyclerFragment fragment, Context context) {
		super(itemView);

		this._context = context;
		this.rootView = itemView;

        this.rlBreakPage = (RelativeLayout) this.rootView.findViewById(R.id.rlBreakPage);
        this.btToFirst = (ImageView) this.rootView.findViewById(R.id.btToFirst);
        this.btBack = (ImageView) this.rootView.findViewById(R.id.btBack);
        this.tvStep = (TextView) this.rootView.findViewById(R.id.tvStep);
        this.btNext = (ImageView) this.rootView.findViewById(R.id.btNext);
        this.btToEnd = (ImageView) this.rootView.findViewById(R.id.btToEnd);

        this.fragment = fragment;
	}


	public void bindItem(SynFormResponse form, int position) {
        // The button style's text colour tints both the icons and the step text; its background
        // colour fills the bar.
        int viewIconColor = StyleManager.getInstance().colorFromColorId(buttonStyle.textColorId);
        rlBreakPage.setBackgroundColor(StyleManager.getInstance().colorFromColorId(buttonStyle.bgColorId));
        tvStep.setTextColor(viewIconColor);

        // The icons are rebuilt on every bind as 24dp FontAwesome glyphs in the current colour.
        btToFirst.setImageDrawable(new IconicsDrawable(fragment.getActivity())
                .icon(FontAwesome.Icon.faw_angle_double_left)
                .color(viewIconColor)
                .sizeDp(24));

        btBack.setImageDrawable(new IconicsDrawable(fragment.getActivity())
                .icon(FontAwesome.Icon.faw_angle_left)
                .color(viewIconColor)
                .sizeDp(24));

        btNext.setImageDrawable(new IconicsDrawable(fragment.getActivity())
                .icon(FontAwesome.Icon.faw_angle_right)
                .color(viewIconColor)
                .sizeDp(24));

        btToEnd.setImageDrawable(new IconicsDrawable(fragment.getActivity())
                .icon(FontAwesome.Icon.faw_angle_double_right)
                .color(viewIconColor)
                .sizeDp(24));

       // The listeners are set again on every bind because an earlier bind of this recycled holder
       // may have set them to null on a first or last page.
       btToFirst.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               fragment.onFirstClicked();
           }
       });

        btBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.onPreviousClicked();
            }
        });


        btNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.onNextClicked();
            }
        });


        btToEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.onLastClicked();
            }
        });

        // The bar's click is cleared first, so only the last-page branch below makes the bar
        // clickable; otherwise a recycled holder would keep its send action.
        this.rlBreakPage.setOnClickListener(null);

        // For example, `_pageFormBreak` 1 and `getCurrentPage()` 3 show "2/3".
        this.tvStep.setText((fragment._pageFormBreak + 1) + "/" + (fragment.getCurrentPage()));
        // Last page when the one-based position equals `getCurrentPage()`, e.g. 2 + 1 == 3. With a
        // single page this branch wins over the first-page one, so the back arrows stay active.
        if (fragment._pageFormBreak + 1 == fragment.getCurrentPage()) {

            btNext.setAlpha(0.5f);
            btNext.setOnClickListener(null);
            btToEnd.setAlpha(0.5f);
            btToEnd.setOnClickListener(null);


            // The step text is replaced by the form's non-empty `labelValidationButton`, or else
            // by the `send` string resource.
            if (form.labelValidationButton != null && form.labelValidationButton.length() > 0) {
                this.tvStep.setText(form.labelValidationButton);
            } else {
                this.tvStep.setText(fragment.getResources().getString(R.string.send));
            }
            rlBreakPage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
                    // send the form : callback
					if (!fragment.formIsDisabled) {
						fragment.callbackSendResponse();
					}
				}
			});
        } else if (fragment._pageFormBreak == 0) {
            // First page of several: the backward arrows are dimmed and lose their click action.
            this.btBack.setAlpha(0.5f);
            this.btBack.setOnClickListener(null);
            this.btToFirst.setAlpha(0.5f);
            this.btToFirst.setOnClickListener(null);
        }
	}
}
