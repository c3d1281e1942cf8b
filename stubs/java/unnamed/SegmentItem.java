// Stand-in for the segment view holder of com.github.RobertApikyan:SegmentedControl (not served by the
// registries here), in the package the app imports it from.
package unnamed;

public class SegmentItem {

    private final int index;

    public SegmentItem(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
