/*
 * Three chatter kinds: idle ambience, work reports and key-event feedback.
 */
package com.welvaren.mogaiverity.chatter;

public enum ChatterCategory {
    /** 空闲时的环境闲聊。 */
    IDLE,
    /** 工作相关的回报。 */
    WORK,
    /** 关键事件反馈；冷却独立于其他类别。 */
    EVENT
}
