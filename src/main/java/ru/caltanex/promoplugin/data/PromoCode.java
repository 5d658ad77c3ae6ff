/*
 * Holds one promo code record, built either from a database row or from explicit values. The row
 * constructor maps columns to fields, reads the active flag as an integer and rebuilds rewards
 * from the serialized string that PromoReward parses. Only the usage count and the active flag can
 * be changed after construction.
 */
package ru.caltanex.promoplugin.data;

import java.sql.ResultSet;

public class PromoCode {
    private String name;
    private long createdAt;
    private String creator;
    private int uses;
    private int maxUses;
    private boolean active;
    private PromoReward rewards;

    /**
     * Any exception while reading columns is printed and swallowed. The remaining fields keep
     * their defaults (null, 0, false), so a failed read of "rewards" leaves getRewards returning
     * null.
     */
    public PromoCode(ResultSet rs) {
        try {
            this.name = rs.getString("name");
            this.createdAt = rs.getLong("created_at");
            this.creator = rs.getString("creator");
            this.uses = rs.getInt("uses");
            this.maxUses = rs.getInt("max_uses");
            // Only the value 1 means active; 0, 2 or any other integer reads as inactive.
            this.active = rs.getInt("active") == 1;
            
            String rewardsStr = rs.getString("rewards");
            this.rewards = new PromoReward(rewardsStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public PromoCode(String name, long createdAt, String creator, int uses, int maxUses, boolean active, PromoReward rewards) {
        this.name = name;
        this.createdAt = createdAt;
        this.creator = creator;
        this.uses = uses;
        this.maxUses = maxUses;
        this.active = active;
        // A null rewards argument becomes an empty reward, so objects made this way never return
        // null from getRewards.
        this.rewards = rewards != null ? rewards : new PromoReward();
    }

    // Геттеры
    public String getName() {
        return name;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public String getCreator() {
        return creator;
    }

    public int getUses() {
        return uses;
    }
    
    public void setUses(int uses) {
        this.uses = uses;
    }

    public int getMaxUses() {
        return maxUses;
    }

    public boolean isActive() {
        return active;
    }
    
    public void setActive(boolean active) {
        this.active = active;
    }

    public PromoReward getRewards() {
        return rewards;
    }
}
