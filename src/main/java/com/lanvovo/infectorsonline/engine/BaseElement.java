/*
 * Shared state and per-tick behaviour for field elements, used as the base of Attack. It holds
 * position, speed, size as an area and ray pair, energy, a team, and Modifiers whose combined
 * values are cached. Each mod getter recalculates when the list or team has changed since the last
 * calculation. update moves the element with decaying speed, adds its energy to its team's total,
 * expires modifiers and fades the tint toward the team colour. goTo only pushes speed, which
 * update then applies.
 */
package com.lanvovo.infectorsonline.engine;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.lanvovo.infectorsonline.util.GeometryUtils;

import java.util.ArrayList;

public class BaseElement {
    private Vector2 _tmpPoint = new Vector2();
    private Vector2 _tmpDirection = new Vector2();
    private int _id;
    private float _x;
    private float _y;
    private float _xSpeed;
    private float _ySpeed;
    protected float _ray;
    protected float _area;
    protected float _energy;
    private Team _team;
    /**
     * Set false whenever _modifiers changes; the _mod fields are valid only while it is true.
     */
    private boolean _modifiersCelculated;
    private ArrayList<Modifier> _modifiers;
    private float _modAttack;
    private float _modDefense;
    private float _modCritical;
    private float _modRegeneration;
    private float _modSpeed;
    private float _modBodyPenetration;
    private float _modShieldPenetration;
    /**
     * True while _tint still needs to ease toward the team colour; setTeam turns it back on.
     */
    private boolean _calcTint;
    private Color _tint;

    public BaseElement(int id) {
        _id = id;
        _x = 0;
        _y = 0;
        _xSpeed = 0;
        _ySpeed = 0;
        _ray = 0;
        _area = 0;
        _energy = 0;
        _team = null;
        _modifiersCelculated = false;
        _modifiers = new ArrayList<Modifier>();
        resetMods();
        _calcTint = true;
        // Starts opaque black, so a new element fades into its team colour over later updates.
        _tint = new Color(0f, 0f, 0f, 1f);
    }

    public void setId(int value) {
        _id = value;
    }

    public int getId() {
        return _id;
    }

    public void setX(float value) {
        _x = value;
    }

    public float getX() {
        return _x;
    }

    public void setY(float value) {
        _y = value;
    }

    public float getY() {
        return _y;
    }

    public void setXSpeed(float value) {
        _xSpeed = value;
    }

    public float getXSpeed() {
        return _xSpeed;
    }

    public void setYSpeed(float value) {
        _ySpeed = value;
    }

    public float getYSpeed() {
        return _ySpeed;
    }

    /**
     * Keeps _area and _ray describing the same circle; setting either one recomputes the other.
     */
    public void setRay(float value) {
        _ray = value;
        _area = GeometryUtils.circleRayToArea(value);
    }

    public float getRay() {
        return _ray;
    }

    public void setArea(float value) {
        _area = value;
        _ray = GeometryUtils.circleAreaToRay(value);
    }

    public float getArea() {
        return _area;
    }

    public void setEnergy(float value) {
        // Clamps at 0, so damage never leaves negative energy; Attack's conversion check relies on
        // an exact 0.
        _energy = value < 0f ? 0f : value;
    }

    public float getEnergy() {
        return _energy;
    }

    /**
     * Swaps the old team's shared modifier for the new team's and restarts the tint fade; null
     * leaves no team modifier.
     */
    public void setTeam(Team value) {
        if(_team != null && _team.getModifier() != null) {
            remModifier(_team.getModifier());
        }
        _team = value;
        _calcTint = true;
        if(_team != null && _team.getModifier() != null) {
            addModifier(_team.getModifier());
        }
    }

    public Team getTeam() {
        return _team;
    }

    public void setModifiersCelculated(boolean value) {
        _modifiersCelculated = value;
    }

    public boolean isModifiersCelculated() {
        return _modifiersCelculated;
    }

    public ArrayList<Modifier> getModifiers() {
        return _modifiers;
    }

    /**
     * Each mod getter calls calcModifiers first, so it sees list changes made since the last read.
     */
    public float getModAttack() {
        calcModifiers();
        return _modAttack;
    }

    public float getModDefense() {
        calcModifiers();
        return _modDefense;
    }

    public float getModCritical() {
        calcModifiers();
        return _modCritical;
    }

    public float getModRegeneration() {
        calcModifiers();
        return _modRegeneration;
    }

    public float getModSpeed() {
        calcModifiers();
        return _modSpeed;
    }

    public float getModBodyPenetration() {
        calcModifiers();
        return _modBodyPenetration;
    }

    public float getModShieldPenetration() {
        calcModifiers();
        return _modShieldPenetration;
    }

    public Color getTint() {
        return _tint;
    }

    public void remModifier(Modifier modifier) {
        // Removing an absent modifier changes nothing; only a real removal clears the cache.
        int index = _modifiers.indexOf(modifier);
        if(index >= 0) {
            _modifiers.remove(index);
            _modifiersCelculated = false;
        }
    }

    public void addModifier(Modifier modifier) {
        // Duplicates are ignored, so a shared team modifier counts once.
        if(_modifiers.indexOf(modifier) < 0) {
            _modifiers.add(modifier);
            _modifiersCelculated = false;
        }
    }

    public void resetMods() {
        // Neutral start: multipliers at 1 and critical at 0, except shield penetration at 0.5,
        // which halves damage to shields unless a modifier changes it.
        _modifiersCelculated = false;
        _modAttack = 1.0f;
        _modDefense = 1.0f;
        _modCritical = 0.0f;
        _modRegeneration = 1f;
        _modSpeed = 1f;
        _modBodyPenetration = 1;
        _modShieldPenetration = 0.5f;
    }

    public void calcModifiers() {
        if(_modifiersCelculated) {
            return;
        }
        resetMods();
        // Multipliers compound, so attack modifiers of 1.5 and 2 give 3.0; critical is summed
        // instead.
        for(int i = 0; i < _modifiers.size(); i++) {
            Modifier modifier = _modifiers.get(i);
            _modAttack *= modifier.getAttack();
            _modDefense *= modifier.getDefense();
            _modCritical += modifier.getCritical();
            _modRegeneration *= modifier.getRegeneration();
            _modSpeed *= modifier.getSpeed();
            _modBodyPenetration *= modifier.getBodyPenetration();
            _modShieldPenetration *= modifier.getShieldPenetration();
        }
        _modifiersCelculated = true;
    }

    public void update() {
        // Needs a team set; adds this element's energy to the team's total on every call.
        _team.setEnergy(_team.getEnergy() + _energy);
        if(_xSpeed != 0 || _ySpeed != 0) {
            // Uses the cached _modSpeed without recalculating. Speed halves each tick, so a push
            // of 1 moves about 1 + 0.5 + 0.25 ..., near 2, in total; a component below 0.001 snaps
            // to 0.
            _x += _xSpeed * _modSpeed;
            _y += _ySpeed * _modSpeed;
            if(Math.abs(_xSpeed) < 0.001f) {
                _xSpeed = 0;
            } else {
                _xSpeed *= 0.5f;
            }
            if(Math.abs(_ySpeed) < 0.001f) {
                _ySpeed = 0;
            } else {
                _ySpeed *= 0.5f;
            }
        }
        // Walks backwards so removing index i leaves the unvisited entries in place; a modifier
        // whose update returns true is dropped and the cache cleared.
        for(int i = _modifiers.size() - 1; i >= 0; i--) {
            Modifier modifier = _modifiers.get(i);
            if(modifier.update()) {
                _modifiersCelculated = false;
                _modifiers.remove(i);
            }
        }
        if(_calcTint && _team != null && _team.getTint() != null) {
            // Each channel moves 1/20 of the way per update, so 0 toward 1 gives 0.05, then
            // 0.0975. Once the three gaps sum under 0.01, it snaps to the team colour and stops.
            _tint.r = (_tint.r * 19f + _team.getTint().r) / 20f;
            _tint.g = (_tint.g * 19f + _team.getTint().g) / 20f;
            _tint.b = (_tint.b * 19f + _team.getTint().b) / 20f;
            float difference = 0f;
            difference += Math.abs(_tint.r - _team.getTint().r);
            difference += Math.abs(_tint.g - _team.getTint().g);
            difference += Math.abs(_tint.b - _team.getTint().b);
            if(difference < 0.01f) {
                _tint.r = _team.getTint().r;
                _tint.g = _team.getTint().g;
                _tint.b = _team.getTint().b;
                _calcTint = false;
            }
        }
    }

    public void goTo(BaseElement point) {
        _tmpPoint.x = point._x;
        _tmpPoint.y = point._y;
        goTo(_tmpPoint);
    }

    public void goTo(Vector2 point) {
        GeometryUtils.direction(_tmpDirection, _x, _y, point.x, point.y);
        // Adds a push toward the point scaled by 1.25 and the speed modifier; repeated calls
        // accumulate, and update's halving bounds the result.
        float acceleration = 1.25f;
        _xSpeed += _tmpDirection.x * acceleration * getModSpeed();
        _ySpeed += _tmpDirection.y * acceleration * getModSpeed();
    }

    public float distance(BaseElement e) {
        return GeometryUtils.distance(_x, _y, e._x, e._y);
    }

    public void direction(Vector2 direction, BaseElement e) {
        GeometryUtils.direction(direction, _x, _y, e._x, e._y);
    }
}
