/*
 * Turns a list of form inputs into RecyclerView rows: one row per input, plus a trailing send or
 * page-break row on some pages. getItemViewType maps each input's type string to a view-type
 * constant. onCreateViewHolder inflates the matching layout and holder, and onBindViewHolder
 * recomputes the same constant to cast the holder and pass it its data. Page state read from the
 * shared fragment decides both the row count and the kind of trailing row, so getItemCount and
 * getItemViewType must agree on it. Send and page-break rows bind the whole form instead of a
 * single input.
 */
package com.solvarix.app.ui.fragment.form.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.solvarix.R;
import com.solvarix.app.services.object.SynFormInputsResponse;
import com.solvarix.app.services.object.SynFormResponse;
import com.solvarix.app.ui.fragment.form.FormRecyclerFragment;
import com.solvarix.app.ui.fragment.form.viewholder.ViewHolderBoolean;
import com.solvarix.app.ui.fragment.form.viewholder.ViewHolderBreakPage;
import com.solvarix.app.ui.fragment.form.viewholder.ViewHolderDate;
import com.solvarix.app.ui.fragment.form.viewholder.ViewHolderDateTime;
import com.solvarix.app.ui.fragment.form.viewholder.ViewHolderIllustration;
import com.solvarix.app.ui.fragment.form.viewholder.ViewHolderInteger;
import com.solvarix.app.ui.fragment.form.viewholder.ViewHolderLabel;
import com.solvarix.app.ui.fragment.form.viewholder.ViewHolderList;
import com.solvarix.app.ui.fragment.form.viewholder.ViewHolderListMulti;
import com.solvarix.app.ui.fragment.form.viewholder.ViewHolderLongText;
import com.solvarix.app.ui.fragment.form.viewholder.ViewHolderMail;
import com.solvarix.app.ui.fragment.form.viewholder.ViewHolderMain;
import com.solvarix.app.ui.fragment.form.viewholder.ViewHolderNumeric;
import com.solvarix.app.ui.fragment.form.viewholder.ViewHolderPassword;
import com.solvarix.app.ui.fragment.form.viewholder.ViewHolderPhone;
import com.solvarix.app.ui.fragment.form.viewholder.ViewHolderPicture;
import com.solvarix.app.ui.fragment.form.viewholder.ViewHolderPosition;
import com.solvarix.app.ui.fragment.form.viewholder.ViewHolderProduct;
import com.solvarix.app.ui.fragment.form.viewholder.ViewHolderQRCode;
import com.solvarix.app.ui.fragment.form.viewholder.ViewHolderSend;
import com.solvarix.app.ui.fragment.form.viewholder.ViewHolderSignature;
import com.solvarix.app.ui.fragment.form.viewholder.ViewHolderText;
import com.solvarix.app.ui.fragment.form.viewholder.ViewHolderTime;
import com.solvarix.app.ui.fragment.form.viewholder.ViewHolderUrl;

import java.text.ParseException;
import java.util.ArrayList;

/**
 * Rows never hold state of their own here; every holder receives the fragment and context, so any
 * reaction to user input goes through those holders and the fragment.
 */
public class FormRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
	/**
	 * Fully qualified class name from getName, used only as the tag of the debug logs written
	 * while binding.
	 */
	private static final String TAG = FormRecyclerAdapter.class.getName();

	/**
	 * Passed unchanged to every holder constructor; layout inflation uses the parent view's
	 * context instead.
	 */
	private final Context _context;
	/**
	 * Kept by reference, so the adapter reads the caller's list as it is at each call. If the list
	 * changes size, RecyclerView needs a notify call before it will ask getItemCount again.
	 */
	private final ArrayList<SynFormInputsResponse> _formInputs;
	/**
	 * Bound to send and page-break rows in place of a single input.
	 */
	private final SynFormResponse _form;
	/**
	 * Read for page state through getCurrentPage and _pageFormBreak, and handed to every holder.
	 * It must be non-null before the first getItemCount call, which dereferences it without a
	 * check.
	 */
	public FormRecyclerFragment _fragment;

	//region View Type Values

	private static final int VIEW_TYPE_TEXT			= 1;
	/**
	 * These values are RecyclerView view-type keys, and holders are pooled per key, so they must
	 * stay distinct. Each constant needs a case in both onCreateViewHolder and onBindViewHolder,
	 * or its rows get a label holder or are left unbound.
	 */
	private static final int VIEW_TYPE_DATE			= 2;
	private static final int VIEW_TYPE_LIST			= 3;
	private static final int VIEW_TYPE_NUMERIC		= 4;
	private static final int VIEW_TYPE_MAIL			= 5;
	private static final int VIEW_TYPE_LONG_TEXT	= 6;
	private static final int VIEW_TYPE_INTEGER		= 7;
	private static final int VIEW_TYPE_TIME			= 8;
	private static final int VIEW_TYPE_DATE_TIME	= 9;
	private static final int VIEW_TYPE_LIST_MULTI	= 10;
	private static final int VIEW_TYPE_BOOLEAN		= 11;
	private static final int VIEW_TYPE_URL			= 12;
	private static final int VIEW_TYPE_LABEL		= 13;
	private static final int VIEW_TYPE_PICTURE		= 14;
	private static final int VIEW_TYPE_POSITION		= 15;
	private static final int VIEW_TYPE_SIGNATURE	= 16;
	private static final int VIEW_TYPE_PRODUCT		= 17;
	private static final int VIEW_TYPE_SEND			= 18;
	private static final int VIEW_TYPE_PASSWORD		= 19;
	private static final int VIEW_TYPE_PHONE		= 20;
	private static final int VIEW_TYPE_QRCODE		= 21;
	private static final int VIEW_TYPE_BREAK_PAGE	= 22;
	private static final int VIEW_TYPE_ILLUSTRATION	= 23;

	//endregion

	public FormRecyclerAdapter(Context ctx, ArrayList<SynFormInputsResponse> formInputs, SynFormResponse form, FormRecyclerFragment fragment)
	{
		// Only references are stored; nothing is copied or validated here.
		_context = ctx;
		_form = form;
		_formInputs = formInputs;
		_fragment = fragment;
	}

	/**
	 * Adds one trailing row on page 1, or on the page numbered _pageFormBreak + 1; other pages
	 * show only the inputs. Example with 5 inputs and _pageFormBreak = 3: page 1 gives 6 rows,
	 * page 2 gives 5, and page 4 gives 6. The trailing row's kind is chosen in getItemViewType.
	 */
	@Override
	public int getItemCount()
	{
		int buttonItem = (this._fragment.getCurrentPage() > 1 && this._fragment.getCurrentPage() != this._fragment._pageFormBreak + 1) ? 0 : 1;
		return _formInputs.size() + buttonItem;
	}

	@Override
	public int getItemViewType(int position)
	{
		int inputType = VIEW_TYPE_TEXT;

		// Positions below the list size are inputs. The single position equal to the size is the
		// trailing row that getItemCount may add.
		if (position < _formInputs.size()) {
			SynFormInputsResponse input = _formInputs.get(position);

			// Matching is exact and case-sensitive, and the casing differs between types ("Label"
			// versus "list"). A type such as "label" therefore falls to the default. A null type
			// makes the String switch throw NullPointerException, so every input needs a non-null
			// type.
			switch (input.type) {
				case "break_page":
					return VIEW_TYPE_BREAK_PAGE;
				case "illustration":
					return VIEW_TYPE_ILLUSTRATION;
				case "qrcode":
					return VIEW_TYPE_QRCODE;
				case "telephone":
					return VIEW_TYPE_PHONE;
				case "pass":
					return VIEW_TYPE_PASSWORD;
				case "product":
					return VIEW_TYPE_PRODUCT;
				case "Signature":
					return VIEW_TYPE_SIGNATURE;
				case "Position":
					return VIEW_TYPE_POSITION;
				case "Picture":
					return VIEW_TYPE_PICTURE;
				case "Label":
					return VIEW_TYPE_LABEL;
				case "URL":
					return VIEW_TYPE_URL;
				case "Boolean":
					return VIEW_TYPE_BOOLEAN;
				case "List_Multi":
					return VIEW_TYPE_LIST_MULTI;
				case "Date_Time":
					return VIEW_TYPE_DATE_TIME;
				case "Time":
					return VIEW_TYPE_TIME;
				case "integer":
					return VIEW_TYPE_INTEGER;
				case "Long_text":
					return VIEW_TYPE_LONG_TEXT;
				case "mail":
					return VIEW_TYPE_MAIL;
				case "numeric":
					return VIEW_TYPE_NUMERIC;
				case "list":
					return VIEW_TYPE_LIST;
				case "date":
					return VIEW_TYPE_DATE;
				case "text":
				// "js_output" inputs share the plain text row and holder.
				case "js_output":
					return VIEW_TYPE_TEXT;
				default:
					// Unknown type strings render as a label instead of failing the whole list.
					inputType = VIEW_TYPE_LABEL;
					break;
			}
		} else {
			// The trailing row is a send row on page 1 and a page-break row on any later page.
			// Together with getItemCount, this means a page-break trailer appears only on page
			// _pageFormBreak + 1. For example, with _pageFormBreak = 2 it is on page 3, and pages
			// 2 and 4 have no trailer.
			inputType = (this._fragment.getCurrentPage() > 1) ? VIEW_TYPE_BREAK_PAGE : VIEW_TYPE_SEND;
		}

		return inputType;
	}

	/**
	 * Builds a holder purely from the view type; no input is read here. All holders share one
	 * constructor shape: the inflated view, the fragment and the context.
	 */
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		ViewHolderMain mainHolder = null;
		// Inflating from the parent's context applies the RecyclerView's theme to each row.
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());

		switch (viewType) {
			// Each layout is inflated with attachToRoot false because RecyclerView attaches the
			// row itself. Attaching it here would add the view to the parent twice.
			case VIEW_TYPE_TEXT:
				mainHolder = new ViewHolderText(inflater.inflate(R.layout.item_text, parent, false), this._fragment, this._context);
				break;
			case VIEW_TYPE_DATE:
				mainHolder = new ViewHolderDate(inflater.inflate(R.layout.item_date, parent, false), this._fragment, this._context);
				break;
			case VIEW_TYPE_LIST:
				mainHolder = new ViewHolderList(inflater.inflate(R.layout.item_list, parent, false), this._fragment, this._context);
				break;
			case VIEW_TYPE_NUMERIC:
				mainHolder = new ViewHolderNumeric(inflater.inflate(R.layout.item_numeric, parent, false), this._fragment, this._context);
				break;
			case VIEW_TYPE_MAIL:
				mainHolder = new ViewHolderMail(inflater.inflate(R.layout.item_mail, parent, false), this._fragment, this._context);
				break;
			case VIEW_TYPE_LONG_TEXT:
				mainHolder = new ViewHolderLongText(inflater.inflate(R.layout.item_long_text, parent, false), this._fragment, this._context);
				break;
			case VIEW_TYPE_INTEGER:
				mainHolder = new ViewHolderInteger(inflater.inflate(R.layout.item_integer, parent, false), this._fragment, this._context);
				break;
			case VIEW_TYPE_TIME:
				mainHolder = new ViewHolderTime(inflater.inflate(R.layout.item_time, parent, false), this._fragment, this._context);
				break;
			case VIEW_TYPE_DATE_TIME:
				mainHolder = new ViewHolderDateTime(inflater.inflate(R.layout.item_date_time, parent, false), this._fragment, this._context);
				break;
			case VIEW_TYPE_LIST_MULTI:
				mainHolder = new ViewHolderListMulti(inflater.inflate(R.layout.item_list_multi, parent, false), this._fragment, this._context);
				break;
			case VIEW_TYPE_BOOLEAN:
				mainHolder = new ViewHolderBoolean(inflater.inflate(R.layout.item_boolean, parent, false), this._fragment, this._context);
				break;
			case VIEW_TYPE_URL:
				mainHolder = new ViewHolderUrl(inflater.inflate(R.layout.item_url, parent, false), this._fragment, this._context);
				break;
			case VIEW_TYPE_LABEL:
				mainHolder = new ViewHolderLabel(inflater.inflate(R.layout.item_label, parent, false), this._fragment, this._context);
				break;
			case VIEW_TYPE_PICTURE:
				mainHolder = new ViewHolderPicture(inflater.inflate(R.layout.item_picture, parent, false), this._fragment, this._context);
				break;
			case VIEW_TYPE_POSITION:
				mainHolder = new ViewHolderPosition(inflater.inflate(R.layout.item_position, parent, false), this._fragment, this._context);
				break;
			case VIEW_TYPE_SIGNATURE:
				mainHolder = new ViewHolderSignature(inflater.inflate(R.layout.item_signature, parent, false), this._fragment, this._context);
				break;
			case VIEW_TYPE_PRODUCT:
				mainHolder = new ViewHolderProduct(inflater.inflate(R.layout.item_product, parent, false), this._fragment, this._context);
				break;
			case VIEW_TYPE_SEND:
				mainHolder = new ViewHolderSend(inflater.inflate(R.layout.item_send, parent, false), this._fragment, this._context);
				break;
			case VIEW_TYPE_PASSWORD:
				mainHolder = new ViewHolderPassword(inflater.inflate(R.layout.item_password, parent, false), this._fragment, this._context);
				break;
			case VIEW_TYPE_PHONE:
				mainHolder = new ViewHolderPhone(inflater.inflate(R.layout.item_phone, parent, false), this._fragment, this._context);
				break;
			case VIEW_TYPE_QRCODE:
				mainHolder = new ViewHolderQRCode(inflater.inflate(R.layout.item_qrcode, parent, false), this._fragment, this._context);
				break;
			case VIEW_TYPE_BREAK_PAGE:
				mainHolder = new ViewHolderBreakPage(inflater.inflate(R.layout.item_break_page, parent, false), this._fragment, this._context);
				break;
			case VIEW_TYPE_ILLUSTRATION:
				mainHolder = new ViewHolderIllustration(inflater.inflate(R.layout.item_illustration, parent, false), this._fragment, this._context);
				break;
			default:
				// Any view type without a case still gets a label holder, so this method never
				// returns null.
				mainHolder = new ViewHolderLabel(inflater.inflate(R.layout.item_label, parent, false), this._fragment, this._context);
		}

		return mainHolder;
	}

	/**
	 * Binding follows the same branching as onCreateViewHolder. The holder was built for this
	 * position's view type, so the casts below hold only while both switches and getItemViewType
	 * stay aligned.
	 */
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
	{
		// Stays null for the trailing row, whose position is past the end of the input list.
		SynFormInputsResponse input = null;

		if (position < _formInputs.size()) {
			input = _formInputs.get(position);
		}

		// Recomputed rather than read from the holder. The page state in the fragment must not
		// change between creation and binding without a notify call, or the cast may not match the
		// holder.
		int inputType = getItemViewType(position);

		// No default case: a view type without a case here leaves the recycled holder showing
		// whatever it last bound.
		switch (inputType) {
			case VIEW_TYPE_TEXT:
				Log.d(TAG, "Text");
				onBindViewHolderText((ViewHolderText) holder, input, position);
				break;
			case VIEW_TYPE_DATE:
				Log.d(TAG, "date");
				onBindViewHolderDate((ViewHolderDate) holder, input, position);
				break;
			case VIEW_TYPE_LIST:
				Log.d(TAG, "list");
				onBindViewHolderList((ViewHolderList) holder, input, position);
				break;
			case VIEW_TYPE_NUMERIC:
				Log.d(TAG, "numeric");
				onBindViewHolderNumeric((ViewHolderNumeric) holder, input, position);
				break;
			case VIEW_TYPE_MAIL:
				Log.d(TAG, "mail");
				onBindViewHolderMail((ViewHolderMail) holder, input, position);
				break;
			case VIEW_TYPE_LONG_TEXT:
				Log.d(TAG, "long text");
				onBindViewHolderLongText((ViewHolderLongText) holder, input, position);
				break;
			case VIEW_TYPE_INTEGER:
				Log.d(TAG, "integer");
				onBindViewHolderInteger((ViewHolderInteger) holder, input, position);
				break;
			case VIEW_TYPE_TIME:
				Log.d(TAG, "time");
				onBindViewHolderTime((ViewHolderTime) holder, input, position);
				break;
			case VIEW_TYPE_DATE_TIME:
				Log.d(TAG, "date time");
				onBindViewHolderDateTime((ViewHolderDateTime) holder, input, position);
				break;
			case VIEW_TYPE_LIST_MULTI:
				Log.d(TAG, "list multi");
				onBindViewHolderListMulti((ViewHolderListMulti) holder, input, position);
				break;
			case VIEW_TYPE_BOOLEAN:
				Log.d(TAG, "boolean");
				onBindViewHolderBoolean((ViewHolderBoolean) holder, input, position);
				break;
			case VIEW_TYPE_URL:
				Log.d(TAG, "url");
				onBindViewHolderUrl((ViewHolderUrl) holder, input, position);
				break;
			case VIEW_TYPE_LABEL:
				Log.d(TAG, "label");
				onBindViewHolderLabel((ViewHolderLabel) holder, input, position);
				break;
			case VIEW_TYPE_PICTURE:
				Log.d(TAG, "picture");
				onBindViewHolderPicture((ViewHolderPicture) holder, input, position);
				break;
			case VIEW_TYPE_POSITION:
				Log.d(TAG, "position");
				onBindViewHolderPosition((ViewHolderPosition) holder, input, position);
				break;
			case VIEW_TYPE_SIGNATURE:
				Log.d(TAG, "signature");
				onBindViewHolderSignature((ViewHolderSignature) holder, input, position);
				break;
			case VIEW_TYPE_PRODUCT:
				Log.d(TAG, "product");
				onBindViewHolderProduct((ViewHolderProduct) holder, input, position);
				break;
			case VIEW_TYPE_SEND:
				Log.d(TAG, "send button");
				// The send row takes no input and binds the form instead.
				onBindViewHolderSend((ViewHolderSend) holder, position);
				break;
			case VIEW_TYPE_PASSWORD:
				Log.d(TAG, "password");
				onBindViewHolderPassword((ViewHolderPassword) holder, input, position);
				break;
			case VIEW_TYPE_PHONE:
				Log.d(TAG, "telephone");
				onBindViewHolderPhone((ViewHolderPhone) holder, input, position);
				break;
			case VIEW_TYPE_QRCODE:
				Log.d(TAG, "qrcode");
				onBindViewHolderQRCode((ViewHolderQRCode) holder, input, position);
				break;
			case VIEW_TYPE_BREAK_PAGE:
				Log.d(TAG, "break_page");
				// The input is passed along, but the helper binds the whole form. A page-break
				// input inside the list therefore shows the same data as the trailing page-break
				// row.
				onBindViewHolderBreakPage((ViewHolderBreakPage) holder, input, position);
				break;
			case VIEW_TYPE_ILLUSTRATION:
				Log.d(TAG, "illustration");
				onBindViewHolderIllustration((ViewHolderIllustration) holder, input, position);
				break;
		}

	}

	/**
	 * Each helper exists so that bindItem is called on the concrete holder type. Most only
	 * forward; the date and time ones also absorb the checked ParseException.
	 */
	private void onBindViewHolderText(ViewHolderText holder, SynFormInputsResponse input, int position)
	{
		holder.bindItem(input, position);
	}

	/**
	 * A ParseException from bindItem is printed and swallowed, so one bad date value does not stop
	 * the list from binding. The row is left however bindItem had set it before throwing.
	 */
	private void onBindViewHolderDate(ViewHolderDate holder, SynFormInputsResponse input, int position)
	{
		try {
			holder.bindItem(input, position);
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	private void onBindViewHolderList(ViewHolderList holder, SynFormInputsResponse input, int position)
	{
		holder.bindItem(input, position);
	}

	private void onBindViewHolderNumeric(ViewHolderNumeric holder, SynFormInputsResponse input, int position)
	{
		holder.bindItem(input, position);
	}

	private void onBindViewHolderMail(ViewHolderMail holder, SynFormInputsResponse input, int position)
	{
		holder.bindItem(input, position);
	}

	private void onBindViewHolderLongText(ViewHolderLongText holder, SynFormInputsResponse input, int position)
	{
		holder.bindItem(input, position);
	}

	private void onBindViewHolderInteger(ViewHolderInteger holder, SynFormInputsResponse input, int position)
	{
		holder.bindItem(input, position);
	}

	/**
	 * Same handling as the date row: a parse failure is printed and binding of the other rows
	 * continues.
	 */
	private void onBindViewHolderTime(ViewHolderTime holder, SynFormInputsResponse input, int position)
	{
		try {
			holder.bindItem(input, position);
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same handling as the date row: a parse failure is printed and binding of the other rows
	 * continues.
	 */
	private void onBindViewHolderDateTime(ViewHolderDateTime holder, SynFormInputsResponse input, int position)
	{
		try {
			holder.bindItem(input, position);
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	private void onBindViewHolderListMulti(ViewHolderListMulti holder, SynFormInputsResponse input, int position)
	{
		holder.bindItem(input, position);
	}

	private void onBindViewHolderBoolean(ViewHolderBoolean holder, SynFormInputsResponse input, int position)
	{
		holder.bindItem(input, position);
	}

	private void onBindViewHolderUrl(ViewHolderUrl holder, SynFormInputsResponse input, int position)
	{
		holder.bindItem(input, position);
	}

	private void onBindViewHolderLabel(ViewHolderLabel holder, SynFormInputsResponse input, int position)
	{
		holder.bindItem(input, position);
	}

	private void onBindViewHolderPicture(ViewHolderPicture holder, SynFormInputsResponse input, int position)
	{
		holder.bindItem(input, position);
	}

	private void onBindViewHolderPosition(ViewHolderPosition holder, SynFormInputsResponse input, int position)
	{
		holder.bindItem(input, position);
	}

	private void onBindViewHolderSignature(ViewHolderSignature holder, SynFormInputsResponse input, int position)
	{
		holder.bindItem(input, position);
	}

	private void onBindViewHolderProduct(ViewHolderProduct holder, SynFormInputsResponse input, int position)
	{
		holder.bindItem(input, position);
	}

	private void onBindViewHolderPassword(ViewHolderPassword holder, SynFormInputsResponse input, int position)
	{
		holder.bindItem(input, position);
	}

	private void onBindViewHolderPhone(ViewHolderPhone holder, SynFormInputsResponse input, int position)
	{
		holder.bindItem(input, position);
	}

	/**
	 * The position is passed so the holder knows where it sits; its data is the form held by the
	 * adapter.
	 */
	private void onBindViewHolderSend(ViewHolderSend holder, int position)
	{
		holder.bindItem(_form, position);
	}

	private void onBindViewHolderQRCode(ViewHolderQRCode holder, SynFormInputsResponse input, int position)
	{
		holder.bindItem(input, position);
	}

	/**
	 * The input argument is ignored. Trailing and in-list page breaks both bind _form, and for the
	 * trailing row the input is null anyway.
	 */
	private void onBindViewHolderBreakPage(ViewHolderBreakPage holder, SynFormInputsResponse input, int position)
	{
		holder.bindItem(_form, position);
	}

	/**
	 * Illustration rows receive their own input, unlike page-break rows.
	 */
	private void onBindViewHolderIllustration(ViewHolderIllustration holder, SynFormInputsResponse input, int position)
	{
		holder.bindItem(input, position);
	}
}
