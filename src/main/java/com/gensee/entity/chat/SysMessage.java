/*
 * Chat message kind with no own fields; its class alone tells it apart.
 */
package com.gensee.entity.chat;

public class SysMessage extends AbsChatMessage {
}
