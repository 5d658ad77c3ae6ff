/*
 * Records one promo transaction: its id, the code name, the player name, an amount and a
 * timestamp. It is built either from a database row or from explicit values, and it has no
 * setters. PromoPurchaseCommand stores the income share as the amount, a random UUID as the id and
 * the current time in epoch milliseconds as the timestamp.
 */
package ru.caltanex.promoplugin.data;

import java.sql.ResultSet;

public class PromoTransaction {
    private String transactionId;
    private String promoName;
    private String playerName;
    private double amount;
    private long timestamp;

    /**
     * Any exception while reading columns is printed and swallowed, so fields not read by then
     * stay null or zero.
     */
    public PromoTransaction(ResultSet rs) {
        try {
            this.transactionId = rs.getString("transaction_id");
            this.promoName = rs.getString("promo_name");
            this.playerName = rs.getString("player_name");
            this.amount = rs.getDouble("amount");
            this.timestamp = rs.getLong("timestamp");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public PromoTransaction(String transactionId, String promoName, String playerName, double amount, long timestamp) {
        this.transactionId = transactionId;
        this.promoName = promoName;
        this.playerName = playerName;
        this.amount = amount;
        this.timestamp = timestamp;
    }

    // Геттеры
    public String getTransactionId() {
        return transactionId;
    }

    public String getPromoName() {
        return promoName;
    }

    public String getPlayerName() {
        return playerName;
    }

    public double getAmount() {
        return amount;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
