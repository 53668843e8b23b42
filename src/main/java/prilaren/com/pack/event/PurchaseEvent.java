/*
 * Carries the id of the product behind a change in VIP access. Listeners treat its arrival as the
 * signal to refresh.
 */
package prilaren.com.pack.event;

/**
 * Posted on EventBus when the VIP access may have changed, so screens read it again.
 */
public class PurchaseEvent {

    /**
     * The product just bought, or null when access changed without a purchase (the free trial).
     */
    public final String productId;

    public PurchaseEvent(String productId) {
        this.productId = productId;
    }
}
