/*
 * TitledBase subclass adding a single public, mutable label string field.
 */
package unnamed;

public class LabeledItem extends TitledBase {
    public String label;
}
