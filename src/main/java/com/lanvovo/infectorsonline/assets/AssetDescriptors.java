/*
 * Declares one libGDX AssetDescriptor per game asset, pairing a path from AssetPaths with the
 * class the AssetManager should load it as. Loading and later fetching through the same descriptor
 * keeps path and type in step, and the generic parameter fixes the type a get through the
 * descriptor returns. Declaring these loads nothing: an AssetManager must be given the descriptor
 * and finish loading before a get succeeds. The constants are built once when the class
 * initializes, and the private constructor keeps the class a pure holder.
 */
package com.lanvovo.infectorsonline.assets;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

public class AssetDescriptors {
	/**
	 * Texture atlases for menus, gameplay, icons and texts; each loads the page images listed in
	 * its .atlas file, and regions are looked up by name after loading.
	 */
	public static final AssetDescriptor<TextureAtlas> ATLAS_MENU = new AssetDescriptor<TextureAtlas>(AssetPaths.ATLAS_MENU, TextureAtlas.class);
	public static final AssetDescriptor<TextureAtlas> ATLAS_GAMEPLAY = new AssetDescriptor<TextureAtlas>(AssetPaths.ATLAS_GAMEPLAY, TextureAtlas.class);
	public static final AssetDescriptor<TextureAtlas> ATLAS_ICONS = new AssetDescriptor<TextureAtlas>(AssetPaths.ATLAS_ICONS, TextureAtlas.class);
	public static final AssetDescriptor<TextureAtlas> ATLAS_TEXTS = new AssetDescriptor<TextureAtlas>(AssetPaths.ATLAS_TEXTS, TextureAtlas.class);

	/**
	 * A single standalone texture, not part of any atlas.
	 */
	public static final AssetDescriptor<Texture> TEX_POINT = new AssetDescriptor<Texture>(AssetPaths.TEX_POINT, Texture.class);

	/**
	 * Bitmap fonts with a 32 and a 72 variant per face, each a separate file; every .fnt brings in
	 * the page images it names.
	 */
	public static final AssetDescriptor<BitmapFont> FNT_DROID_SANS_32 = new AssetDescriptor<BitmapFont>(AssetPaths.FNT_DROID_SANS_32, BitmapFont.class);
	public static final AssetDescriptor<BitmapFont> FNT_DROID_SANS_72 = new AssetDescriptor<BitmapFont>(AssetPaths.FNT_DROID_SANS_72, BitmapFont.class);
	public static final AssetDescriptor<BitmapFont> FNT_DROID_SANS_BOLD_32 = new AssetDescriptor<BitmapFont>(AssetPaths.FNT_DROID_SANS_BOLD_32, BitmapFont.class);
	public static final AssetDescriptor<BitmapFont> FNT_DROID_SANS_BOLD_72 = new AssetDescriptor<BitmapFont>(AssetPaths.FNT_DROID_SANS_BOLD_72, BitmapFont.class);
	public static final AssetDescriptor<BitmapFont> FNT_ELECTROLIZE_32 = new AssetDescriptor<BitmapFont>(AssetPaths.FNT_ELECTROLIZE_32, BitmapFont.class);
	public static final AssetDescriptor<BitmapFont> FNT_ELECTROLIZE_72 = new AssetDescriptor<BitmapFont>(AssetPaths.FNT_ELECTROLIZE_72, BitmapFont.class);

	/**
	 * Music is streamed while it plays, whereas each Sound below is loaded fully into memory for
	 * quick, repeated playback.
	 */
	public static final AssetDescriptor<Music> MSC_MAIN = new AssetDescriptor<Music>(AssetPaths.MSC_MAIN, Music.class);
	public static final AssetDescriptor<Music> MSC_GAME = new AssetDescriptor<Music>(AssetPaths.MSC_GAME, Music.class);

	/**
	 * Names such as SOUND_NEW_WOLD and SOUND_OBECTIVE_LOST must match their AssetPaths
	 * counterparts exactly.
	 */
	public static final AssetDescriptor<Sound> SOUND_BUTTON = new AssetDescriptor<Sound>(AssetPaths.SOUND_BUTTON, Sound.class);
	public static final AssetDescriptor<Sound> SOUND_BUY_ITEM = new AssetDescriptor<Sound>(AssetPaths.SOUND_BUY_ITEM, Sound.class);
	public static final AssetDescriptor<Sound> SOUND_EVOLVE = new AssetDescriptor<Sound>(AssetPaths.SOUND_EVOLVE, Sound.class);
	public static final AssetDescriptor<Sound> SOUND_EXPLOSION = new AssetDescriptor<Sound>(AssetPaths.SOUND_EXPLOSION, Sound.class);
	public static final AssetDescriptor<Sound> SOUND_INFECTIOUS_F = new AssetDescriptor<Sound>(AssetPaths.SOUND_INFECTIOUS_F, Sound.class);
	public static final AssetDescriptor<Sound> SOUND_INFECTIOUS_M = new AssetDescriptor<Sound>(AssetPaths.SOUND_INFECTIOUS_M, Sound.class);
	public static final AssetDescriptor<Sound> SOUND_LOSE = new AssetDescriptor<Sound>(AssetPaths.SOUND_LOSE, Sound.class);
	public static final AssetDescriptor<Sound> SOUND_LOST_CELL = new AssetDescriptor<Sound>(AssetPaths.SOUND_LOST_CELL, Sound.class);
	public static final AssetDescriptor<Sound> SOUND_NEW_WOLD = new AssetDescriptor<Sound>(AssetPaths.SOUND_NEW_WOLD, Sound.class);
	public static final AssetDescriptor<Sound> SOUND_NO_CELL_SELECTED = new AssetDescriptor<Sound>(AssetPaths.SOUND_NO_CELL_SELECTED, Sound.class);
	public static final AssetDescriptor<Sound> SOUND_OBECTIVE_LOST = new AssetDescriptor<Sound>(AssetPaths.SOUND_OBECTIVE_LOST, Sound.class);
	public static final AssetDescriptor<Sound> SOUND_OBJECTIVE_DONE = new AssetDescriptor<Sound>(AssetPaths.SOUND_OBJECTIVE_DONE, Sound.class);
	public static final AssetDescriptor<Sound> SOUND_SELECT_CELL = new AssetDescriptor<Sound>(AssetPaths.SOUND_SELECT_CELL, Sound.class);
	public static final AssetDescriptor<Sound> SOUND_SELECT_ITEM = new AssetDescriptor<Sound>(AssetPaths.SOUND_SELECT_ITEM, Sound.class);
	public static final AssetDescriptor<Sound> SOUND_UNSELECT_ITEM = new AssetDescriptor<Sound>(AssetPaths.SOUND_UNSELECT_ITEM, Sound.class);

	/**
	 * The number in each name matches the file name under attack/, 0 through 7.
	 */
	public static final AssetDescriptor<Sound> SOUND_ATTACK_0 = new AssetDescriptor<Sound>(AssetPaths.SOUND_ATTACK_0, Sound.class);
	public static final AssetDescriptor<Sound> SOUND_ATTACK_1 = new AssetDescriptor<Sound>(AssetPaths.SOUND_ATTACK_1, Sound.class);
	public static final AssetDescriptor<Sound> SOUND_ATTACK_2 = new AssetDescriptor<Sound>(AssetPaths.SOUND_ATTACK_2, Sound.class);
	public static final AssetDescriptor<Sound> SOUND_ATTACK_3 = new AssetDescriptor<Sound>(AssetPaths.SOUND_ATTACK_3, Sound.class);
	public static final AssetDescriptor<Sound> SOUND_ATTACK_4 = new AssetDescriptor<Sound>(AssetPaths.SOUND_ATTACK_4, Sound.class);
	public static final AssetDescriptor<Sound> SOUND_ATTACK_5 = new AssetDescriptor<Sound>(AssetPaths.SOUND_ATTACK_5, Sound.class);
	public static final AssetDescriptor<Sound> SOUND_ATTACK_6 = new AssetDescriptor<Sound>(AssetPaths.SOUND_ATTACK_6, Sound.class);
	public static final AssetDescriptor<Sound> SOUND_ATTACK_7 = new AssetDescriptor<Sound>(AssetPaths.SOUND_ATTACK_7, Sound.class);

	/**
	 * Five item sounds numbered 5 to 9; there are no descriptors for 0 to 4.
	 */
	public static final AssetDescriptor<Sound> SOUND_ITEM_5 = new AssetDescriptor<Sound>(AssetPaths.SOUND_ITEM_5, Sound.class);
	public static final AssetDescriptor<Sound> SOUND_ITEM_6 = new AssetDescriptor<Sound>(AssetPaths.SOUND_ITEM_6, Sound.class);
	public static final AssetDescriptor<Sound> SOUND_ITEM_7 = new AssetDescriptor<Sound>(AssetPaths.SOUND_ITEM_7, Sound.class);
	public static final AssetDescriptor<Sound> SOUND_ITEM_8 = new AssetDescriptor<Sound>(AssetPaths.SOUND_ITEM_8, Sound.class);
	public static final AssetDescriptor<Sound> SOUND_ITEM_9 = new AssetDescriptor<Sound>(AssetPaths.SOUND_ITEM_9, Sound.class);

	/**
	 * Not instantiable; all access is through the static fields.
	 */
	private AssetDescriptors() {}
}
