/*
 * Renders the chat row for a JrmfRedPacketMessage red packet and handles taps on it. newView
 * inflates the bribery layout, stores a ViewHolder of its children as the tag, and keeps the
 * Context. bindView picks the background, label and name padding from the message direction. A tap
 * fills an Intent for EnBrowserActivity with the current user's details and the packet id, sets
 * static JrmfUtil fields from the message, and starts the activity using the Context kept by
 * newView. A long press offers a dialog whose single option deletes the message locally.
 */
package com.velnetor.rylib.extend;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnetor.rylib.R;
import com.velnetor.rylib.ui.EnBrowserActivity;
import com.velnetor.rylib.util.LogUtil;
import com.velnetor.rylib.util.StringUtil;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imkit.widget.ArraysDialogFragment;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.PublicServiceProfile;
import io.rong.imlib.model.UserInfo;

/**
 * FUNCTION:红包视图
 */
@ProviderTag(messageContent = JrmfRedPacketMessage.class)
public class JrmfRedPacketMessageProvider extends IContainerItemProvider.MessageProvider<JrmfRedPacketMessage> {

    /**
     * Written by each newView call and read by onItemClick, so taps always use the Context of the
     * last row created.
     */
    private Context context;

    @Override
    public void bindView(View v, final int position, JrmfRedPacketMessage content, final UIMessage message) {

        // Assumes the view came from newView, where the ViewHolder tag is set.
        ViewHolder vh = (ViewHolder) v.getTag();

        // A sent packet shows "查看红包" (view red packet) on the outgoing background with a 28 px
        // name indent. A received one shows "领取红包" (claim red packet) on the incoming background
        // with a 48 px indent.
        if (message.getMessageDirection() == Message.MessageDirection.SEND) {
            vh.bri_bg.setBackgroundResource(R.drawable._bg_from_hongbao);
            vh.tv_bri_target.setText("查看红包");
            vh.tv_bri_name.setPadding(28, 0, 0, 0);
        } else {
            vh.bri_bg.setBackgroundResource(R.drawable._bg_to_hongbao);
            vh.tv_bri_target.setText("领取红包");
            vh.tv_bri_name.setPadding(48, 0, 0, 0);
        }

        // Set unconditionally so recycled rows show the current packet's message and name.
        vh.tv_bri_mess.setText(content.getBribery_Message());
        vh.tv_bri_name.setText(content.getBribery_Name());
    }

    @Override
    public Spannable getContentSummary(JrmfRedPacketMessage data) {
        // Whitespace-only content such as " " counts as empty and yields null; otherwise the
        // content is returned untrimmed.
        if (data == null || StringUtil.isEmpty(data.getContent().trim())) {

            return null;
        }
        return new SpannableString(data.getContent());
    }

    @Override
    public void onItemClick(View view, int i, JrmfRedPacketMessage redPacketMessage, UIMessage uiMessage) {
        // The extras are the current user id, that user's name and icon from UserGet, and the
        // packet id as "en_id".
        Intent intent = new Intent(context, EnBrowserActivity.class);
        intent.putExtra("user_id", UserGet.getUserId());
        intent.putExtra("user_name", UserGet.getName(UserGet.getUserId()));
        intent.putExtra("user_icon", UserGet.getUserIcon());
        intent.putExtra("en_id", redPacketMessage.getBribery_ID());
        // Static JrmfUtil state is set just before the activity starts and is replaced by the next
        // tap on any packet row.
        JrmfUtil.sendUserId = uiMessage.getSenderUserId();
        JrmfUtil.conversationType = uiMessage.getConversationType();
        JrmfUtil.targetId = uiMessage.getTargetId();

        context.startActivity(intent);
        LogUtil.i("==========", "uiMessage.getSenderUserId():" + uiMessage.getSenderUserId() + " targetId:" + uiMessage.getTargetId());
    }

    @Override
    public void onItemLongClick(View view, int i, JrmfRedPacketMessage redPacketMessage, final UIMessage uiMessage) {
        // Null when no cached profile or user info exists, which leaves the dialog without a
        // title.
        String name = null;
        // The two public-service conversation types are matched by name and resolved through a
        // service profile keyed by target id; other conversations use the sender's cached user
        // info.
        if (uiMessage.getConversationType().getName().equals(Conversation.ConversationType.APP_PUBLIC_SERVICE.getName()) ||
                uiMessage.getConversationType().getName().equals(Conversation.ConversationType.PUBLIC_SERVICE.getName())) {
            // Maps the conversation type's value onto PublicServiceType, which the profile lookup
            // requires.
            Conversation.PublicServiceType publicServiceType = Conversation.PublicServiceType.setValue(uiMessage.getConversationType().getValue());
            PublicServiceProfile publicServiceProfile = RongUserInfoManager.getInstance().getPublicServiceProfile(publicServiceType, uiMessage.getTargetId());
            if (publicServiceProfile != null) {
                name = publicServiceProfile.getName();
            }
        } else {
            UserInfo userInfo = RongUserInfoManager.getInstance().getUserInfo(uiMessage.getSenderUserId());
            if (userInfo != null) {
                name = userInfo.getName();
            }
        }

        String[] items;

        // A one-item array, so position 0 below always means delete.
        items = new String[]{view.getContext().getResources().getString(R.string._de_dialog_item_message_delete)};

        // The dialog is shown through the support fragment manager, which requires the view's
        // Context to be a FragmentActivity.
        ArraysDialogFragment.newInstance(name, items).setArraysDialogItemListener(new ArraysDialogFragment.OnArraysDialogItemListener() {

            @Override
            public void OnArraysDialogItemClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    // Removes the message by its local id; the callback is null, so success or
                    // failure is not reported.
                    RongIM.getInstance().getRongIMClient().deleteMessages(new int[]{uiMessage.getMessageId()}, null);
                }
            }
        }).show(((FragmentActivity) view.getContext()).getSupportFragmentManager());


    }

    @Override
    public View newView(Context context, ViewGroup group) {

        this.context = context;

        // Inflated with no parent; the list attaches the row later.
        View view = LayoutInflater.from(context).inflate(R.layout._bribery_item, null);

        ViewHolder holder = new ViewHolder();

        holder.layout = (RelativeLayout) view.findViewById(R.id.layout);
        holder.tv_bri_mess = (TextView) view.findViewById(R.id.tv_bri_mess);
        holder.tv_bri_target = (TextView) view.findViewById(R.id.tv_bri_target);
        holder.tv_bri_name = (TextView) view.findViewById(R.id.tv_bri_name);
        holder.bri_bg = (RelativeLayout) view.findViewById(R.id.bri_bg);

        // Lets bindView fetch the cached children from the tag.
        view.setTag(holder);

        return view;

    }

    class ViewHolder {
        RelativeLayout layout;
        TextView tv_bri_mess;
        TextView tv_bri_target;
        TextView tv_bri_name;
        RelativeLayout bri_bg;

    }


}
