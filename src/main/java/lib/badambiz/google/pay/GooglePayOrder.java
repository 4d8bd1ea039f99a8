package lib.badambiz.google.pay;

/**
 * An order handed to the billing flow: the game's order id, the product and whether it is a
 * subscription.
 */
public class GooglePayOrder {
    final boolean isSubscribe;
    final String orderId;
    final String productId;

    public GooglePayOrder(boolean isSubscribe, String orderId, String productId) {
        this.isSubscribe = isSubscribe;
        this.orderId = orderId;
        this.productId = productId;
    }
}
