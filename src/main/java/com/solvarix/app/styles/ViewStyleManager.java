package com.solvarix.app.styles;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.view.IconicsButton;
import com.solvarix.R;
import com.solvarix.app.common.activity.AbstractActivity;
import com.solvarix.app.libraries.Tools;
import com.solvarix.app.services.object.SynStyleResponse;

/**
 * Static helpers that apply a SynStyleResponse to views, resolving color ids through the
 * StyleManager singleton.
 */
public class ViewStyleManager {

    /**
     * Enumeration for our view choice
     */
    public enum ETypeView {
        ACTION_BAR, LIST_ITEM
    }

    /**
     * Set the action bar style
     *
     * @param toolbar
     * @param title
     * @param icons
     */
    public static void setActionBar(Toolbar toolbar, TextView title, ImageButton... icons) {

        // Get the action bar style
        SynStyleResponse style = StyleManager.getInstance().getStyleByType("navbar");

        // A missing "navbar" style leaves the toolbar and title colors untouched, but the icons
        // below are still drawn.
        if (style != null) {

            // Set the color of action bar background
            toolbar.setBackgroundColor(StyleManager.getInstance().colorFromColorId(style.bgColorId));

            // Set the color of the action bar text
            title.setTextColor(StyleManager.getInstance().colorFromColorId(style.textColorId));

        }

        // Draw every icon that has a tag, falling back to white when no icon color is available
        for (ImageButton icon : icons) {
            int color;

            // With a null style, reading style.iconColorId throws, so the catch also covers a
            // missing "navbar" style and falls back to white.
            try {
                color = StyleManager.getInstance().colorFromColorId(style.iconColorId);
            } catch (Exception e) {
                // getColor(int, Theme) exists from API 23 (M) on; older versions only have the
                // single-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    color = AbstractActivity.getAppContext().getResources().getColor(R.color.defaultWhite, AbstractActivity.getAppContext().getTheme());
                } else
                    color = AbstractActivity.getAppContext().getResources().getColor(R.color.defaultWhite);
            }
            // The tag holds the icon name passed to the generator; buttons without a tag keep
            // their current drawable.
            if (icon.getTag() != null) {
                IconicsDrawable imageIcon = Tools.imageIconGenerator(AbstractActivity.getAppContext(), icon.getTag().toString(), icon, color);
                icon.setImageDrawable(imageIcon);
            }
        }
    }

    /**
     * Set the action bar style -- not accesible
     *
     * @param rlView
     */
    private static void setActionBar(RelativeLayout rlView) {

        // Get the action bar style
        SynStyleResponse abStyle = StyleManager.getInstance().getStyleByType("navbar");

        // Set the color of action bar background, when the application has a navbar style
        if (abStyle != null) {
            rlView.setBackgroundColor(StyleManager.getInstance().colorFromColorId(abStyle.bgColorId));
        }

    }

    /**
     * Set your view style according to the view type
     *
     * @param view
     * @param style
     * @param type
     */
    public static void setViewStyle(View view, SynStyleResponse style, ETypeView type) {
        if (view != null) {
            if (type == ETypeView.ACTION_BAR) {
                // ACTION_BAR requires a RelativeLayout, since any other view fails this cast. It
                // always uses the "navbar" style and ignores the style argument.
                setActionBar((RelativeLayout) view);
            } else if (type == ETypeView.LIST_ITEM && view instanceof ViewGroup) {
                // LIST_ITEM styles the group and every descendant. A LIST_ITEM view that is not a
                // ViewGroup is left as is.
                setViewStyle((ViewGroup) view, style, true);
            }
        }
    }

    /**
     * Set the style of any view
     *
     * @param view
     * @param style
     */
    public static void setViewStyle(View view, SynStyleResponse style) {

        // A null view or style makes this a no-op. The fallback -1 is 0xFFFFFFFF as an ARGB int,
        // which is opaque white.
        if (view != null && style != null) {

            // find view background color
            int bgColor = StyleManager.getInstance().colorFromColorId(style.bgColorId, -1);

            // check if it's a rounded corner view
            if (style.cornerRadius > 0) {

                // A positive radius needs a GradientDrawable, because a plain color background
                // cannot have rounded corners. Zero or a negative radius gives a flat color.
                GradientDrawable gdDefault = new GradientDrawable();
                gdDefault.setColor(bgColor);
                gdDefault.setCornerRadius(style.cornerRadius);

                view.setBackgroundDrawable(gdDefault);
            } else view.setBackgroundColor(bgColor);
        }
    }

    /**
     * Set the style of a button
     *
     * @param view
     * @param style
     */
    public static void setViewStyle(Button view, SynStyleResponse style) {

        // Button text colors come from the icon color ids rather than textColorId, so a button's
        // text matches the action bar icons.
        if (view != null && style != null) {
            // find view background color
            int bgColor = StyleManager.getInstance().colorFromColorId(style.bgColorId, -1);

            // check if it's a rounded corner view
            if (style.cornerRadius > 0) {
                GradientDrawable gdDefault = new GradientDrawable();
                gdDefault.setColor(bgColor);
                gdDefault.setCornerRadius(style.cornerRadius);
                view.setBackgroundDrawable(gdDefault);
            } else view.setBackgroundColor(bgColor);

            // Font
            Font font = StyleManager.fontFromStyle(style);
            // setTextSize takes sp, and buttons keep the full font size, while TextViews scale it
            // down.
            view.setTypeface(font.getTypeFace());
            view.setTextSize(font.getSize());

            // Text color for buttons
            int textColor = StyleManager.getInstance().colorFromColorId(style.iconColorId, Color.BLACK);
            // selected text color
            int textColorSelected = StyleManager.getInstance().colorFromColorId(style.iconColorSelectedId, Color.BLACK);
            // disabled text colors
            int textColorDisabled = StyleManager.getInstance().colorFromColorId(style.iconColorDisabledId, Color.BLACK);
            // define ColorStateList
            int[][] states = new int[][]{
                    new int[]{android.R.attr.state_enabled}, // enabled
                    new int[]{-android.R.attr.state_selected}, // disabled
                    new int[]{-android.R.attr.state_checked}, // unchecked
                    new int[]{android.R.attr.state_pressed}  // pressed
            };
            // Colors pair with the states above by index. ColorStateList takes the first row that
            // matches, so an enabled, pressed button gets textColor from the first row. Reordering
            // the rows changes which color shows.
            int[] colors = new int[]{
                    textColor,
                    textColorDisabled,
                    textColor,
                    textColorSelected
            };
            ColorStateList colorStateList = new ColorStateList(states, colors);
            // apply ColorStateList
            view.setTextColor(colorStateList);

            // Link text
            int linkTextColor = StyleManager.getInstance().colorFromColorId(style.iconColorId, Color.BLACK);
            view.setLinkTextColor(linkTextColor);
        }
    }

    /**
     * Set the style of any viewgroup
     *
     * @param view
     * @param style
     */
    public static void setViewStyle(ViewGroup view, SynStyleResponse style) {
        if (view != null && style != null) {
            // find view background color
            int bgColor = StyleManager.getInstance().colorFromColorId(style.bgColorId, -1);

            // check if it's a rounded corner view
            if (style.cornerRadius > 0) {

                GradientDrawable gdDefault = new GradientDrawable();
                gdDefault.setColor(bgColor);
                gdDefault.setCornerRadius(style.cornerRadius);

                view.setBackgroundDrawable(gdDefault);
            } else view.setBackgroundColor(bgColor);
        }
    }

    /**
     * Set the style of any viewgroup and his subviews
     *
     * @param view
     * @param style
     */
    public static void setViewStyle(ViewGroup view, SynStyleResponse style, boolean recursive) {
        // The group itself is styled first, and then its children when recursive is set.
        if (view != null && style != null) {
            setViewStyle(view, style);

            if (recursive) {
                for (int i = 0; i < view.getChildCount(); i++) {
                    View subView = view.getChildAt(i);
                    // IconicsButton must be tested before TextView, because a Button is a
                    // TextView. Other Buttons fall through to the TextView style and get the
                    // scaled-down font.
                    if (subView instanceof IconicsButton) {
                        setViewStyle((Button) subView, style);
                    } else if (subView instanceof TextView) {
                        setViewStyle((TextView) subView, style);
                    } else if (subView instanceof ImageView) {
                        setViewStyle((ImageView) subView, style);
                    } else if (subView instanceof ViewGroup) {
                        // A nested group gets its own background, then its children are styled in
                        // turn. The depth of recursion follows the nesting depth.
                        setViewStyle((ViewGroup) subView, style);
                        if (((ViewGroup) subView).getChildCount() > 0) {
                            setViewStyle((ViewGroup) subView, style, true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Set the style of a list view
     *
     * @param view
     * @param style
     */
    public static void setViewStyle(ListView view, SynStyleResponse style) {

        // setDividerHeight takes pixels, so separators are a 1 px gray line, and a height of 0
        // hides them.
        if (view != null && style != null) {

            // Divider's style
            if (style.cellSeparator) {
                // If divider is needed
                view.setDivider(new ColorDrawable(Color.GRAY));
                // Height of the dividers
                view.setDividerHeight(1);
            } else view.setDividerHeight(0);

            // find view background color
            int bgColor = StyleManager.getInstance().colorFromColorId(style.bgColorId, -1);

            // check if it's a rounded corner view
            if (style.cornerRadius > 0) {

                GradientDrawable gdDefault = new GradientDrawable();
                gdDefault.setColor(bgColor);
                gdDefault.setCornerRadius(style.cornerRadius);

                view.setBackgroundDrawable(gdDefault);
            } else view.setBackgroundColor(bgColor);


        }

    }

    /**
     * Set the style of an image view
     *
     * @param view
     * @param style
     */
    public static void setViewStyle(ImageView view, SynStyleResponse style) {
        if (view != null && style != null) {
            // find view background color
            int bgColor = StyleManager.getInstance().colorFromColorId(style.bgColorId, -1);

            // check if it's a rounded corner view
            if (style.cornerRadius > 0) {

                GradientDrawable gdDefault = new GradientDrawable();
                gdDefault.setColor(bgColor);
                gdDefault.setCornerRadius(style.cornerRadius);

                view.setBackgroundDrawable(gdDefault);
            } else view.setBackgroundColor(bgColor);
        }
    }

    /**
     * Set the style of a textview
     *
     * @param view
     * @param style
     */
    public static void setViewStyle(TextView view, SynStyleResponse style) {
        if (view != null && style != null) {

            // find view background color
            int bgColor = StyleManager.getInstance().colorFromColorId(style.bgColorId, Color.TRANSPARENT);

            // check if it's a rounded corner view
            if (style.cornerRadius > 0) {

                GradientDrawable gdDefault = new GradientDrawable();
                gdDefault.setColor(bgColor);
                gdDefault.setCornerRadius(style.cornerRadius);

                view.setBackgroundDrawable(gdDefault);

            } else {
                view.setBackgroundColor(bgColor);
            }

            // The font size is divided by 1.2, so a size of 18 is drawn at 15 sp.
            Font font = StyleManager.fontFromStyle(style);
            view.setTypeface(font.getTypeFace());
            // Scale the font size down
            view.setTextSize(font.getSize() / 1.2f);

            // Text color
            int textColor = StyleManager.getInstance().colorFromColorId(style.textColorId, Color.BLACK);
            view.setTextColor(textColor);
        }

    }

    /**
     * Set the style of a grid view
     *
     * @param view
     * @param style
     */
    public static void setViewStyle(GridView view, SynStyleResponse style) {

        if (view != null && style != null) {
            // find view background color
            int bgColor = StyleManager.getInstance().colorFromColorId(style.bgColorId, -1);

            // check if it's a rounded corner view
            if (style.cornerRadius > 0) {

                GradientDrawable gdDefault = new GradientDrawable();
                gdDefault.setColor(bgColor);
                gdDefault.setCornerRadius(style.cornerRadius);

                view.setBackgroundDrawable(gdDefault);
            } else view.setBackgroundColor(bgColor);
        }
    }

    /**
     * Set the style of a custom tab
     *
     * @param view
     * @param style
     */
    public static void setViewStyle(TabLayout view, SynStyleResponse style) {

        if (view != null && style != null) {
            // find view background color
            int bgColor = StyleManager.getInstance().colorFromColorId(style.bgColorId, -1);

            // check if it's a rounded corner view
            if (style.cornerRadius > 0) {
                GradientDrawable gdDefault = new GradientDrawable();
                gdDefault.setColor(bgColor);
                gdDefault.setCornerRadius(style.cornerRadius);

                view.setBackgroundDrawable(gdDefault);
            } else view.setBackgroundColor(bgColor);

            // Tab's indicator's color
            int bgColorSelected = StyleManager.getInstance().colorFromColorId(style.bgColorSelectedId, -1);
            // The tab indicator uses the selected background color, falling back to opaque white.
            view.setSelectedTabIndicatorColor(bgColorSelected);

            StyleManager.fontFromStyle(style);

            // Text colors for buttons
            int textColor = StyleManager.getInstance().colorFromColorId(style.textColorId, Color.BLACK);
            // selected text color
            int textColorSelected = StyleManager.getInstance().colorFromColorId(style.textColorSelectedId, Color.BLACK);

            // The first color is for unselected tabs and the second for the selected tab.
            view.setTabTextColors(textColor, textColorSelected);

        }

    }

}
