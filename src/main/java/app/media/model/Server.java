/*
 * Holds one server entry read by Jackson: its address, contact, port, host, name, rating, fee and
 * active flag. There is no logic beyond field access.
 */
package app.media.model;

import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * Unknown keys are dropped while binding, and warnings are suppressed for the whole class.
 */
@SuppressWarnings("ALL")
@JsonIgnoreProperties( ignoreUnknown=true )
public class Server implements Serializable {

    public int id;
    /**
     * JSON may name this value either "ip" or "address", and both keys land in this field.
     */
    @JsonAlias({"ip", "address"})
    public String ip;
    public String contactAddress;
    public int serverPort;
    public String serverHost;
    public String serverName;
    public int rating;
    /**
     * An int here, so whole-number fees only.
     */
    public int fee;
    public boolean active;

    /**
     * A no-argument constructor lets Jackson create the object before it sets the fields.
     */
    public Server() {}

    public String getContactAddress() { return contactAddress; }

    public int getFee() { return fee; }

    public int getId() { return id; }

    public String getIp() { return ip; }

    public int getRating() { return rating; }

    public String getServerHost() { return serverHost; }

    public String getServerName() { return serverName; }

    public int getServerPort() { return serverPort; }

    public boolean isActive() { return active; }

    public void setActive(boolean active) { this.active = active; }

    public void setContactAddress(String contactAddress) { this.contactAddress = contactAddress; }

    public void setFee(int fee) { this.fee = fee; }

    public void setId(int id) { this.id = id; }

    public void setIp(String ip) { this.ip = ip; }

    public void setRating(int rating) { this.rating = rating; }

    public void setServerHost(String serverHost) { this.serverHost = serverHost; }

    public void setServerName(String serverName) { this.serverName = serverName; }

    public void setServerPort(int serverPort) { this.serverPort = serverPort; }
}
