package com.app.client.net.packet;

import com.app.client.net.packet.response.ChannelPacket;
import com.app.client.net.packet.response.ChunkPacket;
import com.app.client.net.packet.response.CountPacket;
import com.app.client.net.packet.response.DataTransferPacket;
import com.app.client.net.packet.response.EmptyPacket;
import com.app.client.net.packet.response.ErrorPacket;
import com.app.client.net.packet.response.FilePacket;
import com.app.client.net.packet.response.KeyedPacket;
import com.app.client.net.packet.response.ListPacket;
import com.app.client.net.packet.response.MessagePacket;
import com.app.client.net.packet.response.NamePacket;
import com.app.client.net.packet.response.NotifyPacket;
import com.app.client.net.packet.response.PairPacket;
import com.app.client.net.packet.response.PositionPacket;
import com.app.client.net.packet.response.RankPacket;
import com.app.client.net.packet.response.ReadablePacket;
import com.app.client.net.packet.response.ReplyPacket;
import com.app.client.net.packet.response.ResultPacket;
import com.app.client.net.packet.response.ScorePacket;
import com.app.client.net.packet.response.ServerInfoPacket;
import com.app.client.net.packet.response.SessionPacket;
import com.app.client.net.packet.response.StatusPacket;
import com.app.client.net.packet.response.SyncPacket;
import com.app.client.net.packet.response.TimePacket;
import com.app.client.net.packet.response.UserInfoPacket;
import com.client.sdk.api.net.packet.BytesStringBytesPacket;
import com.client.sdk.api.net.packet.CounterPacket;
import com.client.sdk.api.net.packet.IdPacket;
import com.client.sdk.api.net.packet.LongBytesPacket;
import com.client.sdk.api.net.packet.LongPacket;
import com.client.sdk.api.net.packet.MultiStringPacket;
import com.client.sdk.api.net.packet.ReversedLongBytesPacket;
import com.client.sdk.api.net.packet.StringBytesPacket;
import com.client.sdk.api.net.packet.StringPacket;
import com.client.sdk.api.net.packet.TimedBytesPacket;
import com.client.sdk.api.net.packet.TimedLongPacket;
import com.client.sdk.api.net.packet.TokenPacket;
import com.client.sdk.api.net.packet.TypedBytesPacket;

/**
 * 协议表: 每个命令有一个线路代码和一个数据包模板。
 * A reply carries the code of its request, so Connection can match it with the waiting request;
 * pushes from the server have codes of their own.
 */
public enum Command implements PacketWrapper {
	/** Registered with PacketRegistry; finds every packet the client reads. */
	DEFUALT(0, null),

	// 登录服务器
	C2L_REQ_LOGIN(0x0101, new MultiStringPacket()),
	/**
	 * A reply shares its request's code. withCode picks the first readable template in declaration
	 * order, so in each pair only the reply should be a ReadablePacket.
	 */
	L2C_RES_LOGIN(0x0101, new ServerInfoPacket()),

	// 用户服务器
	C2U_REQ_LOGIN(0x0201, new BytesStringBytesPacket()),
	U2C_RES_LOGIN(0x0201, new ResultPacket()),

	// 聊天室
	C2U_REQ_ENTER_ROOM(0x0301, new TimedLongPacket()),
	U2C_RES_ENTER_ROOM(0x0301, new RankPacket()),
	C2U_REQ_LEAVE_ROOM(0x0302, new CounterPacket()),
	U2C_RES_LEAVE_ROOM(0x0302, new StatusPacket()),
	C2U_REQ_ROOM_SENDMSG(0x0303, new TimedBytesPacket()),
	U2C_RES_ROOM_SENDMSG(0x0303, new ReplyPacket()),
	C2U_REQ_ROOM_VOICEBEGIN(0x0304, new IdPacket()),
	U2C_RES_ROOM_VOICEBEGIN(0x0304, new NotifyPacket()),
	C2U_REQ_ROOM_VOICEEND(0x0305, new TokenPacket()),
	U2C_RES_ROOM_VOICEEND(0x0305, new SyncPacket()),
	C2U_REQ_ROOM_SENDVOICE(0x0306, new ReversedLongBytesPacket()),
	/**
	 * Pushes use codes 0x__1_ that no request has.
	 */
	U2C_SYN_ROOM_MSG(0x0311, new FilePacket()),
	U2C_SYN_ROOM_VOICEBEGIN(0x0312, new ChannelPacket()),
	U2C_SYN_ROOM_VOICEDATA(0x0313, new PositionPacket()),
	U2C_SYN_ROOM_VOICEEND(0x0314, new PairPacket()),
	U2C_SYN_ROOM_MEMBERS(0x0315, new ListPacket()),

	// 单聊
	C2U_REQ_SHORT_MSG(0x0401, new TypedBytesPacket()),
	U2C_RES_SHORT_MSG(0x0401, new ChunkPacket()),
	C2U_REQ_CHAT_VOICEBEGIN(0x0402, new StringPacket()),
	U2C_RES_CHAT_VOICEBEGIN(0x0402, new MessagePacket()),
	C2U_REQ_CHAT_VOICEEND(0x0403, new LongPacket()),
	U2C_RES_CHAT_VOICEEND(0x0403, new ScorePacket()),
	C2U_REQ_CHAT_VOICEDATA(0x0404, new LongBytesPacket()),
	U2C_SYN_SHORT_MSG(0x0411, new SessionPacket()),
	U2C_SYN_CHAT_VOICEBEGIN(0x0412, new DataTransferPacket()),
	U2C_SYN_CHAT_VOICEDATA(0x0413, new KeyedPacket()),
	U2C_SYN_CHAT_VOICEEND(0x0414, new TimePacket()),

	// 群聊
	C2U_REQ_GROUP_SENDMSG(0x0501, new StringBytesPacket()),
	U2C_RES_GROUP_SENDMSG(0x0501, new NamePacket()),
	U2C_SYN_GROUP_MSG(0x0511, new UserInfoPacket()),

	// 在线状态与通知
	C2U_NOTIFY_CLIENT_ONLINE(0x0601, new com.client.sdk.api.net.packet.EmptyPacket()),
	U2C_SYN_NOTICE(0x0611, new CountPacket()),
	U2C_SYN_FORCE_LOGOUT(0x0612, new EmptyPacket()),

	ERROR_PACKET(0x0700, new ErrorPacket());

	private final int code;
	private final Packet template;

	Command(int code, Packet template) {
		this.code = code;
		this.template = template;
		if (template != null) {
			// Each template is a single instance shared through getPacket, and its code is fixed
			// here.
			template.setCode(code);
		}
	}

	public final int getCode() {
		return code;
	}

	@Override
	public final Packet getPacket() {
		// Returns the shared template itself; use create() for a packet to fill in.
		return template;
	}

	/** 新建一个数据包, 序号为本命令的代码 */
	public final Packet create() {
		// A copy, so filling it in never changes the template. The code is set again on the copy.
		Packet packet = template.copy();
		packet.setCode(code);
		return packet;
	}

	/** 返回读取该代码数据包的命令 */
	@Override
	public final PacketWrapper withCode(int code) {
		// Linear scan in declaration order. Returns null when no readable command has the code.
		for (Command command : values()) {
			if (command.code == code && command.template instanceof ReadablePacket) {
				return command;
			}
		}
		return null;
	}
}
