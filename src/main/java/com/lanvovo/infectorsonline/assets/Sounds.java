/*
 * Plays looping background music and one-shot sounds through the game's asset manager, reading the
 * music and sound switches from DB each time. update must run every frame: it waits for two music
 * files, keeps the current track looping, and fades it out when the screen wants the other track.
 * playSound caches each Sound by its file name.
 */
package com.lanvovo.infectorsonline.assets;

import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.lanvovo.infectorsonline.InfectorsOnline;
import com.lanvovo.infectorsonline.data.DB;

import java.util.HashMap;

public class Sounds {
	private Music[] musics;
	private int musicLoopIndex = 0;
	private float musicVolume;
	private final InfectorsOnline game;
	
	private boolean playMusic = true;
			
	public Sounds(InfectorsOnline game) {
		this.game = game;
	}
	
	public void update(float delta) {
		if (musics == null) {
			if ((game.getAssetManager().isLoaded("sounds/musics/alan.mp3"))
				&& (game.getAssetManager().isLoaded("sounds/musics/funk.mp3"))) {
				musics = new Music[2];
				musics[0] = game.getAssetManager().get(AssetDescriptors.MSC_MAIN);
				musics[1] = game.getAssetManager().get(AssetDescriptors.MSC_GAME);
			}
			return; // Musics are picked up on this call; playback starts on the next one
		}

		Music currentMusic = musics[musicLoopIndex];
		// Read every frame so a settings change takes effect with no callback; resumed music goes
		// through play() below and gets its volume reset to 0.8.
		playMusic = DB.getInstance().get("music", true);
		if (!playMusic) {
			if (currentMusic.isPlaying()) {
				currentMusic.pause();
			}
		} else if (!currentMusic.isPlaying()) {
			currentMusic.play();
			currentMusic.setLooping(true);

			musicVolume = 0.8f;
			currentMusic.setVolume(musicVolume);
		} else if (InfectorsOnline.getCurrentScreen() == InfectorsOnline.Screens.GAME) {
			fadeOutMusic(currentMusic, delta, 1);
		} else {
			fadeOutMusic(currentMusic, delta, 0);
		}
	}
	
	private HashMap<String, Sound> sounds = new HashMap<String, Sound>(); 
	private boolean playSound = true;
	
	public void playSound(String fileName, float volume, float pitch, float pan) {
		Sound sound = sounds.get(fileName);
		// Files not yet loaded are neither cached nor played, and later calls ask the asset
		// manager again.
		if (sound == null && game.getAssetManager().isLoaded(fileName)) {
			sound = game.getAssetManager().get(fileName, Sound.class);
			sounds.put(fileName, sound);
		}
		if (sound != null) {
			
			playSound = DB.getInstance().get("sound", true);
			
			if (playSound) {
				sound.play(volume, pitch, pan);
			}
		}
	}
	
	
	
	private void fadeOutMusic(Music currentMusic, float delta, int index) {
		if (musicLoopIndex != index) {
			// From 0.8 at a steady 0.016 s per frame the volume reaches zero after 50 frames, then
			// the track stops and the next update starts the new one.
			musicVolume -= delta;
			if (musicVolume > 0) {
				currentMusic.setVolume(musicVolume);
			} else {
				currentMusic.stop();
				musicLoopIndex = index;
			}
		}
	}
}
