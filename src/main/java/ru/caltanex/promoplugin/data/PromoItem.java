/*
 * Plain mutable bean holding an id string and two ints, count and data, filled through setters; a
 * field that is never set stays null or 0.
 */
package ru.caltanex.promoplugin.data;

public class PromoItem {
    private String id;
    private int count;
    private int data;

    // Геттеры
    public String getId() {
        return id;
    }

    public int getCount() {
        return count;
    }

    public int getData() {
        return data;
    }

    // Сеттеры
    public void setId(String id) {
        this.id = id;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setData(int data) {
        this.data = data;
    }
}
