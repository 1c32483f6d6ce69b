/*
 * Runs one match on the client: it owns the players, teams, cells, attacks and visual effects,
 * advances them in fixed 25 ms turns, and keeps them aligned with the server through JSON
 * snapshots called prints. Each frame calls update(). That call replays turns skipped by a rewind,
 * asks the server for prints or updates, and steps the simulation through update(boolean), where
 * each turn moves cells and attacks, resolves collisions and runs the actions scheduled for that
 * turn. Player commands leave through sendAction and, outside the tutorial, enter the turn-keyed
 * action map only when the action_room reply reaches addAction. Server replies reset
 * connectionCountdown and feed sync, which may move _turn back or forward; onError, _serverTurn,
 * _localTurn and _serverTurnAsked are shared between the stepping loop and the server handlers.
 * The constructor registers three server calls that dispose removes, so the two must be paired.
 */
package com.lanvovo.infectorsonline.engine;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.lanvovo.infectorsonline.InfectorsOnline;
import com.lanvovo.infectorsonline.connection.ServerCall;
import com.lanvovo.infectorsonline.engine.effects.FormEffect;
import com.lanvovo.infectorsonline.engine.effects.LineEffect;
import com.lanvovo.infectorsonline.util.GeometryUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Room {
	private final InfectorsOnline game;
	private final GameScreen screen;
	private String _id;
	private Type _type;
	private int _neededPlayers;
	private String _scenario;
	private boolean _ai = false;
	private boolean teamColorsMixed = false;
	/**
	 * Ids for attacks created by genAttack count down from here, so the first new attack gets
	 * -1000, the next -1001 and so on.
	 */
	private int _attacksId = -1000;
	private boolean showEnding;
	private Prize winnerPrize;
	private Prize loserPrize;
	/**
	 * Scratch vector shared by the collision and effect code: it holds a direction, then is
	 * overwritten with a midpoint or a ring angle, so each use must read it before the next write.
	 */
	private Vector2 _tmpDirection = new Vector2();
	/**
	 * While true, sync waits in a sleep loop before applying a print.
	 */
	private boolean _rendering = false;
	private boolean _loadingPrint = false;
	/**
	 * Turn of the last print applied by sync.
	 */
	private long _serverTurn = 0;
	/**
	 * Turn reached before sync rewound to an older print; update() replays without drawing until
	 * _turn catches up with it.
	 */
	private long _localTurn = 0;
	/**
	 * Turn of the last forced print request; askPrint and askFuturePrint compare against it to
	 * throttle requests.
	 */
	private long _serverTurnAsked = 0;
	/**
	 * Turns of prints currently waiting in sync for rendering to stop; a waiting print gives up
	 * when a newer turn joins the list.
	 */
	private ArrayList<Long> _pendingPrintTurns = new ArrayList<Long>();
	private long _turn;
	/**
	 * Milliseconds of wall time not yet consumed by 25 ms turns; it can go below zero after a
	 * replay forces an early step.
	 */
	protected long _millis;
	private long _last_millis;
	private ArrayList<Player> _players;
	/**
	 * Actions keyed by the turn they run on; _processActions reads the entry for the current turn.
	 */
	private Map<Long, ArrayList<Action>> _actions;
	private ArrayList<Team> _teams;
	private ArrayList<Cell> _cells;
	private ArrayList<Attack> _attacks;
	private ArrayList<Attack> _attacksPool;
	private ArrayList<Effect> _effects;
	private ArrayList<Effect> _effectsPool;
	private long _updatedIn;
	private boolean _finished;
	private boolean _winner;
	private String _error;
	private int _aiId;
	private int _aiAction = 200;
	private int _aiLevel = 1;
	/**
	 * Sum of team energies taken after cells and attacks update and before collisions, for the
	 * turn just stepped.
	 */
	private float _teamsEnergy;
	private boolean onError = false;
	private JsonReader jsonReader = new JsonReader();
	/**
	 * Consecutive no room errors; at five the game leaves for the main screen, and a successful
	 * action or print resets it.
	 */
	private int noRoomErrorCount = 0;
	/**
	 * Decremented once per update() call and reset to 100 by every successful server reply. At
	 * zero, stepping stops and a forced print is asked for instead.
	 */
	private int connectionCountdown = 100;

	private boolean isTutorial = false;

	/**
	 * Fields get neutral defaults first; the final sync call then overwrites id, type, scenario,
	 * turn and entities from the snapshot. Its false result on bad data is not checked here.
	 */
	public Room(GameScreen screen, String data) {
		game = screen.getGame();
		this.screen = screen;
		_id = null;
		setType(Room.Type.none);
		setScenario("");
		_turn = 0;
		_millis = 0;
		_last_millis = System.currentTimeMillis();
		_players = new ArrayList<Player>();
		_actions = new HashMap<Long, ArrayList<Action>>();
		_teams = new ArrayList<Team>();
		_cells = new ArrayList<Cell>();
		_attacks = new ArrayList<Attack>();
		_attacksPool = new ArrayList<Attack>();
		_updatedIn = System.currentTimeMillis();
		_finished = false;
		_winner = false;
		_effects = new ArrayList<Effect>();
		_effectsPool = new ArrayList<Effect>();
		game.getServer().addCall(serverCallGetPlayer);
		game.getServer().addCall(serverCallActionRoom);
		game.getServer().addCall(serverCallGetPrintRoom);
		sync(data);
	}

	public InfectorsOnline getGame() {
		return game;
	}

	public String getId() {
		return _id;
	}

	public void setError(String error) {
		_error = error;
	}

	public String getError() {
		return _error;
	}

	public void setScenario(String scenario) {
		_scenario = scenario;
	}

	public String getScenario() {
		return _scenario;
	}

	/**
	 * Type.valueOf needs the exact constant name, e.g. vs2 gives three needed players; any other
	 * text throws IllegalArgumentException.
	 */
	public void setType(String type) {
		setType(Room.Type.valueOf(type));
	}

	public void setType(Room.Type type) {
		_type = type;
		_neededPlayers = type.getPlayers();
	}

	public Room.Type getType() {
		return _type;
	}

	public int getNeededPlayers() {
		return _neededPlayers;
	}

	public long getTurn() {
		return _turn;
	}

	public ArrayList<Player> getPlayers() {
		return _players;
	}

	public Map<Long, ArrayList<Action>> getActions() {
		return _actions;
	}

	public ArrayList<Team> getTeams() {
		return _teams;
	}

	public float getTeamsEnergy() {
		return _teamsEnergy;
	}

	public ArrayList<Cell> getCells() {
		return _cells;
	}

	public ArrayList<Attack> getAttacks() {
		return _attacks;
	}

	private ArrayList<Attack> getAttacksPool() {
		return _attacksPool;
	}

	public long getUpdatedIn() {
		return _updatedIn;
	}

	public void setFinished(boolean finished) {
		_finished = finished;
	}

	public boolean isfinished() {
		return _finished;
	}

	public void setWinner(boolean winner) {
		_winner = winner;
	}

	public boolean getWinner() {
		return _winner;
	}

	public void setWinnerPrize(Prize winnerPrize) {
		this.winnerPrize = winnerPrize;
	}

	public Prize getWinnerPrize() {
		return winnerPrize;
	}

	public Prize getLoserPrize() {
		return loserPrize;
	}

	public void setShowEnding(boolean showEnding) {
		this.showEnding = showEnding;
	}

	public boolean showEnding() {
		return showEnding;
	}

	public void setRendering(boolean rendering) {
		_rendering = rendering;
	}

	public boolean isRendering() {
		return _rendering;
	}

	public boolean isLoadingPrint() {
		return _loadingPrint;
	}

	public ArrayList<Effect> getEffects() {
		return _effects;
	}

	/**
	 * Reuses a pooled effect whose class is exactly clazz (subclasses do not match), taking it out
	 * of the pool. Otherwise it builds a new LineEffect or FormEffect, and returns null for any
	 * other class, which callers check before use.
	 */
	public Effect getNewEffect(Class<? extends Effect> clazz) {
		for (int a = 0; a < _effectsPool.size(); a++) {
			Effect element = _effectsPool.get(a);
			if (element.getClass() == clazz) {
				_effectsPool.remove(a);
				return element;
			}
		}
		if (clazz == LineEffect.class) {
			return new LineEffect(game.getAssetManager(), screen.getViewportWorld());
		}
		if (clazz == FormEffect.class) {
			return new FormEffect(game.getAssetManager());
		}
		return null;
	}

	public void setAILevel(int level) {
		// Clamps into 0..4, so 7 becomes 4 and -2 becomes 0.
		if (level < 0) {
			level = 0;
		} else if (level > 4) {
			level = 4;
		}
		_aiLevel = level;
	}

	public int getAILevel() {
		return _aiLevel;
	}

	public boolean isConnected() {
		return connectionCountdown > 0;
	}

	/**
	 * Returns 0 while the countdown is 40 or more. Below that it is 1 + (40 - countdown) / 40,
	 * e.g. 39 gives 1.025, 20 gives 1.5 and 1 gives 1.975; at zero it falls back to 1.
	 */
	public float getSlowness() {
		float slow = 1;
		if (connectionCountdown < 40) {
			slow = connectionCountdown <= 0 ? 1 : 1 - (connectionCountdown - 40f) / 40f;
		} else {
			slow = 0;
		}
		return slow;
	}

	public boolean isTutorial() {
		return isTutorial;
	}

	/**
	 * Linear search by id with equals; returns null when absent, and every stored player needs a
	 * non-null id.
	 */
	public Player getPlayer(String id) {
		for (int a = 0; a < _players.size(); a++) {
			Player element = _players.get(a);
			if (element.getId().equals(id)) {
				return element;
			}
		}
		return null;
	}

	public void addPlayer(Player player) {
		// A player already present by id is ignored, so no second team is made for it.
		if (getPlayer(player.getId()) != null) {
			return;
		}
		_players.add(player);
		// Team ids follow join order, starting at 1. Only equipped items (getEquiped() >= 0) with a
		// level above 0 count toward the team.
		Team team = new Team(_players.size());
		player.setTeam(team);
		for (int i = 0; i < player.getItems().size(); i++) {
			Item item = player.getItems().get(i);
			if (item.getEquiped() >= 0 && item.getLevel() > 0) {
				team.addItem(item);
			}
		}
		_teams.add(team);
	}

	public void remPlayer(Player player) {
		// Looked up by id, so a different Player object with the same id still removes the stored
		// one.
		Player realPlayer = getPlayer(player.getId());
		if (realPlayer == null) {
			return;
		}
		int index = _players.indexOf(realPlayer);
		_players.remove(index);
		// The team is removed by reference; when the player's team object is not in the list,
		// every team with the same id is removed instead.
		int teamIndex = _teams.indexOf(realPlayer.getTeam());
		if (teamIndex >= 0) {
			_teams.remove(teamIndex);
		} else {
			for (int a = _teams.size() - 1; a >= 0; a--) {
				Team team = _teams.get(a);
				if (team.getId() == realPlayer.getTeam().getId()) {
					_teams.remove(a);
				}
			}
		}
		// Remaining teams are renumbered from their list position, e.g. removing team 2 of [1, 2,
		// 3] leaves ids [1, 2].
		for (int a = _teams.size() - 1; a >= 0; a--) {
			_teams.get(a).setId(a + 1);
		}
	}

	/**
	 * Refreshes the modifier of every team currently in the list.
	 */
	public void load() {
		for (int a = 0; a < _teams.size(); a++) {
			_teams.get(a).refreshModifier();
		}
	}

	public void update() {
		// The countdown only runs during a live online match; finished and tutorial rooms never
		// count toward a disconnect.
		if (connectionCountdown > 0 && !_finished && !isTutorial) {
			connectionCountdown--;
		}
		// With a pending error the simulation freezes and each frame asks again for the next
		// print, until a successful reply clears onError.
		if (onError) {
			askFuturePrint(true);
			return;
		}
		// Budget of steps per frame; replayed turns use it up too, but the replay loop itself is
		// bounded only by _localTurn.
		int stepsLeft = 5;
		boolean replayed = false;
		// catch up to the local turn after a resync, without drawing
		while (_localTurn > _turn) {
			update(false);
			stepsLeft--;
			replayed = true;
			if (_finished) {
				break;
			}
		}
		// Being 400 turns past the last print triggers a print request; otherwise every fifth turn
		// asks for an update five turns ahead.
		if (_turn >= _serverTurn + 400) {
			askPrint();
		} else if (_turn % 5 == 0) {
			askUpdate();
		}
		// Elapsed time is capped at 100 ms, so a long pause adds at most four 25 ms turns; e.g. a
		// 60 ms frame allows two steps and leaves 10 ms.
		_millis += Math.min(100, (System.currentTimeMillis() - _last_millis));
		_last_millis = System.currentTimeMillis();
		// After a replay one drawn step runs even with less than 25 ms stored, so _millis may go
		// negative, e.g. 10 - 25 = -15, and the next frame waits longer.
		if (replayed) {
			_millis -= 25;
			update(true);
			stepsLeft--;
		}
		while (stepsLeft > 0 && _millis >= 25) {
			_millis -= 25;
			update(true);
			stepsLeft--;
		}
	}

	/**
	 * Advances exactly one turn. With draw false, effects are not updated and no new effects are
	 * spawned, so replayed turns leave no visuals.
	 */
	public void update(boolean draw) {
		if (_finished) {
			// Once finished, stepping stops; it keeps asking for future prints until the server's
			// turn equals the local one and the ending is ready to show.
			if (_serverTurn == _turn && showEnding) {
				return;
			} else {
				askFuturePrint(true);
				return;
			}
		}
		// A lost connection freezes the turn and asks for a print at the current turn.
		if (connectionCountdown == 0) {
			askPrint(true);
			return;
		}
		_updatedIn = System.currentTimeMillis();
		_turn++;
		// Phase order: teams update before cells and attacks, energies are summed before
		// collisions, and actions scheduled for the new _turn run last, after that turn's
		// collisions.
		_resetTeamsEnergy();
		_updateEffects(draw);
		_updateCells(draw);
		_updateAttacks(draw);
		_sumTeamsEnergy();
		_collideCells(draw);
		_collideAttacks(draw);
		_processActions();
		int aliveTeams = getAliveTeams();
		// A single alive team ends the match; the winner flag compares the first positive-id team
		// with energy against the local player's group.
		if (aliveTeams == 1) {
			_finished = true;
			for (int a = 0; a < _teams.size(); a++) {
				Team team = _teams.get(a);
				if (team.getId() > 0 && team.getEnergy() > 0) {
					_winner = team.getId() == GameScreen.playerGroupId;
					return;
				}
			}
			return;
		} else if (aliveTeams < _neededPlayers) {
			// With fewer teams alive than the room needs, the match ends here only if the local
			// player's team has exactly zero energy; otherwise play goes on.
			for (int a = 0; a < _teams.size(); a++) {
				Team team = _teams.get(a);
				if (team.getId() > 0 && team.getEnergy() == 0 && team.getId() == GameScreen.playerGroupId) {
					_finished = true;
					return;
				}
			}
			return;
		}
	}

	private void _resetTeamsEnergy() {
		for (int a = 0; a < _teams.size(); a++) {
			_teams.get(a).update();
		}
	}

	private void _sumTeamsEnergy() {
		_teamsEnergy = 0;
		for (int a = 0; a < _teams.size(); a++) {
			Team team = _teams.get(a);
			_teamsEnergy += team.getEnergy();
		}
	}

	private void _updateEffects(boolean draw) {
		if (!draw) {
			return;
		}
		for (int a = 0; a < _effects.size(); a++) {
			Effect effect = _effects.get(a);
			effect.update();
		}
	}

	private void _updateCells(boolean draw) {
		for (int a = _cells.size() - 1; a >= 0; a--) {
			Cell cell = _cells.get(a);
			cell.update();
		}
	}

	private void _updateAttacks(boolean draw) {
		// Backward walk so remAttack can take an element out without skipping the next one. An
		// attack drained to zero during collisions is pooled at the start of the following turn.
		for (int a = _attacks.size() - 1; a >= 0; a--) {
			Attack attack = _attacks.get(a);
			if (attack.getEnergy() == 0) {
				remAttack(attack);
			} else {
				attack.update();
			}
		}
	}

	private void _collideCells(boolean draw) {
		// Each unordered pair is checked once, since b starts at a + 1. A shield makes a cell
		// count as 1.25 times its ray.
		for (int a = 0; a < _cells.size(); a++) {
			Cell cell1 = _cells.get(a);
			int b = a + 1;
			while (b < _cells.size()) {
				Cell cell2 = _cells.get(b);
				float distance = cell1.distance(cell2);
				float reach = cell1.getRay() * (cell1.getShield() > 0 ? 1.25f : 1) + cell2.getRay()
						* (cell2.getShield() > 0 ? 1.25f : 1);
				// Overlapping cells are pushed apart, each by half of reach minus 99% of the
				// distance, slightly more than the overlap. E.g. two rays of 10 without shields at
				// distance 18: reach 20, move 20 - 17.82 = 2.18, so 1.09 each, cell1 against the
				// direction and cell2 along it.
				if (distance < reach) {
					float distanceToGo = (reach - (distance * 0.99f));
					cell1.direction(_tmpDirection, cell2);
					cell1.setX(cell1.getX() - (_tmpDirection.x * distanceToGo / 2f));
					cell1.setY(cell1.getY() - (_tmpDirection.y * distanceToGo / 2f));
					cell2.setX(cell2.getX() + (_tmpDirection.x * distanceToGo / 2f));
					cell2.setY(cell2.getY() + (_tmpDirection.y * distanceToGo / 2f));
					if (draw) {
						FormEffect formEffect = (FormEffect) getNewEffect(FormEffect.class);
						if (formEffect != null) {
							// _tmpDirection is reused as the midpoint after the push, and the
							// effect appears there with the averaged tint.
							_tmpDirection.x = (cell1.getX() + cell2.getX()) / 2f;
							_tmpDirection.y = (cell1.getY() + cell2.getY()) / 2f;
							formEffect.reset(20, _tmpDirection.x, _tmpDirection.y,
									5, FormEffect.Forms.Circle, false,
									(cell1.getTint().r + cell2.getTint().r) / 2f,
									(cell1.getTint().g + cell2.getTint().g) / 2f,
									(cell1.getTint().b + cell2.getTint().b) / 2f);
							formEffect.setSizeSpeed(1);
							_effects.add(formEffect);
						}
					}
				} else if (distance < (reach * 1.2f)) {
					// Inside 1.2 times reach the cells only change speed, by (1.44 * reach -
					// distance) * 0.01; e.g. reach 20 at distance 22 gives 0.068 on each cell, in
					// opposite directions.
					float distanceToGo = (reach * 1.2f * 1.2f - distance) * 0.010000001f;
					cell1.direction(_tmpDirection, cell2);
					cell1.setXSpeed(cell1.getXSpeed() - (_tmpDirection.x * distanceToGo));
					cell1.setYSpeed(cell1.getYSpeed() - (_tmpDirection.y * distanceToGo));
					cell2.setXSpeed(cell2.getXSpeed() + (_tmpDirection.x * distanceToGo));
					cell2.setYSpeed(cell2.getYSpeed() + (_tmpDirection.y * distanceToGo));
				}
				b++;
			}
		}
	}

	private void _collideAttacks(boolean draw) {
		// Attack pairs are visited in both orders, so each pair can be damaged twice in a turn;
		// drained attacks are skipped on both sides.
		for (int a = 0; a < _attacks.size(); a++) {
			Attack attack = _attacks.get(a);
			if (attack.getEnergy() == 0) {
				continue;
			}
			int b = 0;
			while (b < _attacks.size()) {
				if (a == b) {
					b++;
					continue;
				}
				Attack target = _attacks.get(b);
				if (target.getEnergy() == 0) {
					b++;
					continue;
				}
				float distance = attack.distance(target);
				float reach = attack.getRay() + target.getRay();
				// Overlapping attacks split the full overlap between them, then the current attack
				// damages the target.
				if (distance < reach) {
					float distanceToGo = (reach - distance);
					attack.direction(_tmpDirection, target);
					attack.setX(attack.getX() - (_tmpDirection.x * distanceToGo / 2f));
					attack.setY(attack.getY() - (_tmpDirection.y * distanceToGo / 2f));
					target.setX(target.getX() + (_tmpDirection.x * distanceToGo / 2f));
					target.setY(target.getY() + (_tmpDirection.y * distanceToGo / 2f));
					attack.doDamageToAttack(target);
					// Only about one hit in ten spawns a plus sign with random spin and drift, and
					// only when drawing.
					if (draw && MathUtils.random() < 0.1f) {
						FormEffect formEffect = (FormEffect) getNewEffect(FormEffect.class);
						if (formEffect != null) {
							_tmpDirection.x = (attack.getX() + target.getX()) / 2f;
							_tmpDirection.y = (attack.getY() + target.getY()) / 2f;
							formEffect.reset(80, _tmpDirection.x, _tmpDirection.y, 5,
									FormEffect.Forms.Plus, false,
									(attack.getTint().r + target.getTint().r) / 2f,
									(attack.getTint().g + target.getTint().g) / 2f,
									(attack.getTint().b + target.getTint().b) / 2f);
							formEffect.setSizeSpeed(0.1f);
							formEffect.setRotationSpeed((MathUtils.random() - 0.5f) * 10);
							formEffect.getSpeed().x = MathUtils.random() - 0.5f;
							formEffect.getSpeed().y = MathUtils.random() - 0.5f;
							_effects.add(formEffect);
						}
					}
				}
				// An attack drained by a hit stops scanning attacks and does not go on to cells.
				if (attack.getEnergy() == 0) {
					break;
				}
				b++;
			}
			if (attack.getEnergy() == 0) {
				continue;
			}
			// Cells are checked after attacks; the attack ignores its own father cell.
			for (b = 0; b < _cells.size(); b++) {
				Cell cell = _cells.get(b);
				if (cell == attack.getFather()) {
					continue;
				}
				float distance = attack.distance(cell);
				float reach = attack.getRay()
						+ cell.getRay() * (cell.getShield() > 0 ? 1.25f : 1);
				// Only the attack is pushed, by the full overlap, and it then damages the cell
				// once.
				if (distance < reach) {
					float distanceToGo = (reach - distance);
					attack.direction(_tmpDirection, cell);
					attack.setX(attack.getX() - (_tmpDirection.x * distanceToGo));
					attack.setY(attack.getY() - (_tmpDirection.y * distanceToGo));
					boolean hasShield = cell.getShield() > 0;
					// The team id is read before the hit so a cell lost by the local player's
					// group can be detected and a sound played.
					int teamIdBeforeHit = cell.getTeam().getId();
					attack.doDamageToCell(cell, 1);
					if (teamIdBeforeHit == GameScreen.playerGroupId &&
							teamIdBeforeHit != cell
									.getTeam()
									.getId()
							) {
						// The last argument follows the cell x: 0.5 + x / 1000 below 500, then 1 +
						// (x - 500) / 1000, e.g. x 200 gives 0.7 and x 800 gives 1.3.
						game.getSounds().playSound(
								"sounds/fxs/lost_cell.mp3",
								1,
								1,
								cell.getX() < 500 ? 0.5f + cell.getX() / 1000f : 1 + ((cell.getX() - 500) / 1000f));
					}
					// Shield visuals run only when the cell had a shield before the hit.
					if (draw && hasShield) {
						// A shield broken by this hit bursts into 24 squares placed every PI/12
						// radians on a ring at 1.125 rays, each with speed along its ring
						// direction and a first reset value drawn at random below 40.
						if (cell.getShield() == 0f) {
							for (int c = 0; c < 24; c++) {
								FormEffect formEffect = (FormEffect) getNewEffect(
										FormEffect.class);
								if (formEffect != null) {
									float ang = c * ((float) Math.PI / 12);
									GeometryUtils.direction(_tmpDirection,
											ang);
									formEffect.reset(
											(long) (40f * MathUtils.random()),
											cell.getX() + _tmpDirection.x * (cell.getRay() * 1.125f),
											cell.getY() + _tmpDirection.y * (cell.getRay() * 1.125f),
											cell.getRay() / 8f, FormEffect.Forms.Square,
											true,
											cell.getTint().r,
											cell.getTint().g,
											cell.getTint().b);
									formEffect
											.getSpeed().x = _tmpDirection.x;
									formEffect
											.getSpeed().y = _tmpDirection.y;
									formEffect
											.setSizeSpeed(0.05f);
									formEffect
											.setRotation(ang / (2 * (float) Math.PI) * 360f);
									_effects.add(formEffect);
								}
							}
						} else {
							// Otherwise one ring segment near the hit lights up: the angle is the
							// reverse of the push direction, snapped to a multiple of PI/12 (about
							// 0.2618). A remainder above 0.1745 rounds up and one below 0.0873
							// rounds down, e.g. 0.45 gives 0.5236 and 0.30 gives 0.2618.
							float ang = GeometryUtils.angleCart(-_tmpDirection.x, -_tmpDirection.y);
							float rest = ang % ((float) Math.PI / 12);
							if (rest > 0.17453294f) {
								ang = ang - rest + (float) Math.PI / 12;
							} else if (rest < 0.08726647f) {
								ang = ang - rest;
							} else {
								// hit lands between two segments: light up both
								ang = ang - rest + (float) Math.PI / 12;

								FormEffect formEffect = (FormEffect) getNewEffect(
										FormEffect.class);
								if (formEffect != null) {
									GeometryUtils.direction(_tmpDirection, ang);
									formEffect.reset(10,
											cell.getX() + _tmpDirection.x * (cell.getRay() * 1.125f),
											cell.getY() + _tmpDirection.y * (cell.getRay() * 1.125f),
											cell.getRay() / 8f, FormEffect.Forms.Square, true,
											cell.getTint().r / 3f,
											cell.getTint().g / 3f,
											cell.getTint().b / 3f);
									formEffect
											.setRotation(ang / (2 * (float) Math.PI) * 360f);
									_effects.add(formEffect);
								}

								// Steps back one segment so the shared code below draws the lower
								// neighbor, e.g. 0.39 lights 0.5236 above and 0.2618 below.
								ang = ang - (float) Math.PI / 12;
							}
							FormEffect formEffect = (FormEffect) getNewEffect(
									FormEffect.class);
							if (formEffect != null) {
								GeometryUtils.direction(_tmpDirection, ang);
								formEffect.reset(10,
										cell.getX() + _tmpDirection.x * (cell.getRay() * 1.125f),
										cell.getY() + _tmpDirection.y * (cell.getRay() * 1.125f),
										cell.getRay() / 8f, FormEffect.Forms.Square, true,
										cell.getTint().r / 3f,
										cell.getTint().g / 3f,
										cell.getTint().b / 3f);
								formEffect
										.setRotation(ang / (2 * (float) Math.PI) * 360f);
								_effects.add(formEffect);
							}
						}
					}
				}
				if (attack.getEnergy() == 0) {
					break;
				}
			}
		}
	}

	/**
	 * Runs the actions stored under the turn just reached; entries stay in the map after running.
	 */
	private void _processActions() {
		ArrayList<Action> actions = _actions.get(_turn);
		if (actions == null || actions.size() <= 0) {
			return;
		}
		for (int a = 0; a < actions.size(); a++) {
			Action action = actions.get(a);
			action.execute(this);
		}
	}

	public int getAliveTeams() {
		int aliveTeams = 0;
		for (int a = 0; a < _teams.size(); a++) {
			Team team = _teams.get(a);
			if (team.getId() > (isTutorial ? -1 : 0) && team.getEnergy() > 0) {
				aliveTeams++;
			}
		}
		return aliveTeams;
	}

	/**
	 * In the tutorial the action is added locally at once. Otherwise it only goes to the server,
	 * and it enters _actions when the action_room success handler passes it to addAction.
	 */
	public void sendAction(long turn, int creatorId, Action.Type type, ArrayList<Integer> father,
			Object target) {
		if (isTutorial) {
			addAction(turn, creatorId, type, father, target);
			return;
		}
		serverCallActionRoom.doCall(turn, creatorId, type.getValue(), father, target);
	}

	private long addAction(long turn, int creatorId, Action.Type type, ArrayList<Integer> father,
			Object target) {
		// A turn already passed is refused with -1; the server reply handler treats that as a sign
		// to resync.
		if (turn < _turn) {
			return -1;
		}
		Action action = new Action(turn);
		action.setType(type);
		action.setTeamId(creatorId);
		action.getFatherId().addAll(father);
		action.setTarget(target);
		// An action is refused with -2 when any of its father cell ids already has an action on
		// that turn.
		if (_actions.containsKey(turn)) {
			ArrayList<Action> actions = _actions.get(turn);
			for (int a = 0; a < actions.size(); a++) {
				Action actionInLoop = actions.get(a);
				for (int b = 0; b < father.size(); b++) {
					int cellId = father.get(b);
					if (actionInLoop.getFatherId().indexOf(cellId) >= 0) {
						/* la stessa azione non può eseguita sullo stesso turno */
						return -2;
					}
				}
			}
			actions.add(action);
		} else {
			ArrayList<Action> anctionList = new ArrayList<Action>();
			anctionList.add(action);
			_actions.put(turn, anctionList);
		}
		// fill resolves the action against this room, after which each father cell records the
		// current turn and the turn it will act on.
		action.fill(this);
		for (int a = 0; a < action.getFather().size(); a++) {
			Cell cell = action.getFather().get(a);
			cell.setActAt(getTurn(), action.getTurn());
		}
		return turn;
	}

	/**
	 * Pooled attacks are reused from the front of the pool; new ones take the next negative id.
	 */
	public Attack genAttack() {
		if (_attacksPool.size() > 0) {
			return _attacksPool.remove(0);
		} else {
			Attack attack = new Attack(_attacksId);
			_attacksId--;
			return attack;
		}
	}

	/**
	 * Both removals move the attack into the pool instead of dropping it; its old values remain
	 * until a caller overwrites them, as syncAttacks does.
	 */
	public void remAttack(int index) {
		Attack attack = _attacks.remove(index);
		_attacksPool.add(attack);
	}

	public void remAttack(Attack attack) {
		_attacks.remove(attack);
		_attacksPool.add(attack);
	}

	/**
	 * Undoes the three registrations made in the constructor.
	 */
	public void dispose() {
		game.getServer().remCall(serverCallGetPlayer);
		game.getServer().remCall(serverCallActionRoom);
		game.getServer().remCall(serverCallGetPrintRoom);
	}

	// Server method

	private ServerCall serverCallGetPlayer = new ServerCall("get_player") {
		// Re-identifying succeeded, so a forced print is requested at the current turn to resync.
		public void success(Object... data) {
			connectionCountdown = 100;
			serverCallGetPrintRoom.doCall(_turn, true);
		}

		// update() then stays frozen, asking each frame for a future print.
		public void error(Object... data) {
			onError = true;
		}
	};

	private ServerCall serverCallActionRoom = new ServerCall("action_room") {
		public void success(Object... data) {
			connectionCountdown = 100;
			try {
				// The turn is parsed as an int and widened, so a value beyond int range throws and
				// lands in the catch below.
				long turn = Integer.parseInt(data[0].toString());
				int teamId = Integer.parseInt(data[1].toString());
				Action.Type type = Action.Type.fromValue(Integer.parseInt(data[2].toString()));
				ArrayList<Integer> cells = new ArrayList<Integer>();
				JsonValue cellsValue = jsonReader.parse(data[3].toString());
				for (int a = 0; a < cellsValue.size; a++) {
					cells.add(cellsValue.getInt(a));
				}
				Object target;
				switch (type) {
				case Attack:
					target = Integer.parseInt(data[4].toString());
					break;
				case Move:
					// Move targets arrive as text like (120.5, 40); turning the parentheses into
					// brackets lets the JSON reader read a two-number array.
					JsonValue moveValue = jsonReader.parse(data[4].toString()
							.replace("(", "[")
							.replace(")", "]"));
					target = new Vector2(moveValue.getFloat(0), moveValue.getFloat(1));
					break;
				case Extra:
					target = Float.parseFloat(data[4].toString());
					break;
				default:
					target = null;
					break;
				}
				// -1 means the action's turn is already behind the local turn, so a print is
				// needed; -2 for a duplicate is ignored.
				if (addAction(turn, teamId, type, cells, target) == -1) {
					askFuturePrint(true);
				}
				noRoomErrorCount = 0;
				onError = false;
			} catch (Exception e) {
				onError = true;
				askFuturePrint(false);
			}
		}

		public void error(Object... data) {
			onError = true;
			// Error texts are compared exactly; an unknown player triggers get_player with the
			// local id, whose success then asks for a print.
			if ("no player for this socket".equals(data[0])) {
				serverCallGetPlayer.doCall(Player.get().getId());
			} else if ("no room for this socket".equals(data[0])) {
				noRoomErrorCount++;
				if (noRoomErrorCount >= 5) {
					InfectorsOnline.setFutureScreen(InfectorsOnline.Screens.MAIN);
				} else {
					serverCallGetPlayer.doCall(Player.get().getId());
				}
			} else if ("old turn".equals(data[0])) {
				askFuturePrint(true);
			} else if ("repeated".equals(data[0])) {

			} else {
				repeatCall();
			}
		}
	};

	private ServerCall serverCallGetPrintRoom = new ServerCall("get_print_room") {
		public void success(Object... data) {
			connectionCountdown = 100;
			// An empty reply still resets the countdown but changes nothing else.
			if (data == null || data.length == 0 || data[0] == null) {
				return;
			}
			// A print that fails to parse is requested again with repeatCall while the simulation
			// stays frozen.
			if (!sync(data[0].toString())) {
				onError = true;
				repeatCall();
			} else {
				noRoomErrorCount = 0;
				onError = false;
			}
		}

		public void error(Object... data) {
			onError = true;
			if ("no player for this socket".equals(data[0])) {
				serverCallGetPlayer.doCall(Player.get().getId());
			} else if ("no room for this socket".equals(data[0])) {
				noRoomErrorCount++;
				if (noRoomErrorCount >= 5) {
					InfectorsOnline.setFutureScreen(InfectorsOnline.Screens.MAIN);
				} else {
					serverCallGetPlayer.doCall(Player.get().getId());
				}
			} else {
				repeatCall();
			}
		}
	};

	/**
	 * Asks for the state five turns ahead; tutorial rooms never contact the server.
	 */
	private void askUpdate() {
		if (isTutorial) {
			return;
		}
		serverCallGetPrintRoom.doCall(_turn + 5, false);
	}

	private void askPrint() {
		askPrint(false);
	}

	private void askPrint(boolean forceNewServerTurn) {
		if (isTutorial) {
			return;
		}
		// Forced requests go out at most once per turn, only when _turn has passed the last asked
		// turn.
		if (forceNewServerTurn) {
			if (_turn > _serverTurnAsked) {
				_serverTurnAsked = _turn;
				serverCallGetPrintRoom.doCall(_serverTurnAsked, true);
			}
		} else {
			// Unforced ones need the local turn ahead of the server and at least 40 turns since
			// the last ask, e.g. after asking at 100 the next goes at 140.
			if (_turn > _serverTurn && _turn > _serverTurnAsked + 40 - 1) {
				_serverTurnAsked = _turn;
				serverCallGetPrintRoom.doCall(_serverTurnAsked, true);
			}
		}
	}

	private void askFuturePrint(boolean forceNewServerTurn) {
		if (isTutorial) {
			return;
		}
		// Rounds up to the next multiple of 40 strictly above _turn: 95 asks for 120, and 120 asks
		// for 160.
		long asking = _turn + (long) (40 - (_turn % 40f));
		if (forceNewServerTurn) {
			_serverTurnAsked = asking;
			serverCallGetPrintRoom.doCall(asking, true);
		} else {
			// Unforced requests are dropped unless they reach at least 40 turns past the last ask.
			if (asking > _serverTurnAsked + 40 - 1) {
				_serverTurnAsked = asking;
				serverCallGetPrintRoom.doCall(asking, true);
			}
		}
	}

	// Parse Data

	public boolean sync(String data) {
		// Exposed through isLoadingPrint while a print is being applied.
		_loadingPrint = true;
		try {
			JsonValue value = jsonReader.parse(data);
			// The tutorial flag follows the scenario on every print, and it switches off all
			// server requests.
			isTutorial = "999"
					.equals(value.getString("_scenario"));
			_ai = value.has("_ai") ? value.getBoolean("_ai") : false;

			long printTurn = value.getLong("_turn");
			// While rendering is on, this print waits one millisecond at a time; if a newer turn
			// joins the pending list it is dropped and reported as success.
			_pendingPrintTurns.add(printTurn);
			while (_rendering) {
				Thread.sleep(1);
				if (_pendingPrintTurns.size() > 1) {
					for (int a = 0; a < _pendingPrintTurns.size(); a++) {
						if (_pendingPrintTurns.get(a) > printTurn) {
							_pendingPrintTurns.remove(printTurn);
							return true;
						}
					}
				}
			}
			_pendingPrintTurns.remove(printTurn);

			_serverTurn = printTurn;
			// A print older than _turn rewinds the turn and keeps the old value in _localTurn,
			// e.g. _turn 130 with print 120 makes update() replay ten silent turns; a newer print
			// moves both forward.
			if (_serverTurn < _turn) {
				_localTurn = _turn;
				_turn = _serverTurn;
			} else if (_serverTurn > _turn) {
				_localTurn = _turn = _serverTurn;
			}

			// Teams must come first because players, cells and attacks resolve their team by id.
			// Cells must precede attacks because father and target are looked up among the cells.
			// The local player's team id comes first of all, for the color check in syncTeams.
			for (JsonValue player : value.get("_players"))
				if (player.getString("_id").equals(Player.get().getId()))
					GameScreen.playerGroupId = player.get("team").getInt("_id");
			syncTeams(value.get("_teams"));
			syncPlayers(value.get("_players"));
			syncCells(value.get("_cells"));
			syncAttacks(value.get("_attacks"));
			syncWinner(value);

			_loadingPrint = false;
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			_loadingPrint = false;
			return false;
		}
	}

	private void syncTeams(JsonValue value) {
		for (int a = 0; a < value.size; a++) {
			JsonValue team = value.get(a);
			int id = team.getInt("_id");
			Team realTeam = null;
			boolean has = false;
			for (int b = 0; b < _teams.size(); b++) {
				realTeam = _teams.get(b);
				if (realTeam.getId() == id) {
					has = true;
					break;
				}
			}
			// Color is only taken from the print when a team is first created, so later prints
			// never undo the local recoloring below.
			if (!has) {
				realTeam = new Team(id);
				_teams.add(realTeam);
				realTeam.setColor(team.getInt("_color"));
			}

			realTeam.setMaxShield(team.getFloat("_maxShield"));

			realTeam.setAdrenaline(team.getFloat("_adrenaline"));
			realTeam.setAdrenalineCooldown(team.getInt("_adrenalineCooldown"));
			realTeam.setSacrifice(team.getFloat("_sacrifice"));
			realTeam.setSacrificeCooldown(team.getInt("_sacrificeCooldown"));
			realTeam.setMove(team.getInt("_move"));
			realTeam.setMoveCooldown(team.getInt("_moveCooldown"));
			realTeam.setExtra(team.getFloat("_extra"));
			realTeam.setMaxExtra(team.getFloat("_maxExtra"));
			JsonValue modifier = team.get("_modifier");
			realTeam.getModifier().setAttack(modifier.getFloat("_attack"));
			realTeam.getModifier().setDefense(modifier.getFloat("_defense"));
			realTeam.getModifier().setCritical(modifier.getFloat("_critical"));
			realTeam.getModifier().setRegeneration(modifier.getFloat("_regeneration"));
			realTeam.getModifier().setSpeed(modifier.getFloat("_speed"));
			realTeam.getModifier().setBodyPenetration(modifier.getFloat("_bodyPenetration"));
			realTeam.getModifier().setShieldPenetration(modifier.getFloat("_shieldPenetration"));
			// Items are cleared and refilled from the print each time.
			realTeam.getItems().clear();
			JsonValue items = team.get("_items");
			Player.fillItemsOnList(realTeam.getItems(), items);
		}
		// Color clash pass: team 0 gets color -1, the local player's team keeps its color, and a
		// clashing team moves to the next of six colors, e.g. 5 becomes 0. Any change resets the
		// flag, so the pass runs again on the next sync.
		if (!teamColorsMixed) {
			teamColorsMixed = true;
			for (int a = 0; a < _teams.size(); a++) {
				Team team1 = _teams.get(a);
				if (team1.getId() == 0) {
					team1.setColor(-1);
					continue;
				} else if (team1.getId() == GameScreen.playerGroupId) {
					continue;
				}
				for (int b = 0; b < _teams.size(); b++) {
					if (a == b) {
						continue;
					}
					Team team2 = _teams.get(b);
					if (team2.getId() == 0) {
						continue;
					}
					if (team1.getColor() == team2.getColor()) {
						if (team2.getId() == GameScreen.playerGroupId) {
							team1.setColor((team1.getColor() + 1) % 6);
							teamColorsMixed = false;
						} else {
							team2.setColor((team1.getColor() + 1) % 6);
							teamColorsMixed = false;
						}
					}
				}
			}
		}
	}

	private void syncPlayers(JsonValue value) {
		for (int a = 0; a < value.size; a++) {
			JsonValue player = value.get(a);
			String id = player.getString("_id");
			int teamId = player.get("team").getInt("_id");
			Player realPlayer = null;
			boolean has = false;
			for (int b = 0; b < _players.size(); b++) {
				realPlayer = _players.get(b);
				if (realPlayer.getId().equals(id)) {
					has = true;
					break;
				}
			}
			if (!has) {
				// The local player's id decides GameScreen.playerGroupId, as sync has set it before
				// the color check in syncTeams.
				if (id.equals(Player.get().getId())) {
					realPlayer = Player.get();
					GameScreen.playerGroupId = teamId;
				} else {
					realPlayer = new Player(id);
				}
				_players.add(realPlayer);
			}
			JsonValue itemsValue;
			// Two player shapes are accepted: keys with a leading underscore, or plain name,
			// coins, trophies and items.
			if (player.has("_name")) {
				realPlayer.setName(player.getString("_name"));
				realPlayer.setCoins(player.getInt("_coins"));
				realPlayer.setTrophies(player.getInt("_trophies"));
				// The team changes only when the id differs; an id with no matching team keeps the
				// old one.
				if (realPlayer.getTeam() == null || realPlayer.getTeam().getId() != teamId) {
					for (int c = 0; c < _teams.size(); c++) {
						Team team = _teams.get(c);
						if (team.getId() == teamId) {
							realPlayer.setTeam(team);
							break;
						}
					}
				}

				realPlayer.getItems().clear();
				itemsValue = player.get("_items");
			} else {
				realPlayer.setName(player.getString("name"));
				realPlayer.setCoins(player.getInt("coins"));
				realPlayer.setTrophies(player.getInt("trophies"));
				if (realPlayer.getTeam() == null || realPlayer.getTeam().getId() != teamId) {
					for (int c = 0; c < _teams.size(); c++) {
						Team team = _teams.get(c);
						if (team.getId() == teamId) {
							realPlayer.setTeam(team);
							break;
						}
					}
				}

				realPlayer.getItems().clear();
				itemsValue = player.get("items");
			}
			Player.fillItemsOnList(realPlayer.getItems(), itemsValue);
			// The team of the first player named ai is remembered once, while _aiId is still 0.
			if (_aiId == 0 && "ai".equals(realPlayer.getName()) && realPlayer.getTeam() != null) {
				_aiId = realPlayer.getTeam().getId();
			}
		}
	}

	private void syncCells(JsonValue value) {
		// Cells are matched by id and created when new; cells missing from the print are kept.
		for (int a = 0; a < value.size; a++) {
			JsonValue cell = value.get(a);
			int id = cell.getInt("_id");
			Cell realCell = null;
			boolean has = false;
			for (int b = 0; b < _cells.size(); b++) {
				realCell = _cells.get(b);
				if (realCell.getId() == id) {
					has = true;
					break;
				}
			}
			if (!has) {
				realCell = new Cell(id);
				_cells.add(realCell);
			}
			realCell.setX(cell.getFloat("_x"));
			realCell.setY(cell.getFloat("_y"));
			realCell.setXSpeed(cell.getFloat("_xSpeed"));
			realCell.setYSpeed(cell.getFloat("_ySpeed"));
			realCell.setRay(cell.getFloat("_ray"));
			realCell.setEnergy(cell.getFloat("_energy"));
			realCell.setShield(cell.getFloat("_shield"));
			setTeam(realCell, cell.get("_team").getInt("_id"));
		}
	}

	private void syncAttacks(JsonValue value) {
		// Attacks are matched by position, not id: extra local ones are pooled from the front,
		// e.g. five local and three in the print drops two, and the rest are overwritten in order.
		while (value.size < _attacks.size()) {
			remAttack(0);
		}
		for (int a = 0; a < value.size; a++) {
			JsonValue attack = value.get(a);
			Attack realAttack;
			if (_attacks.size() > a) {
				realAttack = _attacks.get(a);
			} else {
				// Missing slots come from the pool or get new negative ids.
				realAttack = genAttack();
				_attacks.add(realAttack);
			}
			realAttack.setX(attack.getFloat("_x"));
			realAttack.setY(attack.getFloat("_y"));
			realAttack.setXSpeed(attack.getFloat("_xSpeed"));
			realAttack.setYSpeed(attack.getFloat("_ySpeed"));
			realAttack.setRay(attack.getFloat("_ray"));
			realAttack.setEnergy(attack.getFloat("_energy"));
			setTeam(realAttack, attack.get("_team").getInt("_id"));
			// Father and target are found among cells by id, which works because syncCells ran
			// first.
			setFather(realAttack, attack.get("_father").getInt("_id"));
			setTarget(realAttack, attack.get("_target").getInt("_id"));
		}
	}

	private void syncWinner(JsonValue value) {
		// Room fields keep their current values when a key is absent, except _type, which falls
		// back to none; _neededPlayers comes from its own key, not from the type.
		_id = value.getString("_id", _id);
		_type = Room.Type.valueOf(value.getString("_type", Room.Type.none.value));
		_scenario = value.getString("_scenario", _scenario);
		_neededPlayers = value.getInt("_neededPlayers", _neededPlayers);
		if (value.getBoolean("_finished") || _finished) {
			// A local finish the server does not share yet asks for a future print.
			if (_finished && (!value.getBoolean("_finished"))) {
				askFuturePrint(false);
			}
			JsonValue winner = value.get("_winner");
			// The winner may carry its id under id or _id; a match with the local player sets the
			// winner flag and reads winnerPrize.
			if (winner.has("id") || winner.has("_id")) {
				if (winner.has("id")
						&& winner
								.getString("id")
								.equals(
										Player.get().getId())
						||
						winner.has("_id")
								&& winner
										.getString("_id")
										.equals(
												Player.get().getId())) {

					setWinner(true);
					winnerPrize = Prize.fromJson(value.get("winnerPrize"));
				} else {
					setWinner(false);
					if (value.has("loserPrize")) {
						loserPrize = Prize.fromJson(value.get("loserPrize"));
					}
				}
				showEnding = true;
			} else if (winner.isNull() && getAliveTeams() < _neededPlayers) {
				setWinner(false);
				if (value.has("loserPrize")) {
					loserPrize = Prize.fromJson(value.get("loserPrize"));
					showEnding = true;
				}
			}
		}
	}

	/**
	 * Searches only when the element has no team or a different id; an unknown id leaves it as it
	 * was. setFather and setTarget follow the same rule against cells.
	 */
	private void setTeam(BaseElement element, int id) {
		if (element.getTeam() == null || element.getTeam().getId() != id) {
			for (int b = 0; b < _teams.size(); b++) {
				Team team = _teams.get(b);
				if (team.getId() == id) {
					element.setTeam(team);
					break;
				}
			}
		}
	}

	private void setFather(Attack element, int id) {
		if (element.getFather() == null || element.getFather().getId() != id) {
			for (int b = 0; b < _cells.size(); b++) {
				Cell cell = _cells.get(b);
				if (cell.getId() == id) {
					element.setFather(cell);
					break;
				}
			}
		}
	}

	private void setTarget(Attack element, int id) {
		if (element.getTarget() == null || element.getTarget().getId() != id) {
			for (int b = 0; b < _cells.size(); b++) {
				Cell cell = _cells.get(b);
				if (cell.getId() == id) {
					element.setTarget(cell);
					break;
				}
			}
		}
	}

	/**
	 * Each constant's value equals its name, and players is the count setType stores in
	 * _neededPlayers, e.g. vs3 needs 4.
	 */
	public enum Type {
		none("none", 0), vsAi("vsAi", 1), vs1("vs1", 2), vs2("vs2", 3), vs3("vs3", 4);
		private String value;
		private int players;
		private Type(String value, int players) {
			this.value = value;
			this.players = players;
		}
		public String getValue() {
			return value;
		}
		public int getPlayers() {
			return players;
		}
	}
}
