/*
 * Replacement (stubs/) for an outside spell checker's entry point that can't be had, written for
 * Red Kite from its callers: it hands each call on to the served spell checker
 * io.github.geniot:jortho, which holds the dictionaries.
 */
package com.inet.jortho;

import java.net.URL;

import javax.swing.text.JTextComponent;

public class SpellChecker
{
	public static void registerDictionaries(URL baseURL, String activeLanguages, String activeLocale)
	{
		io.github.geniot.jortho.SpellChecker.registerDictionaries(baseURL, activeLanguages, activeLocale);
	}

	public static void register(JTextComponent text)
	{
		io.github.geniot.jortho.SpellChecker.register(text);
	}
}
