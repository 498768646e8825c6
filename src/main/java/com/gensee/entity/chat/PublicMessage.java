/*
 * Chat message kind adding nothing to AbsChatMessage; only its class differs.
 */
package com.gensee.entity.chat;

public class PublicMessage extends AbsChatMessage {
}
