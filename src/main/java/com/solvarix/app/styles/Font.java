/*
 * Pairs an Android Typeface with a text size. The default constructor gives the system default
 * face at size 14. The response constructor builds a face from the font's Android family name and
 * its bold and italic flags, but sets no size, so StyleManager.fontFromFontId sets it afterwards.
 */
package com.solvarix.app.styles;

import android.graphics.Typeface;

import com.solvarix.app.services.object.SynFontResponse;

public class Font
{
	private Typeface _typeface;
	private float _size;

	public Font()
	{
		this._typeface = Typeface.DEFAULT;
		this._size = 14F;
	}

	public Font(final SynFontResponse response)
	{
		// The two flags choose one of four styles; for example, bold true and italic false gives
		// Typeface.BOLD.
		if (response.isBold && response.isItalic)
		{
			this._typeface = Typeface.create(response.nameAndroid, Typeface.BOLD_ITALIC);
		}
		else if (response.isBold && !response.isItalic)
		{
			this._typeface = Typeface.create(response.nameAndroid, Typeface.BOLD);
		}
		else if (!response.isBold && response.isItalic)
		{
			this._typeface = Typeface.create(response.nameAndroid, Typeface.ITALIC);
		}

		else
		{
			this._typeface = Typeface.create(response.nameAndroid, Typeface.NORMAL);
		}
	}

	public void setTypeface(final Typeface typeface)
	{
		this._typeface = typeface;
	}

	public Typeface getTypeFace()
	{
		return this._typeface;
	}

	public void setSize(final float size)
	{
		this._size = size;
	}

	public float getSize()
	{
		return this._size;
	}
}
