package com.chat.session;

import android.os.Message;

import com.app.lib.core.net.http.FileUploadTask;
import com.client.sdk.api.util.StringCodec;
import com.chat.sdk.core.model.im.message.MediaMessage;
import com.chat.sdk.core.model.im.message.ChatMessage;
import com.taldelor.qplusane.media.MessageUtils;

// uploads a file, then queues the message that refers to it
final class VoiceSendTask extends FileUploadTask {
    /**
     * Only read by the success and failure callbacks; the upload itself is driven by the file name
     * passed to the superclass.
     */
    private final ChatMessage message;
    private final byte[] payload;
    private MessageSender channel;

    VoiceSendTask(MessageSender sender, String file, ChatMessage m, byte[] p) {
        super(file);
        channel = sender;
        message = m;
        payload = p;
    }

    // upload failed: report the message as not sent to the chat listeners
    @Override
    public final void onFailure() {
        if (channel.handler != null) {
            Message msg = Message.obtain();
            // Code 21 with arg1 1 reaches ListenerHandler as onMessageSent(false, message); arg1 0
            // would mean sent.
            msg.what = 21;
            msg.obj = this.message;
            msg.arg1 = 1;
            channel.handler.sendMessage(msg);
        }
    }

    // upload done: set the message content and url, then put the message on the send queue
    @Override
    public final void onSuccess(String fileName) {
        // Locks on the MessageSender class, so building content and queueing are serialized across
        // all uploads in the process.
        synchronized (MessageSender.class) {
            String path = new StringBuilder(String.valueOf(MessageUtils.apiBaseUrl)).append(fileName).toString();
            // content: path length byte, path, two-byte payload length, payload
            ChatMessage msg = this.message;
            byte[] data = this.payload;
            int length = this.payload.length;
            byte[] bytes = StringCodec.encode(path);
            // Three extra bytes: one for the path length and two for the payload length. A 20-byte
            // path with a 100-byte payload gives 123 bytes.
            byte[] content = new byte[bytes.length + 0 + length + 3];

            // The length is stored in one byte, so a path over 255 encoded bytes wraps and the
            // prefix no longer matches the copied path.
            content[0] = (byte) bytes.length;
            System.arraycopy(bytes, 0, content, 1, bytes.length);
            int i = bytes.length + 1;
            // The payload length is written as two bytes at content[path length + 1] and
            // content[path length + 2]; the payload starts right after.
            byte[] sizeBytes = MessageUtils.shortToBytes(length);
            int i2 = i + 1;
            content[i] = sizeBytes[0];
            int i3 = i2 + 1;
            content[i2] = sizeBytes[1];
            System.arraycopy(data, 0, content, i3, length);
            msg.setContent(content);
            ((MediaMessage) message).setUrl(path);

            // offer message to message queue
            try {
                channel.messageQueue.put(message);
                // Sending is started only after the put returns, so the new message is already in
                // the queue.
                channel.sendNextMessage();
            } catch (InterruptedException e) {
                e.printStackTrace();
                // report the message as not sent
                if (channel.handler != null) {
                    Message msg2 = Message.obtain();
                    msg2.what = 21;
                    msg2.obj = this.message;
                    msg2.arg1 = 1;
                    channel.handler.sendMessage(msg2);
                }
            }
        }
    }
}
