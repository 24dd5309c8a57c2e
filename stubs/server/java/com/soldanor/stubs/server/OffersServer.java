/*
 * Stand-in for the app's offers service, which cannot be had: a small replacement server on the JDK's
 * HTTP server that answers the app's protobuf calls (offers, regions, users, sign-in, wallet,
 * barcodes, event log) from the data in stubs/server/offers-data.textproto and what it received.
 * It also serves the offers' rich previews (/creative/<offerId>) and two stand-in pages: the
 * merchants' purchase pages (/merchant/<source>/<offerId>),
 * which take no payment, and the Facebook sign-in page (/facebook/oauth). Users, purchases and
 * events live in memory for the server's run.
 */
package com.soldanor.stubs.server;

import com.google.protobuf.Descriptors.FieldDescriptor;
import com.google.protobuf.Message;
import com.google.protobuf.TextFormat;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.soldanor.services.event.Event;
import com.soldanor.services.event.api.EventBufConverter;
import com.soldanor.services.event.proto.EventsProtocolBuffers.EventBuffer;
import com.soldanor.services.event.proto.EventsProtocolBuffers.EventsBuffer;
import com.soldanor.services.offers.proto.OffersProtocolBuffers.Attribute;
import com.soldanor.services.offers.proto.OffersProtocolBuffers.CurrencyValue;
import com.soldanor.services.offers.proto.OffersProtocolBuffers.ModifiedUser;
import com.soldanor.services.offers.proto.OffersProtocolBuffers.Offer;
import com.soldanor.services.offers.proto.OffersProtocolBuffers.OfferSet;
import com.soldanor.services.offers.proto.OffersProtocolBuffers.Region;
import com.soldanor.services.offers.proto.OffersProtocolBuffers.RegionOfferSet;
import com.soldanor.services.offers.proto.OffersProtocolBuffers.RegionSet;
import com.soldanor.services.offers.proto.OffersProtocolBuffers.RequestState;
import com.soldanor.services.offers.proto.OffersProtocolBuffers.StoredOffer;
import com.soldanor.services.offers.proto.OffersProtocolBuffers.StoredOfferSet;
import com.soldanor.services.offers.proto.OffersProtocolBuffers.User;
import com.soldanor.services.offers.proto.OffersProtocolBuffers.UserCredentials;
import com.soldanor.services.offers.proto.OffersProtocolBuffers.UserId;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

public class OffersServer
{
    public static final int DEFAULT_PORT = 8470;
    private static final Path DATA = Path.of("stubs/server/offers-data.textproto");
    private static final String FORMAT = "yyyy-MM-dd-HH:mm:ss.SSS Z";
    private static OffersServer s_running;

    private final int m_port;
    private HttpServer m_server;
    private final Map<String, RegionOfferSet> m_regions = new LinkedHashMap<String, RegionOfferSet>();
    private final Map<String, Offer> m_offers = new HashMap<String, Offer>();
    private final Map<String, User> m_users = new LinkedHashMap<String, User>();
    private final Map<String, List<StoredOffer>> m_purchases = new HashMap<String, List<StoredOffer>>();
    private final List<EventBuffer> m_events = new ArrayList<EventBuffer>();
    private int m_requests;

    /** An answer refused with a status and a request state. */
    private static final class Refusal extends Exception
    {
        final int m_status;
        final RequestState m_state;

        Refusal(int status, String error, String message)
        {
            super(message);
            m_status = status;
            m_state = RequestState.newBuilder().setState(RequestState.State.USER_ERROR)
                .setError(error).setMessage(message).build();
        }
    }

    public static void main(String[] args)
    {
        new OffersServer(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT).start();
    }

    /** Starts one server in this process on the default port unless one answers there already; null then. */
    public static synchronized OffersServer ensureRunning()
    {
        if (s_running == null) {
            try (Socket socket = new Socket("127.0.0.1", DEFAULT_PORT)) {
                return null;
            } catch (IOException free) {
                s_running = new OffersServer(DEFAULT_PORT);
                s_running.start();
            }
        }
        return s_running;
    }

    public OffersServer(int port)
    {
        m_port = port;
        reset();
    }

    public void start()
    {
        try {
            m_server = HttpServer.create(new InetSocketAddress("127.0.0.1", m_port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        m_server.createContext("/", this::handle);
        m_server.start();
        System.out.println("Offers server on http://127.0.0.1:" + m_port + "/");
    }

    public void stop()
    {
        m_server.stop(0);
        synchronized (OffersServer.class) {
            if (s_running == this) {
                s_running = null;
            }
        }
    }

    /** Reloads the regions and offers and forgets users, purchases and events. */
    public synchronized void reset()
    {
        OfferSet.Builder data = OfferSet.newBuilder();
        try {
            TextFormat.merge(Files.readString(DATA).replace("${base}", "http://127.0.0.1:" + m_port), data);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        m_regions.clear();
        m_offers.clear();
        for (RegionOfferSet set : data.getRegionOfferList()) {
            m_regions.put(set.getRegion().getId(), set);
            for (Offer offer : set.getOfferList()) {
                m_offers.put(offer.getId(), offer);
                for (Offer option : offer.getOptionsList()) {
                    m_offers.put(option.getId(), option);
                }
            }
        }
        m_users.clear();
        m_purchases.clear();
        m_events.clear();
        m_requests = 0;
    }

    public synchronized List<EventBuffer> getEvents()
    {
        return new ArrayList<EventBuffer>(m_events);
    }

    /** The accounts created, with their passwords. */
    public synchronized List<User> getUsers()
    {
        return new ArrayList<User>(m_users.values());
    }

    public synchronized List<StoredOffer> getPurchases(String userId)
    {
        return new ArrayList<StoredOffer>(m_purchases.getOrDefault(userId, new ArrayList<StoredOffer>()));
    }

    private synchronized void handle(HttpExchange exchange) throws IOException
    {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = new HashMap<String, String>();
            String raw = exchange.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
            byte[] body = exchange.getRequestBody().readAllBytes();
            String[] p = path.substring(1).split("/");
            Message.Builder error = UserId.newBuilder();
            try {
                if (path.startsWith("/barcode/")) {
                    barcode(exchange, path.substring("/barcode/".length()), query);
                } else if (path.equals("/offers")) {
                    reply(exchange, 200, offers(query));
                } else if (path.equals("/regions")) {
                    RegionSet.Builder set = RegionSet.newBuilder().setRequestState(ok());
                    if (query.get("loc") != null) {
                        set.addRegion(nearest(query.get("loc")).getRegion());
                    }
                    reply(exchange, 200, set.build());
                } else if (path.equals("/users")) {
                    reply(exchange, 200, createUser(User.parseFrom(body)));
                } else if (path.equals("/auth")) {
                    error = User.newBuilder();
                    reply(exchange, 200, publicUser(account(UserCredentials.parseFrom(body), null)));
                } else if (p[0].equals("users") && p.length == 2) {
                    error = User.newBuilder();
                    reply(exchange, 200, modifyUser(p[1], ModifiedUser.parseFrom(body)));
                } else if (p[0].equals("users") && p.length == 3 && p[2].equals("offers")) {
                    error = StoredOffer.newBuilder();
                    account(UserCredentials.parseFrom(body), p[1]);
                    reply(exchange, 200, StoredOfferSet.newBuilder().addAllStoredOffer(getPurchases(p[1]))
                        .setRequestState(ok()).build());
                } else if (p[0].equals("users") && p.length == 4 && p[2].equals("offers")) {
                    error = StoredOffer.newBuilder();
                    reply(exchange, 200, purchase(p[1], p[3], query, UserCredentials.parseFrom(body)));
                } else if (path.equals("/events")) {
                    events(EventsBuffer.parseFrom(body));
                    exchange.sendResponseHeaders(204, -1);
                } else if (path.equals("/facebook/oauth")) {
                    page(exchange, 200, facebookPage());
                } else if (p[0].equals("creative") && p.length == 2 && m_offers.containsKey(p[1])) {
                    page(exchange, 200, creativePage(m_offers.get(p[1])));
                } else if (p[0].equals("merchant") && p.length == 3 && m_offers.containsKey(p[2])) {
                    page(exchange, 200, merchantPage(m_offers.get(p[2]), query.containsKey("buy")));
                } else {
                    page(exchange, 404, "<html><body><p>Not found: " + path + "</p></body></html>");
                }
            } catch (Refusal r) {
                error.setField(error.getDescriptorForType().findFieldByName("request_state"), r.m_state);
                reply(exchange, r.m_status, error.build());
            }
        } catch (Exception e) {
            e.printStackTrace();
            page(exchange, 500, String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    private RequestState ok()
    {
        return RequestState.newBuilder().setState(RequestState.State.OK).setRequestId("req-" + ++m_requests).build();
    }

    private OfferSet offers(Map<String, String> query)
    {
        OfferSet.Builder set = OfferSet.newBuilder();
        for (String id : query.getOrDefault("regions", "").split(",")) {
            RegionOfferSet region = m_regions.get(id);
            if (region != null && region.getOfferCount() > 0) {
                set.addRegionOffer(region.toBuilder().setRegionMatchType(RegionOfferSet.RegionMatchType.REGION));
            }
        }
        if (query.get("loc") != null) {
            // The location's entry leaves out the offers already listed under a requested region.
            RegionOfferSet near = nearest(query.get("loc"));
            List<String> listed = set.getRegionOfferList().stream().flatMap(r -> r.getOfferList().stream())
                .map(Offer::getId).collect(Collectors.toList());
            set.addRegionOffer(near.toBuilder().setRegionMatchType(RegionOfferSet.RegionMatchType.LOCATION).clearOffer()
                .addAllOffer(near.getOfferList().stream().filter(o -> !listed.contains(o.getId())).collect(Collectors.toList())));
        }
        return set.setRequestState(ok()).build();
    }

    /** The region nearest to "lat,lon". */
    private RegionOfferSet nearest(String loc)
    {
        String[] ll = loc.split(",");
        double lat = Double.parseDouble(ll[0].trim());
        double lon = Double.parseDouble(ll[1].trim());
        RegionOfferSet best = null;
        double bestDistance = Double.MAX_VALUE;
        for (RegionOfferSet set : m_regions.values()) {
            Region r = set.getRegion();
            double dLon = (r.getLongitude() - lon) * Math.cos(Math.toRadians(lat));
            double distance = (r.getLatitude() - lat) * (r.getLatitude() - lat) + dLon * dLon;
            if (distance < bestDistance) {
                best = set;
                bestDistance = distance;
            }
        }
        return best;
    }

    private UserId createUser(User user) throws Refusal
    {
        for (User u : m_users.values()) {
            if ((!user.getEmail().isEmpty() && user.getEmail().equalsIgnoreCase(u.getEmail()))
                || (!user.getFacebookId().isEmpty() && user.getFacebookId().equals(u.getFacebookId()))) {
                throw new Refusal(409, "ACCOUNT_EXISTS", "An account exists for " + u.getEmail());
            }
        }
        String id = "u" + (m_users.size() + 1);
        m_users.put(id, user.toBuilder().setId(id).clearRequestState().build());
        return UserId.newBuilder().setId(id).setRequestState(ok()).build();
    }

    /**
     * The account of user id (or, without id, the one the credentials name) when the credentials fit it. An
     * account named by its id is checked by its password or Facebook id alone, not by the e-mail address.
     */
    private User account(UserCredentials c, String id) throws Refusal
    {
        boolean facebook = c.getType() == UserCredentials.Type.FACEBOOK;
        User found = null;
        for (User u : m_users.values()) {
            if (id != null ? u.getId().equals(id)
                : facebook ? !c.getFacebookId().isEmpty() && c.getFacebookId().equals(u.getFacebookId())
                : !c.getEmail().isEmpty() && c.getEmail().equalsIgnoreCase(u.getEmail())) {
                found = u;
            }
        }
        if (found == null) {
            throw new Refusal(404, "UNKNOWN_ACCOUNT", "No account for " + (id != null ? id : facebook ? c.getFacebookId() : c.getEmail()));
        }
        if (facebook && c.getFacebookId().equals(found.getFacebookId()) && c.getFacebookToken().isEmpty()) {
            throw new Refusal(400, "FACEBOOK_ACCESSTOKEN_INVALID", "The Facebook session has expired");
        }
        if (facebook ? !c.getFacebookId().equals(found.getFacebookId()) : !c.getPassword().equals(found.getPassword())) {
            throw new Refusal(400, "WRONG_CREDENTIALS", "The e-mail address or password is wrong");
        }
        return found;
    }

    private User publicUser(User user)
    {
        return user.toBuilder().clearPassword().setRequestState(ok()).build();
    }

    private User modifyUser(String id, ModifiedUser modified) throws Refusal
    {
        User.Builder user = account(modified.getCredentials(), id).toBuilder();
        for (FieldDescriptor field : User.getDescriptor().getFields()) {
            if (field.isRepeated() && modified.getUser().getRepeatedFieldCount(field) > 0
                || modified.getDeletedFieldList().contains(field.getName())) {
                user.clearField(field);
            }
        }
        user.mergeFrom(modified.getUser()).setId(id).clearRequestState();
        List<Attribute> kept = new ArrayList<Attribute>();
        for (Attribute a : user.getAttributeList()) {
            if (!modified.getDeletedAttributeList().contains(a.getName())) {
                kept.add(a);
            }
        }
        user.clearAttribute().addAllAttribute(kept);
        m_users.put(id, user.build());
        return publicUser(user.build());
    }

    private StoredOffer purchase(String userId, String offerId, Map<String, String> query, UserCredentials c) throws Refusal
    {
        account(c, userId);
        Offer offer = m_offers.get(offerId);
        if (offer == null) {
            throw new Refusal(404, "UNKNOWN_OFFER", "No offer " + offerId);
        }
        StoredOffer stored = StoredOffer.newBuilder().setOffer(offer)
            .setStoredDate(new SimpleDateFormat(FORMAT, Locale.US).format(new Date()))
            .setQuantity(Integer.parseInt(query.getOrDefault("quantity", "1")))
            .setRequestState(ok()).build();
        m_purchases.computeIfAbsent(userId, k -> new ArrayList<StoredOffer>()).add(stored);
        return stored;
    }

    private void barcode(HttpExchange exchange, String code, Map<String, String> query) throws Exception
    {
        BarcodeFormat format;
        switch (query.getOrDefault("type", "NONE")) {
            case "QR": format = BarcodeFormat.QR_CODE; break;
            case "PDF_417": format = BarcodeFormat.PDF_417; break;
            case "DATA_MATRIX": format = BarcodeFormat.DATA_MATRIX; break;
            case "CODE_39": format = BarcodeFormat.CODE_39; break;
            case "UPC_A": format = BarcodeFormat.UPC_A; break;
            default: format = BarcodeFormat.CODE_128; // CODE_128, and NONE or TEXT as a plain linear code
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        MatrixToImageWriter.writeToStream(new MultiFormatWriter().encode(code, format,
            Integer.parseInt(query.getOrDefault("w", "0")), Integer.parseInt(query.getOrDefault("height", "0"))), "PNG", png);
        send(exchange, 200, "image/png", png.toByteArray());
    }

    private void events(EventsBuffer buffer) throws Exception
    {
        for (EventBuffer event : buffer.getEventList()) {
            Event fields = EventBufConverter.fromEventBuffer(event, new HashMap<String, Object>());
            System.out.println("event " + event.getType() + " page=" + fields.getField("page") + " clickedon=" + fields.getField("clickedon"));
            m_events.add(event);
        }
    }

    private static String facebookPage()
    {
        return "<!-- Stand-in for the Facebook sign-in service: no Facebook account is involved. -->\n"
            + "<html><head><title>Sign in (stand-in)</title><script>\n"
            + "function v(n) { return document.getElementById(n).value; }\n"
            + "function signIn() { window.JsOffersApp.onLoggedIn(v('token'), v('uid'), v('email'),\n"
            + "  v('first') + ' ' + v('last'), v('first'), v('last'), v('birthday')); }\n"
            + "</script></head><body>\n"
            + "<h3>Stand-in for the Facebook sign-in service</h3>\n"
            + "<p>What you type is passed to the app as the signed-in Facebook user.</p>\n"
            + "<p>Token <input id='token' value='token-1'></p>\n"
            + "<p>User id <input id='uid'></p>\n"
            + "<p>E-mail <input id='email'></p>\n"
            + "<p>First name <input id='first'></p>\n"
            + "<p>Last name <input id='last'></p>\n"
            + "<p>Birthday (M/d/yyyy) <input id='birthday'></p>\n"
            + "<p><button onclick='signIn()'>Sign in</button>\n"
            + "<button onclick='window.JsOffersApp.onCancel()'>Cancel</button></p>\n"
            + "</body></html>\n";
    }

    private static String creativePage(Offer offer)
    {
        return "<html><body><h3>" + offer.getTitle().getText() + "</h3>\n"
            + "<p>" + offer.getDescription().getText() + "</p>\n"
            + "<p><button onclick='window.close()'>Close</button></p>\n"
            + "</body></html>\n";
    }

    private static String merchantPage(Offer offer, boolean buy)
    {
        return "<!-- Stand-in for a merchant's purchase page: it takes no payment. -->\n"
            + "<html><body><h3>Stand-in merchant purchase page</h3>\n"
            + "<p>" + offer.getTitle().getText() + "</p>\n"
            + "<p>Price " + money(offer.getPrice()) + ", value " + money(offer.getValue()) + "</p>\n"
            + (buy ? "<p>Not paid: this stand-in takes no payment, so the purchase is not completed.</p>\n"
                : "<form><input type='hidden' name='buy' value='1'><button>Buy</button></form>\n")
            + "</body></html>\n";
    }

    private static String money(CurrencyValue value)
    {
        return String.format(Locale.US, "%.2f %s", value.getValue(), value.getCurrency());
    }

    private static void reply(HttpExchange exchange, int status, Message message) throws IOException
    {
        send(exchange, status, "application/x-protobuf", message.toByteArray());
    }

    private static void page(HttpExchange exchange, int status, String html) throws IOException
    {
        send(exchange, status, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException
    {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }
}
