// Stand-in for the app stores' servers (Google Play, Huawei AppGallery, Samsung Galaxy Store, Xiaomi
// GetApps, Bazaar): the products on sale, which of them this device's account may buy, and what it owns.
// A store starts empty and answers unpaid: a product, a purchase that succeeds or an owned item
// exists only when a test's own call set it up. An in-app product the account owns and hasn't
// consumed can't be bought again.
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class Store {
    public static final Store PLAY = new Store("GPA");
    public static final Store HUAWEI = new Store("HW");
    public static final Store SAMSUNG = new Store("SS");
    public static final Store XIAOMI = new Store("MI");
    public static final Store BAZAAR = new Store("BZ");

    public static final String INAPP = "inapp";
    public static final String SUBS = "subs";

    /** What buy answers for an in-app product the account owns and hasn't consumed. */
    public static final Owned ALREADY_OWNED = new Owned(null, null, null, null, null, null);

    private final String orderPrefix;
    private final Map<String, Product> products = new LinkedHashMap<>();
    private final List<String> purchasable = new ArrayList<>();
    private final Map<String, Owned> owned = new LinkedHashMap<>();

    private Store(String orderPrefix) {
        this.orderPrefix = orderPrefix;
    }

    public static final class Product {
        public final String id;
        public final String type;
        public final String title;
        public final String price;
        public final long micros;
        public final String currency;

        Product(String id, String type, String title, String price, long micros, String currency) {
            this.id = id;
            this.type = type;
            this.title = title;
            this.price = price;
            this.micros = micros;
            this.currency = currency;
        }
    }

    public static final class Owned {
        public final String token = UUID.randomUUID().toString();
        public final String orderId;
        public final String productId;
        public final String type;
        public final long time = System.currentTimeMillis();
        public final String payload;
        public final String accountId;
        public final String profileId;
        public boolean acknowledged;

        Owned(String orderId, String productId, String type, String payload, String accountId, String profileId) {
            this.orderId = orderId;
            this.productId = productId;
            this.type = type;
            this.payload = payload;
            this.accountId = accountId;
            this.profileId = profileId;
        }
    }

    // ---- set up by a test ----

    public synchronized void addProduct(String id, String type, String title, String price, long micros, String currency) {
        products.put(id, new Product(id, type, title, price, micros, currency));
    }

    /** This device's account may buy the product from now on. */
    public synchronized void allowPurchase(String id) {
        purchasable.add(id);
    }

    public synchronized void clear() {
        products.clear();
        purchasable.clear();
        owned.clear();
    }

    // ---- used by the store's client library ----

    public synchronized Product product(String id) {
        return products.get(id);
    }

    /** The products of the given type (any type when null) among the ids asked for. */
    public synchronized List<Product> products(List<String> ids, String type) {
        List<Product> found = new ArrayList<>();
        for (String id : ids == null ? new ArrayList<String>() : ids) {
            Product product = products.get(id);
            if (product != null && (type == null || type.equals(product.type))) {
                found.add(product);
            }
        }
        return found;
    }

    /**
     * The purchase made, ALREADY_OWNED, or null when the account can't buy it (the user leaves the
     * screen).
     */
    public synchronized Owned buy(String id, String payload, String accountId, String profileId) {
        Product product = products.get(id);
        if (product == null || !purchasable.contains(id)) {
            return null;
        }
        // Only in-app items are checked, so a subscription the account already holds can be bought
        // again here, while Google Play answers ITEM_ALREADY_OWNED for it.
        for (Owned purchase : owned(INAPP)) {
            if (purchase.productId.equals(id)) {
                return ALREADY_OWNED;
            }
        }
        Owned purchase = new Owned(orderPrefix + "." + UUID.randomUUID().toString().substring(0, 8), id, product.type,
                payload, accountId, profileId);
        owned.put(purchase.token, purchase);
        return purchase;
    }

    /** What the account owns, of the given type (any type when null). */
    public synchronized List<Owned> owned(String type) {
        List<Owned> found = new ArrayList<>();
        for (Owned purchase : owned.values()) {
            if (type == null || type.equals(purchase.type)) {
                found.add(purchase);
            }
        }
        return found;
    }

    public synchronized Owned find(String token) {
        return owned.get(token);
    }

    /** Removes an owned in-app item so it can be bought again; false when it isn't owned. */
    public synchronized boolean consume(String token) {
        return owned.remove(token) != null;
    }

    public synchronized boolean acknowledge(String token) {
        Owned purchase = owned.get(token);
        if (purchase == null) {
            return false;
        }
        // Acknowledging only sets this flag; nothing here refunds or revokes a purchase left
        // unacknowledged, as Google Play does after three days.
        purchase.acknowledged = true;
        return true;
    }
}
