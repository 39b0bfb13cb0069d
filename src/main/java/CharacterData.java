import javax.microedition.lcdui.Image;

/**
 * 角色数据
 */
public final class CharacterData {

    /**
     * 类型代码
     */
    public byte kind;
    // 等级

    public int level = 0;

    public static byte KIND_FIRST = 1;
    public static byte KIND_SECOND = 2;
    public int width, height;

    // 是否可见
    public boolean visible;
    // 事件名称

    public String label;

    /**
     * Only kind, size, visibility, level and label are stored; the other constructor arguments are
     * not used.
     */
    public CharacterData(byte teamType, byte kind, int width, int height, boolean visible, int level, String label, String id, byte state, byte partyState, Image[] animation) {
        this.kind = kind;
        this.width = width;
        this.height = height;
        this.visible = visible;
        this.level = level;
        this.label = label;
    }


}
