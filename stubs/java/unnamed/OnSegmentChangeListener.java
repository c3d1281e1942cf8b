// Stand-in for the segment selection listener of com.github.RobertApikyan:SegmentedControl (not served
// by the registries here), in the package the app imports it from.
package unnamed;

public interface OnSegmentChangeListener {
    void onSegmentChanged(SegmentItem segmentItem, boolean selected, boolean reselected);
}
