package cn.weipass.a.a;

/**
 * Stand-in for the WangPOS (weipass) printer's gravity and event-listener types, under the obfuscated names the
 * callers use.
 */
public class c {
    /** gravity of a printed line */
    public enum a_2 {
        LEFT
    }

    /** printer event listener */
    public interface b_2 {
        /** event code (3 = the job is printed) and message */
        void a(int what, String message);
    }
}
