/*
 * A projectile fired by a cell. It carries energy equal to its area, homes on its target cell each
 * tick, and trades energy with the attacks and cells it hits. doDamageToAttack drains both attacks
 * by up to 25, each scaled by the other's speed modifier. doDamageToCell hurts enemy cells (50 for
 * the target, 25 for others), converts a cell whose energy reaches 0 to this attack's team, and
 * feeds same-team cells instead. Each hit resets its area to the energy left, so it shrinks as it
 * spends.
 */
package com.lanvovo.infectorsonline.engine;

import com.lanvovo.infectorsonline.util.GeometryUtils;

public class Attack extends BaseElement {
    private BaseElement _father;
    private BaseElement _target;

    public Attack(int id) {
        super(id);
    }

    public void setFather(BaseElement value) {
        _father = value;
    }

    public BaseElement getFather() {
        return _father;
    }

    public void setTarget(BaseElement value) {
        _target = value;
    }

    public BaseElement getTarget() {
        return _target;
    }

    @Override
    public void setArea(float area) {
        _area = area;
        // Half the ray of a circle of that area, so an attack draws smaller than a cell of equal
        // area; getRay also caps it at 25.
        _ray = GeometryUtils.circleAreaToRay(area) / 2;
    }

    @Override
    public void setTeam(Team value) {
        super.setTeam(value);
        if(value != null && value.getTint() != null) {
            getTint().r = value.getTint().r;
            getTint().g = value.getTint().g;
            getTint().b = value.getTint().b;
        }
    }

    @Override
    public float getRay() {
        return Math.min(25f, super.getRay());
    }

    @Override
    public void update() {
        super.update();
        // Homes only while a target is set and not at exactly the same point; the push moves the
        // attack on the next update.
        if(_target != null && (_target.getX() != getX() || _target.getY() != getY())) {
            goTo(_target);
        }
    }

    public void doDamageToAttack(Attack otherAttack) {
        if(otherAttack.getTeam() == getTeam()) {
            return;
        }
        // Each side's loss is capped by what it holds. With both speed modifiers at 1, energies 10
        // and 40 give damage 10, leaving 0 and 30.
        float damage = 25f;
        if(otherAttack.getModSpeed() * damage > getEnergy()) {
            damage = getEnergy()  / otherAttack.getModSpeed();
        }
        if(getModSpeed() * damage > otherAttack.getEnergy()) {
            damage = otherAttack.getEnergy() / getModSpeed();
        }
        setEnergy(_energy - (otherAttack.getModSpeed() * damage));
        setArea(_energy);
        otherAttack.setEnergy(otherAttack._energy - (damage * getModSpeed()));
        otherAttack.setArea(otherAttack._energy);
    }

    public void doDamageToCell(Cell cell, float multiplier) {
        // The firing cell takes no harm from its own shots.
        if (cell == _father) {
            return;
        }
        float damage = 50f;
        float attackMultiplier = 1f;
        // Set when the hit is cut to what the cell has left, so that ends at exactly 0.
        boolean drained = false;
        if(cell != _target) {
            damage = 25f;
        }
        damage *= multiplier;
        if(cell.getTeam() != getTeam()) {
            // The intended target is scaled by the attack modifier and any other cell hit by the
            // speed modifier, both divided by the cell's defense.
            attackMultiplier = cell == _target ? getModAttack() : getModSpeed();
            attackMultiplier /= cell.getModDefense();
            if (cell.getShield() == 0) {
                damage *= cell.getModBodyPenetration();
                // Cuts the hit to what the cell has left. For example, 50 damage at multiplier 2
                // against 60 energy becomes 30, and drained makes the cell end at exactly 0.
                if (damage * attackMultiplier > cell._energy) {
                    damage = cell._energy / attackMultiplier;
                    drained = true;
                }
            } else {
                damage *= cell.getModShieldPenetration();
                if (damage * attackMultiplier > cell.getShield()) {
                    damage = cell.getShield() / attackMultiplier;
                    drained = true;
                }
            }
        }
        // The attack can spend only what it holds; the cut is then no longer exact, so drained is
        // cleared.
        if(damage > _energy) {
            damage = _energy;
            drained = false;
        }
        // The attack loses the raw damage, not the multiplied amount the cell takes.
        setEnergy(_energy - damage);
        setArea(_energy);
        if(cell.getTeam() != getTeam()) {
            if(cell.getShield() == 0) {
                cell.setEnergy(drained ? 0 : cell._energy - (attackMultiplier * damage));
            } else {
                cell.setShield(drained ? 0 : cell.getShield() - (attackMultiplier * damage));
            }
            if(cell._energy == 0f) {
                cell.setTeam(getTeam());
                // Carry the unused part of the hit over to the newly converted cell
                float originalDamage = cell == _target ? 50f : 25f;
                originalDamage *= multiplier;
                if (damage < originalDamage) {
                    // Here the cell is already on this attack's team, so the recursion takes the
                    // same-team path and adds energy. For example, 20 of 50 used gives multiplier
                    // 0.6, so up to 30 is added; the hit's own multiplier carries over too.
                    doDamageToCell(cell, multiplier * (1 - (damage / originalDamage)));
                }
            }
        } else {
            // Same-team cells gain the damage at multiplier 1, since attackMultiplier changes only
            // for enemy cells.
            cell.setEnergy(cell._energy + (damage * attackMultiplier));
        }
    }
}
