/*
 * Stand-in for the label printer and the ZPL server (devices and a host program, not rebuilt here).
 * It takes jobs on a TCP port of this machine and keeps each job, as it came, in a file of its own
 * (job-*.zpl) in a folder, so that a run can read what arrived.
 * Start: java stubs/ZplServer.java PORT FOLDER   (stubs/start.sh starts it on 9100, folder stubs/run/zpl-jobs)
 */

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class ZplServer {
    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        Path folder = Paths.get(args[1]);
        Files.createDirectories(folder);
        try (ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress())) {
            System.out.println("ZPL stand-in on " + port + ", jobs in " + folder);
            while (true) {
                try (Socket client = server.accept(); InputStream in = client.getInputStream()) {
                    byte[] job = in.readAllBytes();
                    Path file = Files.createTempFile(folder, "job-", ".zpl");
                    Files.write(file, job);
                    System.out.println("job of " + job.length + " bytes: " + file.getFileName());
                } catch (Exception e) {
                    System.out.println("job lost: " + e);
                }
            }
        }
    }
}
