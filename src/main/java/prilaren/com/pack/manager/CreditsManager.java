/*
 * Holds one credits account in memory, shared through an instance made when the class loads;
 * nothing here saves or loads the balance, so it stays 0 until code sets credits.
 */
package prilaren.com.pack.manager;

import com.accordion.mockup.R;

import prilaren.com.pack.App;

/**
 * The user's credits account. Credits come from credit-pack purchases in the store; none has
 * completed in this process, so the balance starts at 0.
 */
public class CreditsManager {

    private static final CreditsManager instance = new CreditsManager();

    /**
     * Final, so every caller of getAccount gets the same account and sees the others' changes.
     */
    private final Account account = new Account();

    public static CreditsManager getInstance() {
        return instance;
    }

    public Account getAccount() {
        return account;
    }

    public static class Account {
        public int credits;

        /**
         * The balance as text, for example "12", or "12 credits" with the unit.
         */
        public String getCreditsText(boolean withUnit) {
            // A balance of 12 becomes "12"; with the unit, that text is the format argument of the
            // s_credits string resource.
            String count = String.valueOf(credits);
            return withUnit ? App.context.getString(R.string.s_credits, count) : count;
        }
    }
}
