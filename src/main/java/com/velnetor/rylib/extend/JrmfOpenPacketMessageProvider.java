/*
 * Shows a red-packet-claimed notice for JrmfOpenPacketInsertMessage as a centered row with no
 * portrait. newView inflates the layout and tags it with a one-field holder. bindView writes the
 * message content with its final two characters colored orange. The summary is the raw content,
 * and taps and long presses do nothing.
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
import com.velnetor.rylib.util.StringUtil;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;

/**
 * FUNCTION:红包被领取消息提供者
 */
@Deprecated
@ProviderTag(messageContent = JrmfOpenPacketInsertMessage.class, showPortrait = false, centerInHorizontal = true, showSummaryWithName = false)
public class JrmfOpenPacketMessageProvider extends IContainerItemProvider.MessageProvider<JrmfOpenPacketInsertMessage> {

    @Override
    public void bindView(View view, int i, JrmfOpenPacketInsertMessage packetMessage, UIMessage uiMessage) {

        ViewHolder vh = (ViewHolder) view.getTag();

        // When the message is null or its content is empty, no text is set, so a recycled row
        // keeps whatever text it already had.
        if (packetMessage != null) {
            if (!TextUtils.isEmpty(packetMessage.getContent())) {
                SpannableString tSS = new SpannableString(packetMessage.getContent());
                // The orange span covers the last two characters: content of length 12 gets a span
                // from index 10 to 12.
                tSS.setSpan(new ForegroundColorSpan(Color.parseColor("#fa9d3b")), (packetMessage.getContent().length()-2),
                        packetMessage.getContent().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                vh.packet_message.setText(tSS);
            }
        }
    }

    @Override
    public Spannable getContentSummary(JrmfOpenPacketInsertMessage data) {
        // A null message or content that is blank after trimming gives a null summary; otherwise
        // the untrimmed content is returned.
        if (data == null || StringUtil.isEmpty(data.getContent().trim())) {
            return null;
        }
        return new SpannableString(data.getContent());
    }

    /**
     * The notice is not interactive, so a tap has no effect.
     */
    @Override
    public void onItemClick(View view, int i, JrmfOpenPacketInsertMessage packetMessage, UIMessage uiMessage) {

    }

    /**
     * There is no menu, so a long press also has no effect.
     */
    @Override
    public void onItemLongClick(View view, int i, JrmfOpenPacketInsertMessage packetMessage, UIMessage uiMessage) {

    }

    @Override
    public View newView(Context context, ViewGroup group) {
        // The holder attached below is what bindView reads back from the tag.
        View view = LayoutInflater.from(context).inflate(R.layout._open_packet, null);
        JrmfOpenPacketMessageProvider.ViewHolder holder = new ViewHolder();
        holder.packet_message = (TextView) view.findViewById(R.id.packet_message);
        view.setTag(holder);
        return view;
    }

    class ViewHolder {
        TextView packet_message;
    }

}
