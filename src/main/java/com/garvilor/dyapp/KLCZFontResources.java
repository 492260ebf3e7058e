/*
 * Exposes the fontSize_0 to fontSize_9 dimension resources through static getters. Each call
 * fetches Resources from KLCZApplication.getMLResources() and uses getDimension, which returns the
 * size already converted to pixels for the current display metrics as an unrounded float; a value
 * in sp, for example, is scaled by density and the user's font scale.
 */
package com.garvilor.dyapp;

import android.content.res.Resources;

public class KLCZFontResources {
	private static Resources getRes(){
		return KLCZApplication.getMLResources();
	}
	
	public static float getDimension0(){
		return getRes().getDimension(R.dimen.fontSize_0);
	}
	public static float getDimension1(){
		return getRes().getDimension(R.dimen.fontSize_1);
	}
	public static float getDimension2(){
		return getRes().getDimension(R.dimen.fontSize_2);
	}
	public static float getDimension3(){
		return getRes().getDimension(R.dimen.fontSize_3);
	}
	
	public static float getDimension4(){
		return getRes().getDimension(R.dimen.fontSize_4);
	}
	
	public static float getDimension5(){
		return getRes().getDimension(R.dimen.fontSize_5);
	}

	public static float getDimension6(){
		return getRes().getDimension(R.dimen.fontSize_6);
	}
	public static float getDimension7(){
		return getRes().getDimension(R.dimen.fontSize_7);
	}

	public static float getDimension8(){
		return getRes().getDimension(R.dimen.fontSize_8);
	}
	public static float getDimension9(){
		return getRes().getDimension(R.dimen.fontSize_9);
	}
}
