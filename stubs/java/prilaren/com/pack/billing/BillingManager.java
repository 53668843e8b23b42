// Stand-in for the store's billing service: nothing is ever paid for here.
package prilaren.com.pack.billing;

public class BillingManager {

    /**
     * Whether the user has paid for the pro features: never, with this stand-in.
     */
    public static boolean checkAccess() {
        return false;
    }
}
