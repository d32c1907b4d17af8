/*
 * Tests barcode readers and small network clients on their own, with no app around them. For the
 * barcode tests, image() renders a BitMatrix as a black-and-white RGB image, which
 * DataMatrixReader or MaxiCodeReader then decodes. The MaxiCode symbol is built by hand with
 * Reed-Solomon parity, and MaxiCodeBitMatrixParser is asked which codeword bit each cell carries.
 * The network tests bind throwaway sockets on a loopback address with system-chosen ports. They
 * send a Wake-on-LAN magic packet to a UDP listener, and they read a fixed daytime string over TCP
 * and UDP from a local server thread.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.common.reedsolomon.GenericGF;
import com.google.zxing.common.reedsolomon.ReedSolomonEncoder;
import com.google.zxing.datamatrix.DataMatrixWriter;

import org.junit.Test;

import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

/** Library pieces on their own: a Data Matrix and a MaxiCode read back, a magic packet and a daytime answer on loopback. */
public class BarcodeAndNetworkTest {

    private static final InetAddress LOOPBACK = loopback();

    private static InetAddress loopback() {
        try {
            return InetAddress.getByName("127.0.0.9");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Set modules become opaque black pixels and unset ones opaque white, in row-major order. A
     * HybridBinarizer then turns them into the binary bitmap the readers take.
     */
    private static BinaryBitmap image(BitMatrix matrix) {
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                pixels[y * w + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        return new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)));
    }

    @Test
    public void dataMatrixBuiltHereIsDecodedWithAndWithoutThePureHint() throws Exception {
        BitMatrix symbol = new DataMatrixWriter().encode("Tuyen 32 Giap Bat", BarcodeFormat.DATA_MATRIX, 160, 160);
        DataMatrixReader reader = new DataMatrixReader();

        Result detected = reader.decode(image(symbol));
        assertEquals("Tuyen 32 Giap Bat", detected.getText());
        assertEquals(BarcodeFormat.DATA_MATRIX, detected.getBarcodeFormat());

        // With PURE_BARCODE set, the result carries no result points, unlike the detected decode
        // above.
        Result pure = reader.decode(image(symbol), Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE));
        assertEquals("Tuyen 32 Giap Bat", pure.getText());
        assertEquals(0, pure.getResultPoints().length);
    }

    /**
     * A mode 4 MaxiCode of capitals, digits and spaces, the given codewords damaged afterwards: 10 px
     * modules, odd rows half a module right, each placed where MaxiCodeBitMatrixParser reads it.
     */
    private static BitMatrix maxiCode(String text, int... damaged) {
        // There are 144 codewords in all. The primary block (0..19) holds 10 data and 10 parity
        // words; the secondary block (20..143) holds 84 data and 40 parity words.
        int[] words = new int[144];
        Arrays.fill(words, 33); // PAD in code set A
        // Word 0 carries the mode, 4.
        words[0] = 4;
        // Spaces become 32, digits 48..57 and capitals 1..26. A 17-character text fills words
        // 1..9, then 20..27; 'T' at index 0, for example, puts 20 into word 1.
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // datawords 1..9 in the primary block, the rest from 20 on
            words[i < 9 ? i + 1 : i + 11] = c == ' ' ? 32 : c <= '9' ? 48 + c - '0' : c - 'A' + 1;
        }
        ReedSolomonEncoder rs = new ReedSolomonEncoder(GenericGF.MAXICODE_FIELD_64);
        // Reed-Solomon encoding writes 10 parity words after the first 10 words of the copy, and
        // only those are copied back, into 10..19.
        int[] primary = Arrays.copyOf(words, 20);
        rs.encode(primary, 10);
        System.arraycopy(primary, 10, words, 10, 10);
        // The secondary block is split into even and odd positions, each with 42 data and 20
        // parity words, encoded separately. For parity 0, words 20, 22 … 102 are encoded and their
        // parity lands at 104, 106 … 142.
        for (int parity = 0; parity < 2; parity++) {
            int[] half = new int[62];
            for (int j = 0; j < 42; j++) half[j] = words[20 + 2 * j + parity];
            rs.encode(half, 20);
            for (int j = 0; j < 20; j++) words[104 + 2 * j + parity] = half[42 + j];
        }
        // Damage is applied after all parity is computed, so XOR with 0x2A leaves the listed words
        // wrong and the reader has to correct them.
        for (int i : damaged) words[i] ^= 0x2A;

        // The symbol has 30 by 33 modules of 10 px inside a 10 px margin. Odd rows shift 5 px, so
        // the widest row ends at 315 and the last row at 340.
        BitMatrix pixels = new BitMatrix(320, 350);
        pixels.set(10, 10); // corners of the symbol's box, never sampled
        pixels.set(309, 339);
        for (int y = 0; y < 33; y++) {
            for (int x = 0; x < 30; x++) {
                // In a probe with only cell (x, y) set, only the codeword bit that cell holds
                // comes back set. The cell is painted when words[i] has that bit too; for example,
                // cell x 0, y 1 is painted at (15, 20).
                BitMatrix probe = new BitMatrix(30, 33);
                probe.set(x, y);
                byte[] bit = new MaxiCodeBitMatrixParser(probe).readCodewords();
                for (int i = 0; i < 144; i++) {
                    if ((bit[i] & words[i]) != 0) pixels.setRegion(10 + 10 * x + 5 * (y & 1), 10 + 10 * y, 10, 10);
                }
            }
        }
        return pixels;
    }

    @Test
    public void maxiCodeBuiltHereIsReadAndItsDamagedCodewordsCorrected() throws Exception {
        Map<DecodeHintType, ?> pure = Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE);
        MaxiCodeReader reader = new MaxiCodeReader();

        Result read = reader.decode(image(maxiCode("TUYEN 32 GIAP BAT")), pure);
        assertEquals("TUYEN 32 GIAP BAT", read.getText());
        assertEquals(BarcodeFormat.MAXICODE, read.getBarcodeFormat());
        // The reader reports the mode, 4, as the error correction level.
        assertEquals("4", read.getResultMetadata().get(ResultMetadataType.ERROR_CORRECTION_LEVEL));

        // three words of the primary block (the mode among them), four of the secondary
        Result mended = reader.decode(image(maxiCode("TUYEN 32 GIAP BAT", 0, 3, 15, 21, 30, 60, 110)), pure);
        assertEquals("TUYEN 32 GIAP BAT", mended.getText());
    }

    @Test(expected = NotFoundException.class)
    public void blankImageHasNoCode() throws Exception {
        // An all-white 80 by 80 image holds no symbol, so decoding throws the NotFoundException
        // the test expects.
        new DataMatrixReader().decode(image(new BitMatrix(80, 80)),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE));
    }

    @Test
    public void magicPacketReachesTheListener() throws Exception {
        byte[] mac = {0x00, 0x1A, 0x2B, 0x3C, 0x4D, 0x5E};
        // A magic packet is six 0xFF bytes followed by the MAC repeated 16 times, giving 6 + 96 =
        // 102 bytes.
        byte[] magic = new byte[6 + 16 * 6];
        Arrays.fill(magic, 0, 6, (byte) 0xFF);
        for (int i = 0; i < 16; i++) System.arraycopy(mac, 0, magic, 6 + i * 6, 6);

        // Port 0 lets the system pick a free port. The 5000 ms timeout makes receive throw instead
        // of hanging if nothing arrives.
        try (DatagramSocket listener = new DatagramSocket(0, LOOPBACK)) {
            listener.setSoTimeout(5000);
            WakeOnLanSender sender = new WakeOnLanSender();
            sender.open();
            // The sender is closed even if sending throws. The datagram is already sitting in the
            // listener's socket buffer, so reading it after the close still works.
            try {
                sender.sendToPort(magic, magic.length, LOOPBACK, listener.getLocalPort());
            } finally {
                sender.close();
            }
            DatagramPacket got = new DatagramPacket(new byte[256], 256);
            listener.receive(got);
            // Only the received length is compared, because the buffer holds 256 bytes.
            assertArrayEquals(magic, Arrays.copyOf(got.getData(), got.getLength()));
        }
    }

    @Test
    public void daytimeAnswerIsReadOverTcpAndUdp() throws Exception {
        String now = "Tue Dec 15 13:00:00 2026\r\n";
        try (ServerSocket server = new ServerSocket(0, 1, LOOPBACK);
             DatagramSocket udpServer = new DatagramSocket(0, LOOPBACK)) {
            // The server thread answers one TCP client first, then waits for a UDP datagram and
            // replies to its sender, matching the order of the client calls below.
            Thread serving = new Thread(() -> {
                try {
                    try (Socket s = server.accept(); OutputStream out = s.getOutputStream()) {
                        out.write(now.getBytes(StandardCharsets.US_ASCII));
                    }
                    DatagramPacket ask = new DatagramPacket(new byte[8], 8);
                    udpServer.receive(ask);
                    byte[] answer = now.getBytes(StandardCharsets.US_ASCII);
                    udpServer.send(new DatagramPacket(answer, answer.length, ask.getSocketAddress()));
                } catch (Exception ignored) {
                    // the client side fails the test
                }
            });
            serving.start();

            DaytimeTcpClient tcp = new DaytimeTcpClient();
            tcp.setDefaultTimeout(5000);
            // A backlog of 1 is enough for this single connection. connect returns once the
            // thread's accept can take it.
            tcp.connect(LOOPBACK, server.getLocalPort());
            try {
                assertEquals(now, tcp.readResponse());
            } finally {
                tcp.disconnect();
            }

            // The UDP request is sent only after the TCP exchange. If the thread has not reached
            // receive yet, the request waits in udpServer's buffer.
            UdpDaytimeClient udp = new UdpDaytimeClient();
            udp.setDefaultTimeout(5000);
            udp.open();
            try {
                assertEquals(now, udp.getTimeFromPort(LOOPBACK, udpServer.getLocalPort()));
            } finally {
                udp.close();
            }
            // Waits up to 5000 ms for the server thread before try-with-resources closes both
            // sockets.
            serving.join(5000);
        }
    }
}
