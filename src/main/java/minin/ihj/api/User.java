/*
 * Holds a user's points and coffee values as strings, fixed when the object is built.
 */
package minin.ihj.api;

public class User {

    private final String points;
    private final String coffee;

    public User(String points, String coffee) {
        this.points = points;
        this.coffee = coffee;
    }

    public String getPoints() {
        return points;
    }

    public String getCoffee() {
        return coffee;
    }
}
