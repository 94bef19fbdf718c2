/*
 * Picks "zh" for a Chinese default locale and "en" for any other, storing it in a static field
 * shared by all instances.
 */
package com.evnovan.triplist.tools;

import java.util.Locale;

public class ClientLang{
	String s;
	private static String _lang = "en";
	public ClientLang(){
		// Chinese for zh locales, English otherwise
		s = Locale.getDefault().getLanguage();
		if (s.equals("zh")){
			_lang = "zh";
		}else{
			_lang = "en";
		}
	}

	public String getLang(){
		return _lang;
	}
}
