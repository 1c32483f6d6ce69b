/*
 * Picks the user's language, loads a flat key-to-text map per language from texts/<code>.json, and
 * translates keys for the current language, returning the key itself when no text exists. The
 * choice comes from a stored id, otherwise from the system locale, and a change is saved back.
 * Callers register an id in a changed map and poll it to learn when a switch happened.
 */
package com.lanvovo.infectorsonline.assets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.lanvovo.infectorsonline.data.DB;

import java.util.HashMap;
import java.util.Locale;

public class Language {
	/**
	 * The array index is the Langs id, so the order must match the enum.
	 */
	private static final String[] FILE_NAMES = { "en", "es", "pt" };
	private static final String LANG_KEY = "language_data";

	private static Language language;

	public static Language get() {
		if (language == null) {
			language = new Language();
		}
		return language;
	}

	private Langs currentLang = Langs.English;
	private HashMap<Langs, HashMap<String, String>> dictionary;
	private HashMap<Integer, Boolean> changed;

	public Language() {
		int lang = DB.getInstance().get(LANG_KEY, -1);
		if (lang == -1) {
			String l = Locale.getDefault().toString().toLowerCase();
			// Substring checks on the locale text, pt first: pt_br gives 2, es_es gives 1,
			// anything else English.
			if (l.contains("pt")) lang = 2;
			else if (l.contains("es")) lang = 1;
			else lang = 0;
		}
		currentLang = Langs.fromId(lang);
		dictionary = new HashMap<Langs, HashMap<String, String>>();
		changed = new HashMap<Integer, Boolean>();

		loadDictionary();
	}

	public void setCurrentLang(Langs currentLang) {
		this.currentLang = currentLang;
		DB.getInstance().set(LANG_KEY, this.currentLang.getId());
		// Flags only ids already known through hasChanged or setChanged.
		for (int k: changed.keySet()) changed.put(k, true);
	}

	public Langs getCurrentLang() {
		return currentLang;
	}

	public String getDictionary(String key) {
		return this.dictionary.get(currentLang).containsKey(key) ? this.dictionary.get(currentLang).get(key) : key;
	}

	public void setChanged(int id, boolean b) {
		changed.put(id,b);
	}

	public boolean hasChanged(int id) {
		if (changed.containsKey(id)) return changed.get(id);
		// A first query registers the id as unchanged.
		changed.put(id, false);
		return false;
	}

	private void loadDictionary() {
		for (int i = 0; i < FILE_NAMES.length; i++) {
			HashMap<String, String> d = new HashMap<String, String>();
			dictionary.put(Langs.fromId(i), d);

			String path = "texts/" + FILE_NAMES[i] + ".json";

			// A missing file leaves that language empty, so all its lookups return the keys.
			if (Gdx.files.internal(path).exists()) {
				JsonReader reader = new JsonReader();
				JsonValue m = reader.parse(Gdx.files.internal(path));
				for (int j = 0; j < m.size; j++) {
					JsonValue tuple = m.get(j);
					d.put(tuple.name(), tuple.asString());
				}
			}
		}
	}

	public enum Langs {
		English(0), Espanol(1), Portugues(2);

		private int id;
		Langs(int id) { this.id = id; }
		public int getId() { return id; }

		public static Langs fromId(int id) {
			switch (id) {
				case 2: return Portugues;
				case 1: return Espanol;
				case 0:
				default: return English;
			}
		}
	}

}
