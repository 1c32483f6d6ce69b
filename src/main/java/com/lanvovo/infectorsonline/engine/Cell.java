/*
 * Keeps a cell's per-tick state on top of BaseElement: a lagging energy value, a shield, a
 * sacrifice level, a move target, an action cooldown window and a highlight label with its fade
 * amount. update runs after the base update. It pulls energy toward the cell's area, then either
 * steers toward the move target or pushes the cell back inside the world, and finally eases the
 * lagging energy and the highlight fade. setEnergy and setTeam feed a hold counter that update
 * counts down.
 */
package com.lanvovo.infectorsonline.engine;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.math.Vector2;
import com.lanvovo.infectorsonline.Configurations;

public class Cell extends BaseElement {
	
	/** estado de destaque da celula */
	private boolean destak = false;
	private String strDestak = null;
	private GlyphLayout glyDestak = null;
	private float destakAmount;
	/**
	 * Lagging copy of energy: raised to the old energy when energy drops, frozen while _holdEnergy
	 * runs, then eased toward the current energy in update.
	 */
	private float _energy2;
	private float _shield = 0;
	/**
	 * Remaining update calls during which _energy2 stays frozen; set to 40 by any energy drop and
	 * to 0 by a team change.
	 */
	private int _holdEnergy;
	private Vector2 _moveTo = null;
	private float _sacrifice = 0;
	private long _actFrom;
	private long _actAt;
	
	public Cell(int id)
	{
		super(id);
	}
	
	@Override
	public void setEnergy(float energy)
	{
		// Only a drop starts the hold, and _energy2 is only ever raised here, so repeated drops
		// within the hold keep the highest energy seen.
		if(energy < this._energy)
		{
			if(_energy2 < this._energy)
				_energy2 = this._energy;
			_holdEnergy = 40;
		}
			
		super.setEnergy(energy);
	}
	
	@Override
	public void setTeam(Team team)
	{
		// Clearing the hold lets _energy2 start easing on the very next update after a team
		// change.
		_holdEnergy = 0;
		super.setTeam(team);
	}
	
	public float getEnergy2() {
		return _energy2;
	}
	
	public void setShield(float shield) {
		_shield = shield < 0 ? 0 : shield;
	}
	
	public float getShield() {
		return _shield;
	}
	
	public void setMoveTo(Vector2 to)
	{
		_moveTo = to;
	}
	
	public Vector2 getMoveTo()
	{
		return _moveTo;
	}
	
	public void setSacrifice(float sacrifice)
	{
		if(sacrifice < 0)
			sacrifice = 0;
		else if(sacrifice > 4)
			sacrifice = 4;
		_sacrifice = sacrifice;
	}
	
	public float getSacrifice()
	{
		return _sacrifice;
	}
	
	public void setActAt(long from, long at)
	{
		// Calls whose at is not after from are ignored, so once set the stored span stays
		// positive.
		if(at > from)
		{
			_actAt = at;
			_actFrom = from;
		}
	}
	
	public float getCooldownPortion(long now)
	{
		// Remaining share of the cooldown, from 1 at _actFrom down to 0 at _actAt. For example,
		// from 1000, at 3000 and now 2000 give 0.5.
		if(_actAt < now)
			return 0;
		else
			return (_actAt - now) / (float)(_actAt - _actFrom);
	}
	
	public boolean isDestak() {
		return destak;
	}
	
	public String getStrDestak() {
		return strDestak;
	}
	
	public GlyphLayout getGlyDestak(BitmapFont ftText) {
		// Built lazily with the font from the first call after setDestak; later calls reuse it and
		// ignore their font argument until setDestak clears it.
		if(glyDestak == null && strDestak != null)
			glyDestak = new GlyphLayout(ftText, strDestak);
		return glyDestak;
	}
	
	public void setDestak(boolean destak) {
		setDestak(destak, null);
	}
	
	public void setDestak(boolean destak, String strDestak) {
		this.destak = destak;
		this.strDestak = strDestak;
		this.glyDestak = null;
	}
	
	public float getDestakAmount() {
		return destakAmount;
	}
	
	public void update()
	{
		// After the base update, the shield value is added to the team's energy on every call, not
		// to this cell's energy.
		super.update();
		
		//aplica "escudo"
		getTeam().setEnergy(getTeam().getEnergy() + this._shield);
		
		//"imã" de energia
		if(getEnergy() != getArea())
		{
			// The step grows with the square root of area: area 1600 gives (40 + 40) / 40 = 2, so
			// total is twice the regeneration modifier.
			float fator = ((float)Math.sqrt(getArea()) + 40f) / 40f;
			float total = fator * getModRegeneration();
			if(getEnergy() < getArea())
			{
				setEnergy(getEnergy() + total);
				if(getEnergy() > getArea())
					setEnergy(getArea());
			}
			else
			{
				// Energy above area drains at half the rise rate and stops at area; since this
				// goes through setEnergy, each drain step also restarts the 40-tick hold on
				// _energy2.
				setEnergy(getEnergy() - (total / 2));
				if(getEnergy() < getArea())
					setEnergy(getArea());
			}
		}
		
		//aplica movimento direcionado ou estilo Brownian
		if(_moveTo != null 
				&& (_moveTo.x != this.getX() || _moveTo.y != this.getY()))
		{
			goTo(_moveTo);
			
			// The target is dropped once the cell is within 5 units on both axes, so it need not
			// be reached exactly.
			if(Math.abs(_moveTo.x - this.getX()) < 5 
					&& Math.abs(_moveTo.y - this.getY()) < 5)
				_moveTo = null;
		}
		else
		{
			// Without a target, speed gains 1 per tick toward the inside while the cell's edge,
			// position plus or minus ray, lies outside the world.
			_moveTo = null;
			
			//mantem dentro do mapa
			if(getX() - getRay() < 0)
				setXSpeed(getXSpeed() + 1);
			else if(getX() + getRay() > Configurations.WORLD_WIDTH)
				setXSpeed(getXSpeed() - 1);
	
			if(getY() - getRay() < 0)
				setYSpeed(getYSpeed() + 1);
			else if(getY() + getRay() > Configurations.WORLD_HEIGHT)
				setYSpeed(getYSpeed() - 1);
		}
		
		//atualiza energia anterior
		if(_holdEnergy > 0)
		{
			// After the hold, _energy2 moves a tenth of the way to energy per update: 100 and 50
			// give 95.
			_holdEnergy--;
		}
		else
			_energy2 = ((_energy2 * 9) + _energy) / 10;
		
		// The fade moves by 0.05 per update, so going from 0 to 1 takes 20 updates.
		if(destak)
		{
			if(destakAmount < 1)
			{
				destakAmount += 0.05f;
				if(destakAmount > 1)
					destakAmount = 1;
			}
		}
		else
		{
			if(destakAmount > 0)
			{
				destakAmount -= 0.05f;
				if(destakAmount < 0)
					destakAmount = 0;
			}
		}
	}

}
