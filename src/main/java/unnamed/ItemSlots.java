/*
 * Allocates an empty slot array sized by type: 0 gets 4 slots, 1 and 2 get 10, 3 gets 7, 4 gets 2,
 * and 5 gets 1. Any other type leaves slots null.
 */
package unnamed;

public final class ItemSlots {

    public Slot[] slots;

    public ItemSlots(int slotType) {
        if (slotType == 0) {
            this.slots = new Slot[4];
        }
        if (slotType == 1) {
            this.slots = new Slot[10];
        }
        if (slotType == 2) {
            this.slots = new Slot[10];
        }
        if (slotType == 3) {
            this.slots = new Slot[7];
        }
        if (slotType == 4) {
            this.slots = new Slot[2];
        }
        if (slotType == 5) {
            this.slots = new Slot[1];
        }
    }
}
