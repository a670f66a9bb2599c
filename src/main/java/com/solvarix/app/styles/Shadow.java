/*
 * Plain holder for a text shadow's colour, x and y offsets and radius; the default is black with
 * zero offsets and radius.
 */
package com.solvarix.app.styles;

import android.graphics.Color;

public class Shadow
{
	public int _color;
	public float _offsetX;
	public float _offsetY;
	public float _radius;

	public Shadow()
	{
		this._color = Color.BLACK;
		this._offsetX = 0F;
		this._offsetY = 0F;
		this._radius = 0F;
	}

	public Shadow(final int color, final float offsetX, final float offsetY, final float radius)
	{
		this._color = color;
		this._offsetX = offsetX;
		this._offsetY = offsetY;
		this._radius = radius;
	}
}
