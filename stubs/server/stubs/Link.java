// Stand-in (replaces the trade server's connection handling): one client connection of the
// stand-in trade server. It reads and writes the app's binary frames (big-endian, UTF-8 JSON
// body): startFlag 0xFF, version 2, clientId 4, messageFlag 1, sequence 2, functionType 1,
// functionCode 2, clientIdAuth 4, reserved 1, body length 4, body, checksum 2, endFlag 0xEE.
package stubs;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;

final class Link extends Thread {
    private final StubServer server;
    private final Socket socket;
    private final OutputStream out;
    /** The logged-in user, null before login and after logout or a login elsewhere. */
    Account account;
    boolean subscribed;
    int clientId, clientIdAuth;

    Link(StubServer server, Socket socket) throws IOException {
        super("stub-link");
        setDaemon(true);
        this.server = server;
        this.socket = socket;
        out = new BufferedOutputStream(socket.getOutputStream());
    }

    @Override
    public void run() {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()))) {
            while (in.readUnsignedByte() == 0xFF) {
                int version = in.readUnsignedShort();
                in.readInt();
                int messageFlag = in.readUnsignedByte(), sequence = in.readUnsignedShort();
                int type = in.readUnsignedByte(), code = in.readUnsignedShort();
                in.readInt();
                in.readByte();
                int length = in.readInt();
                if (length < 0 || length > 1 << 20) {
                    break;
                }
                byte[] body = new byte[length];
                in.readFully(body);
                in.readShort();
                if (in.readUnsignedByte() != 0xEE) {
                    break;
                }
                server.handle(this, version, messageFlag, sequence, type, code, body);
            }
        } catch (IOException e) {
            // the client closed the connection or sent a broken frame
        } finally {
            close();
            server.drop(this);
        }
    }

    /** Writes a frame with this connection's clientId and clientIdAuth in its header. */
    synchronized void send(int version, int messageFlag, int sequence, int type, int code, int reserved, byte[] body) {
        ByteBuffer b = ByteBuffer.allocate(25 + body.length);
        b.put((byte) 0xFF).putShort((short) version).putInt(clientId).put((byte) messageFlag)
                .putShort((short) sequence).put((byte) type).putShort((short) code).putInt(clientIdAuth)
                .put((byte) reserved).putInt(body.length).put(body).putShort((short) 0).put((byte) 0xEE);
        try {
            out.write(b.array());
            out.flush();
        } catch (IOException e) {
            close();
        }
    }

    void push(int version, int type, int code, byte[] body) {
        send(version, 0, 0, type, code, 0, body);
    }

    void close() {
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
    }
}
