/*
 * Builds the centered notice shown when a JrmfRedPacketOpenedMessage reports that a red packet was
 * opened. The wording depends on whether the current user from UserGet opened the packet, sent it,
 * did both, or did neither. bindView and getContentSummary branch the same way, and bindView also
 * colors the last two characters orange. In the branches that check it, isGetDone equal to "1"
 * appends the clause saying the packet is fully claimed. Third parties and messages with a missing
 * id get blank rows and null summaries, and taps do nothing.
 */
package com.velnetor.rylib.extend;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnetor.rylib.R;
import com.velnetor.rylib.util.LogUtil;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;

/**
 * FUNCTION:红包被领取消息提供者
 */
@ProviderTag(messageContent = JrmfRedPacketOpenedMessage.class, showPortrait = false, centerInHorizontal = true, showSummaryWithName = false)
public class JrmfRedPacketOpenMessageProvider extends IContainerItemProvider.MessageProvider<JrmfRedPacketOpenedMessage> {

    /**
     * Text depends on who the current user is. The notice appears only when the current user
     * opened or sent the packet, and a third party sees an empty row.
     */
    @Override
    public void bindView(View view, int i, JrmfRedPacketOpenedMessage packetMessage, UIMessage uiMessage) {

        ViewHolder vh = (ViewHolder) view.getTag();
        // Cleared first so every path that sets no text still overwrites a recycled row's old
        // text.
        vh.packet_message.setText("");

        if (packetMessage != null) {

            // Each id is compared with the current user id to pick one of three wordings.
            String currUserId = UserGet.getUserId();
            String openPacketId = packetMessage.getOpenPacketId();
            String sendPacketId = packetMessage.getSendPacketId();
            // If any id is empty, the recycled view is left blank.
            if (TextUtils.isEmpty(currUserId) || TextUtils.isEmpty(openPacketId) || TextUtils.isEmpty(sendPacketId)) {
                LogUtil.i("JrmfRedPacketOpenedMessage:", "id不能为空!!!");
            } else {

                String content;

                if (currUserId.equals(openPacketId)){
                    if (currUserId.equals(sendPacketId)){
                        // Any isGetDone other than "1", including null, gives the shorter text
                        // without the fully-claimed clause.
                        if ("1".equals(packetMessage.getIsGetDone())){
                            // 您领取了自己发的红包，您发的红包已被领完
                            content = "你领取了自己的红包，你的红包已被领完";
                        }else {
                            // 您领取了自己发的红包
                            content = "你领取了自己的红包";
                        }
                    }else {
                        // 您领取了大头鬼发的红包
                        String temp = "你领取了{name}的红包";
                        // The sender's display name fills the placeholder, for example
                        // "你领取了Ann的红包".
                        String targetName = UserGet.getName(sendPacketId);
                        // An unknown name reads as "null", as in the branch below.
                        content = temp.replace("{name}",String.valueOf(targetName));
                    }

                    SpannableString tSS = new SpannableString(content);
                    // The last two characters are "红包". "你领取了自己的红包" has 9 characters, so the span
                    // runs from index 7 to 9.
                    tSS.setSpan(new ForegroundColorSpan(Color.parseColor("#fa9d3b")), (content.length()-2),
                            content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    vh.packet_message.setText(tSS);
                }else if (currUserId.equals(sendPacketId)){
                    // Here the current user sent the packet but did not open it; the opener's name
                    // from UserGet is prepended to the text.
                    if ("1".equals(packetMessage.getIsGetDone())){
                        // 某某某领取了你的红包，你的红包已被领完
                        content = UserGet.getName(packetMessage.getOpenPacketId())+"领取了你的红包，你的红包已被领完";
                    }else {
                        // 某某某领取了你的红包
                        content = UserGet.getName(packetMessage.getOpenPacketId())+"领取了你的红包";
                    }

                    // Colored the same way as the opener's notice, so the trailing "红包" or "领完"
                    // turns orange.
                    SpannableString tSS = new SpannableString(content);
                    tSS.setSpan(new ForegroundColorSpan(Color.parseColor("#fa9d3b")), (content.length()-2),
                            content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    vh.packet_message.setText(tSS);
                }
            }
        }
    }

    @Override
    public Spannable getContentSummary(JrmfRedPacketOpenedMessage data) {
        // Unlike the content-based providers, the summary is computed from the ids rather than
        // stored text.
        if (data == null) {
            return null;
        }else{
            String currUserId = UserGet.getUserId();
            String openPacketId = data.getOpenPacketId();
            String sendPacketId = data.getSendPacketId();

            // Any empty id logs a message and yields no summary, matching the blank row bindView
            // leaves.
            if (TextUtils.isEmpty(currUserId) || TextUtils.isEmpty(openPacketId) || TextUtils.isEmpty(sendPacketId)) {
                LogUtil.i("JrmfRedPacketOpenedMessage:", "id不能为空!!!");
                return null;
            }else{
                String content;

                if (currUserId.equals(openPacketId)){
                    if (currUserId.equals(sendPacketId)){
                        if ("1".equals(data.getIsGetDone())){
                            // 您领取了自己发的红包，您发的红包已被领完
                            content = "你领取了自己的红包，你的红包已被领完";
                        }else {
                            // 您领取了自己发的红包
                            content = "你领取了自己的红包";
                        }
                    }else {
                        // 您领取了大头鬼发的红包
                        String temp = "你领取了{name}的红包";
                        // String.valueOf turns an unknown name into "null", so the summary still
                        // builds.
                        String targetName = UserGet.getName(sendPacketId);
                        content = temp.replace("{name}",String.valueOf(targetName));
                    }

                    // The summary uses the same wording as the row but without the color span.
                    return new SpannableString(content);
                }else if (currUserId.equals(sendPacketId)){
                    if ("1".equals(data.getIsGetDone())){
                        // 某某某领取了你的红包，你的红包已被领完
                        content = UserGet.getName(data.getOpenPacketId())+"领取了你的红包，你的红包已被领完";
                    }else {
                        // 某某某领取了你的红包
                        content = UserGet.getName(data.getOpenPacketId())+"领取了你的红包";
                    }
                    return new SpannableString(content);
                }
            }
        }

        // Reached only when the current user neither opened nor sent the packet, so third parties
        // get no summary.
        return null;
    }

    /**
     * Notice rows are not interactive, so a tap does nothing.
     */
    @Override
    public void onItemClick(View view, int i, JrmfRedPacketOpenedMessage packetMessage, UIMessage uiMessage) {

    }

    /**
     * A long press does nothing either; there is no delete dialog for these notices.
     */
    @Override
    public void onItemLongClick(View view, int i, JrmfRedPacketOpenedMessage packetMessage, UIMessage uiMessage) {

    }

    @Override
    public View newView(Context context, ViewGroup group) {
        // bindView reads back the holder attached to the view's tag here.
        View view = LayoutInflater.from(context).inflate(R.layout._open_packet, null);
        JrmfRedPacketOpenMessageProvider.ViewHolder holder = new ViewHolder();
        holder.packet_message = (TextView) view.findViewById(R.id.packet_message);
        view.setTag(holder);
        return view;
    }

    class ViewHolder {
        TextView packet_message;
    }

}
