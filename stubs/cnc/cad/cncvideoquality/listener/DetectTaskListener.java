// Stand-in for the CNC video quality SDK (not on Maven Central): hears a best-server detection.
package cnc.cad.cncvideoquality.listener;

import java.util.List;

public interface DetectTaskListener {
    /** Detection started. */
    void a();

    /** Detection done: the servers, best first. */
    void a(List list);

    /** Detection failed. */
    void a(int code, String message);
}
