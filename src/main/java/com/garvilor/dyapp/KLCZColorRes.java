/*
 * Gives static access to the app's color resources: each getter returns the packed ARGB int for
 * one R.color entry, and the number in its name matches the color_N resource it reads. Every
 * getter asks KLCZApplication.getMLResources() for Resources on each call instead of caching them,
 * so the values always come from whatever resources that method returns at the time. A getter
 * therefore only works once the application can supply resources, and Resources.getColor throws
 * Resources.NotFoundException if the id has no value.
 */
package com.garvilor.dyapp;

import android.content.res.Resources;

public class KLCZColorRes {
	/**
	 * Looked up anew on every call, so this class holds no Resources reference of its own.
	 */
	private static Resources getRes(){
		return KLCZApplication.getMLResources();
	}
	
	public static int getColor1(){
		return getRes().getColor(R.color.color_1);
	}
	public static int getColor2(){
		return getRes().getColor(R.color.color_2);
	}
	public static int getColor3(){
		return getRes().getColor(R.color.color_3);
	}
	public static int getColor4(){
		return getRes().getColor(R.color.color_4);
	}
	/**
	 * If selector_text_color4 is defined as a color state list, getColor returns only its default
	 * color, not the per-state colors.
	 */
	public static int getSelectorColor4(){
		return getRes().getColor(R.color.selector_text_color4);
	}
	
	public static int getColor5(){
		return getRes().getColor(R.color.color_5);
	}
	
	
	public static int getColor6(){
		return getRes().getColor(R.color.color_6);
	}
	
	public static int getColor7(){
		return getRes().getColor(R.color.color_7);
	}

	public static int getColor8(){
		return getRes().getColor(R.color.color_8);
	}
	
	
	public static int getColor9(){
		return getRes().getColor(R.color.color_9);
	}
	
	public static int getColor10(){
		return getRes().getColor(R.color.color_10);
	}
	
	public static int getColor11(){
		return getRes().getColor(R.color.color_11);
	}
	
	public static int getColor12(){
		return getRes().getColor(R.color.color_12);
	}
	
	public static int getColor13(){
		return getRes().getColor(R.color.color_13);
	}
	
	public static int getColor14(){
		return getRes().getColor(R.color.color_14);
	}
	public static int getColor15(){
		return getRes().getColor(R.color.color_15);
	}

	
	public static int getColor0(){
		return getRes().getColor(R.color.color_0);
	}
	public static int getColor20(){
		return getRes().getColor(R.color.color_20);
	}
	public static int getColor21(){
		return getRes().getColor(R.color.color_21);
	}
	public static int getColor22(){
		return getRes().getColor(R.color.color_22);
	}
	public static int getColor23(){
		return getRes().getColor(R.color.color_23);
	}
	public static int getColor24(){
		return getRes().getColor(R.color.color_24);
	}
	public static int getColor25(){
		return getRes().getColor(R.color.color_25);
	}
	public static int getColor26(){
		return getRes().getColor(R.color.color_26);
	}
	public static int getColor27(){
		return getRes().getColor(R.color.color_27);
	}
	public static int getColor28(){
		return getRes().getColor(R.color.color_28);
	}
	public static int getColor29(){
		return getRes().getColor(R.color.color_29);
	}
	public static int getColor30(){
		return getRes().getColor(R.color.color_30);
	}
	public static int getColor31(){
		return getRes().getColor(R.color.color_31);
	}
	
	public static int getColor32(){
		return getRes().getColor(R.color.color_32);
	}
	

}
