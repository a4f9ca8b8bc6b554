/*
 * Holds one room member's incoming voice state: the current voice message, the file being received
 * and the streams writing to it. RoomChatSession calls createFile to open a new file, writes
 * chunks through bufferedStream, then closes it and clears the three public fields. finalize
 * closes any stream still open.
 */
package com.chat.session;

import com.chat.sdk.core.model.im.message.VoiceMessage;
import com.client.sdk.api.util.Logger;
import com.client.sdk.api.util.StorageDirs;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

final class RoomMemberRecord {
    private VoiceMessage voiceMessage;
    private RoomChatSession room;
    public File file; // Incoming voice file..
    public BufferedOutputStream bufferedStream;
    public FileOutputStream fileStream;

    RoomMemberRecord(RoomChatSession session) {
        room = session;
    }

    /**
     * Creates a new file for incoming voice and opens a buffered stream to it.
     * 
     * @return a file of incoming voice.
     */
    public final File createFile() {
        // Get the directory.
        final File roomDir = StorageDirs.getRoomDir();
        final File tempDir = new File(roomDir.getAbsolutePath());
        final StringBuilder name = new StringBuilder(tempDir.getAbsolutePath());

        // Append the informations for unique identity.
        name.append("/");
        name.append("room_");
        // With targetId 42 and a clock of 1234 ms, the name ends in "room_42_1234".
        name.append(room.targetId);
        name.append("_");
        name.append(System.currentTimeMillis());

        this.file = new File(name.toString());
        // An existing file of the same name is deleted, so the new stream starts empty.
        if (this.file.exists()) file.delete();
        try {
            this.file.createNewFile();
        } catch (final IOException e) {
            e.printStackTrace();
        }

        //对音乐文件的保存，设置缓存
        try {
            this.fileStream = new FileOutputStream(file);
            // The buffer is 2046 bytes. If opening fails, both fields keep their earlier values
            // and the file is still returned.
            this.bufferedStream = new BufferedOutputStream(fileStream, 1023 * 2);
        } catch (final FileNotFoundException e) {
            e.printStackTrace();
        }

        Logger.debug("", "Incoming voice: " + file.getAbsolutePath());
        return file;
    }

    public final void setVoiceMessage(VoiceMessage message) {
        this.voiceMessage = message;
    }

    public final VoiceMessage getVoiceMessage() {
        return this.voiceMessage;
    }

    @Override
    protected final void finalize() throws Throwable {
        super.finalize();
        // Closes a stream left open when the record is garbage-collected.
        if (bufferedStream != null) {
            bufferedStream.close();
        }
        Logger.debug("", "close");
    }
}
