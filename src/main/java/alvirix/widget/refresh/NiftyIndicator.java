package alvirix.widget.refresh;

/**
 * How far the content of a NiftyRefreshLayout is pulled down, against the header's height.
 */
public class NiftyIndicator {
    int currentPos;
    int headerHeight;

    /** 1 when pulled exactly by the header's height; the refresh starts at 1 or more. */
    public float getCurrentPercent() {
        return headerHeight == 0 ? 0 : currentPos * 1f / headerHeight;
    }
}
