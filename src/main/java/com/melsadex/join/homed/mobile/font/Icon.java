/*
 * Loads the icons.ttf asset once and applies it to text views or paints. The loaded font replaces
 * the target's typeface, so any bold or italic style the old typeface had is imitated on the paint
 * with fake bold and a horizontal skew. Both applyTypeface variants share the font cached by
 * getNormal.
 */
package com.melsadex.join.homed.mobile.font;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.widget.TextView;

public class Icon {
	private static Typeface normal;
	
	public static void applyTypeface(TextView v)
	{
	
		
		if( v.getTypeface() == null ) {
			v.setTypeface(getNormal(v.getContext()));
		} else {
			// The old typeface's style is read before it is replaced: bold becomes fake-bold text
			// and italic a -0.25 skew.
			switch( v.getTypeface().getStyle() )
			{
			case Typeface.BOLD_ITALIC:
				v.setTypeface(getNormal(v.getContext()));
				v.getPaint().setFakeBoldText(true);
				v.getPaint().setTextSkewX(-0.25f);
				break;
			case Typeface.BOLD:
				v.setTypeface(getNormal(v.getContext()));
				v.getPaint().setFakeBoldText(true);
				break;
			case Typeface.ITALIC:
				v.setTypeface(getNormal(v.getContext()));
				v.getPaint().setTextSkewX(-0.25f);
				break;
			default:
				v.setTypeface(getNormal(v.getContext()));
				break;
			}
		}
	}
	
	public static void applyTypeface(Context context,Paint v)
	{
		
		if( v.getTypeface() == null ) {
			v.setTypeface(getNormal(context));
		} else {
			switch( v.getTypeface().getStyle() )
			{
			case Typeface.BOLD_ITALIC:
				v.setTypeface(getNormal(context));
				v.setFakeBoldText(true);
				v.setTextSkewX(-0.25f);
				break;
			case Typeface.BOLD:
				v.setTypeface(getNormal(context));
				v.setFakeBoldText(true);
				break;
			case Typeface.ITALIC:
				v.setTypeface(getNormal(context));
				v.setTextSkewX(-0.25f);
				break;
			default:
				v.setTypeface(getNormal(context));
				break;
			}
		}
	}
	
	/**
	 * Synchronized with a null check, so concurrent first calls load the asset once. A
	 * Typeface.DEFAULT fallback from loadFont is non-null, so it stays cached too.
	 */
	public static synchronized Typeface getNormal(Context context) {
		if( normal == null )
			normal = loadFont(context.getAssets(),"icons.ttf");
		return normal;
	}
	
	
	private static Typeface loadFont(AssetManager am, String path) {
		Typeface typeface;
		
		try {
			typeface = Typeface.createFromAsset( am, path );
		} catch (Exception e) {
			e.printStackTrace();
			typeface = Typeface.DEFAULT;
		}
		
		return typeface;
	}
}
