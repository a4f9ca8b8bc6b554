/*
 * Keeps a list of packet wrappers and turns a numeric code into a new packet. register adds a
 * wrapper once. findPacket asks each wrapper, in the order they were added, whether it matches the
 * code, and returns a copy of the first match's packet, so callers get a copy rather than the
 * stored packet.
 */
package com.chat.sdk.core.net;

import com.app.client.net.packet.PacketWrapper;
import com.app.client.net.packet.response.ReadablePacket;
import com.client.sdk.api.util.Logger;

import java.util.ArrayList;
import java.util.Iterator;

public class PacketRegistry {

   static private String tag = PacketRegistry.class.getSimpleName();
    /**数据包句柄数据*/
    private ArrayList handlers;
    private static PacketRegistry instance;

    /**私有构造方法*/
    private PacketRegistry()
    {
        handlers = new ArrayList();
    }

    /**
     * 获取单例
     * */
    public static PacketRegistry getInstance()
    {
        if(instance == null)
        {
            instance = new PacketRegistry();
        }

        return instance;
    }


    public static synchronized void register(PacketWrapper packet) {
		PacketRegistry registry = PacketRegistry.getInstance();
        // contains uses equals, so a wrapper equal to one already present is skipped.
        if (!registry.handlers.contains(packet)) {
            registry.handlers.add(packet);
        }
    }

	public  final ReadablePacket findPacket(int code) {
		if (handlers != null) {
			for (Iterator iter = handlers.iterator(); iter.hasNext();) {
				PacketWrapper handler = ((PacketWrapper) iter.next())
						.withCode(code);
				// A null from withCode means this wrapper does not match, and the loop moves on to
				// the next one.
				if (handler != null) {
					return (ReadablePacket) handler.getPacket().copy();
				}
			}
            // Reached only when no wrapper matches the code; null is then returned.
            Logger.error(tag, "找不到对应的id");
		}

		return null;
	}
}
