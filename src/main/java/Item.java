import javax.microedition.lcdui.Image;

/**
 * 物品数据
 */
public final class Item {

    public byte id;
    // 0 weapon, 1 armour, 2 consumable
    public byte type;
    // the Actor.id of the member that may own it, -1 anyone
    public byte ownerType;
    /**
     * useItem reads these only for consumables, and each restore is capped at the maximum.
     */
    public int hpRestore, mpRestore;
    /**
     * Actor.bonus reads attackBonus from the weapon and defenseBonus from the armour.
     */
    public int attackBonus, defenseBonus;
    public int price;
    public String name;

    /**
     * Only id, type, owner, restores, bonuses, price and name are stored; the other constructor
     * arguments are not used.
     */
    public Item(byte id, byte type, byte ownerType, int hpRestore, int mpRestore, int hitBonus, int speedBonus, int attackBonus, int defenseBonus, int price, Image icon, String name, String description) {
        this.id = id;
        this.type = type;
        this.ownerType = ownerType;
        this.hpRestore = hpRestore;
        this.mpRestore = mpRestore;
        this.attackBonus = attackBonus;
        this.defenseBonus = defenseBonus;
        this.price = price;
        this.name = name;
    }
}
