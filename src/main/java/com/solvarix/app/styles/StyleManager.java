/*
 * Keeps the colour, font and style lists loaded into the app and turns their ids into Android
 * colours and Font objects. getInstance creates one instance on first call, and the setters store
 * the lists by reference. Each lookup scans its list for the first matching id or component,
 * falling back to a default when nothing is loaded or matched. The static helpers build Shadow and
 * Font values from a SynStyleResponse through that instance.
 */
package com.solvarix.app.styles;

import android.graphics.Color;

import com.solvarix.R;
import com.solvarix.app.services.object.SynColorResponse;
import com.solvarix.app.services.object.SynFontResponse;
import com.solvarix.app.services.object.SynStyleResponse;

import java.util.ArrayList;

public class StyleManager
{
	private static StyleManager _manager;
	private ArrayList<SynColorResponse> _colors;
	private ArrayList<SynFontResponse> _fonts;
	private ArrayList<SynStyleResponse> _styles;

	private StyleManager()
	{
		
	}

	public static StyleManager getInstance()
	{
		if (_manager == null)
		{
			_manager = new StyleManager();
		}
		
		return _manager;
	}
	
	/**
	 * Compares component case-insensitively and returns null when no styles are set, type is null
	 * or nothing matches.
	 */
	public SynStyleResponse getStyleByType(final String type)
	{
		SynStyleResponse s = null;

		if (this._styles != null && type != null)
		{
			for (SynStyleResponse st : this._styles)
			{
				if (st.component.equalsIgnoreCase(type))
				{
					s = st;		
					break;
				}
			}
		}
		
		return s;
	}

	public void setColors(ArrayList colors)
	{
		this._colors = colors;
	}

	public void setFonts(ArrayList fonts)
	{
		this._fonts = fonts;
	}

	public void setStyles(ArrayList styles)
	{
		this._styles = styles;
	}

	/**
	 * Falls back to white and applies the colour's own alpha percentage.
	 */
	public int colorFromColorId(final int cId)
	{
		return colorFromColorId(cId, Color.WHITE);
	}

	public int colorFromColorIdWithAlpha(final int cId, final float alpha)
	{
		return colorFromColorIdWithAlpha(cId, Color.WHITE, alpha);
	}

	public int colorFromColorId(final int cId, final int defaultColor)
	{
		int c = defaultColor;

		if (this._colors != null)
		{
			for (SynColorResponse tmp : this._colors)
			{
				if (tmp.id == cId)
				{
					c = stringToColor(tmp.color, defaultColor, tmp.alpha);

					break;
				}
			}
		}

		return c;
	}

	/**
	 * Applies the given alpha percentage instead of the colour's own.
	 */
	public int colorFromColorIdWithAlpha(final int cId, final int defaultColor, final float alpha)
	{
		int c = defaultColor;

		if (this._colors != null)
		{
			for (SynColorResponse tmp : this._colors)
			{
				if (tmp.id == cId)
				{
					c = stringToColor(tmp.color, defaultColor, alpha);

					break;
				}
			}
		}

		return c;
	}

	public Font fontFromFontId(final int fId, final float textSize)
	{
		Font f = new Font();
		f.setSize(textSize);

		if (this._fonts != null)
		{
			for (SynFontResponse tmp : this._fonts)
			{
				if (tmp.id == fId)
				{
					f = new Font(tmp);
					// Size is set again because the response-based constructor leaves it unset.
					f.setSize(textSize);

					break;
				}
			}
		}

		return f;
	}

	public static int stringToColor(final String value, final int defaultColor)
	{
		// 100 means no scaling, so the parsed alpha is kept.
		return stringToColor(value, defaultColor, 100);
	}

	public static int stringToColor(final String value, final int defaultColor, final float alpha)
	{
		int color = defaultColor;

		try
		{
			if (value != null)
			{
				// Color.parseColor throws on text it cannot parse, and the empty catch then
				// returns defaultColor, because color was not yet reassigned.
				color = Color.parseColor(value);

				// alpha is a percentage; below 100 it scales the parsed color's alpha
				if (alpha < 100F)
				{
					color = adjustAlpha(color, alpha / 100F);
				}
			}
		}
		catch (Exception e)
		{
			
		}

		return color;
	}

	/**
	 * Scales only the alpha channel and rounds it. For example, alpha 255 with factor 0.5 gives
	 * 127.5, which rounds to 128, while red, green and blue stay unchanged.
	 */
	public static int adjustAlpha(final int color, final float factor)
	{
		final int alpha = Math.round(Color.alpha(color) * factor);
		final int red = Color.red(color);
		final int green = Color.green(color);
		final int blue = Color.blue(color);
		return Color.argb(alpha, red, green, blue);
	}

	/**
	 * With a style, the colour comes from textColorShadowId (white if the id is unknown), the
	 * offsets come from textShadowX and textShadowY, and the radius is 0. A null style gives the
	 * default black shadow.
	 */
	public static Shadow shadowFromStyle(final SynStyleResponse style)
	{
		Shadow s = new Shadow();

		if (style != null)
		{
			StyleManager styleManager = StyleManager.getInstance();
			s._color = styleManager.colorFromColorId(style.textColorShadowId);
			s._offsetX = style.textShadowX;
			s._offsetY = style.textShadowY;
			s._radius = 0F;
		}

		return s;
	}

	public static Font fontFromStyle(final SynStyleResponse style)
	{
		return fontFromStyle(style, new Font());
	}

	/**
	 * A null style returns defaultFont; otherwise the font comes from textFontId, with textSize
	 * widened to float.
	 */
	public static Font fontFromStyle(final SynStyleResponse style, final Font defaultFont)
	{
		Font f = defaultFont;

		if (style != null)
		{
			StyleManager styleManager = StyleManager.getInstance();
			Font font = styleManager.fontFromFontId(style.textFontId, style.textSize);

			if (font != null)
			{
				f = font;
			}
		}

		return f;
	}
}
