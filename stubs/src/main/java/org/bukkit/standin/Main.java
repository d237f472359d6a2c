package org.bukkit.standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Console of the stand-in Paper server (not Paper itself). Options: --plugin JAR (default: the
 * class path), --dir DIR (default: the working folder), --proxy-server NAME, --luckperms,
 * --versions FILE. Lines: join NAME [op] [NODE...], quit NAME, NAME /COMMAND..., NAME TEXT,
 * /COMMAND..., click NAME SLOT [left|right|shift_left|shift_right], tab NAME /COMMAND [ARG...],
 * wait TICKS, lp group GROUP [prefix=P] [suffix=S] [NODE...], stop. Between lines the server ticks 20 times a second.
 */
public final class Main {

    private Main() { }

    public static void main(String[] args) throws Exception {
        File dir = new File(".");
        File jar = null;
        String proxy = null;
        boolean luckPerms = false;
        Path versions = null;
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--plugin" -> jar = new File(args[++i]);
                case "--dir" -> dir = new File(args[++i]);
                case "--proxy-server" -> proxy = args[++i];
                case "--luckperms" -> luckPerms = true;
                case "--versions" -> versions = Path.of(args[++i]);
                default -> throw new IllegalArgumentException("Unknown option " + args[i]);
            }
        }
        StandInServer server = StandInServer.start(
                new StandInServer.Options(dir, jar, proxy, luckPerms, versions), System.out);
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String l; (l = in.readLine()) != null; ) lines.add(l);
            } catch (Exception ignored) {
                // the console closed
            }
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        while (true) {
            String line = lines.poll(50, TimeUnit.MILLISECONDS);
            if (line == null) {
                server.run("");
            } else if (line.trim().equals("stop")) {
                server.stop();
                return;
            } else {
                System.out.println("> " + line);
                server.run(line);
            }
        }
    }
}
