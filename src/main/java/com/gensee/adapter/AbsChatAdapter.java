/*
 * Renders chat messages into list rows: subclasses supply the view ids and the string and colour
 * resource ids through abstract getters, and the inner holder lays out each row by message type.
 * initView looks the views up once, then initValue runs for each bind. A system message shows a
 * coloured tip prefix with a delete button. Private and public messages show a coloured sender
 * line, a time and rich content. The listener supplies the local user's id, so the user's own
 * messages show the "me" tip string instead of a name.
 */
package com.gensee.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gensee.entity.chat.AbsChatMessage;
import com.gensee.entity.chat.PrivateMessage;
import com.gensee.entity.chat.PublicMessage;
import com.gensee.entity.chat.SysMessage;
import com.gensee.holder.chat.impl.MsgQueue;
import com.gensee.view.MyTextViewEx;

public abstract class AbsChatAdapter extends AbstractAdapter {
    private Context mContext;
    public OnChatAdapterListener onChatAdapterListener;

    public void setOnChatAdapterListener(OnChatAdapterListener onChatAdapterListener) {
        this.onChatAdapterListener = onChatAdapterListener;
    }

    private long getSelfId() {
        // Without a listener this returns -1, so a sender or receiver counts as self only if its
        // id is -1.
        return onChatAdapterListener != null ? onChatAdapterListener.getSelfId() : -1;
    }

    public AbsChatAdapter(Context context) {
        mContext = context;
    }


    public abstract class AbsChatViewHolder extends AbstractViewHolder implements View.OnClickListener {
        private TextView mChatNameText;
        private TextView mChatTimeText;
        private ImageView mChatDeleteSysteContext;
        private MyTextViewEx mMyTextViewEx;
        private MyTextViewEx mMyTextViewConS;

        /**
         * Message time in whole seconds, kept only between the conversion and the formatting in
         * onTimeTextView.
         */
        private long mCurrentTime;

        public AbsChatViewHolder(View view) {
            super(view);
        }

        /**
         * The first five getters return view ids for initView; the rest return string and colour
         * resource ids for the text built in initValue.
         */
        protected abstract int getChatNameEdtid();

        protected abstract int getChatTimeTvid();

        protected abstract int getChatContentTvId();

        protected abstract int getChatSysTvId();

        protected abstract int getChatSysDelIvId();

        protected abstract int getChatmeTipStrId();

        protected abstract int getSysMsgTipId();

        protected abstract int getSysMsgColorId();

        protected abstract int getChattoStrId();

        protected abstract int getChatsayStrId();

        @Override
        public void initView(View view) {
            mChatNameText = (TextView) view.findViewById(getChatNameEdtid());
            mChatTimeText = (TextView) view.findViewById(getChatTimeTvid());
            mMyTextViewEx = (MyTextViewEx) view.findViewById(getChatContentTvId());
            mMyTextViewConS = (MyTextViewEx) view.findViewById(getChatSysTvId());
            mChatDeleteSysteContext = (ImageView) view.findViewById(getChatSysDelIvId());

        }

        @Override
        public void initValue(final int positon) {
            final AbsChatMessage mAbsChatMessage = (AbsChatMessage) getItem(positon);
            if (mAbsChatMessage == null) {
                return;
            }
            // Resets the name colour on every bind because holders are reused and the public
            // branch recolours this view.
            mChatNameText.setTextColor(mChatNameText.getContext().getResources().getColor(android.R.color.black));
            // A new listener is set on each bind and captures this bind's position and message. It
            // removes the row from objectList by position and the same message from MsgQueue, then
            // refreshes the list.
            mChatDeleteSysteContext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    objectList.remove(positon);
                    MsgQueue.getIns().deleteMsg(mAbsChatMessage);
                    notifyDataSetChanged();
                }
            });
            // System row: the tip string comes first and only its characters are coloured. With a
            // 4-character tip, the span covers [0, 4) and the message text after it keeps the
            // default colour.
            if (mAbsChatMessage instanceof SysMessage) {
                String mString = mContext.getResources().getString(getSysMsgTipId());
                int num = mString.length();
                mString = mString + mAbsChatMessage.getRich();
                SpannableStringBuilder style = new SpannableStringBuilder(mString);
                style.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(getSysMsgColorId())), 0, num, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                mMyTextViewConS.setText(style);

                mChatNameText.setVisibility(View.GONE);
                mChatTimeText.setVisibility(View.GONE);
                mMyTextViewEx.setVisibility(View.GONE);
                mMyTextViewConS.setVisibility(View.VISIBLE);
                mChatDeleteSysteContext.setVisibility(View.VISIBLE);
            } else if (mAbsChatMessage instanceof PrivateMessage) {
                onTimeTextViewGoneVis();
                PrivateMessage mPrivateMessage = (PrivateMessage) mAbsChatMessage;
                int one;
                int two;
                String mString;
                // The sender label is the "me" string when the local user sent it, else the
                // sender's name; one is its length and ends the first span.
                if (mPrivateMessage.getSendUserId() == getSelfId()) {
                    mString = mContext.getResources().getString(getChatmeTipStrId());
                    one = mString.length();
                } else {
                    mString = mPrivateMessage.getSendUserName();
                    one = mString.length();
                }
                if (mPrivateMessage.getReceiveUserId() == getSelfId()) {
                    mString = mString + " " + mContext.getResources().getString(getChattoStrId()) + " " + mContext.getResources().getString(getChatmeTipStrId()) + " " + mContext.getResources().getString(getChatsayStrId());
                    two = mContext.getResources().getString(getChatmeTipStrId()).length();
                } else {
                    mString = mString + " " + mContext.getResources().getString(getChattoStrId()) + " " + mPrivateMessage.getReceiveName() + " " + mContext.getResources().getString(getChatsayStrId());
                    two = mPrivateMessage.getReceiveName().length();
                }
                // num is the length of the "to" word plus the space on each side, so the receiver
                // label starts at one + num. Example: sender "Tom" (one=3) and a 2-character "to"
                // word (num=4) put receiver "Ann" (two=3) in span [7, 10).
                int num = (" " + mContext.getResources().getString(getChattoStrId()) + " ").length();
                SpannableStringBuilder style = new SpannableStringBuilder(mString);
                style.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(getSysMsgColorId())), 0, one, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                style.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(getSysMsgColorId())), one + num, one + num + two, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                mChatNameText.setText(style);
                onTimeTextView(positon);
            } else if (mAbsChatMessage instanceof PublicMessage) {
                onTimeTextViewGoneVis();
                PublicMessage mPublicMessage = (PublicMessage) mAbsChatMessage;
                // A public message has no receiver, so the whole name view is coloured rather than
                // spans within it.
                if (mPublicMessage.getSendUserId() == getSelfId()) {
                    mChatNameText.setText(mContext.getResources().getString(getChatmeTipStrId()));
                } else {
                    mChatNameText.setText(mPublicMessage.getSendUserName());
                }
                mChatNameText.setTextColor(mContext.getResources().getColor(getSysMsgColorId()));
                onTimeTextView(positon);
            }
        }


        /**
         * Sets both the time label and the rich message body from the item at this position, and
         * does nothing if that item is not a chat message.
         */
        public void onTimeTextView(int positon) {
            Object msg = getItem(positon);
            if (msg instanceof AbsChatMessage) {
                mCurrentTime = ((AbsChatMessage) msg).getTime() / 1000;
                // hour is shown in UTC+8
                mChatTimeText.setText("" + (String.format("%02d", (mCurrentTime / 3600 % 24 + 8) % 24)) + ":" + (String.format("%02d", mCurrentTime % 3600 / 60)) + ":" + (String.format("%02d", mCurrentTime % 3600 % 60)));
                mMyTextViewEx.setRichText(((AbsChatMessage) msg).getRich());
            }
        }

        /**
         * Switches a reused row back to the normal chat layout, hiding the system text and delete
         * button that a system message may have left visible.
         */
        public void onTimeTextViewGoneVis() {
            mChatNameText.setVisibility(View.VISIBLE);
            mChatTimeText.setVisibility(View.VISIBLE);
            mMyTextViewEx.setVisibility(View.VISIBLE);
            mMyTextViewConS.setVisibility(View.GONE);
            mChatDeleteSysteContext.setVisibility(View.GONE);
        }

        @Override
        public void onClick(View v) {
            // Only refreshes the whole list; the clicked view is not used.
            AbsChatAdapter.this.notifyDataSetChanged();
        }

    }


    /**
     * Lets the host tell the adapter which user id is the local user.
     */
    public interface OnChatAdapterListener {
        long getSelfId();
    }


}
