/*
 * Holds one transfer built from an org.json object, with its hash, sender, receiver, date and
 * amount. The constructor reads every key at once, so it throws JSONException if one is missing
 * and ParseException if the date does not parse. It keeps both the raw date string and the parsed
 * Date.
 */
package app.media.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Transfer {

    public String hash;
    public String from;
    public String to;
    public String dateStr;
    public Date date;
    public float amount;

    public Transfer(JSONObject jsonObject) throws ParseException, JSONException {

        // A new formatter is made for each call because SimpleDateFormat is not thread-safe. The
        // pattern keeps only year, month and day, so the Date falls at midnight in the default
        // time zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

        this.hash = jsonObject.getString("hash");
        this.from = jsonObject.getString("from");
        this.to = jsonObject.getString("to");
        this.dateStr = jsonObject.getString("date");
        // Parses from the start of the text and ignores anything after the day.
        this.date = simpleDateFormat.parse(jsonObject.getString("date"));
        // The double is narrowed to float, so very precise amounts lose digits.
        this.amount = (float)jsonObject.getDouble("amount");
    }

    public float getAmount() {
        return amount;
    }

    public Date getDate() {
        return date;
    }

    public String getDateString() { return dateStr; }

    public String getFrom() {
        return from;
    }

    public String getHash() {
        return hash;
    }

    public String getTo() {
        return to;
    }
}
