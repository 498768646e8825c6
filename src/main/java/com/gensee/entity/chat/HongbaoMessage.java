/*
 * Chat message kind with no fields beyond AbsChatMessage; the class marks it.
 */
package com.gensee.entity.chat;

public class HongbaoMessage extends AbsChatMessage {
}
