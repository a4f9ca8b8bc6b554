/*
 * Reacts to packets delivered to the listener LoginManager registers with Connection. Only two
 * kinds cause action: an ErrorPacket with code 1 is logged as a network disconnect, and a
 * CountPacket whose notice type matches ENT_NOTICE posts message 1028, which the dispatcher turns
 * into onNewNotice. Ping, ack and heartbeat packets are recognised and ignored.
 */
package com.login.session;

import com.im.sdk.core.constant.NoticeType;
import com.app.client.net.packet.PacketEvent;
import com.app.client.net.packet.PacketListener;
import com.app.client.net.packet.response.AckPacket;
import com.app.client.net.packet.response.CountPacket;
import com.app.client.net.packet.response.ErrorPacket;
import com.app.client.net.packet.response.HeartbeatPacket;
import com.app.client.net.packet.Packet;
import com.app.client.net.packet.response.PingPacket;
import com.client.sdk.api.util.Logger;

/**
 * 登录模块感兴趣的数据包
 *
 */
final class LoginPacketListener implements PacketListener {

    private LoginManager manager;

    LoginPacketListener(LoginManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onPacket(PacketEvent event) {
        Packet currentPacket = event.getPacket();

        // Ping包
        if (currentPacket instanceof PingPacket) {

            // 网络连接出错包
        } else if (currentPacket instanceof ErrorPacket) {
            if (((ErrorPacket) currentPacket).getErrorCode() == 1) {
                Logger.debug("Login",
                        "Network disconnected");
            }
            // 确认包
        } else if (currentPacket instanceof AckPacket) {
            // 保持活动包
        } else if (currentPacket instanceof HeartbeatPacket) {
            // 通知推送包
        } else if (currentPacket instanceof CountPacket) {
            int noticeType = ((CountPacket) currentPacket).getNoticeType();

            // 企业公告
            if (noticeType == NoticeType.ENT_NOTICE.ordinal()) {
                manager.handler.sendEmptyMessage(1028);
            }
        }
    }

}
