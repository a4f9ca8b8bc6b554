// Stand-in for the chat service's servers (login server, user server and HTTP API), which cannot be
// had here: the state they share. Pure Java, no Android classes, so the program runs on a plain JVM.
package standin.chat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class ServerState {

	/** A room of the rooms file: one line "id<TAB>name<TAB>info". */
	public static final class Room {
		public final long id;
		public final String name;
		public final String info;

		Room(long id, String name, String info) {
			this.id = id;
			this.name = name;
			this.info = info;
		}
	}

	/** A message kept for a user while that user was offline. */
	public static final class Notice {
		public final String senderId;
		public final int kind;
		public final long date;
		public final byte[] content;

		public Notice(String senderId, int kind, long date, byte[] content) {
			this.senderId = senderId;
			this.kind = kind;
			this.date = date;
			this.content = content;
		}
	}

	public final String appKey;
	public final List<Room> rooms;
	private final SecureRandom random = new SecureRandom();
	private final Map<String, byte[]> tokens = new ConcurrentHashMap<>();
	private final Map<String, Set<String>> friends = new ConcurrentHashMap<>();
	private final Map<String, List<Notice>> notices = new ConcurrentHashMap<>();

	public ServerState(String appKey, List<Room> rooms) {
		this.appKey = appKey;
		this.rooms = rooms;
	}

	/** Reads the rooms file: "id<TAB>name<TAB>info" a line; blank lines and lines from # are skipped. */
	public static List<Room> readRooms(File file) throws IOException {
		List<Room> rooms = new ArrayList<>();
		try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.trim().isEmpty() || line.startsWith("#")) {
					continue;
				}
				String[] fields = line.split("\t", 3);
				rooms.add(new Room(Long.parseLong(fields[0].trim()), fields.length > 1 ? fields[1] : "",
						fields.length > 2 ? fields[2] : ""));
			}
		}
		return rooms;
	}

	public Room findRoom(long id) {
		for (Room room : rooms) {
			if (room.id == id) {
				return room;
			}
		}
		return null;
	}

	/** A fresh 32-byte token for a user's login; it replaces the one before. */
	public byte[] issueToken(String user) {
		byte[] token = new byte[32];
		random.nextBytes(token);
		tokens.put(user, token);
		return token;
	}

	/** The user whose login was given this token, or null. */
	public String userOfToken(byte[] token) {
		for (Map.Entry<String, byte[]> entry : tokens.entrySet()) {
			if (Arrays.equals(entry.getValue(), token)) {
				return entry.getKey();
			}
		}
		return null;
	}

	/** The token of a user's last login, or null. */
	public byte[] tokenOf(String user) {
		return user == null ? null : tokens.get(user);
	}

	/** The DESede key of a session: the client's derivation from the token (its first 24 bytes). */
	public static byte[] sessionKey(byte[] token) {
		return Arrays.copyOf(token, Math.min(24, token.length));
	}

	/** A user's friends, in the order they were added; the set is live. */
	public Set<String> friendsOf(String user) {
		return friends.computeIfAbsent(user, u -> java.util.Collections.synchronizedSet(new LinkedHashSet<>()));
	}

	public void keepNotice(String user, Notice notice) {
		notices.computeIfAbsent(user, u -> java.util.Collections.synchronizedList(new ArrayList<>())).add(notice);
	}

	public boolean hasNotices(String user) {
		List<Notice> list = notices.get(user);
		return list != null && !list.isEmpty();
	}

	/** Hands out a user's kept notices once. */
	public List<Notice> takeNotices(String user) {
		List<Notice> list = notices.remove(user);
		return list == null ? new ArrayList<>() : list;
	}
}
