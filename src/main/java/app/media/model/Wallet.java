/*
 * Builds one wallet from a JSON object and keeps it as the single static current wallet that
 * getWallet returns.
 */
package app.media.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * The user's wallet. The current one is set by initWallet from the body of api/wallet/get and is
 * null until then.
 */
public class Wallet implements Serializable {
    private static Wallet wallet;

    private String id;
    private String address;
    private float balance;
    private boolean passwordRequired;

    /**
     * Every key is required, because a missing key makes the getter throw JSONException. Since
     * wallet is assigned only on the last line, a failure leaves the previous wallet in place. The
     * balance is read as a double and narrowed to float.
     */
    public static void initWallet(JSONObject json) throws JSONException {
        Wallet w = new Wallet();
        w.id = json.getString("id");
        w.address = json.getString("address");
        w.balance = (float) json.getDouble("balance");
        w.passwordRequired = json.getBoolean("password_required");
        wallet = w;
    }

    public static Wallet getWallet() { return wallet; }

    public String getId() { return id; }
    public String getAddress() { return address; }
    public float getBalance() { return balance; }
    public boolean isPasswordRequired() { return passwordRequired; }
}
