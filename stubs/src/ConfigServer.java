/*
 * Stand-in for the config server that the library fetches from; not the real service. It takes
 * POST /v1/app?client_id=ID with a RequestProto.Request body and answers a ResponseProto.Response
 * with the flags that flags.txt gives that client, one variant of each for the request's device.
 */

import com.google.protobuf.nano.MessageNano;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.yandex.varioqub.config.internal.proto.RequestProto;
import com.yandex.varioqub.config.internal.proto.ResponseProto;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.TreeSet;
import java.util.UUID;

public final class ConfigServer {

    /** Client id to flag name to its variants, each as {test id, value}, in file order. */
    private static final Map<String, Map<String, List<String[]>>> FLAGS = new LinkedHashMap<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        for (String line : Files.readAllLines(Path.of("flags.txt"))) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            String[] parts = line.trim().split("\\s+", 4);
            FLAGS.computeIfAbsent(parts[0], client -> new LinkedHashMap<>())
                    .computeIfAbsent(parts[1], flag -> new ArrayList<>())
                    .add(new String[] {parts[2], parts[3]});
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/v1/app", ConfigServer::handle);
        server.start();
        System.out.println("config server stand-in on http://127.0.0.1:" + port + "/v1/app");
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        String clientId = query != null && query.startsWith("client_id=") ? query.substring(10) : "";
        Map<String, List<String[]>> flags = FLAGS.get(clientId);
        byte[] body = exchange.getRequestBody().readAllBytes();
        if (flags == null) {
            send(exchange, 404, new byte[0]);
            return;
        }
        RequestProto.Request request;
        try {
            request = RequestProto.Request.parseFrom(body);
        } catch (IOException e) {
            send(exchange, 400, new byte[0]);
            return;
        }
        StringJoiner features = new StringJoiner(",");
        for (RequestProto.ClientFeature feature : request.clientFeatures) {
            features.add(feature.name + "=" + feature.value);
        }
        System.out.println("request client=" + clientId + " id=" + request.id + " user=" + request.userId
                + " device=" + request.deviceId + " version=" + request.version + " (" + request.versionCode
                + ") language=" + request.language + " features=" + features);

        ResponseProto.Response response = new ResponseProto.Response();
        response.id = request.id.isEmpty() ? UUID.randomUUID().toString() : request.id;
        List<ResponseProto.Flag> chosen = new ArrayList<>();
        TreeSet<Long> testIds = new TreeSet<>();
        for (Map.Entry<String, List<String[]>> entry : flags.entrySet()) {
            // String.hashCode is fixed by the JDK, so a device keeps its variant across runs.
            List<String[]> variants = entry.getValue();
            String[] variant = variants.get(
                    Math.floorMod((request.deviceId + "/" + entry.getKey()).hashCode(), variants.size()));
            ResponseProto.Value value = new ResponseProto.Value();
            value.testid = Long.parseLong(variant[0]);
            value.value = variant[1];
            ResponseProto.Flag flag = new ResponseProto.Flag();
            flag.name = entry.getKey();
            flag.values = new ResponseProto.Value[] {value};
            chosen.add(flag);
            testIds.add(value.testid);
        }
        response.flags = chosen.toArray(new ResponseProto.Flag[0]);
        StringJoiner experiments = new StringJoiner(";");
        testIds.forEach(testId -> experiments.add(testId.toString()));
        response.experiments = experiments.toString();
        send(exchange, 200, MessageNano.toByteArray(response));
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
