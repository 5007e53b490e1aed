/*
 * Counts decimal digits with a do-while loop, so 0 counts as one digit and 1234 as four.
 */
package app.game.view;

public class DigitUtils {   
    public static int digitCount(int nr) {
        
        int counter = 0;
        do {
            nr = nr / 10;
            ++counter;
        }
        while (nr > 0);
        return counter;
    }        
}
