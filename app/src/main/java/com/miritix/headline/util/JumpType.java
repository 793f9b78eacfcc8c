/*
 * Maps each jump destination to two integer codes, one per numbering scheme, read through
 * getAceJumpType and getHappyDuckJumpType; the two schemes agree through USER_INFO and differ
 * after it.
 */
package com.miritix.headline.util;

public enum JumpType {
    /**
     * 不跳转
     */
    UNDO(0,0),
    /**
     * 网页H5
     */
    WEB(1,1),
    /**
     * 阅读
     */
    READ(2,2),
    /**
     * 邀请
     */
    INVITE(3,3),
    /**
     * 社区组
     */
    COMMUNITY_GROUP(4,4),
    /**
     * E任务
     */
    E_TASK(5,5),
    /**
     * 打卡
     */
    SIGN(6,6),
    /**
     * 发布视频
     */
    PUBLISH_VIDEO(7,7),
    /**
     * 发布文本
     */
    PUBLISH_TEXT(8,8),
    /**
     * 发布图片
     */
    PUBLISH_PHOTO(9,9),
    /**
     * 宝箱
     */
    TREASURE_BOX(10,10),
    /**
     * 分享
     */
    SHARE(11,11),
    /**
     * 个人信息
     */
    USER_INFO(12,12),
    /**
     * 社区
     */
    COMMUNITY(0,13),
    /**
     * 幸运大转盘
     */
    LUCKY_ROUND_DISK(13,14);

    /**
     * Not unique: COMMUNITY and UNDO both hold 0 here, so a lookup by this code alone cannot tell
     * those two apart.
     */
    private int aceJumpType;

    /**
     * Unique across all constants, running 0 to 14 in declaration order.
     */
    private int happyDuckJumpType;

    JumpType(int aceJumpType, int happyDuckJumpType) {
        this.aceJumpType = aceJumpType;
        this.happyDuckJumpType = happyDuckJumpType;
    }

    public final int getAceJumpType() {
        return aceJumpType;
    }

    public final int getHappyDuckJumpType() {
        return happyDuckJumpType;
    }
}
