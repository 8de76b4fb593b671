/*
 * Single-method contract for adding events; CLApplication implements it.
 */
package norlabex;

public interface CLApplicationDelegate {
    public void addEvents();
}
