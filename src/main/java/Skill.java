import javax.microedition.lcdui.Image;

/**
 * 技能数据
 */
public final class Skill {

    /**
     * 类型代码
     */
    public byte kind;
    // 等级

    public int level = 0;

    /**
     * castSpell treats only this kind as damage. Every other kind heals.
     */
    public static byte KIND_ATTACK = 1;
    public static byte KIND_HEAL = 2;
    /**
     * power is a flat amount, whether damage or healing. mpCost is taken before the effect.
     */
    public int power, mpCost;

    // 是否作用于全体
    public boolean allTargets;
    // 技能名称

    public String label;

    /**
     * Only kind, power, mpCost, allTargets, level and label are stored; the other arguments are
     * not used.
     */
    public Skill(byte index, byte kind, int power, int mpCost, boolean allTargets, int level, String label, String id, byte state, byte partyState, Image[] animation) {
        this.kind = kind;
        this.power = power;
        this.mpCost = mpCost;
        this.allTargets = allTargets;
        // castSpell lists a skill only once the caster's level is at least this.
        this.level = level;
        this.label = label;
    }


}
