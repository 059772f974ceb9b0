// Stand-in for the site's backend (its API), which can't be had here: a small http server on the
// JDK alone, with seeded customers, tickets, bump products and a daily extension price held in
// memory. It answers from that state. Run it alone: java stubs/backend/server/BackendServer.java [port]
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BackendServer {
    public static final long DAY = 86400;
    /** The time an order without a time extends a ticket by, at once and free. */
    public static final int FREE_EXTENSION_DAYS = 30;

    public static class Customer {
        public String username, password, email, accountKey;
        public int id, bump;
    }

    public static class Ticket {
        public int id, owner;
        public long timeLimit, rank;
    }

    public static class Product {
        public int id, bumps;
        public String title, price;
    }

    public static class Order {
        public int id, ticket, customer, product, days;
        public long total;
        public boolean paid;
    }

    public final Map<Integer, Customer> customers = new LinkedHashMap<>();
    public final Map<Integer, Ticket> tickets = new LinkedHashMap<>();
    public final Map<Integer, Product> products = new LinkedHashMap<>();
    public final List<Order> orders = new ArrayList<>();
    public long dailyExtensionPrice = 5000;
    private long rankClock;
    private HttpServer http;

    public BackendServer() {
        customer(1, "ali", "1234", "ali@example.com", 2, "key-ali");
        customer(2, "sara", "5678", "sara@example.com", 0, "key-sara");
        ticket(101, 1, 1700000000L);
        ticket(102, 2, 1900000000L);
        product(1, "5 نردبان", 5, "20000");
        product(2, "12 نردبان", 12, "45000");
    }

    public static void main(String[] args) throws IOException {
        int port = new BackendServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend stand-in on http://localhost:" + port + "/");
    }

    /** Starts on the port (0: a free one) and gives the port. */
    public int start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(port), 0);
        http.createContext("/", this::handle);
        http.start();
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String form = exchange.getRequestMethod().equals("POST")
                ? new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)
                : exchange.getRequestURI().getRawQuery();
        Map<String, String> in = new HashMap<>();
        for (String pair : form == null ? new String[0] : form.split("&")) {
            String[] nameValue = pair.split("=", 2);
            if (nameValue.length == 2)
                in.put(decode(nameValue[0]), decode(nameValue[1]));
        }
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/webview")) {
            exchange.getResponseHeaders().add("Location", in.getOrDefault("url", "/"));
            send(exchange, 302, "text/html", "");
        } else if (path.equals("/pay")) {
            payPage(exchange, in);
        } else {
            String json = api(path, in);
            send(exchange, json == null ? 404 : 200, "application/json", json == null ? "{}" : json);
        }
    }

    private String api(String path, Map<String, String> in) {
        Customer customer = customers.get(number(in.get("customer_id")));
        Ticket ticket = tickets.get(number(in.get("ticket_id")));
        switch (path) {
            case "/api/login": {
                Customer user = byName(in.get("username"));
                return user != null && user.password.equals(in.get("password"))
                        ? json("error", 1, "user", json(user)) : json("error", 0);
            }
            case "/register/login": {
                Customer user = byName(in.get("username"));
                boolean signedIn = user != null && user.password.equals(in.get("password"));
                return json("error", user == null ? -2 : signedIn ? 1 : -3, "customer", signedIn ? json(user) : null);
            }
            case "/api/bump":
                if (customer == null || ticket == null)
                    return json("result", false, "error", 1, "msg", "آگهی یا کاربر پیدا نشد");
                if (customer.bump == 0)
                    return json("result", false, "error", 0, "msg", "نردبانی ندارید؛ یک بسته بخرید");
                customer.bump--;
                ticket.rank = ++rankClock;
                return json("result", true, "error", 0, "msg", "آگهی به بالای فهرست رفت");
            case "/api/products": {
                StringBuilder list = new StringBuilder();
                for (Product product : products.values())
                    list.append(list.length() == 0 ? "" : ",").append(json("id", product.id, "title", product.title,
                            "bumps", product.bumps, "price", product.price));
                return "{\"products\":[" + list + "]}";
            }
            case "/api/checkout": {
                Product product = products.get(number(in.get("product_id")));
                if (customer == null || ticket == null || product == null)
                    return json("result", "0", "msg", "محصول یا آگهی پیدا نشد");
                Order order = order(ticket, customer.id, product.id, 0, Long.parseLong(product.price));
                return json("result", "2", "total", product.price, "post_id", ticket.id, "order_id", order.id);
            }
            case "/api/order": {
                ticket = tickets.get(number(in.get("subject")));
                if (ticket == null)
                    return json("result", "0", "msg", "آگهی پیدا نشد");
                int days = number(in.get("time"));
                Order order = order(ticket, ticket.owner, 0, days, days * dailyExtensionPrice);
                if (days <= 0)
                    apply(order);
                return json("result", "1", "order_id", order.id, "post_id", ticket.id, "total_price", order.total,
                        "msg", order.paid ? "مهلت آگهی تمدید شد" : "سفارش ثبت شد؛ آن را بپردازید");
            }
            case "/api/store": {
                Order order = orderById(in.get("order_id"));
                if (order == null || order.paid || in.getOrDefault("purchase_token", "").isEmpty())
                    return json("result", "0", "msg", "پرداخت پذیرفته نشد");
                apply(order);
                return json("result", "1", "msg", "پرداخت پذیرفته شد");
            }
            default:
                return null;
        }
    }

    /** The gateway stand-in: names the order, amount and gateway, and never takes payment. */
    private void payPage(HttpExchange exchange, Map<String, String> in) throws IOException {
        Order order = orderById(in.get("order"));
        if (order == null || !customers.get(order.customer).accountKey.equals(in.get("key"))) {
            send(exchange, 403, "text/html; charset=utf-8", "<html><body><p>Unknown order or wrong account key</p></body></html>");
            return;
        }
        send(exchange, 200, "text/html; charset=utf-8", "<html><body><h1>Gateway stand-in: " + in.get("gateway")
                + "</h1><p>Order " + order.id + "</p><p>Amount " + order.total
                + "</p><p>This stand-in takes no payment.</p></body></html>");
    }

    private Order order(Ticket ticket, int customer, int product, int days, long total) {
        Order order = new Order();
        order.id = 1000 + orders.size();
        order.ticket = ticket.id;
        order.customer = customer;
        order.product = product;
        order.days = days;
        order.total = total;
        orders.add(order);
        return order;
    }

    /** Marks the order paid and gives what it bought: bumps, or time on the ticket. */
    private void apply(Order order) {
        order.paid = true;
        if (order.product != 0) {
            customers.get(order.customer).bump += products.get(order.product).bumps;
        } else {
            Ticket ticket = tickets.get(order.ticket);
            long now = System.currentTimeMillis() / 1000;
            ticket.timeLimit = Math.max(ticket.timeLimit, now) + (order.days > 0 ? order.days : FREE_EXTENSION_DAYS) * DAY;
        }
    }

    private Order orderById(String id) {
        for (Order order : orders)
            if (String.valueOf(order.id).equals(id))
                return order;
        return null;
    }

    public Customer byName(String username) {
        for (Customer customer : customers.values())
            if (customer.username.equals(username))
                return customer;
        return null;
    }

    private static int number(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static String decode(String text) {
        return URLDecoder.decode(text, StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Raw json(Customer customer) {
        return new Raw(json("id", customer.id, "username", customer.username, "email", customer.email,
                "bump", customer.bump, "account_key", customer.accountKey));
    }

    /** A JSON object from name, value pairs; null values are left out. */
    private static String json(Object... namesAndValues) {
        StringBuilder out = new StringBuilder("{");
        for (int i = 0; i < namesAndValues.length; i += 2) {
            Object value = namesAndValues[i + 1];
            if (value == null)
                continue;
            out.append(out.length() > 1 ? "," : "").append(quote(namesAndValues[i].toString())).append(':')
                    .append(value instanceof String ? quote((String) value) : value.toString());
        }
        return out.append('}').toString();
    }

    private static String quote(String text) {
        return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }

    /** Text that is JSON already. */
    private record Raw(String json) {
        @Override
        public String toString() {
            return json;
        }
    }

    private void customer(int id, String username, String password, String email, int bump, String accountKey) {
        Customer customer = new Customer();
        customer.id = id;
        customer.username = username;
        customer.password = password;
        customer.email = email;
        customer.bump = bump;
        customer.accountKey = accountKey;
        customers.put(id, customer);
    }

    private void ticket(int id, int owner, long timeLimit) {
        Ticket ticket = new Ticket();
        ticket.id = id;
        ticket.owner = owner;
        ticket.timeLimit = timeLimit;
        tickets.put(id, ticket);
    }

    private void product(int id, String title, int bumps, String price) {
        Product product = new Product();
        product.id = id;
        product.title = title;
        product.bumps = bumps;
        product.price = price;
        products.put(id, product);
    }
}
