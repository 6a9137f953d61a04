/*
 * A STAND-IN for NCBI's E-utilities efetch service, which cannot be reached here. It is not part of
 * the program: it lets "Download selected sequences from NCBI" be tried and tested on this machine.
 *
 * Start:  java stubs/efetch/Efetch.java <port> <fasta file>
 * Then point the program's efetch URL preference (EfetchURL in ~/.IxraLix/IxraLix.properties) at
 * http://127.0.0.1:<port>/entrez/eutils/efetch.fcgi (any path is answered).
 *
 * It answers GET ...?db=<protein|nucleotide>&id=<id,id,...>&rettype=fasta&retmode=text with, for
 * each id in turn, the records of the FASTA file whose header holds "gi|<id>|" or "|<id>|" (an
 * accession); an id it does not hold is left out. The db is only printed: one file serves both.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Efetch implements HttpHandler {

    // Each record is its header line and its sequence lines, as they are in the file.
    private List<String> m_Headers = new ArrayList<String>();
    private List<String> m_Records = new ArrayList<String>();

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new Efetch(args[1]));
        server.start();
        System.out.println("efetch stand-in on http://127.0.0.1:" + port + "/entrez/eutils/efetch.fcgi serving " + args[1]);
    }

    public Efetch(String fastaFile) throws IOException {
        StringBuilder record = null;
        for (String line : Files.readAllLines(Paths.get(fastaFile))) {
            if (line.startsWith(">")) {
                if (record != null) {
                    m_Records.add(record.toString());
                }
                m_Headers.add(line);
                record = new StringBuilder();
            }
            if (record != null) {
                record.append(line).append("\n");
            }
        }
        if (record != null) {
            m_Records.add(record.toString());
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        HashMap<String, String> params = new HashMap<String, String>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : (query == null ? "" : query).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        System.out.println("efetch: db=" + params.get("db") + " id=" + params.get("id"));

        // As efetch does, every record is followed by an empty line.
        StringBuilder answer = new StringBuilder();
        for (String id : params.getOrDefault("id", "").split(",")) {
            id = id.trim();
            for (int i = 0; i < m_Headers.size() && !id.isEmpty(); i++) {
                String header = m_Headers.get(i);
                // "|<id>|" covers both "gi|<id>|" and "|<accession>|".
                if (header.contains("|" + id + "|")) {
                    answer.append(m_Records.get(i)).append("\n");
                }
            }
        }

        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
