/*
 * Holds one team command for a turn: attack, shield, adrenaline, sacrifice, move or extra. The
 * command names its source cells by id and is applied to a Room. execute first calls fill to turn
 * the ids, and an attack's target id, into Cells from the room. It then switches on the type to
 * change cell and team state, spawn Attack elements or set team cooldowns. Sacrifice only stores a
 * bonus on cells, and the next Attack from those cells spends it. Most branches end by playing a
 * sound with a value derived from the source cells' x positions.
 */
package com.lanvovo.infectorsonline.engine;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.lanvovo.infectorsonline.util.GeometryUtils;

import java.util.ArrayList;

public class Action {
    /**
     * Each type carries an int code. fromValue maps codes 0 to 5 back to their types, and any
     * other code, including None's own -1, gives None.
     */
    public enum Type {
        None(-1),
        Attack(0),
        Shield(1),
        Adrenaline(2),
        Sacrifice(3),
        Move(4),
        Extra(5);

        private int _value;

        private Type(int value) {
            _value = value;
        }

        public int getValue() {
            return _value;
        }

        public static Type fromValue(int value) {
            switch(value) {
                case 0:
                    return Type.Attack;
                case 1:
                    return Type.Shield;
                case 2:
                    return Type.Adrenaline;
                case 3:
                    return Type.Sacrifice;
                case 4:
                    return Type.Move;
                case 5:
                    return Type.Extra;
                default:
                    return Type.None;
            }
        }
    }
    /**
     * Scratch vectors that execute reuses for every shot, so firing allocates no new vectors; they
     * carry nothing between calls.
     */
    private Vector2 _tmpDirection = new Vector2();
    private Vector2 _tmpDirection2 = new Vector2();
    private long _turn;
    private Type _type;
    private int _teamId;
    /**
     * Source cell ids as given, filled by callers through getFatherId. Repeats are allowed, and in
     * an Attack each repeat adds one more shot from that cell.
     */
    private ArrayList<Integer> _fatherId;
    /**
     * Cells resolved from _fatherId by fill; stays null until fill first runs.
     */
    private ArrayList<Cell> _father;
    /**
     * For Attack it is an Integer cell id until fill swaps in the Cell; for Move it is the Vector2
     * destination; the other types do not read it.
     */
    private Object _target;

    public Action(long turn) {
        _turn = turn;
        _type = Type.None;
        _teamId = -1;
        _fatherId = new ArrayList<Integer>();
        _target = null;
    }

    public void setTurn(long value) {
        _turn = value;
    }

    public long getTurn() {
        return _turn;
    }

    public void setType(Type value) {
        _type = value;
    }

    public  Type getType() {
        return _type;
    }

    public void setTeamId(int value) {
        _teamId = value;
    }

    public int getTeamId() {
        return _teamId;
    }

    /**
     * Returns the live list, so callers add ids to it directly; there is no setter.
     */
    public ArrayList<Integer> getFatherId() {
        return _fatherId;
    }

    /**
     * Null until fill or execute has run.
     */
    public ArrayList<Cell> getFather() {
        return _father;
    }

    public void setTarget(Object value) {
        _target = value;
    }

    public Object getTarget() {
        return _target;
    }

    /**
     * Resolves ids to Cells only once; a non-empty _father skips the work. Duplicate ids map to
     * one cell, and ids with no matching cell are dropped. For Attack, _target must hold an
     * Integer id here and is replaced by the matching Cell; with no such cell it stays the id,
     * and execute drops the attack.
     */
    public void fill(Room room) {
        if(_father != null && _father.size() > 0) {
            return;
        }
        _father = new ArrayList<Cell>();
        // Nested scan over ids and room cells; break stops at the first cell whose id matches.
        for(int i = 0; i < _fatherId.size(); i++) {
            int id = _fatherId.get(i);
            for(int j = 0; j < room.getCells().size(); j++){
                Cell cell = room.getCells().get(j);
                if(cell.getId() == id) {
                    if(_father.indexOf(cell) == -1) {
                        _father.add(cell);
                    }
                    break;
                }
            }
        }
        if(_type == Type.Attack) {
            for(int j = 0; j < room.getCells().size(); j++){
                Cell cell = room.getCells().get(j);
                if(cell.getId() == (int)_target) {
                    _target = cell;
                    break;
                }
            }
        }
    }

    public void execute(Room room) {
        // fill runs on every call but resolves only once, so the cells found on the first call are
        // kept.
        fill(room);
        switch(_type) {
            case Attack:
                // An unresolved target id, meaning no such cell is in the room, ends the attack
                // with no shots and no sound.
                if (!(_target instanceof Cell)) break;
                int count = 0;
                float totalX = 0;
                for(int i = 0; i < _father.size(); i++) {
                    Cell cell = _father.get(i);
                    int attacksCount = 1;
                    // Each extra copy of this cell's id adds one shot, and the loop strips copies
                    // as it counts them. For example, ids [4, 4, 4] give 3 shots and leave [4] in
                    // _fatherId.
                    while(_fatherId.indexOf(cell.getId()) != _fatherId.lastIndexOf(cell.getId())) {
                        int index = _fatherId.indexOf(cell.getId());
                        _fatherId.remove(index);
                        attacksCount++;
                    }
                    // Only cells still on the issuing team fire, and a cell never fires at itself.
                    // Cells skipped here still count toward the sound position below.
                    if(cell.getTeam().getId() == _teamId && cell.getId() != ((Cell)_target).getId()) {
                        cell.direction(_tmpDirection, (Cell)_target);
                        float energy;
                        // A stored sacrifice spends all energy and doubles the shots. For example,
                        // energy 100 with sacrifice 0.5 gives 150, halved to 75 per shot, and 1
                        // shot becomes 2.
                        if(cell.getSacrifice() > 0) {
                            energy = cell.getEnergy() + (cell.getEnergy() * cell.getSacrifice());
                            cell.setEnergy(0);
                            cell.setSacrifice(0);
                            attacksCount *= 2;
                            energy /= 2;
                        } else {
                            // Without a sacrifice the cell keeps half, and every shot carries that
                            // same half: 100 energy leaves 50 in the cell and sends 50 per shot.
                            energy = cell.getEnergy() * 0.5f;
                            cell.setEnergy(energy);
                        }
                        for(int j = 0; j < attacksCount; j++) {
                            // Fans the shots symmetrically around the direction to the target,
                            // 0.314 apart. One shot gets offset 0, two get -0.157 and +0.157, and
                            // three get -0.314, 0 and +0.314.
                            float angle = GeometryUtils.angleCart(_tmpDirection.x, _tmpDirection.y) + (j + 0.5f - (attacksCount / 2.0f)) * 0.314f;
                            GeometryUtils.direction(_tmpDirection2, angle);
                            Attack attack = room.genAttack();
                            // Shots start on the cell's edge, one ray out along their own
                            // direction, and their area is set equal to their energy.
                            attack.setX(cell.getX() + (_tmpDirection2.x * cell.getRay()));
                            attack.setY(cell.getY() + (_tmpDirection2.y * cell.getRay()));
                            attack.setXSpeed(_tmpDirection2.x);
                            attack.setYSpeed(_tmpDirection2.y);
                            attack.setEnergy(energy);
                            attack.setArea(energy);
                            attack.setTeam(cell.getTeam());
                            attack.setFather(cell);
                            attack.setTarget((Cell)_target);
                            room.getAttacks().add(attack);
                        }
                    }
                    // Every resolved cell counts, fired or not, so the sound plays whenever any
                    // source cell was found.
                    count++;
                    totalX += cell.getX();
                }
                if(count > 0) {
                    float x = totalX / count;
                    // Both branches equal 0.5 + x / 1000, so x = 250 gives 0.75 and x = 800 gives
                    // 1.3. The result is passed as playSound's last argument.
                    float position = x < 500.0f ? (0.5f + (x / 1000.0f)) : (1.0f + ((x - 500.0f) / 1000.0f));
                    // MathUtils.random(7) returns 0 to 7 inclusive, so each of the eight clips is
                    // equally likely; 0 falls to default.
                    switch(MathUtils.random(7)) {
                        case 1:
                            room.getGame().getSounds().playSound("sounds/fxs/attack/1.mp3", 1f, 1f, position);
                            break;
                        case 2:
                            room.getGame().getSounds().playSound("sounds/fxs/attack/2.mp3", 1f, 1f, position);
                            break;
                        case 3:
                            room.getGame().getSounds().playSound("sounds/fxs/attack/3.mp3", 1f, 1f, position);
                            break;
                        case 4:
                            room.getGame().getSounds().playSound("sounds/fxs/attack/4.mp3", 1f, 1f, position);
                            break;
                        case 5:
                            room.getGame().getSounds().playSound("sounds/fxs/attack/5.mp3", 1f, 1f, position);
                            break;
                        case 6:
                            room.getGame().getSounds().playSound("sounds/fxs/attack/6.mp3", 1f, 1f, position);
                            break;
                        case 7:
                            room.getGame().getSounds().playSound("sounds/fxs/attack/7.mp3", 1f, 1f, position);
                            break;
                        default:
                            room.getGame().getSounds().playSound("sounds/fxs/attack/0.mp3", 1f, 1f, position);
                            break;
                    }
                }
                break;
            case Shield:
                count = 0;
                totalX = 0;
                for(int i = 0; i < _father.size(); i++) {
                    Cell cell = _father.get(i);
                    // Cells whose team has a max shield of 0 gain no shield.
                    if(cell.getTeam().getId() == _teamId && cell.getTeam().getMaxShield() > 0) {
                        float energyToShield = cell.getEnergy() * 0.5f;
                        // Shield is capped at area times max shield. With area 100 and max 0.5 the
                        // cap is 50; energy 80 offers 40, a shield of 20 would reach 60, so only
                        // 30 moves and energy drops to 50.
                        if(cell.getShield() + energyToShield > cell.getArea() * cell.getTeam().getMaxShield()) {
                            energyToShield = (cell.getArea() * cell.getTeam().getMaxShield()) - cell.getShield();
                        }
                        cell.setShield(cell.getShield() + energyToShield);
                        cell.setEnergy(cell.getEnergy() - energyToShield);
                    }
                    count++;
                    totalX += cell.getX();
                }
                if(count > 0) {
                    float x = totalX / count;
                    float position = x < 500.0f ? (0.5f + (x / 1000.0f)) : (1.0f + ((x - 500.0f) / 1000.0f));
                    room.getGame().getSounds().playSound("sounds/fxs/item/5.mp3", 1f, 1f, position);
                }
                break;
            case Adrenaline:
                count = 0;
                totalX = 0;
                Team team = null;
                for(int i = 0; i < _father.size(); i++) {
                    Cell cell = _father.get(i);
                    // Needs the team to have adrenaline and its cooldown at 0.
                    if(cell.getTeam().getId() == _teamId && cell.getTeam().getAdrenaline() > 0 && cell.getTeam().getAdrenalineCooldown() == 0) {
                        // The same power multiplies attack, defense, regeneration and speed once
                        // calcModifiers runs; adrenaline 0.5 makes each 1.5 times.
                        Modifier modifier = new Modifier(20 * 60);
                        float power = cell.getTeam().getAdrenaline() + 1.0f;
                        modifier.setAttack(power);
                        modifier.setDefense(power);
                        modifier.setRegeneration(power);
                        modifier.setSpeed(power);
                        cell.addModifier(modifier);
                        team = cell.getTeam();
                    }
                    count++;
                    totalX += cell.getX();
                }
                // The cooldown is set once, on the team of the last qualifying cell, and scales
                // with all listed cells, qualifying or not: 3 cells give 3 * 30 * 40 = 3600.
                if(team != null) {
                    team.setAdrenalineCooldown((int)(count * 30 * 40.0f));
                }
                if(count > 0) {
                    float x = totalX / count;
                    float position = x < 500.0f ? (0.5f + (x / 1000.0f)) : (1.0f + ((x - 500.0f) / 1000.0f));
                    room.getGame().getSounds().playSound("sounds/fxs/item/6.mp3", 1f, 1f, position);
                }
                break;
            case Sacrifice:
                count = 0;
                totalX = 0;
                team = null;
                for(int i = 0; i < _father.size(); i++) {
                    Cell cell = _father.get(i);
                    if(cell.getTeam().getId() == _teamId && cell.getTeam().getSacrifice() > 0 && cell.getTeam().getSacrificeCooldown() == 0) {
                        float bonus = cell.getTeam().getSacrifice();
                        // Stores the team's bonus on the cell; the cell's next Attack spends it
                        // and resets it to 0.
                        cell.setSacrifice(bonus);
                        team = cell.getTeam();
                    }
                    count++;
                    totalX += cell.getX();
                }
                if(team != null) {
                    team.setSacrificeCooldown((int)(count * 30 * 40.0f));
                }
                if(count > 0) {
                    float x = totalX / count;
                    float position = x < 500.0f ? (0.5f + (x / 1000.0f)) : (1.0f + ((x - 500.0f) / 1000.0f));
                    room.getGame().getSounds().playSound("sounds/fxs/item/7.mp3", 1f, 1f, position);
                }
                break;
            case Move:
                // Move acts only with exactly one source cell; with none or several it does
                // nothing and plays no sound.
                if(_father.size() == 1) {
                    Cell cell = _father.get(0);
                    if(cell.getTeam().getId() == _teamId && cell.getTeam().getMoveCooldown() == 0) {
                        // The cooldown is move times 40, so move 2 gives 80. The sound below plays
                        // even when the cooldown blocks the move.
                        cell.getTeam().setMoveCooldown((int)(cell.getTeam().getMove() * 40.0f));
                        cell.setMoveTo((Vector2)_target);
                    }
                    float position = cell.getX() < 500.0f ? (0.5f + (cell.getX() / 1000.0f)) : (1.0f + ((cell.getX() - 500.0f) / 1000.0f));
                    room.getGame().getSounds().playSound("sounds/fxs/item/8.mp3", 1f, 1f, position);
                }
                break;
            case Extra:
                float total = 0;
                // Walks backwards so that remove(i) does not shift cells still to be checked. It
                // drops cells that are off the issuing team or whose team's max extra is 0.
                for(int i = _father.size() - 1; i >= 0; i--) {
                    Cell cell = _father.get(i);
                    if(cell.getTeam().getId() != _teamId || cell.getTeam().getMaxExtra() == 0) {
                        _father.remove(i);
                    } else {
                        // total takes the extra of the first kept cell met with a nonzero extra,
                        // which is the last such cell in list order; later cells do not add to it.
                        if(total == 0) {
                            total = cell.getTeam().getExtra();
                        }
                    }
                }
                count = 0;
                totalX = 0;
                if(_father.size() > 0) {
                    // Splits total evenly, so 90 over three cells gives each cell 30 energy. Each
                    // kept cell's team then has its extra zeroed.
                    float amount = total / _father.size();
                    for(int i = 0; i < _father.size(); i++) {
                        Cell cell = _father.get(i);
                        cell.setEnergy(cell.getEnergy() + amount);
                        if (cell.getTeam().getExtra() > 0) {
                            cell.getTeam().setExtra(0);
                        }
                        count++;
                        totalX += cell.getX();
                    }
                }
                if(count > 0) {
                    float x = totalX / count;
                    float position = x < 500.0f ? (0.5f + (x / 1000.0f)) : (1.0f + ((x - 500.0f) / 1000.0f));
                    room.getGame().getSounds().playSound("sounds/fxs/item/9.mp3", 1f, 1f, position);
                }
                break;
        }
    }
}
