/*
 * Stand-in for a thermal printer (a device these machines lack); not part of the app.
 * It listens on a loopback TCP port, appends every byte it receives to a file, and answers each
 * status query with one status byte: DLE EOT n (10 04 n) and GS r n (1D 72 n), n = 1 to 4.
 * It prints nothing and interprets no other command.
 *
 * Run: java stubs/StandInPrinter.java PORT OUTPUT_FILE [--cover-open] [--paper-out] [--mute]
 * PORT 0 takes a free port; the first line printed is "listening on PORT".
 * --cover-open and --paper-out set the state that the status bytes report; --mute answers no query.
 */
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;

public class StandInPrinter {
    private static boolean coverOpen;
    private static boolean paperOut;
    private static boolean mute;
    private static FileOutputStream received;

    public static void main(String[] args) throws Exception {
        List<String> flags = Arrays.asList(args).subList(2, args.length);
        coverOpen = flags.contains("--cover-open");
        paperOut = flags.contains("--paper-out");
        mute = flags.contains("--mute");
        received = new FileOutputStream(args[1], true);
        ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress());
        System.out.println("listening on " + server.getLocalPort());
        System.out.flush();
        while (true) {
            Socket client = server.accept();
            new Thread(() -> serve(client)).start();
        }
    }

    private static void serve(Socket client) {
        try (Socket socket = client; InputStream in = socket.getInputStream(); OutputStream out = socket.getOutputStream()) {
            byte[] buf = new byte[4096];
            int prev2 = -1, prev1 = -1;
            int n;
            while ((n = in.read(buf)) > 0) {
                synchronized (received) {
                    received.write(buf, 0, n);
                    received.flush();
                }
                for (int i = 0; i < n; i++) {
                    int b = buf[i] & 0xFF;
                    int answer = -1;
                    if (prev2 == 0x10 && prev1 == 0x04) answer = realTimeStatus(b);
                    if (prev2 == 0x1D && prev1 == 0x72) answer = transmitStatus(b);
                    if (answer >= 0 && !mute) {
                        out.write(answer);
                        out.flush();
                    }
                    prev2 = prev1;
                    prev1 = b;
                }
            }
        } catch (Exception e) {
            System.err.println("connection ended: " + e.getMessage());
        }
    }

    /** DLE EOT n: bits 1 and 4 are always set; the others tell the state. */
    private static int realTimeStatus(int n) {
        boolean offline = coverOpen || paperOut;
        switch (n) {
            case 1: return 0x12 | (offline ? 0x08 : 0);                                 // printer
            case 2: return 0x12 | (coverOpen ? 0x04 : 0) | (paperOut ? 0x20 : 0);        // offline cause
            case 3: return 0x12;                                                         // errors
            case 4: return 0x12 | (paperOut ? 0x60 : 0);                                 // paper sensor
            default: return -1;
        }
    }

    /** GS r n: 1 paper sensor (bits 2 and 3: paper end), 2 drawer, 3 and 4 no fault. */
    private static int transmitStatus(int n) {
        if (n < 1 || n > 4) return -1;
        return n == 1 && paperOut ? 0x0C : 0x00;
    }
}
