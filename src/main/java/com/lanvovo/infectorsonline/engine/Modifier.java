/*
 * Holds cell attribute values, each clamped by its setter, and an optional lifetime counted in
 * update calls. A duration of -1 never expires. update returns true only on the call that brings a
 * positive duration down to 0.
 */
package com.lanvovo.infectorsonline.engine;

/**
 * Modificador de atributos das celulas.
 *
 */
public class Modifier {
	/**
	 * Attack, defense, regeneration and speed stay within 0.25 to 4, critical within 0 to 0.75,
	 * and both penetrations within 0.05 to 2; the values set by reset all lie in these ranges.
	 */
	private float _attack, _defense, _critical;
	private float _regeneration;
	private float _speed;
	private float _bodyPenetration, _shieldPenetration;
	/**
	 * -1 means no expiry; 0 also never expires through update, since only positive values count
	 * down.
	 */
	private int _duration;
	
	public Modifier() {
		this(-1);
	}
	
	public Modifier(int duration) {
		_duration = duration;
		reset();
	}
	
	public void setDuration(int duration) {
		// Anything below -1 becomes -1, so every negative duration means no expiry.
		_duration = (duration < -1) ? -1 : duration;
	}
	
	public int getDuration() {
		return _duration;
	}
	
	public void setAttack(float attack) {
		if(attack < 0.25)
			attack = 0.25f;
		else if(attack > 4)
			attack = 4;
		_attack = attack;
	}
	
	public float getAttack() {
		return _attack;
	}
	
	public void setDefense(float defense) {
		if(defense < 0.25)
			defense = 0.25f;
		else if(defense > 4)
			defense = 4;
		_defense = defense;
	}
	
	public float getDefense() {
		return _defense;
	}
	
	public void setCritical(float critical) {
		if(critical < 0)
			critical = 0;
		else if(critical > 0.75)
			critical = 0.75f;
		_critical = critical;
	}
	
	public float getCritical() {
		return _critical;
	}
	
	public void setRegeneration(float regeneration)
	{
		if(regeneration < 0.25f)
			regeneration = 0.25f;
		else if(regeneration > 4)
			regeneration = 4;
		_regeneration = regeneration;
	}
	
	public float getRegeneration() {
		return _regeneration;
	}
	
	public void setSpeed(float speed) {
		if(speed < 0.25f)
			speed = 0.25f;
		else if(speed > 4)
			speed = 4;
		_speed = speed;
	}
	
	public float getSpeed() {
		return _speed;
	}
	
	public void setBodyPenetration(float bodyPenetration) {
		if(bodyPenetration < 0.05f)
			bodyPenetration = 0.05f;
		else if(bodyPenetration > 2)
			bodyPenetration = 2;
		_bodyPenetration = bodyPenetration;
	}
	
	public float getBodyPenetration() {
		return _bodyPenetration;
	}
	
	public void setShieldPenetration(float shieldPenetration) {
		if(shieldPenetration < 0.05f)
			shieldPenetration = 0.05f;
		else if(shieldPenetration > 2)
			shieldPenetration = 2;
		_shieldPenetration = shieldPenetration;
	}
	
	public float getShieldPenetration() {
		return _shieldPenetration;
	}
	
	/**
	 * Sets every attribute to 1 except critical to 0 and shield penetration to 0.6. Duration is
	 * left unchanged, so a timed modifier keeps its remaining time.
	 */
	public void reset() {
		_attack = 1f;
		_defense = 1f;
		_critical = 0f;
		_regeneration = 1f;
		_speed = 1f;
		_bodyPenetration = 1f;
		_shieldPenetration = 0.6f;
	}
	
	public boolean update() {
		if(_duration > 0) {
			_duration--;
			// With duration 2, update returns false, then true, then false on every later call.
			if(_duration == 0)
				return true;
		}
		
		return false;
	}
}
