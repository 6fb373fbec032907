/*
 * Keeps a shared, capped list of messages and draws one message as a list row. addMessage
 * maintains the static messages list at no more than 20 entries. An entry with the same messageId
 * is replaced, and entries whose progress has reached a nonzero maxProgress are removed while the
 * list is scanned. draw picks a font from colorStyle and the selection flag. It then renders a
 * kind 0 or kind 2 message in two rows.
 */
package unnamed;

public final class ChatMessage {

    public int messageId;
    public byte kind;
    public int senderId;
    public String title;
    public String[] lines;
    public byte lineStyle;
    public byte colorStyle;
    /** Seconds since it was written. */
    public int age;
    public int progress;
    public int maxProgress;
    public String[] details;
    public static FriendList messages = new FriendList("v Message");

    /**
     * Scans the whole list before adding. On a messageId match the old entry is swapped for the
     * new one and the method returns. Without a match, index decides where the message goes: -1
     * appends it, and any other value puts it at position 0.
     */
    public static void addMessage(ChatMessage message, int index, boolean insertAtStart) {
        int i = 0;
        while (i < messages.size()) {
            ChatMessage existingMessage = (ChatMessage) messages.elementAt(i);
            if (existingMessage.messageId != message.messageId) {
                // Removal shifts the next element into slot i, so continue skips i++ and that
                // element is checked next. Example: with [A finished, B], A is removed at i=0 and
                // B, now at 0, is checked next.
                if (existingMessage.maxProgress != 0 && existingMessage.progress == existingMessage.maxProgress) {
                    messages.removeElement(existingMessage);
                    continue;
                }
                i++;
            } else {
                // One entry is removed and one is inserted, so the size is unchanged and returning
                // early skips the cap check safely. When insertAtStart is false the new message
                // keeps the old one's slot; when true it moves to the front.
                messages.removeElement(existingMessage);
                if (!insertAtStart) {
                    messages.insertElementAt(message, i);
                    return;
                } else {
                    messages.insertElementAt(message, 0);
                    return;
                }
            }
        }
        if (index == -1) {
            messages.addElement(message);
        } else {
            messages.insertElementAt(message, 0);
        }
        // the oldest goes: the first when new ones are appended, else the last
        if (messages.size() > 20) {
            messages.removeElementAt(index == -1 ? 0 : messages.size() - 1);
        }
    }

    /**
     * A selected row always uses Font.selected. A colorStyle outside 0 to 2 keeps Font.normal.
     */
    public final void draw(ScaledGraphics scaledGraphics, int x, int y, boolean isSelected) {
        Font font = isSelected ? Font.selected : Font.normal;
        if (this.colorStyle == 0) {
            font = isSelected ? Font.selected : Font.name;
        } else if (this.colorStyle == 1) {
            font = isSelected ? Font.selected : Font.titleStyle1;
        } else if (this.colorStyle == 2) {
            font = isSelected ? Font.selected : Font.titleStyle2;
        }
        // Kind 0 draws the title at y+1, then the first line at y+11 with "..." when lines holds
        // more than one entry. lines must hold at least one entry. The age, formatted by
        // TextUtil.formatDuration plus a suffix, is drawn at the list panel's view width minus 3.
        if (this.kind == 0) {
            font.drawBordered(scaledGraphics, this.title, x + 3, y + 1, 0, isSelected ? Font.normal : null);
            String str = this.lines.length > 1 ? "..." : "";
            if (this.lineStyle == 0) {
                (isSelected ? Font.selected : Font.small).drawString(scaledGraphics, new StringBuffer(String.valueOf(this.lines[0])).append(str).toString(), x + 3, y + 11, 0);
            } else {
                (isSelected ? Font.selected : Font.small).drawString(scaledGraphics, new StringBuffer(String.valueOf(this.lines[0])).append(str).toString(), x + 3, y + 11, 0);
            }
            (isSelected ? Font.selected : Font.dimFont).drawString(scaledGraphics, new StringBuffer(String.valueOf(TextUtil.formatDuration(this.age))).append(" ").append(Strings.durationSuffix()).toString(), (x + MainCanvas.listPanel.viewWidth) - 3, y + 1, 1);
        }
        // Kind 2 shows the title over the text from Strings.joinRequestText(), which uses warnFont
        // unless the row is selected.
        if (this.kind == 2) {
            font.drawString(scaledGraphics, this.title, x + 3, y + 1, 0);
            (isSelected ? Font.selected : Font.warnFont).drawString(scaledGraphics, Strings.joinRequestText(), x + 3, y + 11, 0);
        }
    }

}
