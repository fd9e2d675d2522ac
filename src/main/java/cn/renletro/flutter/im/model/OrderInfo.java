/*
 * Holds an order title and price as strings, readable only within this package.
 */
package cn.renletro.flutter.im.model;

public class OrderInfo {
    String title;
    String price;

    public OrderInfo(String title, String price) {
        this.title = title;
        this.price = price;
    }

    public OrderInfo() {
    }
}
