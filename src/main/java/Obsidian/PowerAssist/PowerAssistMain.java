/*
 * Passes its arguments unchanged to Main.main as a separate entry class.
 */
package Obsidian.PowerAssist;

public class PowerAssistMain {

    public static void main(String[] args) {
        Main.main(args);
    }
}
