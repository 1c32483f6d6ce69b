/*
 * Describes a prize: its type, price, reward kinds with a list of amounts, and a last-use time.
 * fromJson builds one from either underscore-prefixed or plain keys, and the nested enums turn
 * stored integers back into constants. An unknown type value becomes Type.None, and an unknown
 * reward value becomes Reward.Coin.
 */
package com.lanvovo.infectorsonline.engine;

import com.badlogic.gdx.utils.JsonValue;

import java.util.ArrayList;

public class Prize {

    private Prize.Type _type;
    private int _price;
    private ArrayList<Reward> _rewards;
    /**
     * Filled from a separate JSON array from _rewards, so the two lists are only as long as their
     * own arrays.
     */
    private ArrayList<Integer> _amounts;
    private long _lastUse;

    public Prize(Prize.Type type){
        this._type = type;
        this._price= 0;
        this._rewards = new ArrayList<Reward>();
        this._amounts = new ArrayList<Integer>();
        this._lastUse = 0;
    }

    public void setType(Prize.Type type){ this._type = type; }
    public Prize.Type getType(){ return _type; }
    public void setPrice(int price){ this._price = price >=0 ? price : 0; }
    public int getPrice(){ return _price; }
    public ArrayList<Reward> getRewards(){ return _rewards; }
    public ArrayList<Integer> getAmounts(){ return _amounts; }
    public void setLastUse(long lastUse){ this._lastUse =  lastUse >= 0 ? lastUse : 0 ;}
    public long getLastUse(){ return _lastUse; }

    /**
     * The prefix depends only on whether "_price" is present. For example, {"_price":5,...} makes
     * every other key read with a leading underscore. Price, rewards and amounts must be present.
     * A missing type reads as 0, which is Win, not None, and a missing lastUse reads as 0.
     */
    public static Prize fromJson(JsonValue jsonDoc){
        String prefix = jsonDoc.has("_price") ? "_" : "";
        Prize p = new Prize(Type.fromValue(jsonDoc.getInt(prefix + "type",0)));

        p.setPrice(jsonDoc.getInt(prefix + "price"));
        JsonValue values = jsonDoc.get(prefix + "rewards");
        for (int j = 0; j < values.size; j++) {
            p.getRewards().add(Reward.fromValue(values.getInt(j)));
        }
        values = jsonDoc.get(prefix+"amounts");
        for (int j = 0; j < values.size; j++) {
            p.getAmounts().add(values.getInt(j));
        }
        p.setLastUse(jsonDoc.getLong(prefix + "lastUse", 0));

        return p;
    }

    public enum Type
    {
        None(-1),
        Win(0),
        Loose(1),
        Video(2),
        Coin(3),
        Money(4);

        private int value;

        public int getValue() {
            return value;
        }

        Type(int value) {
            this.value = value;
        }

        /**
         * Any value outside 0 to 4, including None's own -1, returns None.
         */
        public static Type fromValue(int value) {
            switch (value){
                case 0:
                    return Win;
                case 1:
                    return Loose;
                case 2:
                    return Video;
                case 3:
                    return Coin;
                case 4:
                    return Money;
                default:
                    return None;
            }
        }
    }

    public enum Reward
    {
        Coin(0),
        Life(1),
        Item(2),
        Trophy(3);

        private int value;

        public int getValue() {
            return value;
        }
        Reward(int value){
            this.value = value;
        }
        /**
         * Any value other than 1, 2 or 3 falls to Coin, so an unknown reward code becomes a coin
         * reward.
         */
        public static Reward fromValue(int value) {
            switch (value){
                case 1: return Life;
                case 2: return Item;
                case 3: return Trophy;
                default: return Coin;
            }
        }
    }

}
