/*
 * Binds chat messages to the rows of a chat list, one row per message. createView inflates the row
 * layout and createViewHolder wraps it in a PublicChatViewHolder. The holder's initView looks up
 * the row's views once, and initValue refills them for each position. Each row has a normal part
 * and a system part, and initValue shows one of them according to the message's runtime type.
 * Title text and colors depend on whether the sender is a host and whether the sender is the local
 * user returned by PlayerLive.getIns().getSelf(); system rows get a delete button that also
 * removes the message from MsgQueue.
 */
package com.gensee.ui.holder.chat.impl;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.gensee.adapter.AbstractAdapter;
import com.gensee.adapter.AbstractViewHolder;
import com.gensee.common.RoleType;
import com.gensee.core.PlayerLive;
import com.gensee.dezhou.R;
import com.gensee.entity.chat.AbsChatMessage;
import com.gensee.entity.chat.HongbaoMessage;
import com.gensee.entity.chat.PrivateMessage;
import com.gensee.entity.chat.PublicMessage;
import com.gensee.entity.chat.SysMessage;
import com.gensee.entity.chat.TipMessage;
import com.gensee.holder.chat.impl.MsgQueue;
import com.gensee.routine.UserInfo;
import com.gensee.utils.GenseeLog;
import com.gensee.utils.GenseeUtils;
import com.gensee.utils.ResManager;
import com.gensee.view.MyTextViewEx;

public class PublicChatAdapter extends AbstractAdapter {
	private Context context;

	@Override
	protected View createView(Context mContext) {
		context = mContext;
		return LayoutInflater.from(mContext).inflate(
				R.layout.public_chat_item, null);
	}

	@Override
	protected AbstractViewHolder createViewHolder(View convertView) {
		return new PublicChatViewHolder(convertView);
	}

	/**
	 * Holds both halves of a row. The normal half has title, time and content, and the system half
	 * has content and a delete button. Because rows are recycled, initValue must set the
	 * visibility of both halves on every bind.
	 */
	public class PublicChatViewHolder extends AbstractViewHolder {
		protected TextView tvTitle;
		protected TextView tvTime;
		protected MyTextViewEx tvContent;
		protected View normalItemLy;

		protected MyTextViewEx sysContent;
		private View sysMsgDelete;
		protected View sysItemLy;

		public PublicChatViewHolder(View convertView) {
			super(convertView);
		}

		@Override
		public void initView(View convertView) {
			tvTitle = (TextView) convertView.findViewById(R.id.title_tv);
			tvTime = (TextView) convertView.findViewById(R.id.time_tv);
			tvContent = (MyTextViewEx) convertView
					.findViewById(R.id.content_tv);
			normalItemLy = convertView
					.findViewById(R.id.public_chat_item_normal);
			sysContent = (MyTextViewEx) convertView
					.findViewById(R.id.sys_content_tv);
			sysMsgDelete = convertView.findViewById(R.id.sys_msg_delete);
			sysItemLy = convertView.findViewById(R.id.public_chat_item_sys);

		}

		@Override
		public void initValue(final int positon) {
			Context ctx = tvTitle.getContext();
			// Items in the adapter list must be AbsChatMessage instances, or this cast throws.
			final AbsChatMessage chatMessage = (AbsChatMessage) getItem(positon);
			tvTitle.setText(chatMessage.getSendUserName());
			tvContent.setChatContent(chatMessage.getText(),
					chatMessage.getRich());
			// The message time is divided by 1000 here, so it is treated as milliseconds and only
			// whole seconds are kept.
			long mCurrentTime = chatMessage.getTime() / 1000;
			// hour of day shifted by 8 hours (UTC+8)
			Long hour = (mCurrentTime / 3600 % 24 + 8) % 24;
			String strTimeD = String.format("%02d", hour);

			// Minute and second come from the remainder within the hour, so the 8-hour shift does
			// not touch them. For example, 3,723,000 ms becomes 3723 s, which gives hour
			// (1+8)%24=9, minute 123/60=2 and second 123%60=3, shown as "09:02:03".
			long minute = mCurrentTime % 3600 / 60;
			String strTimeM = String.format("%02d", minute);

			long second = mCurrentTime % 3600 % 60;
			String strTimeS = String.format("%02d", second);
			tvTime.setText(strTimeD + ":" + strTimeM + ":" + strTimeS);
			if (chatMessage instanceof HongbaoMessage) {
				// red-packet messages show the normal part; a recycled row may have shown the
				// system part
				normalItemLy.setVisibility(View.VISIBLE);
				sysItemLy.setVisibility(View.GONE);
			} else if (chatMessage instanceof TipMessage) {
				normalItemLy.setVisibility(View.VISIBLE);
				// A recycled row may have shown the system part.
				sysItemLy.setVisibility(View.GONE);
			} else {
				// The normal half is made visible first; the SysMessage branch then hides it again
				// in favour of the system half.
				normalItemLy.setVisibility(View.VISIBLE);
				if (chatMessage instanceof SysMessage) {
					// Builds a two-colour label with the system prefix string in common_green
					// followed by the message text in the default content colour. The colour ints
					// are inserted into the font tags.
					Spanned sp = Html.fromHtml(
							"<font color="
									+ "'"
									+ ctx.getResources().getColor(
											R.color.common_green)
									+ "'"
									+ ">"
									+ ctx.getResources().getString(
											R.string.gs_chat_sys)
									+ " </font><font color="
									+ "'"
									+ ctx.getResources()
											.getColor(
													R.color.public_chat_item_default_content)
									+ "'" + ">"
									+ chatMessage.getText() + " </font>");
					sysContent.setText(sp);
					normalItemLy.setVisibility(View.GONE);
					sysItemLy.setVisibility(View.VISIBLE);
					// The listener is set again on every bind so that it captures this row's
					// position and message rather than those of an earlier use of the recycled
					// view.
					sysMsgDelete.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							// Removing by the captured index from the adapter's list and then
							// deleting the same message from MsgQueue keeps both collections in
							// step before the list is redrawn.
							objectList.remove(positon);
							MsgQueue.getIns().deleteMsg(chatMessage);
							notifyDataSetChanged();
						}
					});
				} else {
					sysItemLy.setVisibility(View.GONE);
					normalItemLy.setVisibility(View.VISIBLE);
					// For public messages the title from above is replaced with the filtered
					// nickname. The content colour is also reset, because a recycled row may carry
					// another colour.
					if (chatMessage instanceof PublicMessage) {
						tvTitle.setText(GenseeUtils.filterNickName(chatMessage
								.getSendUserName()));
						UserInfo self = PlayerLive.getIns().getSelf();
						tvContent
								.setTextColor(ctx
										.getResources()
										.getColor(
												ResManager
														.getColorId("public_chat_item_default_content")));
						// A sender id of 0 skips the role checks and gives the title the default
						// tip colour.
						if (0 != chatMessage.getSendUserId()) {
							final boolean isHost = RoleType.isHost(chatMessage
									.getSenderRole());
							boolean isSelf = false;
							// When getSelf() returns null, isSelf stays false, so the message is
							// coloured as if it came from another user.
							if (self != null
									&& self.getId() == chatMessage
											.getSendUserId()) {
								isSelf = true;
							}
							// There are four cases. Host and self shows "me" in the default tip
							// colour. Host only keeps the name in the host tip colour. Self only
							// shows "me" in the self title colour. Any other sender also gets the
							// host tip colour.
							if (isHost && isSelf) {
								tvTitle.setText(ctx.getResources()
										.getString(ResManager
												.getStringId("gs_chat_me")));
								tvTitle.setTextColor(ctx.getResources()
										.getColor(
												ResManager
														.getColorId("public_chat_item_default_tip")));
							} else if (isHost) {
								tvTitle.setTextColor(ctx
										.getResources()
										.getColor(
												ResManager
														.getColorId("public_chat_item_host_tip")));
							} else if (isSelf) {
								tvTitle.setText(ctx.getResources()
										.getString(ResManager
												.getStringId("gs_chat_me")));
								tvTitle.setTextColor(ctx
										.getResources()
										.getColor(
												ResManager.getColorId("public_chat_item_self_title")));
							} else {
								tvTitle.setTextColor(ctx
										.getResources()
										.getColor(
												ResManager
														.getColorId("public_chat_item_host_tip")));
							}
						} else {
							tvTitle.setTextColor(ctx
									.getResources()
									.getColor(
											ResManager.getColorId("public_chat_item_default_tip")));
						}
					} else if (chatMessage instanceof PrivateMessage) {
						// Private messages replace the title with an HTML sentence naming the
						// sender and the receiver.
						UserInfo self = PlayerLive.getIns().getSelf();
						tvContent
								.setTextColor(ctx
										.getResources()
										.getColor(
												ResManager
														.getColorId("public_chat_item_default_content")));
						// Without a known local user, the direction of the message cannot be
						// worked out. The title then keeps the raw sender name set at the top, and
						// the message is only logged.
						if (null != self) {
							// Messages sent by the local user read "me to <receiver> say", using
							// the filtered receive name.
							if (chatMessage.getSendUserId() == self.getId()) {
								Spanned sp = Html.fromHtml("<font color="
										+ "'"
										+ ctx.getResources().getColor(
												R.color.common_green)
										+ "'"
										+ ">"
										+ ctx.getResources().getString(
												R.string.gs_chat_me)
										+ " </font><font color="
										+ "'"
										+ ctx
												.getResources()
												.getColor(
														R.color.public_chat_item_self_title)
										+ "'" + ">"
										+ ctx.getResources().getString(
												R.string.gs_chat_to)
										+ " </font><font color=" + "'"
										+ ctx.getResources().getColor(
												R.color.common_green)
										+ "'" + ">"
										+ GenseeUtils
												.filterNickName(((PrivateMessage) chatMessage)
														.getReceiveName())
										+ " </font><font color="
										+ "'"
										+ ctx
												.getResources()
												.getColor(
														R.color.public_chat_item_self_title)
										+ "'" + ">"
										+ ctx.getResources().getString(
												R.string.gs_chat_say)
										+ " </font>");
								tvTitle.setText(sp);
							} else {
								// Messages from others read "<sender> to me say". Here "me" is
								// shown in common_green rather than the self title colour used for
								// the joining words.
								Spanned sp = Html.fromHtml("<font color="
										+ "'"
										+ ctx.getResources().getColor(
												R.color.common_green)
										+ "'"
										+ ">"
										+ GenseeUtils
												.filterNickName(chatMessage
														.getSendUserName())
										+ " </font><font color="
										+ "'"
										+ ctx
												.getResources()
												.getColor(
														R.color.public_chat_item_self_title)
										+ "'" + ">"
										+ ctx.getResources().getString(
												R.string.gs_chat_to)
										+ " </font><font color=" + "'"
										+ ctx.getResources().getColor(
												R.color.common_green)
										+ "'" + ">"
										+ ctx.getResources().getString(
												R.string.gs_chat_me)
										+ " </font><font color=" + "'"
										+ ctx.getResources().getColor(
												R.color.common_green)
										+ "'" + ">"
										+ ctx.getResources().getString(
												R.string.gs_chat_say)
										+ " </font>");
								tvTitle.setText(sp);
							}
						} else {
							GenseeLog.d("publicchatadapter", "privatemsg error = "
									+ chatMessage);
						}

					}
				}
			}
		}
	}
}
