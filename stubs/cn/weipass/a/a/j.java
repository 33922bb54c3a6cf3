package cn.weipass.a.a;

/**
 * Stand-in for the WangPOS (weipass) device-service SDK's connection callback type, under the obfuscated name the
 * callers use. The device service itself cannot be had here.
 */
public class j {
    public interface a_2 {
        /** connected */
        void a();

        /** connection failed */
        void a(String error);
    }
}
