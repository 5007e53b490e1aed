/*
 * Static helpers for absolute values and rounding.
 */
package app.game.view;

public class MathUtils {
    
    private static RandomHelper randomGenerator = new RandomHelper();
    
    public static double absDouble(double arg) {
        return arg >= 0.0 ? arg : -arg;
    }
    
    public static int absInt(int arg) {
        return arg >= 0 ? arg : -arg;
    }
    
    /**
     * Rounds half up: floor(2x) is halved, then its low bit is added. So 2.5 gives 5, then 2+1=3;
     * -2.5 gives -5, then -3+1=-2.
     */
    public static double round(double arg) {
        long buffer = (long)Math.floor(arg * 2);
        arg = (buffer >> 1) + (buffer & ((long)1));
        return arg;
    }    

 
}
