/*
 * Stand-in for the app's back end (see Server): the in-memory data (menu, coupons, outlets and
 * opening hours, customers with addresses and wallets, baskets, orders) and the answer to each
 * path, in the reply shapes that the app reads.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.awt.Color;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds the menu, coupons, outlets, opening hours, customers, baskets and orders in memory and
 * answers each request through route, which dispatches on method and path and throws Http for any
 * reply other than a plain 200. Each basket change returns the basket as priced by price, and
 * placing an order stores that priced basket under the next invoice number and marks the basket as
 * ordered. seed rebuilds all data, including one earlier order, and setHours replaces the opening
 * hours that timing, the checkout slots and order placement read.
 */
class Store {

    /** An answer other than a plain 200 reply, thrown by a route. */
    static class Http extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;
        final JsonElement body;

        Http(int code, JsonElement body) {
            super(null, null, false, false);
            this.code = code;
            this.body = body;
        }
    }

    static final String IMG = "https://api.shop.example/images/";
    static final double DELIVERY = 30, FREE_DELIVERY_FROM = 500, PACKING_PER_ITEM = 5, MAX_WALLET = 100, CARD_CHARGE_PCT = 2;
    static final int PRE_ORDER_DAYS = 3;
    /** Opening hours, Sunday first, ";" between days, "," between windows, "closed" for none. */
    static final String WEEK = "09:00-23:00;11:00-15:00,18:00-22:30;11:00-15:00,18:00-22:30;11:00-15:00,18:00-22:30;"
            + "11:00-15:00,18:00-22:30;11:00-23:30;09:00-23:30";
    static final Pattern WINDOW = Pattern.compile("(\\d\\d?):([0-5]\\d)-(\\d\\d?):([0-5]\\d)");
    static final DateTimeFormatter DMY = DateTimeFormatter.ofPattern("dd-MM-yyyy"), HM = DateTimeFormatter.ofPattern("hh:mm a", Locale.US);
    static final String BAD_MOBILE = "The mobile number should be 10 digits long except +91.";
    static final List<String> MODES = Arrays.asList("CASH", "CARD", "TR", "SDO", "MOMOE");
    static final String[] ADDRESS_KEYS = {"address_type", "customer_name", "customer_address", "customer_landmark",
            "customer_pincode", "customer_city", "customer_mobille", "location", "latitude", "longitude"};
    /** Shipping fields of the /v1/basket body that the basket keeps. */
    static final String[] SHIP_KEYS = {"shipment_type", "delivery_type", "later_deliver_date", "later_deliver_time",
            "outlet_id", "location_id", "billing_name", "ship_name", "billing_street_address", "ship_address",
            "billing_postcode", "ship_postal_code", "billing_phone", "ship_phone", "ship_landmark", "ship_email"};
    /** Places the geocoder knows: area, pincode, latitude, longitude (all in CITY). */
    static final String CITY = "Bengaluru", PLACES = "Indiranagar:560038:12.9784:77.6408|Koramangala:560034:12.9352:77.6245|"
            + "MG Road:560001:12.9756:77.6050|Jayanagar:560041:12.9250:77.5938|Whitefield:560066:12.9698:77.7500";

    static class Sub { int id, cat; String name; }
    static class Dish { int id, sub, cat; String name, type, desc; double price; }
    static class Coupon { String code, title; boolean percent; double value, min; LocalDate from, to; }
    static class Outlet { String key, name; List<String> pins; }
    static class Wallet { LocalDate date, expire; String remarks; double credit, debit; }
    static class Customer { String id, first, last, mobile, email; List<JsonObject> addresses = new ArrayList<>(); List<Wallet> wallet = new ArrayList<>(); }
    static class Basket { String session, customer, orderId; Map<Integer, Integer> lines = new LinkedHashMap<>(); Coupon coupon; double walletAsk; JsonObject ship = new JsonObject(); }
    static class Order { String inv, customer; LocalDate date; long placed; JsonObject order; }

    Map<Integer, String> cats;
    List<Sub> subs;
    Map<Integer, Dish> dishes;
    Map<String, Coupon> coupons;
    List<Outlet> outlets;
    Map<String, Customer> customers;
    Map<String, Basket> baskets;
    Map<String, Order> orders;
    Map<Integer, JsonObject> tokens;
    List<JsonObject> bulkOrders, referrals;
    int nextCustomer, nextAddress, nextInvoice, nextToken;
    int[][][] hours;
    String hoursSpec;

    Store(String hoursSpec) {
        seed();
        setHours(hoursSpec);
    }

    /** (Re)creates all data. */
    void seed() {
        cats = new LinkedHashMap<>();
        subs = new ArrayList<>();
        dishes = new LinkedHashMap<>();
        for (String c : "1:Starters|2:Main Course|3:Breads|4:Desserts|5:Beverages|6:Party Orders".split("\\|")) {
            cats.put(Integer.parseInt(c.split(":")[0]), c.split(":")[1]);
        }
        for (String s : ("11:1:Veg Starters|12:1:Non-Veg Starters|21:2:Curries|22:2:Biryani & Rice|31:3:Tandoori Breads|"
                + "41:4:Sweets|51:5:Hot Drinks|52:5:Cold Drinks").split("\\|")) {
            String[] f = s.split(":");
            Sub sub = new Sub();
            sub.id = Integer.parseInt(f[0]);
            sub.cat = Integer.parseInt(f[1]);
            sub.name = f[2];
            subs.add(sub);
        }
        for (String s : ("101:11:V:180:paneer tikka:Cottage cheese cubes grilled in the tandoor|"
                + "102:11:V:140:veg spring roll:Crisp rolls of cabbage and carrot|103:12:N:220:chicken tikka:Boneless chicken in a spiced yoghurt marinade|"
                + "104:12:N:250.5:fish fry:Seer fish fried in a rice-flour crust|201:21:V:160:dal makhani:Black lentils slow-cooked with butter|"
                + "202:21:N:280:butter chicken:Tandoori chicken in a tomato and butter gravy|203:22:V:200:veg biryani:Basmati rice layered with vegetables|"
                + "204:22:N:320:mutton biryani:Basmati rice layered with tender mutton|301:31:V:40:butter naan:Leavened bread with butter|"
                + "302:31:V:35:garlic roti:Whole-wheat bread with garlic|401:41:V:60:gulab jamun:Two milk dumplings in syrup|"
                + "402:41:V:80:rasmalai:Cheese patties in saffron milk|501:51:O:30:masala chai:Tea brewed with spices|"
                + "502:51:O:40:filter coffee:South Indian coffee with milk|503:52:O:60:fresh lime soda:Lime with soda, sweet or salted|"
                + "504:52:O:90:mango lassi:Yoghurt shake with mango pulp").split("\\|")) {
            String[] f = s.split(":");
            Dish d = new Dish();
            d.id = Integer.parseInt(f[0]);
            d.sub = Integer.parseInt(f[1]);
            d.cat = d.sub / 10;
            d.type = f[2];
            d.price = Double.parseDouble(f[3]);
            d.name = f[4];
            d.desc = f[5];
            dishes.put(d.id, d);
        }
        coupons = new LinkedHashMap<>();
        for (String s : ("SAVE10:10% off on orders above \u20B9300:P:10:300:2016-01-01:2030-12-31|"
                + "FLAT50:\u20B950 off on orders above \u20B9500:F:50:500:2016-01-01:2030-12-31|"
                + "MONSOON25:25% off this monsoon:P:25:200:2016-06-01:2016-08-31").split("\\|")) {
            String[] f = s.split(":");
            Coupon c = new Coupon();
            c.code = f[0];
            c.title = f[1];
            c.percent = f[2].equals("P");
            c.value = Double.parseDouble(f[3]);
            c.min = Double.parseDouble(f[4]);
            c.from = LocalDate.parse(f[5]);
            c.to = LocalDate.parse(f[6]);
            coupons.put(c.code, c);
        }
        outlets = new ArrayList<>();
        for (String s : "1:Indiranagar outlet:560038,560008,560001|2:Koramangala outlet:560034,560095,560041".split("\\|")) {
            String[] f = s.split(":");
            Outlet o = new Outlet();
            o.key = f[0];
            o.name = f[1];
            o.pins = Arrays.asList(f[2].split(","));
            outlets.add(o);
        }
        customers = new LinkedHashMap<>();
        baskets = new HashMap<>();
        orders = new LinkedHashMap<>();
        tokens = new LinkedHashMap<>();
        bulkOrders = new ArrayList<>();
        referrals = new ArrayList<>();
        nextCustomer = 1;
        nextAddress = 1;
        nextInvoice = 1001;
        nextToken = 1;
        Customer asha = newCustomer("9876543210", "Asha", "Rao", "asha@example.com");
        asha.addresses.add(address("Home", "Asha Rao", "12 MG Road", "Near the metro station", "560001", CITY, asha.mobile, "MG Road", "12.9756", "77.6050"));
        asha.addresses.add(address("Office", "Asha Rao", "Tower B, ITPL", "Opposite the main gate", "560066", CITY, asha.mobile, "Whitefield", "12.9698", "77.7500"));
        wallet(asha, "2016-05-01", "Welcome bonus", 150, 0, "2030-12-31");
        wallet(asha, "2016-05-07", "Used on order 1001", 0, 30, null);
        wallet(asha, "2016-06-01", "Referral bonus", 50, 0, "2016-12-31");
        Customer ravi = newCustomer("9123456780", "Ravi", "Kumar", "ravi@example.com");
        ravi.addresses.add(address("Home", "Ravi Kumar", "4th Cross, 5th Block", "Near the park", "560034", CITY, ravi.mobile, "Koramangala", "12.9352", "77.6245"));
        // One past, delivered order of Asha's.
        Basket b = new Basket();
        b.session = "seed";
        b.customer = asha.id;
        b.lines.put(101, 2);
        b.lines.put(301, 4);
        b.walletAsk = 30;
        b.ship.addProperty("shipment_type", "D");
        JsonObject o = price(b);
        o.addProperty("payment_mode", "CASH");
        Order order = new Order();
        order.inv = String.valueOf(nextInvoice++);
        order.customer = asha.id;
        order.date = LocalDate.parse("2016-05-07");
        order.placed = order.date.atTime(19, 30).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        order.order = o;
        orders.put(order.inv, order);
    }

    Customer newCustomer(String mobile, String first, String last, String email) {
        Customer c = new Customer();
        c.id = String.valueOf(nextCustomer++);
        c.mobile = mobile;
        c.first = first;
        c.last = last;
        c.email = email;
        customers.put(c.id, c);
        return c;
    }

    JsonObject address(String... values) {
        JsonObject a = obj("id", nextAddress++);
        for (int i = 0; i < ADDRESS_KEYS.length; i++) a.addProperty(ADDRESS_KEYS[i], values[i]);
        return a;
    }

    void wallet(Customer c, String date, String remarks, double credit, double debit, String expire) {
        Wallet w = new Wallet();
        w.date = LocalDate.parse(date);
        w.remarks = remarks;
        w.credit = credit;
        w.debit = debit;
        w.expire = expire == null ? null : LocalDate.parse(expire);
        c.wallet.add(w);
    }

    /** Answers one request; p holds the query, form and JSON-body parameters. */
    JsonElement route(String m, String path, JsonObject p) {
        switch (m + " " + path) {
            case "GET /v1/timing": return timing();
            case "GET /v1/category/main": return mainCategories();
            case "GET /v1/category/search": return masters(str(p, "master_name"));
            case "GET /v1/category/search-by-name": return searchByName(str(p, "q"));
            case "POST /v1/basket": return basket(p);
            case "GET /v1/order/search": return arr(price(basketOf(str(p, "billing_basketSession"))));
            case "GET /v1/coupon": return couponList();
            case "POST /v1/coupon/apply": return applyCoupon(p);
            case "GET /v2/basket/checkout-needs": return checkoutNeeds(str(p, "id"));
            case "POST /v2/customer-address": return addAddress(p);
            case "GET /v1/cart/get-wallet-amount": return walletAmount(str(p, "customer_id"));
            case "GET /v1/cart/get-wallet-history": return walletHistory(str(p, "customer_id"));
            case "GET /v1/cart/get-processing-charge": return processingCharge(p);
            case "POST /v2/order": return order(p);
            case "GET /v1/invoice/search": return invoices(str(p, "inv_no"), str(p, "user_id"));
            case "POST /v1/order/bulk-order": return bulkOrder(p);
            case "POST /v1/refer-friend": return referFriend(p);
            case "POST /v1/customer/add": return addToken(p);
            case "POST /v1/customer/login": return login(p);
            case "GET /maps/api/geocode/json": return geocode(str(p, "latlng"));
            case "GET /test/hours": return hoursState();
            case "POST /test/hours":
                String spec = str(p, "hours");
                if (spec == null) throw new Http(422, fail("hours is required"));
                setHours(spec);
                return hoursState();
            case "POST /test/reset":
                seed();
                return obj("status", true);
            default:
        }
        String[] s = path.split("/");
        if (s.length == 4 && m.equals("GET")) {
            if (path.startsWith("/v1/category/")) return category(s[3]);
            if (path.startsWith("/v1/customer/")) return profile(customer(s[3], 404));
            if (path.startsWith("/v1/notification/")) return notification(s[3]);
        }
        if (s.length == 5 && m.equals("POST")) {
            if (path.startsWith("/v1/customer/update/")) return updateProfile(s[4], p);
            if (path.startsWith("/v2/customer-address/update-address/")) return updateAddress(s[4], p);
        }
        throw new Http(404, fail("No such path: " + m + " " + path));
    }

    // ---- store timing ----

    /** spec: "default" (WEEK), one day entry for every day, or seven entries Sunday first. */
    void setHours(String spec) {
        String[] days = ("default".equals(spec) ? WEEK : spec).split(";", -1);
        if (days.length != 1 && days.length != 7) throw new Http(422, fail("hours: give 1 or 7 days separated by ';'"));
        int[][][] h = new int[7][][];
        for (int d = 0; d < 7; d++) {
            List<int[]> windows = new ArrayList<>();
            String day = days[days.length == 1 ? 0 : d].trim();
            if (!day.isEmpty() && !day.equals("closed")) {
                for (String w : day.split(",")) {
                    Matcher x = WINDOW.matcher(w.trim());
                    int open = x.matches() ? Integer.parseInt(x.group(1)) * 60 + Integer.parseInt(x.group(2)) : -1;
                    int close = x.matches() ? Integer.parseInt(x.group(3)) * 60 + Integer.parseInt(x.group(4)) : -1;
                    if (open < 0 || open >= close || close > 1440) throw new Http(422, fail("hours: bad window " + w));
                    windows.add(new int[]{open, close});
                }
            }
            windows.sort(Comparator.comparingInt(w -> w[0]));
            h[d] = windows.toArray(new int[0][]);
        }
        hours = h;
        hoursSpec = spec;
    }

    boolean isOpen(LocalDateTime t) {
        int m = t.getHour() * 60 + t.getMinute();
        for (int[] w : hours[t.getDayOfWeek().getValue() % 7]) if (w[0] <= m && m < w[1]) return true;
        return false;
    }

    JsonObject timing() {
        LocalDateTime now = LocalDateTime.now();
        if (isOpen(now)) return obj("status", true, "response", "We are open.");
        int m = now.getHour() * 60 + now.getMinute();
        for (int d = 0; d < 8; d++) {
            LocalDate day = now.toLocalDate().plusDays(d);
            for (int[] w : hours[day.getDayOfWeek().getValue() % 7]) {
                if (d > 0 || w[0] > m) return fail("Store is closed now. We open at " + HM.format(LocalTime.MIN.plusMinutes(w[0]))
                        + (d == 0 ? " today." : d == 1 ? " tomorrow." : " on " + day.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.US) + "."));
            }
        }
        return fail("Store is closed now.");
    }

    JsonObject hoursState() {
        return obj("status", true, "open", isOpen(LocalDateTime.now()), "hours", hoursSpec);
    }

    // ---- menu ----

    JsonObject dish(Dish d) {
        StringBuilder code = new StringBuilder();
        for (String w : d.name.split(" ")) code.append(Character.toUpperCase(w.charAt(0)));
        code.append(d.id);
        return obj("productID", d.id, "productName", d.name, "productImage", IMG + "dish/" + d.id + ".png", "productDiscription", d.desc,
                "productSingleMRP", d.price, "productPriceF", Math.round(d.price * 1.8), "productCodeS", code + "-S", "productCodeF", code + "-F",
                "subcat_id", d.sub, "cat_id", d.cat, "cat_type", d.type);
    }

    JsonArray mainCategories() {
        JsonArray a = new JsonArray();
        cats.forEach((id, name) -> a.add(obj("name", name, "cat_id", id)));
        return a;
    }

    JsonObject master(int cat) {
        JsonArray list = new JsonArray();
        for (Sub s : subs) {
            if (s.cat != cat) continue;
            JsonArray ds = new JsonArray();
            for (Dish d : dishes.values()) if (d.sub == s.id) ds.add(dish(d));
            list.add(obj("subcat_id", s.id, "cat_name", s.name, "dishes", ds));
        }
        return obj("cat_id", cat, "master_name", cats.get(cat), "subCategories", list);
    }

    JsonObject category(String id) {
        Integer cat = id.matches("\\d{1,6}") ? Integer.valueOf(id) : null;
        if (!cats.containsKey(cat)) throw new Http(404, fail("No such category: " + id));
        return master(cat);
    }

    JsonArray masters(String name) {
        JsonArray a = new JsonArray();
        cats.forEach((id, n) -> {
            if (name == null || n.equalsIgnoreCase(name)) a.add(master(id));
        });
        return a;
    }

    JsonArray searchByName(String q) {
        JsonArray a = new JsonArray();
        if (q == null || q.isEmpty()) return a;
        for (Dish d : dishes.values()) if (d.name.contains(q.toLowerCase(Locale.ROOT))) a.add(dish(d));
        return a;
    }

    // ---- basket, coupons ----

    Basket basketOf(String session) {
        Basket b = baskets.get(session);
        if (b == null) throw new Http(404, fail("No such basket: " + session));
        return b;
    }

    /** Creates (no or an unknown/ordered session) or updates a basket from the makeOrderRequest() body. */
    JsonObject basket(JsonObject p) {
        String pin = str(p, "ship_postal_code");
        if (pin != null && !"P".equals(str(p, "shipment_type")) && !served(pin)) {
            throw new Http(422, fail("Sorry, we do not deliver to pincode " + pin + " yet."));
        }
        Basket b = baskets.get(str(p, "billing_basketSession"));
        if (b == null || b.orderId != null) {
            b = new Basket();
            b.session = UUID.randomUUID().toString().replace("-", "");
            baskets.put(b.session, b);
        }
        String customer = str(p, "customers_id");
        if (customers.containsKey(customer)) b.customer = customer;
        JsonElement products = p.get("products");
        if (products != null && products.isJsonArray()) {
            b.lines.clear();
            for (JsonElement e : products.getAsJsonArray()) {
                if (!e.isJsonObject()) continue;
                Dish d = dishes.get((int) num(e.getAsJsonObject(), "products_id", -1));
                int q = (int) num(e.getAsJsonObject(), "products_quantity", 0);
                if (d != null && q > 0) b.lines.merge(d.id, q, Integer::sum);
            }
        }
        if (p.has("billing_ediscount")) b.walletAsk = Math.max(0, num(p, "billing_ediscount", 0));
        for (String k : SHIP_KEYS) if (str(p, k) != null) b.ship.addProperty(k, str(p, k));
        return price(b);
    }

    double cost(Basket b) {
        double cost = 0;
        for (Map.Entry<Integer, Integer> l : b.lines.entrySet()) cost += dishes.get(l.getKey()).price * l.getValue();
        return round(cost);
    }

    /** Prices a basket: items, product cost, coupon discount, wallet amount, packing, delivery, total. */
    JsonObject price(Basket b) {
        JsonArray items = new JsonArray();
        int count = 0;
        for (Map.Entry<Integer, Integer> l : b.lines.entrySet()) {
            items.add(obj("status", 1, "quantity", l.getValue(), "dish", dish(dishes.get(l.getKey()))));
            count += l.getValue();
        }
        double cost = cost(b);
        if (b.coupon != null && couponError(b.coupon, cost) != null) b.coupon = null;
        Coupon c = b.coupon;
        double discount = c == null ? 0 : round(c.percent ? cost * c.value / 100 : Math.min(c.value, cost));
        String shipment = b.ship.has("shipment_type") ? b.ship.get("shipment_type").getAsString() : "D";
        double shipping = count == 0 || shipment.equals("P") || cost >= FREE_DELIVERY_FROM ? 0 : DELIVERY;
        double packing = count * PACKING_PER_ITEM;
        Customer cu = customers.get(b.customer);
        double wallet = cu == null ? 0 : round(Math.min(Math.min(b.walletAsk, balance(cu)), Math.min(MAX_WALLET, cost - discount)));
        return obj("billing_basketSession", b.session, "customers_id", b.customer, "billing_product_cost", cost,
                "billing_discount", discount, "billing_ediscount", wallet, "billing_packing_charge", packing,
                "billing_shipping_cost", shipping, "billing_bank_charge", 0, "billing_amount", round(cost - discount - wallet + packing + shipping),
                "coupon", c == null ? null : obj("code", c.code, "title", c.title), "basket", items, "shipping", b.ship.deepCopy());
    }

    /** Why the coupon does not apply to an order of this cost, or null when it does. */
    String couponError(Coupon c, double cost) {
        LocalDate today = LocalDate.now();
        if (today.isAfter(c.to)) return "Coupon " + c.code + " expired on " + DMY.format(c.to) + ".";
        if (today.isBefore(c.from)) return "Coupon " + c.code + " is valid from " + DMY.format(c.from) + ".";
        if (cost < c.min) return "Coupon " + c.code + " needs an order of at least \u20B9" + fmt(c.min) + ".";
        return null;
    }

    JsonArray couponList() {
        JsonArray a = new JsonArray();
        for (Coupon c : coupons.values()) {
            if (!LocalDate.now().isAfter(c.to)) a.add(obj("code", c.code, "title", c.title, "valid_from", c.from.toString(), "valid_to", c.to.toString(), "min_order", c.min));
        }
        return a;
    }

    /** Success: [Basket] with the coupon kept on the basket; failure: {"status": false, "response": why}. */
    JsonElement applyCoupon(JsonObject p) {
        Basket b = baskets.get(str(p, "billing_basketSession"));
        if (b == null || b.orderId != null) return fail("Your basket has expired. Please add the dishes again.");
        String code = str(p, "coupon_code");
        Coupon c = code == null ? null : coupons.get(code.toUpperCase(Locale.ROOT));
        if (c == null) return fail("Invalid coupon code.");
        String error = couponError(c, cost(b));
        if (error != null) return fail(error);
        b.coupon = c;
        return arr(price(b));
    }

    // ---- checkout: addresses, wallet, charges ----

    boolean served(String pin) {
        for (Outlet o : outlets) if (o.pins.contains(pin)) return true;
        return false;
    }

    JsonArray addresses(Customer c) {
        JsonArray a = new JsonArray();
        for (JsonObject address : c.addresses) {
            JsonObject copy = address.deepCopy();
            copy.addProperty("serviceable", served(address.get("customer_pincode").getAsString()));
            a.add(copy);
        }
        return a;
    }

    JsonObject checkoutNeeds(String id) {
        Customer c = customers.get(id);
        long midnight = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        JsonArray timings = new JsonArray();
        for (int[][] day : hours) {
            JsonArray windows = new JsonArray();
            // Delivery slots run from opening till half an hour before closing, as times of today.
            for (int[] w : day) if (w[1] - 30 >= w[0]) windows.add(obj("start", midnight + w[0] * 60000L, "end", midnight + (w[1] - 30) * 60000L));
            timings.add(windows);
        }
        JsonObject outs = new JsonObject();
        for (Outlet o : outlets) outs.addProperty(o.key, o.name);
        return obj("address", c == null ? new JsonArray() : addresses(c), "preOrderStatus", PRE_ORDER_DAYS > 0,
                "noOfDays", String.valueOf(PRE_ORDER_DAYS), "timings", timings, "outlets", outs);
    }

    Customer customer(String id, int code) {
        Customer c = customers.get(id);
        if (c == null) throw new Http(code, fail("No such customer: " + id));
        return c;
    }

    /** Copies the address form fields present in p; a new address gets "" for the absent ones. */
    String addressFields(JsonObject a, JsonObject p) {
        for (String k : ADDRESS_KEYS) {
            String v = str(p, k);
            if (v != null || !a.has(k)) a.addProperty(k, v == null ? "" : v);
        }
        if (a.get("customer_address").getAsString().isEmpty()) return "Address is required.";
        if (a.get("customer_city").getAsString().isEmpty()) return "City is required.";
        if (!a.get("customer_pincode").getAsString().matches("\\d{6}")) return "Pincode must have 6 digits.";
        return null;
    }

    JsonObject addAddress(JsonObject p) {
        Customer c = customer(str(p, "customer_id"), 200);
        JsonObject a = obj("id", nextAddress);
        String error = addressFields(a, p);
        if (error != null) return fail(error);
        nextAddress++;
        c.addresses.add(a);
        return obj("status", true, "response", addresses(c).get(c.addresses.size() - 1));
    }

    /** Success is the customer's address list (an array); failure an object with status false. */
    JsonElement updateAddress(String id, JsonObject p) {
        for (Customer c : customers.values()) {
            for (int i = 0; i < c.addresses.size(); i++) {
                if (!c.addresses.get(i).get("id").getAsString().equals(id)) continue;
                String owner = str(p, "customer_id");
                if (owner != null && !owner.equals(c.id)) return fail("This address belongs to another customer.");
                JsonObject a = c.addresses.get(i).deepCopy();
                String error = addressFields(a, p);
                if (error != null) return fail(error);
                c.addresses.set(i, a);
                return addresses(c);
            }
        }
        return fail("No such address: " + id);
    }

    boolean active(Wallet w) {
        return w.expire != null && !LocalDate.now().isAfter(w.expire);
    }

    double balance(Customer c) {
        double sum = 0;
        for (Wallet w : c.wallet) sum += (active(w) ? w.credit : 0) - w.debit;
        return Math.max(0, round(sum));
    }

    JsonObject walletAmount(String id) {
        Customer c = customers.get(id);
        if (c == null) return fail("No wallet found for this customer.");
        return obj("status", true, "response", balance(c), "max_amount", MAX_WALLET);
    }

    JsonObject walletHistory(String id) {
        Customer c = customers.get(id);
        if (c == null) return fail("No wallet found for this customer.");
        JsonArray h = new JsonArray();
        for (Wallet w : c.wallet) {
            h.add(obj("transaction_date", DMY.format(w.date), "remarks", w.remarks, "credit", fmt(w.credit), "debit", fmt(w.debit),
                    "expire_date", w.expire == null ? "" : DMY.format(w.expire), "status", w.credit > 0 ? (active(w) ? "Active" : "Expired") : null));
        }
        return obj("status", true, "response", obj("total", fmt(balance(c)), "history", h));
    }

    double bankCharge(String mode, double amount) {
        return "CARD".equalsIgnoreCase(mode) ? round(amount * CARD_CHARGE_PCT / 100) : 0;
    }

    JsonObject processingCharge(JsonObject p) {
        Basket b = baskets.get(str(p, "billing_basketSession"));
        if (b == null) return fail("No such basket.");
        return obj("status", true, "response", bankCharge(str(p, "payment_mode"), price(b).get("billing_amount").getAsDouble()));
    }

    // ---- orders ----

    /** Success has no "status" key (the app treats any status as failure); orders_id equals the invoice number. */
    JsonObject order(JsonObject p) {
        Basket b = baskets.get(str(p, "billing_basketSession"));
        String mode = str(p, "payment_mode");
        if (b == null) return fail("No such basket.");
        if (b.orderId != null) return obj("orders_id", b.orderId, "inv_no", b.orderId);
        if (!MODES.contains(mode)) return fail("Unknown payment mode: " + mode);
        if (b.lines.isEmpty()) return fail("Your basket is empty.");
        if (!"Later".equals(b.ship.has("delivery_type") ? b.ship.get("delivery_type").getAsString() : null) && !isOpen(LocalDateTime.now())) {
            return fail("Store is closed now. Please order for later.");
        }
        JsonObject o = price(b);
        double bank = bankCharge(mode, o.get("billing_amount").getAsDouble());
        o.addProperty("billing_bank_charge", bank);
        o.addProperty("billing_amount", round(o.get("billing_amount").getAsDouble() + bank));
        o.addProperty("payment_mode", mode);
        Order order = new Order();
        order.inv = String.valueOf(nextInvoice++);
        order.customer = b.customer;
        order.date = LocalDate.now();
        order.placed = System.currentTimeMillis();
        order.order = o;
        orders.put(order.inv, order);
        b.orderId = order.inv;
        double used = o.get("billing_ediscount").getAsDouble();
        if (used > 0) wallet(customers.get(b.customer), order.date.toString(), "Used on order " + order.inv, 0, used, null);
        return obj("orders_id", order.inv, "inv_no", order.inv, "billing_amount", o.get("billing_amount"));
    }

    /** Tracking follows the time since the order: accepted at once, kitchen 5, out 20, delivered 45 minutes. */
    JsonObject invoice(Order o) {
        long min = (System.currentTimeMillis() - o.placed) / 60000;
        return obj("inv_no", o.inv, "inv_date", o.date.toString(), "customers_id", o.customer, "payment_mode", o.order.get("payment_mode"),
                "tracking", obj("accept", true, "kitchen", min >= 5, "out", min >= 20, "delivered", min >= 45), "order", o.order);
    }

    /** inv_no: [Invoice] or a status-false object; user_id: the customer's invoices, newest first ([] if none). */
    JsonElement invoices(String inv, String user) {
        if (inv != null) {
            Order o = orders.get(inv);
            return o == null ? fail("No such invoice: " + inv) : arr(invoice(o));
        }
        JsonArray a = new JsonArray();
        List<Order> list = new ArrayList<>(orders.values());
        for (int i = list.size() - 1; i >= 0; i--) if (list.get(i).customer != null && list.get(i).customer.equals(user)) a.add(invoice(list.get(i)));
        return a;
    }

    JsonObject bulkOrder(JsonObject p) {
        JsonObject o = obj("id", bulkOrders.size() + 1);
        for (String k : new String[]{"customer_name", "email_id", "mobile_no", "event_name", "delivery_date", "delivery_time"}) {
            o.addProperty(k, str(p, k) == null ? "" : str(p, k));
        }
        if (mobile(o.get("mobile_no").getAsString()) == null && !o.get("email_id").getAsString().contains("@")) {
            return fail("Give a mobile number or an e-mail address.");
        }
        bulkOrders.add(o);
        return obj("status", true, "response", o);
    }

    JsonObject referFriend(JsonObject p) {
        customer(str(p, "customer_id"), 422);
        String mobile = mobile(str(p, "mobile_no"));
        if (mobile == null) throw new Http(422, fail(BAD_MOBILE));
        JsonObject r = obj("customer_id", str(p, "customer_id"), "reffer_name", str(p, "reffer_name"), "mobile_no", mobile);
        referrals.add(r);
        return obj("status", true, "response", r);
    }

    // ---- customers ----

    /** Push token registration: updates the entry with this id or token, else adds one. */
    JsonObject addToken(JsonObject p) {
        String token = str(p, "device_token");
        if (token == null || token.isEmpty()) return fail("device_token is required.");
        JsonObject t = tokens.get((int) num(p, "id", -1));
        for (JsonObject x : tokens.values()) if (t == null && x.get("device_token").getAsString().equals(token)) t = x;
        if (t == null) {
            t = obj("id", nextToken++, "customer_id", null);
            tokens.put(t.get("id").getAsInt(), t);
        }
        t.addProperty("device_token", token);
        t.addProperty("availability", (int) num(p, "availability", 1));
        if (str(p, "registered_email") != null) t.addProperty("registered_email", str(p, "registered_email"));
        if (customers.containsKey(str(p, "customer_id"))) t.addProperty("customer_id", str(p, "customer_id"));
        return obj("status", true, "response", obj("id", t.get("id"), "customer_id", t.get("customer_id")));
    }

    JsonObject profile(Customer c) {
        return obj("customers_id", c.id, "customers_firstname", c.first, "customers_lastname", c.last, "customers_mobile", c.mobile,
                "customers_email_address", c.email, "referral_code", "REF" + c.id);
    }

    /** 10 digits, without +91 or a leading 0; null if not a mobile number. */
    static String mobile(String text) {
        String d = text == null ? "" : text.replaceAll("\\D", "");
        if (d.length() == 12 && d.startsWith("91")) d = d.substring(2);
        if (d.length() == 11 && d.startsWith("0")) d = d.substring(1);
        return d.length() == 10 ? d : null;
    }

    Customer byMobile(String mobile) {
        for (Customer c : customers.values()) if (c.mobile.equals(mobile)) return c;
        return null;
    }

    /** Sign-in by mobile number: finds or creates the customer and answers the profile itself. */
    JsonObject login(JsonObject p) {
        String mobile = mobile(str(p, "mobile"));
        if (mobile == null) return fail(BAD_MOBILE);
        Customer c = byMobile(mobile);
        if (c == null) c = newCustomer(mobile, "", "", "");
        return profile(c);
    }

    JsonObject updateProfile(String id, JsonObject p) {
        Customer c = customer(id, 200);
        String email = str(p, "customers_email_address"), mobile = str(p, "customers_mobile");
        if (email != null && !email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return fail("Invalid Email Address.");
        if (mobile != null) {
            mobile = mobile(mobile);
            if (mobile == null) return fail(BAD_MOBILE);
            if (byMobile(mobile) != null && byMobile(mobile) != c) return fail("This mobile number belongs to another account.");
            c.mobile = mobile;
        }
        if (email != null) c.email = email;
        if (str(p, "customers_firstname") != null) c.first = str(p, "customers_firstname");
        if (str(p, "customers_lastname") != null) c.last = str(p, "customers_lastname");
        return profile(c);
    }

    // ---- push content, images, geocoding ----

    /** Push message n points here: an offer text built from the n-th valid coupon. */
    JsonObject notification(String id) {
        JsonArray valid = couponList();
        int n = id.matches("\\d{1,3}") ? Integer.parseInt(id) : 0;
        if (n < 1 || n > valid.size()) throw new Http(404, fail("No such notification: " + id));
        JsonObject c = valid.get(n - 1).getAsJsonObject();
        return obj("title", "Offer: " + c.get("title").getAsString(), "content", "Use code " + c.get("code").getAsString() + " till "
                + DMY.format(LocalDate.parse(c.get("valid_to").getAsString())) + ".", "image", IMG + "notification/" + n + ".png");
    }

    /** Placeholder image colour: dish/{id}.png by veg (green), non-veg (red), other (blue); notification/*.png orange. */
    Color colour(String path) {
        Matcher x = Pattern.compile("/images/(dish|notification)/(\\d{1,6})\\.png").matcher(path);
        if (x.matches() && x.group(1).equals("notification")) return new Color(0xEF6C00);
        Dish d = x.matches() ? dishes.get(Integer.parseInt(x.group(2))) : null;
        if (d == null) throw new Http(404, fail("No such image: " + path));
        return new Color(d.type.equals("V") ? 0x2E7D32 : d.type.equals("N") ? 0xC62828 : 0x1565C0);
    }

    /** Reverse geocoding in the shape of the Google Geocoding reply, for the nearest known place. */
    JsonObject geocode(String latlng) {
        String[] ll = latlng == null ? new String[0] : latlng.split(",");
        double lat, lng;
        try {
            lat = Double.parseDouble(ll[0].trim());
            lng = Double.parseDouble(ll[1].trim());
        } catch (RuntimeException e) {
            return obj("results", new JsonArray(), "status", "INVALID_REQUEST");
        }
        String[] best = null;
        double bestDistance = Double.MAX_VALUE;
        for (String place : PLACES.split("\\|")) {
            String[] f = place.split(":");
            double dy = Double.parseDouble(f[2]) - lat, dx = (Double.parseDouble(f[3]) - lng) * Math.cos(Math.toRadians(lat));
            if (dx * dx + dy * dy < bestDistance) {
                bestDistance = dx * dx + dy * dy;
                best = f;
            }
        }
        JsonArray components = arr(obj("long_name", best[0], "short_name", best[0], "types", arr("sublocality_level_1", "sublocality", "political")),
                obj("long_name", CITY, "short_name", CITY, "types", arr("locality", "political")),
                obj("long_name", best[1], "short_name", best[1], "types", arr("postal_code")));
        return obj("results", arr(obj("address_components", components, "formatted_address", best[0] + ", " + CITY + " " + best[1],
                "geometry", obj("location", obj("lat", Double.parseDouble(best[2]), "lng", Double.parseDouble(best[3]))),
                "types", arr("sublocality_level_1", "sublocality", "political"))), "status", "OK");
    }

    // ---- JSON helpers ----

    static JsonObject fail(String message) {
        return obj("status", false, "response", message);
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], el(kv[i + 1]));
        return o;
    }

    static JsonArray arr(Object... values) {
        JsonArray a = new JsonArray();
        for (Object v : values) a.add(el(v));
        return a;
    }

    static JsonElement el(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        return new JsonPrimitive(v.toString());
    }

    /** A parameter as trimmed text; null when absent or JSON null. */
    static String str(JsonObject p, String k) {
        JsonElement e = p.get(k);
        if (e == null || e.isJsonNull()) return null;
        return e.isJsonPrimitive() ? e.getAsString().trim() : e.toString();
    }

    static double num(JsonObject p, String k, double def) {
        try {
            return Double.parseDouble(str(p, k));
        } catch (RuntimeException e) {
            return def;
        }
    }

    static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    static String fmt(double v) {
        return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v);
    }
}
