/*
 * Starts Jetty in its constructor on a free loopback port, serving files from folder, and url
 * builds addresses with the port actually bound. Before ResourceHandler serves a request, the
 * overridden handler can strip its Range header or abort a ranged request's connection. The two
 * flags are volatile so a test can change them while requests are in flight. zip writes test
 * archives into the served folder.
 */
package com.obroria.dzb;

import org.eclipse.jetty.http.HttpHeader;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.ResourceHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The download server, outside the app: Jetty serving a folder on 127.0.0.1, with ranges unless
 * told to ignore them or to drop their connections, and logging each request's Range header and
 * status.
 */
public class FileServer {
    public final File folder;
    public final List<String> requests = new CopyOnWriteArrayList<>();
    public volatile boolean ignoreRanges;
    public volatile boolean dropRanges;
    private final ResourceHandler handler = new ResourceHandler() {
        @Override
        public void handle(String target, Request base, HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
            if (ignoreRanges) {
                // Without a Range header, ResourceHandler answers 200 with the whole body, as a
                // server without range support would.
                base.getHttpFields().remove(HttpHeader.RANGE);
            } else if (dropRanges && base.getHeader("Range") != null) {
                // Ends the exchange with no complete response, so the client sees an I/O failure
                // instead of a status.
                base.getHttpChannel().abort(new IOException("dropped"));
                return;
            }
            super.handle(target, base, request, response);
        }
    };
    /**
     * Port 0 lets the system choose a free port, which url reads back.
     */
    private final Server server = new Server(new InetSocketAddress("127.0.0.1", 0));

    public FileServer(File folder) throws Exception {
        this.folder = folder;
        handler.setResourceBase(folder.getAbsolutePath());
        server.setHandler(handler);
        // Logged as the header and the status, e.g. "bytes=0-1023 206", or "null 200" for a
        // request without Range.
        server.setRequestLog((request, response) -> requests.add(request.getHeader("Range") + " " + response.getStatus()));
        server.start();
    }

    public String url(String name) {
        return "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/" + name;
    }

    public void stop() throws Exception {
        server.stop();
    }

    /**
     * Writes a zip served as name, holding a.txt and dir/b.txt of random bytes, b.txt of the given
     * size.
     */
    public File zip(String name, int size) throws IOException {
        File zip = new File(folder, name);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("a.txt"));
            out.write("lesson".getBytes());
            out.putNextEntry(new ZipEntry("dir/b.txt"));
            byte[] data = new byte[size];
            // Seeding with size gives the same bytes for the same size on every run, and random
            // bytes barely compress, so the archive ends up a little larger than size.
            new Random(size).nextBytes(data);
            out.write(data);
        }
        return zip;
    }
}
