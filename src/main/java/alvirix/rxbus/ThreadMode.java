/*
 * The choice of thread on which an annotated subscriber method runs.
 */
package alvirix.rxbus;

public enum ThreadMode {
    /**
     * 在发送者的线程
     */
    POSTING,
    /**
     * 在主线程
     */
    MAIN
}
